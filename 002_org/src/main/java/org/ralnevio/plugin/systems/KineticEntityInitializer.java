/*
 * Reacts when an entity carrying a kinetic entity component is removed, other than by unloading or
 * while its world is not alive. It reads the block position the entity is attached to and, through
 * world.execute, asks the kinetic block at that position to update its entity data with the flag
 * set to true. Additions do nothing.
 */
package org.ralnevio.plugin.systems;

import com.hypixel.hytale.component.AddReason;
import com.hypixel.hytale.component.CommandBuffer;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.RemoveReason;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.component.query.Query;
import com.hypixel.hytale.component.system.RefSystem;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import javax.annotation.Nonnull;

import org.joml.Vector3i;
import org.ralnevio.plugin.OrbitechPlugin;
import org.ralnevio.plugin.components.KineticComponent;
import org.ralnevio.plugin.components.KineticEntityComponent;
import org.ralnevio.plugin.util.BlockUtil;

public class KineticEntityInitializer extends RefSystem<EntityStore> {

    /**
     * Adding an entity needs no work here.
     */
    @Override
    public void onEntityAdded(@Nonnull Ref<EntityStore> ref, @Nonnull AddReason addReason, @Nonnull Store<EntityStore> store, @Nonnull CommandBuffer<EntityStore> commandBuffer) {

    }

    @Override
    public void onEntityRemove(@Nonnull Ref<EntityStore> ref, @Nonnull RemoveReason removeReason, @Nonnull Store<EntityStore> store, @Nonnull CommandBuffer<EntityStore> commandBuffer) {
        // Removals caused by unloading, a world that is not alive or an invalid ref all leave the
        // parent block untouched.
        if (removeReason.equals(RemoveReason.UNLOAD)){
            return;
        }
        World world = store.getExternalData().getWorld();
        if (!world.isAlive()){
            return;
        }
        if (!ref.isValid()){
            return;
        }
        KineticEntityComponent kineticEntityComponent = store.getComponent(ref, KineticEntityComponent.getComponentType());
        if (kineticEntityComponent == null) {
            return;
        }
        if (kineticEntityComponent.getParentPosition() == null) {
            return;
        }
        // Each coordinate is cast to int, which truncates toward zero: 12.9 becomes 12 and -3.7
        // becomes -3. The result is captured so the deferred task does not read the component
        // after removal.
        Vector3i parentPosition = new Vector3i((int) kineticEntityComponent.getParentPosition().x, (int) kineticEntityComponent.getParentPosition().y, (int) kineticEntityComponent.getParentPosition().z);
        world.execute(() -> {
            handleKineticEntityRemoval(world, parentPosition);
        });
    }

    /**
     * Does nothing when no kinetic block component exists at the position.
     */
    public void handleKineticEntityRemoval(World world, Vector3i position) {
        KineticComponent kineticComponent = BlockUtil.getKineticComponentBlock(world, position.x, position.y, position.z);
        if (kineticComponent != null) {
            kineticComponent.updateEntityData(world, position.x, position.y, position.z, true);
        }
    }

    @Override
    public Query<EntityStore> getQuery() {
        // Matches every entity that has the kinetic entity component, whatever else it carries.
        return Query.and(OrbitechPlugin.get().getKineticEntityComponentType());
    }
}
