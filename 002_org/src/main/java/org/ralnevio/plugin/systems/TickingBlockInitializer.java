/*
 * When a machine-type block entity is added, flags its block as ticking in its block section and
 * sets up processing containers. A machine-type entity here is one with block state info and at
 * least one of eight machine component types. The method reads all eight components and stops if
 * none is present. It finds the world position, then looks the section ref up again through the
 * world's chunk store at those coordinates. It reads the BlockSection from the store and sets the
 * ticking flag. A processing container is then initialized, followed by an item transporter that
 * shares the same block. Removal does nothing, so the ticking flag is never cleared here.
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
import com.hypixel.hytale.server.core.modules.block.BlockModule;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.chunk.section.BlockSection;
import com.hypixel.hytale.server.core.universe.world.chunk.section.ChunkSection;
import com.hypixel.hytale.server.core.universe.world.storage.ChunkStore;

import javax.annotation.Nonnull;

import org.ralnevio.plugin.components.BenchMachine;
import org.ralnevio.plugin.components.ChuteComponent;
import org.ralnevio.plugin.components.ContainerControllerComponent;
import org.ralnevio.plugin.components.ItemTransportComponent;
import org.ralnevio.plugin.components.KineticBenchComponent;
import org.ralnevio.plugin.components.PackagerComponent;
import org.ralnevio.plugin.components.ProcessingContainer;
import org.ralnevio.plugin.components.StateChainControllerComponent;

public class TickingBlockInitializer extends RefSystem<ChunkStore> {

    @Override
    public void onEntityAdded(@Nonnull Ref<ChunkStore> ref, @Nonnull AddReason addReason, @Nonnull Store<ChunkStore> store, @Nonnull CommandBuffer<ChunkStore> commandBuffer) {
        // Block state info gives the section ref and packed index; without a valid section ref the
        // position can't be found.
        BlockModule.BlockStateInfo blockStateInfo = commandBuffer.getComponent(ref, BlockModule.BlockStateInfo.getComponentType());

        if (blockStateInfo == null) return;
        if (!blockStateInfo.getSectionRef().isValid()) return;

        // Each of the eight components is read separately because several may sit on one block.
        // For example, a block with both a processing container and an item transport component
        // gets both set up below.
        ChuteComponent chuteBlock = commandBuffer.getComponent(ref, ChuteComponent.getComponentType());
        ItemTransportComponent itemTransportBlock = commandBuffer.getComponent(ref, ItemTransportComponent.getComponentType());
        KineticBenchComponent kineticBenchBlock = commandBuffer.getComponent(ref, KineticBenchComponent.getComponentType());
        PackagerComponent packagerBlock = commandBuffer.getComponent(ref, PackagerComponent.getComponentType());
        BenchMachine benchMachine = commandBuffer.getComponent(ref, BenchMachine.getComponentType());
        ProcessingContainer processingContainer = commandBuffer.getComponent(ref, ProcessingContainer.getComponentType());
        ContainerControllerComponent containerBlock = commandBuffer.getComponent(ref, ContainerControllerComponent.getComponentType());
        StateChainControllerComponent stateChainControllerBlock = commandBuffer.getComponent(ref, StateChainControllerComponent.getComponentType());

        // This repeats the query's or-group. The list here, the query and TickingBlockSystem's
        // tick and query should name the same eight types, or a block could match without being
        // set up.
        if (chuteBlock != null || kineticBenchBlock != null
                || packagerBlock != null || itemTransportBlock != null || benchMachine != null
                || processingContainer != null || containerBlock != null || stateChainControllerBlock != null) {

            World world = store.getExternalData().getWorld();

            // The chunk section gives the section coordinates used to turn the local x, y and z
            // into world coordinates.
            ChunkSection chunkSection = commandBuffer.getComponent(blockStateInfo.getSectionRef(), ChunkSection.getComponentType());
            if (chunkSection == null) return;

            int x = ChunkUtil.xFromIndex(blockStateInfo.getIndex());
            int y = ChunkUtil.yFromIndex(blockStateInfo.getIndex());
            int z = ChunkUtil.zFromIndex(blockStateInfo.getIndex());

            int globalX = ChunkUtil.worldCoordFromLocalCoord(chunkSection.getX(), x);
            int globalY = ChunkUtil.worldCoordFromLocalCoord(chunkSection.getY(), y);
            int globalZ = ChunkUtil.worldCoordFromLocalCoord(chunkSection.getZ(), z);

            // The section ref is looked up again from world coordinates through the world's chunk
            // store, not taken from block state info. If the chunk store has no section at that
            // position, the method stops.
            Ref<ChunkStore> sectionRef = world.getChunkStore().getChunkSectionReferenceAtBlock(globalX, globalY, globalZ);
            if (sectionRef == null) return;

            // BlockSection is read from the store, while the other components here come from the
            // command buffer.
            BlockSection blockSection = store.getComponent(sectionRef, BlockSection.getComponentType());
            if (blockSection == null) return;

            // The flag is set using world coordinates, not the local x, y and z. For chute,
            // kinetic bench, packager, bench machine, container controller and state chain
            // controller, this is the only setup done here.
            blockSection.setTicking(globalX, globalY, globalZ, true);

            if (processingContainer != null) {
                // The container is initialized first because the transporter below receives it as
                // an argument.
                processingContainer.initialize(world);

                // A transporter is initialized only when the same block also has a processing
                // container. A transport block without one gets just the ticking flag.
                if (itemTransportBlock != null) {
                    itemTransportBlock.initializeTransporter(world, processingContainer);
                }
            }
        }
    }

    @Override
    public void onEntityRemove(@Nonnull Ref<ChunkStore> ref, @Nonnull RemoveReason removeReason, @Nonnull Store<ChunkStore> store, @Nonnull CommandBuffer<ChunkStore> commandBuffer) {
    }

    @Override
    public Query<ChunkStore> getQuery() {
        // Matches block state info plus any one of the eight machine component types, the same set
        // that onEntityAdded checks.
        return Query.and(BlockModule.BlockStateInfo.getComponentType(),
              Query.or(ChuteComponent.getComponentType(),
                ItemTransportComponent.getComponentType(),
                KineticBenchComponent.getComponentType(),
                PackagerComponent.getComponentType(),
                BenchMachine.getComponentType(),
                ProcessingContainer.getComponentType(), ContainerControllerComponent.getComponentType(),
                StateChainControllerComponent.getComponentType()));
    }
}
