// Stand-in for the game server's API: removes the entities whose DespawnComponent time is up.
package com.hypixel.hytale.server.core.modules.entity;

import com.hypixel.hytale.component.ArchetypeChunk;
import com.hypixel.hytale.component.CommandBuffer;
import com.hypixel.hytale.component.RemoveReason;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.component.query.Query;
import com.hypixel.hytale.component.system.tick.EntityTickingSystem;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

public class DespawnSystem extends EntityTickingSystem<EntityStore> {
  @Override
  public Query<EntityStore> getQuery() {
    return DespawnComponent.getComponentType();
  }

  @Override
  public void tick(float dt, int index, ArchetypeChunk<EntityStore> chunk, Store<EntityStore> store,
      CommandBuffer<EntityStore> commandBuffer) {
    if (chunk.getComponent(index, DespawnComponent.getComponentType()).tick(dt)) {
      commandBuffer.removeEntity(chunk.getReferenceTo(index), RemoveReason.REMOVE);
    }
  }
}
