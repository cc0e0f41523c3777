// Stand-in for the game server's API: runs each tick for each entity that its query matches.
package com.hypixel.hytale.component.system.tick;

import com.hypixel.hytale.component.ArchetypeChunk;
import com.hypixel.hytale.component.CommandBuffer;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.component.system.QuerySystem;

public abstract class EntityTickingSystem<ECS_TYPE> implements QuerySystem<ECS_TYPE> {
  public abstract void tick(float dt, int index, ArchetypeChunk<ECS_TYPE> archetypeChunk,
      Store<ECS_TYPE> store, CommandBuffer<ECS_TYPE> commandBuffer);
}
