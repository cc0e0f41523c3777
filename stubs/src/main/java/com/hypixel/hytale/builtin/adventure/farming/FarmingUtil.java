// Stand-in for the game server's API: harvesting and growing crops (block types with "Farming" settings).
package com.hypixel.hytale.builtin.adventure.farming;

import com.hypixel.hytale.builtin.adventure.farming.states.FarmingBlock;
import com.hypixel.hytale.component.AddReason;
import com.hypixel.hytale.component.Archetype;
import com.hypixel.hytale.component.Holder;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.RemoveReason;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.math.util.ChunkUtil;
import com.hypixel.hytale.math.vector.Rotation3f;
import com.hypixel.hytale.server.core.asset.type.blocktype.config.BlockType;
import com.hypixel.hytale.server.core.asset.type.blocktype.config.HarvestingDropType;
import com.hypixel.hytale.server.core.asset.type.blocktype.config.farming.FarmingData;
import com.hypixel.hytale.server.core.asset.type.blocktype.config.farming.FarmingStageData;
import com.hypixel.hytale.server.core.inventory.ItemStack;
import com.hypixel.hytale.server.core.modules.block.BlockModule;
import com.hypixel.hytale.server.core.modules.entity.item.ItemComponent;
import com.hypixel.hytale.server.core.modules.interaction.BlockHarvestUtils;
import com.hypixel.hytale.server.core.modules.time.WorldTimeResource;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.chunk.BlockOperations;
import com.hypixel.hytale.server.core.universe.world.chunk.section.BlockSection;
import com.hypixel.hytale.server.core.universe.world.chunk.section.ChunkSection;
import com.hypixel.hytale.server.core.universe.world.storage.ChunkStore;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.time.Duration;
import java.time.Instant;
import java.util.Map;

import org.joml.Vector3d;
import org.joml.Vector3i;

/**
 * A crop grows while its block ticks: its block entity's FarmingBlock (made on its first tick)
 * keeps the stage set and the progress, and each stage lasts its Duration of game time. A crop
 * at the last stage of its set is ripe: it stops ticking and keeps no FarmingBlock (nor a block
 * entity that held nothing else). A ripe crop is harvestable when its block type has
 * Gathering.Harvest.
 */
public class FarmingUtil {
  private FarmingUtil() {}

  /**
   * Harvests the ripe crop at the world position: its harvest drops fall as item entities on the
   * block, and it grows again through StageSetAfterHarvest, or is removed when there is none.
   * Anything else is left alone. The harvester (always null from the plug-in) is not needed.
   */
  public static void harvest(Store<ChunkStore> chunkStore, Store<EntityStore> entityStore, Ref<EntityStore> harvester, Vector3i position) {
    World world = chunkStore.getExternalData().getWorld();
    int x = position.x;
    int y = position.y;
    int z = position.z;
    Ref<ChunkStore> sectionRef = world.getChunkStore().getChunkSectionReferenceAtBlock(x, y, z);
    BlockSection blocks = sectionRef == null ? null : chunkStore.getComponent(sectionRef, BlockSection.getComponentType());
    if (blocks == null) {
      return;
    }
    BlockType blockType = BlockType.getAssetMap().getAsset(blocks.get(x, y, z));
    FarmingData farming = blockType == null ? null : blockType.getFarming();
    HarvestingDropType harvest = blockType == null || blockType.getGathering() == null ? null : blockType.getGathering().getHarvest();
    if (farming == null || harvest == null) {
      return;
    }
    for (ItemStack drop : BlockHarvestUtils.getDrops(blockType, 1, harvest.getItemId(), harvest.getDropListId())) {
      Holder<EntityStore> item = ItemComponent.generateItemDrop(entityStore, drop,
          new Vector3d(x + 0.5, y + 0.5, z + 0.5), Rotation3f.ZERO, 0, 0, 0);
      if (item != null) {
        entityStore.addEntity(item, AddReason.SPAWN);
      }
    }
    Map<String, FarmingStageData[]> stageSets = farming.getStages();
    String nextSet = farming.getStageSetAfterHarvest();
    FarmingStageData[] next = stageSets == null || nextSet == null ? null : stageSets.get(nextSet);
    if (next == null || next.length == 0) {
      BlockOperations.setBlock(world.getChunkStore(), sectionRef, x, y, z, 0, BlockType.EMPTY, 0, 0, 0);
      return;
    }
    Instant now = entityStore.getResource(WorldTimeResource.getResourceType()).getGameTime();
    Ref<ChunkStore> blockRef = BlockModule.getBlockEntity(chunkStore, sectionRef, x, y, z);
    FarmingBlock crop = blockRef == null ? null : chunkStore.getComponent(blockRef, FarmingBlock.getComponentType());
    FarmingStageData previous = currentStage(farming, crop, blockType);
    if (crop == null) {
      crop = new FarmingBlock();
    }
    crop.setCurrentStageSet(nextSet);
    crop.setGrowthProgress(0);
    crop.setExecutions(0);
    crop.setGeneration(crop.getGeneration() + 1);
    crop.setLastTickGameTime(now);
    blockRef = FarmingStageData.keepFarmingBlock(chunkStore, sectionRef, x, y, z, crop);
    blocks.scheduleTick(ChunkUtil.indexBlock(x, y, z), now);
    blocks.setTicking(x, y, z, true);
    next[0].apply(chunkStore, sectionRef, blockRef, ChunkUtil.localCoordinate(x), ChunkUtil.localCoordinate(y),
        ChunkUtil.localCoordinate(z), previous);
  }

