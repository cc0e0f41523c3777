// Stand-in for the game server's API: the server's crafting: recipes by bench, bench block components and their systems.
package com.hypixel.hytale.builtin.crafting;

import com.hypixel.hytale.assetstore.AssetRegistry;
import com.hypixel.hytale.assetstore.map.DefaultAssetMap;
import com.hypixel.hytale.builtin.crafting.component.BenchBlock;
import com.hypixel.hytale.builtin.crafting.component.ProcessingBenchBlock;
import com.hypixel.hytale.component.AddReason;
import com.hypixel.hytale.component.ArchetypeChunk;
import com.hypixel.hytale.component.CommandBuffer;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.RemoveReason;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.component.query.Query;
import com.hypixel.hytale.component.system.RefSystem;
import com.hypixel.hytale.component.system.tick.EntityTickingSystem;
import com.hypixel.hytale.math.util.ChunkUtil;
import com.hypixel.hytale.server.core.asset.HytaleAssetStore;
import com.hypixel.hytale.server.core.asset.type.blocktype.config.BlockType;
import com.hypixel.hytale.server.core.asset.type.blocktype.config.bench.Bench;
import com.hypixel.hytale.server.core.asset.type.blocktype.config.bench.ProcessingBench;
import com.hypixel.hytale.server.core.asset.type.item.config.CraftingRecipe;
import com.hypixel.hytale.server.core.modules.block.BlockModule;
import com.hypixel.hytale.server.core.universe.world.chunk.section.BlockSection;
import com.hypixel.hytale.server.core.universe.world.storage.ChunkStore;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class CraftingPlugin {
  private CraftingPlugin() {}

  /**
   * Registers the recipe store (Server/Item/Recipes/), the bench components ("BenchBlock",
   * "ProcessingBenchBlock") and the systems that set benches up and run processing benches.
   */
  public static void registerBuiltins() {
    AssetRegistry.register(HytaleAssetStore.builder(CraftingRecipe.class, new DefaultAssetMap<>())
        .setPath("Item/Recipes").setCodec(CraftingRecipe.CODEC).build());
    ChunkStore.REGISTRY.registerComponent(BenchBlock.class, "BenchBlock", BenchBlock.CODEC);
    ChunkStore.REGISTRY.registerComponent(ProcessingBenchBlock.class, "ProcessingBenchBlock", ProcessingBenchBlock.CODEC);
    ChunkStore.REGISTRY.registerSystem(new BenchBlockInitializer());
    ChunkStore.REGISTRY.registerSystem(new ProcessingBenchSystem());
  }

  /** The recipes whose BenchRequirement names this bench type and id, in load order. */
  public static List<CraftingRecipe> getBenchRecipes(String benchType, String benchId) {
    List<CraftingRecipe> recipes = new ArrayList<>();
    if (CraftingRecipe.getAssetStore() == null) {
      return recipes;
    }
    for (CraftingRecipe recipe : CraftingRecipe.getAssetMap().getAssetMap().values()) {
      if (requirementFor(recipe, benchType, benchId) != null) {
        recipes.add(recipe);
      }
    }
    return recipes;
  }

  /** The least tier level of the bench that makes the recipe (0 when the recipe does not name it). */
  public static int getRequiredTierLevel(CraftingRecipe recipe, Bench bench) {
    CraftingRecipe.BenchRequirement requirement = requirementFor(recipe, bench.getType(), bench.getId());
    return requirement == null ? 0 : requirement.getRequiredTierLevel();
  }

  private static CraftingRecipe.BenchRequirement requirementFor(CraftingRecipe recipe, String type, String id) {
    if (recipe.getBenchRequirement() != null) {
      for (CraftingRecipe.BenchRequirement requirement : recipe.getBenchRequirement()) {
        if (requirement != null && Objects.equals(requirement.getType(), type) && Objects.equals(requirement.getId(), id)) {
          return requirement;
        }
      }
    }
    return null;
  }

  /** The type of the block that the block entity stands for, or null. */
  public static BlockType getBlockType(Store<ChunkStore> store, BlockModule.BlockStateInfo info) {
    if (info == null || info.getSectionRef() == null || !info.getSectionRef().isValid()) {
      return null;
    }
    BlockSection section = store.getComponent(info.getSectionRef(), BlockSection.getComponentType());
    if (section == null) {
      return null;
    }
    int index = info.getIndex();
    int blockId = section.get(ChunkUtil.xFromIndex(index), ChunkUtil.yFromIndex(index), ChunkUtil.zFromIndex(index));
    return blockId == 0 ? null : BlockType.getAssetMap().getAsset(blockId);
  }

  /** Gives the block entity of a bench block its BenchBlock, and a ProcessingBenchBlock set to its bench. */
  static void setUpBench(Ref<ChunkStore> ref, Store<ChunkStore> store, CommandBuffer<ChunkStore> commandBuffer) {
    BlockType blockType = getBlockType(store, store.getComponent(ref, BlockModule.BlockStateInfo.getComponentType()));
    Bench bench = blockType == null ? null : blockType.getBench();
    if (bench == null) {
      return;
    }
    commandBuffer.ensureComponent(ref, BenchBlock.getComponentType());
    ProcessingBenchBlock processing = store.getComponent(ref, ProcessingBenchBlock.getComponentType());
    if (processing == null && bench instanceof ProcessingBench) {
      processing = commandBuffer.ensureAndGetComponent(ref, ProcessingBenchBlock.getComponentType());
    }
    if (processing != null) {
      processing.setBench(bench);
    }
  }

  /** When a block entity is added: a bench block's gets its bench components. */
  public static class BenchBlockInitializer extends RefSystem<ChunkStore> {
    @Override
    public Query<ChunkStore> getQuery() {
      return BlockModule.BlockStateInfo.getComponentType();
    }

    @Override
    public void onEntityAdded(Ref<ChunkStore> ref, AddReason reason, Store<ChunkStore> store,
        CommandBuffer<ChunkStore> commandBuffer) {
      setUpBench(ref, store, commandBuffer);
    }

    @Override
    public void onEntityRemove(Ref<ChunkStore> ref, RemoveReason reason, Store<ChunkStore> store,
        CommandBuffer<ChunkStore> commandBuffer) {}
  }

  /** Each tick, each active processing bench crafts at its tier level (BenchBlock, else 0). */
  public static class ProcessingBenchSystem extends EntityTickingSystem<ChunkStore> {
    @Override
    public Query<ChunkStore> getQuery() {
      return Query.and(ProcessingBenchBlock.getComponentType(), BlockModule.BlockStateInfo.getComponentType());
    }

    @Override
    public void tick(float dt, int index, ArchetypeChunk<ChunkStore> chunk, Store<ChunkStore> store,
        CommandBuffer<ChunkStore> commandBuffer) {
      Ref<ChunkStore> ref = chunk.getReferenceTo(index);
      ProcessingBenchBlock processing = chunk.getComponent(index, ProcessingBenchBlock.getComponentType());
      if (processing.getBench() == null) {
        setUpBench(ref, store, commandBuffer);
      }
      BenchBlock benchBlock = chunk.getComponent(index, BenchBlock.getComponentType());
      processing.process(dt, benchBlock == null ? 0 : benchBlock.getTierLevel());
    }
  }
}
