package com.hypixel.hytale.server.core.asset.type.item.config;

import com.hypixel.hytale.codec.builder.BuilderCodec;
import com.hypixel.hytale.server.core.inventory.MaterialQuantity;

public class CraftingRecipe {
  public static final BuilderCodec<CraftingRecipe> CODEC = null;
  public MaterialQuantity[] getInput() { return null; }
  public MaterialQuantity[] getOutputs() { return null; }
  public float getTimeSeconds() { return 0; }
}
