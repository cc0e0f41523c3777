// Stand-in for the game server's API: a cause of damage, read from Server/Entity/Damage/.
package com.hypixel.hytale.server.core.modules.entity.damage;

import com.hypixel.hytale.assetstore.AssetExtraInfo;
import com.hypixel.hytale.assetstore.AssetKeyValidator;
import com.hypixel.hytale.assetstore.AssetRegistry;
import com.hypixel.hytale.assetstore.AssetStore;
import com.hypixel.hytale.assetstore.codec.AssetBuilderCodec;
import com.hypixel.hytale.assetstore.map.DefaultAssetMap;
import com.hypixel.hytale.assetstore.map.JsonAssetWithMap;
import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.codec.validation.ValidatorCache;

public class DamageCause implements JsonAssetWithMap<String, DefaultAssetMap<String, DamageCause>> {
  public static final AssetBuilderCodec<String, DamageCause> CODEC = AssetBuilderCodec.builder(
      DamageCause.class, DamageCause::new, Codec.STRING,
      (cause, id) -> cause.id = id, cause -> cause.id,
      (cause, data) -> cause.data = data, cause -> cause.data).build();

  public static final ValidatorCache<String> VALIDATOR_CACHE =
      new ValidatorCache<>(new AssetKeyValidator<>(DamageCause::getAssetStore));

  private String id;
  private AssetExtraInfo.Data data;

  public static AssetStore<String, DamageCause, DefaultAssetMap<String, DamageCause>> getAssetStore() {
    return AssetRegistry.getAssetStore(DamageCause.class);
  }

  public static DefaultAssetMap<String, DamageCause> getAssetMap() {
    return getAssetStore().getAssetMap();
  }

  @Override
  public String getId() {
    return id;
  }
}