  /** The stage that the crop is at: by its progress, else the one of its set showing its block. */
  private static FarmingStageData currentStage(FarmingData farming, FarmingBlock crop, BlockType blockType) {
    String set = crop != null && crop.getCurrentStageSet() != null ? crop.getCurrentStageSet() : farming.getStartingStageSet();
    FarmingStageData[] stages = farming.getStages() == null ? null : farming.getStages().get(set);
    if (stages == null || stages.length == 0) {
      return null;
    }
    int index = crop != null ? (int) crop.getGrowthProgress() : stageShowing(stages, blockType);
    return stages[Math.max(0, Math.min(stages.length - 1, index))];
  }

  /** The index of the stage whose block is the given type, or -1. */
  private static int stageShowing(FarmingStageData[] stages, BlockType blockType) {
    for (int i = 0; i < stages.length; i++) {
      String key = stages[i].getBlockKey(blockType);
      if (key != null && key.equals(blockType.getId())) {
        return i;
      }
    }
    return -1;
  }

  /**
   * One growth tick of the crop at local (x, y, z) of the section: grows it by the game time
   * since its last tick, applying each stage that it reaches; false once it is ripe (or has no
   * stages), when it has stopped ticking.
   */
  public static boolean grow(Store<ChunkStore> chunkStore, Ref<ChunkStore> sectionRef, int localX, int localY, int localZ) {
    BlockSection blocks = chunkStore.getComponent(sectionRef, BlockSection.getComponentType());
    ChunkSection section = chunkStore.getComponent(sectionRef, ChunkSection.getComponentType());
    if (blocks == null || section == null) {
      return false;
    }
    int x = ChunkUtil.worldCoordFromLocalCoord(section.getX(), localX);
    int y = ChunkUtil.worldCoordFromLocalCoord(section.getY(), localY);
    int z = ChunkUtil.worldCoordFromLocalCoord(section.getZ(), localZ);
    BlockType blockType = BlockType.getAssetMap().getAsset(blocks.get(localX, localY, localZ));
    FarmingData farming = blockType == null ? null : blockType.getFarming();
    if (farming == null || farming.getStages() == null) {
      return false;
    }
    Instant now = chunkStore.getExternalData().getWorld().getEntityStore().getStore()
        .getResource(WorldTimeResource.getResourceType()).getGameTime();
    Ref<ChunkStore> blockRef = BlockModule.getBlockEntity(chunkStore, sectionRef, x, y, z);
    FarmingBlock crop = blockRef == null ? null : chunkStore.getComponent(blockRef, FarmingBlock.getComponentType());
    if (crop == null) {
      FarmingStageData[] stages = farming.getStages().get(farming.getStartingStageSet());
      int index = stages == null ? -1 : stageShowing(stages, blockType);
      if (stages == null || stages.length == 0 || index == stages.length - 1) {
        return ripen(chunkStore, blocks, blockRef, x, y, z);
      }
      crop = new FarmingBlock();
      crop.setCurrentStageSet(farming.getStartingStageSet());
      crop.setGrowthProgress(Math.max(index, 0));
      crop.setLastTickGameTime(now);
      blockRef = FarmingStageData.keepFarmingBlock(chunkStore, sectionRef, x, y, z, crop);
      if (index < 0) {
        stages[0].apply(chunkStore, sectionRef, blockRef, localX, localY, localZ, null);
      }
      return true;
    }
    FarmingStageData[] stages = farming.getStages().get(crop.getCurrentStageSet());
    if (stages == null || stages.length == 0) {
      return ripen(chunkStore, blocks, blockRef, x, y, z);
    }
    Instant last = crop.getLastTickGameTime() == null ? now : crop.getLastTickGameTime();
    float elapsed = Duration.between(last, now).toNanos() / 1e9f;
    crop.setLastTickGameTime(now);
    int index = Math.max(0, Math.min(stages.length - 1, (int) crop.getGrowthProgress()));
    float progress = Math.max(index, crop.getGrowthProgress());
    while (index < stages.length - 1) {
      float duration = stages[index].getDuration();
      float remaining = (index + 1 - progress) * duration;
      if (duration > 0 && elapsed < remaining) {
        progress += elapsed / duration;
        break;
      }
      elapsed -= Math.max(remaining, 0);
      index++;
      progress = index;
      crop.setExecutions(crop.getExecutions() + 1);
      stages[index].apply(chunkStore, sectionRef, blockRef, localX, localY, localZ, stages[index - 1]);
      blockRef = BlockModule.getBlockEntity(chunkStore, sectionRef, x, y, z);
    }
    crop.setGrowthProgress(progress);
    if (index == stages.length - 1) {
      return ripen(chunkStore, blocks, blockRef, x, y, z);
    }
    return true;
  }

  /** The crop is ripe: it stops ticking, and its block entity drops the FarmingBlock (and goes if nothing else is left). */
  private static boolean ripen(Store<ChunkStore> chunkStore, BlockSection blocks, Ref<ChunkStore> blockRef, int x, int y, int z) {
    blocks.setTicking(x, y, z, false);
    if (blockRef != null && blockRef.isValid()) {
      chunkStore.removeComponentIfExists(blockRef, FarmingBlock.getComponentType());
      if (chunkStore.getArchetype(blockRef).equals(Archetype.of(BlockModule.BlockStateInfo.getComponentType()))) {
        chunkStore.removeEntity(blockRef, RemoveReason.REMOVE);
      }
    }
    return false;
  }
}
