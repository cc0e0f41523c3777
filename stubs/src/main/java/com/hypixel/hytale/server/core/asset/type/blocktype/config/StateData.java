package com.hypixel.hytale.server.core.asset.type.blocktype.config;

/** Stand-in (name invented): what BlockType.getState() returns. */
public class StateData {
  /** The state name that the block type id stands for, or null. */
  public String getStateForBlock(String blockTypeId) { return null; }
}
