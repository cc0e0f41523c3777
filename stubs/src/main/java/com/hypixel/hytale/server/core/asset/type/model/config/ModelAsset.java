// Stand-in for the game server's API: a model asset, read from Server/Models/.
package com.hypixel.hytale.server.core.asset.type.model.config;

import com.hypixel.hytale.assetstore.AssetExtraInfo;
import com.hypixel.hytale.assetstore.AssetKeyValidator;
import com.hypixel.hytale.assetstore.AssetRegistry;
import com.hypixel.hytale.assetstore.AssetStore;
import com.hypixel.hytale.assetstore.codec.AssetBuilderCodec;
import com.hypixel.hytale.assetstore.map.DefaultAssetMap;
import com.hypixel.hytale.assetstore.map.JsonAssetWithMap;
import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.codec.validation.ValidatorCache;

/** The file name is the id; nothing else of the file is read (nothing is drawn here). */
public class ModelAsset implements JsonAssetWithMap<String, DefaultAssetMap<String, ModelAsset>> {
  public static final AssetBuilderCodec<String, ModelAsset> CODEC = AssetBuilderCodec.builder(
          ModelAsset.class, ModelAsset::new, Codec.STRING,
          (model, id) -> model.id = id, model -> model.id,
          (model, data) -> model.data = data, model -> model.data)
      .build();

  public static final ValidatorCache<String> VALIDATOR_CACHE =
      new ValidatorCache<>(new AssetKeyValidator<>(ModelAsset::getAssetStore));

  protected String id;
  private AssetExtraInfo.Data data;

  public static AssetStore<String, ModelAsset, DefaultAssetMap<String, ModelAsset>> getAssetStore() {
    return AssetRegistry.getAssetStore(ModelAsset.class);
  }

  public static DefaultAssetMap<String, ModelAsset> getAssetMap() {
    return getAssetStore().getAssetMap();
  }

  @Override
  public String getId() {
    return id;
  }
}
