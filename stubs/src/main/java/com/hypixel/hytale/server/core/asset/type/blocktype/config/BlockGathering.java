package com.hypixel.hytale.server.core.asset.type.blocktype.config;

/** Stand-in (name invented): what BlockType.getGathering() returns. */
public class BlockGathering {
  public HarvestingDropType getHarvest() { return null; }
  public BlockBreakingDropType getBreaking() { return null; }
}
