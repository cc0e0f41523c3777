package org.ralnevio.plugin.modules.interactions;

import com.hypixel.hytale.codec.builder.BuilderCodec;
import com.hypixel.hytale.component.CommandBuffer;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.logger.HytaleLogger;
import com.hypixel.hytale.math.util.ChunkUtil;
import com.hypixel.hytale.protocol.InteractionState;
import com.hypixel.hytale.protocol.InteractionSyncData;
import com.hypixel.hytale.protocol.InteractionType;
import com.hypixel.hytale.server.core.entity.InteractionContext;
import com.hypixel.hytale.server.core.entity.entities.Player;
import com.hypixel.hytale.server.core.inventory.InventoryComponent;
import com.hypixel.hytale.server.core.inventory.ItemStack;
import com.hypixel.hytale.server.core.inventory.container.ItemContainer;
import com.hypixel.hytale.server.core.modules.interaction.interaction.CooldownHandler;
import com.hypixel.hytale.server.core.modules.interaction.interaction.config.client.SimpleBlockInteraction;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.storage.ChunkStore;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.joml.Vector3i;
import org.ralnevio.plugin.components.ProjectorComponent;
import org.ralnevio.plugin.components.interaction.VoidInteractionComponent;
import org.ralnevio.plugin.util.BlockUtil;

/**
 * Upgrades a projector on a block carrying a VoidInteractionComponent with the active hotbar
 * "Ingredient_Void_Essence": its filter then blocks the items it holds instead of letting them
 * through. One essence is consumed and stored as the projector's upgrade, which is dropped again,
 * and its effect undone, when the projector is broken or reset.
 */
public class VoidEssenceInteraction extends SimpleBlockInteraction {
   @Nonnull
   public static final BuilderCodec<VoidEssenceInteraction> CODEC = ((BuilderCodec.Builder)BuilderCodec.builder(
         VoidEssenceInteraction.class, VoidEssenceInteraction::new, SimpleBlockInteraction.CODEC
      )
      .documentation("Attempts to interact with blocks configured with void interaction component to upgrade their projector so its filter blocks the items it holds."))
      .build();

   protected void interactWithBlock(
      @Nonnull World world,
      @Nonnull CommandBuffer<EntityStore> commandBuffer,
      @Nonnull InteractionType type,
      @Nonnull InteractionContext context,
      @Nullable ItemStack heldItemStack,
      @Nonnull Vector3i targetBlock,
      @Nonnull CooldownHandler cooldownHandler
   ) {
      Ref<EntityStore> ref = context.getEntity();
      Player playerComponent = (Player)commandBuffer.getComponent(ref, Player.getComponentType());
      InteractionSyncData state = context.getState();
      // The state starts as Failed so every early return leaves the interaction failed.
      state.state = InteractionState.Failed;
      // Non-player entities are logged at most once every five minutes.
      if (playerComponent == null) {
         ((HytaleLogger.Api)HytaleLogger.getLogger().at(Level.INFO).atMostEvery(5, TimeUnit.MINUTES))
            .log("VoidEssenceInteraction requires a Player but was used for: %s", ref);
      } else {
         InventoryComponent.Hotbar hotbarComponent = (InventoryComponent.Hotbar)commandBuffer.getComponent(ref, InventoryComponent.Hotbar.getComponentType());
         if (hotbarComponent == null) {
            return;
         }

         ChunkStore chunkStore = world.getChunkStore();
         long chunkIndex = ChunkUtil.indexChunkFromBlock(targetBlock.x, targetBlock.z);
         Ref<ChunkStore> chunkReference = chunkStore.getChunkReference(chunkIndex);
         // An unloaded or invalid chunk is skipped and the state stays Failed.
         if (chunkReference != null && chunkReference.isValid()) {
            // Only blocks with a VoidInteractionComponent take the essence; other blocks are
            // ignored.
            VoidInteractionComponent voidInteractionComponent = BlockUtil.getVoidInteractionComponentBlock(world, targetBlock.x, targetBlock.y, targetBlock.z);
            if (voidInteractionComponent == null) {
               return;
            }

            ProjectorComponent projectorComponent = BlockUtil.getProjectorComponentBlock(world, targetBlock.x, targetBlock.y, targetBlock.z);
            if (projectorComponent == null) {
               return;
            }

            // The essence is the hotbar's active item; the heldItemStack parameter is not
            // consulted. Its id must be the one dropUpgradeItems undoes.
            ItemStack itemStack = hotbarComponent.getActiveItem();
            if (itemStack == null || !itemStack.getItemId().equals("Ingredient_Void_Essence")) {
               return;
            }

            // The upgrade counts as active as the goggles show it: a blocking filter. An active
            // upgrade takes no second essence.
            if (projectorComponent.isBlocking()) {
               return;
            }

            // The reverse of what dropUpgradeItems applies when the essence is taken out.
            projectorComponent.setBlocking(true);
            projectorComponent.addItemToUpgradeList(itemStack);
            this.consumeActiveItem(hotbarComponent, itemStack);
            state.state = InteractionState.NotFinished;
         }
      }
   }

   /**
    * Removes one unit from the active hotbar slot, the one holding the essence.
    */
   protected void consumeActiveItem(InventoryComponent.Hotbar hotbarComponent, ItemStack itemStack) {
      ItemContainer hotbarContainer = hotbarComponent.getInventory();
      if (hotbarContainer == null) {
         return;
      }

      hotbarContainer.removeItemStackFromSlot(hotbarComponent.getActiveSlot(), 1);
   }

   /**
    * Does nothing; all effects happen in interactWithBlock.
    */
   protected void simulateInteractWithBlock(
      @Nonnull InteractionType type,
      @Nonnull InteractionContext context,
      @Nullable ItemStack itemInHand,
      @Nonnull World world,
      @Nonnull Vector3i targetBlock
   ) {
   }

   @Override
   @Nonnull
   public String toString() {
      return "VoidEssenceInteraction{}";
   }
}
