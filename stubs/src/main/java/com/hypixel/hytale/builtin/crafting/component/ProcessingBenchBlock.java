// Stand-in for the game server's API: the block entity component of a processing bench: its containers, and its crafting over time.
package com.hypixel.hytale.builtin.crafting.component;

import com.hypixel.hytale.builtin.crafting.CraftingPlugin;
import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.codec.KeyedCodec;
import com.hypixel.hytale.codec.builder.BuilderCodec;
import com.hypixel.hytale.component.Component;
import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.server.core.asset.type.blocktype.config.bench.Bench;
import com.hypixel.hytale.server.core.asset.type.blocktype.config.bench.BenchTierLevel;
import com.hypixel.hytale.server.core.asset.type.blocktype.config.bench.ProcessingBench;
import com.hypixel.hytale.server.core.asset.type.item.config.CraftingRecipe;
import com.hypixel.hytale.server.core.inventory.ItemStack;
import com.hypixel.hytale.server.core.inventory.container.ItemContainer;
import com.hypixel.hytale.server.core.inventory.container.SimpleItemContainer;
import com.hypixel.hytale.server.core.modules.block.BlockModule;
import com.hypixel.hytale.server.core.universe.world.storage.ChunkStore;

/**
 * Registered as "ProcessingBenchBlock". Its bench comes from its block type (set by the crafting
 * systems when the block entity is added); its containers get the bench's slot counts. While
 * active, each tick adds to the input progress; once that reaches the recipe's time (less the
 * tier's reduction), the inputs in the input container become the outputs in the output
 * container, burning one fuel item when the bench has fuel slots. A bench with nothing it can
 * make turns inactive.
 */
public class ProcessingBenchBlock implements Component<ChunkStore> {
  public static final BuilderCodec<ProcessingBenchBlock> CODEC =
      BuilderCodec.builder(ProcessingBenchBlock.class, ProcessingBenchBlock::new)
          .<Boolean>append(new KeyedCodec<>("Active", Codec.BOOLEAN), (b, v) -> b.active = v, b -> b.active).add()
          .<Float>append(new KeyedCodec<>("InputProgress", Codec.FLOAT), (b, v) -> b.inputProgress = v, b -> b.inputProgress).add()
          .<String>append(new KeyedCodec<>("RecipeId", Codec.STRING), (b, v) -> b.recipeId = v, b -> b.recipeId).add()
          .<SimpleItemContainer>append(new KeyedCodec<>("Fuel", SimpleItemContainer.CODEC), (b, v) -> b.fuelContainer = v, b -> b.fuelContainer).add()
          .<SimpleItemContainer>append(new KeyedCodec<>("Input", SimpleItemContainer.CODEC), (b, v) -> b.inputContainer = v, b -> b.inputContainer).add()
          .<SimpleItemContainer>append(new KeyedCodec<>("Output", SimpleItemContainer.CODEC), (b, v) -> b.outputContainer = v, b -> b.outputContainer).add()
          .build();

  private Bench bench;
  private SimpleItemContainer fuelContainer = new SimpleItemContainer((short) 0);
  private SimpleItemContainer inputContainer = new SimpleItemContainer((short) 0);
  private SimpleItemContainer outputContainer = new SimpleItemContainer((short) 0);
  private boolean active;
  /** Read and written by reflection: ProcessingBenchBlock.class.getDeclaredField("inputProgress"), as a float. */
  private float inputProgress;
  /** The recipe that the progress is for. */
  private String recipeId;

  public static ComponentType<ChunkStore, ProcessingBenchBlock> getComponentType() {
    return ChunkStore.REGISTRY.getComponentType(ProcessingBenchBlock.class);
  }

  public Bench getBench() { return bench; }

  /** The bench as a processing bench, or null when it is another kind. */
  public ProcessingBench getProcessingBench() {
    return bench instanceof ProcessingBench processing ? processing : null;
  }

  /** Takes the bench of the block type; each container gets its slot count, keeping the stacks that fit. */
  public void setBench(Bench bench) {
    this.bench = bench;
    ProcessingBench processing = getProcessingBench();
    int fuelSlots = processing == null || processing.getFuel() == null ? 0 : processing.getFuel().length;
    fuelContainer = resize(fuelContainer, fuelSlots);
    inputContainer = resize(inputContainer, processing == null ? 0 : processing.getInputSlotsCount());
    outputContainer = resize(outputContainer, processing == null ? 0 : processing.getOutputSlotsCount());
  }

