/*
 * Each tick, for every chunk section that has both block and chunk section data, visits the
 * section's ticking blocks and runs the generator action of each block entity that has both a
 * kinetic and a kinetic generator component. Local block positions are turned into world
 * coordinates before the call. The world passed to the generator comes from the command buffer's
 * external data. Each block's return value tells the ticking walk whether to keep ticking it
 * (CONTINUE) or treat it as IGNORED.
 */
package org.ralnevio.plugin.systems;

import com.hypixel.hytale.component.ArchetypeChunk;
import com.hypixel.hytale.component.CommandBuffer;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.component.query.Query;
import com.hypixel.hytale.component.system.tick.EntityTickingSystem;
import com.hypixel.hytale.math.util.ChunkUtil;
import com.hypixel.hytale.server.core.asset.type.blocktick.BlockTickStrategy;
import com.hypixel.hytale.server.core.universe.world.chunk.section.BlockComponentSection;
import com.hypixel.hytale.server.core.universe.world.chunk.section.BlockSection;
import com.hypixel.hytale.server.core.universe.world.chunk.section.ChunkSection;
import com.hypixel.hytale.server.core.universe.world.storage.ChunkStore;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.ralnevio.plugin.components.KineticComponent;
import org.ralnevio.plugin.components.KineticGeneratorComponent;

public class KineticGeneratorSystem extends EntityTickingSystem<ChunkStore> {

    @Override
    public void tick(float dt, int index, @Nonnull ArchetypeChunk<ChunkStore> archetypeChunk, @Nonnull Store<ChunkStore> store, @Nonnull CommandBuffer<ChunkStore> commandBuffer) {

        BlockSection blockSection = archetypeChunk.getComponent(index, BlockSection.getComponentType());
        assert blockSection != null;
        ChunkSection section = archetypeChunk.getComponent(index, ChunkSection.getComponentType());
        assert section != null;
        BlockComponentSection blockComponents = archetypeChunk.getComponent(index, BlockComponentSection.getComponentType());
        assert blockComponents != null;
        BlockSection blocks = archetypeChunk.getComponent(index, BlockSection.getComponentType());
        assert blocks != null;

        // A section with no ticking blocks is skipped before the per-block walk starts.
        if (blocks.getTickingBlocksCountCopy() != 0) {
            // The callback receives the block's local x, y and z inside this section;
            // section.getY() is passed so the walk can place the section vertically.
            blockSection.forEachTicking(blockComponents, commandBuffer, section.getY(), (blockComponentChunk, buffer, localX, localY, localZ, blockId) -> {

                // indexBlock packs the three local coordinates into the single index that the
                // section's block component chunk uses to find the block entity.
                final Ref<ChunkStore> blockRef = blockComponentChunk.getBlockReference(ChunkUtil.indexBlock(localX, localY, localZ));
                // A ticking block with no block entity has no components to read, so it is marked
                // IGNORED.
                if (blockRef == null) return BlockTickStrategy.IGNORED;

                // Components are read through the command buffer handed to the callback, not the
                // store, because the walk runs while the command buffer is active.
                KineticComponent kineticBlock = buffer.getComponent(blockRef, KineticComponent.getComponentType());

                if (kineticBlock != null) {

                    // Each world coordinate is the section's coordinate on that axis combined with
                    // the local offset, so generators always get absolute positions.
                    int globalX = ChunkUtil.worldCoordFromLocalCoord(section.getX(), localX);
                    int globalY = ChunkUtil.worldCoordFromLocalCoord(section.getY(), localY);
                    int globalZ = ChunkUtil.worldCoordFromLocalCoord(section.getZ(), localZ);

                    // Only the kinetic component is required to keep ticking; the generator
                    // component is optional, so a kinetic block without it does nothing here but
                    // still returns CONTINUE.
                    KineticGeneratorComponent kineticGeneratorComponent = buffer.getComponent(blockRef, KineticGeneratorComponent.getComponentType());
                    if (kineticGeneratorComponent != null) {
                        kineticGeneratorComponent.runBlockAction(dt, globalX, globalY, globalZ, commandBuffer.getExternalData().getWorld());
                    }
                } else {
                    // Blocks without a kinetic component are IGNORED, even if they carry a
                    // generator component.
                    return BlockTickStrategy.IGNORED;
                }

                return BlockTickStrategy.CONTINUE;
            });
        }
    }

    @Nullable
    @Override
    public Query<ChunkStore> getQuery() {
        // Matches only stores that have both block and chunk section components; the block
        // component section read in tick is not part of this query.
        return Query.and(BlockSection.getComponentType(), ChunkSection.getComponentType());
    }
}
