// Stand-in for the game server's API: what a block drops when it is broken ("Gathering": {"Breaking": ...}).
package com.hypixel.hytale.server.core.asset.type.blocktype.config;

import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.codec.KeyedCodec;
import com.hypixel.hytale.codec.builder.BuilderCodec;

/** Name invented: what BlockGathering.getBreaking() returns. */
public class BlockBreakingDropType {
  public static final BuilderCodec<BlockBreakingDropType> CODEC =
      BuilderCodec.builder(BlockBreakingDropType.class, BlockBreakingDropType::new)
          .append(new KeyedCodec<>("ItemId", Codec.STRING), (d, v) -> d.itemId = (String) v, d -> d.itemId).add()
          .append(new KeyedCodec<>("Quantity", Codec.INTEGER), (d, v) -> d.quantity = (Integer) v, d -> d.quantity).add()
          .append(new KeyedCodec<>("DropList", Codec.STRING), (d, v) -> d.dropListId = (String) v, d -> d.dropListId).add()
          .append(new KeyedCodec<>("GatherType", Codec.STRING), (d, v) -> d.gatherType = (String) v, d -> d.gatherType).add()
          .build();

  private String itemId;
  private int quantity = 1;
  private String dropListId;
  private String gatherType;

  public String getItemId() { return itemId; }
  public int getQuantity() { return quantity; }
  /** The id of a drop list; the stand-in has no drop lists, so such drops are empty. */
  public String getDropListId() { return dropListId; }
  /** The kind of block for tools (ItemTool.getPower), or null: then any tool does full damage. */
  public String getGatherType() { return gatherType; }
}
