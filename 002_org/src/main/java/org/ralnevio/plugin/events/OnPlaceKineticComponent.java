/*
 * Starts kinetic updates when a kinetic block is placed. The placing entity's ref must be valid.
 * The component lookup then runs in a task queued through world.execute. If the target block has a
 * KineticComponent, triggerUpdate is called on it with true as the last flag, where the break
 * handler passes false to neighbors.
 */
package org.ralnevio.plugin.events;

import com.hypixel.hytale.component.Archetype;
import com.hypixel.hytale.component.ArchetypeChunk;
import com.hypixel.hytale.component.CommandBuffer;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.component.query.Query;
import com.hypixel.hytale.component.system.EntityEventSystem;
import com.hypixel.hytale.server.core.event.events.ecs.PlaceBlockEvent;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import org.checkerframework.checker.nullness.compatqual.NonNullDecl;
import org.joml.Vector3i;
import org.ralnevio.plugin.components.KineticComponent;
import org.ralnevio.plugin.util.BlockUtil;

public class OnPlaceKineticComponent extends EntityEventSystem<EntityStore, PlaceBlockEvent> {

    public OnPlaceKineticComponent() {
        super(PlaceBlockEvent.class);
    }

    @Override
    public void handle(int index, @NonNullDecl ArchetypeChunk<EntityStore> archetypeChunk, @NonNullDecl Store<EntityStore> store, @NonNullDecl CommandBuffer<EntityStore> commandBuffer, @NonNullDecl PlaceBlockEvent placeBlockEvent) {
        Ref<EntityStore> playerRef = archetypeChunk.getReferenceTo(index);
        // An invalid ref for the placing entity stops handling before anything is queued.
        if (!playerRef.isValid()) return;

        World world = store.getExternalData().getWorld();
        Vector3i targetPosition = placeBlockEvent.getTargetBlock();

        // The lookup and update run in the queued task rather than during the event call.
        world.execute(() -> {
            KineticComponent kineticComponent = BlockUtil.getKineticComponentBlock(world, targetPosition.x, targetPosition.y, targetPosition.z);
            // Placing a non-kinetic block ends the task without any update.
            if (kineticComponent == null) return;
            // Only the placed block itself is triggered here; no neighbor list is built.
            kineticComponent.triggerUpdate(world, targetPosition.x, targetPosition.y, targetPosition.z, true);
        });
    }

    @Override
    public Query<EntityStore> getQuery() {
        return Archetype.empty();
    }

}
