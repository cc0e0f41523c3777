package com.hypixel.hytale.server.core.asset.type.blocktype.config;

/** Stand-in: one of the block rotations, known by its index (what sections store). */
public class RotationTuple {
  private final int index;
  private final Rotation yaw;
  private final Rotation pitch;
  private final Rotation roll;

  public RotationTuple(int index, Rotation yaw, Rotation pitch, Rotation roll) {
    this.index = index;
    this.yaw = yaw;
    this.pitch = pitch;
    this.roll = roll;
  }

  public static RotationTuple get(int index) { return null; }

  public int index() { return index; }
  public Rotation yaw() { return yaw; }
  public Rotation pitch() { return pitch; }
  public Rotation roll() { return roll; }
}
