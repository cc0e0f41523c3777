package org.ralnevio.plugin.components;

import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.codec.KeyedCodec;
import com.hypixel.hytale.codec.builder.BuilderCodec;
import com.hypixel.hytale.codec.codecs.array.ArrayCodec;
import com.hypixel.hytale.codec.codecs.map.MapCodec;
import com.hypixel.hytale.codec.schema.metadata.ui.UIDisplayMode;
import com.hypixel.hytale.component.Component;
import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.server.core.asset.type.blocktype.config.RotationTuple;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.storage.ChunkStore;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nonnull;

import org.joml.Vector3i;
import org.ralnevio.plugin.OrbitechPlugin;
import org.ralnevio.plugin.protocol.BlockRequirement;
import org.ralnevio.plugin.protocol.KineticNeighbor;
import org.ralnevio.plugin.resources.KineticNetwork;
import org.ralnevio.plugin.resources.OrbitechFastAccessKineticNetwork;
import org.ralnevio.plugin.util.BlockUtil;
import org.ralnevio.plugin.util.KineticUtil;

/**
 * Component for kinetic power generators in the Orbitech network.
 *
 * This class represents generators that produce kinetic power for the mechanical network.
 * Generators can be the root of a power network and distribute power through connected
 * KineticComponent blocks. The generator performs calculations for total power and capacity
 * across the entire network.
 *
 * Key features:
 * - Network root identification
 * - Total capacity and power calculation across the network
 * - Network overload handling
 * - Batch update operations for network management
 * - Network order building for proper propagation
 *
 * @see KineticComponent
 * @see KineticNetwork
 * @see OrbitechFastAccessKineticNetwork
 */
public class KineticGeneratorComponent implements Component<ChunkStore> {
    /**
     * Indicates if the generator is overloaded
     */
    protected boolean overloaded = false;

    /**
     * Indicates if the generator should ignore block requirements
     */
    protected boolean ignoreRequirements = false;

    /**
     * Current rotation speed of the generator
     */
    protected float currentSpeed = 0;

    /**
     * Original speed configuration (base rotation speed)
     */
    protected float originalSpeed = 1;

    /**
     * Total network capacity handled by this generator
     */
    protected float totalCapacity = 0;

    /**
     * Total power currently being produced
     */
    protected float totalPower = 0;

    /**
     * Requirements for generator operation (e.g., required blocks)
     */
    protected Map<String, BlockRequirement[]> blockRequirements;

    /**
     * Indicates if this generator is the root of a network
     */
    protected boolean rootGenerator = false;

    /**
     * Flag indicating if the network is being updated (prevents recursive updates)
     */
    protected boolean updatingNetwork = false;

    /**
     * Unique identifier for the network this generator belongs to
     */
    protected String networkIdentifier;

    /**
     * Codec for persistence of the full generator data
     */
    public static final BuilderCodec<KineticGeneratorComponent> CODEC = BuilderCodec.builder(KineticGeneratorComponent.class, KineticGeneratorComponent::new)
        .append(new KeyedCodec<>("Overloaded", Codec.BOOLEAN),
            (kineticGeneratorComponent, b) -> kineticGeneratorComponent.overloaded = b,
            kineticGeneratorComponent -> kineticGeneratorComponent.overloaded)
            .documentation("Controls if the generator component is overloaded")
            .add()
        .append(new KeyedCodec<>("IgnoreRequirements", Codec.BOOLEAN),
            (kineticGeneratorComponent, b) -> kineticGeneratorComponent.ignoreRequirements = b,
            kineticGeneratorComponent -> kineticGeneratorComponent.ignoreRequirements)
                .documentation("Defines if the generator ignores the block requirements.")
                .add()
        .append(new KeyedCodec<>("CurrentSpeed", Codec.FLOAT),
            (kineticGeneratorComponent, b) -> kineticGeneratorComponent.currentSpeed = b,
            kineticGeneratorComponent -> kineticGeneratorComponent.currentSpeed)
                .metadata(UIDisplayMode.HIDDEN)
                .add()
        .append(new KeyedCodec<>("TotalCapacity", Codec.FLOAT),
            (kineticGeneratorComponent, b) -> kineticGeneratorComponent.totalCapacity = b,
            kineticGeneratorComponent -> kineticGeneratorComponent.totalCapacity)
                .metadata(UIDisplayMode.HIDDEN)
                .add()
        .append(new KeyedCodec<>("TotalPower", Codec.FLOAT),
            (kineticGeneratorComponent, b) -> kineticGeneratorComponent.totalPower = b,
            kineticGeneratorComponent -> kineticGeneratorComponent.totalPower)
                .metadata(UIDisplayMode.HIDDEN)
                .add()
        .append(new KeyedCodec<>("OriginalSpeed", Codec.FLOAT),
            (kineticGeneratorComponent, b) -> kineticGeneratorComponent.originalSpeed = b,
            kineticGeneratorComponent -> kineticGeneratorComponent.originalSpeed)
                .documentation("Defined the base speed of the generator to power the network when is the root.")
                .add()
        .append(new KeyedCodec<>("BlockRequirements", new MapCodec<>(new ArrayCodec<>(BlockRequirement.CODEC, BlockRequirement[]::new), HashMap::new)),
            (kineticGeneratorComponent, b) -> kineticGeneratorComponent.blockRequirements = b,
            kineticGeneratorComponent -> kineticGeneratorComponent.blockRequirements)
                .documentation("""
                Block requirements are a set of blocks and positions required to be present for the generator to work.
                Each list is checked individually, every block present on the list must be present to be valid.""")
                .add()
        .append(new KeyedCodec<>("RootGenerator", Codec.BOOLEAN),
            (kineticGeneratorComponent, b) -> kineticGeneratorComponent.rootGenerator = b,
            kineticGeneratorComponent -> kineticGeneratorComponent.rootGenerator)
                .metadata(UIDisplayMode.HIDDEN)
                .add()
        .append(new KeyedCodec<>("NetworkIdentifier", Codec.STRING),
            (kineticGeneratorComponent, b) -> kineticGeneratorComponent.networkIdentifier = b,
            kineticGeneratorComponent -> kineticGeneratorComponent.networkIdentifier)
                .metadata(UIDisplayMode.HIDDEN)
                .add()
    .build();

