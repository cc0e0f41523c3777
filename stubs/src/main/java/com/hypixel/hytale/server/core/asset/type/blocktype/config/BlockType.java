// Stand-in for the game server's API: a block type asset, read from Server/Item/Blocks/; its index in the asset map is the block id that sections store.
package com.hypixel.hytale.server.core.asset.type.blocktype.config;

import com.hypixel.hytale.assetstore.AssetExtraInfo;
import com.hypixel.hytale.assetstore.AssetRegistry;
import com.hypixel.hytale.assetstore.AssetStore;
import com.hypixel.hytale.assetstore.codec.AssetBuilderCodec;
import com.hypixel.hytale.assetstore.map.DefaultAssetMap;
import com.hypixel.hytale.assetstore.map.JsonAssetWithMap;
import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.codec.ExtraInfo;
import com.hypixel.hytale.codec.KeyedCodec;
import com.hypixel.hytale.codec.codecs.map.MapCodec;
import com.hypixel.hytale.component.Component;
import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.component.Holder;
import com.hypixel.hytale.server.core.asset.type.blockhitbox.BlockBoundingBoxes;
import com.hypixel.hytale.server.core.asset.type.blocksound.config.BlockSoundSet;
import com.hypixel.hytale.server.core.asset.type.blocktype.config.bench.Bench;
import com.hypixel.hytale.server.core.asset.type.blocktype.config.farming.FarmingData;
import com.hypixel.hytale.server.core.asset.type.item.config.Item;
import com.hypixel.hytale.server.core.universe.world.storage.ChunkStore;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bson.BsonDocument;
import org.bson.BsonString;
import org.bson.BsonValue;
import org.joml.Vector3d;

/**
 * A block type whose id another type lists in its "State" map is a state of that (base) type; the
 * settings that a state leaves out are the base type's. See the README for the JSON layout.
 */
public class BlockType implements JsonAssetWithMap<String, DefaultAssetMap<String, BlockType>> {
  /** The type of an empty cell (block id 0, id "Empty"). */
  public static final BlockType EMPTY = new BlockType("Empty");

  private static final Codec<Rotation> ROTATION = Codec.of(
      value -> Rotation.parse(value.asString().getValue()), rotation -> new BsonString(rotation.name()));

  /** "BlockEntity": registered ChunkStore component id to that component's settings, decoded by its CODEC. */
  private static final Codec<Map<ComponentType<ChunkStore, ?>, Component<ChunkStore>>> BLOCK_ENTITY = new Codec<>() {
    @Override
    public Map<ComponentType<ChunkStore, ?>, Component<ChunkStore>> decode(BsonValue value, ExtraInfo extraInfo) {
      Map<ComponentType<ChunkStore, ?>, Component<ChunkStore>> components = new LinkedHashMap<>();
      for (Map.Entry<String, BsonValue> entry : value.asDocument().entrySet()) {
        ComponentType<ChunkStore, ?> type = ChunkStore.REGISTRY.getComponentType(entry.getKey());
        if (type == null) {
          throw new IllegalArgumentException("no block component is registered as " + entry.getKey());
        }
        components.put(type, type.getCodec() != null ? type.getCodec().decode(entry.getValue(), extraInfo) : type.newComponent());
      }
      return components;
    }

    @Override
    @SuppressWarnings("unchecked")
    public BsonValue encode(Map<ComponentType<ChunkStore, ?>, Component<ChunkStore>> value, ExtraInfo extraInfo) {
      BsonDocument document = new BsonDocument();
      value.forEach((type, component) -> document.put(type.getId(), type.getCodec() == null ? new BsonDocument()
          : ((Codec<Component<ChunkStore>>) (Codec<?>) type.getCodec()).encode(component, extraInfo)));
      return document;
    }
  };

