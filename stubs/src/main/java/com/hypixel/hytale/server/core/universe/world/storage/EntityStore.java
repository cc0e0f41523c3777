// Stand-in for the game server's API: the entity store of a world.
package com.hypixel.hytale.server.core.universe.world.storage;

import com.hypixel.hytale.component.Ref;

import com.hypixel.hytale.component.ComponentRegistry;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.server.core.universe.world.World;

public class EntityStore {
  public static final ComponentRegistry<EntityStore> REGISTRY = new ComponentRegistry<>();

  private final World world;
  private final Store<EntityStore> store;

  public EntityStore(World world) {
    this.world = world;
    this.store = new Store<>(REGISTRY, this);
  }

  public World getWorld() {
    return world;
  }

  private int nextNetworkId = 1;
  /** A fresh network id for a new entity (NetworkId component). */
  public int takeNextNetworkId() {
    return nextNetworkId++;
  }
  /** The entity with that UUIDComponent, or null. */
  public Ref<EntityStore> getRefFromUUID(java.util.UUID uuid) {
    var type = com.hypixel.hytale.server.core.entity.UUIDComponent.getComponentType();
    for (Ref<EntityStore> ref : store.getEntities(type)) {
      if (store.getComponent(ref, type).getUuid().equals(uuid)) {
        return ref;
      }
    }
    return null;
  }
  public Store<EntityStore> getStore() {
    return store;
  }
}