    /**
     * Compact codec with short keys for network transmission
     */
    public static final BuilderCodec<KineticGeneratorComponent> NETWORK_CODEC = BuilderCodec.builder(KineticGeneratorComponent.class, KineticGeneratorComponent::new)
            .append(new KeyedCodec<>("O", Codec.BOOLEAN),
                    (kineticGeneratorComponent, b) -> kineticGeneratorComponent.overloaded = b,
                    kineticGeneratorComponent -> kineticGeneratorComponent.overloaded)
                .documentation("Controls if the generator component is overloaded")
                .add()
            .append(new KeyedCodec<>("C", Codec.FLOAT),
                    (kineticGeneratorComponent, b) -> kineticGeneratorComponent.totalCapacity = b,
                    kineticGeneratorComponent -> kineticGeneratorComponent.totalCapacity)
                .metadata(UIDisplayMode.HIDDEN)
                .add()
            .append(new KeyedCodec<>("P", Codec.FLOAT),
                    (kineticGeneratorComponent, b) -> kineticGeneratorComponent.totalPower = b,
                    kineticGeneratorComponent -> kineticGeneratorComponent.totalPower)
                .metadata(UIDisplayMode.HIDDEN)
                .add()
            .append(new KeyedCodec<>("S", Codec.FLOAT),
                    (kineticGeneratorComponent, b) -> kineticGeneratorComponent.originalSpeed = b,
                    kineticGeneratorComponent -> kineticGeneratorComponent.originalSpeed)
                .metadata(UIDisplayMode.HIDDEN)
                .add()
            .append(new KeyedCodec<>("R", Codec.BOOLEAN),
                    (kineticGeneratorComponent, b) -> kineticGeneratorComponent.rootGenerator = b,
                    kineticGeneratorComponent -> kineticGeneratorComponent.rootGenerator)
                .metadata(UIDisplayMode.HIDDEN)
                .add()
            .append(new KeyedCodec<>("I", Codec.STRING),
                    (kineticGeneratorComponent, b) -> kineticGeneratorComponent.networkIdentifier = b,
                    kineticGeneratorComponent -> kineticGeneratorComponent.networkIdentifier)
                .metadata(UIDisplayMode.HIDDEN)
                .add()
            .build();

    /**
     * Protected constructor used by the codecs and for cloning
     */
    protected KineticGeneratorComponent() {}

    /**
     * Main constructor of the generator component
     *
     * @param overloaded Indicates if the generator is overloaded
     * @param ignoreRequirements Indicates if the generator ignores block requirements
     * @param currentSpeed Current rotation speed of the generator
     * @param originalSpeed Base speed of the generator
     * @param totalCapacity Total network capacity
     * @param totalPower Total power produced
     * @param blockRequirements Requirements for generator operation
     * @param rootGenerator Indicates if it's the root generator of the network
     * @param networkIdentifier Network identifier
     */
    public KineticGeneratorComponent(boolean overloaded, boolean ignoreRequirements,
                                     float currentSpeed, float originalSpeed,
                                     float totalCapacity, float totalPower,
                                     Map<String, BlockRequirement[]> blockRequirements,
                                     boolean rootGenerator, String networkIdentifier) {
        this.overloaded = overloaded;
        this.ignoreRequirements = ignoreRequirements;
        this.currentSpeed = currentSpeed;
        this.originalSpeed = originalSpeed;
        this.totalCapacity = totalCapacity;
        this.totalPower = totalPower;
        // The map is stored by reference. Only clone() copies it.
        this.blockRequirements = blockRequirements;
        this.rootGenerator = rootGenerator;
        this.networkIdentifier = networkIdentifier;
    }

    /**
     * Updates important fields of the component from another instance.
     * Preserves state like updating network and current speed.
     *
     * @param other Source component for updating values
     */
    public void updateComponent(KineticGeneratorComponent other) {
        // Only the fields that NETWORK_CODEC carries are copied, minus rootGenerator.
        // currentSpeed, updatingNetwork, ignoreRequirements, rootGenerator and blockRequirements
        // keep their current values.
        this.setOverloaded(other.isOverloaded());
        this.setTotalCapacity(other.getTotalCapacity());
        this.setTotalPower(other.getTotalPower());
        this.setOriginalSpeed(other.getOriginalSpeed());
        this.setNetworkIdentifier(other.getNetworkIdentifier());
    }