  private static SimpleItemContainer resize(SimpleItemContainer container, int capacity) {
    if (container != null && container.getCapacity() == capacity) {
      return container;
    }
    SimpleItemContainer resized = new SimpleItemContainer((short) capacity);
    if (container != null) {
      for (short slot = 0; slot < Math.min(capacity, container.getCapacity()); slot++) {
        resized.setItemStackForSlot(slot, container.getItemStack(slot));
      }
    }
    return resized;
  }

  /** Never null; no slots when the bench has no fuel. */
  public ItemContainer getFuelContainer() { return fuelContainer; }
  public ItemContainer getInputContainer() { return inputContainer; }
  public ItemContainer getOutputContainer() { return outputContainer; }

  public boolean isActive() { return active; }

  /** Starts or stops the processing; stopping drops the progress. The bench and block info are not needed here. */
  public void setActive(boolean active, BenchBlock benchBlock, BlockModule.BlockStateInfo info) {
    this.active = active;
    if (!active) {
      inputProgress = 0;
    }
  }

  /** The first recipe of the bench that its tier allows and whose inputs the input container holds. */
  public CraftingRecipe findRecipe(int tierLevel) {
    if (bench == null) {
      return null;
    }
    for (CraftingRecipe recipe : CraftingPlugin.getBenchRecipes(bench.getType(), bench.getId())) {
      if (CraftingPlugin.getRequiredTierLevel(recipe, bench) <= tierLevel
          && recipe.getInput() != null && recipe.getInput().length > 0
          && CraftingManager.hasMaterials(inputContainer, recipe.getInput())) {
        return recipe;
      }
    }
    return null;
  }

  /** One tick of dt seconds at the bench's tier level. */
  public void process(float dt, int tierLevel) {
    if (!active || bench == null) {
      return;
    }
    CraftingRecipe recipe = findRecipe(tierLevel);
    boolean needsFuel = fuelContainer.getCapacity() > 0;
    if (recipe == null || needsFuel && !hasFuel()) {
      setActive(false, null, null);
      recipeId = null;
      return;
    }
    if (!String.valueOf(recipe.getId()).equals(recipeId)) {
      recipeId = String.valueOf(recipe.getId());
      inputProgress = 0;
    }
    BenchTierLevel tier = bench.getTierLevel(tierLevel);
    float time = recipe.getTimeSeconds() * (1 - (tier == null ? 0 : tier.getCraftingTimeReductionModifier()));
    inputProgress += dt;
    if (inputProgress + 1e-4f < time) {
      return;
    }
    inputProgress = Math.max(time, 0);
    if (!CraftingManager.addAll(outputContainer, CraftingManager.getOutputStacks(recipe))) {
      return;
    }
    CraftingManager.removeMaterials(inputContainer, recipe.getInput());
    if (needsFuel) {
      burnFuel();
    }
    inputProgress = 0;
  }

  private boolean hasFuel() {
    for (short slot = 0; slot < fuelContainer.getCapacity(); slot++) {
      if (fuelContainer.getItemStack(slot) != null) {
        return true;
      }
    }
    return false;
  }

  private void burnFuel() {
    for (short slot = 0; slot < fuelContainer.getCapacity(); slot++) {
      ItemStack stack = fuelContainer.getItemStack(slot);
      if (stack != null) {
        fuelContainer.removeItemStackFromSlot(slot, 1);
        return;
      }
    }
  }

  @Override
  public ProcessingBenchBlock clone() {
    ProcessingBenchBlock clone = new ProcessingBenchBlock();
    clone.bench = bench;
    clone.fuelContainer = new SimpleItemContainer(fuelContainer);
    clone.inputContainer = new SimpleItemContainer(inputContainer);
    clone.outputContainer = new SimpleItemContainer(outputContainer);
    clone.active = active;
    clone.inputProgress = inputProgress;
    clone.recipeId = recipeId;
    return clone;
  }

  @Override
  public String toString() {
    return "ProcessingBenchBlock{" + (active ? "active" : "idle") + ", progress " + inputProgress
        + (recipeId == null ? "" : " of " + recipeId) + ", fuel " + contents(fuelContainer)
        + ", input " + contents(inputContainer) + ", output " + contents(outputContainer) + "}";
  }

  private static String contents(ItemContainer container) {
    StringBuilder text = new StringBuilder("[");
    for (short slot = 0; slot < container.getCapacity(); slot++) {
      text.append(slot == 0 ? "" : ", ").append(container.getItemStack(slot) == null ? "-" : container.getItemStack(slot));
    }
    return text.append("]").toString();
  }
}
