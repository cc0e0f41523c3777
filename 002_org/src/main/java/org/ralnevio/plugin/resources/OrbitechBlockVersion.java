/*
 * Keeps a per-chunk-store array of block records, each pairing a block position with its kinetic
 * component and, for generators, its generator component, and writes the array to a JSON file.
 * Records are keyed by position: add overwrites the slot that already holds that position, or else
 * appends in a new, longer array. remove always builds a new array without the matching records.
 * Because of this, an array obtained earlier from getBlockVersionData may no longer be the live
 * one after an append or a remove.
 */
package org.ralnevio.plugin.resources;

import com.hypixel.hytale.codec.ExtraInfo;
import com.hypixel.hytale.codec.KeyedCodec;
import com.hypixel.hytale.codec.builder.BuilderCodec;
import com.hypixel.hytale.codec.codecs.array.ArrayCodec;
import com.hypixel.hytale.component.Resource;
import com.hypixel.hytale.component.ResourceType;
import com.hypixel.hytale.logger.HytaleLogger;
import com.hypixel.hytale.math.vector.Vector3iUtil;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.storage.ChunkStore;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;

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

@SuppressWarnings({"deprecation", "unchecked"})
public class OrbitechBlockVersion implements Resource<ChunkStore> {
    private static final HytaleLogger LOGGER = HytaleLogger.forEnclosingClass();
    // Null until the first add or decode; add starts a one-slot array and remove returns early
    // while it is null.
    protected BlockVersionData[] blockVersionData;
    // Only the array is encoded, under key V, with the given documentation string attached to that
    // field.
    public static final BuilderCodec<OrbitechBlockVersion> CODEC = BuilderCodec.builder(OrbitechBlockVersion.class, OrbitechBlockVersion::new)
            .append(new KeyedCodec<BlockVersionData[]>("V", new ArrayCodec<BlockVersionData>(BlockVersionData.CODEC, BlockVersionData[]::new)), (i, v) -> i.blockVersionData = v, i -> i.blockVersionData)
            .documentation("Defines the transporter connections to transfer items between transporters").add()
            .build();

    public OrbitechBlockVersion() {
    }

    // Saves the same way as the kinetic network: a null world does nothing, the file under
    // universe/worlds is overwritten, and any Exception is logged rather than thrown. The
    // try-with-resources closes and flushes the writer even when encoding fails.
    public void saveBlockVersion(World world) {
        if(world == null) return;

        String filename = "universe/worlds/"+world.getName()+"/OrbitechBlockVersionResource.json";
        try (
                BufferedWriter fileWriter  = new BufferedWriter(new FileWriter(filename))) {
            BsonDocument document = CODEC.encode(this, ExtraInfo.THREAD_LOCAL.get());

            BsonDocumentCodec documentCodec = new BsonDocumentCodec();
            JsonWriter documentWriter = new JsonWriter(fileWriter);

            documentCodec.encode(documentWriter, document, EncoderContext.builder().build());
        } catch(Exception exception) {
            LOGGER.atSevere().log("An error occurred saving the Block Version data. " + exception.getMessage());
            LOGGER.atSevere().log("This could prevent the Server from starting. If critical, delete the file " + filename + ".\nWARNING - This action could make your kinetic networks to stop functioning, the generators will require to be replaced.\nContact us on Discord if required through this link -> discord.example/invite");
        }
    }

    // Upserts by position and ignores a record with no position. Only the first matching slot is
    // replaced, and null slots or slots with a null position are passed over.
    public void add(BlockVersionData newData) {
        if (newData.getPosition() == null) return;

        if (this.getBlockVersionData() != null) {
            boolean valueReplaced = false;
            for (int i = 0; i < this.getBlockVersionData().length; i++) {
                if (this.getBlockVersionData()[i] != null
                        && this.getBlockVersionData()[i].getPosition() != null
                        && this.getBlockVersionData()[i].getPosition().equals(newData.getPosition())) {
                    this.getBlockVersionData()[i] = newData;
                    valueReplaced = true;
                    break;
                }
            }

            if(!valueReplaced) {
                //Reallocate array
                BlockVersionData[] newVersionData = Arrays.copyOf(this.getBlockVersionData(), this.getBlockVersionData().length + 1);
                newVersionData[newVersionData.length - 1] = newData;
                this.setBlockVersionData(newVersionData);
            }
        } else {
            BlockVersionData[] newVersionData = new BlockVersionData[1];
            newVersionData[0] = newData;
            this.setBlockVersionData(newVersionData);
        }
    }

