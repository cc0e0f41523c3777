// Stand-in for the game server's API: the scale an entity is drawn at.
package com.hypixel.hytale.server.core.modules.entity.component;

import com.hypixel.hytale.component.Component;
import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

public class EntityScaleComponent implements Component<EntityStore> {
  /** Nothing is drawn here, so the scale is not kept. */
  public EntityScaleComponent(float scale) {}

  public static ComponentType<EntityStore, EntityScaleComponent> getComponentType() {
    return EntityStore.REGISTRY.getComponentType(EntityScaleComponent.class);
  }

  @Override
  public EntityScaleComponent clone() {
    return this;
  }
}
