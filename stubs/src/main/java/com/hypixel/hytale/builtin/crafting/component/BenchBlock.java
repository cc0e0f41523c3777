package com.hypixel.hytale.builtin.crafting.component;

import com.hypixel.hytale.component.Component;
import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.server.core.universe.world.storage.ChunkStore;

/** Stand-in: the block entity of a crafting bench (its tier). */
public class BenchBlock implements Component<ChunkStore> {
  public static ComponentType<ChunkStore, BenchBlock> getComponentType() { return null; }
  public void setTierLevel(int tierLevel) {}
  @Override public BenchBlock clone() { return this; }
}
