// Stand-in for the game server's API: told when an entity starts or stops matching its query.
package com.hypixel.hytale.component.system;

import com.hypixel.hytale.component.AddReason;
import com.hypixel.hytale.component.CommandBuffer;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.RemoveReason;
import com.hypixel.hytale.component.Store;

public abstract class RefSystem<ECS_TYPE> implements QuerySystem<ECS_TYPE> {
  public abstract void onEntityAdded(Ref<ECS_TYPE> ref, AddReason reason, Store<ECS_TYPE> store,
      CommandBuffer<ECS_TYPE> commandBuffer);

  public abstract void onEntityRemove(Ref<ECS_TYPE> ref, RemoveReason reason,
      Store<ECS_TYPE> store, CommandBuffer<ECS_TYPE> commandBuffer);
}
