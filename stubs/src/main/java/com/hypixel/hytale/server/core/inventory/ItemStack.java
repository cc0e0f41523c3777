package com.hypixel.hytale.server.core.inventory;

import com.hypixel.hytale.codec.builder.BuilderCodec;
import com.hypixel.hytale.server.core.asset.type.item.config.Item;
import org.bson.BsonDocument;

/** Stand-in: an immutable-ish stack of one item (with...() return copies). */
public class ItemStack {
  public static final BuilderCodec<ItemStack> CODEC = null;

  protected String itemId;
  protected int quantity;
  protected double durability;
  protected double maxDurability;
  protected BsonDocument metadata;
  protected boolean overrideDroppedItemAnimation;

  protected ItemStack() {}

  public ItemStack(String itemId, int quantity) { this(itemId, quantity, null); }

  public ItemStack(String itemId, int quantity, BsonDocument metadata) {
    this.itemId = itemId;
    this.quantity = quantity;
    this.metadata = metadata;
  }

  public ItemStack(String itemId, int quantity, double durability, double maxDurability, BsonDocument metadata) {
    this(itemId, quantity, metadata);
    this.durability = durability;
    this.maxDurability = maxDurability;
  }

  public String getItemId() { return itemId; }
  public int getQuantity() { return quantity; }
  public double getDurability() { return durability; }
  public double getMaxDurability() { return maxDurability; }
  public BsonDocument getMetadata() { return metadata; }
  /** The item asset of getItemId(). */
  public Item getItem() { return null; }
  /** The block type id this item places, or null. */
  public String getBlockKey() { return null; }
  public boolean isValid() { return true; }
  public ItemStack withQuantity(int quantity) { return null; }
  public ItemStack withMetadata(BsonDocument metadata) { return null; }
  /** A copy without transient state. */
  public ItemStack cleanCopy() { return null; }
  public boolean getOverrideDroppedItemAnimation() { return overrideDroppedItemAnimation; }
  public void setOverrideDroppedItemAnimation(boolean value) { overrideDroppedItemAnimation = value; }
}
