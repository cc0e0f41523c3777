// Stand-in for the game server's API: handles an event fired on an entity that its query matches.
package com.hypixel.hytale.component.system;

import com.hypixel.hytale.component.ArchetypeChunk;
import com.hypixel.hytale.component.CommandBuffer;
import com.hypixel.hytale.component.Store;

public abstract class EntityEventSystem<ECS_TYPE, E> implements QuerySystem<ECS_TYPE> {
  private final Class<E> eventType;

  protected EntityEventSystem(Class<E> eventType) {
    this.eventType = eventType;
  }

  public Class<E> getEventType() {
    return eventType;
  }

  public abstract void handle(int index, ArchetypeChunk<ECS_TYPE> archetypeChunk,
      Store<ECS_TYPE> store, CommandBuffer<ECS_TYPE> commandBuffer, E event);
}
