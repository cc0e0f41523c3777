// Stand-in for the game server's API: items lying in the world merge and are picked up.
package com.hypixel.hytale.server.core.modules.entity.item;

import com.hypixel.hytale.component.ArchetypeChunk;
import com.hypixel.hytale.component.CommandBuffer;
import com.hypixel.hytale.component.RemoveReason;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.component.query.Query;
import com.hypixel.hytale.component.system.tick.EntityTickingSystem;
import com.hypixel.hytale.server.core.entity.entities.Player;
import com.hypixel.hytale.server.core.inventory.InventoryComponent;
import com.hypixel.hytale.server.core.inventory.ItemStack;
import com.hypixel.hytale.server.core.modules.entity.component.Intangible;
import com.hypixel.hytale.server.core.modules.entity.component.TransformComponent;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import org.joml.Vector3d;

/**
 * Once its merge delay is over, an item takes in the equal stacks (ItemStack.isStackableWith)
 * within MERGE_RADIUS that were dropped after it and whose delay is over too, up to the item's
 * MaxStack. Once its pickup delay is over, and unless it has PreventPickup, the first player within
 * PICKUP_RADIUS of it takes what fits into the hotbar, storage and backpack. Intangible items do
 * neither.
 */
public class ItemEntitySystem extends EntityTickingSystem<EntityStore> {
  public static final double MERGE_RADIUS = 1.0;
  public static final double PICKUP_RADIUS = 1.5;

  @Override
  public Query<EntityStore> getQuery() {
    return Query.and(ItemComponent.getComponentType(), TransformComponent.getComponentType());
  }

  @Override
  public void tick(float dt, int index, ArchetypeChunk<EntityStore> chunk, Store<EntityStore> store,
      CommandBuffer<EntityStore> commandBuffer) {
    Ref<EntityStore> ref = chunk.getReferenceTo(index);
    ItemComponent item = chunk.getComponent(index, ItemComponent.getComponentType());
    if (item.getItemStack() == null) {
      return;
    }
    item.tickDelays(dt);
    if (store.getComponent(ref, Intangible.getComponentType()) != null) {
      return;
    }
    Vector3d position = chunk.getComponent(index, TransformComponent.getComponentType()).getPosition();
    if (item.getMergeDelay() <= 0) {
      merge(ref, item, position, store, commandBuffer);
    }
    if (item.getPickupDelay() <= 0 && store.getComponent(ref, PreventPickup.getComponentType()) == null) {
      pickUp(ref, item, position, store, commandBuffer);
    }
  }

  private static void merge(Ref<EntityStore> ref, ItemComponent item, Vector3d position, Store<EntityStore> store,
      CommandBuffer<EntityStore> commandBuffer) {
    for (Ref<EntityStore> other : store.getEntities(Query.and(ItemComponent.getComponentType(), TransformComponent.getComponentType()))) {
      ItemStack stack = item.getItemStack();
      ItemComponent otherItem = store.getComponent(other, ItemComponent.getComponentType());
      ItemStack otherStack = otherItem.getItemStack();
      int room = stack.getItem().getMaxStack() - stack.getQuantity();
      if (room <= 0) {
        return;
      }
      if (other.getIndex() <= ref.getIndex() || otherStack == null || otherItem.getMergeDelay() > 0
          || !stack.isStackableWith(otherStack) || store.getComponent(other, Intangible.getComponentType()) != null
          || store.getComponent(other, TransformComponent.getComponentType()).getPosition().distance(position) > MERGE_RADIUS) {
        continue;
      }
      int moved = Math.min(room, otherStack.getQuantity());
      item.setItemStack(stack.withQuantity(stack.getQuantity() + moved));
      otherItem.setItemStack(otherStack.withQuantity(otherStack.getQuantity() - moved));
      System.out.println("item entity #" + other.getIndex() + " merged " + moved + " into #" + ref.getIndex()
          + ": " + item.getItemStack());
      if (otherItem.getItemStack() == null) {
        commandBuffer.removeEntity(other, RemoveReason.REMOVE);
      }
    }
  }

  private static void pickUp(Ref<EntityStore> ref, ItemComponent item, Vector3d position, Store<EntityStore> store,
      CommandBuffer<EntityStore> commandBuffer) {
    for (Ref<EntityStore> player : store.getEntities(Query.and(Player.getComponentType(), TransformComponent.getComponentType()))) {
      if (store.getComponent(player, TransformComponent.getComponentType()).getPosition().distance(position) > PICKUP_RADIUS) {
        continue;
      }
      ItemStack stack = item.getItemStack();
      ItemStack left = InventoryComponent.addToInventory(store, player, stack);
      int taken = stack.getQuantity() - (left == null ? 0 : left.getQuantity());
      if (taken <= 0) {
        continue;
      }
      item.setItemStack(left);
      System.out.println(store.getComponent(player, Player.getComponentType()).getPlayerRef().getUsername()
          + " picked up " + stack.withQuantity(taken) + " (item entity #" + ref.getIndex() + ")");
      if (left == null) {
        commandBuffer.removeEntity(ref, RemoveReason.REMOVE);
        return;
      }
    }
  }
}
