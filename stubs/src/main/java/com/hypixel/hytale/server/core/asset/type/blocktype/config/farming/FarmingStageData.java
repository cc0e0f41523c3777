package com.hypixel.hytale.server.core.asset.type.blocktype.config.farming;

import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.server.core.universe.world.storage.ChunkStore;

public class FarmingStageData {
  /** Applies this stage to the block at local (x, y, z) of the section, coming from previousStage. */
  public void apply(Store<ChunkStore> chunkStore, Ref<ChunkStore> sectionRef, Ref<ChunkStore> blockRef,
      int localX, int localY, int localZ, FarmingStageData previousStage) {}
}
