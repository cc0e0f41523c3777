package com.hypixel.hytale.builtin.adventure.farming.states;

import com.hypixel.hytale.component.Component;
import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.server.core.universe.world.storage.ChunkStore;
import java.time.Instant;

/** Stand-in: the growth state of a crop block entity. */
public class FarmingBlock implements Component<ChunkStore> {
  public static ComponentType<ChunkStore, FarmingBlock> getComponentType() { return null; }
  public FarmingBlock() {}
  public void setCurrentStageSet(String stageSet) {}
  public void setGrowthProgress(float progress) {}
  public void setExecutions(int executions) {}
  public int getGeneration() { return 0; }
  public void setGeneration(int generation) {}
  public void setLastTickGameTime(Instant gameTime) {}
  @Override public FarmingBlock clone() { return this; }
}
