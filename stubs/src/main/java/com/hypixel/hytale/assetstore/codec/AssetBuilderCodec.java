// Stand-in for the game server's API: a builder codec for an asset, setting its id and origin.
package com.hypixel.hytale.assetstore.codec;

import com.hypixel.hytale.assetstore.AssetExtraInfo;
import com.hypixel.hytale.assetstore.JsonAsset;
import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.codec.builder.BuilderCodec;

import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import org.bson.BsonDocument;

public class AssetBuilderCodec<K, T extends JsonAsset<K>> extends BuilderCodec<T>
    implements AssetCodec<K, T> {
  private final BiConsumer<T, K> idSetter;
  private final BiConsumer<T, AssetExtraInfo.Data> dataSetter;

  protected AssetBuilderCodec(Builder<K, T> builder) {
    super(builder);
    this.idSetter = builder.idSetter;
    this.dataSetter = builder.dataSetter;
  }

  public static <K, T extends JsonAsset<K>> Builder<K, T> builder(
      Class<T> type, Supplier<T> supplier, Codec<K> keyCodec,
      BiConsumer<T, K> idSetter, Function<T, K> idGetter,
      BiConsumer<T, AssetExtraInfo.Data> dataSetter, Function<T, AssetExtraInfo.Data> dataGetter) {
    return new Builder<>(supplier, idSetter, dataSetter);
  }

  @Override
  public T decodeAsset(K id, BsonDocument document, AssetExtraInfo.Data data) {
    return AssetCodec.decodeAsset(this, document, idSetter, id, dataSetter, data);
  }

  public static class Builder<K, T extends JsonAsset<K>> extends BuilderBase<T, Builder<K, T>> {
    private final BiConsumer<T, K> idSetter;
    private final BiConsumer<T, AssetExtraInfo.Data> dataSetter;

    Builder(Supplier<T> supplier, BiConsumer<T, K> idSetter, BiConsumer<T, AssetExtraInfo.Data> dataSetter) {
      super(supplier, null);
      this.idSetter = idSetter;
      this.dataSetter = dataSetter;
    }

    public AssetBuilderCodec<K, T> build() {
      return new AssetBuilderCodec<>(this);
    }
  }
}
