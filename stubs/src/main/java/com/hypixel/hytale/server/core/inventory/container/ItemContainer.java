// Stand-in for the game server's API: slots of item stacks, 0 .. getCapacity()-1.
package com.hypixel.hytale.server.core.inventory.container;

import com.hypixel.hytale.server.core.inventory.ItemStack;
import com.hypixel.hytale.server.core.inventory.transaction.ItemStackSlotTransaction;
import com.hypixel.hytale.server.core.inventory.transaction.ItemStackTransaction;
import com.hypixel.hytale.server.core.inventory.transaction.MoveTransaction;
import com.hypixel.hytale.server.core.inventory.transaction.SlotTransaction;

import java.util.function.UnaryOperator;

/**
 * Additions fill the slots that hold the same item (same id, durability and metadata) before
 * empty ones; a transaction succeeds when something changed, and tells what did not fit. The
 * stand-in has no slot filters: the {@code filter} flags change nothing.
 */
public abstract class ItemContainer implements Cloneable {
  public abstract short getCapacity();

  public abstract ItemStack getItemStack(short slot);

  /** Puts the stack (or null) into the slot, as it is. */
  protected abstract void setSlot(short slot, ItemStack itemStack);

  public boolean isEmpty() {
    for (short slot = 0; slot < getCapacity(); slot++) {
      if (getItemStack(slot) != null) {
        return false;
      }
    }
    return true;
  }

  public void clear() {
    for (short slot = 0; slot < getCapacity(); slot++) {
      setSlot(slot, null);
    }
  }

  /** How many of the stack's item the slot can still take. */
  private int spaceInSlot(short slot, ItemStack itemStack) {
    ItemStack held = getItemStack(slot);
    int maxStack = itemStack.getItem().getMaxStack();
    if (held == null) {
      return maxStack;
    }
    return held.isStackableWith(itemStack) ? Math.max(0, maxStack - held.getQuantity()) : 0;
  }

  /** True when the whole stack fits. */
  public boolean canAddItemStack(ItemStack itemStack) {
    int space = 0;
    for (short slot = 0; slot < getCapacity(); slot++) {
      space += spaceInSlot(slot, itemStack);
    }
    return space >= itemStack.getQuantity();
  }

  /** Adds as much of the stack as fits. */
  public ItemStackTransaction addItemStack(ItemStack itemStack) {
    ItemStack left = itemStack;
    for (boolean filledSlots : new boolean[] {true, false}) {
      for (short slot = 0; slot < getCapacity() && left != null; slot++) {
        if ((getItemStack(slot) != null) == filledSlots) {
          ItemStackSlotTransaction transaction = addItemStackToSlot(slot, left, false, false);
          if (transaction.succeeded()) {
            left = transaction.getRemainder();
          }
        }
      }
    }
    return new ItemStackTransaction(left);
  }

  /** True when the slot takes the whole stack, or (not allOrNothing) some of it. */
  public boolean canAddItemStackToSlot(short slot, ItemStack itemStack, boolean allOrNothing, boolean filter) {
    int space = spaceInSlot(slot, itemStack);
    return allOrNothing ? space >= itemStack.getQuantity() : space > 0;
  }

  /** Adds as much of the stack as the slot takes. */
  public ItemStackSlotTransaction addItemStackToSlot(short slot, ItemStack itemStack) {
    return addItemStackToSlot(slot, itemStack, false, false);
  }

  /** Adds as much of the stack as the slot takes; with allOrNothing, all of it or nothing. */
  public ItemStackSlotTransaction addItemStackToSlot(short slot, ItemStack itemStack, boolean allOrNothing, boolean filter) {
    ItemStack held = getItemStack(slot);
    int quantity = itemStack.getQuantity();
    int added = Math.min(spaceInSlot(slot, itemStack), quantity);
    if (added <= 0 || allOrNothing && added < quantity) {
      return new ItemStackSlotTransaction(false, itemStack, null);
    }
    ItemStack after = held == null ? itemStack.withQuantity(added) : held.withQuantity(held.getQuantity() + added);
    setSlot(slot, after);
    return new ItemStackSlotTransaction(true, itemStack.withQuantity(quantity - added), null);
  }

  /** Puts the stack into the slot in place of what it held (null or an empty stack empties it). */
  public SlotTransaction setItemStackForSlot(short slot, ItemStack itemStack) {
    setSlot(slot, itemStack == null || itemStack.getQuantity() <= 0 ? null : itemStack);
    return new SlotTransaction(true);
  }

  /** Empties the slot. */
  public SlotTransaction removeItemStackFromSlot(short slot) {
    ItemStack held = getItemStack(slot);
    setSlot(slot, null);
    return new ItemStackSlotTransaction(held != null, null, held);
  }

  /** Takes that many items out of the slot; fails when it holds fewer. getOutput() is what was taken. */
  public ItemStackSlotTransaction removeItemStackFromSlot(short slot, int quantity) {
    ItemStack held = getItemStack(slot);
    if (held == null || quantity <= 0 || quantity > held.getQuantity()) {
      return new ItemStackSlotTransaction(false, null, null);
    }
    setSlot(slot, held.withQuantity(held.getQuantity() - quantity));
    return new ItemStackSlotTransaction(true, null, held.withQuantity(quantity));
  }

  /** Moves the slot's whole stack, or as much of it as the target takes. */
  public MoveTransaction<ItemStackTransaction> moveItemStackFromSlot(short slot, ItemContainer target) {
    ItemStack held = getItemStack(slot);
    return moveItemStackFromSlot(slot, held == null ? 0 : held.getQuantity(), target);
  }

  /** Moves up to that many items of the slot into the target, as many as it takes. */
  public MoveTransaction<ItemStackTransaction> moveItemStackFromSlot(short slot, int quantity, ItemContainer target) {
    return move(slot, quantity, moving -> target.addItemStack(moving).getRemainder());
  }

  /** Moves up to that many items of the slot into the target's slot, as many as it takes. */
  public MoveTransaction<SlotTransaction> moveItemStackFromSlotToSlot(short slot, int quantity, ItemContainer target,
      short targetSlot, boolean filter) {
    return move(slot, quantity, moving -> target.addItemStackToSlot(targetSlot, moving, false, filter).getRemainder());
  }

  /** Offers up to that many items of the slot to the target (which gives back what it did not take) and takes out what it took. */
  private <T> MoveTransaction<T> move(short slot, int quantity, UnaryOperator<ItemStack> addToTarget) {
    ItemStack held = getItemStack(slot);
    if (held == null || quantity <= 0) {
      return new MoveTransaction<>(false);
    }
    ItemStack moving = held.withQuantity(Math.min(quantity, held.getQuantity()));
    ItemStack remainder = addToTarget.apply(moving);
    int moved = moving.getQuantity() - (remainder == null ? 0 : remainder.getQuantity());
    if (moved <= 0) {
      return new MoveTransaction<>(false);
    }
    removeItemStackFromSlot(slot, moved);
    return new MoveTransaction<>(true);
  }

  /** Moves every stack into the target, as much as it takes. */
  public void moveAllItemStacksTo(ItemContainer target) {
    for (short slot = 0; slot < getCapacity(); slot++) {
      if (getItemStack(slot) != null) {
        moveItemStackFromSlot(slot, target);
      }
    }
  }

  @Override
  public abstract ItemContainer clone();
}
