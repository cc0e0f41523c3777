// Stand-in for the game server's API: a set of values of one codec, as a BSON array.
package com.hypixel.hytale.codec.codecs.set;

import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.codec.ExtraInfo;

import java.util.Collections;
import java.util.Set;
import java.util.function.Supplier;

import org.bson.BsonArray;
import org.bson.BsonValue;

public class SetCodec<V, S extends Set<V>> implements Codec<Set<V>> {
  private final Codec<V> valueCodec;
  private final Supplier<S> supplier;
  private final boolean unmodifiable;

  /** unmodifiable: the decoded set refuses changes. */
  public SetCodec(Codec<V> valueCodec, Supplier<S> supplier, boolean unmodifiable) {
    this.valueCodec = valueCodec;
    this.supplier = supplier;
    this.unmodifiable = unmodifiable;
  }

  @Override
  public Set<V> decode(BsonValue value, ExtraInfo extraInfo) {
    S set = supplier.get();
    for (BsonValue element : value.asArray()) {
      set.add(valueCodec.decode(element, extraInfo));
    }
    return unmodifiable ? Collections.unmodifiableSet(set) : set;
  }

  @Override
  public BsonValue encode(Set<V> value, ExtraInfo extraInfo) {
    BsonArray array = new BsonArray();
    for (V element : value) {
      array.add(valueCodec.encode(element, extraInfo));
    }
    return array;
  }
}
