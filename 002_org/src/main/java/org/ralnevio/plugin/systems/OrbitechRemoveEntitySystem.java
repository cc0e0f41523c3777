/*
 * Each tick, hands every entity that carries a remove-request component to
 * EntityUtil.safeRemoveEntity, which gets the command buffer so the removal is queued rather than
 * applied mid-iteration. Entities whose reference is no longer valid are skipped.
 */
package org.ralnevio.plugin.systems;

import com.hypixel.hytale.component.ArchetypeChunk;
import com.hypixel.hytale.component.CommandBuffer;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.component.query.Query;
import com.hypixel.hytale.component.system.tick.EntityTickingSystem;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import javax.annotation.Nonnull;

import org.ralnevio.plugin.components.OrbitechEntityRemoveRequestComponent;
import org.ralnevio.plugin.util.EntityUtil;

public class OrbitechRemoveEntitySystem extends EntityTickingSystem<EntityStore> {

    @Override
    public void tick(float dt, int index, @Nonnull ArchetypeChunk<EntityStore> archetypeChunk, @Nonnull Store<EntityStore> store, @Nonnull CommandBuffer<EntityStore> commandBuffer) {

        OrbitechEntityRemoveRequestComponent removeRequest = archetypeChunk.getComponent(index, OrbitechEntityRemoveRequestComponent.getComponentType());

        // The query already limits this system to entities with the request component; the null
        // check skips the entity if it cannot be read.
        if (removeRequest != null) {

            Ref<EntityStore> ref = archetypeChunk.getReferenceTo(index);
            // An invalid reference means the entity is already gone, so nothing is queued for it.
            if (!ref.isValid()) return;

            EntityUtil.safeRemoveEntity(commandBuffer, ref);
        }
    }

    @Nonnull
    @Override
    public Query<EntityStore> getQuery() {
        // Only entities that carry the remove-request component are ticked.
        return Query.and(OrbitechEntityRemoveRequestComponent.getComponentType());
    }
}
