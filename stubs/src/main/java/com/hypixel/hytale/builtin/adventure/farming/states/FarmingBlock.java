// Stand-in for the game server's API: the block entity component of a growing crop: its stage set and growth.
package com.hypixel.hytale.builtin.adventure.farming.states;

import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.codec.KeyedCodec;
import com.hypixel.hytale.codec.builder.BuilderCodec;
import com.hypixel.hytale.component.Component;
import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.server.core.universe.world.storage.ChunkStore;

import java.time.Instant;

import org.bson.BsonString;

/**
 * Registered as "FarmingBlock". The growth progress is the index of the current stage in the
 * stage set plus the share of that stage's duration already grown (1.5: half way through stage 1).
 */
public class FarmingBlock implements Component<ChunkStore> {
  private static final Codec<Instant> INSTANT =
      Codec.of(value -> Instant.parse(value.asString().getValue()), instant -> new BsonString(instant.toString()));

  public static final BuilderCodec<FarmingBlock> CODEC = BuilderCodec.builder(FarmingBlock.class, FarmingBlock::new)
      .<String>append(new KeyedCodec<>("CurrentStageSet", Codec.STRING), (f, v) -> f.currentStageSet = v, f -> f.currentStageSet).add()
      .<Float>append(new KeyedCodec<>("GrowthProgress", Codec.FLOAT), (f, v) -> f.growthProgress = v, f -> f.growthProgress).add()
      .<Integer>append(new KeyedCodec<>("Executions", Codec.INTEGER), (f, v) -> f.executions = v, f -> f.executions).add()
      .<Integer>append(new KeyedCodec<>("Generation", Codec.INTEGER), (f, v) -> f.generation = v, f -> f.generation).add()
      .<Instant>append(new KeyedCodec<>("LastTickGameTime", INSTANT), (f, v) -> f.lastTickGameTime = v, f -> f.lastTickGameTime).add()
      .build();

  private String currentStageSet;
  private float growthProgress;
  /** Stages applied since the stage set began. */
  private int executions;
  /** Harvests so far. */
  private int generation;
  private Instant lastTickGameTime;

  public static ComponentType<ChunkStore, FarmingBlock> getComponentType() {
    return ChunkStore.REGISTRY.getComponentType(FarmingBlock.class);
  }

  public String getCurrentStageSet() { return currentStageSet; }
  public void setCurrentStageSet(String stageSet) { this.currentStageSet = stageSet; }
  public float getGrowthProgress() { return growthProgress; }
  public void setGrowthProgress(float progress) { this.growthProgress = progress; }
  public int getExecutions() { return executions; }
  public void setExecutions(int executions) { this.executions = executions; }
  public int getGeneration() { return generation; }
  public void setGeneration(int generation) { this.generation = generation; }
  /** The game time up to which the crop has grown; null before its first tick. */
  public Instant getLastTickGameTime() { return lastTickGameTime; }
  public void setLastTickGameTime(Instant gameTime) { this.lastTickGameTime = gameTime; }

  @Override
  public FarmingBlock clone() {
    FarmingBlock clone = new FarmingBlock();
    clone.currentStageSet = currentStageSet;
    clone.growthProgress = growthProgress;
    clone.executions = executions;
    clone.generation = generation;
    clone.lastTickGameTime = lastTickGameTime;
    return clone;
  }
}
