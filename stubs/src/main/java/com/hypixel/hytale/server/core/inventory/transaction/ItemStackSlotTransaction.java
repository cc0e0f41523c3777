// Stand-in for the game server's API: the result of adding a stack to, or taking some from, one slot.
package com.hypixel.hytale.server.core.inventory.transaction;

import com.hypixel.hytale.server.core.inventory.ItemStack;

public class ItemStackSlotTransaction extends SlotTransaction {
  private final ItemStack remainder;
  private final ItemStack output;

  public ItemStackSlotTransaction(boolean succeeded, ItemStack remainder, ItemStack output) {
    super(succeeded);
    this.remainder = remainder;
    this.output = output;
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
