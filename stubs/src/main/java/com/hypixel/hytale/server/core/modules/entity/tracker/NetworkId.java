// Stand-in for the game server's API: the number by which clients would know an entity.
package com.hypixel.hytale.server.core.modules.entity.tracker;

import com.hypixel.hytale.component.Component;
import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

public class NetworkId implements Component<EntityStore> {
  private final int id;

  /** Ids come from EntityStore.takeNextNetworkId(). */
  public NetworkId(int id) {
    this.id = id;
  }

  public static ComponentType<EntityStore, NetworkId> getComponentType() {
    return EntityStore.REGISTRY.getComponentType(NetworkId.class);
  }

  public int getId() {
    return id;
  }

  @Override
  public NetworkId clone() {
    return new NetworkId(id);
  }
}
