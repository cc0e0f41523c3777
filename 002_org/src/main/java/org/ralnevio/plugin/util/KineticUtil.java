package org.ralnevio.plugin.util;

import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.server.core.asset.type.blocktype.config.RotationTuple;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.storage.ChunkStore;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import org.joml.Vector3i;
import org.ralnevio.plugin.components.KineticComponent;
import org.ralnevio.plugin.components.KineticGeneratorComponent;
import org.ralnevio.plugin.protocol.KineticConnections;
import org.ralnevio.plugin.protocol.KineticNeighbor;
import org.ralnevio.plugin.resources.KineticNetwork;
import org.ralnevio.plugin.resources.OrbitechBlockVersion;
import org.ralnevio.plugin.resources.OrbitechFastAccessKineticNetwork;

public class KineticUtil {
    /**
     * Tolerance for float speed comparisons; in oppositeSign and areSpeedsCompatible, a value
     * whose magnitude is below it is treated as zero.
     */
    private static final float EPSILON = 0.000001f;

    /**
     * Returns the generator component of the block at the given coordinates, or null when the
     * block has no valid ref or carries no generator component.
     */
    @Nullable
    public static KineticGeneratorComponent getGeneratorComponent(World world, int x, int y, int z) {
        KineticGeneratorComponent generatorComponent = null;
        Ref<ChunkStore> generatorRef = BlockUtil.getBlockRef(world, x, y, z);
        if (generatorRef != null && generatorRef.isValid()) {
            generatorComponent = world.getChunkStore().getStore().getComponent(
                    generatorRef,
                    KineticGeneratorComponent.getComponentType()
            );
        }
        return generatorComponent;
    }

    /**
     * Reads the parent generator position stored on the kinetic component at the position; this is
     * the recorded value, not a fresh search. It returns null when the ref is missing or invalid,
     * or when the block has no kinetic component, even though the method is not annotated as
     * nullable.
     */
    public static Vector3i getGeneratorPosition(World world, Vector3i position) {
        Ref<ChunkStore> ref = BlockUtil.getBlockRef(world, position.x, position.y, position.z);
        if (ref != null && ref.isValid()) {
            KineticComponent kineticComponent = world.getChunkStore().getStore().getComponent(
                    ref,
                    KineticComponent.getComponentType()
            );
            return kineticComponent != null ? kineticComponent.getParentGeneratorPosition() : null;
        }
        return null;
    }

    /**
     * Compares absolute values only, so 3.0 and -3.0 match, while 3.0 and 3.1 differ by more than
     * EPSILON and do not.
     */
    public static boolean sameMagnitude(float a, float b) {
        return Math.abs(Math.abs(a) - Math.abs(b)) < EPSILON;
    }

    /**
     * True only when both values lie beyond EPSILON on opposite sides of zero. For example, (1,
     * -1) gives true, while (0, -1) and (1e-7, -1) give false, because a near-zero value has no
     * sign here.
     */
    public static boolean oppositeSign(float a, float b) {
        return (a > EPSILON && b < -EPSILON) || (a < -EPSILON && b > EPSILON);
    }

    /**
     * A required direction of 0 accepts anything; otherwise the signs must agree strictly, so a
     * current direction of exactly 0 fails both positive and negative requirements. Unlike the
     * methods above, this one uses exact zero rather than EPSILON.
     */
    public static boolean speedDirectionMatches(int requiredDirection, float currentDirection) {
        if (requiredDirection == 0) return true;
        if (requiredDirection > 0 && currentDirection > 0) return true;
        if (requiredDirection < 0 && currentDirection < 0) return true;
        return false;
    }

    /**
     * Both speeds must be non-zero, equal in magnitude and not of opposite sign. Traced: (4, 4)
     * passes; (4, -4) fails on oppositeSign; (4, 2) fails on sameMagnitude; (0, 0) fails the first
     * check, so two stopped blocks never count as compatible.
     */
    public static boolean areSpeedsCompatible(float speed1, float speed2) {
        if (Math.abs(speed1) < EPSILON || Math.abs(speed2) < EPSILON) {
            return false;
        }
        return sameMagnitude(speed1, speed2) && !oppositeSign(speed1, speed2);
    }

