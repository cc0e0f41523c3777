// Stand-in for the game server's API: fired on the breaking entity (EntityStore) before a block breaks; cancellable.
package com.hypixel.hytale.server.core.event.events.ecs;

import com.hypixel.hytale.server.core.asset.type.blocktype.config.BlockType;
import com.hypixel.hytale.server.core.inventory.ItemStack;
import org.joml.Vector3i;

public class BreakBlockEvent {
  private final ItemStack itemInHand;
  private final Vector3i targetBlock;
  private final BlockType blockType;
  private boolean cancelled;

  public BreakBlockEvent(ItemStack itemInHand, Vector3i targetBlock, BlockType blockType) {
    this.itemInHand = itemInHand;
    this.targetBlock = targetBlock;
    this.blockType = blockType;
  }

  /** The stack the breaker holds, or null. */
  public ItemStack getItemInHand() { return itemInHand; }
  public Vector3i getTargetBlock() { return targetBlock; }
  public BlockType getBlockType() { return blockType; }
  public boolean isCancelled() { return cancelled; }
  /** A cancelled break leaves the block as it is. */
  public void setCancelled(boolean cancelled) { this.cancelled = cancelled; }
}
