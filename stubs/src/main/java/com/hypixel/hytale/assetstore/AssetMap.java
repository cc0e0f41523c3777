// Stand-in for the game server's API: the loaded assets of one store, by id and by index.
package com.hypixel.hytale.assetstore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class AssetMap<K, T extends JsonAsset<K>> {
  private final Map<K, T> assets = new LinkedHashMap<>();
  private final Map<K, Integer> indexes = new LinkedHashMap<>();
  private final List<T> byIndex = new ArrayList<>();

  public T getAsset(K key) {
    return assets.get(key);
  }

  /** The asset at an index that getIndex gave, or null. */
  public T getAsset(int index) {
    return index >= 0 && index < byIndex.size() ? byIndex.get(index) : null;
  }

  /** The index of the id, or Integer.MIN_VALUE when nothing was loaded under it. */
  public int getIndex(K key) {
    return indexes.getOrDefault(key, Integer.MIN_VALUE);
  }

  public Map<K, T> getAssetMap() {
    return Collections.unmodifiableMap(assets);
  }

  /** Adds or replaces the asset under its id; a replaced asset keeps its index. */
  public void putAsset(T asset) {
    Integer index = indexes.get(asset.getId());
    if (index == null) {
      indexes.put(asset.getId(), byIndex.size());
      byIndex.add(asset);
    } else {
      byIndex.set(index, asset);
    }
    assets.put(asset.getId(), asset);
  }
}
