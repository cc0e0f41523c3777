// Stand-in for the game server's API: a codec that makes an asset from its id and its document.
package com.hypixel.hytale.assetstore.codec;

import com.hypixel.hytale.assetstore.AssetExtraInfo;
import com.hypixel.hytale.assetstore.JsonAsset;
import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.codec.ExtraInfo;

import java.util.function.BiConsumer;

import org.bson.BsonDocument;

public interface AssetCodec<K, T extends JsonAsset<K>> extends Codec<T> {
  T decodeAsset(K id, BsonDocument document, AssetExtraInfo.Data data);

  /** What both asset codecs do: decode the document, then give the asset its id and data. */
  static <K, T> T decodeAsset(Codec<T> codec, BsonDocument document, BiConsumer<T, K> idSetter, K id,
      BiConsumer<T, AssetExtraInfo.Data> dataSetter, AssetExtraInfo.Data data) {
    T asset = codec.decode(document, ExtraInfo.THREAD_LOCAL.get());
    idSetter.accept(asset, id);
    dataSetter.accept(asset, data);
    return asset;
  }
}
