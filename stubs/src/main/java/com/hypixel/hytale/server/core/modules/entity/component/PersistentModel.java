package com.hypixel.hytale.server.core.modules.entity.component;

import com.hypixel.hytale.component.Component;
import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;
import com.hypixel.hytale.server.core.asset.type.model.config.Model;

public class PersistentModel implements Component<EntityStore> {
  public static ComponentType<EntityStore, PersistentModel> getComponentType() { return null; }
  private final Model.Reference reference;
  public PersistentModel(Model.Reference reference) { this.reference = reference; }
  @Override
  public PersistentModel clone() { return this; }
}
