/*
 * Propagates the loss of a kinetic block to the blocks around it. The broken block's
 * KineticComponent and its valid connected neighbors are read immediately in the handler. Later,
 * in a task run through world.execute, each neighbor is asked to update. If the removed block
 * recorded a parent generator, it is also detached from that generator.
 */
package org.ralnevio.plugin.events;

import com.hypixel.hytale.component.Archetype;
import com.hypixel.hytale.component.ArchetypeChunk;
import com.hypixel.hytale.component.CommandBuffer;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.component.query.Query;
import com.hypixel.hytale.component.system.EntityEventSystem;
import com.hypixel.hytale.server.core.event.events.ecs.BreakBlockEvent;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.storage.ChunkStore;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.util.List;

import javax.annotation.Nonnull;

import org.joml.Vector3i;
import org.ralnevio.plugin.components.KineticComponent;
import org.ralnevio.plugin.protocol.KineticNeighbor;
import org.ralnevio.plugin.util.BlockUtil;
import org.ralnevio.plugin.util.KineticUtil;

public class BreakKineticBlockEvent extends EntityEventSystem<EntityStore, BreakBlockEvent> {

    public BreakKineticBlockEvent() {
        super(BreakBlockEvent.class);
    }

    @Override
    public void handle(int index, @Nonnull ArchetypeChunk<EntityStore> archetypeChunk, @Nonnull Store<EntityStore> store, @Nonnull CommandBuffer<EntityStore> commandBuffer, @Nonnull BreakBlockEvent breakBlockEvent) {
        World world = store.getExternalData().getWorld();
        Vector3i targetPosition = breakBlockEvent.getTargetBlock();

        // Non-kinetic blocks return here, so neither the neighbor scan nor the deferred task
        // happens for them.
        KineticComponent kineticComponent = BlockUtil.getKineticComponentBlock(world, targetPosition.x, targetPosition.y, targetPosition.z);
        if (kineticComponent == null) return;

        // The neighbor list is built now, from the broken block's component, and the lambda
        // captures it; the deferred task does not repeat the scan.
        List<KineticNeighbor> kineticNeighbors = KineticUtil.getValidConnectedNeighbors(world, targetPosition.x, targetPosition.y, targetPosition.z, kineticComponent);
        world.execute(() -> {
            // trigger update on all neighbors
            for (KineticNeighbor neighbor : kineticNeighbors) {
                // Entries missing a position or a component cannot be updated and are skipped
                // rather than stopping the loop.
                if (neighbor.getPosition() == null || neighbor.getComponent() == null) continue;
                // Neighbors are updated with false as the last flag, while the placement handler
                // passes true for the newly placed block.
                neighbor.getComponent().triggerUpdate(world, neighbor.getPosition().x, neighbor.getPosition().y, neighbor.getPosition().z, false);
            }

            // the removed block was attached to a generator, so handle its removal from it
            if (kineticComponent.getParentGeneratorIdentifier() != null) {
                Store<ChunkStore> chunkStore = world.getChunkStore().getStore();
                // A clone of the broken block's component is passed to handleComponentRemoval in
                // place of the instance captured by the lambda.
                KineticUtil.handleComponentRemoval(world, targetPosition, (KineticComponent) kineticComponent.clone(), chunkStore);
            }
        });
    }

    @Override
    public Query<EntityStore> getQuery() {
        return Archetype.empty();
    }

}
