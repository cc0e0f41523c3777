/*
 * Holds every kinetic network of a chunk store as a resource, keyed by a string id, and can write
 * them all to a JSON file. Each NetworkData groups a set of KineticNode entries with its root
 * generator position and an overload flag. Each KineticNode records one block's position, its
 * kinetic and generator components, its parent position, its depth and its connection. The nested
 * BuilderCodec constants chain together, so encoding the outer CODEC writes every network, every
 * node and each node's components under short keys. The NetworkData queries build on each other:
 * generator filtering feeds the root lookup, and the root lookup feeds the closest-generator
 * search.
 */
package org.ralnevio.plugin.resources;

import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.codec.ExtraInfo;
import com.hypixel.hytale.codec.KeyedCodec;
import com.hypixel.hytale.codec.builder.BuilderCodec;
import com.hypixel.hytale.codec.codecs.map.MapCodec;
import com.hypixel.hytale.codec.codecs.set.SetCodec;
import com.hypixel.hytale.component.Resource;
import com.hypixel.hytale.component.ResourceType;
import com.hypixel.hytale.logger.HytaleLogger;
import com.hypixel.hytale.math.vector.Vector3iUtil;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.storage.ChunkStore;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;

import org.bson.BsonDocument;
import org.bson.codecs.BsonDocumentCodec;
import org.bson.codecs.EncoderContext;
import org.bson.json.JsonWriter;
import org.joml.Vector3i;
import org.jspecify.annotations.Nullable;
import org.ralnevio.plugin.OrbitechPlugin;
import org.ralnevio.plugin.components.KineticComponent;
import org.ralnevio.plugin.components.KineticGeneratorComponent;
import org.ralnevio.plugin.protocol.KineticNeighbor;

@SuppressWarnings({"deprecation", "unchecked"})
public class KineticNetwork implements Resource<ChunkStore> {
    private static final HytaleLogger LOGGER = HytaleLogger.forEnclosingClass();
    // Maps a network key to its data. The codec and setNetworks replace this reference outright,
    // so a map obtained earlier from getNetworks is no longer the live one after a decode or a
    // set.
    protected Map<String, NetworkData> networks = new HashMap<>();
    // Serializes only the networks map, under key N; HashMap::new makes decoded maps mutable
    // HashMaps.
    public static final BuilderCodec<KineticNetwork> CODEC = BuilderCodec.builder(KineticNetwork.class, KineticNetwork::new)
            .append(new KeyedCodec<Map<String, NetworkData>>("N", new MapCodec<>(NetworkData.CODEC, HashMap::new, false)), (i, v) -> i.networks = v, i -> i.networks).add()
            .build();

    public KineticNetwork() {
    }

    // Writes the encoded resource as JSON to a file named after the world; a null world does
    // nothing. Any Exception from opening, encoding or closing is logged at severe level rather
    // than thrown, so a caller cannot tell from the return whether the save worked.
    public void saveKineticNetwork(World world) {
        if (world != null) {
            // The path is relative, so it resolves against the process working directory, and
            // FileWriter truncates any file already there.
            String filename = "universe/worlds/" + world.getName() + "/OrbitechKineticNetworkResource.json";

            try {
                BufferedWriter fileWriter = new BufferedWriter(new FileWriter(filename));

                try {
                    // Encodes with the thread-local ExtraInfo, so the result depends on the codec
                    // context of the calling thread.
                    BsonDocument document = CODEC.encode(this, ExtraInfo.THREAD_LOCAL.get());
                    BsonDocumentCodec documentCodec = new BsonDocumentCodec();
                    // JsonWriter writes into the buffered writer, so the text only reaches disk
                    // once that writer is flushed by the close below.
                    JsonWriter documentWriter = new JsonWriter(fileWriter);
                    documentCodec.encode(documentWriter, document, EncoderContext.builder().build());
                } catch (Throwable throwable) {
                    // On failure the writer is still closed before rethrowing, and an error from
                    // closing is attached as suppressed, so the first cause stays the reported
                    // one.
                    try {
                        fileWriter.close();
                    } catch (Throwable closeException) {
                        throwable.addSuppressed(closeException);
                    }

                    throw throwable;
                }

                // Closing flushes the buffer; skipping it could leave the JSON in memory and the
                // file empty or cut short.
                fileWriter.close();
            } catch (Exception exception) {
                LOGGER.atSevere().log("An error occurred saving the Kinetic Network data. " + exception.getMessage());
                LOGGER.atSevere().log("This could prevent the Server from starting. If critical, delete the file " + filename + ".\nWARNING - This action could make your kinetic networks to stop functioning, the generators will require to be replaced.\nContact us on Discord if required through this link -> discord.example/invite");
            }

        }
    }

