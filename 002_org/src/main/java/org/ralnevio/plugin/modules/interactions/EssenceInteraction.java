package org.ralnevio.plugin.modules.interactions;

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
import org.ralnevio.plugin.util.BlockUtil;

/**
 * The part that the essence interactions share: upgrades a projector on a block carrying the
 * essence's interaction component with the essence in the active hotbar slot. One essence is
 * consumed and stored as the projector's upgrade, which is dropped again, and its effect undone,
 * when the projector is broken or reset.
 */
public abstract class EssenceInteraction extends SimpleBlockInteraction {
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
            .log("%s requires a Player but was used for: %s", this.getClass().getSimpleName(), ref);
      } else {
         InventoryComponent.Hotbar hotbarComponent = commandBuffer.getComponent(ref, InventoryComponent.Hotbar.getComponentType());
         if (hotbarComponent == null) {
            return;
         }

         ChunkStore chunkStore = world.getChunkStore();
         long chunkIndex = ChunkUtil.indexChunkFromBlock(targetBlock.x, targetBlock.z);
         Ref<ChunkStore> chunkReference = chunkStore.getChunkReference(chunkIndex);
         // An unloaded or invalid chunk is skipped and the state stays Failed.
         if (chunkReference != null && chunkReference.isValid()) {
            // Only blocks with the essence's interaction component take it; other blocks are
            // ignored.
            if (!this.takesEssence(world, targetBlock)) {
               return;
            }

            ProjectorComponent projectorComponent = BlockUtil.getProjectorComponentBlock(world, targetBlock.x, targetBlock.y, targetBlock.z);
            if (projectorComponent == null) {
               return;
            }

            // The essence is the hotbar's active item; the heldItemStack parameter is not
            // consulted. Its id must be the one dropUpgradeItems undoes.
            ItemStack itemStack = hotbarComponent.getActiveItem();
            if (itemStack == null || !itemStack.getItemId().equals(this.getEssenceId())) {
               return;
            }

            // An active upgrade takes no second essence.
            if (this.isUpgraded(projectorComponent)) {
               return;
            }

            this.upgrade(world, targetBlock, projectorComponent);
            projectorComponent.addItemToUpgradeList(itemStack);
            this.consumeActiveItem(hotbarComponent);
            state.state = InteractionState.NotFinished;
         }
      }
   }

   /**
    * Removes one unit from the active hotbar slot, the one holding the essence.
    */
   protected void consumeActiveItem(InventoryComponent.Hotbar hotbarComponent) {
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

   /**
    * Whether the target block carries the interaction component that takes this essence.
    */
   protected abstract boolean takesEssence(World world, Vector3i targetBlock);

   /**
    * The item id of the essence, the one dropUpgradeItems undoes.
    */
   protected abstract String getEssenceId();

   /**
    * Whether the projector already has this essence's upgrade, as the goggles show it.
    */
   protected abstract boolean isUpgraded(ProjectorComponent projectorComponent);

   /**
    * Applies the upgrade: the reverse of what dropUpgradeItems applies when the essence is taken
    * out.
    */
   protected abstract void upgrade(World world, Vector3i targetBlock, ProjectorComponent projectorComponent);
}
