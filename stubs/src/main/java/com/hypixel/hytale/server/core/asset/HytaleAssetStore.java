// Stand-in for the game server's API: the server's kind of asset store, made by a builder.
package com.hypixel.hytale.server.core.asset;

import com.hypixel.hytale.assetstore.AssetMap;
import com.hypixel.hytale.assetstore.AssetStore;
import com.hypixel.hytale.assetstore.codec.AssetCodec;
import com.hypixel.hytale.assetstore.map.JsonAssetWithMap;

import java.util.function.Function;

public class HytaleAssetStore<K, T extends JsonAssetWithMap<K, M>, M extends AssetMap<K, T>>
    extends AssetStore<K, T, M> {

  protected HytaleAssetStore(Builder<K, T, M> builder) {
    super(builder.assetClass, builder.assetMap, builder.path, builder.codec, builder.idFromName);
  }

  public static <K, T extends JsonAssetWithMap<K, M>, M extends AssetMap<K, T>> Builder<K, T, M>
      builder(Class<T> assetClass, M assetMap) {
    return new Builder<>(assetClass, assetMap);
  }

  public static class Builder<K, T extends JsonAssetWithMap<K, M>, M extends AssetMap<K, T>> {
    private final Class<T> assetClass;
    private final M assetMap;
    private String path;
    private AssetCodec<K, T> codec;
    @SuppressWarnings("unchecked")
    private Function<String, K> idFromName = name -> (K) name;

    Builder(Class<T> assetClass, M assetMap) {
      this.assetClass = assetClass;
      this.assetMap = assetMap;
    }

    public Builder<K, T, M> setPath(String path) {
      this.path = path;
      return this;
    }

    public Builder<K, T, M> setCodec(AssetCodec<K, T> codec) {
      this.codec = codec;
      return this;
    }

    /**
     * The key function is ignored in this stub, so keys always come from idFromName, which casts
     * the asset's name to K. The server's builder keeps the function it is given and uses it to
     * key the assets.
     */
    public Builder<K, T, M> setKeyFunction(Function<T, K> keyFunction) {
      return this;
    }

    public HytaleAssetStore<K, T, M> build() {
      return new HytaleAssetStore<>(this);
    }
  }
}
