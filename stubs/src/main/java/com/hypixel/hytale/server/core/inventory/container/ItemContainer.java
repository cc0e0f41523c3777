package com.hypixel.hytale.server.core.inventory.container;

import com.hypixel.hytale.server.core.inventory.ItemStack;
import com.hypixel.hytale.server.core.inventory.transaction.ItemStackSlotTransaction;
import com.hypixel.hytale.server.core.inventory.transaction.ItemStackTransaction;
import com.hypixel.hytale.server.core.inventory.transaction.MoveTransaction;
import com.hypixel.hytale.server.core.inventory.transaction.SlotTransaction;

/** Stand-in: slots of item stacks, 0 .. getCapacity()-1; an empty slot holds null. */
public abstract class ItemContainer implements Cloneable {
  public abstract short getCapacity();
  public abstract ItemStack getItemStack(short slot);
  public boolean isEmpty() { return true; }
  public void clear() {}
  public boolean canAddItemStack(ItemStack itemStack) { return false; }
  public ItemStackTransaction addItemStack(ItemStack itemStack) { return null; }
  public boolean canAddItemStackToSlot(short slot, ItemStack itemStack, boolean allOrNothing, boolean filter) { return false; }
  public ItemStackSlotTransaction addItemStackToSlot(short slot, ItemStack itemStack) { return null; }
  public ItemStackSlotTransaction addItemStackToSlot(short slot, ItemStack itemStack, boolean allOrNothing, boolean filter) { return null; }
  public SlotTransaction setItemStackForSlot(short slot, ItemStack itemStack) { return null; }
  public SlotTransaction removeItemStackFromSlot(short slot) { return null; }
  public ItemStackSlotTransaction removeItemStackFromSlot(short slot, int quantity) { return null; }
  public MoveTransaction<ItemStackTransaction> moveItemStackFromSlot(short slot, ItemContainer target) { return null; }
  public MoveTransaction<ItemStackTransaction> moveItemStackFromSlot(short slot, int quantity, ItemContainer target) { return null; }
  public MoveTransaction<SlotTransaction> moveItemStackFromSlotToSlot(short slot, int quantity, ItemContainer target, short targetSlot, boolean filter) { return null; }
  public void moveAllItemStacksTo(ItemContainer target) {}

  @Override
  public abstract ItemContainer clone();
}
