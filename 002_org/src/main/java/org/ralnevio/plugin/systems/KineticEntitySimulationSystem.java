/*
 * Each tick, drives every entity that has both a kinetic entity component and a transform by
 * calling runEntityAction on its component. The call receives the entity ref, its world, the
 * command buffer and the model asset map. The component type passed to the constructor is used
 * both to read the component and to build the query.
 */
package org.ralnevio.plugin.systems;

import com.hypixel.hytale.assetstore.map.DefaultAssetMap;
import com.hypixel.hytale.component.ArchetypeChunk;
import com.hypixel.hytale.component.CommandBuffer;
import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.component.query.Query;
import com.hypixel.hytale.component.system.tick.EntityTickingSystem;
import com.hypixel.hytale.server.core.asset.type.model.config.ModelAsset;
import com.hypixel.hytale.server.core.modules.entity.component.TransformComponent;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import javax.annotation.Nonnull;

import org.ralnevio.plugin.components.KineticEntityComponent;

public class KineticEntitySimulationSystem extends EntityTickingSystem<EntityStore> {
    /**
     * This is supplied by the caller, so the system reads and queries the same registered type.
     */
    private final ComponentType<EntityStore, KineticEntityComponent> kineticEntityComponentType;

    public KineticEntitySimulationSystem(ComponentType<EntityStore, KineticEntityComponent> kineticEntityComponentType) {
        this.kineticEntityComponentType = kineticEntityComponentType;
    }
    @Override
    public void tick(float dt, int index, @Nonnull ArchetypeChunk<EntityStore> archetypeChunk, @Nonnull Store<EntityStore> store, @Nonnull CommandBuffer<EntityStore> commandBuffer) {
        // If the component is missing at this index, the entity is skipped for this tick.
        KineticEntityComponent kineticEntity = archetypeChunk.getComponent(index, kineticEntityComponentType);
        if (kineticEntity != null) {
            Ref<EntityStore> ref = archetypeChunk.getReferenceTo(index);
            World world = ref.getStore().getExternalData().getWorld();
            // The model asset map is fetched again on every tick, and the action is skipped while
            // it is null.
            DefaultAssetMap<String, ModelAsset> assetMap = ModelAsset.getAssetMap();
            if (assetMap != null){
                kineticEntity.runEntityAction(ref, world, commandBuffer, assetMap);
            }
        }
    }

    @Nonnull
    @Override
    public Query<EntityStore> getQuery() {
        // Entities that have the kinetic component but no transform are never ticked.
        return Query.and(this.kineticEntityComponentType, TransformComponent.getComponentType());
    }
}
