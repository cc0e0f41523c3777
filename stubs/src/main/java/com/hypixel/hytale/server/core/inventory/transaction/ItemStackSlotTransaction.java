// Stand-in for the game server's API: the result of adding a stack to, or taking some from, one slot.
package com.hypixel.hytale.server.core.inventory.transaction;

import com.hypixel.hytale.server.core.inventory.ItemStack;

public class ItemStackSlotTransaction extends SlotTransaction {
  private final ItemStack query;
  private final ItemStack remainder;
  private final ItemStack output;

  public ItemStackSlotTransaction(boolean succeeded, short slot, ItemStack slotBefore, ItemStack slotAfter,
      ItemStack query, ItemStack remainder, ItemStack output) {
    super(succeeded, slot, slotBefore, slotAfter);
    this.query = query;
    this.remainder = remainder;
    this.output = output;
  }

  /** The stack that was asked to be added or taken. */
  public ItemStack getQuery() {
    return query;
  }

  /** Of an addition: what did not fit, or null. */
  public ItemStack getRemainder() {
    return remainder;
  }

  /** Of a removal: the stack that was taken out, or null. */
  public ItemStack getOutput() {
    return output;
  }
}
