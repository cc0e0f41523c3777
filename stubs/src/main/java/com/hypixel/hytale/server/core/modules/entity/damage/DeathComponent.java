// Stand-in for the game server's API: marks an entity whose health ran out.
package com.hypixel.hytale.server.core.modules.entity.damage;

import com.hypixel.hytale.component.Component;
import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

public class DeathComponent implements Component<EntityStore> {
  public static ComponentType<EntityStore, DeathComponent> getComponentType() {
    return EntityStore.REGISTRY.getComponentType(DeathComponent.class);
  }

  @Override
  public DeathComponent clone() {
    return this;
  }
}
