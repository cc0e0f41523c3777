// Stand-in for the game server's API: a registered kind of resource, one per store.
package com.hypixel.hytale.component;

import java.util.function.Supplier;

public class ResourceType<ECS_TYPE, T extends Resource<ECS_TYPE>> {
  private final int index;
  private final Class<T> typeClass;
  private final Supplier<T> supplier;

  public ResourceType(int index, Class<T> typeClass, Supplier<T> supplier) {
    this.index = index;
    this.typeClass = typeClass;
    this.supplier = supplier;
  }

  public int getIndex() {
    return index;
  }

  public Class<T> getTypeClass() {
    return typeClass;
  }

  public T newResource() {
    return supplier.get();
  }
}