    /**
     * Executes block action for the generator.
     * Only processes if the block is a root generator.
     * Checks requirements and updates fast access network.
     *
     * @param dt Delta time since last tick
     * @param x X coordinate of the block
     * @param y Y coordinate of the block
     * @param z Z coordinate of the block
     * @param world World where the block is located
     */
    public void runBlockAction(float dt, int x, int y, int z, World world) {
        if (!this.isRootGenerator()) {
            return; // Only root generators execute logic
        }

        // The reference is resolved and checked before queuing. The queued task reuses it and
        // reads components only when it runs.
        Ref<ChunkStore> blockRef = BlockUtil.getBlockRef(world, x, y, z);
        if (blockRef == null || !blockRef.isValid()) {
            return;
        }

        world.execute(() -> {
            Store<ChunkStore> chunkStore = world.getChunkStore().getStore();
            KineticComponent kineticComponent = chunkStore.getComponent(blockRef, KineticComponent.getComponentType());
            if (kineticComponent == null) {
                return; // No kinetic component, nothing to do
            }

            boolean requirementsMet = true; // Flag for fast access

            // Speed logic based on requirements
            if (!this.isOverloaded() && !this.isIgnoreRequirements()) {
                // Reached only when not overloaded and requirements are not ignored. Otherwise the
                // kinetic component's speed is left unchanged and requirementsMet stays true.
                if (this.getBlockRequirements() != null && !this.getBlockRequirements().isEmpty()) {
                    GeneratorState requirementState = checkGeneratorRequirements(world, x, y, z, this);

                    // Starting requires both a matching orientation and a passing group. When no
                    // entry fits the rotation at all, speed is set to originalSpeed without
                    // touching theoretical speed, and requirementsMet stays true.
                    if (requirementState.isMatchingOrientation() && requirementState.isCanStart()) {
                        // Requirements met: activate
                        if (requirementState.isInvertSpeed()) {
                            // Speeds are written only when they differ, so the comparison with
                            // currentSpeed below sees a change only on a real transition. Inverted
                            // requirements run the generator at the negated base speed, for
                            // example -1 for originalSpeed 1.
                            if (kineticComponent.getSpeed() != -this.getOriginalSpeed()) {
                                kineticComponent.setSpeed(-this.getOriginalSpeed());
                                kineticComponent.setTheoricalSpeed(-this.getOriginalSpeed());
                            }
                        } else {
                            if (kineticComponent.getSpeed() != this.getOriginalSpeed()) {
                                kineticComponent.setSpeed(this.getOriginalSpeed());
                                kineticComponent.setTheoricalSpeed(this.getOriginalSpeed());
                            }
                        }
                    } else if (requirementState.isMatchingOrientation()) {
                        // Orientation matches but check fails: stop
                        kineticComponent.setSpeed(0);
                        // Actual speed stops, but theoretical speed keeps the positive base value
                        // even for an inverted requirement. Downstream theoretical speeds and load
                        // figures therefore stay at nominal values.
                        kineticComponent.setTheoricalSpeed(this.getOriginalSpeed());
                        requirementsMet = false;
                    } else {
                        // Orientation mismatch but has requirements: set original speed
                        kineticComponent.setSpeed(this.getOriginalSpeed());
                    }
                } else {
                    // No requirements: set speed if not overloaded
                    if (kineticComponent.getSpeed() != this.getOriginalSpeed() && !this.isOverloaded()) {
                        kineticComponent.setSpeed(this.getOriginalSpeed());
                        kineticComponent.setTheoricalSpeed(this.getOriginalSpeed());
                    }
                }
            }

            // Update speed and make chain update if changed
            if (this.getCurrentSpeed() != kineticComponent.getSpeed()) {
                // currentSpeed holds the last speed seen. The network is rebuilt only when it
                // changes, and the rebuild is itself queued through world.execute.
                this.setCurrentSpeed(kineticComponent.getSpeed());
                triggerChainUpdate(x, y, z, world); // Recalculate network
            }

            // Update fast access network
            OrbitechFastAccessKineticNetwork fastAccessNetwork = chunkStore.getResource(OrbitechFastAccessKineticNetwork.getComponentType());
            // An existing entry only has its flag refreshed, and the flag also needs a nonzero
            // speed. A new entry stores the flag as is, together with this instance's last totals
            // and the kinetic speed.
            if (fastAccessNetwork.getNetworks().containsKey(this.getNetworkIdentifier())) {
                OrbitechFastAccessKineticNetwork.FastAccessNetworkData fastNetworkData = fastAccessNetwork.getNetworks().get(this.getNetworkIdentifier());
                fastNetworkData.setRequirementsMet(requirementsMet && Math.abs(this.getCurrentSpeed()) > 0);
            } else {
                // Create new entry if it doesn't exist
                OrbitechFastAccessKineticNetwork.FastAccessNetworkData fastAccessNetworkData =
                        new OrbitechFastAccessKineticNetwork.FastAccessNetworkData(
                                requirementsMet,
                                this.getTotalCapacity(),
                                this.getTotalPower(),
                                kineticComponent.getSpeed()
                        );
                fastAccessNetwork.getNetworks().put(this.getNetworkIdentifier(), fastAccessNetworkData);
            }
        });
    }

