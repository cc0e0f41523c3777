package com.hypixel.hytale.server.core.modules.entity;

import com.hypixel.hytale.component.Component;
import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;


public class DespawnComponent implements Component<EntityStore> {
  public static ComponentType<EntityStore, DespawnComponent> getComponentType() { return null; }

  @Override
  public DespawnComponent clone() { return this; }
}
