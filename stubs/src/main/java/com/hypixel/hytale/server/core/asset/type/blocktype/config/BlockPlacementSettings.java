package com.hypixel.hytale.server.core.asset.type.blocktype.config;

public class BlockPlacementSettings {
  /** Read by reflection: BlockPlacementSettings.class.getDeclaredField("allowBreakReplace"), cast to boolean. */
  private boolean allowBreakReplace;
}
