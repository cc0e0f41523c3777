/*
 * Periodically visits every chunk-store entity that has block-state info and a chute component.
 * For each one with a valid section, it converts the block's packed index into world coordinates
 * and queues the chute's runBlockAction on the world with that position. How often tick runs
 * depends on the interval given to the constructor.
 */
package org.ralnevio.plugin.systems;

import com.hypixel.hytale.component.ArchetypeChunk;
import com.hypixel.hytale.component.CommandBuffer;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.component.query.Query;
import com.hypixel.hytale.component.system.tick.DelayedEntitySystem;
import com.hypixel.hytale.math.util.ChunkUtil;
import com.hypixel.hytale.server.core.modules.block.BlockModule;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.chunk.section.ChunkSection;
import com.hypixel.hytale.server.core.universe.world.storage.ChunkStore;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.ralnevio.plugin.components.ChuteComponent;

public class DelayedTickingBlockSystem extends DelayedEntitySystem<ChunkStore> {
    /**
     * intervalSec goes straight to DelayedEntitySystem, which uses it as the delay between ticks.
     */
    public DelayedTickingBlockSystem(float intervalSec) {
        super(intervalSec);
    }

    @Override
    public void tick(float dt, int index, @Nonnull ArchetypeChunk<ChunkStore> archetypeChunk, @Nonnull Store<ChunkStore> store, @Nonnull CommandBuffer<ChunkStore> commandBuffer) {
        // Verify that the entity is a chute block.
        ChuteComponent chuteComponent = archetypeChunk.getComponent(index, ChuteComponent.getComponentType());
        // Can be null only if the lookup misses, since the query already asks for ChuteComponent.
        if (chuteComponent == null) {
            return;
        }

        // Only proceed once the block state and its section are initialized.
        BlockModule.BlockStateInfo blockStateInfo = archetypeChunk.getComponent(index, BlockModule.BlockStateInfo.getComponentType());
        if (blockStateInfo == null) {
            return;
        }

        // An invalid section reference skips this block for this tick; it is tried again on the
        // next one.
        if (!blockStateInfo.getSectionRef().isValid()) {
            return;
        }

        ChunkSection chunkSection = commandBuffer.getComponent(blockStateInfo.getSectionRef(), ChunkSection.getComponentType());

        if (chunkSection == null) {
            return;
        }

        // Unlike the initializers, this takes the world from the store passed to tick.
        final World world = store.getExternalData().getWorld();
        int x = ChunkUtil.xFromIndex(blockStateInfo.getIndex());
        int y = ChunkUtil.yFromIndex(blockStateInfo.getIndex());
        int z = ChunkUtil.zFromIndex(blockStateInfo.getIndex());
        var globalBlockX = ChunkUtil.worldCoordFromLocalCoord(chunkSection.getX(), x);
        var globalBlockY = ChunkUtil.worldCoordFromLocalCoord(chunkSection.getY(), y);
        var globalBlockZ = ChunkUtil.worldCoordFromLocalCoord(chunkSection.getZ(), z);
        // The coordinates are captured as effectively final locals, and the action runs later on
        // the world, not inside the tick.
        world.execute(() -> chuteComponent.runBlockAction(globalBlockX, globalBlockY, globalBlockZ, world));
    }

    @Nullable
    @Override
    public Query<ChunkStore> getQuery() {
        return Query.and(
                BlockModule.BlockStateInfo.getComponentType(),
                ChuteComponent.getComponentType()
        );
    }
}
