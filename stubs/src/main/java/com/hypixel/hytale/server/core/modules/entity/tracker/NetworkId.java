package com.hypixel.hytale.server.core.modules.entity.tracker;

import com.hypixel.hytale.component.Component;
import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;


public class NetworkId implements Component<EntityStore> {
  public static ComponentType<EntityStore, NetworkId> getComponentType() { return null; }
  private final int id;
  public NetworkId(int id) { this.id = id; }
  @Override
  public NetworkId clone() { return this; }
}
