// Stand-in for the game server's API: the plain asset map.
package com.hypixel.hytale.assetstore.map;

import com.hypixel.hytale.assetstore.AssetMap;
import com.hypixel.hytale.assetstore.JsonAsset;

public class DefaultAssetMap<K, T extends JsonAsset<K>> extends AssetMap<K, T> {}
