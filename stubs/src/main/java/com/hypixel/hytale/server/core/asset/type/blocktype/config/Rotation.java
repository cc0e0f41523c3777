package com.hypixel.hytale.server.core.asset.type.blocktype.config;

/**
 * Stand-in (name invented): a quarter-turn angle, as returned by RotationTuple.yaw()/pitch()/roll().
 * The plug-in switches over yaw() exhaustively WITHOUT default, so these four constants must be
 * exactly the constants of the enum.
 */
public enum Rotation {
  None(0),
  Ninety(90),
  OneEighty(180),
  TwoSeventy(270);

  private final int degrees;

  Rotation(int degrees) {
    this.degrees = degrees;
  }

  public double getRadians() {
    return Math.toRadians(degrees);
  }
}
