/*
 * Keeps, per world chunk store, a map from string keys to FastAccessNetworkData records that
 * describe each kinetic network's requirement flag, capacity, power and speed. CODEC writes the
 * whole map into a BSON document under key "N", and the nested CODEC encodes each record.
 * saveFastAccessNetwork renders that document as JSON into a file in the world's folder. clone
 * builds an independent copy by cloning each record, so the copy and the original can be changed
 * separately. canRotate on a record combines the requirement flag with a capacity-versus-power
 * check.
 */
package org.ralnevio.plugin.resources;

import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.codec.ExtraInfo;
import com.hypixel.hytale.codec.KeyedCodec;
import com.hypixel.hytale.codec.builder.BuilderCodec;
import com.hypixel.hytale.codec.codecs.map.MapCodec;
import com.hypixel.hytale.component.Resource;
import com.hypixel.hytale.component.ResourceType;
import com.hypixel.hytale.logger.HytaleLogger;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.storage.ChunkStore;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.Writer;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nonnull;

import org.bson.BsonDocument;
import org.bson.codecs.BsonDocumentCodec;
import org.bson.codecs.EncoderContext;
import org.bson.json.JsonWriter;
import org.jspecify.annotations.Nullable;
import org.ralnevio.plugin.OrbitechPlugin;

public class OrbitechFastAccessKineticNetwork implements Resource<ChunkStore> {
    private static final HytaleLogger LOGGER = HytaleLogger.forEnclosingClass();

    /**
     * Shared by reference through getNetworks and setNetworks; decoding through CODEC replaces it
     * with the HashMap that the map codec builds.
     */
    protected Map<String, FastAccessNetworkData> networks = new HashMap<>();

    /**
     * A null world makes this a no-op, and nothing is written.
     */
    public void saveFastAccessNetwork(@Nullable World world) {
        if (world == null) {
            return;
        }
        // The path is relative to the process working directory; for a world named alpha it
        // becomes universe/worlds/alpha/OrbitechFastAccessNetworkResource.json.
        String path = "universe/worlds/" + world.getName() + "/" + "OrbitechFastAccessNetworkResource.json";
        // FileWriter truncates an existing file, and try-with-resources closes the BufferedWriter,
        // which flushes the buffered JSON; without the close the file could stay partly written.
        try (Writer fileWriter = new BufferedWriter(new FileWriter(path))) {
            // Encodes this instance through the static CODEC, so only the fields that CODEC
            // appends reach the file.
            BsonDocument bsonDocument = OrbitechFastAccessKineticNetwork.CODEC.encode(this, ExtraInfo.THREAD_LOCAL.get());
            BsonDocumentCodec docCodec = new BsonDocumentCodec();
            // BsonDocumentCodec streams the document through JsonWriter, which turns the BSON form
            // into JSON text on the file writer.
            docCodec.encode(new JsonWriter(fileWriter), bsonDocument, EncoderContext.builder().build());
        } catch (Exception e) {
            // Any failure, such as FileWriter throwing because the world directory is missing, is
            // logged at severe level and swallowed; the caller gets no exception and the in-memory
            // map is left unchanged.
            LOGGER.atSevere().log("An error occurred saving the Fast Access Network data. " + e.getMessage());
            LOGGER.atSevere().log("This could prevent the Server from starting. If critical, delete the file " + path + ".\nWARNING - This action could make your kinetic networks to stop functioning, the generators will require to be replaced.\nContact us on Discord if required through this link -> discord.example/invite");
        }
    }

    /**
     * Returns the live map, not a copy, so callers that add or remove entries change this resource
     * directly.
     */
    public Map<String, FastAccessNetworkData> getNetworks() {
        return networks;
    }

    public void setNetworks(@Nonnull Map<String, FastAccessNetworkData> networks) {
        // Stores the given map by reference, so later changes the caller makes to it show up here.
        this.networks = networks;
    }

    public OrbitechFastAccessKineticNetwork() {

    }

    /**
     * Decoding starts from the no-arg constructor and then sets networks from the "N" entry;
     * encoding reads networks back out through the getter lambda.
     */
    public static final BuilderCodec<OrbitechFastAccessKineticNetwork> CODEC = BuilderCodec.builder(
                    OrbitechFastAccessKineticNetwork.class,
                    OrbitechFastAccessKineticNetwork::new)
            .append(
                    new KeyedCodec<>(
                            "N",
                            new MapCodec<>(FastAccessNetworkData.CODEC, HashMap::new, false)
                    ),
                    (network, value) -> {
                        network.networks = value;
                    },
                    network -> {
                        return network.networks;
                    }
            ).add()
            .build();

