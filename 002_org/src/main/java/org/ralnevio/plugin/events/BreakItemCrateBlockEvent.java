/*
 * Handles block-break events on item crates, with two paths chosen by whether the crate is
 * soul-bound, meaning it has both a soul bind key and a bind UUID. For a soul-bound crate, the
 * bound entity must resolve from its UUID or the break is cancelled. Only a creative-mode player
 * or the entity whose UUID matches may break it, and those two cases unload the contents through
 * SoulItemCrateComponent and let the break continue. For an ordinary crate, handle records the
 * block's item id and unloads the contents. It then removes the block itself, drops the crate and
 * cancels the event. Blocks without an ItemCrateComponent are ignored.
 */
package org.ralnevio.plugin.events;

import com.hypixel.hytale.component.Archetype;
import com.hypixel.hytale.component.ArchetypeChunk;
import com.hypixel.hytale.component.CommandBuffer;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.component.query.Query;
import com.hypixel.hytale.component.system.EntityEventSystem;
import com.hypixel.hytale.protocol.GameMode;
import com.hypixel.hytale.server.core.Message;
import com.hypixel.hytale.server.core.asset.type.blocktype.config.BlockType;
import com.hypixel.hytale.server.core.entity.UUIDComponent;
import com.hypixel.hytale.server.core.entity.entities.Player;
import com.hypixel.hytale.server.core.event.events.ecs.BreakBlockEvent;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.storage.ChunkStore;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import javax.annotation.Nonnull;

import org.joml.Vector3i;
import org.ralnevio.plugin.components.ItemCrateComponent;
import org.ralnevio.plugin.components.SoulItemCrateComponent;
import org.ralnevio.plugin.util.BlockUtil;

public class BreakItemCrateBlockEvent extends EntityEventSystem<EntityStore, BreakBlockEvent> {

    public BreakItemCrateBlockEvent() {
        super(BreakBlockEvent.class);
    }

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

        ItemCrateComponent itemCrateComponent = chunkStore.getComponent(blockRef, ItemCrateComponent.getComponentType());
        if (itemCrateComponent == null) {
            return;
        }

        // If has soul link id, check if it's bound to the player
        if (itemCrateComponent.getSoulBindKey() != null && itemCrateComponent.getBindUUID() != null) {

            // A missing or invalid cached bind entity is refreshed from the UUID. If the bound
            // entity is not loaded in this world, the crate cannot be broken by anyone, not even
            // in creative mode.
            if (itemCrateComponent.getBindEntity() == null || !itemCrateComponent.getBindEntity().isValid()) {
                Ref<EntityStore> entityRef = entityStore.getExternalData().getRefFromUUID(itemCrateComponent.getBindUUID());
                if (entityRef == null || !entityRef.isValid()) {
                    breakBlockEvent.setCancelled(true);
                    return;
                }

                // Caches the resolved reference on the component so later breaks can skip the UUID
                // lookup while it stays valid.
                itemCrateComponent.setBindEntity(entityRef);
            }

            // Bound player is present, check who is breaking the crate
            Ref<EntityStore> playerRef = archetypeChunk.getReferenceTo(index);
            if (playerRef.isValid()) {

                // Check if player is in creative
                Player playerComponent = entityStore.getComponent(playerRef, Player.getComponentType());
                // Creative mode bypasses the ownership check. Returning without cancelling lets
                // the normal break proceed after the contents are unloaded.
                if (playerComponent != null && playerComponent.getGameMode().equals(GameMode.Creative)) {
                    SoulItemCrateComponent.loadItemsFromContainer(world, targetPosition.x, targetPosition.y, targetPosition.z, true, itemCrateComponent.getBindEntity());
                    return;
                }

                UUIDComponent uuidComponent = entityStore.getComponent(playerRef, UUIDComponent.getComponentType());
                // Ownership is a UUID match with the bind UUID. On a match the owner breaks it the
                // same way as the creative case.
                if (uuidComponent != null && itemCrateComponent.getBindUUID().equals(uuidComponent.getUuid())) {
                    SoulItemCrateComponent.loadItemsFromContainer(world, targetPosition.x, targetPosition.y, targetPosition.z, true, itemCrateComponent.getBindEntity());
                    return;
                }

                // If not, send message telling player he's trying to break something that is not his
                PlayerRef playerRefComponent = entityStore.getComponent(playerRef, PlayerRef.getComponentType());
                if (playerRefComponent != null) {
                    playerRefComponent.sendMessage(Message.translation("server.soulBindCrate.break.unauthorized"));
                }
            }
            // Reached by any non-owner outside creative mode, and also when the breaking entity's
            // reference is invalid, in which case no message is sent.
            breakBlockEvent.setCancelled(true);

        } else {

            // Without a block type the handler returns without cancelling, so the engine's normal
            // break runs and the crate contents are not unloaded here.
            BlockType blockType = BlockUtil.getBlockType(world, targetPosition.x, targetPosition.y, targetPosition.z);
            if (blockType == null) {
                return;
            }

            if (blockType.getItem() != null) {
                // Stores the block's item id before dropping, so dropItemCrate uses the current
                // block's item. If the block type has no item, the previous id is kept.
                itemCrateComponent.setItemId(blockType.getItem().getId());
            }
            itemCrateComponent.loadItemsFromContainer(world, targetPosition.x, targetPosition.y, targetPosition.z, true);

            // This path runs synchronously inside the event, unlike the deferred tasks in the
            // other break handlers. The contents are unloaded, the block is removed and the crate
            // is dropped in that order.
            BlockUtil.breakBlockInPosition(world, targetPosition.x, targetPosition.y, targetPosition.z, false);

            itemCrateComponent.dropItemCrate(world, targetPosition.x, targetPosition.y, targetPosition.z);
            // Cancelled because the block has already been removed and the crate dropped above.
            breakBlockEvent.setCancelled(true);
        }
    }

    @Override
    public Query<EntityStore> getQuery() {
        return Archetype.empty();
    }
}
