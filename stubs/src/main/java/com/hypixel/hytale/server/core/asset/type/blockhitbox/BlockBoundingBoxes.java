package com.hypixel.hytale.server.core.asset.type.blockhitbox;

import com.hypixel.hytale.assetstore.AssetRegistry;
import com.hypixel.hytale.assetstore.AssetStore;
import com.hypixel.hytale.assetstore.map.DefaultAssetMap;
import com.hypixel.hytale.assetstore.map.JsonAssetWithMap;
import com.hypixel.hytale.math.shape.Box;

public class BlockBoundingBoxes implements JsonAssetWithMap<String, DefaultAssetMap<String, BlockBoundingBoxes>> {
  protected String id;

  public static AssetStore<String, BlockBoundingBoxes, DefaultAssetMap<String, BlockBoundingBoxes>> getAssetStore() {
    return AssetRegistry.getAssetStore(BlockBoundingBoxes.class);
  }

  public static DefaultAssetMap<String, BlockBoundingBoxes> getAssetMap() {
    return getAssetStore().getAssetMap();
  }

  @Override
  public String getId() {
    return id;
  }

  /** The boxes of the block for the rotation with this RotationTuple index. */
  public RotatedVariantBoxes get(int rotationIndex) { return null; }

  public static class RotatedVariantBoxes {
    public Box getBoundingBox() { return null; }
  }
}
