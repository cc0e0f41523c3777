package com.hypixel.hytale.server.core.asset.type.fluid;

import com.hypixel.hytale.assetstore.AssetRegistry;
import com.hypixel.hytale.assetstore.AssetStore;
import com.hypixel.hytale.assetstore.map.DefaultAssetMap;
import com.hypixel.hytale.assetstore.map.JsonAssetWithMap;


public class Fluid implements JsonAssetWithMap<String, DefaultAssetMap<String, Fluid>> {
  protected String id;

  public static AssetStore<String, Fluid, DefaultAssetMap<String, Fluid>> getAssetStore() {
    return AssetRegistry.getAssetStore(Fluid.class);
  }

  public static DefaultAssetMap<String, Fluid> getAssetMap() {
    return getAssetStore().getAssetMap();
  }

  @Override
  public String getId() {
    return id;
  }

}
