package com.hypixel.hytale.server.core.inventory;

import com.hypixel.hytale.component.Component;
import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.server.core.inventory.container.ItemContainer;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

/** Stand-in: one of a player's inventory sections, each its own component kind. */
public abstract class InventoryComponent implements Component<EntityStore> {
  public ItemContainer getInventory() { return null; }

  @Override
  public abstract InventoryComponent clone();

  public static class Hotbar extends InventoryComponent {
    public static ComponentType<EntityStore, Hotbar> getComponentType() { return null; }
    /** The stack in the selected hotbar slot, or null. */
    public ItemStack getActiveItem() { return null; }
    @Override public Hotbar clone() { return this; }
  }

  public static class Storage extends InventoryComponent {
    public static ComponentType<EntityStore, Storage> getComponentType() { return null; }
    @Override public Storage clone() { return this; }
  }

  public static class Backpack extends InventoryComponent {
    public static ComponentType<EntityStore, Backpack> getComponentType() { return null; }
    @Override public Backpack clone() { return this; }
  }

  public static class Armor extends InventoryComponent {
    public static ComponentType<EntityStore, Armor> getComponentType() { return null; }
    @Override public Armor clone() { return this; }
  }
}
