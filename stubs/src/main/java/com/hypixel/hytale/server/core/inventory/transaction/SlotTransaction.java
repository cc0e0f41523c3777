// Stand-in for the game server's API: the result of changing one slot of a container.
package com.hypixel.hytale.server.core.inventory.transaction;

import com.hypixel.hytale.server.core.inventory.ItemStack;

public class SlotTransaction {
  private final boolean succeeded;
  private final short slot;
  private final ItemStack slotBefore;
  private final ItemStack slotAfter;

  public SlotTransaction(boolean succeeded, short slot, ItemStack slotBefore, ItemStack slotAfter) {
    this.succeeded = succeeded;
    this.slot = slot;
    this.slotBefore = slotBefore;
    this.slotAfter = slotAfter;
  }

  /** True when the slot changed. */
  public boolean succeeded() {
    return succeeded;
  }

  public short getSlot() {
    return slot;
  }

  public ItemStack getSlotBefore() {
    return slotBefore;
  }

  public ItemStack getSlotAfter() {
    return slotAfter;
  }
}
