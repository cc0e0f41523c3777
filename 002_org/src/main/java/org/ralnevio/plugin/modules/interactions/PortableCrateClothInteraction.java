/*
 * Recolours a portable crate block by replacing it with the crate variant that matches the wool
 * block the player holds, carrying the crate's contents across. interactWithBlock sets the state
 * to Failed first. It then checks for a player, its hotbar and a loaded chunk reference, and
 * requires the target to have an ItemCrateComponent, a rotation and a block type. After that it
 * maps the active item's id to a crate asset id. replacePortableCrate loads the items into the
 * component, swaps the block while keeping the rotation, and fills the new block's container. Its
 * boolean result selects NotFinished or Failed.
 */
package org.ralnevio.plugin.modules.interactions;

import com.hypixel.hytale.codec.builder.BuilderCodec;
import com.hypixel.hytale.component.CommandBuffer;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.logger.HytaleLogger;
import com.hypixel.hytale.math.util.ChunkUtil;
import com.hypixel.hytale.protocol.InteractionState;
import com.hypixel.hytale.protocol.InteractionSyncData;
import com.hypixel.hytale.protocol.InteractionType;
import com.hypixel.hytale.server.core.asset.type.blocktype.config.BlockType;
import com.hypixel.hytale.server.core.asset.type.blocktype.config.RotationTuple;
import com.hypixel.hytale.server.core.entity.InteractionContext;
import com.hypixel.hytale.server.core.entity.entities.Player;
import com.hypixel.hytale.server.core.inventory.InventoryComponent;
import com.hypixel.hytale.server.core.inventory.ItemStack;
import com.hypixel.hytale.server.core.modules.interaction.interaction.CooldownHandler;
import com.hypixel.hytale.server.core.modules.interaction.interaction.config.client.SimpleBlockInteraction;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.chunk.BlockOperations;
import com.hypixel.hytale.server.core.universe.world.storage.ChunkStore;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.joml.Vector3i;
import org.ralnevio.plugin.components.ItemCrateComponent;
import org.ralnevio.plugin.util.BlockUtil;

public class PortableCrateClothInteraction extends SimpleBlockInteraction {
   /**
    * Codec for this interaction; the builder adds only a documentation string, so all configurable
    * fields come from the SimpleBlockInteraction codec.
    */
   @Nonnull
   public static final BuilderCodec<PortableCrateClothInteraction> CODEC = BuilderCodec.builder(
         PortableCrateClothInteraction.class, PortableCrateClothInteraction::new, SimpleBlockInteraction.CODEC
      )
      .documentation("Attempts to interact with blocks configured with item crate component to change it appearance based on the cloth used.")
      .build();

