package com.hypixel.hytale.server.core.asset.type.blocktype.config;

import com.hypixel.hytale.assetstore.AssetRegistry;
import com.hypixel.hytale.assetstore.AssetStore;
import com.hypixel.hytale.assetstore.map.DefaultAssetMap;
import com.hypixel.hytale.assetstore.map.JsonAssetWithMap;
import com.hypixel.hytale.component.Holder;
import com.hypixel.hytale.server.core.asset.type.blocktype.config.bench.Bench;
import com.hypixel.hytale.server.core.asset.type.blocktype.config.farming.FarmingData;
import com.hypixel.hytale.server.core.asset.type.item.config.Item;
import com.hypixel.hytale.server.core.universe.world.storage.ChunkStore;

/** Stand-in: a block type asset; its index in the asset map is the block id stored in sections. */
public class BlockType implements JsonAssetWithMap<String, DefaultAssetMap<String, BlockType>> {
  /** The type of an empty cell (block id 0). */
  public static final BlockType EMPTY = new BlockType();

  protected String id;

  public static AssetStore<String, BlockType, DefaultAssetMap<String, BlockType>> getAssetStore() {
    return AssetRegistry.getAssetStore(BlockType.class);
  }

  public static DefaultAssetMap<String, BlockType> getAssetMap() {
    return getAssetStore().getAssetMap();
  }

  @Override
  public String getId() { return id; }

  /** The item that places this block, or null. */
  public Item getItem() { return null; }
  public Bench getBench() { return null; }
  public BlockGathering getGathering() { return null; }
  public FarmingData getFarming() { return null; }
  public BlockPlacementSettings getPlacementSettings() { return null; }
  /** Components every block entity of this type starts with, or null. */
  public Holder<ChunkStore> getBlockEntity() { return null; }
  /** The id of the block type for the named state of this block. */
  public String getBlockKeyForState(String state) { return null; }
  public StateData getState() { return null; }
  public int getBlockSoundSetIndex() { return 0; }
  public int getHitboxTypeIndex() { return 0; }
  public Rotation getRotationYawPlacementOffset() { return Rotation.None; }
  /** Writes into out the centre of the block (offset inside the cell) for the rotation index. */
  public void getBlockCenter(int rotationIndex, org.joml.Vector3d out) {}
}
