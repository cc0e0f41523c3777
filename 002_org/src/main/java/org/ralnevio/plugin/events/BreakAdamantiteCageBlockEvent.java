/*
 * Handles block-break events for blocks that carry an adamantite cage component, replacing the
 * normal break with the cage's own drop. handle resolves the broken block's reference and cage
 * component and builds an ItemStack of the cage's item. When the cage holds a captured entity,
 * that ItemStack carries metadata describing the entity. If an ItemStack exists, it cancels the
 * event and schedules a world task. That task removes the block, drops the cage item at the block
 * centre and calls removeEntityCage. Without a cage component, without an item id, or when
 * building the stack with metadata throws, the event is left alone and the break proceeds as
 * usual.
 */
package org.ralnevio.plugin.events;

import com.hypixel.hytale.component.AddReason;
import com.hypixel.hytale.component.Archetype;
import com.hypixel.hytale.component.ArchetypeChunk;
import com.hypixel.hytale.component.CommandBuffer;
import com.hypixel.hytale.component.Holder;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.component.query.Query;
import com.hypixel.hytale.component.system.EntityEventSystem;
import com.hypixel.hytale.math.vector.Rotation3f;
import com.hypixel.hytale.server.core.event.events.ecs.BreakBlockEvent;
import com.hypixel.hytale.server.core.inventory.ItemStack;
import com.hypixel.hytale.server.core.modules.entity.item.ItemComponent;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.storage.ChunkStore;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import javax.annotation.Nonnull;

import org.bson.BsonDocument;
import org.joml.Vector3d;
import org.joml.Vector3i;
import org.ralnevio.plugin.components.AdamantiteCageComponent;
import org.ralnevio.plugin.util.BlockUtil;
import org.ralnevio.plugin.util.ItemUtil;

public class BreakAdamantiteCageBlockEvent extends EntityEventSystem<EntityStore, BreakBlockEvent> {

    public BreakAdamantiteCageBlockEvent() {
        // Registers this system for BreakBlockEvent only.
        super(BreakBlockEvent.class);
    }

    /**
     * Component reads and the event cancel run immediately while the event is handled. Removing
     * the block, spawning the drop and clearing the cage are deferred to world.execute.
     */
    @Override
    public void handle(int index, @Nonnull ArchetypeChunk<EntityStore> archetypeChunk, @Nonnull Store<EntityStore> store, @Nonnull CommandBuffer<EntityStore> commandBuffer, @Nonnull BreakBlockEvent breakBlockEvent) {

        World world = store.getExternalData().getWorld();

        Vector3i targetPosition = breakBlockEvent.getTargetBlock();

        Store<EntityStore> entityStore = world.getEntityStore().getStore();
        Store<ChunkStore> chunkStore = world.getChunkStore().getStore();

        Ref<ChunkStore> blockRef = BlockUtil.getBlockRef(world, targetPosition.x, targetPosition.y, targetPosition.z);
        if (blockRef == null || !blockRef.isValid()) {
            return;
        }

        AdamantiteCageComponent adamantiteCageComponent = chunkStore.getComponent(blockRef, AdamantiteCageComponent.getComponentType());
        if (adamantiteCageComponent == null) {
            return;
        }

        // With no item id there is nothing to drop, so the event is not cancelled and the block
        // breaks normally.
        if (adamantiteCageComponent.getItemId() == null) {
            return;
        }

        ItemStack cageItemstack = null;
        if (adamantiteCageComponent.getCapturedEntity() != null && adamantiteCageComponent.getItemId() != null) {
            // Create new metadata holding the captured entity
            BsonDocument metadata = ItemUtil.loadCapturedEntityMetadata(new BsonDocument(), adamantiteCageComponent.getCapturedEntity());

            // If the ItemStack constructor rejects the id or metadata with
            // IllegalArgumentException, cageItemstack stays null. The event is then not cancelled
            // and the block breaks normally with no cage drop. The branch without metadata has no
            // such catch, so an exception there propagates.
            try {
                cageItemstack = new ItemStack(adamantiteCageComponent.getItemId(), 1, metadata);
            } catch (IllegalArgumentException ignored) {}
        } else {
            cageItemstack = new ItemStack(adamantiteCageComponent.getItemId(), 1, null);
        }

        if (cageItemstack != null) {

            // The lambda needs an effectively final variable, so the assigned stack is copied
            // here.
            ItemStack finalCageItemstack = cageItemstack;
            world.execute(() -> {
                BlockUtil.breakBlockInPosition(world, targetPosition.x, targetPosition.y, targetPosition.z, false);

                // Drop the cage item
                Holder<EntityStore> itemHolder = ItemComponent.generateItemDrop(entityStore, finalCageItemstack,
                        new Vector3d(targetPosition.x + 0.5, targetPosition.y + 0.5, targetPosition.z + 0.5),
                        Rotation3f.ZERO, 0.0F, 0.0F, 0.0F);
                // The drop is spawned only when generateItemDrop returns a holder. The cage is
                // removed below either way.
                if (itemHolder != null) {
                    entityStore.addEntity(itemHolder, AddReason.SPAWN);
                }

                // Runs after the block removal and drop inside the same task, and receives the
                // store the event was handled with.
                adamantiteCageComponent.removeEntityCage(world, store);
            });
            // Cancelled synchronously, once an ItemStack exists, so the engine's own break does
            // not also run. The deferred task performs the removal instead.
            breakBlockEvent.setCancelled(true);
        }
    }

    /**
     * Uses an empty archetype as the query, so the system requires no components from the breaking
     * entity.
     */
    @Override
    public Query<EntityStore> getQuery() {
        return Archetype.empty();
    }
}