    @Nonnull
    public static ResourceType<ChunkStore,OrbitechFastAccessKineticNetwork> getComponentType() {
        // Depends on the plugin singleton having registered this resource type before the call.
        return OrbitechPlugin.get().getFastAccessKineticNetworksResourceType();
    }

    @Nullable
    public Resource<ChunkStore> clone() {
        OrbitechFastAccessKineticNetwork clone = new OrbitechFastAccessKineticNetwork();

        if (this.networks != null) {
            clone.networks = new HashMap<>();
            for (Map.Entry<String, FastAccessNetworkData> entry : this.networks.entrySet()) {
                // Keys are shared strings, but each value is cloned, so editing a record in the
                // copy leaves the original untouched.
                clone.networks.put(entry.getKey(), entry.getValue().clone());
            }
        }
        return clone;
    }

    public String toString() {
        return "KineticNetwork{networks=" + this.networks + "}";
    }

    /**
     * Mutable state of one network; the enclosing map holds one of these per key.
     */
    public static class FastAccessNetworkData {
        protected boolean requirementsMet = false;
        protected float capacity = 0;
        protected float power = 0;
        protected float baseSpeed = 0;
        protected float rotationReference = 0;

        /**
         * Each field is stored under a one-letter key: R for requirementsMet, C for capacity, P
         * for power and B for baseSpeed.
         */
        public static final BuilderCodec<FastAccessNetworkData> CODEC = BuilderCodec.builder(
                        FastAccessNetworkData.class,
                        FastAccessNetworkData::new)
                .append(
                        new KeyedCodec<>(
                                "R", Codec.BOOLEAN
                        ),
                        (networkData, value) -> {
                            networkData.requirementsMet = value;
                        },
                        networkData -> {
                            return networkData.requirementsMet;
                        }
                ).add()
                .append(
                        new KeyedCodec<>(
                                "C", Codec.FLOAT
                        ),
                        (networkData, value) -> {
                            networkData.capacity = value;
                        },
                        networkData -> {
                            return networkData.capacity;
                        }
                ).add()
                .append(
                        new KeyedCodec<>(
                                "P", Codec.FLOAT),
                        (networkData, value) -> {
                            networkData.power = value;
                        },
                        networkData -> {
                            return networkData.power;
                        }
                ).add()
                .append(
                        new KeyedCodec<>(
                                "B", Codec.FLOAT),
                        (networkData, value) -> {
                            networkData.baseSpeed = value;
                        },
                        networkData -> {
                            return networkData.baseSpeed;
                        }
                ).add()
                .build();

        public FastAccessNetworkData() {

        }

        /**
         * rotationReference is not taken here and stays at its default of 0.
         */
        public FastAccessNetworkData(boolean requirementsMet, float capacity, float power, float baseSpeed) {
            this.requirementsMet = requirementsMet;
            this.capacity = capacity;
            this.power = power;
            this.baseSpeed = baseSpeed;
        }

        /**
         * Returns false whenever the requirements are unmet, and otherwise true when capacity
         * covers power. For example, capacity 10 with power 10 gives true, power 10.5 gives false,
         * and a NaN on either side gives false.
         */
        public boolean canRotate() {
            if (!this.isRequirementsMet()) {
                return false;
            }
            return this.getCapacity() >= this.getPower();
        }

        public boolean isRequirementsMet() {
            return requirementsMet;
        }

        public void setRequirementsMet(boolean requirementsMet) {
            this.requirementsMet = requirementsMet;
        }

        public float getCapacity() {
            return capacity;
        }

        public void setCapacity(float capacity) {
            this.capacity = capacity;
        }

        public float getPower() {
            return power;
        }

        public void setPower(float power) {
            this.power = power;
        }

        public float getRotationReference() {
            return rotationReference;
        }

        public void setRotationReference(float rotationReference) {
            this.rotationReference = rotationReference;
        }

        public float getBaseSpeed() {
            return baseSpeed;
        }

        public void setBaseSpeed(float baseSpeed) {
            this.baseSpeed = baseSpeed;
        }

        public FastAccessNetworkData clone() {
            // Builds a new instance and copies the fields assigned below onto it.
            FastAccessNetworkData clone = new FastAccessNetworkData();
            clone.requirementsMet = this.requirementsMet;
            clone.capacity = this.capacity;
            clone.power = this.power;
            clone.baseSpeed = this.baseSpeed;
            return clone;
        }

        public String toString() {
            return "FastAccessNetworkData{requirementsMet=" + this.requirementsMet + ", capacity=" + this.capacity + ", power=" + this.power + ", baseSpeed=" + this.baseSpeed + ", rotationReference=" + this.rotationReference + "}";
        }
    }

}