    // Returns the live map, not a copy, so edits through it change this resource directly.
    public Map<String, NetworkData> getNetworks() {
        return this.networks;
    }

    public void setNetworks(Map<String, NetworkData> networks) {
        this.networks = networks;
    }

    @Nonnull
    public static ResourceType<ChunkStore, KineticNetwork> getComponentType() {
        return OrbitechPlugin.get().getKineticNetworksResourceType();
    }

    @Override
    @Nullable
    public Resource<ChunkStore> clone() {
        KineticNetwork clone = new KineticNetwork();
        if (this.networks != null) {
            clone.networks = new HashMap<>();
            Iterator<Map.Entry<String, NetworkData>> iterator = this.networks.entrySet().iterator();

            while(iterator.hasNext()) {
                Map.Entry<String, NetworkData> entry = iterator.next();
                clone.networks.put(entry.getKey(), entry.getValue().clone());
            }
        }

        return clone;
    }

    @Override
    public String toString() {
        return "KineticNetwork{networks=" + String.valueOf(this.networks) + "}";
    }

    // One connected network: its root generator position, its member nodes and whether it is
    // overloaded.
    public static class NetworkData {
        protected Vector3i rootGeneratorPosition;
        /**
         * KineticNode does not override equals or hashCode, so set membership is by object
         * identity, and two node objects at the same position can both be present.
         */
        protected Set<KineticNode> nodeNetwork = new HashSet<>();
        protected boolean isOverloaded = false;
        /**
         * Encodes the root position under R, the node set under N and the overload flag under O.
         */
        public static final BuilderCodec<NetworkData> CODEC = BuilderCodec.builder(NetworkData.class, NetworkData::new)
                .append(new KeyedCodec<Vector3i>("R", Vector3iUtil.CODEC), (i, v) -> i.rootGeneratorPosition = v, i -> i.rootGeneratorPosition).add()
                .append(new KeyedCodec<Set<KineticNode>>("N", new SetCodec<>(KineticNode.CODEC, HashSet::new, false)), (i, v) -> i.nodeNetwork = v, i -> i.nodeNetwork).add()
                .append(new KeyedCodec<Boolean>("O", Codec.BOOLEAN), (i, v) -> i.isOverloaded = v, i -> i.isOverloaded).add()
                .build();

        public NetworkData() {
        }

        public NetworkData(Vector3i rootGeneratorPosition, Set<KineticNode> nodeNetwork, boolean isOverloaded) {
            this.rootGeneratorPosition = rootGeneratorPosition;
            this.nodeNetwork = nodeNetwork;
            this.isOverloaded = isOverloaded;
        }

        /**
         * Builds a new list of the nodes whose isGenerator flag is set, in the set's iteration
         * order; a network with no generators gives an empty list.
         */
        public List<KineticNode> getGeneratorsInNetwork() {
            List<KineticNode> generatorsInNetwork = new ArrayList<>();
            Iterator<KineticNode> iterator = this.getNodeNetwork().iterator();

            while(iterator.hasNext()) {
                KineticNode node = iterator.next();
                if (node.isGenerator) {
                    generatorsInNetwork.add(node);
                }
            }

            return generatorsInNetwork;
        }

        /**
         * Returns the first generator whose position equals rootGeneratorPosition by value, or
         * null when no generator is at that position.
         */
        @Nullable
        public KineticNode getRootGeneratorInNetwork() {
            List<KineticNode> generatorsInNetwork = this.getGeneratorsInNetwork();
            Iterator<KineticNode> iterator = generatorsInNetwork.iterator();

            while(iterator.hasNext()) {
                KineticNode node = iterator.next();
                if (node.getPosition().equals(this.rootGeneratorPosition)) {
                    return node;
                }
            }

            return null;
        }

