// Stand-in for the game server's API: fired on the entity that uses a block; Post after the use.
package com.hypixel.hytale.server.core.event.events.ecs;

import com.hypixel.hytale.server.core.asset.type.blocktype.config.BlockType;
import com.hypixel.hytale.server.core.inventory.ItemStack;
import org.joml.Vector3i;

public abstract class UseBlockEvent {
  private final ItemStack itemInHand;
  private final Vector3i targetBlock;
  private final BlockType blockType;

  protected UseBlockEvent(ItemStack itemInHand, Vector3i targetBlock, BlockType blockType) {
    this.itemInHand = itemInHand;
    this.targetBlock = targetBlock;
    this.blockType = blockType;
  }

  /** The stack the user holds, or null. */
  public ItemStack getItemInHand() { return itemInHand; }
  public Vector3i getTargetBlock() { return targetBlock; }
  public BlockType getBlockType() { return blockType; }

  /** Fired once the block was used. */
  public static class Post extends UseBlockEvent {
    public Post(ItemStack itemInHand, Vector3i targetBlock, BlockType blockType) {
      super(itemInHand, targetBlock, blockType);
    }
  }
}
