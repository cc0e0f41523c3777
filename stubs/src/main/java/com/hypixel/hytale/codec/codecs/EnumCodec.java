// Stand-in for the game server's API: an enum constant, by its name in any case.
package com.hypixel.hytale.codec.codecs;

import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.codec.ExtraInfo;

import org.bson.BsonString;
import org.bson.BsonValue;

public class EnumCodec<T extends Enum<T>> implements Codec<T> {
  private final Class<T> type;

  public EnumCodec(Class<T> type) {
    this.type = type;
  }

  @Override
  public T decode(BsonValue value, ExtraInfo extraInfo) {
    String name = value.asString().getValue();
    for (T constant : type.getEnumConstants()) {
      if (constant.name().equalsIgnoreCase(name)) {
        return constant;
      }
    }
    throw new IllegalArgumentException("No " + type.getSimpleName() + " named " + name);
  }

  @Override
  public BsonValue encode(T value, ExtraInfo extraInfo) {
    return new BsonString(value.name());
  }
}
