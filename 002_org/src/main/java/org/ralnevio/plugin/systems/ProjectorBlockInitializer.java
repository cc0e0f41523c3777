/*
 * Cleans up after projector blocks when their block entities are removed for any reason other than
 * chunk unloading. The query matches entities that have block state info and the projector
 * component type registered with the plugin. On removal, the method turns the block's
 * section-local index into world coordinates. It then queues work on the world that clears the
 * container display's item entities and drops the projector's upgrade items at that position.
 * Adding an entity does nothing.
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

import javax.annotation.Nonnull;

import org.ralnevio.plugin.OrbitechPlugin;
import org.ralnevio.plugin.components.ContainerDisplayComponent;
import org.ralnevio.plugin.components.ProjectorComponent;

public class ProjectorBlockInitializer extends RefSystem<ChunkStore> {

    @Override
    public void onEntityAdded(@Nonnull Ref<ChunkStore> ref, @Nonnull AddReason addReason, @Nonnull Store<ChunkStore> store, @Nonnull CommandBuffer<ChunkStore> commandBuffer) {}

    @Override
    public void onEntityRemove(@Nonnull Ref<ChunkStore> ref, @Nonnull RemoveReason removeReason, @Nonnull Store<ChunkStore> store, @Nonnull CommandBuffer<ChunkStore> commandBuffer) {
        // Unloading a chunk also removes its block entities, so this return skips the cleanup when
        // the block only leaves memory with its chunk. Items and display entities are handled only
        // for the other removal reasons.
        if (removeReason.equals(RemoveReason.UNLOAD)) return;

        // Block state info holds the ref of the section that owns the block and the block's packed
        // index within it. Without both, the world position can't be found, so the method gives up
        // quietly.
        BlockModule.BlockStateInfo blockStateInfo = commandBuffer.getComponent(ref, BlockModule.BlockStateInfo.getComponentType());

        if (blockStateInfo == null) return;
        if (!blockStateInfo.getSectionRef().isValid()) return;

        // The chunk section supplies the section's own coordinates, which later offset the local
        // x, y and z.
        ChunkSection chunkSection = commandBuffer.getComponent(blockStateInfo.getSectionRef(), ChunkSection.getComponentType());
        if (chunkSection == null) return;

        World world = ref.getStore().getExternalData().getWorld();
        // The packed index is split into local x, y and z. Each is then combined with the matching
        // section coordinate through worldCoordFromLocalCoord to give the block's world position.
        int x = ChunkUtil.xFromIndex(blockStateInfo.getIndex());
        int y = ChunkUtil.yFromIndex(blockStateInfo.getIndex());
        int z = ChunkUtil.zFromIndex(blockStateInfo.getIndex());

        int globalX = ChunkUtil.worldCoordFromLocalCoord(chunkSection.getX(), x);
        int globalY = ChunkUtil.worldCoordFromLocalCoord(chunkSection.getY(), y);
        int globalZ = ChunkUtil.worldCoordFromLocalCoord(chunkSection.getZ(), z);

        // Both components are read now, while the entity is still being removed. The deferred
        // lambda only uses these captured references and the coordinates, never the entity itself.
        ContainerDisplayComponent containerDisplayBlock = commandBuffer.getComponent(ref, ContainerDisplayComponent.getComponentType());
        ProjectorComponent projectorBlock = commandBuffer.getComponent(ref, ProjectorComponent.getComponentType());

        // The cleanup runs later through the world's execute rather than inside this callback.
        // Either component may be absent, so each is null-checked on its own and one missing does
        // not stop the other.
        world.execute(() -> {
            if (containerDisplayBlock != null) {
                containerDisplayBlock.clearItemEntities(world);
            }

            if (projectorBlock != null) {
                projectorBlock.dropUpgradeItems(world, globalX, globalY, globalZ);
            }
        });
    }

    /**
     * Matches only entities that have both block state info and the plugin's projector component
     * type.
     */
    @Override
    public Query<ChunkStore> getQuery() {
        return Query.and(BlockModule.BlockStateInfo.getComponentType(),
              OrbitechPlugin.get().getProjectorComponentType());
    }
}
