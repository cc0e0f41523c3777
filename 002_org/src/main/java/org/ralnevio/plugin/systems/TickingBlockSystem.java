/*
 * Advances every machine-type block by one tick, meaning any block with block state info and at
 * least one of eight machine component types. All eight components are read, and the method stops
 * if none is present. It then finds the block's world position from its section ref and packed
 * index. Each present component's work is called in a fixed order: item transport, chute, kinetic
 * bench, packager, bench machine, processing container, container controller and state chain
 * controller. Packager, bench machine and processing container also advance either a processing
 * timer or a cooldown timer by dt. The eight types match those set up by TickingBlockInitializer.
 */
package org.ralnevio.plugin.systems;

import com.hypixel.hytale.component.ArchetypeChunk;
import com.hypixel.hytale.component.CommandBuffer;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.component.query.Query;
import com.hypixel.hytale.component.system.tick.EntityTickingSystem;
import com.hypixel.hytale.math.util.ChunkUtil;
import com.hypixel.hytale.server.core.modules.block.BlockModule;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.chunk.section.ChunkSection;
import com.hypixel.hytale.server.core.universe.world.storage.ChunkStore;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.ralnevio.plugin.components.BenchMachine;
import org.ralnevio.plugin.components.ChuteComponent;
import org.ralnevio.plugin.components.ContainerControllerComponent;
import org.ralnevio.plugin.components.ItemTransportComponent;
import org.ralnevio.plugin.components.KineticBenchComponent;
import org.ralnevio.plugin.components.PackagerComponent;
import org.ralnevio.plugin.components.ProcessingContainer;
import org.ralnevio.plugin.components.StateChainControllerComponent;

public class TickingBlockSystem extends EntityTickingSystem<ChunkStore> {

    @Override
    public void tick(float dt, int index, @Nonnull ArchetypeChunk<ChunkStore> archetypeChunk, @Nonnull Store<ChunkStore> store, @Nonnull CommandBuffer<ChunkStore> commandBuffer) {
        // All eight are fetched up front because one block may carry several. Each present one
        // gets its own call below, on the same tick and at the same position.
        ItemTransportComponent itemTransportComponent = archetypeChunk.getComponent(index, ItemTransportComponent.getComponentType());
        ChuteComponent chuteComponent = archetypeChunk.getComponent(index, ChuteComponent.getComponentType());
        KineticBenchComponent kineticMachineComponent = archetypeChunk.getComponent(index, KineticBenchComponent.getComponentType());
        PackagerComponent packagerComponent = archetypeChunk.getComponent(index, PackagerComponent.getComponentType());
        BenchMachine benchMachine = archetypeChunk.getComponent(index, BenchMachine.getComponentType());
        ProcessingContainer processingContainer = archetypeChunk.getComponent(index, ProcessingContainer.getComponentType());
        ContainerControllerComponent containerControllerComponent = archetypeChunk.getComponent(index, ContainerControllerComponent.getComponentType());
        StateChainControllerComponent stateChainControllerComponent = archetypeChunk.getComponent(index, StateChainControllerComponent.getComponentType());

        // Stops before any position lookup when the block has none of the eight components.
        if (chuteComponent == null && kineticMachineComponent == null && packagerComponent == null && itemTransportComponent == null && benchMachine == null && processingContainer == null && containerControllerComponent == null && stateChainControllerComponent == null) return;

        BlockModule.BlockStateInfo blockStateInfo = archetypeChunk.getComponent(index, BlockModule.BlockStateInfo.getComponentType());
        if (blockStateInfo == null) return;
        // An invalid section ref can't be used for the chunk section lookup, so the block is
        // skipped this tick.
        if (!blockStateInfo.getSectionRef().isValid()) return;

        ChunkSection chunkSection = commandBuffer.getComponent(blockStateInfo.getSectionRef(), ChunkSection.getComponentType());
        if (chunkSection == null) return;

        World world = store.getExternalData().getWorld();
        // The packed index is split into local x, y and z, and each is offset by the section's
        // coordinate to get the world position shared by every call below.
        int x = ChunkUtil.xFromIndex(blockStateInfo.getIndex());
        int y = ChunkUtil.yFromIndex(blockStateInfo.getIndex());
        int z = ChunkUtil.zFromIndex(blockStateInfo.getIndex());

        int globalX = ChunkUtil.worldCoordFromLocalCoord(chunkSection.getX(), x);
        int globalY = ChunkUtil.worldCoordFromLocalCoord(chunkSection.getY(), y);
        int globalZ = ChunkUtil.worldCoordFromLocalCoord(chunkSection.getZ(), z);

        // Only the item transport action and the state chain controller receive dt; the chute and
        // kinetic bench actions get position and world alone.
        if (itemTransportComponent != null) itemTransportComponent.runBlockAction(globalX, globalY, globalZ, world, dt);
        if (chuteComponent != null) chuteComponent.runReadItemsAction(globalX, globalY, globalZ, world);
        if (kineticMachineComponent != null) kineticMachineComponent.runBlockAction(globalX, globalY, globalZ, world);
        // The packager's action runs before its timers, so any change the action makes to its
        // processing or cooldown state is what the checks below see. Processing takes priority: if
        // the packager is processing, only that timer advances this tick, and cooldown advances
        // only when it is not processing.
        if (packagerComponent != null) {
            packagerComponent.runBlockAction(globalX, globalY, globalZ, world);
            if (packagerComponent.isProcessing()) {
                packagerComponent.updateProcessingTime(world, globalX, globalY, globalZ, dt);
            } else if (packagerComponent.isOnCooldown()) {
                packagerComponent.updateCooldownTime(world, globalX, globalY, globalZ, dt);
            }
        }

        // The bench machine follows the same pattern as the packager: action first, then only one
        // of the processing or cooldown timers advanced by dt.
        if (benchMachine != null) {
            benchMachine.runBlockAction(world, globalX, globalY, globalZ);

            if (benchMachine.isProcessing()) {
                benchMachine.updateProcessingTime(world, globalX, globalY, globalZ, dt);
            } else if (benchMachine.isOnCooldown()) {
                benchMachine.updateCooldownTime(world, globalX, globalY, globalZ, dt);
            }
        }

        // The processing container has no block action here. Only its timers advance, with
        // processing again taking priority over cooldown.
        if (processingContainer != null) {
            if (processingContainer.isProcessing()) {
                processingContainer.updateProcessingTime(world, globalX, globalY, globalZ, dt);
            } else if (processingContainer.isOnCooldown()) {
                processingContainer.updateCooldownTime(world, globalX, globalY, globalZ, dt);
            }
        }

        if (containerControllerComponent != null) {
            // The container controller's action takes world and position but not dt.
            containerControllerComponent.runBlockAction(world, globalX, globalY, globalZ);
        }

        if (stateChainControllerComponent != null) {
            // The state chain controller receives dt with its action and runs last in the fixed
            // order.
            stateChainControllerComponent.runBlockAction(world, globalX, globalY, globalZ, dt);
        }
    }

    @Nullable
    @Override
    public Query<ChunkStore> getQuery() {
        // Matches block state info plus any one of the eight types; the null checks in tick find
        // which ones a given block has.
        return Query.and(BlockModule.BlockStateInfo.getComponentType(),
              Query.or(ItemTransportComponent.getComponentType(),
                ChuteComponent.getComponentType(),
                KineticBenchComponent.getComponentType(),
                PackagerComponent.getComponentType(),
                BenchMachine.getComponentType(),
                ProcessingContainer.getComponentType(),
                ContainerControllerComponent.getComponentType(),
                StateChainControllerComponent.getComponentType()));
    }
}
