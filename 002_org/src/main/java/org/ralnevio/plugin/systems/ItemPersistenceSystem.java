/*
 * On every tick, runs runEntityAction on each entity-store entity that has an
 * ItemPersistenceComponent, passing the entity's reference and its world. The query selects only
 * that one component type.
 */
package org.ralnevio.plugin.systems;

import com.hypixel.hytale.component.ArchetypeChunk;
import com.hypixel.hytale.component.CommandBuffer;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.component.query.Query;
import com.hypixel.hytale.component.system.tick.EntityTickingSystem;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import javax.annotation.Nonnull;

import org.ralnevio.plugin.components.ItemPersistenceComponent;

public class ItemPersistenceSystem extends EntityTickingSystem<EntityStore> {

    @Override
    public void tick(float dt, int index, @Nonnull ArchetypeChunk<EntityStore> chunk,
                     @Nonnull Store<EntityStore> store, @Nonnull CommandBuffer<EntityStore> commandBuffer) {

        // Can be null only if the lookup misses, since the query requires the component.
        final ItemPersistenceComponent persistenceComponent = chunk.getComponent(index, ItemPersistenceComponent.getComponentType());
        if (persistenceComponent == null) {
            return;
        }
        Ref<EntityStore> ref = chunk.getReferenceTo(index);
        // A reference that is no longer valid is skipped, because the world is read through it on
        // the next line.
        if (!ref.isValid()) {
            return;
        }
        final World world = ref.getStore().getExternalData().getWorld();
        persistenceComponent.runEntityAction(ref, world);
    }

    @Nonnull
    @Override
    public Query<EntityStore> getQuery() {
        return Query.and(
                ItemPersistenceComponent.getComponentType()
        );
    }
}
