// Stand-in for the game server's API: a stack of one item, a value (with...() return copies).
package com.hypixel.hytale.server.core.inventory;

import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.codec.KeyedCodec;
import com.hypixel.hytale.codec.builder.BuilderCodec;
import com.hypixel.hytale.server.core.asset.type.item.config.Item;

import java.util.Objects;

import org.bson.BsonDocument;

/**
 * Item id, quantity, durability and metadata make its value ({@link #equals}); the metadata is a
 * copy of the document it was made with, and {@link #getMetadata()} gives a copy too, so a stack
 * never changes behind its holder's back: a changed document goes back through withMetadata.
 */
public class ItemStack {
  private static final Codec<BsonDocument> DOCUMENT =
      Codec.of(value -> value.asDocument().clone(), document -> document.clone());

  /** {"Id": "Wood_Trunk", "Quantity": 3, "Durability": 0, "MaxDurability": 0, "Metadata": {...}} */
  public static final BuilderCodec<ItemStack> CODEC = BuilderCodec.builder(ItemStack.class, ItemStack::new)
      .append(new KeyedCodec<>("Id", Codec.STRING), (s, v) -> s.itemId = v, s -> s.itemId).add()
      .append(new KeyedCodec<>("Quantity", Codec.INTEGER), (s, v) -> s.quantity = v, s -> s.quantity).add()
      .append(new KeyedCodec<>("Durability", Codec.DOUBLE), (s, v) -> s.durability = v, s -> s.durability).add()
      .append(new KeyedCodec<>("MaxDurability", Codec.DOUBLE), (s, v) -> s.maxDurability = v, s -> s.maxDurability).add()
      .append(new KeyedCodec<>("Metadata", DOCUMENT), (s, v) -> s.metadata = v, s -> s.metadata).add()
      .build();

  protected String itemId;
  protected int quantity = 1;
  protected double durability;
  protected double maxDurability;
  protected BsonDocument metadata;
  /** Not part of the value: how a dropped entity of this stack is shown. */
  protected boolean overrideDroppedItemAnimation;

  protected ItemStack() {}

  public ItemStack(String itemId, int quantity) {
    this(itemId, quantity, null);
  }

  public ItemStack(String itemId, int quantity, BsonDocument metadata) {
    this.itemId = itemId;
    this.quantity = quantity;
    this.metadata = metadata == null ? null : metadata.clone();
  }

  public ItemStack(String itemId, int quantity, double durability, double maxDurability, BsonDocument metadata) {
    this(itemId, quantity, metadata);
    this.durability = durability;
    this.maxDurability = maxDurability;
  }

  public String getItemId() {
    return itemId;
  }

  public int getQuantity() {
    return quantity;
  }

  public double getDurability() {
    return durability;
  }

  public double getMaxDurability() {
    return maxDurability;
  }

  /** A copy of the metadata, or null. */
  public BsonDocument getMetadata() {
    return metadata == null ? null : metadata.clone();
  }

  /** The item asset of getItemId(); for an id that no asset has, a plain item of that id. */
  public Item getItem() {
    Item item = Item.getAssetMap().getAsset(itemId);
    return item != null ? item : Item.unknown(itemId);
  }

  /** The block type id this item places, or null. */
  public String getBlockKey() {
    return getItem().getBlockId();
  }

  /** True for a positive quantity of an item that an asset defines. */
  public boolean isValid() {
    return itemId != null && quantity > 0 && Item.getAssetMap().getAsset(itemId) != null;
  }

  /** The same stack with another quantity; null for a quantity of 0 or less. */
  public ItemStack withQuantity(int quantity) {
    if (quantity <= 0) {
      return null;
    }
    ItemStack copy = cleanCopy();
    copy.quantity = quantity;
    copy.overrideDroppedItemAnimation = overrideDroppedItemAnimation;
    return copy;
  }

  public ItemStack withMetadata(BsonDocument metadata) {
    ItemStack copy = new ItemStack(itemId, quantity, durability, maxDurability, metadata);
    copy.overrideDroppedItemAnimation = overrideDroppedItemAnimation;
    return copy;
  }

  /** A copy of the value alone, without the dropped-item animation flag. */
  public ItemStack cleanCopy() {
    return new ItemStack(itemId, quantity, durability, maxDurability, metadata);
  }

  /** True when the two can share a slot: same item, durability and metadata. */
  public boolean isStackableWith(ItemStack other) {
    return other != null && Objects.equals(itemId, other.itemId) && durability == other.durability
        && maxDurability == other.maxDurability && Objects.equals(metadata, other.metadata);
  }

  public boolean getOverrideDroppedItemAnimation() {
    return overrideDroppedItemAnimation;
  }

  public void setOverrideDroppedItemAnimation(boolean value) {
    overrideDroppedItemAnimation = value;
  }

  @Override
  public boolean equals(Object other) {
    return other instanceof ItemStack stack && isStackableWith(stack) && quantity == stack.quantity;
  }

  @Override
  public int hashCode() {
    return Objects.hash(itemId, quantity, durability, maxDurability, metadata);
  }

  /** "Wood_Trunk x3", with the metadata when there is some. */
  @Override
  public String toString() {
    return itemId + " x" + quantity + (metadata == null || metadata.isEmpty() ? "" : " " + metadata.toJson());
  }
}
