// Stand-in for the game server's API: what block an entity looks at.
package com.hypixel.hytale.server.core.util;

import com.hypixel.hytale.component.CommandBuffer;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.server.core.modules.entity.component.TransformComponent;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.util.Map;
import java.util.WeakHashMap;

import org.joml.Vector3i;

/** No client aims here: the console's "look" line says which block a player looks at (setTargetBlock). */
public final class TargetUtil {
  private static final Map<Ref<EntityStore>, Vector3i> TARGETS = new WeakHashMap<>();

  private TargetUtil() {}

  /** The entity now looks at the block (null: at nothing). */
  public static synchronized void setTargetBlock(Ref<EntityStore> entity, Vector3i block) {
    if (block == null) {
      TARGETS.remove(entity);
    } else {
      TARGETS.put(entity, new Vector3i(block));
    }
  }

  /**
   * The block the entity looks at, or null when it looks at nothing, at an empty cell, or at a block
   * farther than maxDistance from its position (TransformComponent; no position, no limit).
   */
  public static synchronized Vector3i getTargetBlock(Ref<EntityStore> entity, double maxDistance, CommandBuffer<EntityStore> commandBuffer) {
    Vector3i target = TARGETS.get(entity);
    if (target == null || !entity.isValid() || entity.getStore().getExternalData().getWorld().getBlock(target) == 0) {
      return null;
    }
    TransformComponent transform = commandBuffer.getComponent(entity, TransformComponent.getComponentType());
    if (transform != null && transform.getPosition() != null
        && transform.getPosition().distance(target.x + 0.5, target.y + 0.5, target.z + 0.5) > maxDistance) {
      return null;
    }
    return new Vector3i(target);
  }
}
