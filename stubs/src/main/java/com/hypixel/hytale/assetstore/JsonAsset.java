// Stand-in for the game server's API: an asset read from a JSON file, known by its id.
package com.hypixel.hytale.assetstore;

public interface JsonAsset<K> {
  K getId();
}
