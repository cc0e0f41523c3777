// Stand-in for the game server's API: turns a value into BSON and back.
package com.hypixel.hytale.codec;

import java.util.UUID;
import java.util.function.Function;

import org.bson.BsonBinary;
import org.bson.BsonBoolean;
import org.bson.BsonDouble;
import org.bson.BsonInt32;
import org.bson.BsonString;
import org.bson.BsonValue;

public interface Codec<T> {
  T decode(BsonValue value, ExtraInfo extraInfo);

  BsonValue encode(T value, ExtraInfo extraInfo);

  Codec<String> STRING = of(v -> v.asString().getValue(), BsonString::new);
  Codec<Boolean> BOOLEAN = of(v -> v.asBoolean().getValue(), BsonBoolean::new);
  Codec<Integer> INTEGER = of(v -> v.asNumber().intValue(), BsonInt32::new);
  Codec<Double> DOUBLE = of(v -> v.asNumber().doubleValue(), BsonDouble::new);
  Codec<Short> SHORT = of(v -> (short) v.asNumber().intValue(), s -> new BsonInt32(s));
  /** A UUID as BSON binary (standard subtype); text in the UUID's usual form is read too. */
  Codec<UUID> UUID_BINARY = of(
      v -> v.isString() ? UUID.fromString(v.asString().getValue()) : v.asBinary().asUuid(),
      BsonBinary::new);
  Codec<Float> FLOAT = of(v -> (float) v.asNumber().doubleValue(), f -> new BsonDouble(f));

  /** A codec from a pair of plain conversions. */
  static <T> Codec<T> of(Function<BsonValue, T> decoder, Function<T, BsonValue> encoder) {
    return new Codec<>() {
      @Override
      public T decode(BsonValue value, ExtraInfo extraInfo) {
        return decoder.apply(value);
      }

      @Override
      public BsonValue encode(T value, ExtraInfo extraInfo) {
        return encoder.apply(value);
      }
    };
  }
}
