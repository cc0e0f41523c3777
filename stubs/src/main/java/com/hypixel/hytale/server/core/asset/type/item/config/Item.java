// Stand-in for the game server's API: an item asset, read from Server/Item/Items/.
package com.hypixel.hytale.server.core.asset.type.item.config;

import com.hypixel.hytale.assetstore.AssetExtraInfo;
import com.hypixel.hytale.assetstore.AssetKeyValidator;
import com.hypixel.hytale.assetstore.AssetRegistry;
import com.hypixel.hytale.assetstore.AssetStore;
import com.hypixel.hytale.assetstore.codec.AssetBuilderCodec;
import com.hypixel.hytale.assetstore.map.DefaultAssetMap;
import com.hypixel.hytale.assetstore.map.JsonAssetWithMap;
import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.codec.KeyedCodec;
import com.hypixel.hytale.codec.builder.BuilderCodec;
import com.hypixel.hytale.codec.codecs.array.ArrayCodec;
import com.hypixel.hytale.codec.codecs.map.MapCodec;
import com.hypixel.hytale.codec.validation.ValidatorCache;
import com.hypixel.hytale.protocol.ItemResourceType;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bson.BsonValue;

/**
 * The file name is the id. {"MaxStack": 100, "BlockId": "Wood_Trunk", "TranslationKey": "...",
 * "ResourceTypes": [{"Id": "Wood_All"}], "Tags": {"Oil": ["Linseed"]}, "ArmorSlot": "Head",
 * "Tool": {"Specs": [{"GatherType": "Rocks", "Power": 1}]}, "Interactions": {"Secondary": ...}};
 * every key may be left out.
 */
public class Item implements JsonAssetWithMap<String, DefaultAssetMap<String, Item>> {
  private static final BuilderCodec<ItemResourceType> RESOURCE_TYPE =
      BuilderCodec.builder(ItemResourceType.class, ItemResourceType::new)
          .append(new KeyedCodec<>("Id", Codec.STRING), (r, v) -> r.id = v, r -> r.id).add()
          .build();
  private static final Codec<BsonValue> RAW = Codec.of(value -> value, value -> value);

  public static final AssetBuilderCodec<String, Item> CODEC = AssetBuilderCodec.builder(
          Item.class, Item::new, Codec.STRING,
          (item, id) -> item.id = id, item -> item.id,
          (item, data) -> item.data = data, item -> item.data)
      .append(new KeyedCodec<>("MaxStack", Codec.INTEGER), (item, v) -> item.maxStack = v, item -> item.maxStack).add()
      .append(new KeyedCodec<>("BlockId", Codec.STRING), (item, v) -> item.blockId = v, item -> item.blockId).add()
      .append(new KeyedCodec<>("TranslationKey", Codec.STRING), (item, v) -> item.translationKey = v, item -> item.translationKey).add()
      .append(new KeyedCodec<>("ResourceTypes", new ArrayCodec<>(RESOURCE_TYPE, ItemResourceType[]::new)),
          (item, v) -> item.resourceTypes = v, item -> item.resourceTypes).add()
      .append(new KeyedCodec<>("ArmorSlot", Codec.STRING), (item, v) -> item.armorSlot = v, item -> item.armorSlot).add()
      .append(new KeyedCodec<>("Tool", ItemTool.CODEC), (item, v) -> item.tool = v, item -> item.tool).add()
      .append(new KeyedCodec<>("Interactions", new MapCodec<>(RAW, LinkedHashMap::new)),
          (item, v) -> item.interactions = v, item -> item.interactions).add()
      .build();

  public static final ValidatorCache<String> VALIDATOR_CACHE =
      new ValidatorCache<>(new AssetKeyValidator<>(Item::getAssetStore));

  protected String id;
  private AssetExtraInfo.Data data;
  private int maxStack = 100;
  private String blockId;
  private String translationKey;
  private ItemResourceType[] resourceTypes;
  private String armorSlot;
  private ItemTool tool;
  private Map<String, BsonValue> interactions = Map.of();

  public static AssetStore<String, Item, DefaultAssetMap<String, Item>> getAssetStore() {
    return AssetRegistry.getAssetStore(Item.class);
  }

  public static DefaultAssetMap<String, Item> getAssetMap() {
    return getAssetStore().getAssetMap();
  }

  /** A plain item with that id and every default, for a stack whose id no asset has. */
  public static Item unknown(String id) {
    Item item = new Item();
    item.id = id;
    return item;
  }

  @Override
  public String getId() {
    return id;
  }

  /** The origin of the asset and its tags; null for an item that no asset defines. */
  public AssetExtraInfo.Data getData() {
    return data;
  }

  public int getMaxStack() {
    return maxStack;
  }

  /** The block type that this item places, or null. */
  public String getBlockId() {
    return blockId;
  }

  /** "TranslationKey", by default server.items.ID.name. */
  public String getTranslationKey() {
    return translationKey != null ? translationKey : "server.items." + id + ".name";
  }

  /** The resource types the item counts as, or null. */
  public ItemResourceType[] getResourceTypes() {
    return resourceTypes;
  }

  /** The armour slot it is worn in (Head, Chest, Hands, Legs), or null when it is no armour. */
  public String getArmorSlot() {
    return armorSlot;
  }

  /** What it does as a tool, or null. */
  public ItemTool getTool() {
    return tool;
  }

  /**
   * "Interactions" as written: the key is an interaction type's name, the value an interaction's
   * id (a string) or an interaction written in place (a document), for Interaction.CODEC to read.
   */
  public Map<String, BsonValue> getInteractions() {
    return interactions;
  }
}
