// Stand-in for the game server's API: the position of a chunk section entity, in section coordinates (block >> 5).
package com.hypixel.hytale.server.core.universe.world.chunk.section;

import com.hypixel.hytale.component.Component;
import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.server.core.universe.world.storage.ChunkStore;

public class ChunkSection implements Component<ChunkStore> {
  private final int x;
  private final int y;
  private final int z;

  public ChunkSection(int x, int y, int z) {
    this.x = x;
    this.y = y;
    this.z = z;
  }

  public static ComponentType<ChunkStore, ChunkSection> getComponentType() {
    return ChunkStore.REGISTRY.getComponentType(ChunkSection.class);
  }

  public int getX() { return x; }
  public int getY() { return y; }
  public int getZ() { return z; }

  @Override
  public ChunkSection clone() {
    return new ChunkSection(x, y, z);
  }
}
