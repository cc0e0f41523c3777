package com.hypixel.hytale.server.core.asset.type.blocksound.config;

import com.hypixel.hytale.assetstore.AssetRegistry;
import com.hypixel.hytale.assetstore.AssetStore;
import com.hypixel.hytale.assetstore.map.DefaultAssetMap;
import com.hypixel.hytale.assetstore.map.JsonAssetWithMap;
import com.hypixel.hytale.protocol.BlockSoundEvent;
import java.util.Map;

public class BlockSoundSet implements JsonAssetWithMap<String, DefaultAssetMap<String, BlockSoundSet>> {
  protected String id;

  public static AssetStore<String, BlockSoundSet, DefaultAssetMap<String, BlockSoundSet>> getAssetStore() {
    return AssetRegistry.getAssetStore(BlockSoundSet.class);
  }

  public static DefaultAssetMap<String, BlockSoundSet> getAssetMap() {
    return getAssetStore().getAssetMap();
  }

  @Override
  public String getId() {
    return id;
  }

  /** Sound event asset index by block sound event. */
  public Map<BlockSoundEvent, Integer> getSoundEventIndices() { return null; }
}
