// Stand-in for the game server's API: the events that a block sound set has a sound for.
package com.hypixel.hytale.protocol;

public enum BlockSoundEvent {
  Break
}
