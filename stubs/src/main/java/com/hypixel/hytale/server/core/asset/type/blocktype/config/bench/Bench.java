package com.hypixel.hytale.server.core.asset.type.blocktype.config.bench;

public class Bench {
  /** Read and written by reflection: Bench.class.getDeclaredField("tierLevels"), as BenchTierLevel[]. */
  private BenchTierLevel[] tierLevels;

  /** Passed through to CraftingPlugin.getBenchRecipes(type, id). */
  public String getType() { return null; }
  public String getId() { return null; }
  /** The tier level at that index, or null. */
  public BenchTierLevel getTierLevel(int level) { return null; }
}
