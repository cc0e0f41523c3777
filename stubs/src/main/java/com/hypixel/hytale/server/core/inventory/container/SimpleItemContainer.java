// Stand-in for the game server's API: an item container of a fixed number of slots.
package com.hypixel.hytale.server.core.inventory.container;

import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.codec.KeyedCodec;
import com.hypixel.hytale.codec.builder.BuilderCodec;
import com.hypixel.hytale.codec.codecs.map.MapCodec;
import com.hypixel.hytale.server.core.inventory.ItemStack;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.StringJoiner;

/** Equal to another when it has as many slots and equal stacks in each. */
public class SimpleItemContainer extends ItemContainer {
  /** {"Capacity": 9, "Items": {"0": ItemStack, "4": ItemStack}}: the stacks by slot number. */
  public static final BuilderCodec<SimpleItemContainer> CODEC =
      BuilderCodec.builder(SimpleItemContainer.class, SimpleItemContainer::new)
          .append(new KeyedCodec<>("Capacity", Codec.SHORT), (c, v) -> c.resize(v), c -> c.capacity).add()
          .append(new KeyedCodec<>("Items", new MapCodec<>(ItemStack.CODEC, LinkedHashMap::new)),
              (c, v) -> c.putSlots(v), c -> c.slotMap()).add()
          .build();

  protected short capacity;
  protected ItemStack[] items;

  protected SimpleItemContainer() {
    this((short) 0);
  }

  public SimpleItemContainer(short capacity) {
    this.capacity = capacity;
    this.items = new ItemStack[capacity];
  }

  /** A copy of the other container: as many slots, the same stacks. */
  public SimpleItemContainer(SimpleItemContainer other) {
    this.capacity = other.capacity;
    this.items = other.items.clone();
  }

  @Override
  public short getCapacity() {
    return capacity;
  }

  @Override
  public ItemStack getItemStack(short slot) {
    return items[slot];
  }

  @Override
  protected void setSlot(short slot, ItemStack itemStack) {
    items[slot] = itemStack;
  }

  private void resize(short capacity) {
    this.capacity = capacity;
    this.items = Arrays.copyOf(items, capacity);
  }

  /** Decoding: a slot past the capacity makes the container larger. */
  private void putSlots(Map<String, ItemStack> slots) {
    slots.forEach((key, stack) -> {
      short slot = Short.parseShort(key);
      if (slot >= capacity) {
        resize((short) (slot + 1));
      }
      items[slot] = stack;
    });
  }

  private Map<String, ItemStack> slotMap() {
    Map<String, ItemStack> slots = new LinkedHashMap<>();
    for (short slot = 0; slot < capacity; slot++) {
      if (items[slot] != null) {
        slots.put(String.valueOf(slot), items[slot]);
      }
    }
    return slots;
  }

  @Override
  public SimpleItemContainer clone() {
    return new SimpleItemContainer(this);
  }

  @Override
  public boolean equals(Object other) {
    return other instanceof SimpleItemContainer container && container.capacity == capacity
        && Arrays.equals(container.items, items);
  }

  @Override
  public int hashCode() {
    return Arrays.hashCode(items);
  }

  /** "[0: Wood_Trunk x3, 4: Cloth_Block_Wool_Red x1] of 9", or "[] of 9" when empty. */
  @Override
  public String toString() {
    StringJoiner slots = new StringJoiner(", ", "[", "] of " + capacity);
    for (short slot = 0; slot < capacity; slot++) {
      if (items[slot] != null) {
        slots.add(slot + ": " + items[slot]);
      }
    }
    return slots.toString();
  }
}
