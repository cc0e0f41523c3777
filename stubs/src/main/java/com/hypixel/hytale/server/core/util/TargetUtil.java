package com.hypixel.hytale.server.core.util;

import com.hypixel.hytale.component.CommandBuffer;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;
import org.joml.Vector3i;

public final class TargetUtil {
  private TargetUtil() {}
  /** The block the entity looks at within maxDistance, or null. */
  public static Vector3i getTargetBlock(Ref<EntityStore> entity, double maxDistance, CommandBuffer<EntityStore> commandBuffer) { return null; }
}
