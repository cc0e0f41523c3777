// Stand-in for the game server's API: how a velocity instruction changes a velocity.
package com.hypixel.hytale.protocol;

/** Only the kind that the plug-ins ask for (by number 0). */
public enum ChangeVelocityType {
  /** Adds to the velocity. */
  Add;

  /** The constant of that number: 0 Add. */
  public static ChangeVelocityType fromValue(int value) {
    return values()[value];
  }
}
