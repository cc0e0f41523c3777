package com.hypixel.hytale.assetstore;

/** Stand-in (name invented): what JavaPlugin.getAssetRegistry() returns. */
public class AssetRegistryProxy {
  public <S extends AssetStore<?, ?, ?>> S register(S store) {
    return AssetRegistry.register(store);
  }
}
