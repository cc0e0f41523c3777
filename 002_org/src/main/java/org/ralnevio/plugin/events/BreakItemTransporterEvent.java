/*
 * Releases the state held by an item-transport block when it is broken. The handler finds the
 * block entity at the broken position and reads its ItemTransportComponent. It first clears the
 * items that component has claimed, then ends any processing still running in a
 * ProcessingContainer on the same block. Both steps run directly inside the event handler rather
 * than through world.execute.
 */
package org.ralnevio.plugin.events;

import com.hypixel.hytale.component.Archetype;
import com.hypixel.hytale.component.ArchetypeChunk;
import com.hypixel.hytale.component.CommandBuffer;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.component.query.Query;
import com.hypixel.hytale.component.system.EntityEventSystem;
import com.hypixel.hytale.server.core.event.events.ecs.BreakBlockEvent;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.storage.ChunkStore;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import javax.annotation.Nonnull;

import org.joml.Vector3i;
import org.ralnevio.plugin.components.ItemTransportComponent;
import org.ralnevio.plugin.components.ProcessingContainer;
import org.ralnevio.plugin.util.BlockUtil;

/**
 * Registered for BreakBlockEvent; the empty archetype returned by getQuery places no component
 * requirement on the entity that breaks the block.
 */
public class BreakItemTransporterEvent extends EntityEventSystem<EntityStore, BreakBlockEvent> {

    public BreakItemTransporterEvent() {
        super(BreakBlockEvent.class);
    }

    @Override
    public void handle(int index, @Nonnull ArchetypeChunk<EntityStore> archetypeChunk, @Nonnull Store<EntityStore> store, @Nonnull CommandBuffer<EntityStore> commandBuffer, @Nonnull BreakBlockEvent breakBlockEvent) {
        World world = store.getExternalData().getWorld();
        Vector3i targetPosition = breakBlockEvent.getTargetBlock();
        Store<ChunkStore> chunkStore = world.getChunkStore().getStore();

        // A null or invalid block ref means no block entity exists at the position, so there are
        // no components to clean up.
        Ref<ChunkStore> blockRef = BlockUtil.getBlockRef(world, targetPosition.x, targetPosition.y, targetPosition.z);
        if (blockRef == null || !blockRef.isValid()) return;

        ItemTransportComponent transportComponent = chunkStore.getComponent(blockRef, ItemTransportComponent.getComponentType());
        // Breaks of blocks without a transport component end here, so a processing container on a
        // non-transport block is never finished by this handler.
        if (transportComponent == null) return;

        // Claimed items are cleared before processing is finished, so both calls still see the
        // block's position and components.
        transportComponent.clearClaimedItems(world, targetPosition.x, targetPosition.y, targetPosition.z);

        // finish any running processing on the broken block
        ProcessingContainer processingContainer = chunkStore.getComponent(blockRef, ProcessingContainer.getComponentType());
        // The processing container is optional; transport blocks without one skip this step, and
        // false is passed as finishProcessing's last argument.
        if (processingContainer != null) {
            processingContainer.finishProcessing(world, targetPosition.x, targetPosition.y, targetPosition.z, false);
        }
    }

    @Override
    public Query<EntityStore> getQuery() {
        return Archetype.empty();
    }

}
