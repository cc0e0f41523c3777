// Stand-in for the game server's API: one tier level of a bench, what it does to crafting time.
package com.hypixel.hytale.server.core.asset.type.blocktype.config.bench;

import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.codec.KeyedCodec;
import com.hypixel.hytale.codec.builder.BuilderCodec;

/** As JSON: {@code {"CraftingTimeReductionModifier": 0.5}} (half the time at this tier). */
public class BenchTierLevel {
  public static final BuilderCodec<BenchTierLevel> CODEC =
      BuilderCodec.builder(BenchTierLevel.class, BenchTierLevel::new)
          .<Float>append(new KeyedCodec<>("CraftingTimeReductionModifier", Codec.FLOAT),
              (t, v) -> t.craftingTimeReductionModifier = v, t -> t.craftingTimeReductionModifier).add()
          .build();

  private float craftingTimeReductionModifier;

  /** The share of a recipe's time that this tier saves, 0 (none) to 1. */
  public float getCraftingTimeReductionModifier() { return craftingTimeReductionModifier; }
}
