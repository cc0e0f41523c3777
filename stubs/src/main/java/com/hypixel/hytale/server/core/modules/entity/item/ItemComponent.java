package com.hypixel.hytale.server.core.modules.entity.item;

import com.hypixel.hytale.component.Component;
import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;
import com.hypixel.hytale.component.Holder;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.math.vector.Rotation3f;
import com.hypixel.hytale.server.core.inventory.ItemStack;
import org.joml.Vector3d;

public class ItemComponent implements Component<EntityStore> {
  public static ComponentType<EntityStore, ItemComponent> getComponentType() { return null; }
  private ItemStack itemStack;
  /** Read and written by reflection: ItemComponent.class.getDeclaredField("mergeDelay"), set with a boxed float. */
  private float mergeDelay;

  /** A holder for a dropped-item entity (transform, item, physics ...), not yet added; may return null. */
  public static Holder<EntityStore> generateItemDrop(Store<EntityStore> store, ItemStack itemStack, Vector3d position,
      Rotation3f rotation, float velocityX, float velocityY, float velocityZ) { return null; }

  public ItemStack getItemStack() { return itemStack; }
  public void setItemStack(ItemStack itemStack) { this.itemStack = itemStack; }
  public void setPickupDelay(float seconds) {}
  @Override
  public ItemComponent clone() { return this; }
}