    // Keeps the records whose position differs from the given one, in their original order, and
    // removes every record at that position, not only the first. The array is swapped in even when
    // nothing matched.
    public void remove(Vector3i position) {
        if (this.getBlockVersionData() == null) return;

        ArrayList<BlockVersionData> remainingVersionData = new ArrayList<>();

        for (BlockVersionData versionData : this.getBlockVersionData()) {
            if (!versionData.getPosition().equals(position)) {
                remainingVersionData.add(versionData);
            }
        }

        BlockVersionData[] newBlockVersionData = new BlockVersionData[remainingVersionData.size()];
        for(int i = 0; i < remainingVersionData.size(); i++) {
            newBlockVersionData[i] = remainingVersionData.get(i);
        }

        this.setBlockVersionData(newBlockVersionData);
    }

    public BlockVersionData[] getBlockVersionData() {
        return blockVersionData;
    }

    public void setBlockVersionData(BlockVersionData[] blockVersionData) {
        this.blockVersionData = blockVersionData;
    }

    @Nonnull
    public static ResourceType<ChunkStore, OrbitechBlockVersion> getComponentType() {
        return OrbitechPlugin.get().getOrbitechBlockVersionResourceType();
    }

    @Override
    @Nullable
    public Resource<ChunkStore> clone() {
        OrbitechBlockVersion clone = new OrbitechBlockVersion();
        clone.blockVersionData = this.blockVersionData != null ? Arrays.stream(this.blockVersionData).map(e -> e.clone()).toArray(BlockVersionData[]::new) : null;
        return clone;
    }

    @Override
    public String toString() {
        return "OrbitechBlockVersion{" +
                "blockVersionData=" + Arrays.toString(blockVersionData) +
                '}';
    }

    // One saved block: its position, its kinetic component, and a generator component that the
    // two-argument constructor leaves null.
    public static class BlockVersionData {
        protected Vector3i position;
        protected KineticComponent kineticComponent;
        protected KineticGeneratorComponent generatorComponent;
        /**
         * Uses the same keys P, K and G and the same NETWORK_CODEC component codecs as
         * KineticNode.CODEC.
         */
        public static final BuilderCodec<BlockVersionData> CODEC = BuilderCodec.builder(BlockVersionData.class, BlockVersionData::new)
                .append(new KeyedCodec<Vector3i>("P", Vector3iUtil.CODEC), (i, v) -> i.position = v, i -> i.position).add()
                .append(new KeyedCodec<KineticComponent>("K", KineticComponent.NETWORK_CODEC), (i, v) -> i.kineticComponent = v, i -> i.kineticComponent).add()
                .append(new KeyedCodec<KineticGeneratorComponent>("G", KineticGeneratorComponent.NETWORK_CODEC), (i, v) -> i.generatorComponent = v, i -> i.generatorComponent).add()
                .build();

        public BlockVersionData() {
        }

        public BlockVersionData(final Vector3i position, final KineticComponent kineticComponent, final KineticGeneratorComponent generatorComponent) {
            this.position = position;
            this.kineticComponent = kineticComponent;
            this.generatorComponent = generatorComponent;
        }

        public BlockVersionData(final Vector3i position, final KineticComponent kineticComponent) {
            this.position = position;
            this.kineticComponent = kineticComponent;
        }

        public Vector3i getPosition() {
            return position;
        }

        public void setPosition(Vector3i position) {
            this.position = position;
        }

        public KineticComponent getKineticComponent() {
            return kineticComponent;
        }

        public void setKineticComponent(KineticComponent kineticComponent) {
            this.kineticComponent = kineticComponent;
        }

        public KineticGeneratorComponent getGeneratorComponent() {
            return generatorComponent;
        }

        public void setGeneratorComponent(KineticGeneratorComponent generatorComponent) {
            this.generatorComponent = generatorComponent;
        }

        @Override
        public BlockVersionData clone() {
            BlockVersionData clone = new BlockVersionData();
            clone.position = this.position;
            clone.kineticComponent = this.kineticComponent != null ? (KineticComponent) this.kineticComponent.clone() : null;
            clone.generatorComponent = this.generatorComponent != null ? (KineticGeneratorComponent) this.generatorComponent.clone() : null;
            return clone;
        }
    }
}
