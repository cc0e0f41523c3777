// Stand-in for the game server's API: a codec stored under a key of a document.
package com.hypixel.hytale.codec;

import org.bson.BsonDocument;
import org.bson.BsonValue;

public class KeyedCodec<T> {
  private final String key;
  private final Codec<T> codec;

  public KeyedCodec(String key, Codec<T> codec) {
    this.key = key;
    this.codec = codec;
  }

  public String getKey() {
    return key;
  }

  /** The value under the key, or null when the document lacks it. */
  public T get(BsonDocument document, ExtraInfo extraInfo) {
    BsonValue value = document.get(key);
    return value == null || value.isNull() ? null : codec.decode(value, extraInfo);
  }

  public void put(BsonDocument document, T value, ExtraInfo extraInfo) {
    if (value != null) {
      document.put(key, codec.encode(value, extraInfo));
    }
  }
}
