/*
 * When a chunk-store entity with both block-state info and the adamantite cage component is added,
 * converts the block's index and its section into world coordinates. It then queues work on the
 * world that re-spawns the captured entity model if the component holds no valid reference to it.
 * Before spawning, it removes any earlier instance found through the stored UUID, and afterwards
 * it updates the block's state from the entity. Removing the block does nothing in this system.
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
import org.ralnevio.plugin.components.AdamantiteCageComponent;
import org.ralnevio.plugin.util.EntityUtil;

public class AdamantiteCageBlockInitializer extends RefSystem<ChunkStore> {

    @Override
    public void onEntityAdded(@Nonnull Ref<ChunkStore> ref, @Nonnull AddReason addReason, @Nonnull Store<ChunkStore> store, @Nonnull CommandBuffer<ChunkStore> commandBuffer) {
        // The query already requires these components, so the null checks only guard against a
        // lookup miss through the command buffer.
        BlockModule.BlockStateInfo blockStateInfo = commandBuffer.getComponent(ref, BlockModule.BlockStateInfo.getComponentType());
        if (blockStateInfo == null) {
            return;
        }

        // An invalid section reference means the block's chunk section is unavailable, so no
        // coordinates can be computed and the block is skipped.
        if (!blockStateInfo.getSectionRef().isValid()) {
            return;
        }

        ChunkSection chunkSection = commandBuffer.getComponent(blockStateInfo.getSectionRef(), ChunkSection.getComponentType());

        if (chunkSection == null) {
            return;
        }

        final World world = ref.getStore().getExternalData().getWorld();
        AdamantiteCageComponent blockComp = commandBuffer.getComponent(ref, AdamantiteCageComponent.getComponentType());
        if (blockComp == null) {
            return;
        }

        // The packed index yields local coordinates inside the section, which are combined with
        // the section's own X, Y and Z to get world coordinates.
        int x = ChunkUtil.xFromIndex(blockStateInfo.getIndex());
        int y = ChunkUtil.yFromIndex(blockStateInfo.getIndex());
        int z = ChunkUtil.zFromIndex(blockStateInfo.getIndex());
        var globalBlockX = ChunkUtil.worldCoordFromLocalCoord(chunkSection.getX(), x);
        var globalBlockY = ChunkUtil.worldCoordFromLocalCoord(chunkSection.getY(), y);
        var globalBlockZ = ChunkUtil.worldCoordFromLocalCoord(chunkSection.getZ(), z);
        // The work runs later on the world rather than inside this add callback, and it reads
        // blockComp when it runs, so changes made in between are seen.
        world.execute(() -> {
            // Verify if the entity reference has been initialized
            if (blockComp.getCapturedEntityRef() == null || !blockComp.getCapturedEntityRef().isValid()) {
                // A stored UUID means a model may still exist from an earlier load; removing it
                // before spawning avoids leaving two models for one cage.
                if (blockComp.getEntityUUID() != null) {
                    Ref<EntityStore> entityRef = EntityUtil.getEntityByUuid(world, blockComp.getEntityUUID());
                    if (entityRef != null && entityRef.isValid()) {
                        // Despawn previous instance.
                        EntityUtil.safeRemoveEntity(world.getEntityStore().getStore(), entityRef);
                    }
                    // Both branches spawn the same model at the block's world position; they
                    // differ only in whether a removal is tried first.
                    blockComp.spawnCapturedEntityModel(world, globalBlockX, globalBlockY, globalBlockZ, blockComp.getCapturedEntity());
                } else {
                    blockComp.spawnCapturedEntityModel(world, globalBlockX, globalBlockY, globalBlockZ, blockComp.getCapturedEntity());
                }
            }
            // Runs on every add, whether or not a model was spawned.
            blockComp.changeStateByEntity(world, globalBlockX, globalBlockY, globalBlockZ);
        });
    }

    @Override
    public void onEntityRemove(@Nonnull Ref ref, @Nonnull RemoveReason removeReason, @Nonnull Store store,
                               @Nonnull CommandBuffer commandBuffer) {

    }

    @Override
    public Query<ChunkStore> getQuery() {
        return Query.and(
                BlockModule.BlockStateInfo.getComponentType(),
                OrbitechPlugin.get().getAdamantiteCageComponentType()
        );
    }
}
