// Stand-in for the game server's API: one running interaction: who runs it, with what, on what, and its state.
package com.hypixel.hytale.server.core.entity;

import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.protocol.InteractionSyncData;
import com.hypixel.hytale.server.core.inventory.ItemStack;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import org.joml.Vector3i;

public class InteractionContext {
  private final Ref<EntityStore> entity;
  private final ItemStack heldItem;
  private final Vector3i targetBlock;
  private final InteractionSyncData state = new InteractionSyncData();

  /** The entity that runs the interaction, the item it holds (or null) and the block it aims at. */
  public InteractionContext(Ref<EntityStore> entity, ItemStack heldItem, Vector3i targetBlock) {
    this.entity = entity;
    this.heldItem = heldItem;
    this.targetBlock = targetBlock;
  }

  public Ref<EntityStore> getEntity() {
    return entity;
  }

  /** Mutable: the interaction assigns getState().state. */
  public InteractionSyncData getState() {
    return state;
  }

  public ItemStack getHeldItem() {
    return heldItem;
  }

  /** The block aimed at, or null. */
  public Vector3i getTargetBlock() {
    return targetBlock;
  }
}
