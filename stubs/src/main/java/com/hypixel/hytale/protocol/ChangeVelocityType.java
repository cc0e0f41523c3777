// Stand-in for the game server's API: how a velocity instruction changes a velocity.
package com.hypixel.hytale.protocol;

/** Only the kind that the plug-ins ask for. */
public enum ChangeVelocityType {
  /** Adds to the velocity. */
  Add
}
