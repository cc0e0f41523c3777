package com.hypixel.hytale.server.core.entity;

import com.hypixel.hytale.component.Component;
import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;
import java.util.UUID;

public class UUIDComponent implements Component<EntityStore> {
  public static ComponentType<EntityStore, UUIDComponent> getComponentType() { return null; }
  private final UUID uuid;
  public UUIDComponent(UUID uuid) { this.uuid = uuid; }
  public UUID getUuid() { return uuid; }
  @Override
  public UUIDComponent clone() { return this; }
}
