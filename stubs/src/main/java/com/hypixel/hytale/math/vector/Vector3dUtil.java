// Stand-in for the game server's API: the codec of a position and its block.
package com.hypixel.hytale.math.vector;

import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.codec.KeyedCodec;
import com.hypixel.hytale.codec.builder.BuilderCodec;

import org.joml.Vector3d;
import org.joml.Vector3i;

public final class Vector3dUtil {
  /** {"X": 1.5, "Y": 2, "Z": 3.25} */
  public static final Codec<Vector3d> CODEC = BuilderCodec.builder(Vector3d.class, Vector3d::new)
      .append(new KeyedCodec<>("X", Codec.DOUBLE), (v, x) -> v.x = x, v -> v.x).add()
      .append(new KeyedCodec<>("Y", Codec.DOUBLE), (v, y) -> v.y = y, v -> v.y).add()
      .append(new KeyedCodec<>("Z", Codec.DOUBLE), (v, z) -> v.z = z, v -> v.z).add()
      .build();

  private Vector3dUtil() {}

  /** The block that holds the position (each coordinate rounded down). */
  public static Vector3i toVector3i(Vector3d v) {
    return new Vector3i((int) Math.floor(v.x), (int) Math.floor(v.y), (int) Math.floor(v.z));
  }
}