    /**
     * Checks if a generator meets the necessary requirements to operate.
     * Evaluates block requirements and positioning, handling rotation when applicable.
     *
     * @param world World where generator is located
     * @param x X coordinate of the generator
     * @param y Y coordinate of the generator
     * @param z Z coordinate of the generator
     * @param generatorComponent Component of the generator to validate
     * @return GeneratorState with the current state of the generator
     */
    private GeneratorState checkGeneratorRequirements(World world, int x, int y, int z, KineticGeneratorComponent generatorComponent) {
        boolean canStart = false;
        boolean matchingOrientation = false;
        boolean invertSpeed = false;

        // Get block orientation
        RotationTuple rotationTuple = BlockUtil.getBlockRotationTuple(world, x, y, z);
        // With no requirements, both canStart and matchingOrientation are false. power and
        // capacity are always 0 in the returned state.
        if (generatorComponent.getBlockRequirements() != null && !generatorComponent.getBlockRequirements().isEmpty()) {
            // Check requirements for each group
            for (BlockRequirement[] blockRequirements : generatorComponent.getBlockRequirements().values()) {
                // Each map value is one group, and the groups are alternatives. The first group
                // that passes ends the search. When several groups could pass, map iteration order
                // decides which entry's inverted flag is used.
                boolean validRequirement = false;
                for (BlockRequirement blockRequirement : blockRequirements) {
                    // Within a group, the first entry that both fits the block's rotation and
                    // passes the world check is enough to mark the group valid.
                    if (blockRequirement.isValid() &&
                            blockRequirement.getBlockPlacement().isValid(rotationTuple)) {
                        // matchingOrientation is set by any entry whose placement fits the
                        // rotation, in any group, and is never reset. It stays true even when no
                        // group passes.
                        matchingOrientation = true;
                        if (blockRequirement.isValid(world, x, y, z, rotationTuple)) {
                            validRequirement = true;
                            invertSpeed = blockRequirement.isInverted();
                            break;
                        }
                    }
                }
                if (matchingOrientation && validRequirement) {
                    canStart = true;
                    break;
                }
            }
        }

        return new GeneratorState(canStart, matchingOrientation, invertSpeed, 0, 0);
    }

    /**
     * Internal class to manage the state of a generator during evaluation.
     */
    private static class GeneratorState {
        /**
         * Serves two roles. checkGeneratorRequirements fills only the flags. calculateNetworkLoad
         * fills only power and capacity.
         */
        private boolean canStart;
        private boolean matchingOrientation;
        private boolean invertSpeed;
        private float power;
        private float capacity;

        public GeneratorState(boolean canStart, boolean matchingOrientation, boolean invertSpeed, float power, float capacity) {
            this.canStart = canStart;
            this.matchingOrientation = matchingOrientation;
            this.invertSpeed = invertSpeed;
            this.power = power;
            this.capacity = capacity;
        }

        public boolean isCanStart() { return canStart; }
        public void setCanStart(boolean canStart) { this.canStart = canStart; }
        public boolean isMatchingOrientation() { return matchingOrientation; }
        public void setMatchingOrientation(boolean matchingOrientation) { this.matchingOrientation = matchingOrientation; }
        public boolean isInvertSpeed() { return invertSpeed; }
        public void setInvertSpeed(boolean invertSpeed) { this.invertSpeed = invertSpeed; }
        public float getPower() { return power; }
        public void setPower(float power) { this.power = power; }
        public float getCapacity() { return capacity; }
        public void setCapacity(float capacity) { this.capacity = capacity; }
    }

    /**
     * Triggers a propagation update through the kinetic network.
     * If this generator is root, executes full update; otherwise finds and updates the root.
     * Avoids recursive updates using the updatingNetwork flag.
     *
     * @param x Starting X coordinate for update
     * @param y Starting Y coordinate for update
     * @param z Starting Z coordinate for update
     * @param world World where the update occurs
     */
    public void triggerChainUpdate(int x, int y, int z, World world) {
        // The guard is checked when the update is requested, not when the queued task runs. It
        // stops requests made during a batch on this same instance. For a non-root generator, the
        // root's own flag is not consulted.
        if (this.isUpdatingNetwork()) {
            return; // Prevent recursive updates
        }

        world.execute(() -> {
            if (this.isRootGenerator()) {
                performBatchUpdate(x, y, z, world); // Update entire network if root
            } else {
                // Find root generator and apply update from there
                Vector3i rootGeneratorPosition = KineticUtil.findRootGeneratorInNetwork(world, new Vector3i(x, y, z));
                if (rootGeneratorPosition != null) {
                    KineticGeneratorComponent generatorComponent = BlockUtil.getKineticGeneratorComponentBlock(
                            world, rootGeneratorPosition.x, rootGeneratorPosition.y, rootGeneratorPosition.z);
                    if (generatorComponent != null) {
                        generatorComponent.performBatchUpdate(rootGeneratorPosition.x, rootGeneratorPosition.y, rootGeneratorPosition.z, world);
                    }
                }
            }
        });
    }

