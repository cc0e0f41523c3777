package com.hypixel.hytale.server.core.modules.entity.component;

import com.hypixel.hytale.component.Component;
import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;


public class EntityScaleComponent implements Component<EntityStore> {
  public static ComponentType<EntityStore, EntityScaleComponent> getComponentType() { return null; }
  private float scale;
  public EntityScaleComponent(float scale) { this.scale = scale; }
  @Override
  public EntityScaleComponent clone() { return this; }
}
