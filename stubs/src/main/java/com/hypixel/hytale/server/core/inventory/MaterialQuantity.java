// Stand-in for the game server's API: an amount of an item, or of any item of a resource type.
package com.hypixel.hytale.server.core.inventory;

import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.codec.KeyedCodec;
import com.hypixel.hytale.codec.builder.BuilderCodec;

/**
 * As JSON: {@code {"ItemId": "Wheat", "Quantity": 3}} or {@code {"ResourceTypeId": "Wood_All",
 * "Quantity": 1}}; Quantity is 1 when left out.
 */
public class MaterialQuantity {
  public static final BuilderCodec<MaterialQuantity> CODEC =
      BuilderCodec.builder(MaterialQuantity.class, MaterialQuantity::new)
          .<String>append(new KeyedCodec<>("ItemId", Codec.STRING),
              (m, v) -> m.itemId = v, m -> m.itemId).add()
          .<String>append(new KeyedCodec<>("ResourceTypeId", Codec.STRING),
              (m, v) -> m.resourceTypeId = v, m -> m.resourceTypeId).add()
          .<Integer>append(new KeyedCodec<>("Quantity", Codec.INTEGER),
              (m, v) -> m.quantity = v, m -> m.quantity).add()
          .build();

  private String itemId;
  private String resourceTypeId;
  private int quantity = 1;

  /** The item, or null when any item of the resource type will do. */
  public String getItemId() { return itemId; }
  public String getResourceTypeId() { return resourceTypeId; }
  public int getQuantity() { return quantity; }

  @Override
  public String toString() {
    return quantity + " x " + (itemId != null ? itemId : "[" + resourceTypeId + "]");
  }
}
