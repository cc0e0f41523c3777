// Stand-in for the game server's API: an asset kept in an asset map of the given type.
package com.hypixel.hytale.assetstore.map;

import com.hypixel.hytale.assetstore.AssetMap;
import com.hypixel.hytale.assetstore.JsonAsset;

public interface JsonAssetWithMap<K, M extends AssetMap<K, ?>> extends JsonAsset<K> {}
