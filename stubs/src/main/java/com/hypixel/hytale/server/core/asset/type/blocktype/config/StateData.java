// Stand-in for the game server's API: the states of a block, each a block type of its own.
package com.hypixel.hytale.server.core.asset.type.blocktype.config;

import java.util.Map;

/** Name invented: what BlockType.getState() returns. */
public class StateData {
  /** State name to block type id; "default" is the base block. */
  private final Map<String, String> blocks;

  StateData(Map<String, String> blocks) {
    this.blocks = blocks;
  }

  /** The state name that the block type id stands for, or null. */
  public String getStateForBlock(String blockTypeId) {
    for (Map.Entry<String, String> entry : blocks.entrySet()) {
      if (entry.getValue().equals(blockTypeId)) {
        return entry.getKey();
      }
    }
    return null;
  }

  /** The block type id of the state, or null. */
  public String getBlockForState(String state) {
    return blocks.get(state);
  }
}
