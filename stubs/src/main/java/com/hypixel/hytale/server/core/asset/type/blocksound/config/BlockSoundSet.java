// Stand-in for the game server's API: a block sound set asset, read from Server/Item/BlockSoundSets/.
package com.hypixel.hytale.server.core.asset.type.blocksound.config;

import com.hypixel.hytale.assetstore.AssetExtraInfo;
import com.hypixel.hytale.assetstore.AssetRegistry;
import com.hypixel.hytale.assetstore.AssetStore;
import com.hypixel.hytale.assetstore.codec.AssetBuilderCodec;
import com.hypixel.hytale.assetstore.map.DefaultAssetMap;
import com.hypixel.hytale.assetstore.map.JsonAssetWithMap;
import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.codec.KeyedCodec;
import com.hypixel.hytale.codec.codecs.map.MapCodec;
import com.hypixel.hytale.protocol.BlockSoundEvent;
import com.hypixel.hytale.server.core.universe.world.SoundUtil;

import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Map;

/** As JSON: {@code {"SoundEvents": {"Break": "SFX_Stone_Break"}}}: block sound event to sound event id. */
public class BlockSoundSet implements JsonAssetWithMap<String, DefaultAssetMap<String, BlockSoundSet>> {
  /** The set without sounds; the server puts it first (index 0), as "Empty". */
  public static final BlockSoundSet EMPTY = new BlockSoundSet("Empty");

  public static final AssetBuilderCodec<String, BlockSoundSet> CODEC = AssetBuilderCodec.builder(
          BlockSoundSet.class, BlockSoundSet::new, Codec.STRING, (s, id) -> s.id = id, s -> s.id,
          (s, data) -> s.data = data, s -> s.data)
      .append(new KeyedCodec<>("SoundEvents", new MapCodec<>(Codec.STRING, LinkedHashMap::new)),
          (s, v) -> s.soundEvents = castMap(v), s -> s.soundEvents).add()
      .build();

  protected String id;
  private AssetExtraInfo.Data data;
  private Map<String, String> soundEvents = Map.of();

  public BlockSoundSet() {}

  private BlockSoundSet(String id) {
    this.id = id;
  }

  @SuppressWarnings("unchecked")
  private static Map<String, String> castMap(Object value) {
    return (Map<String, String>) value;
  }

  public static AssetStore<String, BlockSoundSet, DefaultAssetMap<String, BlockSoundSet>> getAssetStore() {
    return AssetRegistry.getAssetStore(BlockSoundSet.class);
  }

  public static DefaultAssetMap<String, BlockSoundSet> getAssetMap() {
    return getAssetStore().getAssetMap();
  }

  @Override
  public String getId() {
    return id;
  }

  /** Sound event index (SoundUtil.getSoundEventIndex, never 0) by block sound event. */
  public Map<BlockSoundEvent, Integer> getSoundEventIndices() {
    Map<BlockSoundEvent, Integer> indices = new EnumMap<>(BlockSoundEvent.class);
    for (BlockSoundEvent event : BlockSoundEvent.values()) {
      String sound = soundEvents.get(event.name());
      if (sound != null) {
        indices.put(event, SoundUtil.getSoundEventIndex(sound));
      }
    }
    return indices;
  }
}
