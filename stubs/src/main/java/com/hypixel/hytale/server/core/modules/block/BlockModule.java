package com.hypixel.hytale.server.core.modules.block;

import com.hypixel.hytale.component.Component;
import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.server.core.universe.world.storage.ChunkStore;

public class BlockModule {
  /** The block entity at world (x, y, z) of the section, or null. */
  public static Ref<ChunkStore> getBlockEntity(Store<ChunkStore> store, Ref<ChunkStore> sectionRef, int x, int y, int z) { return null; }

  /** Stand-in: every block entity has one: its index in its section and the section's ref. */
  public static class BlockStateInfo implements Component<ChunkStore> {
    private final int index;
    private final Ref<ChunkStore> sectionRef;

    public BlockStateInfo(int index, Ref<ChunkStore> sectionRef) {
      this.index = index;
      this.sectionRef = sectionRef;
    }

    public static ComponentType<ChunkStore, BlockStateInfo> getComponentType() { return null; }
    public int getIndex() { return index; }
    public Ref<ChunkStore> getSectionRef() { return sectionRef; }
    @Override public BlockStateInfo clone() { return this; }
  }
}
