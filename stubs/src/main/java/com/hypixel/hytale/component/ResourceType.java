// Stand-in for the game server's API: a registered kind of resource, one per store.
package com.hypixel.hytale.component;

import com.hypixel.hytale.codec.builder.BuilderCodec;

import java.util.function.Supplier;

public class ResourceType<ECS_TYPE, T extends Resource<ECS_TYPE>> {
  private final int index;
  private final Class<T> typeClass;
  private final String id;
  private final BuilderCodec<T> codec;
  private final Supplier<T> supplier;

  public ResourceType(int index, Class<T> typeClass, String id, BuilderCodec<T> codec,
      Supplier<T> supplier) {
    this.index = index;
    this.typeClass = typeClass;
    this.id = id;
    this.codec = codec;
    this.supplier = supplier;
  }

  public int getIndex() {
    return index;
  }

  public Class<T> getTypeClass() {
    return typeClass;
  }

  public String getId() {
    return id;
  }

  /** The codec, or null when the resource is not saved by the server. */
  public BuilderCodec<T> getCodec() {
    return codec;
  }

  public T newResource() {
    return supplier != null ? supplier.get() : codec.getDefaultValue();
  }
}
