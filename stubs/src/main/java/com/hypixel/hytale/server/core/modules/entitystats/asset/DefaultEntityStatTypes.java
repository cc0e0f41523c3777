// Stand-in for the game server's API: the indexes of the stats that every entity has.
package com.hypixel.hytale.server.core.modules.entitystats.asset;

public final class DefaultEntityStatTypes {
  private DefaultEntityStatTypes() {}

  public static int getHealth() {
    return EntityStatType.getAssetMap().getIndex("Health");
  }

  public static int getStamina() {
    return EntityStatType.getAssetMap().getIndex("Stamina");
  }
}
