/*
 * Fills a newly placed item crate. In a task run through world.execute, the crate component at the
 * target is looked up and one of two paths is chosen. If the crate has a soul bind key, it is
 * bound to the placing entity's ref and UUID. It is then filled from that entity's
 * SoulItemCrateComponent when that component's data holds the key. Otherwise the crate's items are
 * read from the held item's metadata and loaded into the crate's container.
 */
package org.ralnevio.plugin.events;

import com.hypixel.hytale.component.Archetype;
import com.hypixel.hytale.component.ArchetypeChunk;
import com.hypixel.hytale.component.CommandBuffer;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.component.query.Query;
import com.hypixel.hytale.component.system.EntityEventSystem;
import com.hypixel.hytale.server.core.entity.UUIDComponent;
import com.hypixel.hytale.server.core.event.events.ecs.PlaceBlockEvent;
import com.hypixel.hytale.server.core.inventory.ItemStack;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import org.checkerframework.checker.nullness.compatqual.NonNullDecl;
import org.joml.Vector3i;
import org.ralnevio.plugin.components.ItemCrateComponent;
import org.ralnevio.plugin.components.SoulItemCrateComponent;
import org.ralnevio.plugin.util.BlockUtil;
import org.ralnevio.plugin.util.ItemUtil;

public class OnPlaceCrateComponent extends EntityEventSystem<EntityStore, PlaceBlockEvent> {

    public OnPlaceCrateComponent() {
        super(PlaceBlockEvent.class);
    }

    @Override
    public void handle(int index, @NonNullDecl ArchetypeChunk<EntityStore> archetypeChunk, @NonNullDecl Store<EntityStore> store, @NonNullDecl CommandBuffer<EntityStore> commandBuffer, @NonNullDecl PlaceBlockEvent placeBlockEvent) {
        Ref<EntityStore> playerRef = archetypeChunk.getReferenceTo(index);
        // An invalid ref for the placing entity stops handling before the task is queued; the same
        // ref is bound to the crate later.
        if (!playerRef.isValid()) return;

        World world = store.getExternalData().getWorld();
        // The entity store is taken from the world and used inside the task to read the placing
        // entity's UUID and soul crate components.
        Store<EntityStore> entityStore = world.getEntityStore().getStore();
        Vector3i targetPosition = placeBlockEvent.getTargetBlock();
        ItemStack itemStack = placeBlockEvent.getItemInHand();
        world.execute(() -> {

            ItemCrateComponent itemCrateComponent = BlockUtil.getItemCrateComponentBlock(world, targetPosition.x, targetPosition.y, targetPosition.z);
            if (itemCrateComponent != null) {
                // A non-null soul bind key selects the soul-bound path; all other crates take the
                // metadata path.
                if (itemCrateComponent.getSoulBindKey() != null) {
                    String soulBindKey = itemCrateComponent.getSoulBindKey();

                    // The entity ref is bound even when no UUID component is found, in which case
                    // the bind UUID is not set.
                    itemCrateComponent.setBindEntity(playerRef);
                    UUIDComponent uuidComponent = entityStore.getComponent(playerRef, UUIDComponent.getComponentType());
                    if (uuidComponent != null) {
                        itemCrateComponent.setBindUUID(uuidComponent.getUuid());
                    }

                    SoulItemCrateComponent soulItemCrateComponent = entityStore.getComponent(playerRef, SoulItemCrateComponent.getComponentType());
                    // All three conditions must hold: the player has the component, its data map
                    // exists, and the map contains this crate's key. If any fails, the crate stays
                    // bound but is not filled.
                    if (soulItemCrateComponent != null && soulItemCrateComponent.getSoulBindData() != null && soulItemCrateComponent.getSoulBindData().containsKey(soulBindKey)) {
                        // This fill runs on the player's component and receives the crate position
                        // and the player ref.
                        soulItemCrateComponent.fillItemContainer(world, targetPosition.x, targetPosition.y, targetPosition.z, playerRef);
                    }
                } else {
                    // The crate's items are set from the held item's metadata before
                    // fillItemContainer puts them into the block's container.
                    itemCrateComponent.setItems(ItemUtil.itemsFromBsonDocument(itemStack.getMetadata()));
                    itemCrateComponent.fillItemContainer(world, targetPosition.x, targetPosition.y, targetPosition.z);
                }
            }
        });
    }

    @Override
    public Query<EntityStore> getQuery() {
        return Archetype.empty();
    }

}
