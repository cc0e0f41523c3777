// Stand-in for the game server's API: the number by which clients would know an entity.
package com.hypixel.hytale.server.core.modules.entity.tracker;

import com.hypixel.hytale.component.Component;
import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

public class NetworkId implements Component<EntityStore> {
  /** Ids come from EntityStore.takeNextNetworkId(); no client asks for them here, so none is kept. */
  public NetworkId(int id) {}

  public static ComponentType<EntityStore, NetworkId> getComponentType() {
    return EntityStore.REGISTRY.getComponentType(NetworkId.class);
  }

  @Override
  public NetworkId clone() {
    return this;
  }
}
