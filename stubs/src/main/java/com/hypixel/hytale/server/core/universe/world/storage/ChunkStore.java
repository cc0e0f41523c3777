// Stand-in for the game server's API: the block store of a world: chunk columns, their sections and the block entities, all entities of one Store.
package com.hypixel.hytale.server.core.universe.world.storage;

import com.hypixel.hytale.component.AddReason;
import com.hypixel.hytale.component.ComponentRegistry;
import com.hypixel.hytale.component.Holder;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.math.util.ChunkUtil;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.chunk.section.BlockComponentSection;
import com.hypixel.hytale.server.core.universe.world.chunk.section.BlockSection;
import com.hypixel.hytale.server.core.universe.world.chunk.section.ChunkSection;

import java.util.HashMap;
import java.util.Map;

/**
 * The world has no edge and nothing is ever unloaded: a chunk column or section that is asked for
 * is made then (an empty section), as an entity of this store. A section entity carries
 * ChunkSection, BlockSection and BlockComponentSection; a column entity carries nothing.
 */
public class ChunkStore {
  public static final ComponentRegistry<ChunkStore> REGISTRY = new ComponentRegistry<>();

  private final World world;
  private final Store<ChunkStore> store;
  private final Map<Long, Ref<ChunkStore>> columns = new HashMap<>();
  private final Map<SectionKey, Ref<ChunkStore>> sections = new HashMap<>();

  private record SectionKey(int x, int y, int z) {}

  public ChunkStore(World world) {
    this.world = world;
    this.store = new Store<>(REGISTRY, this);
  }

  public World getWorld() {
    return world;
  }

  /** The chunk column entity of the index (ChunkUtil.indexChunk / indexChunkFromBlock); made when first asked for. */
  public Ref<ChunkStore> getChunkReference(long chunkIndex) {
    Ref<ChunkStore> ref = columns.get(chunkIndex);
    if (ref == null) {
      ref = store.addEntity(REGISTRY.newHolder(), AddReason.LOAD);
      columns.put(chunkIndex, ref);
    }
    return ref;
  }

  /** The section entity at section coordinates (block >> 5); made when first asked for. */
  public Ref<ChunkStore> getChunkSectionReference(int sectionX, int sectionY, int sectionZ) {
    SectionKey key = new SectionKey(sectionX, sectionY, sectionZ);
    Ref<ChunkStore> ref = sections.get(key);
    if (ref == null) {
      getChunkReference(ChunkUtil.indexChunk(sectionX, sectionZ));
      Holder<ChunkStore> holder = REGISTRY.newHolder();
      holder.addComponent(ChunkSection.getComponentType(), new ChunkSection(sectionX, sectionY, sectionZ));
      holder.addComponent(BlockSection.getComponentType(), new BlockSection());
      holder.addComponent(BlockComponentSection.getComponentType(), new BlockComponentSection());
      ref = store.addEntity(holder, AddReason.LOAD);
      sections.put(key, ref);
    }
    return ref;
  }

  /** The section entity that holds the block at world coordinates; made when first asked for. */
  public Ref<ChunkStore> getChunkSectionReferenceAtBlock(int x, int y, int z) {
    return getChunkSectionReference(ChunkUtil.chunkCoordinate(x), ChunkUtil.chunkCoordinate(y), ChunkUtil.chunkCoordinate(z));
  }

  /** The BlockSection that holds the block at world coordinates, or null when that section was never made (all empty). */
  public BlockSection findBlockSection(int x, int y, int z) {
    Ref<ChunkStore> ref = sections.get(new SectionKey(ChunkUtil.chunkCoordinate(x), ChunkUtil.chunkCoordinate(y), ChunkUtil.chunkCoordinate(z)));
    return ref == null ? null : store.getComponent(ref, BlockSection.getComponentType());
  }

  public Store<ChunkStore> getStore() {
    return store;
  }
}
