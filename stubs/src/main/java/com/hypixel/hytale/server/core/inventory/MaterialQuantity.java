package com.hypixel.hytale.server.core.inventory;

/** Stand-in: an amount of an item, or of any item of a resource type. */
public class MaterialQuantity {
  public String getItemId() { return null; }
  public String getResourceTypeId() { return null; }
  public int getQuantity() { return 0; }
}
