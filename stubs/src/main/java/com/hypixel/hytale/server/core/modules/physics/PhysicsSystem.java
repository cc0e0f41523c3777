// Stand-in for the game server's API: moves the entities that have a Velocity, each tick.
package com.hypixel.hytale.server.core.modules.physics;

import com.hypixel.hytale.component.ArchetypeChunk;
import com.hypixel.hytale.component.CommandBuffer;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.component.query.Query;
import com.hypixel.hytale.component.system.tick.EntityTickingSystem;
import com.hypixel.hytale.server.core.entity.entities.Player;
import com.hypixel.hytale.server.core.modules.entity.component.Intangible;
import com.hypixel.hytale.server.core.modules.entity.component.TransformComponent;
import com.hypixel.hytale.server.core.modules.physics.component.Velocity;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import org.joml.Vector3d;

/**
 * Plain physics. A player moves by its velocity for one tick, which then stops (its client would
 * walk it; no gravity). Any other entity (not Intangible) falls under GRAVITY unless it stands on
 * ground: a block below its feet (any non-empty block is solid) or the world's floor at y = 0.
 * It lands on the block it falls into, stops at a block in its way sideways, and slows down on
 * the ground by GROUND_FRICTION each tick.
 */
public class PhysicsSystem extends EntityTickingSystem<EntityStore> {
  /** Blocks a second, each second. */
  public static final double GRAVITY = 20;
  /** What is left of the sideways velocity after a tick on the ground. */
  public static final double GROUND_FRICTION = 0.5;
  public static final double FLOOR_Y = 0;

  @Override
  public Query<EntityStore> getQuery() {
    return Query.and(TransformComponent.getComponentType(), Velocity.getComponentType());
  }

  @Override
  public void tick(float dt, int index, ArchetypeChunk<EntityStore> chunk, Store<EntityStore> store,
      CommandBuffer<EntityStore> commandBuffer) {
    Ref<EntityStore> ref = chunk.getReferenceTo(index);
    if (store.getComponent(ref, Intangible.getComponentType()) != null) {
      return;
    }
    Vector3d position = chunk.getComponent(index, TransformComponent.getComponentType()).getPosition();
    Vector3d velocity = chunk.getComponent(index, Velocity.getComponentType()).getVelocity();
    if (store.getComponent(ref, Player.getComponentType()) != null) {
      position.fma(dt, velocity);
      velocity.zero();
      return;
    }
    World world = store.getExternalData().getWorld();
    boolean onGround = onGround(world, position);
    if (!onGround) {
      velocity.y -= GRAVITY * dt;
    } else if (velocity.y < 0) {
      velocity.y = 0;
    }
    if (velocity.lengthSquared() == 0) {
      return;
    }
    Vector3d next = new Vector3d(position).fma(dt, velocity);
    if (cell(next.x) != cell(position.x) || cell(next.z) != cell(position.z)) {
      if (solid(world, next.x, position.y, next.z)) {
        next.x = position.x;
        next.z = position.z;
        velocity.x = 0;
        velocity.z = 0;
      }
    }
    if (velocity.y < 0) {
      for (int y = cell(position.y) - 1; y >= cell(next.y); y--) {
        if (solid(world, next.x, y, next.z)) {
          next.y = y + 1;
          velocity.y = 0;
          break;
        }
      }
      if (next.y <= FLOOR_Y) {
        next.y = FLOOR_Y;
        velocity.y = 0;
      }
    }
    position.set(next);
    if (onGround(world, position)) {
      velocity.x *= GROUND_FRICTION;
      velocity.z *= GROUND_FRICTION;
      if (Math.abs(velocity.x) < 0.01 && Math.abs(velocity.z) < 0.01) {
        velocity.x = 0;
        velocity.z = 0;
      }
    }
  }

  /** On the floor, or with a solid block just under the feet (or around them). */
  private static boolean onGround(World world, Vector3d position) {
    return position.y <= FLOOR_Y || solid(world, position.x, position.y - 0.01, position.z);
  }

  private static boolean solid(World world, double x, double y, double z) {
    return world.getBlock(cell(x), cell(y), cell(z)) != 0;
  }

  private static int cell(double coordinate) {
    return (int) Math.floor(coordinate);
  }
}
