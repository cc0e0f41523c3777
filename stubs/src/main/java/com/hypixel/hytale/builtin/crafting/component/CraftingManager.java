// Stand-in for the game server's API: recipe materials, and taking them from and giving them to containers.
package com.hypixel.hytale.builtin.crafting.component;

import com.hypixel.hytale.protocol.ItemResourceType;
import com.hypixel.hytale.server.core.asset.type.item.config.CraftingRecipe;
import com.hypixel.hytale.server.core.asset.type.item.config.Item;
import com.hypixel.hytale.server.core.inventory.ItemStack;
import com.hypixel.hytale.server.core.inventory.MaterialQuantity;
import com.hypixel.hytale.server.core.inventory.container.ItemContainer;

import java.util.List;

public class CraftingManager {
  private CraftingManager() {}

  /** The recipe's inputs, in order. */
  public static List<MaterialQuantity> getInputMaterials(CraftingRecipe recipe) {
    return recipe == null || recipe.getInput() == null ? List.of() : List.of(recipe.getInput());
  }

  /** True when the stack is the material's item, or an item of its resource type. */
  public static boolean matches(MaterialQuantity material, ItemStack stack) {
    if (stack == null || stack.getItemId() == null) {
      return false;
    }
    if (material.getItemId() != null) {
      return material.getItemId().equalsIgnoreCase(stack.getItemId());
    }
    if (material.getResourceTypeId() == null) {
      return false;
    }
    Item item = stack.getItem();
    ItemResourceType[] types = item == null ? null : item.getResourceTypes();
    if (types != null) {
      for (ItemResourceType type : types) {
        if (type != null && material.getResourceTypeId().equalsIgnoreCase(type.id)) {
          return true;
        }
      }
    }
    return false;
  }

  /** True when the container holds every material in its quantity, no item counted twice. */
  public static boolean hasMaterials(ItemContainer container, MaterialQuantity[] materials) {
    return takeMaterials(container, materials, false);
  }

  /** Removes the materials from the container; false, removing nothing, when they are not all there. */
  public static boolean removeMaterials(ItemContainer container, MaterialQuantity[] materials) {
    return takeMaterials(container, materials, false) && takeMaterials(container, materials, true);
  }

  private static boolean takeMaterials(ItemContainer container, MaterialQuantity[] materials, boolean remove) {
    int[] left = new int[container.getCapacity()];
    for (short slot = 0; slot < left.length; slot++) {
      ItemStack stack = container.getItemStack(slot);
      left[slot] = stack == null ? 0 : stack.getQuantity();
    }
    for (MaterialQuantity material : materials) {
      int needed = material.getQuantity();
      for (short slot = 0; slot < left.length && needed > 0; slot++) {
        if (left[slot] > 0 && matches(material, container.getItemStack(slot))) {
          int taken = Math.min(needed, left[slot]);
          left[slot] -= taken;
          needed -= taken;
          if (remove) {
            container.removeItemStackFromSlot(slot, taken);
          }
        }
      }
      if (needed > 0) {
        return false;
      }
    }
    return true;
  }

  /** The recipe's outputs as stacks (outputs that name no item are left out). */
  public static List<ItemStack> getOutputStacks(CraftingRecipe recipe) {
    return recipe.getOutputs() == null ? List.of() : java.util.Arrays.stream(recipe.getOutputs())
        .filter(output -> output.getItemId() != null && output.getQuantity() > 0)
        .map(output -> new ItemStack(output.getItemId(), output.getQuantity())).toList();
  }

  /** Adds every stack to the container; false, adding nothing, when they do not all fit. */
  public static boolean addAll(ItemContainer container, List<ItemStack> stacks) {
    ItemContainer trial = container.clone();
    for (ItemStack stack : stacks) {
      if (!trial.canAddItemStack(stack)) {
        return false;
      }
      trial.addItemStack(stack);
    }
    for (ItemStack stack : stacks) {
      container.addItemStack(stack);
    }
    return true;
  }
}
