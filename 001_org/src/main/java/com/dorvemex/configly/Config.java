package com.dorvemex.configly;

import com.hypixel.hytale.assetstore.AssetExtraInfo;
import com.hypixel.hytale.assetstore.map.DefaultAssetMap;
import com.hypixel.hytale.assetstore.map.JsonAssetWithMap;

/**
 * Base class of every config asset: a file under {@code Server/Configs/} whose {@code Type} names
 * the content format registered with {@link Configly#register}. The file name is the id.
 */
public abstract class Config implements JsonAssetWithMap<String, DefaultAssetMap<String, Config>> {

  /** Set by the store's codec through {@link ConfigAccess} when the file is loaded. */
  String id;

  /** Where the file was loaded from, set the same way. */
  AssetExtraInfo.Data data;

  @Override
  public String getId() {
    return id;
  }
}