    /**
     * Performs complete batch update of the network connected to this generator.
     * Builds update order via BFS and updates all components in order.
     * Uses the updatingNetwork flag to prevent recursive updates.
     *
     * @param x X coordinate of the generator to update
     * @param y Y coordinate of the generator to update
     * @param z Z coordinate of the generator to update
     * @param world World where the update occurs
     */
    private void performBatchUpdate(int x, int y, int z, World world) {
        // Mark the network as updating to prevent recursive updates
        this.setUpdatingNetwork(true);

        // Every exit below clears updatingNetwork. An exit that skipped it would make
        // triggerChainUpdate ignore this instance from then on.
        Store<ChunkStore> chunkStore = world.getChunkStore().getStore();
        Ref<ChunkStore> generatorRef = BlockUtil.getBlockRef(world, x, y, z);
        if (generatorRef == null || !generatorRef.isValid()) {
            this.setUpdatingNetwork(false);
            return;
        }

        KineticComponent kineticComponent = chunkStore.getComponent(generatorRef, KineticComponent.getComponentType());
        if (kineticComponent == null) {
            this.setUpdatingNetwork(false);
            return;
        }

        // Get the generator component stored in the chunk store for this block
        KineticGeneratorComponent generatorComponent = chunkStore.getComponent(generatorRef, KineticGeneratorComponent.getComponentType());
        if (generatorComponent == null) {
            this.setUpdatingNetwork(false);
            return;
        }

        Vector3i generatorPosition = new Vector3i(x, y, z);
        List<KineticNetwork.KineticNode> updateOrder = buildUpdateOrder(world, x, y, z, generatorPosition, generatorComponent);
        applyNetworkUpdates(world, updateOrder, generatorPosition, chunkStore);
        this.setUpdatingNetwork(false);
    }

    /**
     * Builds the update order using BFS starting from generator position.
     * Finds all connected components in the network and saves parent-child relationships.
     *
     * @param world World to query
     * @param x Initial X coordinate
     * @param y Initial Y coordinate
     * @param z Initial Z coordinate
     * @param generatorPosition Position of the generator
     * @param generatorComponent Generator component
     * @return List of sorted nodes for update
     */
    public List<KineticNetwork.KineticNode> buildUpdateOrder(World world, int x, int y, int z, Vector3i generatorPosition, KineticGeneratorComponent generatorComponent) {
        // Breadth-first order means every node appears after its parent. applyNetworkUpdates
        // depends on this because it reads each parent's speed before writing the child's. The
        // result is empty when the origin has no rotation or no kinetic component.
        List<KineticNetwork.KineticNode> updateOrder = new ArrayList<>();
        Store<ChunkStore> chunkStore = world.getChunkStore().getStore();
        // BFS for completely discovering the kinetic network
        Set<Vector3i> visited = new HashSet<>();
        Queue<KineticNetwork.KineticNode> queue = new ArrayDeque<>();
        RotationTuple rotationTuple = BlockUtil.getBlockRotationTuple(world, x, y, z);
        if (rotationTuple == null) return updateOrder;
        int rotationTupleIndex = rotationTuple.index();
        KineticComponent originComponent = BlockUtil.getKineticComponentBlock(world, x, y, z);
        if (originComponent == null) return updateOrder;
        Vector3i startPosition = new Vector3i(x, y, z);
        // The start node's parent is its own position and its depth is 0. In applyNetworkUpdates
        // it therefore reads its own kinetic component as its parent. Depth 0 is also what
        // calculateNetworkLoad uses to count it as load rather than as extra capacity.
        queue.add(new KineticNetwork.KineticNode(startPosition, originComponent, generatorPosition, true, generatorComponent, 0, new KineticNeighbor(new Vector3i(x, y, z), originComponent), rotationTupleIndex));
        visited.add(startPosition);
        while (!queue.isEmpty()) {
            KineticNetwork.KineticNode current = queue.poll();
            Vector3i currentPosition = current.getPosition();
            Ref<ChunkStore> blockRef = BlockUtil.getBlockRef(world, currentPosition.x, currentPosition.y, currentPosition.z);
            // A node whose block or kinetic component is gone by the time it is polled is left out
            // of the order, and nothing beyond it is explored through it.
            if (blockRef == null || !blockRef.isValid()) continue;
            KineticComponent kineticComponent = chunkStore.getComponent(blockRef, KineticComponent.getComponentType());
            if (kineticComponent == null) continue;
            // Add the current node to the update list
            updateOrder.add(current);
            // Search for valid neighbors from this component
            Map<String, List<KineticNeighbor>> neighborsByKey = KineticUtil.getValidNeighborsByKey(world, currentPosition.x, currentPosition.y, currentPosition.z, kineticComponent);
            for (Map.Entry<String, List<KineticNeighbor>> entry : neighborsByKey.entrySet()) {
                List<KineticNeighbor> neighbors = entry.getValue();
                for (KineticNeighbor currentNeighbor : neighbors) {
                    // Positions are marked visited when queued, not when polled. Each block is
                    // queued once, and its parent is the first node that reached it, which is the
                    // one with the fewest hops from the generator.
                    if (visited.add(currentNeighbor.getPosition())) {
                        KineticGeneratorComponent targetGeneratorComponent = BlockUtil.getKineticGeneratorComponentBlock(world, currentNeighbor.getPosition().x, currentNeighbor.getPosition().y, currentNeighbor.getPosition().z);
                        RotationTuple targetRotationTuple = BlockUtil.getBlockRotationTuple(world, currentNeighbor.getPosition().x, currentNeighbor.getPosition().y, currentNeighbor.getPosition().z);
                        // A neighbour with no rotation is skipped but stays in visited, so no
                        // other path can reach it in this pass.
                        if (targetRotationTuple == null) continue;
                        int targetRotationTupleIndex = targetRotationTuple.index();
                        // Add its neighbors to the queue with the current component as parent
                        queue.add(
                                new KineticNetwork.KineticNode(currentNeighbor.getPosition(),
                                        currentNeighbor.getComponent(),
                                        currentPosition,
                                        targetGeneratorComponent != null,
                                        targetGeneratorComponent,
                                        current.getDepth() + 1,
                                        currentNeighbor,
                                        targetRotationTupleIndex)
                        );
                    }
                }
            }
        }
        return updateOrder;
    }

