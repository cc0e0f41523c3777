package com.hypixel.hytale.builtin.crafting.component;

import com.hypixel.hytale.component.Component;
import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.server.core.asset.type.blocktype.config.bench.Bench;
import com.hypixel.hytale.server.core.asset.type.blocktype.config.bench.ProcessingBench;
import com.hypixel.hytale.server.core.inventory.container.ItemContainer;
import com.hypixel.hytale.server.core.modules.block.BlockModule;
import com.hypixel.hytale.server.core.universe.world.storage.ChunkStore;

/** Stand-in: the block entity of a processing bench (furnace and the like). */
public class ProcessingBenchBlock implements Component<ChunkStore> {
  /** Read and written by reflection: ProcessingBenchBlock.class.getDeclaredField("inputProgress"), as a float. */
  private float inputProgress;

  public static ComponentType<ChunkStore, ProcessingBenchBlock> getComponentType() { return null; }
  public Bench getBench() { return null; }
  public ProcessingBench getProcessingBench() { return null; }
  public ItemContainer getFuelContainer() { return null; }
  public ItemContainer getInputContainer() { return null; }
  public ItemContainer getOutputContainer() { return null; }
  public boolean isActive() { return false; }
  public void setActive(boolean active, BenchBlock benchBlock, BlockModule.BlockStateInfo info) {}
  @Override public ProcessingBenchBlock clone() { return this; }
}
