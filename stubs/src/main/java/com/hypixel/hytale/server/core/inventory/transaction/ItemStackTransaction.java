// Stand-in for the game server's API: the result of adding a stack to a container.
package com.hypixel.hytale.server.core.inventory.transaction;

import com.hypixel.hytale.server.core.inventory.ItemStack;

public class ItemStackTransaction {
  private final ItemStack remainder;

  public ItemStackTransaction(ItemStack remainder) {
    this.remainder = remainder;
  }

  /** What did not fit, or null when all of it went in. */
  public ItemStack getRemainder() {
    return remainder;
  }
}
