// Stand-in for the game server's API: how a velocity instruction changes a velocity.
package com.hypixel.hytale.protocol;

public enum ChangeVelocityType {
  /** Adds to the velocity. */
  Add,
  /** Replaces the velocity. */
  Set;

  /** The constant of that number: 0 Add, 1 Set. */
  public static ChangeVelocityType fromValue(int value) {
    return values()[value];
  }
}
