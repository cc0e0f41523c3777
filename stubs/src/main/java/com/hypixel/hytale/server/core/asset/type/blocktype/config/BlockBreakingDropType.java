package com.hypixel.hytale.server.core.asset.type.blocktype.config;

/** Stand-in (name invented): what BlockGathering.getBreaking() returns. */
public class BlockBreakingDropType {
  public String getItemId() { return null; }
  public int getQuantity() { return 1; }
  public String getDropListId() { return null; }
}
