// Stand-in for the game server's API: a kind of resource that the universe carries once.
package com.hypixel.hytale.server.core.universe.resources;

import com.hypixel.hytale.codec.builder.BuilderCodec;
import com.hypixel.hytale.component.Resource;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

public class UniverseResourceType<T extends Resource<EntityStore>> {
  private final String id;
  private final BuilderCodec<T> codec;

  public UniverseResourceType(String id, BuilderCodec<T> codec) {
    this.id = id;
    this.codec = codec;
  }

  public String getId() {
    return id;
  }

  public BuilderCodec<T> getCodec() {
    return codec;
  }
}
