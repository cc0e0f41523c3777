package com.hypixel.hytale.server.core.modules.interaction;

import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.server.core.asset.type.blocktype.config.BlockType;
import com.hypixel.hytale.server.core.asset.type.item.config.ItemTool;
import com.hypixel.hytale.server.core.inventory.ItemStack;
import com.hypixel.hytale.server.core.universe.world.storage.ChunkStore;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;
import java.util.List;
import org.joml.Vector3i;

public final class BlockHarvestUtils {
  private BlockHarvestUtils() {}

  /** The stacks that harvesting/breaking the block drops: quantity of itemId, or the drop list. */
  public static List<ItemStack> getDrops(BlockType blockType, int quantity, String itemId, String dropListId) { return List.of(); }

  /** Breaks the block at the position and drops its items. Parameters 3 and 8 are always null in the plug-in (types unknown). */
  public static void performBlockBreak(Vector3i position, BlockType blockType, Ref<EntityStore> breaker, int dropQuantity,
      String dropItemId, String dropListId, int setBlockSettings, ItemStack heldItem, Ref<ChunkStore> sectionRef,
      Store<EntityStore> entityStore, Store<ChunkStore> chunkStore) {}

  /** Damages the block with a tool; parameter 2 is always null in the plug-in (type unknown). */
  public static void performBlockDamage(Vector3i position, ItemStack heldItem, ItemTool tool, float damageScale, int setBlockSettings,
      boolean unknownFlag, Ref<ChunkStore> sectionRef, Store<EntityStore> entityStore, Store<ChunkStore> chunkStore) {}
}
