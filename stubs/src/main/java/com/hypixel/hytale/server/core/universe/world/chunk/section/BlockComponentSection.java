// Stand-in for the game server's API: the block entities of a chunk section, by block index (ChunkUtil.indexBlock).
package com.hypixel.hytale.server.core.universe.world.chunk.section;

import com.hypixel.hytale.component.Component;
import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.server.core.universe.world.storage.ChunkStore;

import java.util.HashMap;
import java.util.Map;

/** Kept up to date by BlockModule's tracker: a block entity with a BlockStateInfo is known here while it is in the store. */
public class BlockComponentSection implements Component<ChunkStore> {
  private final Map<Integer, Ref<ChunkStore>> blocks = new HashMap<>();

  public static ComponentType<ChunkStore, BlockComponentSection> getComponentType() {
    return ChunkStore.REGISTRY.getComponentType(BlockComponentSection.class);
  }

  /** The block entity at the index, or null. */
  public Ref<ChunkStore> getBlockReference(int blockIndex) {
    return blocks.get(blockIndex);
  }

  public void setBlockReference(int blockIndex, Ref<ChunkStore> ref) {
    blocks.put(blockIndex, ref);
  }

  /** Forgets the entity at the index if it is this one. */
  public void removeBlockReference(int blockIndex, Ref<ChunkStore> ref) {
    blocks.remove(blockIndex, ref);
  }

  @Override
  public BlockComponentSection clone() {
    BlockComponentSection copy = new BlockComponentSection();
    copy.blocks.putAll(blocks);
    return copy;
  }
}
