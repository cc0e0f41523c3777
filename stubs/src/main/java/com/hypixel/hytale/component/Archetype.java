// Stand-in for the game server's API: the set of component kinds that an entity carries.
package com.hypixel.hytale.component;

import java.util.BitSet;

public final class Archetype<ECS_TYPE> {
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
