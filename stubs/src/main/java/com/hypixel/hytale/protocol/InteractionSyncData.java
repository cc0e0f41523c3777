// Stand-in for the game server's API: the state of a running interaction, shared with the client.
package com.hypixel.hytale.protocol;

public class InteractionSyncData {
  /** Written by the interaction; starts as NotFinished. */
  public InteractionState state = InteractionState.NotFinished;
}
