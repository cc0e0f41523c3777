package org.ralnevio.plugin.modules.interactions;

import com.hypixel.hytale.codec.builder.BuilderCodec;
import com.hypixel.hytale.server.core.modules.interaction.interaction.config.client.SimpleBlockInteraction;
import com.hypixel.hytale.server.core.universe.world.World;

import javax.annotation.Nonnull;

import org.joml.Vector3i;
import org.ralnevio.plugin.components.ProjectorComponent;
import org.ralnevio.plugin.util.BlockUtil;

/**
 * Upgrades a projector on a block carrying a VoidInteractionComponent with the active hotbar
 * "Ingredient_Void_Essence": its filter then blocks the items it holds instead of letting them
 * through. One essence is consumed and stored as the projector's upgrade, which is dropped again,
 * and its effect undone, when the projector is broken or reset.
 */
public class VoidEssenceInteraction extends EssenceInteraction {
   @Nonnull
   public static final BuilderCodec<VoidEssenceInteraction> CODEC = BuilderCodec.builder(
         VoidEssenceInteraction.class, VoidEssenceInteraction::new, SimpleBlockInteraction.CODEC
      )
      .documentation("Attempts to interact with blocks configured with void interaction component to upgrade their projector so its filter blocks the items it holds.")
      .build();

   protected boolean takesEssence(World world, Vector3i targetBlock) {
      return BlockUtil.getVoidInteractionComponentBlock(world, targetBlock.x, targetBlock.y, targetBlock.z) != null;
   }

   protected String getEssenceId() {
      return "Ingredient_Void_Essence";
   }

   /**
    * The upgrade counts as active as the goggles show it: a blocking filter.
    */
   protected boolean isUpgraded(ProjectorComponent projectorComponent) {
      return projectorComponent.isBlocking();
   }

   protected void upgrade(World world, Vector3i targetBlock, ProjectorComponent projectorComponent) {
      projectorComponent.setBlocking(true);
   }
}
