// Stand-in for the game server's API: how far a running interaction got.
package com.hypixel.hytale.protocol;

/** NotFinished: it went on (or succeeded and waits for more); Failed: it did nothing. */
public enum InteractionState {
  NotFinished, Failed
}
