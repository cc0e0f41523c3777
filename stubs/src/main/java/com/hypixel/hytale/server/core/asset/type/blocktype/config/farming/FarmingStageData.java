// Stand-in for the game server's API: one growth stage of a crop: the block it shows and how long it lasts.
package com.hypixel.hytale.server.core.asset.type.blocktype.config.farming;

import com.hypixel.hytale.builtin.adventure.farming.states.FarmingBlock;
import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.codec.KeyedCodec;
import com.hypixel.hytale.codec.builder.BuilderCodec;
import com.hypixel.hytale.component.AddReason;
import com.hypixel.hytale.component.Holder;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.math.util.ChunkUtil;
import com.hypixel.hytale.server.core.asset.type.blocktype.config.BlockType;
import com.hypixel.hytale.server.core.asset.type.blocktype.config.RotationTuple;
import com.hypixel.hytale.server.core.modules.block.BlockModule;
import com.hypixel.hytale.server.core.universe.world.chunk.BlockOperations;
import com.hypixel.hytale.server.core.universe.world.chunk.section.BlockSection;
import com.hypixel.hytale.server.core.universe.world.chunk.section.ChunkSection;
import com.hypixel.hytale.server.core.universe.world.storage.ChunkStore;

/**
 * As JSON: {@code {"State": "Sprout", "Duration": 2}} (a state of the crop's block type) or
 * {@code {"Block": "Some_Block_Type", "Duration": 2}}; Duration is in seconds of game time.
 */
public class FarmingStageData {
  public static final BuilderCodec<FarmingStageData> CODEC = BuilderCodec.builder(FarmingStageData.class, FarmingStageData::new)
      .<String>append(new KeyedCodec<>("Block", Codec.STRING), (s, v) -> s.block = v, s -> s.block).add()
      .<String>append(new KeyedCodec<>("State", Codec.STRING), (s, v) -> s.state = v, s -> s.state).add()
      .<Float>append(new KeyedCodec<>("Duration", Codec.FLOAT), (s, v) -> s.duration = v, s -> s.duration).add()
      .build();

  /** setBlock settings for a stage change: as a state change of the same block (see BlockOperations). */
  private static final int SET_BLOCK_SETTINGS = 4 | 256 | 2;

  private String block;
  private String state;
  private float duration;

  /** Seconds of game time before the next stage. */
  public float getDuration() { return duration; }

  /** The id of the block type that this stage shows, for a crop now of the given type; null if none. */
  public String getBlockKey(BlockType current) {
    if (block != null) {
      return block;
    }
    return state == null || current == null ? null : current.getBlockKeyForState(state);
  }

  /**
   * Applies this stage to the block at local (x, y, z) of the section, coming from previousStage:
   * the block becomes this stage's block type, keeping its rotation, and its block entity keeps
   * the crop's FarmingBlock.
   */
  public void apply(Store<ChunkStore> chunkStore, Ref<ChunkStore> sectionRef, Ref<ChunkStore> blockRef,
      int localX, int localY, int localZ, FarmingStageData previousStage) {
    BlockSection blocks = chunkStore.getComponent(sectionRef, BlockSection.getComponentType());
    ChunkSection section = chunkStore.getComponent(sectionRef, ChunkSection.getComponentType());
    if (blocks == null || section == null) {
      return;
    }
    BlockType current = BlockType.getAssetMap().getAsset(blocks.get(localX, localY, localZ));
    String key = getBlockKey(current);
    int blockId = key == null ? Integer.MIN_VALUE : BlockType.getAssetMap().getIndex(key);
    if (blockId == Integer.MIN_VALUE || current != null && key.equals(current.getId())) {
      return;
    }
    int x = ChunkUtil.worldCoordFromLocalCoord(section.getX(), localX);
    int y = ChunkUtil.worldCoordFromLocalCoord(section.getY(), localY);
    int z = ChunkUtil.worldCoordFromLocalCoord(section.getZ(), localZ);
    FarmingBlock farming = blockRef != null && blockRef.isValid()
        ? chunkStore.getComponent(blockRef, FarmingBlock.getComponentType()) : null;
    RotationTuple rotation = blocks.getRotation(localX, localY, localZ);
    BlockOperations.setBlock(chunkStore.getExternalData(), sectionRef, x, y, z, blockId,
        BlockType.getAssetMap().getAsset(blockId), rotation == null ? 0 : rotation.index(), 0, SET_BLOCK_SETTINGS);
    if (farming != null) {
      keepFarmingBlock(chunkStore, sectionRef, x, y, z, farming);
    }
  }

  /** Puts the crop's FarmingBlock on the block entity at the position, making one if there is none. */
  public static Ref<ChunkStore> keepFarmingBlock(Store<ChunkStore> chunkStore, Ref<ChunkStore> sectionRef,
      int x, int y, int z, FarmingBlock farming) {
    Ref<ChunkStore> ref = BlockModule.getBlockEntity(chunkStore, sectionRef, x, y, z);
    if (ref == null) {
      Holder<ChunkStore> holder = ChunkStore.REGISTRY.newHolder();
      holder.putComponent(BlockModule.BlockStateInfo.getComponentType(),
          new BlockModule.BlockStateInfo(ChunkUtil.indexBlock(x, y, z), sectionRef));
      holder.addComponent(FarmingBlock.getComponentType(), farming);
      return chunkStore.addEntity(holder, AddReason.SPAWN);
    }
    if (chunkStore.getComponent(ref, FarmingBlock.getComponentType()) != farming) {
      chunkStore.putComponent(ref, FarmingBlock.getComponentType(), farming);
    }
    return ref;
  }
}
