package com.hypixel.hytale.math.vector;

import com.hypixel.hytale.codec.Codec;
import org.joml.Vector3i;

public final class Vector3iUtil {
  public static final Codec<Vector3i> CODEC = null;
  private Vector3iUtil() {}
}
