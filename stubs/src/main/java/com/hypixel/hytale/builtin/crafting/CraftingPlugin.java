package com.hypixel.hytale.builtin.crafting;

import com.hypixel.hytale.server.core.asset.type.item.config.CraftingRecipe;
import java.util.List;

public class CraftingPlugin {
  /** The recipes of a bench (Bench.getType(), Bench.getId()). */
  public static List<CraftingRecipe> getBenchRecipes(String benchType, String benchId) { return List.of(); }
}
