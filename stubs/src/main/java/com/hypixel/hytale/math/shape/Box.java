// Stand-in for the game server's API: an axis-aligned box.
package com.hypixel.hytale.math.shape;

import org.joml.Vector3d;

public class Box {
  private final Vector3d min;
  private final Vector3d max;

  public Box(Vector3d min, Vector3d max) {
    this.min = min;
    this.max = max;
  }

  public Vector3d getMin() {
    return min;
  }

  public Vector3d getMax() {
    return max;
  }
}
