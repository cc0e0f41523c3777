// Stand-in for the game server's API: a kind of entity stat, read from Server/Entity/Stats/.
package com.hypixel.hytale.server.core.modules.entitystats.asset;

import com.hypixel.hytale.assetstore.AssetExtraInfo;
import com.hypixel.hytale.assetstore.AssetRegistry;
import com.hypixel.hytale.assetstore.AssetStore;
import com.hypixel.hytale.assetstore.codec.AssetBuilderCodec;
import com.hypixel.hytale.assetstore.map.DefaultAssetMap;
import com.hypixel.hytale.assetstore.map.JsonAssetWithMap;
import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.codec.KeyedCodec;

public class EntityStatType implements JsonAssetWithMap<String, DefaultAssetMap<String, EntityStatType>> {
  public static final AssetBuilderCodec<String, EntityStatType> CODEC = AssetBuilderCodec.builder(
          EntityStatType.class, EntityStatType::new, Codec.STRING,
          (stat, id) -> stat.id = id, stat -> stat.id,
          (stat, data) -> stat.data = data, stat -> stat.data)
      .append(new KeyedCodec<>("Initial", Codec.FLOAT), (stat, v) -> stat.initial = v, stat -> stat.initial).add()
      .append(new KeyedCodec<>("Min", Codec.FLOAT), (stat, v) -> stat.min = v, stat -> stat.min).add()
      .append(new KeyedCodec<>("Max", Codec.FLOAT), (stat, v) -> stat.max = v, stat -> stat.max).add()
      .build();

  private String id;
  private AssetExtraInfo.Data data;
  private float initial;
  private float min;
  private float max = Float.MAX_VALUE;

  public static AssetStore<String, EntityStatType, DefaultAssetMap<String, EntityStatType>> getAssetStore() {
    return AssetRegistry.getAssetStore(EntityStatType.class);
  }

  public static DefaultAssetMap<String, EntityStatType> getAssetMap() {
    return getAssetStore().getAssetMap();
  }

  @Override
  public String getId() {
    return id;
  }

  public float getInitialValue() {
    return initial;
  }

  public float getMin() {
    return min;
  }

  public float getMax() {
    return max;
  }
}
