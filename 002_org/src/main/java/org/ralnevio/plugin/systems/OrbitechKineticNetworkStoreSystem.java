/*
 * Ties three world resources to JSON files in universe/worlds/<world name>/: when the system is
 * added to a chunk store it reads the files into them, and when it is removed it asks each
 * resource to save itself. Loading runs in a fixed order: network, fast access network, then block
 * version. Each file is parsed as JSON into a BsonDocument and then decoded by the resource's
 * CODEC into the resource instance the store already holds. Saving goes through each resource's
 * own save method with the store's world, in the order network, block version, fast access
 * network.
 */
package org.ralnevio.plugin.systems;

import com.hypixel.hytale.codec.ExtraInfo;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.component.system.StoreSystem;
import com.hypixel.hytale.logger.HytaleLogger;
import com.hypixel.hytale.server.core.universe.world.storage.ChunkStore;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.Reader;

import org.bson.BsonDocument;
import org.bson.codecs.BsonDocumentCodec;
import org.bson.codecs.DecoderContext;
import org.bson.json.JsonReader;
import org.jspecify.annotations.NonNull;
import org.ralnevio.plugin.resources.KineticNetwork;
import org.ralnevio.plugin.resources.OrbitechBlockVersion;
import org.ralnevio.plugin.resources.OrbitechFastAccessKineticNetwork;

public class OrbitechKineticNetworkStoreSystem extends StoreSystem<ChunkStore> {

    private final static HytaleLogger LOGGER = HytaleLogger.forEnclosingClass();

    @Override
    public void onSystemAddedToStore(@NonNull Store<ChunkStore> store) {
        LOGGER.atInfo().log("Loading networks store system...");

        // The resource is taken from the store first and decoded into in place, so code that later
        // reads this resource from the store sees the loaded data without it being replaced.
        KineticNetwork kineticNetwork = store.getResource(KineticNetwork.getComponentType());
        // The path is relative to the process working directory and depends only on the world
        // name, so each world has its own file.
        String filename = "universe/worlds/" + store.getExternalData().getWorld().getName() + "/OrbitechKineticNetworkResource.json";
        try (Reader fileReader = new BufferedReader(new FileReader(filename))) {
            // JsonReader parses the file text and BsonDocumentCodec builds a BsonDocument from it;
            // malformed JSON throws here and lands in the catch block.
            BsonDocument document = new BsonDocumentCodec().decode(new JsonReader(fileReader), DecoderContext.builder().build());
            // The codec fills the existing resource object from the document instead of returning
            // a new one; ExtraInfo.THREAD_LOCAL supplies this thread's decoding context.
            KineticNetwork.CODEC.decode(document, kineticNetwork, ExtraInfo.THREAD_LOCAL.get());
            LOGGER.atInfo().log("Network store system loaded successfully!");
        } catch (Exception e) {
            // Any failure, including a missing file, logs a warning. The resource keeps its
            // current state, and the remaining files are still loaded because each has its own try
            // block. A file that is there but cannot be read is renamed, so that no save writes
            // over it.
            LOGGER.atWarning().log("The network store system did not load as expected. " + e.getMessage());
            // File.renameTo returns false and changes nothing when the file does not exist, so a
            // first run with no file only logs the warning.
            new File(filename).renameTo(new File(filename + ".unreadable"));
        }

        // Same load-and-rename pattern as the network file, for the fast access network resource.
        OrbitechFastAccessKineticNetwork fastAccessKineticNetwork = store.getResource(OrbitechFastAccessKineticNetwork.getComponentType());
        String fastNetworkfilename = "universe/worlds/" + store.getExternalData().getWorld().getName() + "/OrbitechFastAccessNetworkResource.json";
        try (Reader fileReader = new BufferedReader(new FileReader(fastNetworkfilename))) {
            BsonDocument document = new BsonDocumentCodec().decode(new JsonReader(fileReader), DecoderContext.builder().build());
            OrbitechFastAccessKineticNetwork.CODEC.decode(document, fastAccessKineticNetwork, ExtraInfo.THREAD_LOCAL.get());
            LOGGER.atInfo().log("Fast access network store system loaded successfully!");
        } catch (Exception e) {
            LOGGER.atWarning().log("The fast network store system did not load as expected. " + e.getMessage());
            // The rename uses the same ".unreadable" suffix, so a second bad load of the same
            // world can collide with an earlier renamed copy; renameTo then just returns false.
            new File(fastNetworkfilename).renameTo(new File(fastNetworkfilename + ".unreadable"));
        }

        // Same pattern again for the block version resource, loaded last.
        OrbitechBlockVersion orbitechBlockVersion = store.getResource(OrbitechBlockVersion.getComponentType());
        String blockVersionfilename = "universe/worlds/" + store.getExternalData().getWorld().getName() + "/OrbitechBlockVersionResource.json";
        try (Reader fileReader = new BufferedReader(new FileReader(blockVersionfilename))) {
            BsonDocument document = new BsonDocumentCodec().decode(new JsonReader(fileReader), DecoderContext.builder().build());
            OrbitechBlockVersion.CODEC.decode(document, orbitechBlockVersion, ExtraInfo.THREAD_LOCAL.get());
            LOGGER.atInfo().log("Block version network store system loaded successfully!");
        } catch (Exception e) {
            LOGGER.atWarning().log("The block version network store system did not load as expected. " + e.getMessage());
            new File(blockVersionfilename).renameTo(new File(blockVersionfilename + ".unreadable"));
        }
    }

    @Override
    public void onSystemRemovedFromStore(@NonNull Store<ChunkStore> store) {
        // Saving happens when the system leaves the store, which is also what
        // OrbitechSaveResourcesSystem does on its timer, so the last state is written on removal.
        LOGGER.atInfo().log("Saving networks...");
        KineticNetwork kineticNetwork = store.getResource(KineticNetwork.getComponentType());
        // Each save method receives the world rather than a path, so where and how the file is
        // written is decided inside the resource.
        kineticNetwork.saveKineticNetwork(store.getExternalData().getWorld());
        OrbitechBlockVersion orbitechBlockVersion = store.getResource(OrbitechBlockVersion.getComponentType());
        orbitechBlockVersion.saveBlockVersion(store.getExternalData().getWorld());
        OrbitechFastAccessKineticNetwork orbitechFastAccessKineticNetwork = store.getResource(OrbitechFastAccessKineticNetwork.getComponentType());
        orbitechFastAccessKineticNetwork.saveFastAccessNetwork(store.getExternalData().getWorld());
        LOGGER.atInfo().log("Networks saved successfully!");
    }
}
