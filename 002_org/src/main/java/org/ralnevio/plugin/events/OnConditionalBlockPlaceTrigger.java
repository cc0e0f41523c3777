/*
 * Re-evaluates conditional blocks after a conditional block placement. It walks every chunk-store
 * entity that has a ConditionalBlockStateComponent. For each one, it turns the stored block index
 * and its chunk section into world coordinates and asks the component to change state. The event's
 * trigger position is not used, so every conditional block in the store is triggered wherever the
 * placement happened.
 */
package org.ralnevio.plugin.events;

import com.hypixel.hytale.component.Archetype;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.math.util.ChunkUtil;
import com.hypixel.hytale.server.core.modules.block.BlockModule;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.chunk.section.ChunkSection;
import com.hypixel.hytale.server.core.universe.world.storage.ChunkStore;

import org.ralnevio.plugin.components.ConditionalBlockStateComponent;

public class OnConditionalBlockPlaceTrigger {

    public static void onConditionalBlockPlaceTrigger(OnConditionalBlockPlaceEvent event) {
        World world = event.getWorld();
        Store<ChunkStore> chunkStore = world.getChunkStore().getStore();
        // The archetype filter limits iteration to entities with ConditionalBlockStateComponent;
        // each archetype chunk is visited with a command buffer.
        chunkStore.forEachChunk(Archetype.of(ConditionalBlockStateComponent.getComponentType()), (archetypeChunk, commandBuffer) -> {
            for (int i = 0; i < archetypeChunk.size(); i++) {
                // The block state info holds the packed local index of the block and a ref to its
                // chunk section, and both are needed to rebuild a world position.
                BlockModule.BlockStateInfo blockStateInfo = archetypeChunk.getComponent(i, BlockModule.BlockStateInfo.getComponentType());
                // Entries without block state info, or whose section ref is invalid or has no chunk
                // section, are skipped.
                if (blockStateInfo == null || !blockStateInfo.getSectionRef().isValid()) continue;
                // The section is read through the command buffer and supplies the section
                // coordinates used for the conversion below.
                ChunkSection chunkSection = commandBuffer.getComponent(blockStateInfo.getSectionRef(), ChunkSection.getComponentType());
                if (chunkSection == null) continue;
                // The single packed index is unpacked into x, y and z offsets local to the
                // section.
                int x = ChunkUtil.xFromIndex(blockStateInfo.getIndex());
                int y = ChunkUtil.yFromIndex(blockStateInfo.getIndex());
                int z = ChunkUtil.zFromIndex(blockStateInfo.getIndex());

                // Each axis combines the section's coordinate with the local offset to give the
                // absolute world coordinate passed to the component.
                int globalX = ChunkUtil.worldCoordFromLocalCoord(chunkSection.getX(), x);
                int globalY = ChunkUtil.worldCoordFromLocalCoord(chunkSection.getY(), y);
                int globalZ = ChunkUtil.worldCoordFromLocalCoord(chunkSection.getZ(), z);

                ConditionalBlockStateComponent conditionalBlockStateComponent = archetypeChunk.getComponent(i, ConditionalBlockStateComponent.getComponentType());
                // A null component is skipped rather than failing the whole pass.
                if (conditionalBlockStateComponent != null) {
                    conditionalBlockStateComponent.triggerStateChange(event.getWorld(), globalX, globalY, globalZ);
                }
            }
        });
    }

}
