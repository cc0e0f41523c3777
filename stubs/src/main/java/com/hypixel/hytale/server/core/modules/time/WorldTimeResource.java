// Stand-in for the game server's API: the game clock of a world, a resource of its entity store.
package com.hypixel.hytale.server.core.modules.time;

import com.hypixel.hytale.component.Resource;
import com.hypixel.hytale.component.ResourceType;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.component.system.DelayedSystem;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.time.Duration;
import java.time.Instant;

/** The game time starts at Instant.EPOCH and runs with the world's ticks, one second a second. */
public class WorldTimeResource implements Resource<EntityStore> {
  private Instant gameTime = Instant.EPOCH;

  /** Registers the resource and the system that advances it, in the entity store. */
  public static void registerBuiltins() {
    EntityStore.REGISTRY.registerResource(WorldTimeResource.class, WorldTimeResource::new);
    EntityStore.REGISTRY.registerSystem(new TimeSystem());
  }

  @SuppressWarnings("unchecked")
  public static ResourceType<EntityStore, WorldTimeResource> getResourceType() {
    for (ResourceType<EntityStore, ?> type : EntityStore.REGISTRY.getResourceTypes()) {
      if (type.getTypeClass() == WorldTimeResource.class) {
        return (ResourceType<EntityStore, WorldTimeResource>) type;
      }
    }
    return null;
  }

  public Instant getGameTime() { return gameTime; }

  /** Moves the clock on by the seconds. */
  public void advance(float seconds) {
    gameTime = gameTime.plus(Duration.ofNanos((long) (seconds * 1e9)));
  }

  @Override
  public WorldTimeResource clone() {
    WorldTimeResource clone = new WorldTimeResource();
    clone.gameTime = gameTime;
    return clone;
  }

  /** Each tick of the entity store, the clock moves on by the tick's seconds. */
  public static class TimeSystem extends DelayedSystem<EntityStore> {
    public TimeSystem() {
      super(0);
    }

    @Override
    public void delayedTick(float dt, int systemIndex, Store<EntityStore> store) {
      store.getResource(getResourceType()).advance(dt);
    }
  }
}
