// Stand-in for the game server's API: a world's gameplay settings (World.getGameplayConfig()).
package com.hypixel.hytale.server.core.universe.world;

/** Name invented: the plug-in never names this type. */
public class GameplayConfig {
  private final WorldConfig worldConfig = new WorldConfig();

  public WorldConfig getWorldConfig() { return worldConfig; }

  /** Name invented: the world part of the gameplay settings. */
  public static class WorldConfig {
    /** Blocks may be gathered (harvested) in this world; the stand-in's one world allows it. */
    public boolean isBlockGatheringAllowed() { return true; }
  }
}
