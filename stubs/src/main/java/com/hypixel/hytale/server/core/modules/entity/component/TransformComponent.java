// Stand-in for the game server's API: where an entity is (its feet) and how it is turned.
package com.hypixel.hytale.server.core.modules.entity.component;

import com.hypixel.hytale.component.Component;
import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.math.vector.Rotation3f;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import org.joml.Vector3d;

/** Keeps copies of what it is given; the getters give the live values, which callers may change. */
public class TransformComponent implements Component<EntityStore> {
  private final Vector3d position;
  private final Rotation3f rotation;

  public TransformComponent(Vector3d position, Rotation3f rotation) {
    this.position = new Vector3d(position);
    this.rotation = new Rotation3f(rotation);
  }

  public static ComponentType<EntityStore, TransformComponent> getComponentType() {
    return EntityStore.REGISTRY.getComponentType(TransformComponent.class);
  }

  public Vector3d getPosition() {
    return position;
  }

  public void setPosition(Vector3d position) {
    this.position.set(position);
  }

  public Rotation3f getRotation() {
    return rotation;
  }

  public void setRotation(Rotation3f rotation) {
    this.rotation.x = rotation.x;
    this.rotation.y = rotation.y;
    this.rotation.z = rotation.z;
  }

  @Override
  public TransformComponent clone() {
    return new TransformComponent(position, rotation);
  }
}
