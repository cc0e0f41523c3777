// Stand-in for the game server's API: the result of changing one slot of a container.
package com.hypixel.hytale.server.core.inventory.transaction;

public class SlotTransaction {
  private final boolean succeeded;

  public SlotTransaction(boolean succeeded) {
    this.succeeded = succeeded;
  }

  /** True when the slot changed. */
  public boolean succeeded() {
    return succeeded;
  }
}
