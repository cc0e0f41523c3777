package com.hypixel.hytale.server.core.event.events.ecs;

import com.hypixel.hytale.server.core.inventory.ItemStack;
import org.joml.Vector3i;

/** Stand-in: fired on the placing entity (EntityStore) when a block is placed. */
public class PlaceBlockEvent {
  private final ItemStack itemInHand;
  private final Vector3i targetBlock;
  private boolean cancelled;

  public PlaceBlockEvent(ItemStack itemInHand, Vector3i targetBlock) {
    this.itemInHand = itemInHand;
    this.targetBlock = targetBlock;
  }

  public ItemStack getItemInHand() { return itemInHand; }
  public Vector3i getTargetBlock() { return targetBlock; }
  public boolean isCancelled() { return cancelled; }
  public void setCancelled(boolean cancelled) { this.cancelled = cancelled; }
}
