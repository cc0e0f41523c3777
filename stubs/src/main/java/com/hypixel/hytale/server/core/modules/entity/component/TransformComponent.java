package com.hypixel.hytale.server.core.modules.entity.component;

import com.hypixel.hytale.component.Component;
import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;
import com.hypixel.hytale.math.vector.Rotation3f;
import org.joml.Vector3d;

public class TransformComponent implements Component<EntityStore> {
  public static ComponentType<EntityStore, TransformComponent> getComponentType() { return null; }
  private Vector3d position;
  private Rotation3f rotation;
  public TransformComponent(Vector3d position, Rotation3f rotation) { this.position = position; this.rotation = rotation; }
  /** The live position (callers mutate it). */
  public Vector3d getPosition() { return position; }
  public void setPosition(Vector3d position) { this.position = position; }
  /** The live rotation (callers mutate it). */
  public Rotation3f getRotation() { return rotation; }
  public void setRotation(Rotation3f rotation) { this.rotation = rotation; }
  @Override
  public TransformComponent clone() { return this; }
}
