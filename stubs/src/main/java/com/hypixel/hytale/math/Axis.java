// Stand-in for the game server's API: a coordinate axis.
package com.hypixel.hytale.math;

public enum Axis {
  X,
  Y,
  Z
}