   /**
    * The active hotbar item picks the colour; the heldItemStack, type and cooldownHandler
    * arguments are not read.
    */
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
      // Setting Failed up front means each early return below reports failure without touching the
      // state again.
      state.state = InteractionState.Failed;
      if (playerComponent == null) {
         // Entities that are not players are logged, at most once every five minutes, and the
         // state stays Failed.
         HytaleLogger.getLogger().at(Level.INFO).atMostEvery(5, TimeUnit.MINUTES)
            .log("PortableCrateClothInteraction requires a Player but was used for: %s", ref);
      } else {
         PlayerRef playerRef = commandBuffer.getComponent(ref, PlayerRef.getComponentType());
         if (playerRef == null) {
            return;
         }

         InventoryComponent.Hotbar hotbarComponent = commandBuffer.getComponent(ref, InventoryComponent.Hotbar.getComponentType());
         if (hotbarComponent == null) {
            return;
         }

         ChunkStore chunkStore = world.getChunkStore();
         // The chunk index uses only x and z; without a valid chunk reference nothing below runs
         // and the state stays Failed.
         long chunkIndex = ChunkUtil.indexChunkFromBlock(targetBlock.x, targetBlock.z);
         Ref<ChunkStore> chunkReference = chunkStore.getChunkReference(chunkIndex);
         if (chunkReference != null && chunkReference.isValid()) {
            // The crate component is checked before rotation and type, so a block without one ends
            // as Failed before the other lookups.
            ItemCrateComponent itemCrateComponent = BlockUtil.getItemCrateComponentBlock(world, targetBlock.x, targetBlock.y, targetBlock.z);
            if (itemCrateComponent == null) {
               return;
            }

            RotationTuple rotationTuple = BlockUtil.getBlockRotationTuple(world, targetBlock.x, targetBlock.y, targetBlock.z);
            if (rotationTuple == null) {
               return;
            }

            // The block type is passed on so replacePortableCrate can compare the block's current
            // item id with the target crate id.
            BlockType blockType = BlockUtil.getBlockType(world, targetBlock.x, targetBlock.y, targetBlock.z);
            if (blockType == null) {
               return;
            }

            boolean result = false;
            ItemStack itemStack = hotbarComponent.getActiveItem();
            if (itemStack != null) {
               // Each of the twenty wool ids maps to the crate id with the same colour suffix, and
               // white maps to the plain crate id. For example, Cloth_Block_Wool_Blue_Light yields
               // the crate id ending in _Blue_Light.
               switch (itemStack.getItemId()) {
                  case "Cloth_Block_Wool_White":
                     result = this.replacePortableCrate(world, itemCrateComponent, blockType, "Orbitech_Portable_Crate", targetBlock, rotationTuple);
                     break;
                  case "Cloth_Block_Wool_Black":
                     result = this.replacePortableCrate(world, itemCrateComponent, blockType, "Orbitech_Portable_Crate_Black", targetBlock, rotationTuple);
                     break;
                  case "Cloth_Block_Wool_Gray":
                     result = this.replacePortableCrate(world, itemCrateComponent, blockType, "Orbitech_Portable_Crate_Gray", targetBlock, rotationTuple);
                     break;
                  case "Cloth_Block_Wool_Gray_Light":
                     result = this.replacePortableCrate(world, itemCrateComponent, blockType, "Orbitech_Portable_Crate_Gray_Light", targetBlock, rotationTuple);
                     break;
                  case "Cloth_Block_Wool_Blue":
                     result = this.replacePortableCrate(world, itemCrateComponent, blockType, "Orbitech_Portable_Crate_Blue", targetBlock, rotationTuple);
                     break;
                  case "Cloth_Block_Wool_Blue_Light":
                     result = this.replacePortableCrate(world, itemCrateComponent, blockType, "Orbitech_Portable_Crate_Blue_Light", targetBlock, rotationTuple);
                     break;
                  case "Cloth_Block_Wool_Cyan":
                     result = this.replacePortableCrate(world, itemCrateComponent, blockType, "Orbitech_Portable_Crate_Cyan", targetBlock, rotationTuple);
                     break;
                  case "Cloth_Block_Wool_Cyan_Light":
                     result = this.replacePortableCrate(world, itemCrateComponent, blockType, "Orbitech_Portable_Crate_Cyan_Light", targetBlock, rotationTuple);
                     break;
                  case "Cloth_Block_Wool_Green":
                     result = this.replacePortableCrate(world, itemCrateComponent, blockType, "Orbitech_Portable_Crate_Green", targetBlock, rotationTuple);
                     break;
                  case "Cloth_Block_Wool_Green_Light":
                     result = this.replacePortableCrate(world, itemCrateComponent, blockType, "Orbitech_Portable_Crate_Green_Light", targetBlock, rotationTuple);
                     break;
                  case "Cloth_Block_Wool_Orange":
                     result = this.replacePortableCrate(world, itemCrateComponent, blockType, "Orbitech_Portable_Crate_Orange", targetBlock, rotationTuple);
                     break;
                  case "Cloth_Block_Wool_Orange_Light":
                     result = this.replacePortableCrate(world, itemCrateComponent, blockType, "Orbitech_Portable_Crate_Orange_Light", targetBlock, rotationTuple);
                     break;
                  case "Cloth_Block_Wool_Pink":
                     result = this.replacePortableCrate(world, itemCrateComponent, blockType, "Orbitech_Portable_Crate_Pink", targetBlock, rotationTuple);
                     break;
                  case "Cloth_Block_Wool_Pink_Light":
                     result = this.replacePortableCrate(world, itemCrateComponent, blockType, "Orbitech_Portable_Crate_Pink_Light", targetBlock, rotationTuple);
                     break;
                  case "Cloth_Block_Wool_Purple":
                     result = this.replacePortableCrate(world, itemCrateComponent, blockType, "Orbitech_Portable_Crate_Purple", targetBlock, rotationTuple);
                     break;
                  case "Cloth_Block_Wool_Purple_Light":
                     result = this.replacePortableCrate(world, itemCrateComponent, blockType, "Orbitech_Portable_Crate_Purple_Light", targetBlock, rotationTuple);
                     break;
                  case "Cloth_Block_Wool_Red":
                     result = this.replacePortableCrate(world, itemCrateComponent, blockType, "Orbitech_Portable_Crate_Red", targetBlock, rotationTuple);
                     break;
                  case "Cloth_Block_Wool_Red_Light":
                     result = this.replacePortableCrate(world, itemCrateComponent, blockType, "Orbitech_Portable_Crate_Red_Light", targetBlock, rotationTuple);
                     break;
                  case "Cloth_Block_Wool_Yellow":
                     result = this.replacePortableCrate(world, itemCrateComponent, blockType, "Orbitech_Portable_Crate_Yellow", targetBlock, rotationTuple);
                     break;
                  case "Cloth_Block_Wool_Yellow_Light":
                     result = this.replacePortableCrate(world, itemCrateComponent, blockType, "Orbitech_Portable_Crate_Yellow_Light", targetBlock, rotationTuple);
               }
            }

            // Result is false when the item id matched no case or replacePortableCrate refused the
            // swap, so any item other than these twenty wool blocks ends as Failed.
            if (result) {
               state.state = InteractionState.NotFinished;
            } else {
               state.state = InteractionState.Failed;
            }
         }
      }
   }

   /**
    * Returns true only after the block has been replaced and the component has filled the new
    * block's container. A false return before the asset lookup succeeds leaves both the block and
    * the component untouched.
    */
   protected boolean replacePortableCrate(
      World world, ItemCrateComponent itemCrateComponent, BlockType blockType, String portableCrateId, Vector3i targetBlock, RotationTuple rotationTuple
   ) {
      if (blockType.getItem() == null) {
         return false;
      } else if (blockType.getItem().getId().equalsIgnoreCase(portableCrateId)) {
         return false;
      } else {
         BlockType nextBlockType = BlockType.getAssetMap().getAsset(portableCrateId);
         // A crate id missing from the asset map returns false before the component is used.
         if (nextBlockType == null) {
            return false;
         } else {
            // Keep the crate contents across the block swap
            itemCrateComponent.setIgnoreDataLoad(true);
            // The component reads from the target position while the old block still stands there.
            // setBlock replaces that block only afterwards, so moving this call below setBlock
            // would read from the new block instead.
            itemCrateComponent.loadItemsFromContainer(world, targetBlock.x, targetBlock.y, targetBlock.z, true);
            Ref<ChunkStore> sectionRef = world.getChunkStore().getChunkSectionReferenceAtBlock(targetBlock.x, targetBlock.y, targetBlock.z);
            if (sectionRef == null) {
               return false;
            } else {
               int newBlockId = BlockType.getAssetMap().getIndex(nextBlockType.getId());
               // The old rotation index is passed through, so the recoloured crate keeps its
               // orientation.
               BlockOperations.setBlock(world.getChunkStore(), sectionRef, targetBlock.x, targetBlock.y, targetBlock.z, newBlockId, nextBlockType, rotationTuple.index(), 0, 0);
               // Runs only after setBlock, so the items loaded before the swap are written to the
               // container of the new block at the same coordinates.
               itemCrateComponent.fillItemContainer(world, targetBlock.x, targetBlock.y, targetBlock.z);
               return true;
            }
         }
      }
   }

   /**
    * Left empty, so a simulated run changes nothing; all effects come from interactWithBlock.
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
      // The class declares no instance fields, so the text is fixed.
      return "PortableCrateClothInteraction{}";
   }
}
