// Stand-in for the game server's API: accepts only the ids that an asset store holds.
package com.hypixel.hytale.assetstore;

import com.hypixel.hytale.codec.validation.Validator;

import java.util.function.Supplier;

public class AssetKeyValidator<K> implements Validator<K> {
  private final Supplier<? extends AssetStore<K, ?, ?>> store;

  public AssetKeyValidator(Supplier<? extends AssetStore<K, ?, ?>> store) {
    this.store = store;
  }

  @Override
  public String check(K key) {
    AssetStore<K, ?, ?> assets = store.get();
    if (key == null || assets == null || assets.getAssetMap().getAsset(key) != null) {
      return null;
    }
    return "unknown " + assets.getAssetClass().getSimpleName() + " '" + key + "'";
  }
}