    /**
     * Applies determined order to update all components in the network.
     * Updates theoretical speed, actual speed, power and parent-child relationships.
     * Also updates fast access data structures.
     *
     * @param world World to operate in
     * @param updateOrder Sorted list of nodes to update
     * @param generatorPosition Position of the root generator
     * @param chunkStore Store for retrieving components
     */
    private void applyNetworkUpdates(World world, List<KineticNetwork.KineticNode> updateOrder, Vector3i generatorPosition, Store<ChunkStore> chunkStore) {
        // Apply updates in calculated order
        KineticNetwork kineticNetwork = chunkStore.getResource(KineticNetwork.getComponentType());
        // The stored network holds clones of the nodes, not the objects in updateOrder.
        Set<KineticNetwork.KineticNode> nodeNetwork = new HashSet<>();
        for (KineticNetwork.KineticNode node : updateOrder) {
            nodeNetwork.add(node.clone());
        }
        KineticNetwork.NetworkData networkData = new KineticNetwork.NetworkData();
        // The previous NetworkData for this identifier is replaced before the root block checks
        // below. If those checks fail, the registry still holds the new node set, but speeds,
        // totals and the fast-access entry are not touched.
        kineticNetwork.getNetworks().put(this.getNetworkIdentifier(), networkData);
        networkData.setRootGeneratorPosition(new Vector3i(generatorPosition));
        networkData.setNodeNetwork(nodeNetwork);
        // The overloaded flag recorded here comes from this instance. Speed zeroing and the totals
        // use the generator component read from the store, which may be a different object.
        networkData.setOverloaded(this.isOverloaded());
        // Get the generator components stored in the chunk store for the root block
        Ref<ChunkStore> blockRef = BlockUtil.getBlockRef(world, generatorPosition.x, generatorPosition.y, generatorPosition.z);
        if (blockRef == null || !blockRef.isValid()) return;
        KineticComponent generatorKineticComponent = chunkStore.getComponent(blockRef, KineticComponent.getComponentType());
        if (generatorKineticComponent == null) return;
        KineticGeneratorComponent generatorComponent = chunkStore.getComponent(blockRef, KineticGeneratorComponent.getComponentType());
        if (generatorComponent == null) return;

        // Update each component in the network
        for (KineticNetwork.KineticNode node : updateOrder) {
            Vector3i position = node.getPosition();
            Vector3i parentPosition = node.getParent();

            Ref<ChunkStore> currentBlockRef = BlockUtil.getBlockRef(world, position.x, position.y, position.z);
            if (currentBlockRef == null || !currentBlockRef.isValid()) continue;

            KineticComponent kineticComponent = chunkStore.getComponent(currentBlockRef, KineticComponent.getComponentType());
            if (kineticComponent == null) continue;

            // Check if this block has a network assigned and if we should replace it
            if (kineticComponent.getParentGeneratorPosition() != null && !kineticComponent.getParentGeneratorPosition().equals(generatorPosition)) {
                // Reached only when the block already belongs to a different generator. While that
                // generator is still connected to the block, the block keeps its old owner, speed
                // and power. Later nodes in this pass still read its speed as their parent speed.
                if (KineticUtil.isConnectedToGenerator(world, new Vector3i(position.x, position.y, position.z), kineticComponent.getParentGeneratorPosition())) {
                    // If the current parent network can still supply power, we do not overwrite it.
                    continue;
                }
            }

            // Configure computational variables
            kineticComponent.setParentGeneratorPosition(generatorPosition);
            kineticComponent.setParentGeneratorIdentifier(this.getNetworkIdentifier());
            // With no parent, only ownership and relative-parent data are written. If the parent
            // block has vanished, the loop moves on after setting the relative parent but before
            // any speed change.
            if (parentPosition != null) {
                kineticComponent.setRelativeParentNeighbor(parentPosition);

                Ref<ChunkStore> parentRef = BlockUtil.getBlockRef(world, parentPosition.x, parentPosition.y, parentPosition.z);
                if (parentRef == null || !parentRef.isValid()) continue;
                KineticComponent parentKineticComponent = chunkStore.getComponent(parentRef, KineticComponent.getComponentType());

                if (parentKineticComponent != null) {
                    // Calculate actual speed based on relationship
                    if (node.getConnection() != null && node.getConnection().getConnection() != null) {
                        // Speeds scale hop by hop: the child gets the parent's value times the
                        // link multiplier. For example, parent theoretical speed 2 with multiplier
                        // 0.5 gives 1. Theoretical speed always propagates. Actual speed drops to
                        // 0 for the whole tree when the stored root generator is overloaded. Power
                        // is the absolute value of theoretical power times the speed factor.
                        float multiplier = node.getConnection().getConnection().getSpeedMultiplier();
                        kineticComponent.setTheoricalSpeed(parentKineticComponent.getTheoricalSpeed() * multiplier);
                        if (!generatorComponent.isOverloaded()) {
                            kineticComponent.setSpeed(parentKineticComponent.getSpeed() * multiplier);
                        } else {
                            kineticComponent.setSpeed(0);
                        }

                        kineticComponent.setPower(Math.abs(kineticComponent.getTheoricalPower() * kineticComponent.getSpeedFactor()));
                        kineticComponent.triggerUpdate(world, position.x, position.y, position.z, false);
                    }
                }
            }
        }

        // Calculate total network load
        GeneratorState generatorState = generatorComponent.calculateNetworkLoad(world, updateOrder, generatorPosition, chunkStore);

        // The root's kinetic capacity is overwritten with the whole network's capacity, secondary
        // generators included.
        generatorKineticComponent.setCapacity(generatorState.getCapacity());

        generatorComponent.setTotalCapacity(generatorState.getCapacity());
        generatorComponent.setTotalPower(generatorState.getPower());

        // Check if network meets requirements for fast access
        GeneratorState state = checkGeneratorRequirements(world, generatorPosition.x, generatorPosition.y, generatorPosition.z, this);

        // Update fast access network
        OrbitechFastAccessKineticNetwork fastAccessNetwork = chunkStore.getResource(OrbitechFastAccessKineticNetwork.getComponentType());
        // An existing entry takes the kinetic speed; its totals are recounted by
        // updateNetworkResourceUsage below, which compares them with the previous ones to see an
        // overload begin or end. A new entry takes totals and currentSpeed from this instance's
        // fields, which are the fresh ones only when this is the stored component.
        if (fastAccessNetwork.getNetworks().containsKey(this.getNetworkIdentifier())) {
            OrbitechFastAccessKineticNetwork.FastAccessNetworkData fastNetworkData = fastAccessNetwork.getNetworks().get(this.getNetworkIdentifier());
            fastNetworkData.setBaseSpeed(generatorKineticComponent.getSpeed());
            // As in runBlockAction, requirements count as met when none fits the orientation
            // (none at all included) or they are ignored.
            fastNetworkData.setRequirementsMet((state.isCanStart() || !state.isMatchingOrientation() || this.isIgnoreRequirements()) && generatorKineticComponent.getSpeed() != 0);
        } else {
            // Create new entry if it doesn't exist
            OrbitechFastAccessKineticNetwork.FastAccessNetworkData fastAccessNetworkData =
                    new OrbitechFastAccessKineticNetwork.FastAccessNetworkData((state.isCanStart() || !state.isMatchingOrientation() || this.isIgnoreRequirements()) && this.getCurrentSpeed() != 0,
                            this.getTotalCapacity(),
                            this.getTotalPower(),
                            generatorKineticComponent.getSpeed()
                    );
            fastAccessNetwork.getNetworks().put(this.getNetworkIdentifier(), fastAccessNetworkData);
        }
        // Update network resource usage
        KineticUtil.updateNetworkResourceUsage(world, this.getNetworkIdentifier());
    }

