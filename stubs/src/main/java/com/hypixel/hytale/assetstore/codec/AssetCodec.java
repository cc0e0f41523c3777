// Stand-in for the game server's API: a codec that makes an asset from its id and its document.
package com.hypixel.hytale.assetstore.codec;

import com.hypixel.hytale.assetstore.AssetExtraInfo;
import com.hypixel.hytale.assetstore.JsonAsset;
import com.hypixel.hytale.codec.Codec;

import org.bson.BsonDocument;

public interface AssetCodec<K, T extends JsonAsset<K>> extends Codec<T> {
  T decodeAsset(K id, BsonDocument document, AssetExtraInfo.Data data);
}
