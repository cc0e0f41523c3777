/*
 * Drives kinetic blocks from a countdown. Each tick it visits every chunk-store entity that
 * carries a time component and looks up its kinetic component and world block position. Then, on
 * the world thread, it counts the remaining time down by the frame delta and sets the kinetic
 * speed from what is left. The coordinates are resolved before the work is scheduled. The kinetic
 * output is pushed after every tick, whether or not the timer is active.
 */
package org.ralnevio.plugin.systems;

import com.hypixel.hytale.component.ArchetypeChunk;
import com.hypixel.hytale.component.CommandBuffer;
import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.component.query.Query;
import com.hypixel.hytale.component.system.tick.EntityTickingSystem;
import com.hypixel.hytale.math.util.ChunkUtil;
import com.hypixel.hytale.server.core.modules.block.BlockModule;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.chunk.section.ChunkSection;
import com.hypixel.hytale.server.core.universe.world.storage.ChunkStore;

import javax.annotation.Nonnull;

import org.ralnevio.plugin.components.KineticComponent;
import org.ralnevio.plugin.components.TimeComponent;

public class TimeTickSystem extends EntityTickingSystem<ChunkStore> {
    private final ComponentType<ChunkStore, TimeComponent> timeComponentType;
    private final ComponentType<ChunkStore, KineticComponent> kineticComponentType;

    public TimeTickSystem(ComponentType<ChunkStore, TimeComponent> timeComponentType, ComponentType<ChunkStore, KineticComponent> kineticComponentType) {
        this.timeComponentType = timeComponentType;
        this.kineticComponentType = kineticComponentType;
    }

    @Override
    public Query<ChunkStore> getQuery() {
        // Only entities with a time component are visited; the kinetic and block-state components
        // are checked per entity inside tick.
        return this.timeComponentType;
    }

    @Override
    public void tick(float dt, int index, ArchetypeChunk<ChunkStore> archetypeChunk, Store<ChunkStore> store, @Nonnull CommandBuffer<ChunkStore> commandBuffer) {
        var world = store.getExternalData().getWorld();

        var timeComponent = archetypeChunk.getComponent(index, timeComponentType);
        // Any missing component, stale section reference or absent section ends the tick for this
        // entity, with no speed change and no update sent.
        if (timeComponent == null) {
            return;
        }

        var kineticComponent = archetypeChunk.getComponent(index, kineticComponentType);
        if (kineticComponent == null) {
            return;
        }

        var blockStateInfo = archetypeChunk.getComponent(index, BlockModule.BlockStateInfo.getComponentType());
        if (blockStateInfo == null) {
            return;
        }

        var sectionRef = blockStateInfo.getSectionRef();
        if (!sectionRef.isValid()) {
            return;
        }

        var chunkSection = commandBuffer.getComponent(sectionRef, ChunkSection.getComponentType());
        if (chunkSection == null) {
            return;
        }

        // The block index packs local coordinates within the section; each is combined with the
        // section's coordinate to get the world position passed to triggerUpdate.
        var blockIndex = blockStateInfo.getIndex();
        var localX = ChunkUtil.xFromIndex(blockIndex);
        var localY = ChunkUtil.yFromIndex(blockIndex);
        var localZ = ChunkUtil.zFromIndex(blockIndex);
        var globalX = ChunkUtil.worldCoordFromLocalCoord(chunkSection.getX(), localX);
        var globalY = ChunkUtil.worldCoordFromLocalCoord(chunkSection.getY(), localY);
        var globalZ = ChunkUtil.worldCoordFromLocalCoord(chunkSection.getZ(), localZ);

        // The mutation runs later on the world thread, using the dt, components and coordinates
        // captured here.
        world.execute(() -> {
            // Prevent incorrect state
            if (!timeComponent.isActive()) {
                if (kineticComponent.getSpeed() != 0) {
                    kineticComponent.setSpeed(0);
                }
            }

            // Track the movement
            if (timeComponent.isActive()) {
                // Remaining is clamped at zero, and speed ramps down near the end. With a time
                // speed of 4 and 1.0 remaining, min(4, 2.0) gives speed 2; with 3.0 remaining it
                // stays at 4.
                timeComponent.setRemaining(Math.max(0, timeComponent.getRemaining() - dt));
                kineticComponent.setSpeed(Math.max(0, Math.min(timeComponent.getSpeed(), timeComponent.getRemaining() * 2)));
            }

            // Update the output
            kineticComponent.triggerUpdate(world, globalX, globalY, globalZ, false);
        });
    }
}
