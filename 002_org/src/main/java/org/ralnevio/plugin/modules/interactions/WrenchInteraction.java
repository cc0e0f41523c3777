package org.ralnevio.plugin.modules.interactions;

import com.hypixel.hytale.codec.builder.BuilderCodec;
import com.hypixel.hytale.component.CommandBuffer;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.logger.HytaleLogger;
import com.hypixel.hytale.math.util.ChunkUtil;
import com.hypixel.hytale.protocol.InteractionState;
import com.hypixel.hytale.protocol.InteractionSyncData;
import com.hypixel.hytale.protocol.InteractionType;
import com.hypixel.hytale.protocol.packets.interface_.CustomPageLifetime;
import com.hypixel.hytale.server.core.entity.InteractionContext;
import com.hypixel.hytale.server.core.entity.entities.Player;
import com.hypixel.hytale.server.core.inventory.ItemStack;
import com.hypixel.hytale.server.core.modules.interaction.interaction.CooldownHandler;
import com.hypixel.hytale.server.core.modules.interaction.interaction.config.client.SimpleBlockInteraction;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.storage.ChunkStore;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.joml.Vector3i;
import org.ralnevio.plugin.components.ProjectorComponent;
import org.ralnevio.plugin.components.interaction.WrenchInteractionComponent;
import org.ralnevio.plugin.hud.WrenchCreativeMotorHud;
import org.ralnevio.plugin.protocol.WrenchInteractionKineticComponent;
import org.ralnevio.plugin.util.BlockUtil;

/**
 * Runs the action named by the target block's WrenchInteractionComponent: "ShowHUD" opens the
 * wrench page its data selects (the creative motor speed page), "ResetComponent" resets the named
 * component (a projector gives back its upgrades).
 */
public class WrenchInteraction extends SimpleBlockInteraction {
   @Nonnull
   public static final BuilderCodec<WrenchInteraction> CODEC = BuilderCodec.builder(
         WrenchInteraction.class, WrenchInteraction::new, SimpleBlockInteraction.CODEC
      )
      .documentation("Attempts to interact with blocks configured with wrench interaction component to show their wrench page or reset their component.")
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
      Player playerComponent = commandBuffer.getComponent(ref, Player.getComponentType());
      InteractionSyncData state = context.getState();
      // The state starts as Failed so every early return leaves the interaction failed.
      state.state = InteractionState.Failed;
      // Non-player entities are logged at most once every five minutes.
      if (playerComponent == null) {
         HytaleLogger.getLogger().at(Level.INFO).atMostEvery(5, TimeUnit.MINUTES)
            .log("WrenchInteraction requires a Player but was used for: %s", ref);
      } else {
         PlayerRef playerRef = commandBuffer.getComponent(ref, PlayerRef.getComponentType());
         if (playerRef == null) {
            return;
         }

         ChunkStore chunkStore = world.getChunkStore();
         long chunkIndex = ChunkUtil.indexChunkFromBlock(targetBlock.x, targetBlock.z);
         Ref<ChunkStore> chunkReference = chunkStore.getChunkReference(chunkIndex);
         // An unloaded or invalid chunk is skipped and the state stays Failed.
         if (chunkReference != null && chunkReference.isValid()) {
            // Only blocks with a WrenchInteractionComponent react to the wrench.
            WrenchInteractionComponent wrenchInteractionComponent = BlockUtil.getWrenchInteractionComponentBlock(world, targetBlock.x, targetBlock.y, targetBlock.z);
            if (wrenchInteractionComponent == null) {
               return;
            }

            boolean result = false;
            // Actions are matched exactly and case-sensitively. Any other action leaves the state
            // Failed.
            switch (wrenchInteractionComponent.getAction()) {
               case "ShowHUD":
                  result = this.showWrenchPage(world, ref, playerComponent, playerRef, wrenchInteractionComponent, targetBlock);
                  break;
               case "ResetComponent":
                  result = this.resetComponent(world, wrenchInteractionComponent, targetBlock);
            }

            // NotFinished is set only when a page was opened or a component was reset.
            if (result) {
               state.state = InteractionState.NotFinished;
            } else {
               state.state = InteractionState.Failed;
            }
         }
      }
   }

   /**
    * Opens the wrench page named by the block's wrench data. Returns false when the data names no
    * page, which is the case when the block lacks what its page needs (a creative motor needs both
    * kinetic components).
    */
   protected boolean showWrenchPage(
      World world, Ref<EntityStore> ref, Player playerComponent, PlayerRef playerRef, WrenchInteractionComponent wrenchInteractionComponent, Vector3i targetBlock
   ) {
      WrenchInteractionKineticComponent wrenchData = wrenchInteractionComponent.generateWrenchInteractionData(targetBlock.x, targetBlock.y, targetBlock.z, world);
      if (wrenchData.getWrenchUi() == null) {
         return false;
      }

      Store<EntityStore> entityStore = world.getEntityStore().getStore();
      switch (wrenchData.getWrenchUi()) {
         case "CreativeMotor":
            // The page keeps the block position from the wrench data and sets that motor's speed.
            playerComponent.getPageManager().openCustomPage(ref, entityStore, new WrenchCreativeMotorHud(playerRef, CustomPageLifetime.CanDismiss, wrenchData));
            return true;
         default:
            return false;
      }
   }

   /**
    * Resets the component named by the block's wrench data. A projector drops its stored upgrades,
    * which also undoes their effects. Returns false when the named component is not on the block.
    */
   protected boolean resetComponent(World world, WrenchInteractionComponent wrenchInteractionComponent, Vector3i targetBlock) {
      switch (wrenchInteractionComponent.getComponent()) {
         case "ProjectorComponent":
            ProjectorComponent projectorComponent = BlockUtil.getProjectorComponentBlock(world, targetBlock.x, targetBlock.y, targetBlock.z);
            if (projectorComponent == null) {
               return false;
            }

            projectorComponent.dropUpgradeItems(world, targetBlock.x, targetBlock.y, targetBlock.z);
            return true;
         default:
            return false;
      }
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
}
