// Stand-in for the game server's API: the category (volume channel) of a sound.
package com.hypixel.hytale.protocol;

public enum SoundCategory {
  SFX
}
