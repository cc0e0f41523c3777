// Stand-in for the game server's API: the farming settings of a crop's block type ("Farming" in its asset).
package com.hypixel.hytale.server.core.asset.type.blocktype.config.farming;

import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.codec.KeyedCodec;
import com.hypixel.hytale.codec.builder.BuilderCodec;
import com.hypixel.hytale.codec.codecs.array.ArrayCodec;
import com.hypixel.hytale.codec.codecs.map.MapCodec;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * As JSON:
 * <pre>{"Stages": {"Default": [{"State": "Sprout", "Duration": 2}, {"State": "Ripe"}],
 *             "Regrow": [{"State": "Sprout", "Duration": 2}, {"State": "Ripe"}]},
 *  "StartingStageSet": "Default", "StageSetAfterHarvest": "Regrow"}</pre>
 * A crop grows through the stages of its set; the last stage of a set is the ripe one. With no
 * StageSetAfterHarvest, harvesting removes the crop.
 */
public class FarmingData {
  public static final BuilderCodec<FarmingData> CODEC = BuilderCodec.builder(FarmingData.class, FarmingData::new)
      .<Map<String, FarmingStageData[]>>append(new KeyedCodec<>("Stages",
              new MapCodec<>(new ArrayCodec<>(FarmingStageData.CODEC, FarmingStageData[]::new), LinkedHashMap::new)),
          (f, v) -> f.stages = v, f -> f.stages).add()
      .<String>append(new KeyedCodec<>("StartingStageSet", Codec.STRING), (f, v) -> f.startingStageSet = v, f -> f.startingStageSet).add()
      .<String>append(new KeyedCodec<>("StageSetAfterHarvest", Codec.STRING), (f, v) -> f.stageSetAfterHarvest = v, f -> f.stageSetAfterHarvest).add()
      .build();

  private Map<String, FarmingStageData[]> stages;
  private String startingStageSet = "Default";
  private String stageSetAfterHarvest;

  /** The stage sets by name, or null. */
  public Map<String, FarmingStageData[]> getStages() { return stages; }
  public String getStartingStageSet() { return startingStageSet; }
  /** The stage set that a harvested crop grows again through, or null. */
  public String getStageSetAfterHarvest() { return stageSetAfterHarvest; }
}
