// Stand-in for the game server's API: the set of component kinds that an entity carries.
package com.hypixel.hytale.component;

import com.hypixel.hytale.component.query.Query;

import java.util.BitSet;

public final class Archetype<ECS_TYPE> implements Query<ECS_TYPE> {
  /** The archetype with no component kinds; as a query it matches every entity. */
  public static <ECS_TYPE> Archetype<ECS_TYPE> empty() {
    return new Archetype<>(new BitSet());
  }
  /** The archetype of exactly these component kinds; as a query it matches entities carrying all of them. */
  @SafeVarargs
  public static <ECS_TYPE> Archetype<ECS_TYPE> of(ComponentType<ECS_TYPE, ?>... types) {
    BitSet bits = new BitSet();
    for (ComponentType<ECS_TYPE, ?> type : types) {
      bits.set(type.getIndex());
    }
    return new Archetype<>(bits);
  }
  /** True when the archetype carries every kind of this one. */
  @Override
  public boolean test(Archetype<ECS_TYPE> archetype) {
    BitSet missing = (BitSet) types.clone();
    missing.andNot(archetype.types);
    return missing.isEmpty();
  }
  private final BitSet types;

  Archetype(BitSet types) {
    this.types = (BitSet) types.clone();
  }

  public boolean contains(ComponentType<ECS_TYPE, ?> type) {
    return types.get(type.getIndex());
  }

  @Override
  public boolean equals(Object other) {
    return other instanceof Archetype<?> archetype && archetype.types.equals(types);
  }

  @Override
  public int hashCode() {
    return types.hashCode();
  }
}
