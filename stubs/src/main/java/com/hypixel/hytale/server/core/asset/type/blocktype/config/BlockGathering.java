// Stand-in for the game server's API: a block type's "Gathering": its drops when broken and when harvested.
package com.hypixel.hytale.server.core.asset.type.blocktype.config;

import com.hypixel.hytale.codec.KeyedCodec;
import com.hypixel.hytale.codec.builder.BuilderCodec;

/** Name invented: what BlockType.getGathering() returns. */
public class BlockGathering {
  public static final BuilderCodec<BlockGathering> CODEC = BuilderCodec.builder(BlockGathering.class, BlockGathering::new)
      .append(new KeyedCodec<>("Breaking", BlockBreakingDropType.CODEC), (g, v) -> g.breaking = (BlockBreakingDropType) v, g -> g.breaking).add()
      .append(new KeyedCodec<>("Harvest", HarvestingDropType.CODEC), (g, v) -> g.harvest = (HarvestingDropType) v, g -> g.harvest).add()
      .build();

  private BlockBreakingDropType breaking;
  private HarvestingDropType harvest;

  public HarvestingDropType getHarvest() { return harvest; }
  public BlockBreakingDropType getBreaking() { return breaking; }
}
