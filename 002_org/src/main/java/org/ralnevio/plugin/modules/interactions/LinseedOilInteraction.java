/*
 * Turns a wood trunk block into a treated wood block when a player uses it while the active hotbar
 * item carries linseed oil. interactWithBlock sets the state to Failed first, then checks for a
 * player, its hotbar, a loaded chunk reference, and the target block's rotation and type. It then
 * scans the item's raw tags, and only a match hands off to createTreatedWood, which replaces the
 * block in place with the same rotation. A true result sets NotFinished, and every other path
 * leaves Failed.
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
import com.hypixel.hytale.protocol.ItemResourceType;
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

import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.joml.Vector3i;
import org.ralnevio.plugin.util.BlockUtil;

public class LinseedOilInteraction extends SimpleBlockInteraction {
   /**
    * Codec for this interaction; the builder adds only a documentation string, so all configurable
    * fields come from the SimpleBlockInteraction codec.
    */
   @Nonnull
   public static final BuilderCodec<LinseedOilInteraction> CODEC = BuilderCodec.builder(
         LinseedOilInteraction.class, LinseedOilInteraction::new, SimpleBlockInteraction.CODEC
      )
      .documentation("Attempts to interact with blocks configured with the resource type of 'Wood_All' trunk to transform it into treated wood.")
      .build();

   /**
    * The hotbar's active item decides whether oil is held; the heldItemStack, type and
    * cooldownHandler arguments are not read.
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
            .log("LinseedOilInteraction requires a Player but was used for: %s", ref);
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
            // The rotation is read before any change so the replacement block can be placed with
            // the old block's rotation index.
            RotationTuple rotationTuple = BlockUtil.getBlockRotationTuple(world, targetBlock.x, targetBlock.y, targetBlock.z);
            if (rotationTuple == null) {
               return;
            }

            BlockType blockType = BlockUtil.getBlockType(world, targetBlock.x, targetBlock.y, targetBlock.z);
            if (blockType == null) {
               return;
            }

            boolean result = false;
            ItemStack itemStack = hotbarComponent.getActiveItem();
            // An item with no data has no tags to scan, so result stays false.
            if (itemStack != null && itemStack.getItem().getData() != null) {
               boolean validOil = false;

               // The held item must carry an "Oil" tag containing "Linseed"
               for (Map.Entry<String, String[]> entry : itemStack.getItem().getData().getRawTags().entrySet()) {
                  String key = entry.getKey();
                  // Key and value both compare case-insensitively, so {oil: [LINSEED]} passes just
                  // as {Oil: [Linseed]} does.
                  if (key.equalsIgnoreCase("Oil")) {
                     for (String value : entry.getValue()) {
                        if (value.equalsIgnoreCase("Linseed")) {
                           validOil = true;
                           break;
                        }
                     }
                  }

                  // The inner break only leaves the value loop; this second break stops the scan
                  // of the remaining tag entries once a match is found.
                  if (validOil) {
                     break;
                  }
               }

               if (validOil) {
                  result = this.createTreatedWood(world, blockType, targetBlock, rotationTuple);
               }
            }

            // The else branch restates Failed for the cases where no linseed tag was found or
            // createTreatedWood refused the block.
            if (result) {
               state.state = InteractionState.NotFinished;
            } else {
               state.state = InteractionState.Failed;
            }
         }
      }
   }

   /**
    * Returns true only after the block has been replaced. A block with no item, one whose item id
    * is already the treated wood id, or one with no resource types is refused, so oil cannot be
    * applied twice.
    */
   protected boolean createTreatedWood(World world, BlockType blockType, Vector3i targetBlock, RotationTuple rotationTuple) {
      if (blockType.getItem() == null) {
         return false;
      } else if (blockType.getItem().getId().equalsIgnoreCase("Orbitech_Treated_Wood") || blockType.getItem().getResourceTypes() == null) {
         return false;
      } else {
         boolean validTrunk = false;

         for (ItemResourceType itemResourceType : blockType.getItem().getResourceTypes()) {
            // Null resource ids are skipped; a single Wood_All entry, matched case-insensitively,
            // is enough.
            if (itemResourceType.id != null && itemResourceType.id.equalsIgnoreCase("Wood_All")) {
               validTrunk = true;
               break;
            }
         }

         if (validTrunk) {
            // If the treated wood asset is missing from the asset map, the method falls through to
            // false and the world is unchanged.
            BlockType nextBlockType = BlockType.getAssetMap().getAsset("Orbitech_Treated_Wood");
            if (nextBlockType != null) {
               Ref<ChunkStore> sectionRef = world.getChunkStore().getChunkSectionReferenceAtBlock(targetBlock.x, targetBlock.y, targetBlock.z);
               if (sectionRef == null) {
                  return false;
               }

               // setBlock takes both the numeric asset index and the BlockType itself, and the
               // carried-over rotation index keeps the old block's orientation.
               int newBlockId = BlockType.getAssetMap().getIndex(nextBlockType.getId());
               BlockOperations.setBlock(world.getChunkStore(), sectionRef, targetBlock.x, targetBlock.y, targetBlock.z, newBlockId, nextBlockType, rotationTuple.index(), 0, 0);
               return true;
            }
         }

         return false;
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
      return "LinseedOilInteraction{}";
   }
}