        /**
         * Picks, among the generators other than the root, the one whose depth is nearest the
         * root's depth. For example, with the root at depth 0 and other generators at depths 3 and
         * 1, the first becomes closest with difference 3, then depth 1 gives 1 < 3 and replaces
         * it. Because the test is strict, ties keep the node met first in set order. Returns null
         * when there is no root generator or the root is the only generator.
         */
        @Nullable
        public KineticNode getClosesGeneratorToRoot() {
            List<KineticNode> generatorsInNetwork = this.getGeneratorsInNetwork();
            KineticNode closestNode = null;
            KineticNode rootNode = this.getRootGeneratorInNetwork();
            if (rootNode != null) {
                Iterator<KineticNode> iterator = generatorsInNetwork.iterator();

                while(iterator.hasNext()) {
                    KineticNode node = iterator.next();
                    // This compares by identity, since KineticNode inherits Object.equals; that
                    // works because the root found above is the same object taken from this set.
                    if (!node.equals(rootNode)) {
                        if (closestNode != null) {
                            int currentRootDiff = Math.abs(closestNode.depth - rootNode.depth);
                            int currentDiff = Math.abs(node.depth - rootNode.depth);
                            if (currentDiff < currentRootDiff) {
                                closestNode = node;
                            }
                        } else {
                            closestNode = node;
                        }
                    }
                }
            }

            return closestNode;
        }

        public Vector3i getRootGeneratorPosition() {
            return this.rootGeneratorPosition;
        }

        public void setRootGeneratorPosition(Vector3i rootGeneratorPosition) {
            this.rootGeneratorPosition = rootGeneratorPosition;
        }

        public Set<KineticNode> getNodeNetwork() {
            return this.nodeNetwork;
        }

        public void setNodeNetwork(Set<KineticNode> nodeNetwork) {
            this.nodeNetwork = nodeNetwork;
        }

        public boolean isOverloaded() {
            return this.isOverloaded;
        }

        public void setOverloaded(boolean overloaded) {
            this.isOverloaded = overloaded;
        }

        @Override
        public NetworkData clone() {
            NetworkData clone = new NetworkData();
            clone.rootGeneratorPosition = this.rootGeneratorPosition;
            // Copies the set but not its nodes, so the clone shares KineticNode objects with this
            // network and a change to a node shows in both; the root position vector is shared
            // too.
            clone.nodeNetwork = this.nodeNetwork != null ? new HashSet<>(this.nodeNetwork) : null;
            clone.isOverloaded = this.isOverloaded;
            return clone;
        }

        @Override
        public String toString() {
            return "NetworkData{rootGeneratorPosition=" + String.valueOf(this.rootGeneratorPosition) + ", nodeNetwork=" + String.valueOf(this.nodeNetwork) + ", isOverloaded=" + this.isOverloaded + "}";
        }
    }

