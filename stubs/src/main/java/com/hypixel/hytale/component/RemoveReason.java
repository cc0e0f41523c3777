// Stand-in for the game server's API: why an entity left a store.
package com.hypixel.hytale.component;

public enum RemoveReason {
  REMOVE,
  UNLOAD
}
