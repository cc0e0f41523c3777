package com.hypixel.hytale.server.core.modules.interaction.interaction.config.client;

import com.hypixel.hytale.codec.builder.BuilderCodec;
import com.hypixel.hytale.component.CommandBuffer;
import com.hypixel.hytale.protocol.InteractionType;
import com.hypixel.hytale.server.core.entity.InteractionContext;
import com.hypixel.hytale.server.core.inventory.ItemStack;
import com.hypixel.hytale.server.core.modules.interaction.interaction.CooldownHandler;
import com.hypixel.hytale.server.core.modules.interaction.interaction.config.Interaction;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;
import org.joml.Vector3i;

/** Stand-in: an interaction aimed at the block the entity targets. */
public abstract class SimpleBlockInteraction extends Interaction {
  /** Parent codec of the plug-in's interaction codecs (BuilderCodec.builder(X.class, X::new, SimpleBlockInteraction.CODEC)). */
  public static final BuilderCodec<SimpleBlockInteraction> CODEC = BuilderCodec.abstractBuilder(SimpleBlockInteraction.class).build();

  /** Runs on the server when the interaction hits a block; sets context.getState().state. */
  protected abstract void interactWithBlock(World world, CommandBuffer<EntityStore> commandBuffer, InteractionType type,
      InteractionContext context, ItemStack heldItemStack, Vector3i targetBlock, CooldownHandler cooldownHandler);

  /** Client-side prediction; the plug-in's overrides do nothing. */
  protected abstract void simulateInteractWithBlock(InteractionType type, InteractionContext context, ItemStack itemInHand,
      World world, Vector3i targetBlock);
}
