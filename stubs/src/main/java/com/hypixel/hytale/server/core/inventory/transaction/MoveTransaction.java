// Stand-in for the game server's API: the result of moving items from a slot into another container.
package com.hypixel.hytale.server.core.inventory.transaction;

/** T: the kind of transaction that the target made (the stand-in keeps only the outcome). */
public class MoveTransaction<T> {
  private final boolean succeeded;

  public MoveTransaction(boolean succeeded) {
    this.succeeded = succeeded;
  }

  /** True when some items moved (the rest stays in the source slot). */
  public boolean succeeded() {
    return succeeded;
  }
}
