// Stand-in for the game server's API: the lasting id of an entity.
package com.hypixel.hytale.server.core.entity;

import com.hypixel.hytale.component.Component;
import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.util.UUID;

/** A new default one (ensureComponent) carries a random UUID. */
public class UUIDComponent implements Component<EntityStore> {
  private final UUID uuid;

  public UUIDComponent(UUID uuid) {
    this.uuid = uuid;
  }

  public static ComponentType<EntityStore, UUIDComponent> getComponentType() {
    return EntityStore.REGISTRY.getComponentType(UUIDComponent.class);
  }

  public UUID getUuid() {
    return uuid;
  }

  @Override
  public UUIDComponent clone() {
    return new UUIDComponent(uuid);
  }
}
