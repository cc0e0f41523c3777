package org.ralnevio.plugin.modules.interactions;

import com.hypixel.hytale.codec.builder.BuilderCodec;
import com.hypixel.hytale.server.core.modules.interaction.interaction.config.client.SimpleBlockInteraction;
import com.hypixel.hytale.server.core.universe.world.World;

import javax.annotation.Nonnull;

import org.joml.Vector3i;
import org.ralnevio.plugin.components.ProjectorComponent;
import org.ralnevio.plugin.util.BlockUtil;

/**
 * Upgrades a projector on a block carrying a LightningInteractionComponent with the active hotbar
 * "Ingredient_Lightning_Essence": its filtered item is then shown only to magic goggle wearers.
 * One essence is consumed and stored as the projector's upgrade, which is dropped again, and its
 * effect undone, when the projector is broken or reset.
 */
public class LightningEssenceInteraction extends EssenceInteraction {
   @Nonnull
   public static final BuilderCodec<LightningEssenceInteraction> CODEC = BuilderCodec.builder(
         LightningEssenceInteraction.class, LightningEssenceInteraction::new, SimpleBlockInteraction.CODEC
      )
      .documentation("Attempts to interact with blocks configured with lightning interaction component to upgrade their projector so it displays items only to magic goggle wearers.")
      .build();

   protected boolean takesEssence(World world, Vector3i targetBlock) {
      return BlockUtil.getLightningInteractionComponentBlock(world, targetBlock.x, targetBlock.y, targetBlock.z) != null;
   }

   protected String getEssenceId() {
      return "Ingredient_Lightning_Essence";
   }

   /**
    * The upgrade counts as active as the goggles show it: displayed with goggles and not plainly.
    */
   protected boolean isUpgraded(ProjectorComponent projectorComponent) {
      return !projectorComponent.isDisplayEntity() && projectorComponent.isDisplayEntityWithGoggles();
   }

   /**
    * The display keeps the goggles state the projector already has.
    */
   protected void upgrade(World world, Vector3i targetBlock, ProjectorComponent projectorComponent) {
      projectorComponent.setDisplayEntity(false);
      projectorComponent.setDisplayEntityWithGoggles(true);
      projectorComponent.triggerEntityUpdate(world, targetBlock.x, targetBlock.y, targetBlock.z, projectorComponent.isMagicGogglesActive());
   }
}
