// Stand-in for the game server's API: one of a player's inventory sections (hotbar, storage, backpack, armour).
package com.hypixel.hytale.server.core.inventory;

import com.hypixel.hytale.component.Component;
import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.server.core.inventory.container.ItemContainer;
import com.hypixel.hytale.server.core.inventory.container.SimpleItemContainer;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.util.List;

/** Each section is a component kind of its own, holding an item container. */
public abstract class InventoryComponent implements Component<EntityStore>, Cloneable {
  protected SimpleItemContainer inventory;

  protected InventoryComponent(SimpleItemContainer inventory) {
    this.inventory = inventory;
  }

  public ItemContainer getInventory() {
    return inventory;
  }

  /** The same kind of section with a copy of its container (a hotbar keeps its selected slot). */
  @Override
  public InventoryComponent clone() {
    try {
      InventoryComponent copy = (InventoryComponent) super.clone();
      copy.inventory = new SimpleItemContainer(inventory);
      return copy;
    } catch (CloneNotSupportedException e) {
      throw new IllegalStateException(e);
    }
  }

  /**
   * Adds the stack to the entity's hotbar, then storage, then backpack, each filling stacks of the
   * same item before empty slots; returns what did not fit, or null.
   */
  public static ItemStack addToInventory(Store<EntityStore> store, Ref<EntityStore> ref, ItemStack stack) {
    for (ComponentType<EntityStore, ? extends InventoryComponent> type
        : List.of(Hotbar.getComponentType(), Storage.getComponentType(), Backpack.getComponentType())) {
      InventoryComponent section = store.getComponent(ref, type);
      if (stack != null && section != null) {
        stack = section.getInventory().addItemStack(stack).getRemainder();
      }
    }
    return stack;
  }

  /** The 9 slots at hand; one of them is selected. */
  public static class Hotbar extends InventoryComponent {
    public static final short CAPACITY = 9;
    private short activeSlot;

    public Hotbar() {
      super(new SimpleItemContainer(CAPACITY));
    }

    public static ComponentType<EntityStore, Hotbar> getComponentType() {
      return EntityStore.REGISTRY.getComponentType(Hotbar.class);
    }

    /** The selected slot, 0 to 8. */
    public short getActiveSlot() {
      return activeSlot;
    }

    public void setActiveSlot(short activeSlot) {
      if (activeSlot < 0 || activeSlot >= CAPACITY) {
        throw new IllegalArgumentException("A hotbar slot is 0 to " + (CAPACITY - 1));
      }
      this.activeSlot = activeSlot;
    }

    /** The stack in the selected hotbar slot, or null. */
    public ItemStack getActiveItem() {
      return inventory.getItemStack(activeSlot);
    }
  }

  /** The 36 slots of the main inventory. */
  public static class Storage extends InventoryComponent {
    public static final short CAPACITY = 36;

    public Storage() {
      super(new SimpleItemContainer(CAPACITY));
    }

    public static ComponentType<EntityStore, Storage> getComponentType() {
      return EntityStore.REGISTRY.getComponentType(Storage.class);
    }
  }

  /** The 9 slots of the backpack. */
  public static class Backpack extends InventoryComponent {
    public static final short CAPACITY = 9;

    public Backpack() {
      super(new SimpleItemContainer(CAPACITY));
    }

    public static ComponentType<EntityStore, Backpack> getComponentType() {
      return EntityStore.REGISTRY.getComponentType(Backpack.class);
    }
  }

  /** What is worn: one slot each for Head, Chest, Hands and Legs, in that order. */
  public static class Armor extends InventoryComponent {
    public static final List<String> SLOTS = List.of("Head", "Chest", "Hands", "Legs");

    public Armor() {
      super(new SimpleItemContainer((short) SLOTS.size()));
    }

    public static ComponentType<EntityStore, Armor> getComponentType() {
      return EntityStore.REGISTRY.getComponentType(Armor.class);
    }

    /** The slot of an armour slot name (an item's ArmorSlot), or -1. */
    public static short slotOf(String armorSlot) {
      for (short slot = 0; slot < SLOTS.size(); slot++) {
        if (SLOTS.get(slot).equalsIgnoreCase(armorSlot)) {
          return slot;
        }
      }
      return -1;
    }
  }
}
