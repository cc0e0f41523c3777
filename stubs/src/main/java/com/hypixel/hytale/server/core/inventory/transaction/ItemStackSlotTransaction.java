package com.hypixel.hytale.server.core.inventory.transaction;

public class ItemStackSlotTransaction {
  public boolean succeeded() { return false; }
  /** The stack that was removed. */
  public com.hypixel.hytale.server.core.inventory.ItemStack getOutput() { return null; }
}
