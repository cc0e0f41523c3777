// Stand-in for the game server's API: an array of values of one codec, as a BSON array.
package com.hypixel.hytale.codec.codecs.array;

import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.codec.ExtraInfo;

import java.util.function.IntFunction;

import org.bson.BsonArray;
import org.bson.BsonValue;

public class ArrayCodec<T> implements Codec<T[]> {
  private final Codec<T> elementCodec;
  private final IntFunction<T[]> arrayFactory;

  public ArrayCodec(Codec<T> elementCodec, IntFunction<T[]> arrayFactory) {
    this.elementCodec = elementCodec;
    this.arrayFactory = arrayFactory;
  }

  @Override
  public T[] decode(BsonValue value, ExtraInfo extraInfo) {
    BsonArray array = value.asArray();
    T[] result = arrayFactory.apply(array.size());
    for (int i = 0; i < result.length; i++) {
      result[i] = elementCodec.decode(array.get(i), extraInfo);
    }
    return result;
  }

  @Override
  public BsonValue encode(T[] value, ExtraInfo extraInfo) {
    BsonArray array = new BsonArray();
    for (T element : value) {
      array.add(elementCodec.encode(element, extraInfo));
    }
    return array;
  }
}
