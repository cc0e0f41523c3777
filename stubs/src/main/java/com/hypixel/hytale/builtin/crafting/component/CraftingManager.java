package com.hypixel.hytale.builtin.crafting.component;

import com.hypixel.hytale.server.core.asset.type.item.config.CraftingRecipe;
import com.hypixel.hytale.server.core.inventory.MaterialQuantity;
import java.util.List;

public class CraftingManager {
  public static List<MaterialQuantity> getInputMaterials(CraftingRecipe recipe) { return List.of(); }
}
