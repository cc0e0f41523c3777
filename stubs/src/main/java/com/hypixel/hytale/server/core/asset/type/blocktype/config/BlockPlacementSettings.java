// Stand-in for the game server's API: a block type's "PlacementSettings".
package com.hypixel.hytale.server.core.asset.type.blocktype.config;

import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.codec.KeyedCodec;
import com.hypixel.hytale.codec.builder.BuilderCodec;

public class BlockPlacementSettings {
  public static final BuilderCodec<BlockPlacementSettings> CODEC =
      BuilderCodec.builder(BlockPlacementSettings.class, BlockPlacementSettings::new)
          .append(new KeyedCodec<>("AllowBreakReplace", Codec.BOOLEAN), (s, v) -> s.allowBreakReplace = (Boolean) v, s -> s.allowBreakReplace).add()
          .build();

  /** Another block may be placed into this one's cell, replacing it. Read by the plug-in by reflection (getDeclaredField). */
  private boolean allowBreakReplace;

  /** For the stand-in's own placement; the plug-in reads the field by reflection. */
  boolean allowsBreakReplace() {
    return allowBreakReplace;
  }
}
