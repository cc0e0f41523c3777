// Stand-in for the game server's API: a fluid asset, read from Server/Item/Fluids/; its index is the fluid id that sections store.
package com.hypixel.hytale.server.core.asset.type.fluid;

import com.hypixel.hytale.assetstore.AssetExtraInfo;
import com.hypixel.hytale.assetstore.AssetRegistry;
import com.hypixel.hytale.assetstore.AssetStore;
import com.hypixel.hytale.assetstore.codec.AssetBuilderCodec;
import com.hypixel.hytale.assetstore.map.DefaultAssetMap;
import com.hypixel.hytale.assetstore.map.JsonAssetWithMap;
import com.hypixel.hytale.codec.Codec;

/** As JSON: {@code {}}; the file name is the id. */
public class Fluid implements JsonAssetWithMap<String, DefaultAssetMap<String, Fluid>> {
  /** No fluid (fluid id 0, id "Empty"); the server puts it first. */
  public static final Fluid EMPTY = new Fluid("Empty");

  public static final AssetBuilderCodec<String, Fluid> CODEC = AssetBuilderCodec.builder(
      Fluid.class, Fluid::new, Codec.STRING, (f, id) -> f.id = id, f -> f.id, (f, data) -> f.data = data, f -> f.data).build();

  protected String id;
  private AssetExtraInfo.Data data;

  public Fluid() {}

  private Fluid(String id) {
    this.id = id;
  }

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
