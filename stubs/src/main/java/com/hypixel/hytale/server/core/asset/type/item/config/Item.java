package com.hypixel.hytale.server.core.asset.type.item.config;

import com.hypixel.hytale.assetstore.AssetRegistry;
import com.hypixel.hytale.assetstore.AssetStore;
import com.hypixel.hytale.assetstore.map.DefaultAssetMap;
import com.hypixel.hytale.assetstore.map.JsonAssetWithMap;
import com.hypixel.hytale.codec.validation.ValidatorCache;
import com.hypixel.hytale.protocol.ItemResourceType;
import com.hypixel.hytale.assetstore.AssetKeyValidator;
import com.hypixel.hytale.assetstore.AssetExtraInfo;

public class Item implements JsonAssetWithMap<String, DefaultAssetMap<String, Item>> {
  protected String id;

  public static AssetStore<String, Item, DefaultAssetMap<String, Item>> getAssetStore() {
    return AssetRegistry.getAssetStore(Item.class);
  }

  public static DefaultAssetMap<String, Item> getAssetMap() {
    return getAssetStore().getAssetMap();
  }

  @Override
  public String getId() {
    return id;
  }

  public static final ValidatorCache<String> VALIDATOR_CACHE = new ValidatorCache<>(new AssetKeyValidator<>(Item::getAssetStore));

  public ItemResourceType[] getResourceTypes() { return null; }
  public int getMaxStack() { return 100; }
  public String getTranslationKey() { return null; }
  public String getBlockId() { return null; }
  public ItemTool getTool() { return null; }
  public AssetExtraInfo.Data getData() { return null; }
}
