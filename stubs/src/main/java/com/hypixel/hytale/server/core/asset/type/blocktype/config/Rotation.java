// Stand-in for the game server's API: a quarter-turn angle, as RotationTuple.yaw(), pitch() and roll() give it.
package com.hypixel.hytale.server.core.asset.type.blocktype.config;

/**
 * Name invented (the plug-in only chains calls on it). The plug-in switches over yaw() exhaustively
 * without a default, so these four constants must be exactly the constants of the enum.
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

  /** The angle named by its constant ("Ninety") or its degrees ("90"). */
  public static Rotation parse(String text) {
    for (Rotation rotation : values()) {
      if (rotation.name().equalsIgnoreCase(text) || String.valueOf(rotation.degrees).equals(text)) {
        return rotation;
      }
    }
    throw new IllegalArgumentException("No rotation named " + text);
  }
}
