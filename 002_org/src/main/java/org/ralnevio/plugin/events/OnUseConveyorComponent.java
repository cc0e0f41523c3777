/*
 * Lets an entity collect items from a transport block it has used. The handler runs on the post
 * phase of UseBlockEvent, directly rather than through world.execute. When the used block has an
 * ItemTransportComponent, the items claimed on that block are picked up for the using entity. It
 * is the counterpart of the break handler, which clears the same claimed items.
 */
package org.ralnevio.plugin.events;

import com.hypixel.hytale.component.Archetype;
import com.hypixel.hytale.component.ArchetypeChunk;
import com.hypixel.hytale.component.CommandBuffer;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.component.query.Query;
import com.hypixel.hytale.component.system.EntityEventSystem;
import com.hypixel.hytale.server.core.event.events.ecs.UseBlockEvent;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.storage.ChunkStore;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import javax.annotation.Nonnull;

import org.joml.Vector3i;
import org.ralnevio.plugin.components.ItemTransportComponent;
import org.ralnevio.plugin.util.BlockUtil;

/**
 * Registered for UseBlockEvent.Post, so it only sees the post phase of a block use.
 */
public class OnUseConveyorComponent extends EntityEventSystem<EntityStore, UseBlockEvent.Post>{

    public OnUseConveyorComponent() {
        super(UseBlockEvent.Post.class);
    }

    @Override
    public void handle(int index, @Nonnull ArchetypeChunk<EntityStore> archetypeChunk, @Nonnull Store<EntityStore> store, @Nonnull CommandBuffer<EntityStore> commandBuffer, @Nonnull UseBlockEvent.Post post) {
        World world = store.getExternalData().getWorld();
        Vector3i targetPosition = post.getTargetBlock();
        Ref<ChunkStore> blockRef = BlockUtil.getBlockRef(world, targetPosition.x, targetPosition.y, targetPosition.z);
        // The block is checked before the user; a missing or stale block ref ends handling without
        // reading the entity ref.
        if (blockRef == null || !blockRef.isValid()) return;

        Ref<EntityStore> playerRef = archetypeChunk.getReferenceTo(index);
        // The user's ref must still be valid, because it is passed on as the receiver of the
        // picked-up items.
        if (!playerRef.isValid()) return;

        Store<ChunkStore> chunkStore = world.getChunkStore().getStore();
        ItemTransportComponent itemTransportComponent = chunkStore.getComponent(blockRef, ItemTransportComponent.getComponentType());
        // Using any block without a transport component does nothing here.
        if (itemTransportComponent == null) return;

        // Pickup works on the items claimed at this block's position and hands them to the using
        // entity.
        itemTransportComponent.pickupClaimedItems(world, targetPosition.x, targetPosition.y, targetPosition.z, playerRef);
    }

    @Override
    public Query<EntityStore> getQuery() {
        return Archetype.empty();
    }

}
