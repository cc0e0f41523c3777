// Stand-in for the game server's API: what a block gives when it is harvested ("Gathering": {"Harvest": ...}).
package com.hypixel.hytale.server.core.asset.type.blocktype.config;

import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.codec.KeyedCodec;
import com.hypixel.hytale.codec.builder.BuilderCodec;

public class HarvestingDropType {
  public static final BuilderCodec<HarvestingDropType> CODEC =
      BuilderCodec.builder(HarvestingDropType.class, HarvestingDropType::new)
          .append(new KeyedCodec<>("ItemId", Codec.STRING), (d, v) -> d.itemId = (String) v, d -> d.itemId).add()
          .append(new KeyedCodec<>("DropList", Codec.STRING), (d, v) -> d.dropListId = (String) v, d -> d.dropListId).add()
          .build();

  private String itemId;
  private String dropListId;

  public String getItemId() { return itemId; }
  public String getDropListId() { return dropListId; }
}
