// Stand-in for the game server's API: the codec of a block position.
package com.hypixel.hytale.math.vector;

import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.codec.KeyedCodec;
import com.hypixel.hytale.codec.builder.BuilderCodec;

import org.joml.Vector3i;

public final class Vector3iUtil {
  /** {"X": 1, "Y": 2, "Z": 3} */
  public static final Codec<Vector3i> CODEC = BuilderCodec.builder(Vector3i.class, Vector3i::new)
      .append(new KeyedCodec<>("X", Codec.INTEGER), (v, x) -> v.x = x, v -> v.x).add()
      .append(new KeyedCodec<>("Y", Codec.INTEGER), (v, y) -> v.y = y, v -> v.y).add()
      .append(new KeyedCodec<>("Z", Codec.INTEGER), (v, z) -> v.z = z, v -> v.z).add()
      .build();

  private Vector3iUtil() {}
}
