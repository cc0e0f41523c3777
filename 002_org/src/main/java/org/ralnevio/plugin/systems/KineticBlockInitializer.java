/*
 * Keeps block-level kinetic networks in step as blocks with a kinetic component enter or leave the
 * chunk store. On add, it turns the block's section and packed index into world coordinates. Then,
 * on the world thread, it restores any saved component data and tries to rejoin the network
 * recorded under the block's generator identifier. If that fails, it links the block through its
 * stored parent neighbor or through adjacent connected blocks, spreading the link breadth-first,
 * and otherwise makes a generator the root of its own network or resets the block. On a non-unload
 * removal, it hands the block to KineticUtil for removal handling and later refreshes the position
 * and its former neighbors.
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
import com.hypixel.hytale.server.core.universe.world.chunk.section.ChunkSection;
import com.hypixel.hytale.server.core.universe.world.storage.ChunkStore;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Queue;
import java.util.Set;

import javax.annotation.Nonnull;

import org.joml.Vector3i;
import org.ralnevio.plugin.OrbitechPlugin;
import org.ralnevio.plugin.components.KineticComponent;
import org.ralnevio.plugin.components.KineticGeneratorComponent;
import org.ralnevio.plugin.protocol.KineticNeighbor;
import org.ralnevio.plugin.resources.KineticNetwork;
import org.ralnevio.plugin.resources.OrbitechBlockVersion;
import org.ralnevio.plugin.util.BlockUtil;
import org.ralnevio.plugin.util.KineticUtil;

/**
 * The class has no fields, so each callback works out its coordinates again from the block state
 * info. Shared state lives only in the store resources OrbitechBlockVersion and KineticNetwork and
 * in the components themselves.
 */
