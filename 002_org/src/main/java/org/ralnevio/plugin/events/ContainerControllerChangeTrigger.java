/*
 * Static listener for ContainerControllerChangeEvent. It resolves the block entity at the event's
 * position and notifies up to two components on that block. The display component is refreshed
 * first, then the item crate's soul item state. The two checks are independent, so a block
 * carrying both components gets both calls, in that order.
 */
package org.ralnevio.plugin.events;

import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.storage.ChunkStore;

import org.ralnevio.plugin.components.ContainerDisplayComponent;
import org.ralnevio.plugin.components.ItemCrateComponent;
import org.ralnevio.plugin.util.BlockUtil;

public class ContainerControllerChangeTrigger {

    public static void onContainerControllerChange(ContainerControllerChangeEvent event) {
        World world = event.getWorld();
        Store<ChunkStore> chunkStore = world.getChunkStore().getStore();

        int x = event.getTriggerPosition().x;
        int y = event.getTriggerPosition().y;
        int z = event.getTriggerPosition().z;
        Ref<ChunkStore> blockRef = BlockUtil.getBlockRef(world, x, y, z);
        // With no block entity, or a stale ref, there is nothing to notify and the event is
        // ignored.
        if (blockRef == null || !blockRef.isValid()) return;

        ContainerDisplayComponent containerDisplayComponent = chunkStore.getComponent(blockRef, ContainerDisplayComponent.getComponentType());
        if (containerDisplayComponent != null) {
            containerDisplayComponent.triggerItemContainerChangeEvent(world, x, y, z);
        }

        // This lookup runs even when a display component was found, because one block may carry
        // both components.
        ItemCrateComponent itemCrateComponent = chunkStore.getComponent(blockRef, ItemCrateComponent.getComponentType());
        if (itemCrateComponent != null) {
            itemCrateComponent.triggerSoulItemUpdate(world, x, y, z);
        }

    }

}
