// Stand-in for the game server's API: the block module: block entities (BlockStateInfo), their lookup, and the block components and assets that the server brings.
package com.hypixel.hytale.server.core.modules.block;

import com.hypixel.hytale.assetstore.AssetRegistry;
import com.hypixel.hytale.assetstore.map.DefaultAssetMap;
import com.hypixel.hytale.component.AddReason;
import com.hypixel.hytale.component.CommandBuffer;
import com.hypixel.hytale.component.Component;
import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.RemoveReason;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.component.query.Query;
import com.hypixel.hytale.component.system.RefSystem;
import com.hypixel.hytale.math.util.ChunkUtil;
import com.hypixel.hytale.server.core.asset.HytaleAssetStore;
import com.hypixel.hytale.server.core.asset.type.blockhitbox.BlockBoundingBoxes;
import com.hypixel.hytale.server.core.asset.type.blocksound.config.BlockSoundSet;
import com.hypixel.hytale.server.core.asset.type.blocktype.config.BlockType;
import com.hypixel.hytale.server.core.asset.type.fluid.Fluid;
import com.hypixel.hytale.server.core.modules.block.components.ItemContainerBlock;
import com.hypixel.hytale.server.core.universe.world.chunk.section.BlockComponentSection;
import com.hypixel.hytale.server.core.universe.world.chunk.section.BlockSection;
import com.hypixel.hytale.server.core.universe.world.chunk.section.ChunkSection;
import com.hypixel.hytale.server.core.universe.world.storage.ChunkStore;

public class BlockModule {
  private BlockModule() {}

  /**
   * Registers the section and block entity components, the tracker that keeps each section's
   * BlockComponentSection up to date, and the asset stores of block types (Item/Blocks), fluids
   * (Item/Fluids), hitboxes (Item/BlockHitboxes) and sound sets (Item/BlockSoundSets). The empty
   * block, the empty fluid, the full hitbox and the empty sound set are put first, at index 0.
   */
  public static void registerBuiltins() {
    ChunkStore.REGISTRY.registerComponent(ChunkSection.class, () -> null);
    ChunkStore.REGISTRY.registerComponent(BlockSection.class, BlockSection::new);
    ChunkStore.REGISTRY.registerComponent(BlockComponentSection.class, BlockComponentSection::new);
    ChunkStore.REGISTRY.registerComponent(BlockStateInfo.class, () -> null);
    ChunkStore.REGISTRY.registerComponent(ItemContainerBlock.class, "ItemContainerBlock", ItemContainerBlock.CODEC);
    ChunkStore.REGISTRY.registerSystem(new BlockEntityTracker());

    HytaleAssetStore<String, BlockBoundingBoxes, DefaultAssetMap<String, BlockBoundingBoxes>> hitboxes =
        HytaleAssetStore.builder(BlockBoundingBoxes.class, new DefaultAssetMap<>()).setPath("Item/BlockHitboxes")
            .setCodec(BlockBoundingBoxes.CODEC).build();
    hitboxes.getAssetMap().putAsset(BlockBoundingBoxes.FULL);
    AssetRegistry.register(hitboxes);
    HytaleAssetStore<String, BlockSoundSet, DefaultAssetMap<String, BlockSoundSet>> soundSets =
        HytaleAssetStore.builder(BlockSoundSet.class, new DefaultAssetMap<>()).setPath("Item/BlockSoundSets")
            .setCodec(BlockSoundSet.CODEC).build();
    soundSets.getAssetMap().putAsset(BlockSoundSet.EMPTY);
    AssetRegistry.register(soundSets);
    HytaleAssetStore<String, Fluid, DefaultAssetMap<String, Fluid>> fluids =
        HytaleAssetStore.builder(Fluid.class, new DefaultAssetMap<>()).setPath("Item/Fluids").setCodec(Fluid.CODEC).build();
    fluids.getAssetMap().putAsset(Fluid.EMPTY);
    AssetRegistry.register(fluids);
    HytaleAssetStore<String, BlockType, DefaultAssetMap<String, BlockType>> blocks =
        HytaleAssetStore.builder(BlockType.class, new DefaultAssetMap<>()).setPath("Item/Blocks").setCodec(BlockType.CODEC).build();
    blocks.getAssetMap().putAsset(BlockType.EMPTY);
    AssetRegistry.register(blocks);
  }

  /** The block entity at world (x, y, z) of the section, or null. */
  public static Ref<ChunkStore> getBlockEntity(Store<ChunkStore> store, Ref<ChunkStore> sectionRef, int x, int y, int z) {
    BlockComponentSection blocks = sectionRef == null || !sectionRef.isValid() ? null
        : store.getComponent(sectionRef, BlockComponentSection.getComponentType());
    return blocks == null ? null : blocks.getBlockReference(ChunkUtil.indexBlock(x, y, z));
  }

  /** Every block entity has one: its index in its section (ChunkUtil.indexBlock) and the section's ref. */
  public static class BlockStateInfo implements Component<ChunkStore> {
    private final int index;
    private final Ref<ChunkStore> sectionRef;

    public BlockStateInfo(int index, Ref<ChunkStore> sectionRef) {
      this.index = index;
      this.sectionRef = sectionRef;
    }

    public static ComponentType<ChunkStore, BlockStateInfo> getComponentType() {
      return ChunkStore.REGISTRY.getComponentType(BlockStateInfo.class);
    }

    public int getIndex() { return index; }
    public Ref<ChunkStore> getSectionRef() { return sectionRef; }

    @Override
    public BlockStateInfo clone() {
      return new BlockStateInfo(index, sectionRef);
    }
  }

  /** Tells a block entity's section that it is there (BlockComponentSection) while it is in the store, whoever added it. */
  static class BlockEntityTracker extends RefSystem<ChunkStore> {
    @Override
    public void onEntityAdded(Ref<ChunkStore> ref, AddReason reason, Store<ChunkStore> store, CommandBuffer<ChunkStore> commandBuffer) {
      BlockStateInfo info = store.getComponent(ref, BlockStateInfo.getComponentType());
      BlockComponentSection blocks = section(info, store);
      if (blocks != null) {
        blocks.setBlockReference(info.getIndex(), ref);
      }
    }

    @Override
    public void onEntityRemove(Ref<ChunkStore> ref, RemoveReason reason, Store<ChunkStore> store, CommandBuffer<ChunkStore> commandBuffer) {
      BlockStateInfo info = store.getComponent(ref, BlockStateInfo.getComponentType());
      BlockComponentSection blocks = section(info, store);
      if (blocks != null) {
        blocks.removeBlockReference(info.getIndex(), ref);
      }
    }

    private static BlockComponentSection section(BlockStateInfo info, Store<ChunkStore> store) {
      return info == null || info.getSectionRef() == null || !info.getSectionRef().isValid() ? null
          : store.getComponent(info.getSectionRef(), BlockComponentSection.getComponentType());
    }

    @Override
    public Query<ChunkStore> getQuery() {
      return BlockStateInfo.getComponentType();
    }
  }
}
