// Stand-in for the game server's API: marks an entity that nothing touches.
package com.hypixel.hytale.server.core.modules.entity.component;

import com.hypixel.hytale.component.Component;
import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

/** No physics moves it, and as an item it is neither picked up nor merged. */
public class Intangible implements Component<EntityStore> {
  public static final Intangible INSTANCE = new Intangible();

  public static ComponentType<EntityStore, Intangible> getComponentType() {
    return EntityStore.REGISTRY.getComponentType(Intangible.class);
  }

  @Override
  public Intangible clone() {
    return this;
  }
}
