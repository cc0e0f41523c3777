// Stand-in for the game server's API: the asset packs that the server loads, in load order.
package com.hypixel.hytale.server.core.asset;

import com.hypixel.hytale.assetstore.AssetPack;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

public class AssetModule {
  private static AssetModule instance;

  private final List<AssetPack> packs = new ArrayList<>();

  public AssetModule() {
    instance = this;
  }

  public static AssetModule get() {
    return instance;
  }

  /** The packs in the order they load; a later pack's asset replaces an earlier one's. */
  public List<AssetPack> getAssetPacks() {
    return List.copyOf(packs);
  }

  /** The pack of that name, or null. */
  public AssetPack getAssetPack(String name) {
    for (AssetPack pack : packs) {
      if (pack.getName().equals(name)) {
        return pack;
      }
    }
    return null;
  }

  /** Adds a pack, loaded after those already registered. */
  public AssetPack registerPack(String name, Path root) {
    AssetPack pack = new AssetPack(name, root);
    packs.add(pack);
    return pack;
  }
}