public class KineticBlockInitializer extends RefSystem<ChunkStore> {
    /**
     * The synchronous part only reads components through the command buffer and computes
     * coordinates. All network work is passed to world.execute, which captures reason, coordinates
     * and the component objects read here.
     */
    @Override
    public void onEntityAdded(@Nonnull Ref<ChunkStore> ref, @Nonnull AddReason reason, @Nonnull Store<ChunkStore> store, @Nonnull CommandBuffer<ChunkStore> commandBuffer) {
        if (!ref.isValid()) {
            return;
        }
        // Without block state info there is no section reference or local index, so no world
        // position can be derived.
        BlockModule.BlockStateInfo blockStateInfo = commandBuffer.getComponent(ref, BlockModule.BlockStateInfo.getComponentType());
        if (blockStateInfo == null) {
            return;
        }
        Ref<ChunkStore> section = blockStateInfo.getSectionRef();
        if (!section.isValid()){
            return;
        }
        // The section component supplies the section coordinates that are combined with the local
        // offsets below.
        ChunkSection chunkSection = commandBuffer.getComponent(section, ChunkSection.getComponentType());
        if (chunkSection == null) {
            return;
        }
        World world = ref.getStore().getExternalData().getWorld();
        KineticComponent kineticComponent = commandBuffer.getComponent(ref, KineticComponent.getComponentType());
        if (kineticComponent == null) {
            return;
        }
        // The block state index packs the block's local position inside its section. Each axis is
        // unpacked and then combined with the matching section coordinate to give a world
        // coordinate.
        int x = ChunkUtil.xFromIndex(blockStateInfo.getIndex());
        int y = ChunkUtil.yFromIndex(blockStateInfo.getIndex());
        int z = ChunkUtil.zFromIndex(blockStateInfo.getIndex());
        int worldX = ChunkUtil.worldCoordFromLocalCoord(chunkSection.getX(), x);
        int worldY  = ChunkUtil.worldCoordFromLocalCoord(chunkSection.getY(), y);
        int worldZ = ChunkUtil.worldCoordFromLocalCoord(chunkSection.getZ(), z);
        // This may be null for plain kinetic blocks. Every later use either checks it or passes it
        // on to connectToNeighbor.
        KineticGeneratorComponent kineticGeneratorComponent = commandBuffer.getComponent(ref, KineticGeneratorComponent.getComponentType());
        world.execute(() -> {
            // Load Kinetic Component data
            OrbitechBlockVersion blockVersion = store.getResource(OrbitechBlockVersion.getComponentType());
            // On LOAD, the first saved entry whose position equals this block is copied into the
            // components and then removed from the resource, so it is applied once. For any other
            // add reason, a leftover entry at this position is simply discarded.
            if (reason.equals(AddReason.LOAD)) {
                if (blockVersion.getBlockVersionData() != null) {
                    for(OrbitechBlockVersion.BlockVersionData blockVersionData : blockVersion.getBlockVersionData()) {
                        if (blockVersionData.getPosition() != null && blockVersionData.getPosition().equals(new Vector3i(worldX, worldY, worldZ))) {
                            if (blockVersionData.getKineticComponent() != null) {
                                kineticComponent.updateComponent(blockVersionData.getKineticComponent());
                            }
                            if (kineticGeneratorComponent != null && blockVersionData.getGeneratorComponent() != null) {
                                kineticGeneratorComponent.updateComponent(blockVersionData.getGeneratorComponent());
                            }
                            blockVersion.remove(blockVersionData.getPosition());
                            break;
                        }
                    }
                }
            } else {
                blockVersion.remove(new Vector3i(worldX, worldY, worldZ));
            }
            // Start Kinetic Network
            boolean hasGenerator = false;
            KineticNetwork kineticNetwork = store.getResource(KineticNetwork.getComponentType());
            // The block rejoins only if its identifier is still in KineticNetwork and that
            // network's root position equals the block's recorded parent generator position. A
            // missing identifier or a root mismatch resets the block's network data.
            if (kineticComponent.getParentGeneratorIdentifier() != null){
                if (kineticNetwork.getNetworks().containsKey(kineticComponent.getParentGeneratorIdentifier())){
                    KineticNetwork.NetworkData networkData = kineticNetwork.getNetworks().get(kineticComponent.getParentGeneratorIdentifier());
                    if (networkData != null){
                        if (networkData.getRootGeneratorPosition().equals(kineticComponent.getParentGeneratorPosition())){
                            // This is a linear scan of the network's node list for this position.
                            // The scan stops at the first match even when that node has no
                            // component, which leaves hasGenerator false.
                            for(KineticNetwork.KineticNode kineticNode : networkData.getNodeNetwork()) {
                                if (kineticNode.getPosition().equals(worldX, worldY, worldZ)) {
                                    if (kineticNode.getKineticComponent() != null) {
                                        kineticComponent.setSpeed(kineticNode.getKineticComponent().getSpeed());
                                        kineticComponent.setTheoricalSpeed(kineticNode.getKineticComponent().getTheoricalSpeed());
                                        kineticComponent.setPower(kineticNode.getKineticComponent().getPower());
                                        hasGenerator = true;
                                    }
                                    break;
                                }
                            }
                        }
                        else {
                            KineticUtil.resetKineticNetworkData(world, new Vector3i(worldX, worldY, worldZ), kineticComponent);
                        }
                        // Resource usage is recomputed whenever the network entry exists, whether
                        // the root matched or not.
                        KineticUtil.updateNetworkResourceUsage(world, kineticComponent.getParentGeneratorIdentifier());
                    }
                }
                else {
                    KineticUtil.resetKineticNetworkData(world, new Vector3i(worldX, worldY, worldZ), kineticComponent);
                }
            }
            if (!hasGenerator){
                // This path needs a stored parent neighbor whose own parent generator position is
                // set and differs from this block's. If that condition fails, or the connection is
                // refused, control falls through to the root-or-reset step below.
                if (kineticComponent.getRelativeParentNeighbor() != null){
                    KineticComponent neighborKineticComponent = BlockUtil.getKineticComponentBlock(world, kineticComponent.getRelativeParentNeighbor().x, kineticComponent.getRelativeParentNeighbor().y, kineticComponent.getRelativeParentNeighbor().z);
                    if (neighborKineticComponent != null && neighborKineticComponent.getParentGeneratorPosition() != null && !neighborKineticComponent.getParentGeneratorPosition().equals(kineticComponent.getParentGeneratorPosition())){
                        KineticGeneratorComponent neighborKineticGeneratorComponent = BlockUtil.getKineticGeneratorComponentBlock(world, neighborKineticComponent.getParentGeneratorPosition().x, neighborKineticComponent.getParentGeneratorPosition().y, neighborKineticComponent.getParentGeneratorPosition().z);
                        // If a generator still sits at the neighbor's parent position, a chain
                        // update from that generator rebuilds the links and nothing more is done
                        // here.
                        if (neighborKineticGeneratorComponent != null) {
                            neighborKineticGeneratorComponent.triggerChainUpdate(neighborKineticComponent.getParentGeneratorPosition().x, neighborKineticComponent.getParentGeneratorPosition().y, neighborKineticComponent.getParentGeneratorPosition().z, world);
                            return;
                        } else {
                            KineticGeneratorComponent blockGeneratorComponent = BlockUtil.getKineticGeneratorComponentBlock(world, worldX, worldY, worldZ);
                            boolean connectedSuccessfully = kineticComponent.connectToNeighbor(world, worldX, worldY, worldZ, kineticComponent.getRelativeParentNeighbor(), neighborKineticComponent, blockGeneratorComponent);
                            if (connectedSuccessfully) {
                                // This is a breadth-first walk from this block. A neighbor is
                                // skipped when dequeued or before being enqueued if the processed
                                // set already holds an equal KineticNeighbor, and a null result
                                // from propagateConnection ends that branch.
                                Set<KineticNeighbor> processedNeighbors = new HashSet<>();
                                Queue<KineticNeighbor> queue = new ArrayDeque<>();
                                queue.add(new KineticNeighbor(new Vector3i(worldX, worldY, worldZ), kineticComponent));
                                while (!queue.isEmpty()) {
                                    KineticNeighbor currentNeighbor = queue.poll();
                                    if (processedNeighbors.contains(currentNeighbor)) {
                                        continue;
                                    }
                                    List<KineticNeighbor> neighborsToProcess = currentNeighbor.getComponent().propagateConnection(world, currentNeighbor.getPosition().x, currentNeighbor.getPosition().y, currentNeighbor.getPosition().z);
                                    processedNeighbors.add(currentNeighbor);
                                    if (neighborsToProcess == null) {
                                        continue;
                                    }
                                    for (KineticNeighbor neighbor : neighborsToProcess) {
                                        if (!processedNeighbors.contains(neighbor)) {
                                            queue.add(neighbor);
                                        }
                                    }
                                }
                                // Usage is recounted for the identifier the block carries after
                                // connecting and propagating.
                                KineticUtil.updateNetworkResourceUsage(world, kineticComponent.getParentGeneratorIdentifier());
                                return;
                            }
                        }
                    }
                }
                else {
                    // With no stored parent neighbor, the block looks at adjacent blocks that
                    // KineticUtil considers validly connected.
                    List<KineticNeighbor> validNeighbors = KineticUtil.getValidConnectedNeighbors(world, worldX, worldY, worldZ, kineticComponent);
                    if (!validNeighbors.isEmpty()) {
                        // This collects distinct, non-null parent network identifiers among the
                        // neighbors. For example, neighbors in networks A, A and none give [A] and
                        // the block proceeds, while A and B give two entries and the block is
                        // broken, so two networks are never joined through it.
                        List<String> networks = new ArrayList<>();
                        for(KineticNeighbor validNeighbor : validNeighbors) {
                            if (validNeighbor.getComponent() == null || validNeighbor.getPosition() == null) {
                                continue;
                            }
                            if (validNeighbor.getComponent().getParentGeneratorIdentifier() == null || networks.contains(validNeighbor.getComponent().getParentGeneratorIdentifier())) {
                                continue;
                            }
                            networks.add(validNeighbor.getComponent().getParentGeneratorIdentifier());
                        }
                        if (networks.size() > 1) {
                            BlockUtil.breakBlockInPosition(world, worldX, worldY, worldZ, true);
                            return;
                        }
                        // Neighbors are tried in list order, and each is refreshed before the
                        // connection attempt. The first successful connection propagates and
                        // returns, so later neighbors are not tried.
                        for(KineticNeighbor validNeighbor : validNeighbors) {
                            if (validNeighbor.getComponent() == null || validNeighbor.getPosition() == null) {
                                continue;
                            }
                            validNeighbor.getComponent().triggerUpdate(world, validNeighbor.getPosition().x, validNeighbor.getPosition().y, validNeighbor.getPosition().z, false);
                            boolean connectedSuccessfully = kineticComponent.connectToNeighbor(world, worldX, worldY, worldZ, validNeighbor.getPosition(), validNeighbor.getComponent(), kineticGeneratorComponent);
                            if (connectedSuccessfully) {
                                // A generator that joins an existing network stops being a root
                                // and takes on the neighbor's network identifier.
                                if (kineticGeneratorComponent != null) {
                                    // Sobreescribe cualquier datos de root.
                                    kineticGeneratorComponent.setRootGenerator(false);
                                    kineticGeneratorComponent.setNetworkIdentifier(validNeighbor.getComponent().getParentGeneratorIdentifier());
                                }
                                // This is the same breadth-first propagation as the
                                // parent-neighbor path, starting from this block.
                                Set<KineticNeighbor> processedNeighbors = new HashSet<>();
                                Queue<KineticNeighbor> queue = new ArrayDeque<>();
                                queue.add(new KineticNeighbor(new Vector3i(worldX, worldY, worldZ), kineticComponent));

                                while (!queue.isEmpty()) {
                                    KineticNeighbor currentNeighbor = queue.poll();
                                    if (processedNeighbors.contains(currentNeighbor)) {
                                        continue;
                                    }
                                    List<KineticNeighbor> neighborsToProcess = currentNeighbor.getComponent().propagateConnection(world, currentNeighbor.getPosition().x, currentNeighbor.getPosition().y, currentNeighbor.getPosition().z);
                                    processedNeighbors.add(currentNeighbor);
                                    if (neighborsToProcess == null) {
                                        continue;
                                    }
                                    for (KineticNeighbor neighbor : neighborsToProcess) {
                                        if (!processedNeighbors.contains(neighbor)) {
                                            queue.add(neighbor);
                                        }
                                    }
                                }

                                // The neighbor's component is read again from the world and
                                // refreshed after propagation has changed the network around it.
                                KineticComponent neighborComponent = BlockUtil.getKineticComponentBlock(world, validNeighbor.getPosition().x, validNeighbor.getPosition().y, validNeighbor.getPosition().z);
                                if (neighborComponent != null){
                                    neighborComponent.triggerUpdate(world, validNeighbor.getPosition().x, validNeighbor.getPosition().y, validNeighbor.getPosition().z, false);
                                }
                                KineticUtil.updateNetworkResourceUsage(world, kineticComponent.getParentGeneratorIdentifier());
                                return;
                            }
                        }
                    }
                }
                // This is reached when the block was not restored from its network and no
                // connection succeeded. A generator becomes the root of its own network: its
                // parent neighbor and parent position both point to itself, it uses its own
                // identifier, and it starts a chain update. Any other block has its network data
                // reset.
                if (kineticGeneratorComponent != null){
                    kineticGeneratorComponent.setRootGenerator(true);
                    kineticComponent.setRelativeParentNeighbor(new Vector3i(worldX, worldY, worldZ));
                    kineticComponent.setParentGeneratorPosition(new Vector3i(worldX, worldY, worldZ));
                    kineticComponent.setParentGeneratorIdentifier(kineticGeneratorComponent.getNetworkIdentifier());
                    kineticGeneratorComponent.triggerChainUpdate(worldX, worldY, worldZ, world);
                }
                else {
                    KineticUtil.resetKineticNetworkData(world, new Vector3i(worldX, worldY, worldZ), kineticComponent);
                }
            } else {
                // A block restored from its recorded network only needs to refresh its own state.
                kineticComponent.triggerUpdate(world, worldX, worldY, worldZ, false);
            }
        });
    }

