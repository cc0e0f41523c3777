package com.hypixel.hytale.server.core.modules.time;

import com.hypixel.hytale.component.Resource;
import com.hypixel.hytale.component.ResourceType;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;
import java.time.Instant;

/** Stand-in: the game clock of a world, a resource of its entity store. */
public class WorldTimeResource implements Resource<EntityStore> {
  public static ResourceType<EntityStore, WorldTimeResource> getResourceType() { return null; }
  public Instant getGameTime() { return Instant.EPOCH; }
  @Override
  public WorldTimeResource clone() { return this; }
}