    /**
     * Calculates total network load by traversing all nodes.
     * Sums capacities and power based on generator states.
     *
     * @param world World for queries
     * @param updateOrder Sorted list of nodes in the network
     * @param generatorPosition Position of the root generator
     * @param chunkStore Store for retrieving components
     * @return GeneratorState with total network capacity and power
     */
    private GeneratorState calculateNetworkLoad(World world, List<KineticNetwork.KineticNode> updateOrder, Vector3i generatorPosition, Store<ChunkStore> chunkStore) {
        GeneratorState generatorState = new GeneratorState(false, false, false, 0, 0);

        Ref<ChunkStore> blockRef = BlockUtil.getBlockRef(world, generatorPosition.x, generatorPosition.y, generatorPosition.z);
        if (blockRef == null || !blockRef.isValid()) return generatorState;

        KineticComponent generatorKineticComponent = chunkStore.getComponent(blockRef, KineticComponent.getComponentType());
        if (generatorKineticComponent == null) return generatorState;

        KineticGeneratorComponent generatorComponent = chunkStore.getComponent(blockRef, KineticGeneratorComponent.getComponentType());
        if (generatorComponent == null) return generatorState;

        // Capacity starts at the root's theoretical capacity. Every non-generator node, and the
        // root itself at depth 0, adds theoretical power times theoretical speed factor as load.
        // Because the theoretical values are used, a stopped network still reports its full load.
        float totalCapacity = generatorKineticComponent.getTheoricalCapacity();
        float totalPower = 0;

        // Every node in the order is counted, including blocks that applyNetworkUpdates left with
        // another generator.
        for (KineticNetwork.KineticNode node : updateOrder) {
            Vector3i position = node.getPosition();

            Ref<ChunkStore> currentBlockRef = BlockUtil.getBlockRef(world, position.x, position.y, position.z);
            if (currentBlockRef == null || !currentBlockRef.isValid()) continue;

            KineticComponent kineticComponent = chunkStore.getComponent(currentBlockRef, KineticComponent.getComponentType());
            if (kineticComponent == null) continue;

            KineticGeneratorComponent currentGeneratorComponent = chunkStore.getComponent(currentBlockRef, KineticGeneratorComponent.getComponentType());

            if (currentGeneratorComponent == null || node.getDepth() <= 0) {
                totalPower += kineticComponent.getTheoricalPower() * kineticComponent.getTheoricalSpeedFactor();
            } else {
                // Secondary generators that can run add capacity, otherwise they count as load
                GeneratorState currentGeneratorState = currentGeneratorComponent.checkGeneratorRequirements(world, position.x, position.y, position.z, currentGeneratorComponent);
                // A secondary generator adds capacity when it can start or when none of its
                // requirements match its orientation, which includes having no requirements at
                // all. Otherwise it counts as load. For example, a root with capacity 100 plus one
                // requirement-free generator with capacity 50 gives 150.
                if (currentGeneratorState.isCanStart() || !currentGeneratorState.isMatchingOrientation()) {
                    totalCapacity += kineticComponent.getTheoricalCapacity();
                } else {
                    totalPower += kineticComponent.getTheoricalPower() * kineticComponent.getTheoricalSpeedFactor();
                }
            }
        }

        generatorState.setCapacity(totalCapacity);
        generatorState.setPower(totalPower);
        return generatorState;
    }

