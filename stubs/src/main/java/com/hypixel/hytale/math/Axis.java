package com.hypixel.hytale.math;

/** Stand-in: a coordinate axis. */
public enum Axis {
  X,
  Y,
  Z
}
