// Stand-in for the game server's API: a plug-in's registrations of asset stores.
package com.hypixel.hytale.assetstore;

/** What JavaPlugin.getAssetRegistry() returns: stores go into AssetRegistry. */
public class AssetRegistryProxy {
  /** Registers the store; its assets load from each pack's Server/<path>/ when the packs load. */
  public <S extends AssetStore<?, ?, ?>> S register(S store) {
    return AssetRegistry.register(store);
  }
}
