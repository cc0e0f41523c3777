// Stand-in for the game server's API: an item lying in the world, with its pickup and merge delays.
package com.hypixel.hytale.server.core.modules.entity.item;

import com.hypixel.hytale.component.Component;
import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.component.Holder;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.math.vector.Rotation3f;
import com.hypixel.hytale.server.core.entity.UUIDComponent;
import com.hypixel.hytale.server.core.inventory.ItemStack;
import com.hypixel.hytale.server.core.modules.entity.DespawnComponent;
import com.hypixel.hytale.server.core.modules.entity.component.TransformComponent;
import com.hypixel.hytale.server.core.modules.entity.tracker.NetworkId;
import com.hypixel.hytale.server.core.modules.physics.component.Velocity;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.util.UUID;

import org.joml.Vector3d;

/** ItemEntitySystem counts the delays down, merges and lets players pick the item up. */
public class ItemComponent implements Component<EntityStore> {
  /** Seconds after a drop before a player may pick it up. */
  public static final float PICKUP_DELAY = 0.5f;
  /** Seconds after a drop before it merges with equal stacks nearby. */
  public static final float MERGE_DELAY = 1.5f;

  private ItemStack itemStack;
  private float pickupDelay;
  /** Read and written by reflection: ItemComponent.class.getDeclaredField("mergeDelay"), set with a boxed float. */
  private float mergeDelay;

  public ItemComponent(ItemStack itemStack) {
    this(itemStack, PICKUP_DELAY, MERGE_DELAY);
  }

  private ItemComponent(ItemStack itemStack, float pickupDelay, float mergeDelay) {
    this.itemStack = itemStack;
    this.pickupDelay = pickupDelay;
    this.mergeDelay = mergeDelay;
  }

  public static ComponentType<EntityStore, ItemComponent> getComponentType() {
    return EntityStore.REGISTRY.getComponentType(ItemComponent.class);
  }

  /**
   * A holder for a dropped-item entity, not yet added: where it is, its stack, a velocity (blocks
   * a second), a random UUID, a network id and a despawn time; null for no stack or an empty one.
   */
  public static Holder<EntityStore> generateItemDrop(Store<EntityStore> store, ItemStack itemStack, Vector3d position,
      Rotation3f rotation, float velocityX, float velocityY, float velocityZ) {
    if (itemStack == null || itemStack.getQuantity() <= 0) {
      return null;
    }
    Holder<EntityStore> holder = EntityStore.REGISTRY.newHolder();
    holder.addComponent(TransformComponent.getComponentType(), new TransformComponent(position, rotation));
    holder.addComponent(ItemComponent.getComponentType(), new ItemComponent(itemStack));
    holder.addComponent(Velocity.getComponentType(), new Velocity(new Vector3d(velocityX, velocityY, velocityZ)));
    holder.addComponent(UUIDComponent.getComponentType(), new UUIDComponent(UUID.randomUUID()));
    holder.addComponent(NetworkId.getComponentType(), new NetworkId(store.getExternalData().takeNextNetworkId()));
    holder.addComponent(DespawnComponent.getComponentType(), new DespawnComponent(DespawnComponent.ITEM_LIFETIME_SECONDS));
    return holder;
  }

  /** The stack; null once it has been picked up or merged away. */
  public ItemStack getItemStack() {
    return itemStack;
  }

  public void setItemStack(ItemStack itemStack) {
    this.itemStack = itemStack;
  }

  public float getPickupDelay() {
    return pickupDelay;
  }

  public void setPickupDelay(float seconds) {
    pickupDelay = seconds;
  }

  public float getMergeDelay() {
    return mergeDelay;
  }

  /** Counts both delays down. */
  void tickDelays(float dt) {
    pickupDelay = Math.max(0, pickupDelay - dt);
    mergeDelay = Math.max(0, mergeDelay - dt);
  }

  @Override
  public ItemComponent clone() {
    return new ItemComponent(itemStack, pickupDelay, mergeDelay);
  }
}