    /**
     * An empty neighbour list always allows the connection. Otherwise every neighbour's
     * theoretical speed must pass areSpeedsCompatible against this component's theoretical speed,
     * so a component with zero theoretical speed is rejected by any non-empty list.
     */
    public static boolean canConnectToNeighbors(
            KineticComponent kineticComponent,
            List<KineticComponent> neighbors
    ) {
        if (neighbors.isEmpty()) {
            return true;
        }

        // Theoretical speed is compared rather than the current speed, so a block halted by
        // overload can still match its neighbours.
        float componentSpeed = kineticComponent.getTheoricalSpeed();

        for (KineticComponent neighbor : neighbors) {
            float neighborSpeed = neighbor.getTheoricalSpeed();

            if (!areSpeedsCompatible(componentSpeed, neighborSpeed)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Checks both sides symmetrically: each connection must accept its own block's rotation tuple
     * and the other block's tuple, for both orientation and rotation, giving four conditions that
     * must all hold. The arguments are paired: currentConnection belongs to the block whose tuple
     * is currentRotationTuple, and likewise for the target.
     */
    public static boolean checkConnectionCompatibility(
            KineticConnections currentConnection,
            KineticConnections targetConnection,
            RotationTuple currentRotationTuple,
            RotationTuple targetRotationTuple
    ) {
        boolean currentOrientationCompatible = currentConnection.selfOrientationMatches(currentRotationTuple) &&
                currentConnection.targetOrientationMatches(targetRotationTuple);

        boolean targetOrientationCompatible = targetConnection.selfOrientationMatches(targetRotationTuple) &&
                targetConnection.targetOrientationMatches(currentRotationTuple);

        boolean currentRotationCompatible = currentConnection.selfRotationMatches(currentRotationTuple) &&
                currentConnection.targetRotationMatches(targetRotationTuple);

        boolean targetRotationCompatible = targetConnection.selfRotationMatches(targetRotationTuple) &&
                targetConnection.targetRotationMatches(currentRotationTuple);

        return currentOrientationCompatible && targetOrientationCompatible &&
                currentRotationCompatible && targetRotationCompatible;
    }

    /**
     * Finds live neighbours that connect back to this block, grouped by the key each outgoing
     * connection points to. It returns an empty map when the component is null, has no
     * connections, or the block has no rotation tuple. The outer map is keyed by this block's own
     * key, and each connection in it names the key it expects on the target block.
     */
    public static Map<String, List<KineticNeighbor>> getValidNeighborsByKey(
            World world,
            int x, int y, int z,
            KineticComponent kineticComponent
    ) {
        Map<String, List<KineticNeighbor>> validNeighbors = new HashMap<>();

        if (kineticComponent == null) {
            return validNeighbors;
        }

        // The keys of this map are this block's own connection keys; originKey below is the one
        // the neighbour must point back to.
        Map<String, KineticConnections[]> connections = kineticComponent.getConnections();
        if (connections == null || connections.isEmpty()) {
            return validNeighbors;
        }

        RotationTuple rotationTuple = BlockUtil.getBlockRotationTuple(world, x, y, z);
        if (rotationTuple == null) {
            return validNeighbors;
        }

        Store<ChunkStore> chunkStore = world.getChunkStore().getStore();

        for (Map.Entry<String, KineticConnections[]> entry : connections.entrySet()) {
            String originKey = entry.getKey();
            KineticConnections[] kineticConnections = entry.getValue();

            // A key with a null array contributes nothing; an empty array is simply iterated zero
            // times.
            if (kineticConnections == null) continue;

            for (KineticConnections currentConnection: kineticConnections) {
                // The target key is read before the validity check, so getConnectsTo is also
                // called on connections that are then skipped.
                String currentKey = currentConnection.getConnectsTo();
                if (!currentConnection.isValid()) {
                    continue;
                }

                // The neighbour position is this block's position plus the connection offset
                // rotated by this block's rotation. For example, if the transformed offset is
                // (1,0,0), block (10,64,5) targets (11,64,5).
                Vector3i target = new Vector3i(x, y, z).add(BlockUtil.getTransformedPosition(
                        currentConnection.getConnectPosition(),
                        rotationTuple
                ));

                // Positions without a valid block ref are skipped, as are positions that yield no
                // kinetic component below.
                Ref<ChunkStore> targetRef = BlockUtil.getBlockRef(world, target.x, target.y, target.z);
                if (targetRef == null || !targetRef.isValid()) {
                    continue;
                }

                KineticComponent targetComponent = chunkStore.getComponent(
                        targetRef,
                        KineticComponent.getComponentType()
                );
                if (targetComponent == null) {
                    continue;
                }

                Map<String, KineticConnections[]> targetConnections = targetComponent.getConnections();
                if (targetConnections == null || targetConnections.isEmpty()) {
                    continue;
                }

                // The target is looked up under currentKey, the key this connection names, rather
                // than under originKey.
                KineticConnections[] currentTargetConnections = targetConnections.get(
                        currentKey
                );

                if (currentTargetConnections == null || currentTargetConnections.length == 0) {
                    continue;
                }

                RotationTuple targetRotation = BlockUtil.getBlockRotationTuple(world, target.x, target.y, target.z);
                if (targetRotation == null) {
                    continue;
                }

                // The target must point back at this block through the originating key
                boolean isValid = false;
                // Any one back-connection that satisfies all checks is enough; the loop stops at
                // the first one that passes.
                for (KineticConnections currentTargetConnection: currentTargetConnections) {
                    if (!currentTargetConnection.isValid()) continue;
                    Vector3i targetVector = new Vector3i(target.x, target.y, target.z).add(
                            BlockUtil.getTransformedPosition(
                                    currentTargetConnection.getConnectPosition(),
                                    targetRotation
                            )
                    );

                    // The back-connection's rotated offset must land exactly on this block. A
                    // target whose connection points elsewhere does not count, even if this block
                    // points at it.
                    if (!targetVector.equals(new Vector3i(x, y, z))) {
                        continue;
                    }

                    // The back-connection must also name this block's key, so the link is mutual
                    // at both the position level and the key level.
                    if (!currentTargetConnection.getConnectsTo().equals(originKey)) {
                        continue;
                    }

                    // isValid is overwritten on each candidate, but because the loop breaks on
                    // true, it ends true only if some candidate passed.
                    isValid = checkConnectionCompatibility(currentConnection, currentTargetConnection, rotationTuple, targetRotation);

                    if (isValid) {
                        break;
                    }
                }

                if (isValid) {
                    // Each valid outgoing connection adds its own entry, so a neighbour reached
                    // through two connections appears twice in the list for that key.
                    validNeighbors.computeIfAbsent(currentKey, s -> new ArrayList<>()).add(
                            new KineticNeighbor(target, currentConnection, targetComponent));
                }
            }
        }
        return validNeighbors;
    }

    /**
     * Performs the same mutual-connection check as getValidNeighborsByKey, but against the nodes
     * stored in networkData instead of the world, so no block is read. Neighbours whose position
     * is in positionsToIgnore are skipped. The result holds fresh KineticNode instances describing
     * each neighbour as a child of this node, which buildUpdateOrderInNetwork uses to build its
     * parent links.
     */
    public static Map<String, List<KineticNetwork.KineticNode>> getValidNeighborsInNetworkByKey(
            int x, int y, int z,
            KineticNetwork.KineticNode kineticNode,
            KineticNetwork.NetworkData networkData,
            List<Vector3i> positionsToIgnore
    ) {
        Map<String, List<KineticNetwork.KineticNode>> validNeighbors = new HashMap<>();

        if (kineticNode == null || kineticNode.getKineticComponent() == null) {
            return validNeighbors;
        }

        Map<String, KineticConnections[]> connections = kineticNode.getKineticComponent().getConnections();
        if (connections == null || connections.isEmpty()) {
            return validNeighbors;
        }

        // The rotation comes from the index saved on the node, not from the block in the world.
        RotationTuple rotationTuple = RotationTuple.get(kineticNode.getRotationTupleIndex());
        if (rotationTuple == null) {
            return validNeighbors;
        }

        for (Map.Entry<String, KineticConnections[]> entry : connections.entrySet()) {
            String originKey = entry.getKey();
            KineticConnections[] kineticConnections = entry.getValue();

            if (kineticConnections == null) continue;

            for (KineticConnections currentConnection: kineticConnections) {
                String currentKey = currentConnection.getConnectsTo();
                if (!currentConnection.isValid()) {
                    continue;
                }

                Vector3i target = new Vector3i(x, y, z).add(BlockUtil.getTransformedPosition(
                        currentConnection.getConnectPosition(),
                        rotationTuple
                ));

                // This is a list lookup, so its cost grows with the number of ignored positions;
                // equality is by coordinates.
                if (positionsToIgnore.contains(target)) {
                    continue;
                }

                // The node set is scanned in full for every outgoing connection, so the cost grows
                // with network size times connection count, and every node at the target position
                // is examined.
                for (KineticNetwork.KineticNode node : networkData.getNodeNetwork()) {
                    if (node.getPosition() != null && node.getKineticComponent() != null) {
                        if (!target.equals(node.getPosition())) {
                            continue;
                        }

                        Map<String, KineticConnections[]> targetConnections = node.getKineticComponent().getConnections();
                        if (targetConnections == null || targetConnections.isEmpty()) {
                            continue;
                        }

                        KineticConnections[] currentTargetConnections = targetConnections.get(
                                currentKey
                        );
                        if (currentTargetConnections == null || currentTargetConnections.length == 0) {
                            continue;
                        }

                        RotationTuple targetRotation = RotationTuple.get(node.getRotationTupleIndex());
                        if (targetRotation == null) {
                            continue;
                        }

                        boolean isValid = false;
                        for (KineticConnections currentTargetConnection: currentTargetConnections) {
                            if (!currentTargetConnection.isValid()) continue;

                            Vector3i targetVector = new Vector3i(target.x, target.y, target.z).add(
                                    BlockUtil.getTransformedPosition(
                                            currentTargetConnection.getConnectPosition(),
                                            targetRotation
                                    )
                            );

                            if (!targetVector.equals(new Vector3i(x, y, z))) {
                                continue;
                            }

                            if (!currentTargetConnection.getConnectsTo().equals(originKey)) {
                                continue;
                            }

                            isValid = checkConnectionCompatibility(currentConnection, currentTargetConnection, rotationTuple, targetRotation);

                            if (isValid) {
                                break;
                            }
                        }

                        if (isValid) {
                            // The new node keeps the stored node's position, components, generator
                            // flag and rotation index. It records this position as its parent and
                            // its depth as this node's depth plus one. Its KineticNeighbor holds
                            // this node's outgoing connection; applyInNetworkUpdates later reads
                            // that connection's speed multiplier to derive the child's speed.
                            validNeighbors.computeIfAbsent(currentKey, s -> new ArrayList<>()).add(
                                    new KineticNetwork.KineticNode(
                                            node.getPosition(),
                                            node.getKineticComponent(),
                                            new Vector3i(x, y, z),
                                            node.isGenerator(),
                                            node.getGeneratorComponent(),
                                            kineticNode.getDepth() + 1,
                                            new KineticNeighbor(
                                                    new Vector3i(x, y, z),
                                                    currentConnection,
                                                    kineticNode.getKineticComponent()
                                            ),
                                            node.getRotationTupleIndex()
                                    )
                            );
                        }
                    }
                }
            }
        }
        return validNeighbors;
    }

    /**
     * Copies speed from a neighbour across a connection, scaling by its multiplier, then
     * recomputes power from the new speed. Nothing changes if either component is null.
     */
    public static void setSpeedDataFromNeighbor(
            KineticComponent kineticComponent,
            KineticComponent neighborComponent,
            KineticConnections connection) {
        if (kineticComponent == null || neighborComponent == null) return;

        // Theoretical speed and current speed are scaled by the same multiplier. For example,
        // neighbour speeds of 8 and a multiplier of 0.5 give this block 4 for both.
        kineticComponent.setTheoricalSpeed(neighborComponent.getTheoricalSpeed() * connection.getSpeedMultiplier());
        kineticComponent.setSpeed(neighborComponent.getSpeed() * connection.getSpeedMultiplier());
        // Power is the absolute product of theoretical power and the new current speed. With
        // theoretical power 2 and speed -4, power becomes 8.
        kineticComponent.setPower(Math.abs(kineticComponent.getTheoricalPower() * kineticComponent.getSpeed()));
    }

    /**
     * Recomputes a network's total power and capacity from its stored nodes, writes them to the
     * fast-access record, and reacts only when the overload state flips. On entering overload,
     * every node is stopped; on leaving it, speeds return to their theoretical values. Blocks
     * readable in the world are changed live and updated. For the others, the generator data on
     * the node is changed and the node's components are queued in OrbitechBlockVersion. The method
     * returns silently when either argument is null or either resource lacks the identifier.
     */
    public static void updateNetworkResourceUsage(World world, String networkIdentifier) {
        if (world == null || networkIdentifier == null) {
            return;
        }

        Store<ChunkStore> chunkStore = world.getChunkStore().getStore();
        KineticNetwork kineticNetwork = chunkStore.getResource(KineticNetwork.getComponentType());
        OrbitechFastAccessKineticNetwork orbitechFastAccessKineticNetwork = chunkStore.getResource(OrbitechFastAccessKineticNetwork.getComponentType());
        OrbitechBlockVersion blockVersion = chunkStore.getResource(OrbitechBlockVersion.getComponentType());


        // Both the node set and the fast-access record must exist under the identifier; a network
        // present in only one of them is left untouched.
        if (!kineticNetwork.getNetworks().containsKey(networkIdentifier)) {
            return;
        }

        KineticNetwork.NetworkData networkData = kineticNetwork.getNetworks().get(networkIdentifier);
        if (networkData == null) return;

        if (!orbitechFastAccessKineticNetwork.getNetworks().containsKey(networkIdentifier)) {
            return;
        }

        OrbitechFastAccessKineticNetwork.FastAccessNetworkData fastAccessNetworkData = orbitechFastAccessKineticNetwork.getNetworks().get(networkIdentifier);
        if (fastAccessNetworkData == null) return;

        // The overload state is captured before the totals are recomputed so the checks below can
        // detect a transition. Power equal to capacity does not count as overloaded.
        boolean isCurrentlyOverloaded = fastAccessNetworkData.getPower() > fastAccessNetworkData.getCapacity();

        float totalPower = 0;
        float totalCapacity = 0;

        for (KineticNetwork.KineticNode node: networkData.getNodeNetwork()) {
            if (node.getKineticComponent() == null) continue;

            // Node power is the absolute theoretical power times the absolute theoretical speed
            // factor. For example, 4 and -0.5 give 2. It is written back to the node's stored
            // component.
            float realCurrentPower = Math.abs(node.getKineticComponent().getTheoricalPower()) * Math.abs(node.getKineticComponent().getTheoricalSpeedFactor());
            node.getKineticComponent().setPower(realCurrentPower);

            totalPower += realCurrentPower;
            // Capacity is summed as stored, with its sign, while power is always non-negative.
            totalCapacity += node.getKineticComponent().getTheoricalCapacity();
        }

        // The new totals are stored even when the overload state does not change, and in that case
        // neither branch below runs.
        fastAccessNetworkData.setPower(totalPower);
        fastAccessNetworkData.setCapacity(totalCapacity);

        // Only react on a change of the overload state; unloaded blocks are queued as block versions
        if (fastAccessNetworkData.getPower() > fastAccessNetworkData.getCapacity() && !isCurrentlyOverloaded) {
            // Entering overload: each stored node is stopped and given the network's total
            // capacity.
            for (KineticNetwork.KineticNode node: networkData.getNodeNetwork()) {
                if (node.getKineticComponent() == null) continue;

                // Only the current speed is zeroed; theoretical speed is kept so the recovery
                // branch can restore it.
                node.getKineticComponent().setSpeed(0);
                node.getKineticComponent().setCapacity(totalCapacity);

                // When the live block is readable, its live component is stopped and updated too.
                // A generator on the block gets the overloaded flag and the new network totals.
                KineticComponent nodeComponent = BlockUtil.getKineticComponentBlock(world, node.getPosition().x, node.getPosition().y, node.getPosition().z);
                if (nodeComponent != null) {
                    nodeComponent.setSpeed(0);
                    nodeComponent.triggerUpdate(world, node.getPosition().x, node.getPosition().y, node.getPosition().z, false);
                    KineticGeneratorComponent kineticGeneratorComponent = BlockUtil.getKineticGeneratorComponentBlock(world, node.getPosition().x, node.getPosition().y, node.getPosition().z);
                    if (kineticGeneratorComponent != null) {
                        kineticGeneratorComponent.setOverloaded(true);
                        kineticGeneratorComponent.setTotalPower(fastAccessNetworkData.getPower());
                        kineticGeneratorComponent.setTotalCapacity(fastAccessNetworkData.getCapacity());
                    }
                } else {
                    // The block could not be read: the stored generator component carries the
                    // flags, and the node's components are queued so they can be applied to the
                    // block later.
                    if (node.getGeneratorComponent() != null) {
                        node.getGeneratorComponent().setOverloaded(true);
                        node.getGeneratorComponent().setTotalPower(fastAccessNetworkData.getPower());
                        node.getGeneratorComponent().setTotalCapacity(fastAccessNetworkData.getCapacity());
                        blockVersion.add(new OrbitechBlockVersion.BlockVersionData(
                                node.getPosition(),
                                node.getKineticComponent(),
                                node.getGeneratorComponent()
                        ));
                    } else {
                        blockVersion.add(new OrbitechBlockVersion.BlockVersionData(
                                node.getPosition(),
                                node.getKineticComponent()
                        ));
                    }
                }
            }
        } else if (fastAccessNetworkData.getPower() <= fastAccessNetworkData.getCapacity() && isCurrentlyOverloaded) {
            // Leaving overload: the stored and live speeds are restored from the theoretical
            // speed, and generators are cleared of the overloaded flag.
            for (KineticNetwork.KineticNode node: networkData.getNodeNetwork()) {
                if (node.getKineticComponent() == null) continue;

                // Restoring from theoretical speed undoes the zeroing done on entering overload,
                // because that step left theoretical speed untouched.
                node.getKineticComponent().setSpeed(node.getKineticComponent().getTheoricalSpeed());
                node.getKineticComponent().setCapacity(totalCapacity);

                KineticComponent nodeComponent = BlockUtil.getKineticComponentBlock(world, node.getPosition().x, node.getPosition().y, node.getPosition().z);
                if (nodeComponent != null) {
                    nodeComponent.setSpeed(node.getKineticComponent().getTheoricalSpeed());
                    nodeComponent.setCapacity(totalCapacity);
                    nodeComponent.triggerUpdate(world, node.getPosition().x, node.getPosition().y, node.getPosition().z, false);
                    KineticGeneratorComponent kineticGeneratorComponent = BlockUtil.getKineticGeneratorComponentBlock(world, node.getPosition().x, node.getPosition().y, node.getPosition().z);
                    if (kineticGeneratorComponent != null) {
                        kineticGeneratorComponent.setOverloaded(false);
                        kineticGeneratorComponent.setTotalPower(fastAccessNetworkData.getPower());
                        kineticGeneratorComponent.setTotalCapacity(fastAccessNetworkData.getCapacity());
                    }
                } else {
                    if (node.getGeneratorComponent() != null) {
                        node.getGeneratorComponent().setOverloaded(false);
                        node.getGeneratorComponent().setTotalPower(fastAccessNetworkData.getPower());
                        node.getGeneratorComponent().setTotalCapacity(fastAccessNetworkData.getCapacity());
                        blockVersion.add(new OrbitechBlockVersion.BlockVersionData(
                                node.getPosition(),
                                node.getKineticComponent(),
                                node.getGeneratorComponent()
                        ));
                    } else {
                        blockVersion.add(new OrbitechBlockVersion.BlockVersionData(
                                node.getPosition(),
                                node.getKineticComponent()
                        ));
                    }
                }
            }
        }
    }

    /**
     * Flat-list form of getValidNeighborsByKey, used by the world walks below. It reads the target
     * through BlockUtil.getKineticComponentBlock instead of a ref, and it returns an empty list on
     * the same null or missing-rotation cases.
     */
    public static List<KineticNeighbor> getValidConnectedNeighbors(World world, int x, int y, int z, KineticComponent kineticComponent) {
        List<KineticNeighbor> validNeighbors = new ArrayList<>();

        if (kineticComponent == null) {
            return validNeighbors;
        }

        Map<String, KineticConnections[]> connections = kineticComponent.getConnections();
        if (connections == null || connections.isEmpty()) {
            return validNeighbors;
        }

        RotationTuple rotationTuple = BlockUtil.getBlockRotationTuple(world, x, y, z);
        if (rotationTuple == null) {
            return validNeighbors;
        }

        for (Map.Entry<String, KineticConnections[]> entry : connections.entrySet()) {
            String originKey = entry.getKey();
            KineticConnections[] kineticConnections = entry.getValue();
            if (kineticConnections == null) continue;

            for (KineticConnections currentConnection: kineticConnections) {
                String currentKey = currentConnection.getConnectsTo();
                if (!currentConnection.isValid()) {
                    continue;
                }

                Vector3i targetPosition = new Vector3i(x, y, z).add(
                        BlockUtil.getTransformedPosition(
                            currentConnection.getConnectPosition(),
                                rotationTuple
                        )
                );

                KineticComponent targetComponent = BlockUtil.getKineticComponentBlock(world, targetPosition.x, targetPosition.y, targetPosition.z);
                if (targetComponent == null) {
                    continue;
                }

                Map<String, KineticConnections[]> targetConnections = targetComponent.getConnections();
                if (targetConnections == null || targetConnections.isEmpty()) {
                    continue;
                }

                KineticConnections[] currentTargetConnections = targetConnections.get(
                        currentKey
                );
                if (currentTargetConnections == null || currentTargetConnections.length == 0) {
                    continue;
                }

                RotationTuple targetRotation = BlockUtil.getBlockRotationTuple(world, targetPosition.x, targetPosition.y, targetPosition.z);
                if (targetRotation == null) {
                    continue;
                }

                boolean validConnection = false;
                for (KineticConnections currentTargetConnection: currentTargetConnections) {
                    if (!currentTargetConnection.isValid()) continue;

                    Vector3i targetCord = new Vector3i(targetPosition.x, targetPosition.y, targetPosition.z)
                            .add(BlockUtil.getTransformedPosition(
                                    currentTargetConnection.getConnectPosition(),
                                    targetRotation
                            ));

                    if (!targetCord.equals(new Vector3i(x, y, z))) {
                        continue;
                    }

                    if (!currentTargetConnection.getConnectsTo().equals(originKey)) {
                        continue;
                    }

                    validConnection = checkConnectionCompatibility(currentConnection, currentTargetConnection, rotationTuple, targetRotation);

                    if (validConnection) {
                        break;
                    }
                }

                if (validConnection) {
                    validNeighbors.add(new KineticNeighbor(targetPosition, currentConnection, targetComponent));
                }
            }
        }
        return validNeighbors;
    }

    /**
     * Lists the stored nodes whose recorded parent is the given position, which are that block's
     * children in the tree built by buildUpdateOrderInNetwork. The result is empty for a null or
     * unknown identifier.
     */
    public static List<KineticNeighbor> getNodesAttachedInNetwork(World world, int x, int y, int z, String networkIdentifier) {
        List<KineticNeighbor> validNeighbors = new ArrayList<>();

        if (networkIdentifier == null) {
            return validNeighbors;
        }

        Store<ChunkStore> chunkStore = world.getChunkStore().getStore();
        KineticNetwork kineticNetwork = chunkStore.getResource(KineticNetwork.getComponentType());

        if (kineticNetwork.getNetworks().containsKey(networkIdentifier)) {
            KineticNetwork.NetworkData networkData = kineticNetwork.getNetworks().get(networkIdentifier);
            if (networkData != null) {
                for (KineticNetwork.KineticNode node: networkData.getNodeNetwork()) {
                    // Matching is by the parent recorded when the network was built, not by
                    // current connections in the world.
                    if (node.getParent().equals(x, y, z)) {
                        validNeighbors.add(new KineticNeighbor(node.getPosition(), node.getKineticComponent()));
                    }
                }
            }
        }

        return validNeighbors;
    }

    /**
     * Breadth-first walk over the stored network from (x, y, z) that never enters brokenPosition.
     * It returns the start node (with a null connection) followed by every reachable neighbour
     * entry. If no node exists at the start position, the result is empty. handleComponentRemoval
     * calls it from the root generator and treats every node it does not reach as cut off.
     */
    public static List<KineticNeighbor> getBrokenNetworkNeighbors(World world, int x, int y, int z, Vector3i brokenPosition, String networkIdentifier) {
        List<KineticNeighbor> validNeighbors = new ArrayList<>();
        if (networkIdentifier == null) {
            return validNeighbors;
        }

        Store<ChunkStore> chunkStore = world.getChunkStore().getStore();
        KineticNetwork kineticNetwork = chunkStore.getResource(KineticNetwork.getComponentType());
        if (kineticNetwork.getNetworks().containsKey(networkIdentifier)) {
            KineticNetwork.NetworkData networkData = kineticNetwork.getNetworks().get(networkIdentifier);
            if (networkData == null) {
                return validNeighbors;
            }

            // Visited positions stop the walk from revisiting nodes, so cycles in the connection
            // graph terminate.
            Set<Vector3i> visitedPositions = new HashSet<>();
            Queue<KineticNetwork.KineticNode> queue = new ArrayDeque<>();
            // Only the first stored node at the start position seeds the walk.
            for (KineticNetwork.KineticNode node: networkData.getNodeNetwork()) {
                if (node.getPosition().equals(x, y, z)) {
                    queue.add(node);
                    visitedPositions.add(node.getPosition());
                    validNeighbors.add(new KineticNeighbor(
                            new Vector3i(x, y, z),
                            null,
                            node.getKineticComponent()
                    ));
                    break;
                }
            }

            // Breadth-first walk through the stored network, skipping the broken position
            while (!queue.isEmpty()) {
                KineticNetwork.KineticNode currentNode = queue.poll();
                // A node is expanded only if it has a stored connection, a component, connections
                // and a rotation. Otherwise it stays in the result without its neighbours being
                // explored.
                if (currentNode == null || currentNode.getConnection() == null || currentNode.getKineticComponent() == null) {
                    continue;
                }

                Map<String, KineticConnections[]> connections = currentNode.getKineticComponent().getConnections();
                if (connections == null || connections.isEmpty()) {
                    continue;
                }

                RotationTuple rotationTuple = RotationTuple.get(currentNode.getRotationTupleIndex());
                if (rotationTuple == null) {
                    continue;
                }

                for (Map.Entry<String, KineticConnections[]> entry : connections.entrySet()) {
                    String originKey = entry.getKey();
                    KineticConnections[] kineticConnections = entry.getValue();
                    if (kineticConnections == null) continue;

                    for (KineticConnections currentConnection: kineticConnections) {
                        String currentKey = currentConnection.getConnectsTo();
                        if (!currentConnection.isValid()) {
                            continue;
                        }

                        Vector3i targetPosition = new Vector3i(
                                currentNode.getPosition().x, currentNode.getPosition().y, currentNode.getPosition().z
                        ).add(BlockUtil.getTransformedPosition(
                                currentConnection.getConnectPosition(),
                                rotationTuple
                        ));

                        // Refusing to step onto the broken position is what splits the network.
                        // Blocks reachable only through it are never collected.
                        if (targetPosition.equals(brokenPosition)) {
                            continue;
                        }

                        if (visitedPositions.contains(targetPosition)) {
                            continue;
                        }

                        KineticNetwork.KineticNode targetNode = null;
                        // Finds the stored node at the target by scanning the whole node set.
                        for (KineticNetwork.KineticNode node: networkData.getNodeNetwork()) {
                            if (node.getPosition().equals(targetPosition)) {
                                targetNode = node;
                                break;
                            }
                        }

                        if (targetNode == null || targetNode.getKineticComponent() == null) {
                            continue;
                        }

                        Map<String, KineticConnections[]> targetConnections = targetNode.getKineticComponent().getConnections();
                        if (targetConnections == null || targetConnections.isEmpty()) {
                            continue;
                        }

                        KineticConnections[] currentTargetConnections = targetConnections.get(currentKey);
                        if (currentTargetConnections == null || currentTargetConnections.length == 0) {
                            continue;
                        }

                        RotationTuple targetRotation = RotationTuple.get(targetNode.getRotationTupleIndex());
                        if (targetRotation == null) {
                            continue;
                        }

                        // Unlike the world-based variants, this loop does not stop after a match,
                        // so a target can be listed once per valid back-connection. The visited
                        // set still queues it only once.
                        for (KineticConnections currentTargetConnection: currentTargetConnections) {
                            if (!currentTargetConnection.isValid()) continue;

                            Vector3i targetCord = new Vector3i(targetPosition.x, targetPosition.y, targetPosition.z)
                                    .add(BlockUtil.getTransformedPosition(
                                            currentTargetConnection.getConnectPosition(),
                                            targetRotation
                                    ));

                            // The target's rotated back-offset must land on the node being
                            // expanded.
                            if (!targetCord.equals(new Vector3i(currentNode.getPosition()))) {
                                continue;
                            }

                            if (!currentTargetConnection.getConnectsTo().equals(originKey)) {
                                continue;
                            }

                            boolean validConnection = KineticUtil.checkConnectionCompatibility(
                                    currentConnection,
                                    currentTargetConnection,
                                    rotationTuple,
                                    targetRotation
                            );

                            // Each passing back-connection adds a neighbour entry, while the node
                            // itself is queued only on its first addition to the visited set.
                            if (validConnection) {
                                validNeighbors.add(new KineticNeighbor(
                                        targetPosition, currentConnection, targetNode.getKineticComponent()
                                ));
                                // Adding to the visited set here, at discovery time, stops the
                                // same node from being queued twice through different parents.
                                if (visitedPositions.add(targetNode.getPosition())) {
                                    queue.add(targetNode);
                                }
                            }
                        }
                    }
                }
            }
            return validNeighbors;
        }
        return validNeighbors;
    }

    /**
     * Returns the first recorded parent generator position among the start neighbours, in list
     * order, at which a generator component still exists. It returns null for a null or empty list
     * or when no recorded position checks out.
     */
    @Nullable
    public static Vector3i findGeneratorInNetwork(
            World world,
            List<KineticNeighbor> startNeighbors
    ) {
        if (startNeighbors == null || startNeighbors.isEmpty()) return null;

        Store<ChunkStore> chunkStore = world.getChunkStore().getStore();

        for (KineticNeighbor neighbor : startNeighbors) {
            // This trusts the position stored on each neighbour's component rather than walking
            // the connections.
            Vector3i generatorPosition = neighbor.getComponent().getParentGeneratorPosition();
            if (generatorPosition != null) {
                Ref<ChunkStore> generatorRef = BlockUtil.getBlockRef(world, generatorPosition.x, generatorPosition.y, generatorPosition.z);

                if (generatorRef != null && generatorRef.isValid()) {
                    KineticGeneratorComponent generatorComponent = chunkStore.getComponent(
                            generatorRef,
                            KineticGeneratorComponent.getComponentType()
                    );
                    if (generatorComponent != null) {
                        return generatorPosition;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Walks every live block connected to the start, then returns the first generator in
     * breadth-first order that is flagged as root. It returns null if none is.
     */
    @Nullable
    public static Vector3i findRootGeneratorInNetwork(
            World world,
            Vector3i startPosition
    ) {
        List<Vector3i> generatorsList = findAllGeneratorsInNetwork(world, startPosition);
        for (Vector3i currentPosition : generatorsList) {
            KineticGeneratorComponent generatorComponent = BlockUtil.getKineticGeneratorComponentBlock(
                    world, currentPosition.x, currentPosition.y, currentPosition.z
            );

            if (generatorComponent != null && generatorComponent.isRootGenerator()) {
                return currentPosition;
            }
        }
        return null;
    }

    /**
     * Same root check as the overload above, but over a list the caller already has, so no walk is
     * made.
     */
    @Nullable
    public static Vector3i findRootGeneratorInNetwork(
            World world,
            List<Vector3i> generatorsList
    ) {
        for (Vector3i currentPosition : generatorsList) {
            KineticGeneratorComponent generatorComponent = BlockUtil.getKineticGeneratorComponentBlock(
                    world, currentPosition.x, currentPosition.y, currentPosition.z
            );

            if (generatorComponent != null && generatorComponent.isRootGenerator()) {
                return currentPosition;
            }
        }
        return null;
    }

    /**
     * Breadth-first walk over live, mutually connected blocks, collecting the position of every
     * block that has a generator component. The start position is included if it is a generator. A
     * block without a kinetic component ends its branch, so the walk never passes through it.
     */
    public static List<Vector3i> findAllGeneratorsInNetwork(
            World world,
            Vector3i startPosition
    ) {
        List<Vector3i> generators = new ArrayList<>();
        Store<ChunkStore> chunkStore = world.getChunkStore().getStore();
        HashSet<Vector3i> visited = new HashSet<>();
        ArrayDeque<Vector3i> queue = new ArrayDeque<>();
        queue.add(startPosition);

        while (!queue.isEmpty()) {
            Vector3i current = queue.poll();
            // Positions are marked visited when polled, not when queued, so a position may be
            // queued more than once but is processed only once.
            if (!visited.add(current)) continue;

            Ref<ChunkStore> blockRef = BlockUtil.getBlockRef(world, current.x, current.y, current.z);
            if (blockRef == null || !blockRef.isValid()) continue;

            KineticComponent kineticComponent = chunkStore.getComponent(
                    blockRef,
                    KineticComponent.getComponentType()
            );
            if (kineticComponent == null) continue;

            KineticGeneratorComponent generatorComponent = chunkStore.getComponent(blockRef, KineticGeneratorComponent.getComponentType());

            // Generators are recorded but still expanded, so the walk continues past them into the
            // rest of the connected blocks.
            if (generatorComponent != null) {
                generators.add(current);
            }

            List<KineticNeighbor> neighbors = getValidConnectedNeighbors(
                    world, current.x, current.y, current.z,
                    kineticComponent
            );

            for (KineticNeighbor neighbor : neighbors) {
                if (!visited.contains(neighbor.getPosition())) {
                    queue.add(neighbor.getPosition());
                }
            }
        }

        return generators;
    }

    /**
     * Looks up the kinetic component inside a world.execute task and, if present, hands it to the
     * three-argument overload, which schedules another task itself. The reset therefore happens
     * inside scheduled tasks, not during this call.
     */
    public static void resetKineticNetworkData(World world, Vector3i currentPosition) {
        world.execute(() -> {
            KineticComponent kineticComponent = BlockUtil.getKineticComponentBlock(world, currentPosition.x, currentPosition.y, currentPosition.z);
            if (kineticComponent != null) {
                resetKineticNetworkData(world, currentPosition, kineticComponent);
            }
        });
    }

    /**
     * Detaches a block from any network inside a world.execute task: it clears speed, power and
     * all parent links, then triggers an update. The caller's component object is the one changed,
     * and the changes happen inside the task, not during the call.
     */
    public static void resetKineticNetworkData(World world, Vector3i currentPosition, KineticComponent kineticComponent) {
        world.execute(() -> {
            kineticComponent.setSpeed(0);
            kineticComponent.setPower(0);
            kineticComponent.setParentGeneratorPosition(null);
            kineticComponent.setRelativeParentNeighbor(null);
            kineticComponent.setParentGeneratorIdentifier(null);

            // Generators become their own root again; plain blocks lose their speed
            KineticGeneratorComponent generatorComponent = BlockUtil.getKineticGeneratorComponentBlock(world, currentPosition.x, currentPosition.y, currentPosition.z);
            // Plain blocks also lose their theoretical speed. A generator keeps its theoretical
            // speed, so it can drive a new network as its own root, and triggerChainUpdate runs
            // from it.
            if (generatorComponent == null) {
                kineticComponent.setTheoricalSpeed(0);
            } else {
                generatorComponent.setNetworkIdentifier(null);
                generatorComponent.setRootGenerator(true);
                generatorComponent.triggerChainUpdate(currentPosition.x, currentPosition.y, currentPosition.z, world);
            }

            kineticComponent.triggerUpdate(world, currentPosition.x, currentPosition.y, currentPosition.z, false);
        });
    }

    /**
     * Breadth-first walk over live mutual connections from position1, returning true once
     * position2 is polled. Equal positions return true without reading any block.
     */
    public static boolean areConnected(World world, Vector3i position1, Vector3i position2) {
        // This shortcut means a position counts as connected to itself even if no block is there.
        if (position1.equals(position2)) return true;

        Store<ChunkStore> chunkStore = world.getChunkStore().getStore();

        HashSet<Vector3i> visited = new HashSet<>();
        ArrayDeque<Vector3i> queue = new ArrayDeque<>();
        queue.add(position1);
        visited.add(position1);

        while (!queue.isEmpty()) {
            Vector3i current = queue.poll();

            if (current.equals(position2)) {
                return true;
            }

            Ref<ChunkStore> blockRef = BlockUtil.getBlockRef(world, current.x, current.y, current.z);
            if (blockRef == null || !blockRef.isValid()) continue;

            KineticComponent kineticComponent = chunkStore.getComponent(
                    blockRef,
                    KineticComponent.getComponentType()
            );

            if (kineticComponent == null) continue;

            List<KineticNeighbor> neighbors = getValidConnectedNeighbors(
                    world, current.x, current.y, current.z, kineticComponent
            );

            for (KineticNeighbor neighbor : neighbors) {
                if (visited.add(neighbor.getPosition())) {
                    queue.add(neighbor.getPosition());
                }
            }
        }
        return false;
    }

    /**
     * Same walk as areConnected, but a null generator position returns false. The target is not
     * checked to be a generator; any reachable block at that position gives true.
     */
    public static boolean isConnectedToGenerator(
            World world,
            Vector3i start,
            Vector3i generatorPosition
    ) {
        if (generatorPosition == null) return false;

        ArrayDeque<Vector3i> queue = new ArrayDeque<>();
        HashSet<Vector3i> visited = new HashSet<>();
        queue.add(start);
        visited.add(start);

        while (!queue.isEmpty()) {
            Vector3i current = queue.poll();

            if (current.equals(generatorPosition)) {
                return true;
            }

            Ref<ChunkStore> ref = BlockUtil.getBlockRef(world, current.x, current.y, current.z);
            if (ref == null || !ref.isValid()) continue;

            KineticComponent kineticComponent = world.getChunkStore().getStore().getComponent(ref, KineticComponent.getComponentType());
            if (kineticComponent == null) continue;

            List<KineticNeighbor> neighbors = getValidConnectedNeighbors(world, current.x, current.y, current.z, kineticComponent);
            for (KineticNeighbor neighbor : neighbors) {
                if (visited.add(neighbor.getPosition())) {
                    queue.add(neighbor.getPosition());
                }
            }
        }
        return false;
    }

    /**
     * Updates the stored networks after the block at brokenPosition loses its kinetic component.
     * If it was the root generator, another generator in the node set is promoted under a new
     * identifier and the network is rebuilt from it; if no other generator exists, the network is
     * dissolved. If it was not the root, nodes no longer reachable from the root are split into
     * new networks around any generators among them, and the rest are reset. Nothing happens when
     * the removed component's identifier is not a known network.
     */
    public static void handleComponentRemoval(
            World world,
            Vector3i brokenPosition,
            KineticComponent kineticComponent,
            Store<ChunkStore> chunkStore
    ) {
        // The identifier comes from the removed block's own component, so a block that never
        // joined a network leads to the early return below.
        String networkIdentifier = kineticComponent.getParentGeneratorIdentifier();

        KineticNetwork kineticNetwork = chunkStore.getResource(KineticNetwork.getComponentType());
        OrbitechFastAccessKineticNetwork fastNetwork = chunkStore.getResource(OrbitechFastAccessKineticNetwork.getComponentType());
        OrbitechBlockVersion orbitechBlockVersion = chunkStore.getResource(OrbitechBlockVersion.getComponentType());

        // A missing network map is treated the same as an unknown identifier.
        if (kineticNetwork.getNetworks() == null || !kineticNetwork.getNetworks().containsKey(networkIdentifier)) {
            return;
        }

        KineticNetwork.NetworkData networkData = kineticNetwork.getNetworks().get(networkIdentifier);
        if (networkData == null) {
            return;
        }

        // Only the broken position is ignored, and the same list is passed to every walk and
        // rebuild below.
        List<Vector3i> positionsToIgnore = new ArrayList<>();
        positionsToIgnore.add(brokenPosition);

        // Comparison is by coordinates against the root position recorded in the network data.
        if (networkData.getRootGeneratorPosition().equals(brokenPosition)) {
            // The root generator was removed: promote another generator or dissolve the network
            List<KineticNetwork.KineticNode> generatorNodes = new ArrayList<>();
            // The candidates are every other node flagged as a generator, in the node collection's
            // iteration order.
            for (KineticNetwork.KineticNode kineticNode: networkData.getNodeNetwork()) {
                if (!kineticNode.getPosition().equals(brokenPosition) && kineticNode.isGenerator()) {
                    generatorNodes.add(kineticNode);
                }
            }

            if (!generatorNodes.isEmpty()) {
                OrbitechBlockVersion blockVersion = chunkStore.getResource(OrbitechBlockVersion.getComponentType());

                KineticNetwork.KineticNode node = null;
                // A single new identifier is generated before the loop and shared by whichever
                // candidate is chosen.
                String newNetworkIdentifier = UUID.randomUUID().toString();
                // Only the first generator that passes the null checks and still exists (or lies
                // in an unloaded section) becomes the new root; the loop breaks after it. A fresh
                // identifier is used rather than the old one, because the old network must still be
                // readable by buildUpdateOrderInNetwork below.
                for (KineticNetwork.KineticNode generatorNode: generatorNodes) {
                    if (generatorNode.getGeneratorComponent() == null || generatorNode.getKineticComponent() == null || generatorNode.getPosition() == null) {
                        continue;
                    }

                    KineticGeneratorComponent generatorComponent = BlockUtil.getKineticGeneratorComponentBlock(
                            world, generatorNode.getPosition().x, generatorNode.getPosition().y, generatorNode.getPosition().z
                    );

                    // A live generator is marked root under the new identifier. Its kinetic
                    // component is pointed at itself as parent generator and relative parent, and
                    // the node's stored components are replaced with these live ones.
                    if (generatorComponent != null) {
                        generatorComponent.setNetworkIdentifier(newNetworkIdentifier);
                        generatorComponent.setRootGenerator(true);
                        generatorNode.setGeneratorComponent(generatorComponent);
                        KineticComponent component = BlockUtil.getKineticComponentBlock(world, generatorNode.getPosition().x, generatorNode.getPosition().y, generatorNode.getPosition().z);
                        if (component != null) {
                            component.setParentGeneratorIdentifier(generatorComponent.getNetworkIdentifier());
                            component.setParentGeneratorPosition(generatorNode.getPosition());
                            component.setRelativeParentNeighbor(generatorNode.getPosition());
                            generatorNode.setKineticComponent(component);
                        }
                    } else {
                        Ref<ChunkStore> sectionRef = world.getChunkStore().getChunkSectionReferenceAtBlock(
                                generatorNode.getPosition().x, generatorNode.getPosition().y, generatorNode.getPosition().z
                        );

                        if (sectionRef == null) {
                            // For an unloaded generator, clones carry the new identifier and
                            // self-parent links. They replace the node's stored components and are
                            // queued so they can be applied when the block is loaded.
                            KineticComponent updatedKineticComponent = (KineticComponent) generatorNode.getKineticComponent().clone();
                            updatedKineticComponent.setParentGeneratorIdentifier(newNetworkIdentifier);
                            updatedKineticComponent.setParentGeneratorPosition(generatorNode.getPosition());
                            updatedKineticComponent.setRelativeParentNeighbor(generatorNode.getPosition());
                            KineticGeneratorComponent updatedGeneratorComponent = (KineticGeneratorComponent) generatorNode.getGeneratorComponent().clone();
                            updatedGeneratorComponent.setNetworkIdentifier(newNetworkIdentifier);
                            generatorNode.setKineticComponent(updatedKineticComponent);
                            generatorNode.setGeneratorComponent(updatedGeneratorComponent);
                            blockVersion.add(new OrbitechBlockVersion.BlockVersionData(
                                    generatorNode.getPosition(),
                                    updatedKineticComponent,
                                    updatedGeneratorComponent
                            ));
                        } else {
                            // Its generator is gone from a loaded section: the node goes, and the
                            // next candidate is tried.
                            blockVersion.remove(generatorNode.getPosition());
                            networkData.getNodeNetwork().removeIf(networkNode -> networkNode.getPosition().equals(generatorNode.getPosition()));
                            continue;
                        }
                    }
                    node = generatorNode;
                    break;
                }

                // When every candidate is skipped or removed, the method returns without dropping
                // the old network or saving. Candidates removed above stay removed from its node
                // set.
                if (node == null) {
                    return;
                }

                // The order is built from the new root inside the old network, which is still
                // registered under the old identifier at this point.
                List<KineticNetwork.KineticNode> networkUpdateOrder = buildUpdateOrderInNetwork(
                        world,
                        node.getPosition(),
                        positionsToIgnore,
                        networkIdentifier
                );
                // This registers the rebuilt network under the new identifier and pushes parent
                // links and speeds to each node in breadth-first order.
                applyInNetworkUpdates(
                        world,
                        networkUpdateOrder,
                        node.getPosition(),
                        newNetworkIdentifier,
                        positionsToIgnore,
                        chunkStore
                );

                // The lookup is null when applyInNetworkUpdates returned early because the chosen
                // node lacked a component; in that case no node is reset.
                KineticNetwork.NetworkData newNetworkData = kineticNetwork.getNetworks().get(newNetworkIdentifier);
                if (newNetworkData != null) {
                    List<Vector3i> newNodePositionList = new ArrayList<>();
                    for (KineticNetwork.KineticNode kineticNode: newNetworkData.getNodeNetwork()) {
                        newNodePositionList.add(kineticNode.getPosition());
                    }

                    // Old nodes that are not part of the rebuilt network were only reachable
                    // through the removed root, so they are detached.
                    for (KineticNetwork.KineticNode kineticNode: networkData.getNodeNetwork()) {
                        if (!newNodePositionList.contains(kineticNode.getPosition())) {
                            KineticComponent component = BlockUtil.getKineticComponentBlock(world, kineticNode.getPosition().x, kineticNode.getPosition().y, kineticNode.getPosition().z);
                            if (component != null) {
                                resetKineticNetworkData(world, kineticNode.getPosition(), component);
                            }
                        }
                    }
                }


                // The old identifier is dropped from both resources only after the rebuild has
                // finished reading it.
                kineticNetwork.getNetworks().remove(networkIdentifier);
                fastNetwork.getNetworks().remove(networkIdentifier);

                // Totals are recomputed for the new network, which can mark it overloaded if its
                // remaining generators cannot carry the load.
                updateNetworkResourceUsage(world, newNetworkIdentifier);

                kineticNetwork.saveKineticNetwork(world);
                fastNetwork.saveFastAccessNetwork(world);
                orbitechBlockVersion.saveBlockVersion(world);
            } else {
                // No other generator remains: every readable block in the network is reset, and
                // any data queued for its nodes is dropped.
                List<KineticNetwork.KineticNode> visitedNodes = new ArrayList<>();
                for (KineticNetwork.KineticNode kineticNode: networkData.getNodeNetwork()) {
                    if (kineticNode.getPosition() == null) continue;
                    // visitedNodes is compared by node equality, so it only filters repeats that
                    // KineticNode itself considers equal.
                    if (visitedNodes.contains(kineticNode)) continue;

                    KineticComponent nodeComponent = BlockUtil.getKineticComponentBlock(world, kineticNode.getPosition().x, kineticNode.getPosition().y, kineticNode.getPosition().z);
                    if (nodeComponent != null) {
                        resetKineticNetworkData(world, kineticNode.getPosition(), nodeComponent);
                    }

                    // Queued data for the node's position is discarded, so a later load of that
                    // block does not restore the old network links.
                    if (orbitechBlockVersion.getBlockVersionData() != null) {
                        for (OrbitechBlockVersion.BlockVersionData blockVersionData: orbitechBlockVersion.getBlockVersionData()) {
                            if (blockVersionData.getPosition().equals(kineticNode.getPosition())) {
                                orbitechBlockVersion.remove(blockVersionData.getPosition());
                            }
                        }
                    }
                    visitedNodes.add(kineticNode);
                }

                kineticNetwork.getNetworks().remove(networkIdentifier);
                fastNetwork.getNetworks().remove(networkIdentifier);

                kineticNetwork.saveKineticNetwork(world);
                fastNetwork.saveFastAccessNetwork(world);
                orbitechBlockVersion.saveBlockVersion(world);
            }
        } else {
            // A non-root block was removed: split off parts no longer reachable from the root
            List<KineticNeighbor> validNetworkNeighbors = KineticUtil.getBrokenNetworkNeighbors(
                    world,
                    networkData.getRootGeneratorPosition().x,
                    networkData.getRootGeneratorPosition().y,
                    networkData.getRootGeneratorPosition().z,
                    brokenPosition,
                    networkIdentifier
            );

            // Positions reached from the root without crossing the broken block; every stored node
            // outside this set is treated as cut off.
            Set<Vector3i> neighborPositions = new HashSet<>();
            for (KineticNeighbor neighbor: validNetworkNeighbors) {
                neighborPositions.add(neighbor.getPosition());
            }

            // The broken node itself is always outside the reached set, because the walk never
            // enters it, so it lands in disconnectedNodes. controlledNodes collects positions
            // already absorbed into a new network split off here.
            Set<KineticNetwork.KineticNode> disconnectedNodes = new HashSet<>();
            Set<KineticNetwork.KineticNode> disconnectedGenerators = new HashSet<>();
            Set<Vector3i> controlledNodes = new HashSet<>();
            for (KineticNetwork.KineticNode node: networkData.getNodeNetwork()) {
                if (!neighborPositions.contains(node.getPosition())) {
                    if (node.getGeneratorComponent() != null) {
                        disconnectedGenerators.add(node);
                    }
                    disconnectedNodes.add(node);
                }
            }

            // Each cut-off generator that is not yet part of a split network starts one. If the
            // broken block was itself a generator, the walk from it is empty because its position
            // is ignored, and applyInNetworkUpdates then registers nothing.
            for (KineticNetwork.KineticNode node: disconnectedGenerators) {
                if (controlledNodes.contains(node.getPosition())) continue;

                List<KineticNetwork.KineticNode> networkUpdateOrder = KineticUtil.buildUpdateOrderInNetwork(
                        world,
                        node.getPosition(),
                        positionsToIgnore,
                        networkIdentifier
                );

                // Marking every reached position stops a second generator in the same cut-off
                // piece from starting another network. For example, if generators G1 and G2 share
                // a piece and G1 comes first, G1's walk reaches G2, so G2 is skipped.
                for (KineticNetwork.KineticNode networkNode: networkUpdateOrder) {
                    controlledNodes.add(networkNode.getPosition());
                }

                // The generator is removed from the old node set; the order list built above still
                // holds it, so the new network is unaffected.
                networkData.getNodeNetwork().removeIf(networkNode -> networkNode.getPosition().equals(node.getPosition()));

                String newNetworkIdentifier = UUID.randomUUID().toString();
                KineticUtil.applyInNetworkUpdates(
                        world,
                        networkUpdateOrder,
                        node.getPosition(),
                        newNetworkIdentifier,
                        positionsToIgnore,
                        chunkStore
                );
            }

            // Every cut-off node is removed from the old node set. The reset that follows is
            // skipped for nodes that now belong to a split network, and for nodes that were
            // already gone, such as the generators removed above.
            for (KineticNetwork.KineticNode node: disconnectedNodes) {
                boolean removed = networkData.getNodeNetwork().removeIf(networkNode -> networkNode.getPosition().equals(node.getPosition()));
                // Split-off nodes already got new parent links from applyInNetworkUpdates, so
                // resetting them would undo that work.
                if (controlledNodes.contains(node.getPosition()) || !removed) continue;

                KineticComponent nodeComponent = BlockUtil.getKineticComponentBlock(world, node.getPosition().x, node.getPosition().y, node.getPosition().z);
                if (nodeComponent != null) {
                    resetKineticNetworkData(world, node.getPosition(), nodeComponent);
                }

                if (orbitechBlockVersion.getBlockVersionData() != null) {
                    for (OrbitechBlockVersion.BlockVersionData blockVersionData : orbitechBlockVersion.getBlockVersionData()) {
                        if (blockVersionData.getPosition().equals(node.getPosition())) {
                            orbitechBlockVersion.remove(blockVersionData.getPosition());
                        }
                    }
                }
            }

            // The broken node and any data queued for its position are removed last, after all
            // walks that needed it as an ignore marker.
            networkData.getNodeNetwork().removeIf(networkNode -> networkNode.getPosition().equals(brokenPosition));
            orbitechBlockVersion.remove(brokenPosition);

            // Totals for the surviving network are recomputed, which can clear an overload now
            // that cut-off blocks no longer count.
            updateNetworkResourceUsage(world, networkIdentifier);
        }
    }

    /**
     * Breadth-first walk over a stored network from startPosition, returning nodes in visit order.
     * The first node is the stored start node; every later one is a fresh node from
     * getValidNeighborsInNetworkByKey, carrying its parent, depth and incoming connection. The
     * result is empty when the network or start node is missing, or when the start position is
     * ignored. Because parents are polled and appended before their children are queued, each
     * node's parent appears earlier in the list.
     */
    public static List<KineticNetwork.KineticNode> buildUpdateOrderInNetwork(
            World world,
            Vector3i startPosition,
            List<Vector3i> positionsToIgnore,
            String networkIdentifier
    ) {
        List<KineticNetwork.KineticNode> updateOrder = new ArrayList<>();
        Store<ChunkStore> chunkStore = world.getChunkStore().getStore();
        KineticNetwork kineticNetwork = chunkStore.getResource(KineticNetwork.getComponentType());

        if (kineticNetwork.getNetworks() == null) {
            return updateOrder;
        }

        KineticNetwork.NetworkData networkData = kineticNetwork.getNetworks().get(networkIdentifier);
        if (networkData == null) {
            return updateOrder;
        }

        Set<Vector3i> visited = new HashSet<>();
        Queue<KineticNetwork.KineticNode> queue = new ArrayDeque<>();

        KineticNetwork.KineticNode currentNode = null;
        for (KineticNetwork.KineticNode node: networkData.getNodeNetwork()) {
            // The start node must not be an ignored position; this is how a walk started from the
            // broken block ends up empty.
            if (node.getPosition().equals(startPosition) && !positionsToIgnore.contains(node.getPosition())) {
                currentNode = node;
                break;
            }
        }

        if (currentNode == null) {
            return updateOrder;
        }

        KineticNetwork.KineticNode node = currentNode.clone();
        node.setDepth(0);
        queue.add(currentNode);
        // Visited positions are marked when queued, so each position appears at most once in the
        // result.
        visited.add(startPosition);

        while (!queue.isEmpty()) {
            KineticNetwork.KineticNode current = queue.poll();
            Vector3i currentPosition = current.getPosition();

            updateOrder.add(current);

            Map<String, List<KineticNetwork.KineticNode>> neighborsByKey = getValidNeighborsInNetworkByKey(
                    currentPosition.x, currentPosition.y, currentPosition.z,
                    current,
                    networkData,
                    positionsToIgnore
            );

            for (Map.Entry<String, List<KineticNetwork.KineticNode>> entry: neighborsByKey.entrySet()) {
                List<KineticNetwork.KineticNode> neighbors = entry.getValue();
                for (KineticNetwork.KineticNode currentNeighbor: neighbors) {
                    // The first node to reach a position becomes its parent, so the tree shape
                    // depends on the map's key iteration order when several nodes reach the same
                    // block.
                    if (visited.add(currentNeighbor.getPosition())) {
                        queue.add(currentNeighbor);
                    }
                }
            }
        }

        // The start node in the list is the stored instance itself, not a copy.
        return updateOrder;
    }

    /**
     * Registers a new network from a breadth-first update order and applies the new links to each
     * block. The node set is built from clones of the order, minus ignored positions, and is
     * stored under networkIdentifier. A fast-access record is created from the generator's totals
     * if none exists. Then each block gets the new identifier, the generator position, its parent,
     * and a speed derived from its parent. Readable blocks are changed directly; unloaded ones are
     * queued in OrbitechBlockVersion. Totals are recomputed at the end.
     */
    private static void applyInNetworkUpdates(World world,
                                          List<KineticNetwork.KineticNode> updateOrder,
                                          Vector3i generatorPosition,
                                          String networkIdentifier,
                                          List<Vector3i> ignorePositions,
                                          Store<ChunkStore> chunkStore) {
        KineticNetwork kineticNetwork = chunkStore.getResource(KineticNetwork.getComponentType());

        // The generator node is taken from the order list itself, not from the clones placed in
        // the node set.
        KineticNetwork.KineticNode generatorNode = null;
        Set<KineticNetwork.KineticNode> nodeNetwork = new HashSet<>();
        for (KineticNetwork.KineticNode node: updateOrder) {
            KineticNetwork.KineticNode kineticNode = node.clone();
            if (!ignorePositions.contains(kineticNode.getPosition())) {
                nodeNetwork.add(kineticNode);
            }
            if (node.getPosition().equals(generatorPosition)) {
                generatorNode = node;
            }
        }

        // Without a generator node carrying both components, the method returns before anything is
        // registered, so no network exists under the identifier.
        if (generatorNode == null || generatorNode.getKineticComponent() == null ||
                generatorNode.getGeneratorComponent() == null) {
            return;
        }

        KineticNetwork.NetworkData networkData = new KineticNetwork.NetworkData();
        // Registering replaces any data already stored under this identifier.
        kineticNetwork.getNetworks().put(networkIdentifier, networkData);

        networkData.setRootGeneratorPosition(new Vector3i(generatorPosition));
        networkData.setNodeNetwork(nodeNetwork);
        networkData.setOverloaded(false);

        OrbitechFastAccessKineticNetwork orbitechFastAccessKineticNetwork = chunkStore.getResource(OrbitechFastAccessKineticNetwork.getComponentType());

        if (!orbitechFastAccessKineticNetwork.getNetworks().containsKey(networkIdentifier)) {
            // Initial totals come from the generator's own recorded totals and speed;
            // updateNetworkResourceUsage at the end overwrites power and capacity with recomputed
            // sums.
            OrbitechFastAccessKineticNetwork.FastAccessNetworkData fastAccessNetworkData = new OrbitechFastAccessKineticNetwork.FastAccessNetworkData(
                    true,
                    generatorNode.getGeneratorComponent().getTotalCapacity(),
                    generatorNode.getGeneratorComponent().getTotalPower(),
                    generatorNode.getKineticComponent().getSpeed()
            );
            orbitechFastAccessKineticNetwork.getNetworks().put(networkIdentifier, fastAccessNetworkData);
        }

        OrbitechBlockVersion blockVersion = chunkStore.getResource(OrbitechBlockVersion.getComponentType());
        for (KineticNetwork.KineticNode node: updateOrder) {
            if (networkData.getNodeNetwork().contains(node)) {
                continue;
            }

            Vector3i position = node.getPosition();
            Vector3i parentPosition = node.getParent();
            if (ignorePositions.contains(position)) continue;

            // This path is for blocks readable in the world. Because the order is breadth-first,
            // the parent block was handled earlier in the loop and already holds its new speed.
            KineticComponent kineticComponent = BlockUtil.getKineticComponentBlock(world, position.x, position.y, position.z);
            if (kineticComponent != null) {
                kineticComponent.setParentGeneratorPosition(generatorPosition);
                kineticComponent.setParentGeneratorIdentifier(networkIdentifier);

                // A node without a recorded parent, such as the start node, keeps its current
                // speed and only gets the new generator links.
                if (parentPosition != null) {
                    kineticComponent.setRelativeParentNeighbor(parentPosition);

                    KineticComponent parentKineticComponent = BlockUtil.getKineticComponentBlock(world, parentPosition.x, parentPosition.y, parentPosition.z);
                    if (parentKineticComponent != null) {
                        if (node.getConnection() != null && node.getConnection().getConnection() != null) {
                            // The multiplier belongs to the parent's connection that reached this
                            // node. For example, a parent speed of 6 with a multiplier of 2 gives
                            // this block 12, and power is recomputed from the speed factor.
                            float multiplier = node.getConnection().getConnection().getSpeedMultiplier();
                            kineticComponent.setTheoricalSpeed(parentKineticComponent.getTheoricalSpeed() * multiplier);
                            kineticComponent.setSpeed(parentKineticComponent.getSpeed() * multiplier);
                            kineticComponent.setPower(Math.abs(kineticComponent.getTheoricalPower() * kineticComponent.getSpeedFactor()));
                            kineticComponent.triggerUpdate(world, position.x, position.y, position.z, false);
                        }
                    }
                }

                // The root generator is flagged and tagged with the identifier only on its live
                // component here.
                if (position.equals(generatorPosition)) {
                    KineticGeneratorComponent generatorComponent = BlockUtil.getKineticGeneratorComponentBlock(world, position.x, position.y, position.z);
                    if (generatorComponent != null) {
                        generatorComponent.setRootGenerator(true);
                        generatorComponent.setNetworkIdentifier(networkIdentifier);
                        // The speed this network was just built with, which runBlockAction compares.
                        generatorComponent.setCurrentSpeed(kineticComponent.getSpeed());
                    }
                }
            } else {
                // Block not accessible: store the updated data for when its chunk section is loaded
                Ref<ChunkStore> sectionRef = world.getChunkStore().getChunkSectionReferenceAtBlock(
                        position.x, position.y, position.z
                );

                // A null section ref means the block is not loaded, so a cloned copy with the new
                // identifier and parent links is queued. Speeds on the queued copy stay as stored.
                if (sectionRef == null) {
                    // Cloning keeps the node's stored component unchanged; only the queued copy
                    // carries the new links.
                    KineticComponent updatedKineticComponent = (KineticComponent) node.getKineticComponent().clone();

                    updatedKineticComponent.setParentGeneratorIdentifier(networkIdentifier);
                    updatedKineticComponent.setParentGeneratorPosition(generatorPosition);
                    updatedKineticComponent.setRelativeParentNeighbor(parentPosition);

                    if (position.equals(generatorPosition)) {
                        if (node.getGeneratorComponent() != null) {
                            KineticGeneratorComponent updatedGeneratorComponent = (KineticGeneratorComponent) node.getGeneratorComponent().clone();

                            updatedGeneratorComponent.setRootGenerator(true);
                            updatedGeneratorComponent.setNetworkIdentifier(networkIdentifier);
                            blockVersion.add(new OrbitechBlockVersion.BlockVersionData(
                                    node.getPosition(),
                                    updatedKineticComponent,
                                    updatedGeneratorComponent
                            ));
                        } else {
                            blockVersion.add(new OrbitechBlockVersion.BlockVersionData(
                                    node.getPosition(),
                                    updatedKineticComponent
                            ));
                        }
                    } else {
                        blockVersion.add(new OrbitechBlockVersion.BlockVersionData(
                                node.getPosition(),
                                updatedKineticComponent
                        ));
                    }
                } else {
                    // The section is loaded but the block has no kinetic component, so any queued
                    // data for that position is dropped.
                    blockVersion.remove(position);
                }
            }
        }

        // Totals are recomputed once every node has its new speed, which can mark the new network
        // as overloaded right away.
        updateNetworkResourceUsage(world, networkIdentifier);
    }
}
