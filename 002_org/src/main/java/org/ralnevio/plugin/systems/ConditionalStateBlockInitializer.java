/*
 * Turns the addition of a block with a conditional block state into an
 * OnConditionalBlockPlaceEvent. Once the block's section is valid and the component is present,
 * the block's local index and its section position give world coordinates. The event is then sent
 * on the server event bus with the world and that position, so listeners can act on the block.
 * Removing the block does nothing here.
 */
package org.ralnevio.plugin.systems;

import com.hypixel.hytale.component.AddReason;
import com.hypixel.hytale.component.CommandBuffer;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.RemoveReason;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.component.query.Query;
import com.hypixel.hytale.component.system.RefSystem;
import com.hypixel.hytale.math.util.ChunkUtil;
import com.hypixel.hytale.server.core.HytaleServer;
import com.hypixel.hytale.server.core.modules.block.BlockModule;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.chunk.section.ChunkSection;
import com.hypixel.hytale.server.core.universe.world.storage.ChunkStore;

import javax.annotation.Nonnull;

import org.joml.Vector3i;
import org.ralnevio.plugin.components.ConditionalBlockStateComponent;
import org.ralnevio.plugin.events.OnConditionalBlockPlaceEvent;

public class ConditionalStateBlockInitializer extends RefSystem<ChunkStore> {

    @Override
    public void onEntityAdded(@Nonnull Ref<ChunkStore> ref, @Nonnull AddReason addReason, @Nonnull Store<ChunkStore> store, @Nonnull CommandBuffer<ChunkStore> commandBuffer) {
        BlockModule.BlockStateInfo blockStateInfo = commandBuffer.getComponent(ref, BlockModule.BlockStateInfo.getComponentType());
        if (blockStateInfo == null) {
            return;
        }

        if (!blockStateInfo.getSectionRef().isValid()) {
            return;
        }

        ChunkSection chunkSection = commandBuffer.getComponent(blockStateInfo.getSectionRef(), ChunkSection.getComponentType());

        if (chunkSection == null) {
            return;
        }

        final World world = ref.getStore().getExternalData().getWorld();
        // The component is fetched only to confirm it is present; none of its data goes into the
        // event.
        ConditionalBlockStateComponent blockComp = commandBuffer.getComponent(ref, ConditionalBlockStateComponent.getComponentType());
        if (blockComp == null) {
            return;
        }

        // Local coordinates come from the packed block index and are offset by the section
        // coordinates to reach world space.
        int x = ChunkUtil.xFromIndex(blockStateInfo.getIndex());
        int y = ChunkUtil.yFromIndex(blockStateInfo.getIndex());
        int z = ChunkUtil.zFromIndex(blockStateInfo.getIndex());
        var globalBlockX = ChunkUtil.worldCoordFromLocalCoord(chunkSection.getX(), x);
        var globalBlockY = ChunkUtil.worldCoordFromLocalCoord(chunkSection.getY(), y);
        var globalBlockZ = ChunkUtil.worldCoordFromLocalCoord(chunkSection.getZ(), z);

        // Generate the event.
        OnConditionalBlockPlaceEvent event = new OnConditionalBlockPlaceEvent(world, new Vector3i(globalBlockX, globalBlockY, globalBlockZ));
        HytaleServer.get().getEventBus().dispatchFor(OnConditionalBlockPlaceEvent.class).dispatch(event);
    }

    @Override
    public void onEntityRemove(@Nonnull Ref ref, @Nonnull RemoveReason removeReason, @Nonnull Store store,
                               @Nonnull CommandBuffer commandBuffer) {

    }

    @Override
    public Query<ChunkStore> getQuery() {
        return Query.and(
                BlockModule.BlockStateInfo.getComponentType(),
                ConditionalBlockStateComponent.getComponentType()
        );
    }
}
