// Stand-in for the game server's API: a registered kind of component; as a query, it matches the entities that carry it.
package com.hypixel.hytale.component;

import com.hypixel.hytale.codec.builder.BuilderCodec;
import com.hypixel.hytale.component.query.Query;

import java.util.function.Supplier;

public class ComponentType<ECS_TYPE, T extends Component<ECS_TYPE>> implements Query<ECS_TYPE> {
  private final int index;
  private final Class<T> typeClass;
  private final String id;
  private final BuilderCodec<T> codec;
  private final Supplier<T> supplier;

  ComponentType(int index, Class<T> typeClass, String id, BuilderCodec<T> codec,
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

  /** The codec, or null for a component registered without one. */
  public BuilderCodec<T> getCodec() {
    return codec;
  }

  /** A new component with its default values. */
  public T newComponent() {
    return supplier != null ? supplier.get() : codec.getDefaultValue();
  }

  @Override
  public boolean test(Archetype<ECS_TYPE> archetype) {
    return archetype.contains(this);
  }

  @Override
  public String toString() {
    return id;
  }
}
