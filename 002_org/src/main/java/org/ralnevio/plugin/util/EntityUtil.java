/*
 * Static helpers for entity bookkeeping: comparing UUIDs held by persistent references, resolving
 * a UUID or persistent reference to a live entity in a world's entity store, and building
 * persistent references bound to an entity. They also decide which entities a caller should skip,
 * tag dropped items with persistence metadata and remove entities without letting exceptions
 * escape. The comparison overloads all funnel into the UUID-to-UUID form, and the lookups funnel
 * into getPersistentEntityRef.
 */
package org.ralnevio.plugin.util;

import com.hypixel.hytale.component.CommandBuffer;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.RemoveReason;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.server.core.entity.UUIDComponent;
import com.hypixel.hytale.server.core.entity.reference.PersistentRef;
import com.hypixel.hytale.server.core.inventory.ItemStack;
import com.hypixel.hytale.server.core.modules.entity.item.ItemComponent;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.util.UUID;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.joml.Vector3i;
import org.ralnevio.plugin.components.ItemPersistenceComponent;
import org.ralnevio.plugin.components.KineticEntityComponent;
import org.ralnevio.plugin.components.OrbitechEntityClaimComponent;

public class EntityUtil {
    /**
     * A null or invalid reference on either side gives false, so two missing references never
     * compare equal.
     */
    public static boolean isEqualUuid(PersistentRef persistentRef1, PersistentRef persistentRef2) {
        if (persistentRef1 == null || !persistentRef1.isValid()) {
            return false;
        }

        if (persistentRef2 == null || !persistentRef2.isValid()) {
            return false;
        }

        return isEqualUuid(persistentRef1.getUuid(), persistentRef2.getUuid());
    }

    public static boolean isEqualUuid(PersistentRef persistentRef, UUID entityUuid) {
        if (persistentRef == null || !persistentRef.isValid()) {
            return false;
        }

        return isEqualUuid(persistentRef.getUuid(), entityUuid);
    }

    /**
     * Returns false if either UUID is null, including when both are null.
     */
    public static boolean isEqualUuid(UUID uuid1, UUID uuid2) {
        if (uuid1 == null || uuid2 == null) {
            return false;
        }

        return uuid1.equals(uuid2);
    }

    @Nullable
    public static Ref<EntityStore> getEntityByUuid(World world, UUID entityUuid) {
        // Wraps the UUID in a fresh PersistentRef and resolves it through the same path as stored
        // references; the result is null when the reference is invalid or the store is absent.
        return getPersistentEntityRef(world, new PersistentRef(entityUuid));
    }

    @Nullable
    public static Ref<EntityStore> getPersistentEntityRef(World world, PersistentRef persistentRef) {
        if (persistentRef == null || !persistentRef.isValid()) {
            return null;
        }

        var entityStore = world.getEntityStore().getStore();
        if (entityStore == null) {
            return null;
        }

        return persistentRef.getEntity(entityStore);
    }

    public static PersistentRef getNewPersistentRef(@Nonnull Ref<EntityStore> entityRef, @Nonnull UUIDComponent entityUuidComponent) {
        return getNewPersistentRef(entityRef, entityUuidComponent.getUuid());
    }

    public static PersistentRef getNewPersistentRef(@Nonnull Ref<EntityStore> entityRef, @Nonnull UUID entityUuid) {
        // Setting the entity as well as the UUID binds the new reference to this entity instance.
        var persistentRef = new PersistentRef(entityUuid);
        persistentRef.setEntity(entityRef, entityUuid);
        return persistentRef;
    }

    /**
     * Entities with an item persistence or kinetic entity component are reported as ignorable; all
     * others are not.
     */
    public static boolean shouldIgnoreEntity(Store<EntityStore> store, Ref<EntityStore> entityReference) {
        var itemPersistenceComponent = store.getComponent(entityReference, ItemPersistenceComponent.getComponentType());
        if (itemPersistenceComponent != null) {
            return true;
        }

        var kineticEntityComponent = store.getComponent(entityReference, KineticEntityComponent.getComponentType());
        if (kineticEntityComponent != null) {
            return true;
        }

        return false;
    }

    /**
     * Ignored only when the entity has a valid claim whose parent position differs from the given
     * one; unclaimed entities and stale claims are kept. For a claim parented at (1, 2, 3), a
     * caller passing (1, 2, 3) keeps the entity and one passing (4, 5, 6) skips it.
     */
    public static boolean shouldIgnoreEntity(Vector3i position, Store<EntityStore> store, Ref<EntityStore> entityReference) {
        var entityClaimComponent = store.getComponent(entityReference, OrbitechEntityClaimComponent.getComponentType());

        // There is no claim component, so the entity is not claimed.
        if (entityClaimComponent == null) {
            return false;
        }

        // The claim component is not valid (anymore) so do not ignore the entity.
        if (!entityClaimComponent.isValid()) {
            return false;
        }

        // If the entities are from different parents, then ignore the entity.
        return !entityClaimComponent.getParentPosition().equals(position);
    }

    public static void updateItemComponentWithPersistence(ItemComponent itemComponent, UUIDComponent uuidComponent) {
        var itemStack = itemComponent.getItemStack();
        if (itemStack == null) {
            return;
        }

        // The dropped-item animation flag is read before the metadata update and written back onto
        // the returned stack, which then replaces the component's stack.
        boolean shouldOverrideAnimation = itemStack.getOverrideDroppedItemAnimation();
        itemStack = ItemUtil.updateItemStackWithPersistenceMetadata(itemStack, uuidComponent.getUuid());
        itemStack.setOverrideDroppedItemAnimation(shouldOverrideAnimation);
        itemComponent.setItemStack(itemStack);
    }

    public static void safeRemoveEntity(Store<EntityStore> store, Ref<EntityStore> entityRef) {
        if (store == null) {
            return;
        }

        var world = store.getExternalData().getWorld();
        // Removal is deferred to the world thread and the reference is checked there, so an entity
        // that became invalid in the meantime is skipped; any exception during removal is
        // swallowed.
        world.execute(() -> {
            try {
                if (entityRef == null || !entityRef.isValid()) {
                    return;
                }

                store.removeEntity(entityRef, RemoveReason.REMOVE);
            } catch (Exception ignore) {
            }
        });
    }

    public static void safeRemoveEntity(@Nonnull CommandBuffer<EntityStore> commandBuffer, Ref<EntityStore> entityRef) {
        try {
            if (entityRef == null || !entityRef.isValid()) {
                return;
            }

            // Queues removal on the command buffer from the caller's thread instead of scheduling
            // on the world thread; exceptions are swallowed here too.
            commandBuffer.removeEntity(entityRef, RemoveReason.REMOVE);
        } catch (Exception ignore) {
        }
    }
}
