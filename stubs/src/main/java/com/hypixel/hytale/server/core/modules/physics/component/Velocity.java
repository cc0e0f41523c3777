package com.hypixel.hytale.server.core.modules.physics.component;

import com.hypixel.hytale.component.Component;
import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;
import com.hypixel.hytale.protocol.ChangeVelocityType;
import com.hypixel.hytale.server.core.modules.splitvelocity.VelocityConfig;
import org.joml.Vector3d;

public class Velocity implements Component<EntityStore> {
  public static ComponentType<EntityStore, Velocity> getComponentType() { return null; }
  public void setZero() {}
  public void addInstruction(Vector3d velocity, VelocityConfig config, ChangeVelocityType type) {}
  @Override
  public Velocity clone() { return this; }
}
