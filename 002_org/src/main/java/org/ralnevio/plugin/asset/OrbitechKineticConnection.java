/*
 * Declares a JSON asset type that maps string keys to arrays of KineticConnections entries. Per
 * its codec documentation, these entries describe the relative positions where a kinetic component
 * can connect to pass energy, with block rotation applied. The codec fills the id, the extra info
 * and the Connections map. The static accessors fetch the store registered for this class on first
 * use and expose its asset map, and the validator cache checks keys against that store.
 */
package org.ralnevio.plugin.asset;

import com.hypixel.hytale.assetstore.AssetExtraInfo;
import com.hypixel.hytale.assetstore.AssetKeyValidator;
import com.hypixel.hytale.assetstore.AssetRegistry;
import com.hypixel.hytale.assetstore.AssetStore;
import com.hypixel.hytale.assetstore.codec.AssetBuilderCodec;
import com.hypixel.hytale.assetstore.map.DefaultAssetMap;
import com.hypixel.hytale.assetstore.map.JsonAssetWithMap;
import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.codec.KeyedCodec;
import com.hypixel.hytale.codec.codecs.array.ArrayCodec;
import com.hypixel.hytale.codec.codecs.map.MapCodec;
import com.hypixel.hytale.codec.validation.ValidatorCache;

import java.util.HashMap;
import java.util.Map;

import org.ralnevio.plugin.protocol.KineticConnections;

public class OrbitechKineticConnection implements JsonAssetWithMap<String, DefaultAssetMap<String, OrbitechKineticConnection>> {

    public static final String ASSET_PATH = "Orbitech/KineticConnection";

    /**
     * Cached on the first getAssetStore call and null before it. Read it through the getter rather
     * than directly.
     */
    private static AssetStore<String, OrbitechKineticConnection, DefaultAssetMap<String, OrbitechKineticConnection>> assetStore;

    /**
     * Takes the store by method reference, so the registry is asked for it only when a key is
     * validated.
     */
    public static final ValidatorCache<String> VALIDATOR_CACHE = new ValidatorCache<>(new AssetKeyValidator<>(OrbitechKineticConnection::getAssetStore));

    private String id;
    private AssetExtraInfo.Data data;

    /**
     * Each string key maps to an array of connection entries decoded with
     * KineticConnections.CODEC. The decoder builds the map as a HashMap.
     */
    protected Map<String, KineticConnections[]> connections;

    /**
     * Besides the id and extra-info accessors, there is one keyed field. It decodes Connections as
     * a string-keyed map whose values are KineticConnections arrays, creating a HashMap for the
     * result.
     */
    public static final AssetBuilderCodec<String, OrbitechKineticConnection> CODEC = AssetBuilderCodec.builder(
                    OrbitechKineticConnection.class,
                    OrbitechKineticConnection::new,
                    Codec.STRING,
                    (asset, id) -> asset.id = id,
                    asset -> asset.id,
                    (asset, data) -> asset.data = data,
                    asset -> asset.data
            )
            .append(
                    new KeyedCodec<>("Connections", new MapCodec<>(
                            new ArrayCodec<>(KineticConnections.CODEC, KineticConnections[]::new),
                            HashMap::new)),
                    (c, v) -> c.connections = v, c -> c.connections)
            .documentation(
                    "Connections are the set of relative positions a Kinetic component can connect to transfer or receive energy.\nIf two kinetic components have a connection pointing to each other with compatible configurations, they will connect and transfer/receive energy.\n\nBlock rotation is applied to the connections.\nUse Orbitech_Debug_Cube or Orbitech_Debug_Cube_Yaw for debugging.")
            .add()
            .build();

    public static AssetStore<String, OrbitechKineticConnection, DefaultAssetMap<String, OrbitechKineticConnection>> getAssetStore() {
        // If the registry returns null here, nothing is cached, and the next call asks the
        // registry again.
        if (assetStore == null) {
            assetStore = AssetRegistry.getAssetStore(OrbitechKineticConnection.class);
        }
        return assetStore;
    }

    public static DefaultAssetMap<String, OrbitechKineticConnection> getAssetMap() {
        return getAssetStore().getAssetMap();
    }

    @Override
    public String getId() { return this.id; }
    public AssetExtraInfo.Data getData() { return this.data; }
    public Map<String, KineticConnections[]> getConnections() {
        return this.connections;
    }
}
