package com.hypixel.hytale.server.core.inventory.container;

import com.hypixel.hytale.codec.builder.BuilderCodec;
import com.hypixel.hytale.server.core.inventory.ItemStack;

public class SimpleItemContainer extends ItemContainer {
  public static final BuilderCodec<SimpleItemContainer> CODEC = null;

  protected short capacity;
  protected ItemStack[] items;

  protected SimpleItemContainer() {}

  public SimpleItemContainer(short capacity) {
    this.capacity = capacity;
    this.items = new ItemStack[capacity];
  }

  /** A copy of the other container (same capacity and stacks). */
  public SimpleItemContainer(SimpleItemContainer other) {
    this.capacity = other.capacity;
    this.items = other.items.clone();
  }

  @Override
  public short getCapacity() { return capacity; }

  @Override
  public ItemStack getItemStack(short slot) { return items[slot]; }

  @Override
  public SimpleItemContainer clone() { return null; }
}
