// Stand-in for the game server's API: the result of moving items from a slot into another container.
package com.hypixel.hytale.server.core.inventory.transaction;

public class MoveTransaction<T> {
  private final boolean succeeded;
  private final SlotTransaction removeTransaction;
  private final T addTransaction;

  public MoveTransaction(boolean succeeded, SlotTransaction removeTransaction, T addTransaction) {
    this.succeeded = succeeded;
    this.removeTransaction = removeTransaction;
    this.addTransaction = addTransaction;
  }

  /** True when some items moved (the rest stays in the source slot). */
  public boolean succeeded() {
    return succeeded;
  }

  /** The taking out of the source slot, or null when nothing moved. */
  public SlotTransaction getRemoveTransaction() {
    return removeTransaction;
  }

  public T getAddTransaction() {
    return addTransaction;
  }
}
