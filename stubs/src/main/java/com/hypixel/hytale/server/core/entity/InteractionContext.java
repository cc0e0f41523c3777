package com.hypixel.hytale.server.core.entity;

import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.protocol.InteractionSyncData;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

/** Stand-in: one running interaction: who runs it and its state. */
public class InteractionContext {
  public Ref<EntityStore> getEntity() { return null; }
  /** Mutable: the plug-in assigns getState().state. */
  public InteractionSyncData getState() { return null; }
}
