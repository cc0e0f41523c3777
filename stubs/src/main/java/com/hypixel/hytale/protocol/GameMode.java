// Stand-in for the game server's API: a player's game mode.
package com.hypixel.hytale.protocol;

public enum GameMode {
  Adventure, Creative
}
