// Stand-in for the game server's API: an interaction aimed at the block that the entity targets.
package com.hypixel.hytale.server.core.modules.interaction.interaction.config.client;

import com.hypixel.hytale.codec.builder.BuilderCodec;
import com.hypixel.hytale.component.CommandBuffer;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.protocol.InteractionState;
import com.hypixel.hytale.protocol.InteractionType;
import com.hypixel.hytale.server.core.entity.InteractionContext;
import com.hypixel.hytale.server.core.inventory.ItemStack;
import com.hypixel.hytale.server.core.modules.interaction.interaction.CooldownHandler;
import com.hypixel.hytale.server.core.modules.interaction.interaction.config.Interaction;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import org.joml.Vector3i;

public abstract class SimpleBlockInteraction extends Interaction {
  /** Parent codec of the plug-in's interaction codecs; it has no fields of its own. */
  public static final BuilderCodec<SimpleBlockInteraction> CODEC =
      BuilderCodec.abstractBuilder(SimpleBlockInteraction.class).build();

  /**
   * Calls interactWithBlock with the entity's world and a command buffer whose changes are made
   * after it; with no target block the interaction fails.
   */
  @Override
  public void run(InteractionType type, InteractionContext context, CooldownHandler cooldownHandler) {
    Vector3i target = context.getTargetBlock();
    if (target == null) {
      context.getState().state = InteractionState.Failed;
      return;
    }
    Store<EntityStore> store = context.getEntity().getStore();
    World world = store.getExternalData().getWorld();
    store.execute(buffer -> interactWithBlock(world, buffer, type, context, context.getHeldItem(),
        new Vector3i(target), cooldownHandler));
  }

  /** Runs on the server when the interaction hits a block; sets context.getState().state. */
  protected abstract void interactWithBlock(World world, CommandBuffer<EntityStore> commandBuffer,
      InteractionType type, InteractionContext context, ItemStack heldItemStack, Vector3i targetBlock,
      CooldownHandler cooldownHandler);

  /** The client's prediction of interactWithBlock; no client here, so it is never called. */
  protected abstract void simulateInteractWithBlock(InteractionType type, InteractionContext context,
      ItemStack itemInHand, World world, Vector3i targetBlock);
}
