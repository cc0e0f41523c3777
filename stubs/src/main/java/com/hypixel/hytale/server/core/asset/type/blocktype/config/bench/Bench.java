// Stand-in for the game server's API: the bench settings of a block type ("Bench" in its asset).
package com.hypixel.hytale.server.core.asset.type.blocktype.config.bench;

import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.codec.ExtraInfo;
import com.hypixel.hytale.codec.KeyedCodec;
import com.hypixel.hytale.codec.builder.BuilderCodec;
import com.hypixel.hytale.codec.codecs.array.ArrayCodec;

import org.bson.BsonDocument;
import org.bson.BsonValue;

/**
 * As JSON: {@code {"Type": "Crafting", "Id": "Workbench", "TierLevels": [{}, {...}]}}; a bench of
 * Type "Processing" is a {@link ProcessingBench}. Tier levels are numbered from 0, their index in
 * TierLevels. Recipes name the bench by Type and Id (CraftingRecipe's BenchRequirement).
 */
public class Bench {
  /** The type that makes a bench a processing bench. */
  public static final String PROCESSING = "Processing";

  static final BuilderCodec<Bench> BASE_CODEC = BuilderCodec.builder(Bench.class, Bench::new)
      .<String>append(new KeyedCodec<>("Type", Codec.STRING), (b, v) -> b.type = v, b -> b.type).add()
      .<String>append(new KeyedCodec<>("Id", Codec.STRING), (b, v) -> b.id = v, b -> b.id).add()
      .<BenchTierLevel[]>append(new KeyedCodec<>("TierLevels",
              new ArrayCodec<>(BenchTierLevel.CODEC, BenchTierLevel[]::new)),
          (b, v) -> b.tierLevels = v, b -> b.tierLevels).add()
      .build();

  /** Decodes a Bench, or a ProcessingBench when its Type is "Processing". */
  public static final Codec<Bench> CODEC = new Codec<>() {
    @Override
    public Bench decode(BsonValue value, ExtraInfo extraInfo) {
      BsonDocument document = value.asDocument();
      BsonValue type = document.get("Type");
      boolean processing = type != null && type.isString() && PROCESSING.equals(type.asString().getValue());
      return processing ? ProcessingBench.CODEC.decode(document, extraInfo) : BASE_CODEC.decode(document, extraInfo);
    }

    @Override
    public BsonValue encode(Bench value, ExtraInfo extraInfo) {
      return value instanceof ProcessingBench processing
          ? ProcessingBench.CODEC.encode(processing, extraInfo)
          : BASE_CODEC.encode(value, extraInfo);
    }
  };

  private String type;
  private String id;
  /** Read and written by reflection: Bench.class.getDeclaredField("tierLevels"), as BenchTierLevel[]. */
  private BenchTierLevel[] tierLevels;

  /** Passed through to CraftingPlugin.getBenchRecipes(type, id). */
  public String getType() { return type; }
  public String getId() { return id; }

  /** The tier level at that index, or null. */
  public BenchTierLevel getTierLevel(int level) {
    return tierLevels != null && level >= 0 && level < tierLevels.length ? tierLevels[level] : null;
  }

  @Override
  public String toString() {
    return getClass().getSimpleName() + "{" + type + ":" + id + ", tiers "
        + (tierLevels == null ? 0 : tierLevels.length) + "}";
  }
}