  public static final AssetBuilderCodec<String, BlockType> CODEC = AssetBuilderCodec.builder(
          BlockType.class, BlockType::new, Codec.STRING, (t, id) -> t.id = id, t -> t.id,
          (t, data) -> t.data = data, t -> t.data)
      .append(new KeyedCodec<>("Item", Codec.STRING), (t, v) -> t.itemId = (String) v, t -> t.itemId).add()
      .append(new KeyedCodec<>("Rotatable", Codec.BOOLEAN), (t, v) -> t.rotatable = (Boolean) v, t -> t.rotatable).add()
      .append(new KeyedCodec<>("RotationYawPlacementOffset", ROTATION), (t, v) -> t.yawPlacementOffset = (Rotation) v, t -> t.yawPlacementOffset).add()
      .append(new KeyedCodec<>("Ticking", Codec.BOOLEAN), (t, v) -> t.ticking = (Boolean) v, t -> t.ticking).add()
      .append(new KeyedCodec<>("State", new MapCodec<>(Codec.STRING, LinkedHashMap::new)),
          (t, v) -> t.states = castStates(v), t -> t.states).add()
      .append(new KeyedCodec<>("Gathering", BlockGathering.CODEC), (t, v) -> t.gathering = (BlockGathering) v, t -> t.gathering).add()
      .append(new KeyedCodec<>("PlacementSettings", BlockPlacementSettings.CODEC),
          (t, v) -> t.placementSettings = (BlockPlacementSettings) v, t -> t.placementSettings).add()
      .append(new KeyedCodec<>("Durability", Codec.FLOAT), (t, v) -> t.durability = (Float) v, t -> t.durability).add()
      .append(new KeyedCodec<>("Hitbox", Codec.STRING), (t, v) -> t.hitbox = (String) v, t -> t.hitbox).add()
      .append(new KeyedCodec<>("SoundSet", Codec.STRING), (t, v) -> t.soundSet = (String) v, t -> t.soundSet).add()
      .append(new KeyedCodec<>("Bench", Bench.CODEC), (t, v) -> t.bench = (Bench) v, t -> t.bench).add()
      .append(new KeyedCodec<>("Farming", FarmingData.CODEC), (t, v) -> t.farming = (FarmingData) v, t -> t.farming).add()
      .append(new KeyedCodec<>("UseInteraction", Codec.of(value -> value, value -> (BsonValue) value)),
          (t, v) -> t.useInteraction = (BsonValue) v, t -> t.useInteraction).add()
      .append(new KeyedCodec<>("BlockEntity", BLOCK_ENTITY), (t, v) -> t.blockEntity = castComponents(v), t -> t.blockEntity).add()
      .build();

  protected String id;
  private AssetExtraInfo.Data data;
  private String itemId;
  private Boolean rotatable;
  private Rotation yawPlacementOffset;
  private Boolean ticking;
  private Map<String, String> states;
  private BlockGathering gathering;
  private BlockPlacementSettings placementSettings;
  private Float durability;
  private String hitbox;
  private String soundSet;
  private Bench bench;
  private FarmingData farming;
  private Map<ComponentType<ChunkStore, ?>, Component<ChunkStore>> blockEntity;
  private Holder<ChunkStore> blockEntityHolder;
  private BsonValue useInteraction;

  public BlockType() {}

  private BlockType(String id) {
    this.id = id;
  }

  @SuppressWarnings("unchecked")
  private static Map<String, String> castStates(Object value) {
    return (Map<String, String>) value;
  }

  @SuppressWarnings("unchecked")
  private static Map<ComponentType<ChunkStore, ?>, Component<ChunkStore>> castComponents(Object value) {
    return (Map<ComponentType<ChunkStore, ?>, Component<ChunkStore>>) value;
  }

  public static AssetStore<String, BlockType, DefaultAssetMap<String, BlockType>> getAssetStore() {
    return AssetRegistry.getAssetStore(BlockType.class);
  }

  public static DefaultAssetMap<String, BlockType> getAssetMap() {
    return getAssetStore().getAssetMap();
  }

  @Override
  public String getId() { return id; }

  /** The type whose "State" map lists this one, or this type itself. */
  public BlockType getBaseType() {
    AssetStore<String, BlockType, DefaultAssetMap<String, BlockType>> store = getAssetStore();
    if (store == null) {
      return this;
    }
    for (BlockType type : store.getAssetMap().getAssetMap().values()) {
      if (type != this && type.states != null && type.states.containsValue(id)) {
        return type;
      }
    }
    return this;
  }

  /** The id of the item that places this block and that it drops: "Item", else the base type's, else the block's own id. */
  public String getItemId() {
    if (itemId != null) {
      return itemId;
    }
    BlockType base = getBaseType();
    return base != this ? base.getItemId() : id;
  }

  /** The item that places this block, or null when no item asset has its item id. */
  public Item getItem() {
    return Item.getAssetStore() == null ? null : Item.getAssetMap().getAsset(getItemId());
  }

  public Bench getBench() {
    return bench != null ? bench : inherited() != null ? inherited().getBench() : null;
  }

  public BlockGathering getGathering() {
    return gathering != null ? gathering : inherited() != null ? inherited().getGathering() : null;
  }

  public FarmingData getFarming() {
    return farming != null ? farming : inherited() != null ? inherited().getFarming() : null;
  }

  public BlockPlacementSettings getPlacementSettings() {
    return placementSettings != null ? placementSettings : inherited() != null ? inherited().getPlacementSettings() : null;
  }

