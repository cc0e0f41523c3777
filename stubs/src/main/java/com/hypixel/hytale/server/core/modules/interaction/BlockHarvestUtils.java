// Stand-in for the game server's API: breaking and damaging blocks, with their drops.
package com.hypixel.hytale.server.core.modules.interaction;

import com.hypixel.hytale.component.AddReason;
import com.hypixel.hytale.component.Holder;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.math.vector.Rotation3f;
import com.hypixel.hytale.server.core.asset.type.blocktype.config.BlockBreakingDropType;
import com.hypixel.hytale.server.core.asset.type.blocktype.config.BlockType;
import com.hypixel.hytale.server.core.asset.type.item.config.ItemTool;
import com.hypixel.hytale.server.core.inventory.ItemStack;
import com.hypixel.hytale.server.core.inventory.container.SimpleItemContainer;
import com.hypixel.hytale.server.core.modules.block.BlockModule;
import com.hypixel.hytale.server.core.modules.block.components.ItemContainerBlock;
import com.hypixel.hytale.server.core.modules.entity.item.ItemComponent;
import com.hypixel.hytale.server.core.universe.world.chunk.BlockOperations;
import com.hypixel.hytale.server.core.universe.world.chunk.section.BlockSection;
import com.hypixel.hytale.server.core.universe.world.storage.ChunkStore;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.util.ArrayList;
import java.util.List;

import org.joml.Vector3d;
import org.joml.Vector3i;

public final class BlockHarvestUtils {
  private BlockHarvestUtils() {}

  /** The stacks that harvesting or breaking drops: quantity of itemId. The stand-in has no drop lists, so a drop list adds nothing. */
  public static List<ItemStack> getDrops(BlockType blockType, int quantity, String itemId, String dropListId) {
    List<ItemStack> drops = new ArrayList<>();
    if (itemId != null && quantity > 0) {
      drops.add(new ItemStack(itemId, quantity));
    }
    return drops;
  }

  /**
   * Breaks the block at the position: the block entity is removed (REMOVE), the cell emptied, and
   * the drops (getDrops, then the items of its ItemContainerBlock) are spawned as item entities at
   * the cell's centre. Parameters 3 and 8 are always null in the plug-in (the breaker and the held
   * item); the settings flags change nothing here.
   */
  public static void performBlockBreak(Vector3i position, BlockType blockType, Ref<EntityStore> breaker, int dropQuantity,
      String dropItemId, String dropListId, int setBlockSettings, ItemStack heldItem, Ref<ChunkStore> sectionRef,
      Store<EntityStore> entityStore, Store<ChunkStore> chunkStore) {
    BlockSection section = sectionRef == null || !sectionRef.isValid() ? null : chunkStore.getComponent(sectionRef, BlockSection.getComponentType());
    if (section == null || section.get(position.x, position.y, position.z) == 0) {
      return;
    }
    List<ItemStack> drops = getDrops(blockType, dropQuantity, dropItemId, dropListId);
    Ref<ChunkStore> blockRef = BlockModule.getBlockEntity(chunkStore, sectionRef, position.x, position.y, position.z);
    ItemContainerBlock containerBlock = blockRef == null || !blockRef.isValid() ? null
        : chunkStore.getComponent(blockRef, ItemContainerBlock.getComponentType());
    if (containerBlock != null) {
      SimpleItemContainer container = containerBlock.getItemContainer();
      for (short slot = 0; slot < container.getCapacity(); slot++) {
        ItemStack stack = container.getItemStack(slot);
        if (stack != null) {
          drops.add(stack);
        }
      }
    }
    BlockOperations.setBlock(chunkStore.getExternalData(), sectionRef, position.x, position.y, position.z, 0, BlockType.EMPTY, 0, 0,
        setBlockSettings);
    Vector3d centre = new Vector3d(position.x + 0.5, position.y + 0.5, position.z + 0.5);
    for (ItemStack drop : drops) {
      Holder<EntityStore> holder = ItemComponent.generateItemDrop(entityStore, drop, new Vector3d(centre), Rotation3f.ZERO, 0, 0, 0);
      if (holder != null) {
        entityStore.addEntity(holder, AddReason.SPAWN);
      }
    }
  }

  /**
   * Breaks the block as a player or the world breaks it, with the drops its type gives: the
   * "Gathering" "Breaking" drop when it has one (by default one of its item), else one of its item.
   */
  public static void breakBlock(Vector3i position, BlockType blockType, Ref<EntityStore> breaker, ItemStack heldItem, int settings,
      Ref<ChunkStore> sectionRef, Store<EntityStore> entityStore, Store<ChunkStore> chunkStore) {
    String itemId = blockType.getItemId();
    int quantity = 1;
    String dropListId = null;
    BlockBreakingDropType breaking = blockType.getGathering() == null ? null : blockType.getGathering().getBreaking();
    if (breaking != null) {
      itemId = breaking.getItemId() != null ? breaking.getItemId() : itemId;
      quantity = breaking.getQuantity();
      dropListId = breaking.getDropListId();
    }
    performBlockBreak(position, blockType, breaker, quantity, itemId, dropListId, settings, heldItem, sectionRef, entityStore, chunkStore);
  }

  /**
   * Damages the block with a tool: damageScale times the tool's power against the block's gather
   * type ("Gathering" "Breaking" "GatherType"; no tool or no gather type: power 1) adds to the
   * damage the block has taken, and when that reaches the type's "Durability" the block breaks with
   * its drops (breakBlock). Parameter 2 is always null in the plug-in (the held item).
   */
  public static void performBlockDamage(Vector3i position, ItemStack heldItem, ItemTool tool, float damageScale, int setBlockSettings,
      boolean unknownFlag, Ref<ChunkStore> sectionRef, Store<EntityStore> entityStore, Store<ChunkStore> chunkStore) {
    BlockSection section = sectionRef == null || !sectionRef.isValid() ? null : chunkStore.getComponent(sectionRef, BlockSection.getComponentType());
    int blockId = section == null ? 0 : section.get(position.x, position.y, position.z);
    BlockType blockType = blockId == 0 ? null : BlockType.getAssetMap().getAsset(blockId);
    if (blockType == null) {
      return;
    }
    BlockBreakingDropType breaking = blockType.getGathering() == null ? null : blockType.getGathering().getBreaking();
    String gatherType = breaking == null ? null : breaking.getGatherType();
    float damage = damageScale * (tool == null || gatherType == null ? 1 : tool.getPower(gatherType));
    if (damage > 0 && section.addDamage(position.x, position.y, position.z, damage) >= blockType.getDurability()) {
      breakBlock(position, blockType, null, heldItem, setBlockSettings, sectionRef, entityStore, chunkStore);
    }
  }
}
