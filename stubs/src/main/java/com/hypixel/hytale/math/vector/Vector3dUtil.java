package com.hypixel.hytale.math.vector;

import com.hypixel.hytale.codec.Codec;
import org.joml.Vector3d;
import org.joml.Vector3i;

public final class Vector3dUtil {
  public static final Codec<Vector3d> CODEC = null;
  private Vector3dUtil() {}
  public static Vector3i toVector3i(Vector3d v) { return null; }
}
