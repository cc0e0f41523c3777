// Stand-in for the game server's API: how fast an entity moves, in blocks a second.
package com.hypixel.hytale.server.core.modules.physics.component;

import com.hypixel.hytale.component.Component;
import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.protocol.ChangeVelocityType;
import com.hypixel.hytale.server.core.modules.splitvelocity.VelocityConfig;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import org.joml.Vector3d;

/** PhysicsSystem moves the entity by it. */
public class Velocity implements Component<EntityStore> {
  private final Vector3d velocity = new Vector3d();

  public Velocity() {}

  public Velocity(Vector3d velocity) {
    this.velocity.set(velocity);
  }

  public static ComponentType<EntityStore, Velocity> getComponentType() {
    return EntityStore.REGISTRY.getComponentType(Velocity.class);
  }

  /** The live velocity. */
  public Vector3d getVelocity() {
    return velocity;
  }

  public void setZero() {
    velocity.zero();
  }

  /** Adds the velocity to this one at once (Add is the only type). */
  public void addInstruction(Vector3d velocity, VelocityConfig config, ChangeVelocityType type) {
    this.velocity.add(velocity);
  }

  @Override
  public Velocity clone() {
    return new Velocity(velocity);
  }
}
