package com.hypixel.hytale.math.vector;

import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.math.Axis;

/** Stand-in: pitch (x), yaw (y) and roll (z) in radians; mutable. */
public class Rotation3f {
  /** Shared; callers pass it, they never change it. */
  public static final Rotation3f ZERO = new Rotation3f(0, 0, 0);
  public static final Codec<Rotation3f> CODEC = null; // TODO: document {"Pitch","Yaw","Roll"} or x/y/z

  public float x;
  public float y;
  public float z;

  public Rotation3f() {}

  public Rotation3f(float x, float y, float z) {
    this.x = x;
    this.y = y;
    this.z = z;
  }

  public Rotation3f(Rotation3f other) {
    this(other.x, other.y, other.z);
  }

  public Rotation3f addPitch(float radians) { x += radians; return this; }
  public Rotation3f addYaw(float radians) { y += radians; return this; }
  public Rotation3f addRoll(float radians) { z += radians; return this; }

  /** Adds degrees on an axis (the plug-in passes an int number of degrees). */
  public Rotation3f addRotationOnAxis(Axis axis, int degrees) { return this; }
}
