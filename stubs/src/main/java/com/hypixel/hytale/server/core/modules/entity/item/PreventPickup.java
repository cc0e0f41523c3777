// Stand-in for the game server's API: marks an item entity that no player picks up.
package com.hypixel.hytale.server.core.modules.entity.item;

import com.hypixel.hytale.component.Component;
import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

public class PreventPickup implements Component<EntityStore> {
  public static ComponentType<EntityStore, PreventPickup> getComponentType() {
    return EntityStore.REGISTRY.getComponentType(PreventPickup.class);
  }

  @Override
  public PreventPickup clone() {
    return new PreventPickup();
  }
}
