/*
 * Restores a captured entity on a placed adamantite cage block. After placement, a task run
 * through world.execute looks up the cage component at the target. It copies the captured entity
 * name from the held item's metadata and records the item id of the placed block type. It then
 * asks the cage to change state from the captured entity. The item stack and target position are
 * captured before the task is queued.
 */
package org.ralnevio.plugin.events;

import com.hypixel.hytale.component.Archetype;
import com.hypixel.hytale.component.ArchetypeChunk;
import com.hypixel.hytale.component.CommandBuffer;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.component.query.Query;
import com.hypixel.hytale.component.system.EntityEventSystem;
import com.hypixel.hytale.server.core.asset.type.blocktype.config.BlockType;
import com.hypixel.hytale.server.core.event.events.ecs.PlaceBlockEvent;
import com.hypixel.hytale.server.core.inventory.ItemStack;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import org.bson.BsonDocument;
import org.checkerframework.checker.nullness.compatqual.NonNullDecl;
import org.joml.Vector3i;
import org.ralnevio.plugin.components.AdamantiteCageComponent;
import org.ralnevio.plugin.util.BlockUtil;
import org.ralnevio.plugin.util.ItemUtil;

public class OnPlaceAdamantiteCageComponent extends EntityEventSystem<EntityStore, PlaceBlockEvent> {

    public OnPlaceAdamantiteCageComponent() {
        super(PlaceBlockEvent.class);
    }

    @Override
    public void handle(int index, @NonNullDecl ArchetypeChunk<EntityStore> archetypeChunk, @NonNullDecl Store<EntityStore> store, @NonNullDecl CommandBuffer<EntityStore> commandBuffer, @NonNullDecl PlaceBlockEvent placeBlockEvent) {
        Ref<EntityStore> playerRef = archetypeChunk.getReferenceTo(index);
        // An invalid ref for the placing entity stops handling before any task is queued.
        if (!playerRef.isValid()) return;

        World world = store.getExternalData().getWorld();
        Vector3i targetPosition = placeBlockEvent.getTargetBlock();
        ItemStack itemStack = placeBlockEvent.getItemInHand();
        // The component lookup and updates happen in the queued task rather than during the event
        // call.
        world.execute(() -> {
            AdamantiteCageComponent adamantiteCageComponent = BlockUtil.getAdamantiteCageComponentBlock(world, targetPosition.x, targetPosition.y, targetPosition.z);
            // Blocks without a cage component end the task here.
            if (adamantiteCageComponent == null) return;


            BsonDocument metadataDocument = itemStack.getMetadata();
            // Without metadata, or without a captured name in it, no captured entity is set on the
            // cage.
            if (metadataDocument != null) {
                String capturedEntityName = ItemUtil.getCapturedEntityName(metadataDocument);
                if (capturedEntityName != null) {
                    adamantiteCageComponent.setCapturedEntity(capturedEntityName);
                }
            }

            BlockType blockType = BlockUtil.getBlockType(world, targetPosition.x, targetPosition.y, targetPosition.z);
            // A null block type ends the task before changeStateByEntity, even if a captured
            // entity name was already set above.
            if (blockType == null) return;
            // The item id is recorded only when the block type has an associated item.
            if (blockType.getItem() != null) {
                adamantiteCageComponent.setItemId(blockType.getItem().getId());
            }

            // The state change runs last, after the captured entity and the item id have been
            // applied.
            adamantiteCageComponent.changeStateByEntity(world, targetPosition.x, targetPosition.y, targetPosition.z);
        });
    }

    @Override
    public Query<EntityStore> getQuery() {
        return Archetype.empty();
    }

}
