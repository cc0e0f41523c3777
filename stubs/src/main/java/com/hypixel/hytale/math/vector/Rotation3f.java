// Stand-in for the game server's API: a rotation as pitch (x), yaw (y) and roll (z), in radians.
package com.hypixel.hytale.math.vector;

import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.codec.KeyedCodec;
import com.hypixel.hytale.codec.builder.BuilderCodec;
import com.hypixel.hytale.math.Axis;

/** Mutable; the add...() methods change it and return it. */
public class Rotation3f {
  /** Shared; callers pass it, they never change it (TransformComponent keeps a copy). */
  public static final Rotation3f ZERO = new Rotation3f(0, 0, 0);

  /** {"Pitch": 0, "Yaw": 1.57, "Roll": 0}: the numbers as written, into x, y and z. */
  public static final Codec<Rotation3f> CODEC = BuilderCodec.builder(Rotation3f.class, Rotation3f::new)
      .append(new KeyedCodec<>("Pitch", Codec.FLOAT), (r, v) -> r.x = v, r -> r.x).add()
      .append(new KeyedCodec<>("Yaw", Codec.FLOAT), (r, v) -> r.y = v, r -> r.y).add()
      .append(new KeyedCodec<>("Roll", Codec.FLOAT), (r, v) -> r.z = v, r -> r.z).add()
      .build();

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

  public Rotation3f addPitch(float radians) {
    x += radians;
    return this;
  }

  public Rotation3f addYaw(float radians) {
    y += radians;
    return this;
  }

  public Rotation3f addRoll(float radians) {
    z += radians;
    return this;
  }

  /** Adds degrees on an axis: X pitch, Y yaw, Z roll. */
  public Rotation3f addRotationOnAxis(Axis axis, int degrees) {
    float radians = (float) Math.toRadians(degrees);
    switch (axis) {
      case X -> x += radians;
      case Y -> y += radians;
      case Z -> z += radians;
    }
    return this;
  }

  @Override
  public String toString() {
    return String.format("(pitch %.2f, yaw %.2f, roll %.2f)", x, y, z);
  }
}