  /** Whether another block may be placed into this one's cell, replacing it ("PlacementSettings"). */
  public boolean allowsBreakReplace() {
    BlockPlacementSettings settings = getPlacementSettings();
    return settings != null && settings.allowsBreakReplace();
  }

  /** Whether the block takes the placer's rotation ("Rotatable"); otherwise it is placed with rotation 0. */
  public boolean isRotatable() {
    return rotatable != null ? rotatable : inherited() != null && inherited().isRotatable();
  }

  /** Whether the block is set ticking when placed ("Ticking"). */
  public boolean isTicking() {
    return ticking != null ? ticking : inherited() != null && inherited().isTicking();
  }

  /** The damage that breaks the block ("Durability", default 1). */
  public float getDurability() {
    return durability != null ? durability : inherited() != null ? inherited().getDurability() : 1f;
  }

  /** The components that a block entity of this type starts with (its own or its base type's); empty for none. */
  public Map<ComponentType<ChunkStore, ?>, Component<ChunkStore>> getBlockEntityComponents() {
    if (blockEntity != null) {
      return Collections.unmodifiableMap(blockEntity);
    }
    return inherited() != null ? inherited().getBlockEntityComponents() : Map.of();
  }

  /** The components every block entity of this type starts with, or null when it declares none. */
  public Holder<ChunkStore> getBlockEntity() {
    Map<ComponentType<ChunkStore, ?>, Component<ChunkStore>> components = getBlockEntityComponents();
    if (components.isEmpty()) {
      return null;
    }
    if (blockEntityHolder == null) {
      Holder<ChunkStore> holder = ChunkStore.REGISTRY.newHolder();
      components.forEach((type, component) -> putComponent(holder, type, component));
      blockEntityHolder = holder;
    }
    return blockEntityHolder;
  }

  @SuppressWarnings("unchecked")
  private static <T extends Component<ChunkStore>> void putComponent(Holder<ChunkStore> holder, ComponentType<ChunkStore, T> type,
      Component<ChunkStore> component) {
    holder.putComponent(type, (T) component);
  }

  /** The interaction that using the block runs, as declared ({"Type": ...}, decoded by Interaction.CODEC), or null. */
  public BsonValue getUseInteraction() {
    return useInteraction != null ? useInteraction : inherited() != null ? inherited().getUseInteraction() : null;
  }

  /** The id of the block type for the named state of this block's family, or null. */
  public String getBlockKeyForState(String state) {
    return getState().getBlockForState(state);
  }

  /** The states of this block's family: "default" is the base type, then the base type's "State" map. */
  public StateData getState() {
    BlockType base = getBaseType();
    Map<String, String> blocks = new LinkedHashMap<>();
    blocks.put("default", base.id);
    if (base.states != null) {
      blocks.putAll(base.states);
    }
    return new StateData(blocks);
  }

  /** Index of the "SoundSet" in BlockSoundSet's map; 0 (the empty set) when none. */
  public int getBlockSoundSetIndex() {
    String name = soundSet != null ? soundSet : inherited() != null ? inherited().soundSet : null;
    int index = name == null || BlockSoundSet.getAssetStore() == null ? 0 : BlockSoundSet.getAssetMap().getIndex(name);
    return index == Integer.MIN_VALUE ? 0 : index;
  }

  /** Index of the "Hitbox" in BlockBoundingBoxes' map; 0 (the full cube, "Full") when none. */
  public int getHitboxTypeIndex() {
    String name = hitbox != null ? hitbox : inherited() != null ? inherited().hitbox : null;
    int index = name == null || BlockBoundingBoxes.getAssetStore() == null ? 0 : BlockBoundingBoxes.getAssetMap().getIndex(name);
    return index == Integer.MIN_VALUE ? 0 : index;
  }

  public Rotation getRotationYawPlacementOffset() {
    if (yawPlacementOffset != null) {
      return yawPlacementOffset;
    }
    return inherited() != null ? inherited().getRotationYawPlacementOffset() : Rotation.None;
  }

  /** Writes into out the centre of the block's hitbox for the rotation index, as an offset inside the cell. */
  public void getBlockCenter(int rotationIndex, Vector3d out) {
    BlockBoundingBoxes boxes = BlockBoundingBoxes.getAssetStore() == null ? null
        : BlockBoundingBoxes.getAssetMap().getAsset(getHitboxTypeIndex());
    if (boxes == null) {
      out.set(0.5, 0.5, 0.5);
      return;
    }
    com.hypixel.hytale.math.shape.Box box = boxes.get(rotationIndex).getBoundingBox();
    out.set(box.getMin()).add(box.getMax()).mul(0.5);
  }

  /** The base type when this type is one of its states, else null. */
  private BlockType inherited() {
    BlockType base = getBaseType();
    return base != this ? base : null;
  }
}
