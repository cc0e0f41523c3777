package com.hypixel.hytale.server.core.asset.type.blocktype.config.farming;

import java.util.Map;

public class FarmingData {
  public Map<String, FarmingStageData[]> getStages() { return null; }
  public String getStartingStageSet() { return null; }
  public String getStageSetAfterHarvest() { return null; }
}
