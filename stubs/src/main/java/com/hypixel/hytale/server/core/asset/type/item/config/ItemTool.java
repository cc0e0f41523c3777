// Stand-in for the game server's API: what an item does as a tool.
package com.hypixel.hytale.server.core.asset.type.item.config;

import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.codec.KeyedCodec;
import com.hypixel.hytale.codec.builder.BuilderCodec;
import com.hypixel.hytale.codec.codecs.array.ArrayCodec;

/**
 * Name invented: the plug-ins only hand Item.getTool() to BlockHarvestUtils.performBlockDamage.
 * {"Specs": [{"GatherType": "Rocks", "Power": 1.0}, ...]}: the damage it does to each kind of block.
 */
public class ItemTool {
  public static final BuilderCodec<ItemTool> CODEC = BuilderCodec.builder(ItemTool.class, ItemTool::new)
      .append(new KeyedCodec<>("Specs", new ArrayCodec<>(Spec.CODEC, Spec[]::new)), (t, v) -> t.specs = v, t -> t.specs).add()
      .build();

  private Spec[] specs = new Spec[0];

  /** The power against blocks of the gather type (BlockType's gathering), 0 when it has none. */
  public float getPower(String gatherType) {
    for (Spec spec : specs) {
      if (spec.gatherType != null && spec.gatherType.equalsIgnoreCase(gatherType)) {
        return spec.power;
      }
    }
    return 0;
  }

  /** One kind of block and the damage a hit does to it. */
  public static class Spec {
    public static final BuilderCodec<Spec> CODEC = BuilderCodec.builder(Spec.class, Spec::new)
        .append(new KeyedCodec<>("GatherType", Codec.STRING), (s, v) -> s.gatherType = v, s -> s.gatherType).add()
        .append(new KeyedCodec<>("Power", Codec.FLOAT), (s, v) -> s.power = v, s -> s.power).add()
        .build();

    private String gatherType;
    private float power;
  }
}
