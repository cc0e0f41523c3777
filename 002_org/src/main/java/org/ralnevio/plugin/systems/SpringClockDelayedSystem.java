/*
 * Drives spring clock blocks on a fixed interval rather than every tick. The interval in seconds
 * is handed to the delayed base system at construction. On each run, the method finds every
 * matching block's world position from its section ref and packed index, then passes that position
 * and the world to the component's block action. An entity whose section ref is invalid, or whose
 * section has no chunk section component, is skipped for that run.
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

import org.ralnevio.plugin.components.SpringClockComponent;

public class SpringClockDelayedSystem extends DelayedEntitySystem<ChunkStore> {

    /**
     * intervalSec goes unchanged to the delayed base system, which controls how often tick is
     * reached.
     */
    public SpringClockDelayedSystem(float intervalSec) {
        super(intervalSec);
    }

    @Override
    public void tick(float dt, int index, @Nonnull ArchetypeChunk<ChunkStore> archetypeChunk, @Nonnull Store<ChunkStore> store, @Nonnull CommandBuffer<ChunkStore> commandBuffer) {
        SpringClockComponent springClockComponent = archetypeChunk.getComponent(index, SpringClockComponent.getComponentType());
        if (springClockComponent == null) return;

        BlockModule.BlockStateInfo blockStateInfo = archetypeChunk.getComponent(index, BlockModule.BlockStateInfo.getComponentType());
        if (blockStateInfo == null) return;
        // A section ref that is no longer valid can't be used for a component lookup, so the block
        // is skipped until a later run.
        if (!blockStateInfo.getSectionRef().isValid()) return;

        ChunkSection chunkSection = commandBuffer.getComponent(blockStateInfo.getSectionRef(), ChunkSection.getComponentType());
        if (chunkSection == null) return;

        World world = store.getExternalData().getWorld();
        // Local coordinates come from the packed index and are offset by the section's coordinates
        // to give world coordinates.
        int x = ChunkUtil.xFromIndex(blockStateInfo.getIndex());
        int y = ChunkUtil.yFromIndex(blockStateInfo.getIndex());
        int z = ChunkUtil.zFromIndex(blockStateInfo.getIndex());

        int globalX = ChunkUtil.worldCoordFromLocalCoord(chunkSection.getX(), x);
        int globalY = ChunkUtil.worldCoordFromLocalCoord(chunkSection.getY(), y);
        int globalZ = ChunkUtil.worldCoordFromLocalCoord(chunkSection.getZ(), z);

        // dt is not passed on, so the action sees only position and world. Any timing it needs
        // comes from the interval set in the constructor.
        springClockComponent.runBlockAction(globalX, globalY, globalZ, world);
    }

    @Nullable
    @Override
    public Query<ChunkStore> getQuery() {
        // Matches entities that have both block state info and a spring clock component.
        return Query.and(BlockModule.BlockStateInfo.getComponentType(), SpringClockComponent.getComponentType());
    }
}
