// Stand-in for the game server's API: the blocks of a chunk section: block ids, rotations, fillers, fluids and ticking flags.
package com.hypixel.hytale.server.core.universe.world.chunk.section;

import com.hypixel.hytale.component.CommandBuffer;
import com.hypixel.hytale.component.Component;
import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.math.util.ChunkUtil;
import com.hypixel.hytale.server.core.asset.type.blocktick.BlockTickStrategy;
import com.hypixel.hytale.server.core.asset.type.blocktype.config.RotationTuple;
import com.hypixel.hytale.server.core.universe.world.storage.ChunkStore;

import java.time.Instant;
import java.util.BitSet;
import java.util.HashMap;
import java.util.Map;

/** Cells by block index (ChunkUtil.indexBlock). Coordinates may be world coordinates: only their place in the section counts. */
public class BlockSection implements Component<ChunkStore> {
  private static final int CELLS = ChunkUtil.SIZE * ChunkUtil.SIZE * ChunkUtil.SIZE;

  private int[] blocks = new int[CELLS];
  private byte[] rotations = new byte[CELLS];
  private int[] fillers = new int[CELLS];
  private int[] fluids = new int[CELLS];
  private BitSet ticking = new BitSet(CELLS);
  /** Damage taken by blocks (BlockHarvestUtils.performBlockDamage), by index. */
  private Map<Integer, Float> damage = new HashMap<>();

  public static ComponentType<ChunkStore, BlockSection> getComponentType() {
    return ChunkStore.REGISTRY.getComponentType(BlockSection.class);
  }

  /** The block id (BlockType asset index) at the cell; 0 for empty. */
  public int get(int x, int y, int z) { return blocks[ChunkUtil.indexBlock(x, y, z)]; }
  public RotationTuple getRotation(int x, int y, int z) { return RotationTuple.get(rotations[ChunkUtil.indexBlock(x, y, z)]); }
  /** Packed offset to the base block of a multi-cell block (FillerBlockUtil); 0 for a base cell. */
  public int getFiller(int x, int y, int z) { return fillers[ChunkUtil.indexBlock(x, y, z)]; }
  /** The fluid id (Fluid asset index) at the cell; 0 for none. */
  public int getFluid(int x, int y, int z) { return fluids[ChunkUtil.indexBlock(x, y, z)]; }

  /** Sets the cell's block, rotation index and filler; the ticking flag and damage are cleared. */
  public void set(int x, int y, int z, int blockId, int rotation, int filler) {
    int index = ChunkUtil.indexBlock(x, y, z);
    blocks[index] = blockId;
    rotations[index] = (byte) rotation;
    fillers[index] = filler;
    ticking.clear(index);
    damage.remove(index);
  }

  public void setFluid(int x, int y, int z, int fluidId) {
    fluids[ChunkUtil.indexBlock(x, y, z)] = fluidId;
  }

  /** Sets the cell ticking or not; true when the flag changed. */
  public boolean setTicking(int x, int y, int z, boolean ticking) {
    int index = ChunkUtil.indexBlock(x, y, z);
    boolean was = this.ticking.get(index);
    this.ticking.set(index, ticking);
    return was != ticking;
  }

  public boolean isTicking(int x, int y, int z) {
    return ticking.get(ChunkUtil.indexBlock(x, y, z));
  }

  /** The number of ticking blocks of the section. */
  public int getTickingBlocksCountCopy() { return ticking.cardinality(); }

  /**
   * Asks for the block at the index to be ticked at that game time: the block is set ticking, so it
   * ticks from the next tick on (the plug-ins ask for the current game time).
   */
  public void scheduleTick(int blockIndex, Instant gameTime) {
    ticking.set(blockIndex);
  }

  /** Adds damage to the block at the cell and returns its total. */
  public float addDamage(int x, int y, int z, float amount) {
    return damage.merge(ChunkUtil.indexBlock(x, y, z), amount, Float::sum);
  }

  /** Calls the visitor for each ticking block of the section, in index order, with section-local coordinates and the block id. */
  public <T> void forEachTicking(T data, CommandBuffer<ChunkStore> commandBuffer, int sectionY, TickingBlockVisitor<T> visitor) {
    for (int index = ticking.nextSetBit(0); index >= 0; index = ticking.nextSetBit(index + 1)) {
      visitor.accept(data, commandBuffer, ChunkUtil.xFromIndex(index), ChunkUtil.yFromIndex(index), ChunkUtil.zFromIndex(index),
          blocks[index]);
    }
  }

  @Override
  public BlockSection clone() {
    BlockSection copy = new BlockSection();
    copy.blocks = blocks.clone();
    copy.rotations = rotations.clone();
    copy.fillers = fillers.clone();
    copy.fluids = fluids.clone();
    copy.ticking = (BitSet) ticking.clone();
    copy.damage = new HashMap<>(damage);
    return copy;
  }

  /** Name invented: what forEachTicking calls for each ticking block. */
  @FunctionalInterface
  public interface TickingBlockVisitor<T> {
    BlockTickStrategy accept(T data, CommandBuffer<ChunkStore> commandBuffer, int localX, int localY, int localZ, int blockId);
  }
}
