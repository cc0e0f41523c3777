/*
 * Reacts to block-break events on blocks that carry a BenchMachine component. It does so without
 * changing the break itself. handle resolves the block reference, the BenchMachine component and
 * the block's rotation tuple. If all three exist, it schedules a world task that calls
 * setItemTransportProcessing with that position, the rotation and a null final argument. The event
 * is never cancelled here, so the block always breaks as usual.
 */
package org.ralnevio.plugin.events;

import com.hypixel.hytale.component.Archetype;
import com.hypixel.hytale.component.ArchetypeChunk;
import com.hypixel.hytale.component.CommandBuffer;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.component.query.Query;
import com.hypixel.hytale.component.system.EntityEventSystem;
import com.hypixel.hytale.server.core.asset.type.blocktype.config.RotationTuple;
import com.hypixel.hytale.server.core.event.events.ecs.BreakBlockEvent;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.storage.ChunkStore;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import javax.annotation.Nonnull;

import org.joml.Vector3i;
import org.ralnevio.plugin.components.BenchMachine;
import org.ralnevio.plugin.util.BlockUtil;

public class BreakBenchMachineEvent extends EntityEventSystem<EntityStore, BreakBlockEvent> {

    public BreakBenchMachineEvent() {
        super(BreakBlockEvent.class);
    }

    @Override
    public void handle(int index, @Nonnull ArchetypeChunk<EntityStore> archetypeChunk, @Nonnull Store<EntityStore> store, @Nonnull CommandBuffer<EntityStore> commandBuffer, @Nonnull BreakBlockEvent breakBlockEvent) {

        World world = store.getExternalData().getWorld();

        Vector3i targetPosition = breakBlockEvent.getTargetBlock();

        Store<ChunkStore> chunkStore = world.getChunkStore().getStore();

        // Any missing or invalid block reference ends the handler, leaving the break untouched.
        Ref<ChunkStore> blockRef = BlockUtil.getBlockRef(world, targetPosition.x, targetPosition.y, targetPosition.z);
        if (blockRef == null || !blockRef.isValid()) {
            return;
        }

        BenchMachine benchMachine = chunkStore.getComponent(blockRef, BenchMachine.getComponentType());
        if (benchMachine == null) {
            return;
        }

        // The rotation is read now, while the event is handled, and the captured value is what the
        // deferred task uses.
        RotationTuple rotationTuple = BlockUtil.getBlockRotationTuple(world, targetPosition.x, targetPosition.y, targetPosition.z);
        if (rotationTuple == null) {
            return;
        }

        // The call is deferred to world.execute, so it runs after handle returns rather than
        // inside the event dispatch.
        world.execute(() -> {
            benchMachine.setItemTransportProcessing(world, targetPosition.x, targetPosition.y, targetPosition.z, rotationTuple, null);
        });
    }

    /**
     * An empty archetype query places no component requirement on the breaking entity.
     */
    @Override
    public Query<EntityStore> getQuery() {
        return Archetype.empty();
    }
}
