// Stand-in for the game server's API: every asset store, by asset class, in registration order.
package com.hypixel.hytale.assetstore;

import com.hypixel.hytale.assetstore.map.JsonAssetWithMap;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class AssetRegistry {
  private static final Map<Class<?>, AssetStore<?, ?, ?>> STORES = new LinkedHashMap<>();

  private AssetRegistry() {}

  public static <S extends AssetStore<?, ?, ?>> S register(S store) {
    STORES.put(store.getAssetClass(), store);
    return store;
  }

  public static Map<Class<?>, AssetStore<?, ?, ?>> getStoreMap() {
    return Collections.unmodifiableMap(STORES);
  }

  @SuppressWarnings("unchecked")
  public static <K, T extends JsonAssetWithMap<K, M>, M extends AssetMap<K, T>> AssetStore<K, T, M>
      getAssetStore(Class<T> assetClass) {
    return (AssetStore<K, T, M>) STORES.get(assetClass);
  }

  /** Loads the pack's assets into each store, in the order that the stores were registered. */
  public static void loadPack(AssetPack pack) {
    for (AssetStore<?, ?, ?> store : STORES.values().toArray(new AssetStore<?, ?, ?>[0])) {
      try {
        store.loadPack(pack);
      } catch (IOException e) {
        throw new UncheckedIOException(e);
      }
    }
  }

  /** Forgets every store, so that a new server in the same process starts empty. */
  public static void clear() {
    STORES.clear();
  }
}
