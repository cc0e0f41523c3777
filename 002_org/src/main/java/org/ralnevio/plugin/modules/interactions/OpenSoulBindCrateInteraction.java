/*
 * Lets an entity open a crate block only when the entity's UUID equals the UUID stored on the
 * crate. interactWithBlock sets the state to Failed, then requires a SoulItemCrateComponent on the
 * entity and an ItemCrateComponent with a bind UUID on the target block. On the first successful
 * use it ties the crate to the entity ref. It then records the block position on the entity's
 * component, calls fillItemContainer with that position and the ref, and sets NotFinished.
 */
package org.ralnevio.plugin.modules.interactions;

import com.hypixel.hytale.codec.builder.BuilderCodec;
import com.hypixel.hytale.component.CommandBuffer;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.logger.HytaleLogger;
import com.hypixel.hytale.protocol.InteractionState;
import com.hypixel.hytale.protocol.InteractionSyncData;
import com.hypixel.hytale.protocol.InteractionType;
import com.hypixel.hytale.server.core.entity.InteractionContext;
import com.hypixel.hytale.server.core.entity.UUIDComponent;
import com.hypixel.hytale.server.core.inventory.ItemStack;
import com.hypixel.hytale.server.core.modules.interaction.interaction.CooldownHandler;
import com.hypixel.hytale.server.core.modules.interaction.interaction.config.client.SimpleBlockInteraction;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.joml.Vector3i;
import org.ralnevio.plugin.components.ItemCrateComponent;
import org.ralnevio.plugin.components.SoulItemCrateComponent;
import org.ralnevio.plugin.util.BlockUtil;

public class OpenSoulBindCrateInteraction extends SimpleBlockInteraction {
   private static final int SET_SETTINGS = 256;
   @Nonnull
   public static final BuilderCodec<OpenSoulBindCrateInteraction> CODEC = BuilderCodec.builder(
         OpenSoulBindCrateInteraction.class, OpenSoulBindCrateInteraction::new, SimpleBlockInteraction.CODEC
      )
      .documentation("Attempts to load the soul bind data from the entity to the block.")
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
      InteractionSyncData state = context.getState();
      state.state = InteractionState.Failed;
      // The UUID is read from the world's entity store, while the crate component on the entity
      // comes through the command buffer.
      Store<EntityStore> entityStore = world.getEntityStore().getStore();
      SoulItemCrateComponent soulItemCrateComponent = commandBuffer.getComponent(ref, SoulItemCrateComponent.getComponentType());
      if (soulItemCrateComponent == null) {
         // Entities without the component are logged, at most once every five minutes, and the
         // state stays Failed.
         HytaleLogger.getLogger().at(Level.INFO).atMostEvery(5, TimeUnit.MINUTES)
            .log("OpenSoulBindCrateInteraction requires an entity with SoulItemCrateComponent but was not found in: %s", ref);
      } else {
         ItemCrateComponent itemCrateComponent = BlockUtil.getItemCrateComponentBlock(world, targetBlock.x, targetBlock.y, targetBlock.z);
         if (itemCrateComponent == null) {
            return;
         }

         // A crate with no bind UUID ends the interaction as Failed.
         if (itemCrateComponent.getBindUUID() == null) {
            return;
         }

         // Only the entity the crate is bound to may open it
         UUIDComponent uuidComponent = entityStore.getComponent(ref, UUIDComponent.getComponentType());
         // A missing UUID component or a different UUID skips this branch, so the state stays
         // Failed.
         if (uuidComponent != null && uuidComponent.getUuid().equals(itemCrateComponent.getBindUUID())) {
            // A bound ref that is still valid and belongs to another entity blocks the open, so a
            // second live entity with the same UUID cannot use the crate at the same time.
            if (itemCrateComponent.getBindEntity() != null && itemCrateComponent.getBindEntity().isValid() && !itemCrateComponent.getBindEntity().equals(ref)) {
               return;
            }

            // A ref is stored only when none is held; a stored ref that is no longer valid is
            // kept, and the open still goes ahead.
            if (itemCrateComponent.getBindEntity() == null) {
               itemCrateComponent.setBindEntity(ref);
            }

            // The position is set before fillItemContainer runs, and that call receives the same
            // coordinates.
            soulItemCrateComponent.setCurrentLeaderPosition(targetBlock);
            soulItemCrateComponent.fillItemContainer(world, targetBlock.x, targetBlock.y, targetBlock.z, ref);
            state.state = InteractionState.NotFinished;
         }
      }
   }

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
      return "OpenSoulBindCrateInteraction{}";
   }
}
