// Stand-in for the game server's API: fired on the placing entity (EntityStore) before a block is placed.
package com.hypixel.hytale.server.core.event.events.ecs;

import com.hypixel.hytale.server.core.inventory.ItemStack;
import org.joml.Vector3i;

public class PlaceBlockEvent {
  private final ItemStack itemInHand;
  private final Vector3i targetBlock;

  public PlaceBlockEvent(ItemStack itemInHand, Vector3i targetBlock) {
    this.itemInHand = itemInHand;
    this.targetBlock = targetBlock;
  }

  /** The stack that places the block. */
  public ItemStack getItemInHand() { return itemInHand; }
  public Vector3i getTargetBlock() { return targetBlock; }
}
