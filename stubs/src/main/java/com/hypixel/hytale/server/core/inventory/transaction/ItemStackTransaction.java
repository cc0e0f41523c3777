// Stand-in for the game server's API: the result of adding a stack to a container.
package com.hypixel.hytale.server.core.inventory.transaction;

import com.hypixel.hytale.server.core.inventory.ItemStack;

import java.util.List;

public class ItemStackTransaction {
  private final boolean succeeded;
  private final ItemStack query;
  private final ItemStack remainder;
  private final List<ItemStackSlotTransaction> slotTransactions;

  public ItemStackTransaction(boolean succeeded, ItemStack query, ItemStack remainder,
      List<ItemStackSlotTransaction> slotTransactions) {
    this.succeeded = succeeded;
    this.query = query;
    this.remainder = remainder;
    this.slotTransactions = slotTransactions;
  }

  /** True when some of the stack went in. */
  public boolean succeeded() {
    return succeeded;
  }

  public ItemStack getQuery() {
    return query;
  }

  /** What did not fit, or null when all of it went in. */
  public ItemStack getRemainder() {
    return remainder;
  }

  /** One per slot that took some of the stack. */
  public List<ItemStackSlotTransaction> getSlotTransactions() {
    return slotTransactions;
  }
}
