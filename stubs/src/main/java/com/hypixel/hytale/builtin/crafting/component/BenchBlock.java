// Stand-in for the game server's API: the block entity component of a bench, its current tier level.
package com.hypixel.hytale.builtin.crafting.component;

import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.codec.KeyedCodec;
import com.hypixel.hytale.codec.builder.BuilderCodec;
import com.hypixel.hytale.component.Component;
import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.server.core.universe.world.storage.ChunkStore;

/** Registered as "BenchBlock"; the tier level indexes the bench's TierLevels (from 0). */
public class BenchBlock implements Component<ChunkStore> {
  public static final BuilderCodec<BenchBlock> CODEC = BuilderCodec.builder(BenchBlock.class, BenchBlock::new)
      .<Integer>append(new KeyedCodec<>("TierLevel", Codec.INTEGER), (b, v) -> b.tierLevel = v, b -> b.tierLevel).add()
      .build();

  private int tierLevel;

  public static ComponentType<ChunkStore, BenchBlock> getComponentType() {
    return ChunkStore.REGISTRY.getComponentType(BenchBlock.class);
  }

  public int getTierLevel() { return tierLevel; }
  public void setTierLevel(int tierLevel) { this.tierLevel = tierLevel; }

  @Override
  public BenchBlock clone() {
    BenchBlock clone = new BenchBlock();
    clone.tierLevel = tierLevel;
    return clone;
  }
}
