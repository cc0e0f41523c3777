// Stand-in for the game server's API: the server's farming: the FarmingBlock component and the system that grows crops.
package com.hypixel.hytale.builtin.adventure.farming;

import com.hypixel.hytale.builtin.adventure.farming.states.FarmingBlock;
import com.hypixel.hytale.component.ArchetypeChunk;
import com.hypixel.hytale.component.CommandBuffer;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.component.query.Query;
import com.hypixel.hytale.component.system.tick.EntityTickingSystem;
import com.hypixel.hytale.server.core.asset.type.blocktick.BlockTickStrategy;
import com.hypixel.hytale.server.core.asset.type.blocktype.config.BlockType;
import com.hypixel.hytale.server.core.universe.world.chunk.section.BlockSection;
import com.hypixel.hytale.server.core.universe.world.chunk.section.ChunkSection;
import com.hypixel.hytale.server.core.universe.world.storage.ChunkStore;

import java.util.ArrayList;
import java.util.List;

public class FarmingPlugin {
  private FarmingPlugin() {}

  /** Registers "FarmingBlock" and the crop growth system in the block store. */
  public static void registerBuiltins() {
    ChunkStore.REGISTRY.registerComponent(FarmingBlock.class, "FarmingBlock", FarmingBlock.CODEC);
    ChunkStore.REGISTRY.registerSystem(new GrowthSystem());
  }

  /** Each tick, each ticking block of a section whose type has Farming settings grows (FarmingUtil.grow). */
  public static class GrowthSystem extends EntityTickingSystem<ChunkStore> {
    @Override
    public Query<ChunkStore> getQuery() {
      return Query.and(BlockSection.getComponentType(), ChunkSection.getComponentType());
    }

    @Override
    public void tick(float dt, int index, ArchetypeChunk<ChunkStore> chunk, Store<ChunkStore> store,
        CommandBuffer<ChunkStore> commandBuffer) {
      BlockSection blocks = chunk.getComponent(index, BlockSection.getComponentType());
      ChunkSection section = chunk.getComponent(index, ChunkSection.getComponentType());
      if (blocks.getTickingBlocksCountCopy() == 0) {
        return;
      }
      List<int[]> crops = new ArrayList<>();
      blocks.forEachTicking(crops, commandBuffer, section.getY(), (list, buffer, localX, localY, localZ, blockId) -> {
        BlockType blockType = BlockType.getAssetMap().getAsset(blockId);
        if (blockType == null || blockType.getFarming() == null) {
          return BlockTickStrategy.IGNORED;
        }
        list.add(new int[] {localX, localY, localZ});
        return BlockTickStrategy.CONTINUE;
      });
      Ref<ChunkStore> sectionRef = chunk.getReferenceTo(index);
      for (int[] crop : crops) {
        FarmingUtil.grow(store, sectionRef, crop[0], crop[1], crop[2]);
      }
    }
  }
}