    // Getters and setters

    public boolean isOverloaded() {
        return overloaded;
    }

    public void setOverloaded(boolean overloaded) {
        this.overloaded = overloaded;
    }

    public boolean isIgnoreRequirements() {
        return ignoreRequirements;
    }

    public void setIgnoreRequirements(boolean ignoreRequirements) {
        this.ignoreRequirements = ignoreRequirements;
    }

    public float getCurrentSpeed() {
        return currentSpeed;
    }

    public void setCurrentSpeed(float currentSpeed) {
        this.currentSpeed = currentSpeed;
    }

    public float getOriginalSpeed() {
        return originalSpeed;
    }

    public void setOriginalSpeed(float originalSpeed) {
        this.originalSpeed = originalSpeed;
    }

    public float getTotalCapacity() {
        return totalCapacity;
    }

    public void setTotalCapacity(float totalCapacity) {
        this.totalCapacity = totalCapacity;
    }

    public float getTotalPower() {
        return totalPower;
    }

    public void setTotalPower(float totalPower) {
        this.totalPower = totalPower;
    }

    public Map<String, BlockRequirement[]> getBlockRequirements() {
        return blockRequirements;
    }

    public void setBlockRequirements(Map<String, BlockRequirement[]> blockRequirements) {
        this.blockRequirements = blockRequirements;
    }

    public boolean isRootGenerator() {
        return rootGenerator;
    }

    public void setRootGenerator(boolean rootGenerator) {
        // Becoming root assigns a random identifier only if none exists. Clearing root status
        // keeps the identifier.
        if (rootGenerator && this.getNetworkIdentifier() == null) {
            this.setNetworkIdentifier(UUID.randomUUID().toString());
        }
        this.rootGenerator = rootGenerator;
    }

    public boolean isUpdatingNetwork() {
        return updatingNetwork;
    }

    public void setUpdatingNetwork(boolean updatingNetwork) {
        this.updatingNetwork = updatingNetwork;
    }

    public String getNetworkIdentifier() {
        return networkIdentifier;
    }

    public void setNetworkIdentifier(String networkIdentifier) {
        this.networkIdentifier = networkIdentifier;
    }

    @Nonnull
    public static ComponentType<ChunkStore, KineticGeneratorComponent> getComponentType() {
        return OrbitechPlugin.get().getKineticGeneratorComponentType();
    }

    @Nonnull
    @Override
    public Component<ChunkStore> clone() {
        // updatingNetwork is not copied, so a clone always starts with it false. Requirement
        // arrays are rebuilt with element clones, so the clone shares no arrays with the source.
        // Null arrays stay null.
        KineticGeneratorComponent clone = new KineticGeneratorComponent();
        clone.overloaded = this.overloaded;
        clone.ignoreRequirements = this.ignoreRequirements;
        if (this.blockRequirements != null) {
            clone.blockRequirements = new HashMap<>();
            for (Map.Entry<String, BlockRequirement[]> entry : this.blockRequirements.entrySet()) {
                clone.blockRequirements.put(entry.getKey(),
                        entry.getValue() != null ? Arrays.stream(entry.getValue()).map(e -> (BlockRequirement) e.clone()).toArray(BlockRequirement[]::new) : null);
            }
        }
        clone.originalSpeed = this.originalSpeed;
        clone.currentSpeed = this.currentSpeed;
        clone.totalCapacity = this.totalCapacity;
        clone.totalPower = this.totalPower;
        clone.rootGenerator = this.rootGenerator;
        clone.networkIdentifier = this.networkIdentifier;
        return clone;
    }

    @Override
    public String toString() {
        return "KineticGeneratorComponent{" +
                "overloaded=" + overloaded +
                ", ignoreRequirements=" + ignoreRequirements +
                ", currentSpeed=" + currentSpeed +
                ", originalSpeed=" + originalSpeed +
                ", totalCapacity=" + totalCapacity +
                ", totalPower=" + totalPower +
                ", blockRequirements=" + blockRequirements +
                ", rootGenerator=" + rootGenerator +
                ", updatingNetwork=" + updatingNetwork +
                ", networkIdentifier='" + networkIdentifier + '\'' +
                '}';
    }
}
