// Stand-in for the game server's API: a recipe, read from Server/Item/Recipes/: inputs become outputs at a bench, in time.
package com.hypixel.hytale.server.core.asset.type.item.config;

import com.hypixel.hytale.assetstore.AssetExtraInfo;
import com.hypixel.hytale.assetstore.AssetRegistry;
import com.hypixel.hytale.assetstore.AssetStore;
import com.hypixel.hytale.assetstore.codec.AssetBuilderCodec;
import com.hypixel.hytale.assetstore.map.DefaultAssetMap;
import com.hypixel.hytale.assetstore.map.JsonAssetWithMap;
import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.codec.KeyedCodec;
import com.hypixel.hytale.codec.builder.BuilderCodec;
import com.hypixel.hytale.codec.codecs.array.ArrayCodec;
import com.hypixel.hytale.server.core.inventory.MaterialQuantity;

import java.util.Arrays;

/**
 * As JSON (the file name is the id):
 * <pre>{"Input": [{"ItemId": "Wheat", "Quantity": 2}], "Outputs": [{"ItemId": "Flour"}],
 *  "TimeSeconds": 2.0, "BenchRequirement": [{"Type": "Processing", "Id": "Mill", "RequiredTierLevel": 0}]}</pre>
 */
public class CraftingRecipe implements JsonAssetWithMap<String, DefaultAssetMap<String, CraftingRecipe>> {
  /** A bench that makes the recipe: its type and id (Bench.getType()/getId()) and the least tier level. */
  public static class BenchRequirement {
    public static final BuilderCodec<BenchRequirement> CODEC =
        BuilderCodec.builder(BenchRequirement.class, BenchRequirement::new)
            .<String>append(new KeyedCodec<>("Type", Codec.STRING), (b, v) -> b.type = v, b -> b.type).add()
            .<String>append(new KeyedCodec<>("Id", Codec.STRING), (b, v) -> b.id = v, b -> b.id).add()
            .<Integer>append(new KeyedCodec<>("RequiredTierLevel", Codec.INTEGER),
                (b, v) -> b.requiredTierLevel = v, b -> b.requiredTierLevel).add()
            .build();

    private String type;
    private String id;
    private int requiredTierLevel;

    public String getType() { return type; }
    public String getId() { return id; }
    public int getRequiredTierLevel() { return requiredTierLevel; }
  }

  private static final Codec<MaterialQuantity[]> MATERIALS =
      new ArrayCodec<>(MaterialQuantity.CODEC, MaterialQuantity[]::new);

  public static final AssetBuilderCodec<String, CraftingRecipe> CODEC = AssetBuilderCodec.builder(
          CraftingRecipe.class, CraftingRecipe::new, Codec.STRING,
          (r, id) -> r.id = id, r -> r.id, (r, data) -> r.data = data, r -> r.data)
      .<MaterialQuantity[]>append(new KeyedCodec<>("Input", MATERIALS), (r, v) -> r.input = v, r -> r.input).add()
      .<MaterialQuantity[]>append(new KeyedCodec<>("Outputs", MATERIALS), (r, v) -> r.outputs = v, r -> r.outputs).add()
      .<Float>append(new KeyedCodec<>("TimeSeconds", Codec.FLOAT), (r, v) -> r.timeSeconds = v, r -> r.timeSeconds).add()
      .<BenchRequirement[]>append(new KeyedCodec<>("BenchRequirement",
              new ArrayCodec<>(BenchRequirement.CODEC, BenchRequirement[]::new)),
          (r, v) -> r.benchRequirement = v, r -> r.benchRequirement).add()
      .build();

  private String id;
  private AssetExtraInfo.Data data;
  private MaterialQuantity[] input = new MaterialQuantity[0];
  private MaterialQuantity[] outputs = new MaterialQuantity[0];
  private float timeSeconds;
  private BenchRequirement[] benchRequirement = new BenchRequirement[0];

  public static AssetStore<String, CraftingRecipe, DefaultAssetMap<String, CraftingRecipe>> getAssetStore() {
    return AssetRegistry.getAssetStore(CraftingRecipe.class);
  }

  public static DefaultAssetMap<String, CraftingRecipe> getAssetMap() {
    return getAssetStore().getAssetMap();
  }

  /** The file name; null for a recipe decoded from a component's saved state. */
  @Override
  public String getId() { return id; }
  public MaterialQuantity[] getInput() { return input; }
  public MaterialQuantity[] getOutputs() { return outputs; }
  /** Seconds to craft; 0 or less is instant. */
  public float getTimeSeconds() { return timeSeconds; }
  public BenchRequirement[] getBenchRequirement() { return benchRequirement; }

  @Override
  public String toString() {
    return "CraftingRecipe{" + id + ": " + Arrays.toString(input) + " -> " + Arrays.toString(outputs)
        + " in " + timeSeconds + "s}";
  }
}
