/*
 * Fills a crate's item container when a block with block-state info and an item crate component is
 * added, unless the component asks to ignore the data load. It computes the block's world
 * coordinates first. If the crate is bound to a still-valid entity, the fill goes to that entity's
 * SoulItemCrateComponent along with the bound reference; otherwise the crate component fills the
 * container itself. The fill runs directly inside the add callback.
 */
package org.ralnevio.plugin.systems;

import com.hypixel.hytale.component.AddReason;
import com.hypixel.hytale.component.CommandBuffer;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.RemoveReason;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.component.query.Query;
import com.hypixel.hytale.component.system.RefSystem;
import com.hypixel.hytale.math.util.ChunkUtil;
import com.hypixel.hytale.server.core.modules.block.BlockModule;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.chunk.section.ChunkSection;
import com.hypixel.hytale.server.core.universe.world.storage.ChunkStore;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import javax.annotation.Nonnull;

import org.ralnevio.plugin.OrbitechPlugin;
import org.ralnevio.plugin.components.ItemCrateComponent;
import org.ralnevio.plugin.components.SoulItemCrateComponent;

/**
 * ItemCrates/Containers generate items inside of the container when they are loaded on the chunk.
 */
public class ItemCrateBlockInitializer extends RefSystem<ChunkStore> {

    @Override
    public void onEntityAdded(@Nonnull  Ref<ChunkStore> ref, @Nonnull AddReason addReason, @Nonnull Store<ChunkStore> store, @Nonnull CommandBuffer<ChunkStore> cb) {
        BlockModule.BlockStateInfo blockStateInfo = cb.getComponent(ref, BlockModule.BlockStateInfo.getComponentType());
        if (blockStateInfo == null) {
            return;
        }

        if (!blockStateInfo.getSectionRef().isValid()) {
            return;
        }

        ChunkSection chunkSection = cb.getComponent(blockStateInfo.getSectionRef(), ChunkSection.getComponentType());

        if (chunkSection == null) {
            return;
        }

        final World world = ref.getStore().getExternalData().getWorld();
        // The bound entity lives in the entity store, not the chunk store, so its components are
        // read through this store.
        final Store<EntityStore> entityStore = world.getEntityStore().getStore();
        ItemCrateComponent blockComp = cb.getComponent(ref, ItemCrateComponent.getComponentType());
        if (blockComp == null) {
            return;
        }
        // When this flag is set, the crate is left as loaded and nothing is filled.
        if (blockComp.isIgnoreDataLoad()) {
            return;
        }
        int x = ChunkUtil.xFromIndex(blockStateInfo.getIndex());
        int y = ChunkUtil.yFromIndex(blockStateInfo.getIndex());
        int z = ChunkUtil.zFromIndex(blockStateInfo.getIndex());
        var globalBlockX = ChunkUtil.worldCoordFromLocalCoord(chunkSection.getX(), x);
        var globalBlockY = ChunkUtil.worldCoordFromLocalCoord(chunkSection.getY(), y);
        var globalBlockZ = ChunkUtil.worldCoordFromLocalCoord(chunkSection.getZ(), z);
        // A null or invalid binding falls through to the crate's own fill in the else branch.
        if (blockComp.getBindEntity() != null && blockComp.getBindEntity().isValid()) {
            SoulItemCrateComponent soulComp = entityStore.getComponent(blockComp.getBindEntity(), SoulItemCrateComponent.getComponentType());
            // A valid binding whose entity lacks SoulItemCrateComponent fills nothing, because the
            // crate's own fill is not used as a fallback.
            if (soulComp != null) {
                soulComp.fillItemContainer(world, globalBlockX, globalBlockY, globalBlockZ, blockComp.getBindEntity());
            }
        } else {
            // The fill position is the block's world coordinates, built above from the section
            // position and the local index.
            blockComp.fillItemContainer(world, globalBlockX, globalBlockY, globalBlockZ);
        }
    }

    @Override
    public void onEntityRemove(@Nonnull  Ref<ChunkStore> ref, @Nonnull RemoveReason removeReason, @Nonnull  Store<ChunkStore> store, @Nonnull CommandBuffer<ChunkStore> cb) {

    }

    @Override
    public Query<ChunkStore> getQuery() {
        return Query.and(
                BlockModule.BlockStateInfo.getComponentType(),
                OrbitechPlugin.get().getItemCrateComponentType()
        );
    }
}
