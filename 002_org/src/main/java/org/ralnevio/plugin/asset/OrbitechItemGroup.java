/*
 * Declares a JSON asset type that records, under each asset id, a list of group names the asset
 * belongs to. The codec reads the id, the extra info and the Groups string array into fields. The
 * static accessors fetch the store registered for this class on first use and expose its asset
 * map. The validator cache checks asset keys against that same store.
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
import com.hypixel.hytale.codec.validation.ValidatorCache;

public class OrbitechItemGroup implements JsonAssetWithMap<String, DefaultAssetMap<String, OrbitechItemGroup>> {

    public static final String ASSET_PATH = "Orbitech/ItemGroup";

    /**
     * Filled on the first getAssetStore call. Until then it is null, so other code should read it
     * through that getter.
     */
    private static AssetStore<String, OrbitechItemGroup, DefaultAssetMap<String, OrbitechItemGroup>> assetStore;

    /**
     * Receives the store as a method reference rather than a value, so the store is looked up when
     * a key is validated, not when the class loads.
     */
    public static final ValidatorCache<String> VALIDATOR_CACHE = new ValidatorCache<>(new AssetKeyValidator<>(OrbitechItemGroup::getAssetStore));

    private String id;
    private AssetExtraInfo.Data data;

    protected String[] groups;

    /**
     * Wires the id and extra-info setters and getters, then one keyed field: the JSON Groups
     * array, decoded element by element as strings into a String array.
     */
    public static final AssetBuilderCodec<String, OrbitechItemGroup> CODEC = AssetBuilderCodec.builder(
                    OrbitechItemGroup.class,
                    OrbitechItemGroup::new,
                    Codec.STRING,
                    (asset, id) -> asset.id = id,
                    asset -> asset.id,
                    (asset, data) -> asset.data = data,
                    asset -> asset.data
            )
            .append(
                    new KeyedCodec<>("Groups", new ArrayCodec<>(Codec.STRING, String[]::new)),
                    (c, v) -> c.groups = v, c -> c.groups)
            .documentation("Store the group list that the stored asset is part of")
            .add()
            .build();

    public static AssetStore<String, OrbitechItemGroup, DefaultAssetMap<String, OrbitechItemGroup>> getAssetStore() {
        if (assetStore == null) {
            assetStore = AssetRegistry.getAssetStore(OrbitechItemGroup.class);
        }
        return assetStore;
    }

    public static DefaultAssetMap<String, OrbitechItemGroup> getAssetMap() {
        return getAssetStore().getAssetMap();
    }

    @Override
    public String getId() { return this.id; }
    public AssetExtraInfo.Data getData() { return this.data; }
    public String[] getGroups() {
        return this.groups;
    }
}