    /**
     * UNLOAD is ignored, so chunk unloading leaves network data untouched. Any other removal
     * reason takes the block out of its network.
     */
    @Override
    public void onEntityRemove(@Nonnull Ref<ChunkStore> ref, @Nonnull RemoveReason reason, @Nonnull Store<ChunkStore> store, @Nonnull CommandBuffer<ChunkStore> commandBuffer) {
        if (reason.equals(RemoveReason.UNLOAD)){
            return;
        }
        BlockModule.BlockStateInfo blockStateInfo = commandBuffer.getComponent(ref, BlockModule.BlockStateInfo.getComponentType());
        if (blockStateInfo == null) {
            return;
        }
        Ref<ChunkStore> section = blockStateInfo.getSectionRef();
        if (!section.isValid()){
            return;
        }
        ChunkSection chunkSection = commandBuffer.getComponent(section, ChunkSection.getComponentType());
        if (chunkSection == null) {
            return;
        }
        World world = ref.getStore().getExternalData().getWorld();
        int x = ChunkUtil.xFromIndex(blockStateInfo.getIndex());
        int y = ChunkUtil.yFromIndex(blockStateInfo.getIndex());
        int z = ChunkUtil.zFromIndex(blockStateInfo.getIndex());
        int worldX = ChunkUtil.worldCoordFromLocalCoord(chunkSection.getX(), x);
        int worldY  = ChunkUtil.worldCoordFromLocalCoord(chunkSection.getY(), y);
        int worldZ = ChunkUtil.worldCoordFromLocalCoord(chunkSection.getZ(), z);
        KineticComponent kineticComponent = commandBuffer.getComponent(ref, KineticComponent.getComponentType());
        if (kineticComponent != null) {
            // Removal handling runs at once with the live store. The connected neighbors are
            // collected now, before the deferred task runs.
            KineticUtil.handleComponentRemoval(world, new Vector3i(worldX, worldY, worldZ), kineticComponent, store);
            List<KineticNeighbor> neighbors = KineticUtil.getValidConnectedNeighbors(world, worldX, worldY, worldZ, kineticComponent);
            // The deferred task refreshes whatever kinetic component is found at the position by
            // then, if any, and then each neighbor captured above that has both a position and a
            // component.
            world.execute(() -> {
                KineticComponent component = BlockUtil.getKineticComponentBlock(world, worldX , worldY, worldZ);
                if (component != null) {
                    component.triggerUpdate(world, worldX, worldY, worldZ, false);
                }
                for (KineticNeighbor neighbor : neighbors) {
                    if (neighbor.getPosition() != null && neighbor.getComponent() != null) {
                        neighbor.getComponent().triggerUpdate(world, neighbor.getPosition().x, neighbor.getPosition().y, neighbor.getPosition().z, false);
                    }
                }
            });
        }
    }

    @Override
    public Query<ChunkStore> getQuery() {
        // Only block entities that have both block state info and the plugin's kinetic component
        // type reach these callbacks.
        return Query.and(BlockModule.BlockStateInfo.getComponentType(), OrbitechPlugin.get().getKineticComponentType());
    }
}