    // One block in a network tree: its position, its kinetic state, its parent's position, its
    // depth and, for generators, the generator component.
    public static class KineticNode {
        protected Vector3i position;
        protected KineticComponent kineticComponent;
        protected Vector3i parent;
        protected boolean isGenerator;
        protected KineticGeneratorComponent generatorComponent;
        /**
         * Compared against the root's depth in getClosesGeneratorToRoot to choose the nearest
         * other generator.
         */
        protected int depth;
        protected KineticNeighbor connection;
        protected int rotationTupleIndex;
        /**
         * Eight fields under one-letter keys; N and R name different fields here than in
         * NetworkData.CODEC, because each codec has its own keys.
         */
        public static final BuilderCodec<KineticNode> CODEC = BuilderCodec.builder(KineticNode.class, KineticNode::new)
                .append(new KeyedCodec<Vector3i>("P", Vector3iUtil.CODEC), (i, v) -> i.position = v, i -> i.position).add()
                .append(new KeyedCodec<KineticComponent>("K", KineticComponent.NETWORK_CODEC), (i, v) -> i.kineticComponent = v, i -> i.kineticComponent).add()
                .append(new KeyedCodec<Vector3i>("L", Vector3iUtil.CODEC), (i, v) -> i.parent = v, i -> i.parent).add()
                .append(new KeyedCodec<Boolean>("H", Codec.BOOLEAN), (i, v) -> i.isGenerator = v, i -> i.isGenerator).add()
                .append(new KeyedCodec<KineticGeneratorComponent>("G", KineticGeneratorComponent.NETWORK_CODEC), (i, v) -> i.generatorComponent = v, i -> i.generatorComponent).add()
                .append(new KeyedCodec<Integer>("D", Codec.INTEGER), (i, v) -> i.depth = v, i -> i.depth).add()
                .append(new KeyedCodec<KineticNeighbor>("N", KineticNeighbor.CODEC), (i, v) -> i.connection = v, i -> i.connection).add()
                .append(new KeyedCodec<Integer>("R", Codec.INTEGER), (i, v) -> i.rotationTupleIndex = v, i -> i.rotationTupleIndex).add()
                .build();

        /**
         * The no-argument constructor serves the codec factory and clone.
         */
        protected KineticNode() {
        }

        public KineticNode(Vector3i position, KineticComponent kineticComponent, Vector3i parent, boolean isGenerator, KineticGeneratorComponent generatorComponent, int depth, KineticNeighbor connection, int rotationTupleIndex) {
            this.position = position;
            this.kineticComponent = kineticComponent;
            this.parent = parent;
            this.isGenerator = isGenerator;
            this.generatorComponent = generatorComponent;
            this.depth = depth;
            this.connection = connection;
            this.rotationTupleIndex = rotationTupleIndex;
        }

        public Vector3i getPosition() {
            return this.position;
        }

        public void setPosition(Vector3i position) {
            this.position = position;
        }

        public KineticComponent getKineticComponent() {
            return this.kineticComponent;
        }

        public void setKineticComponent(KineticComponent kineticComponent) {
            this.kineticComponent = kineticComponent;
        }

        public Vector3i getParent() {
            return this.parent;
        }

        public void setParent(Vector3i parent) {
            this.parent = parent;
        }

        public boolean isGenerator() {
            return this.isGenerator;
        }

        public void setGenerator(boolean generator) {
            this.isGenerator = generator;
        }

        public KineticGeneratorComponent getGeneratorComponent() {
            return this.generatorComponent;
        }

        public void setGeneratorComponent(KineticGeneratorComponent generatorComponent) {
            this.generatorComponent = generatorComponent;
        }

        public int getDepth() {
            return this.depth;
        }

        public void setDepth(int depth) {
            this.depth = depth;
        }

        public KineticNeighbor getConnection() {
            return this.connection;
        }

        public void setConnection(KineticNeighbor connection) {
            this.connection = connection;
        }

        public int getRotationTupleIndex() {
            return this.rotationTupleIndex;
        }

        public void setRotationTupleIndex(int rotationTupleIndex) {
            this.rotationTupleIndex = rotationTupleIndex;
        }

        @Override
        public KineticNode clone() {
            KineticNode clone = new KineticNode();
            clone.position = this.position;
            clone.kineticComponent = this.kineticComponent;
            clone.parent = this.parent;
            clone.isGenerator = this.isGenerator;
            clone.generatorComponent = this.generatorComponent;
            clone.depth = this.depth;
            clone.connection = this.connection;
            clone.rotationTupleIndex = this.rotationTupleIndex;
            return clone;
        }

        @Override
        public String toString() {
            return "KineticNode{position=" + String.valueOf(this.position) + ", kineticComponent=" + String.valueOf(this.kineticComponent) + ", parent=" + String.valueOf(this.parent) + ", isGenerator=" + this.isGenerator + ", generatorComponent=" + String.valueOf(this.generatorComponent) + ", depth=" + this.depth + ", connection=" + String.valueOf(this.connection) + ", rotationTupleIndex=" + this.rotationTupleIndex + "}";
        }
    }
}
