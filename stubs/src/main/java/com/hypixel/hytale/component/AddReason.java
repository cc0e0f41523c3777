// Stand-in for the game server's API: why an entity joined a store.
package com.hypixel.hytale.component;

public enum AddReason {
  SPAWN,
  LOAD
}
