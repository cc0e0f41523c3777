/*
 * Drives a piston block through a component stored in the ChunkStore. Each MoveBlockData entry
 * gives an offset from the piston, a direction and a force, and pushBlock(World,x,y,z) rotates
 * every offset by the piston's own rotation to find the cell to act on. The per-entry pushBlock
 * then works inside world.execute. It asks getForwardValidPushLine or getBackwardValidPushLine
 * which cells may move, tells the state chain controller at the piston if any will, and shifts
 * each listed cell one step along the piston's rotated local Y axis through moveBlock. moveBlock
 * clears the old cell and places the same block type with its old rotation in the new cell. It
 * also carries over container contents, plays the block's break sound at the old cell and
 * refreshes kinetic links at the new one.
 */
package org.ralnevio.plugin.components;

import com.hypixel.hytale.builtin.crafting.component.ProcessingBenchBlock;
import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.codec.KeyedCodec;
import com.hypixel.hytale.codec.builder.BuilderCodec;
import com.hypixel.hytale.codec.codecs.EnumCodec;
import com.hypixel.hytale.codec.codecs.array.ArrayCodec;
import com.hypixel.hytale.component.Component;
import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.math.vector.Vector3iUtil;
import com.hypixel.hytale.protocol.BlockSoundEvent;
import com.hypixel.hytale.protocol.SoundCategory;
import com.hypixel.hytale.server.core.asset.type.blocksound.config.BlockSoundSet;
import com.hypixel.hytale.server.core.asset.type.blocktype.config.BlockType;
import com.hypixel.hytale.server.core.asset.type.blocktype.config.RotationTuple;
import com.hypixel.hytale.server.core.inventory.ItemStack;
import com.hypixel.hytale.server.core.inventory.container.SimpleItemContainer;
import com.hypixel.hytale.server.core.modules.block.components.ItemContainerBlock;
import com.hypixel.hytale.server.core.universe.world.SoundUtil;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.chunk.BlockOperations;
import com.hypixel.hytale.server.core.universe.world.storage.ChunkStore;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.joml.Vector3d;
import org.joml.Vector3i;
import org.ralnevio.plugin.OrbitechPlugin;
import org.ralnevio.plugin.protocol.PistonDirection;
import org.ralnevio.plugin.protocol.SlotData;
import org.ralnevio.plugin.util.BlockUtil;
import org.ralnevio.plugin.util.ItemUtil;

public class PistonComponent implements Component<ChunkStore> {
    //Component
    protected MoveBlockData[] moveBlockData;

    //Codec
    public static final BuilderCodec<PistonComponent> CODEC = BuilderCodec.builder(
                    PistonComponent.class, PistonComponent::new)
            .append(new KeyedCodec<>("MoveBlockData", new ArrayCodec<>(MoveBlockData.CODEC, MoveBlockData[]::new)),
                    (c, v) -> c.moveBlockData = v,
                    c -> c.moveBlockData).documentation("Define the target positions for the piston to move relative to the piston position.")
            .add()
            .build();

    public PistonComponent() {
    }

    /**
     * Keeps the given array itself rather than a copy, so later changes to it show through.
     */
    public PistonComponent(MoveBlockData[] moveBlockData) {
        this.moveBlockData = moveBlockData;
    }

    //The piston requires at least one property to function.
    public boolean isValid() {
        if(getMoveBlockData() == null || getMoveBlockData().length == 0) {
            return false;
        }

        return true;
    }

    //Cast the order to push the block from moveBlockData data.
    public void pushBlock(World world, int x, int y, int z) {
        // A null or empty entry list makes the call a no-op before any world lookup.
        if(!isValid()) {
            return;
        }

        // Every offset and push step below is rotated by the piston's own rotation, so the call
        // ends early when no rotation is found at the piston.
        RotationTuple rotationTuple = BlockUtil.getBlockRotationTuple(world, x, y, z);

        if(rotationTuple == null) {
            return;
        }

        for(MoveBlockData blockData : getMoveBlockData()) {
            // Entries without an origin offset are skipped while the others still run.
            if(blockData.getOriginPosition() == null) {
                continue;
            }

            //Add relative origin and target positions to piston position to get the correct world positions.
            Vector3i targetPosition = new Vector3i(x, y, z).add(BlockUtil.getTransformedPosition(blockData.getOriginPosition(), rotationTuple));
            // Each entry queues its own world.execute task with the piston position, the rotated
            // target cell and that entry's direction and force.
            pushBlock(world, new Vector3i(x, y, z), targetPosition, rotationTuple, blockData.getPushDirection(), blockData.getPushForce());
        }
    }

    //Push the block in a straight line to a specific direction relative to the piston rotation.
    public void pushBlock(World world, Vector3i originPosition, Vector3i targetPosition, RotationTuple rotationTuple, PistonDirection pistonDirection, int pushForce) {
        world.execute(() -> {
            if(pistonDirection.equals(PistonDirection.FORWARD)) {
                // Block id 0 is treated as empty here and in both line builders; forward pushes
                // need a block at the target cell itself, while the backward search simply skips
                // empty cells.
                if(world.getBlock(targetPosition) == 0) {
                    return;
                }

                List<Vector3i> blocksToPush = getForwardValidPushLine(world, originPosition, targetPosition, rotationTuple, pushForce);

                if(blocksToPush == null || blocksToPush.isEmpty()) {
                    return;
                }

                //Triggers spring clock state chain events.
                StateChainControllerComponent stateChainControllerComponent = BlockUtil.getStateChainControllerBlock(world, originPosition.x, originPosition.y, originPosition.z);
                // The controller at the piston position is told only when at least one cell will
                // move, and this happens before any of the moves.
                if(stateChainControllerComponent != null) {
                    stateChainControllerComponent.triggerSpringClockEvent(world, originPosition);
                }

                // The list is ordered farthest first, so each block leaves its cell before the
                // next nearer block moves into it; for example, cells at offsets 2, 1 and 0 move
                // to 3, 2 and 1 in that order.
                for(Vector3i position : blocksToPush) {
                    //Push the block to the next position in Y+ relative to the piston rotation.
                    moveBlock(world, position, new Vector3i(position).add(BlockUtil.getTransformedPosition(new Vector3i(0, 1, 0), rotationTuple)), rotationTuple);
                }
            } else {
                // The backward search yields at most one cell: the nearest movable block whose
                // cell toward the piston is empty.
                List<Vector3i> blocksToPush = getBackwardValidPushLine(world, originPosition, targetPosition, rotationTuple, pushForce);

                if(blocksToPush == null || blocksToPush.isEmpty()) {
                    return;
                }

                //Triggers spring clock state chain events.
                StateChainControllerComponent stateChainControllerComponent = BlockUtil.getStateChainControllerBlock(world, originPosition.x, originPosition.y, originPosition.z);
                if(stateChainControllerComponent != null) {
                    stateChainControllerComponent.triggerSpringClockEvent(world, originPosition);
                }

                for(Vector3i position : blocksToPush) {
                    //Pull the block to the next position in Y- relative to the piston rotation.
                    moveBlock(world, position, new Vector3i(position).add(BlockUtil.getTransformedPosition(new Vector3i(0, -1, 0), rotationTuple)), rotationTuple);
                }
            }
        });
    }

    /**
     * Moves one block from targetPosition to nextPosition, keeping its type and the rotation it
     * already had rather than the piston's. A missing block type, entity store, chunk section or
     * rotation returns before the world is changed.
     */
    public void moveBlock(World world, Vector3i targetPosition, Vector3i nextPosition, RotationTuple rotationTuple) {
        BlockType blockType = BlockUtil.getBlockType(world, targetPosition.x, targetPosition.y, targetPosition.z);
        if(blockType == null) {
            return;
        }

        Store<EntityStore> entityStore = world.getEntityStore().getStore();
        if(entityStore == null) {
            return;
        }

        Ref<ChunkStore> sectionRef = world.getChunkStore().getChunkSectionReferenceAtBlock(targetPosition.x, targetPosition.y, targetPosition.z);

        if (sectionRef == null) {
            return;
        }

        RotationTuple targetRotation = BlockUtil.getBlockRotationTuple(world, targetPosition.x, targetPosition.y, targetPosition.z);
        if(targetRotation == null) {
            return;
        }

        // Container blocks take a separate path so that their items survive the move.
        ItemContainerBlock itemContainerBlock = BlockUtil.getItemContainerComponentBlock(world, targetPosition.x, targetPosition.y, targetPosition.z);
        if(itemContainerBlock != null) {
            SimpleItemContainer itemContainer = itemContainerBlock.getItemContainer();
            List<SlotData> contentData = new ArrayList<>();

            // Each non-null slot is saved as SlotData with its slot index and emptied in the
            // source container before the block is cleared.
            for (short i = 0; i < itemContainerBlock.getCapacity(); i++) {
                ItemStack itemStack = itemContainer.getItemStack(i);
                if(itemStack == null) {
                    continue;
                }

                contentData.add(new SlotData(itemStack, i));
                itemContainer.removeItemStackFromSlot(i);
            }

            // The block id is taken from the asset map index of the type's id. The source cell is
            // then set to id 0 with BlockType.EMPTY, and only after that is the same type placed
            // at nextPosition with the source rotation's index, so the new cell is written last.
            int newBlockId = BlockType.getAssetMap().getIndex(blockType.getId());

            // DELETION
            BlockOperations.setBlock(world.getChunkStore(), sectionRef, targetPosition.x, targetPosition.y, targetPosition.z, 0, BlockType.EMPTY, 0, 0, 0);

            // PLACEMENT
            BlockOperations.setBlock(world.getChunkStore(), world.getChunkStore().getChunkSectionReferenceAtBlock(nextPosition.x, nextPosition.y, nextPosition.z), nextPosition.x, nextPosition.y, nextPosition.z, newBlockId, blockType, targetRotation.index(), 0, 0);

            // The moved type's break sound plays only if its sound set defines one (index 0 means
            // none). It plays at the block centre of the old cell, using the old rotation to find
            // that centre.
            BlockSoundSet soundSet =  BlockSoundSet.getAssetMap().getAsset(blockType.getBlockSoundSetIndex());

            if (soundSet != null) {
                int soundEventIndex = soundSet.getSoundEventIndices().getOrDefault(BlockSoundEvent.Break, 0);
                if (soundEventIndex != 0) {
                    Vector3d centerPosition = new Vector3d();
                    blockType.getBlockCenter(targetRotation.index(), centerPosition);
                    centerPosition.add(targetPosition.x(), targetPosition.y(), targetPosition.z());
                    SoundUtil.playSoundEvent3d(soundEventIndex, SoundCategory.SFX, centerPosition, entityStore);
                }
            }

            // The container is looked up at the new cell after placement. If one exists, items go
            // back into the same slot indices; otherwise each saved stack is dropped into the
            // world at the new cell.
            ItemContainerBlock nextItemContainerBlock = BlockUtil.getItemContainerComponentBlock(world, nextPosition.x, nextPosition.y, nextPosition.z);
            if(nextItemContainerBlock != null) {
                SimpleItemContainer nextItemContainer = nextItemContainerBlock.getItemContainer();
                for (SlotData slotData : contentData) {
                    if (slotData.getItemStack() == null) {
                        continue;
                    }

                    nextItemContainer.addItemStackToSlot(slotData.getSlot(), slotData.getItemStack());
                }
            } else {
                for (SlotData slotData : contentData) {
                    if (slotData.getItemStack() == null) {
                        continue;
                    }

                    ItemUtil.dropItemStackToWorld(world, nextPosition.x, nextPosition.y, nextPosition.z, slotData.getItemStack());
                }
            }

            // Kinetic links are refreshed only at the destination cell.
            updateBlock(world, nextPosition.x, nextPosition.y, nextPosition.z);
        } else {
            // Non-container blocks go through the same clear, place, sound and refresh steps
            // without carrying items.
            int newBlockId = BlockType.getAssetMap().getIndex(blockType.getId());

            // DELETION
            BlockOperations.setBlock(world.getChunkStore(), sectionRef, targetPosition.x, targetPosition.y, targetPosition.z, 0, BlockType.EMPTY, 0, 0, 0);

            // PLACEMENT
            BlockOperations.setBlock(world.getChunkStore(), world.getChunkStore().getChunkSectionReferenceAtBlock(nextPosition.x, nextPosition.y, nextPosition.z), nextPosition.x, nextPosition.y, nextPosition.z, newBlockId, blockType, targetRotation.index(), 0, 0);

            BlockSoundSet soundSet =  BlockSoundSet.getAssetMap().getAsset(blockType.getBlockSoundSetIndex());

            if (soundSet != null) {
                int soundEventIndex = soundSet.getSoundEventIndices().getOrDefault(BlockSoundEvent.Break, 0);
                if (soundEventIndex != 0) {
                    Vector3d centerPosition = new Vector3d();
                    blockType.getBlockCenter(targetRotation.index(), centerPosition);
                    centerPosition.add(targetPosition.x(), targetPosition.y(), targetPosition.z());
                    SoundUtil.playSoundEvent3d(soundEventIndex, SoundCategory.SFX, centerPosition, entityStore);
                }
            }

            updateBlock(world, nextPosition.x, nextPosition.y, nextPosition.z);
        }
    }

    /**
     * Walks pushForce cells along the rotated local +Y axis from targetPosition, from the farthest
     * (offset pushForce-1) down to offset 0, and returns those that can move one step further out.
     * A force of zero gives null, and a negative force gives an empty list because the loop never
     * runs.
     */
    @Nullable
    public List<Vector3i> getForwardValidPushLine(World world, Vector3i originPosition, Vector3i targetPosition, RotationTuple rotationTuple, int pushForce) {
        if(pushForce == 0) {
            return null;
        }

        List<Vector3i> pushLine = new ArrayList<>();

        for (int i = pushForce - 1; i >= 0; i--) {
            //Add relative origin and target positions to piston position to get the correct world positions.
            Vector3i currentTarget = new Vector3i(targetPosition.x, targetPosition.y, targetPosition.z).add(BlockUtil.getTransformedPosition(new Vector3i(0, i, 0), rotationTuple));

            // The piston's own cell is never moved.
            if (currentTarget.equals(originPosition)) {
                continue;
            }

            // Check target block type.
            if(world.getBlock(currentTarget.x, currentTarget.y, currentTarget.z) == 0) {
                // Because iteration runs farthest first, a gap clears everything collected beyond
                // it, and only nearer blocks can be added afterwards. For example, force 3 with
                // blocks at offsets 2 and 0 and air at offset 1 keeps only offset 0.
                pushLine.clear();
                continue;
            }

            BlockType targetBlockType = BlockUtil.getBlockType(world, currentTarget.x, currentTarget.y, currentTarget.z);
            // A non-empty cell with no known block type is skipped without clearing the list.
            if(targetBlockType == null) {
                continue;
            }

            //Replaceable blocks break the push line.
            if(BlockUtil.getAllowReplace(targetBlockType.getPlacementSettings())) {
                pushLine.clear();
                continue;
            }

            // Check for MovableBlockComponent.
            MovableBlockComponent movableBlockComponent = BlockUtil.getMovableBlockComponent(world, currentTarget.x, currentTarget.y, currentTarget.z);
            if(movableBlockComponent != null) {
                // A MovableBlockComponent that forbids moving stops the chain like a wall.
                if(!movableBlockComponent.isCanMove()) {
                    pushLine.clear();
                    continue;
                }
            }

            //Check for container.
            ItemContainerBlock itemContainerBlock = BlockUtil.getItemContainerComponentBlock(world, currentTarget.x, currentTarget.y, currentTarget.z);
            if(itemContainerBlock != null) {
                // A container can move only if it also carries a MovableBlockComponent; any such
                // component reaching this point already allows moving.
                if(movableBlockComponent == null) {
                    pushLine.clear();
                    continue;
                }
            }

            //Check for ProcessingBenchBlock.
            ProcessingBenchBlock processingBenchBlock = BlockUtil.getProcessingBenchBlock(world, currentTarget.x, currentTarget.y, currentTarget.z);
            // Processing benches, and the processing containers checked next, always stop the
            // chain.
            if(processingBenchBlock != null) {
                pushLine.clear();
                continue;
            }

            //Check for ProcessingContainer.
            ProcessingContainer processingContainer = BlockUtil.getProcessingContainerBlock(world, currentTarget.x, currentTarget.y, currentTarget.z);
            if(processingContainer != null) {
                pushLine.clear();
                continue;
            }

            //Check for KineticComponent.
            KineticComponent kineticComponent = BlockUtil.getKineticComponentBlock(world, currentTarget.x, currentTarget.y, currentTarget.z);
            // Kinetic blocks are left out of the list but, unlike the checks above, keep the cells
            // already collected.
            if(kineticComponent != null) {
                continue;
            }

            //Add relative origin and target positions to piston position to get the correct world positions.
            Vector3i currentNextTarget = new Vector3i(targetPosition.x, targetPosition.y, targetPosition.z).add(BlockUtil.getTransformedPosition(new Vector3i(0, i + 1, 0), rotationTuple));

            // A block whose step would land on the piston is skipped.
            if (currentNextTarget.equals(originPosition)) {
                continue;
            }

            // The destination counts as free when it is empty, already in the list (that farther
            // block moves first), or holds a replaceable block; otherwise this block is skipped
            // without clearing the list. For example, force 3 with blocks at offsets 0, 1 and 2
            // and air at offset 3 gives [2, 1, 0].
            BlockType blockTypeAtNextTarget = BlockUtil.getBlockType(world, currentNextTarget.x, currentNextTarget.y, currentNextTarget.z);

            // Check if the block already pushed have the same next target coordinates.
            if (world.getBlock(currentNextTarget.x, currentNextTarget.y, currentNextTarget.z) != 0 && !pushLine.contains(currentNextTarget) && (blockTypeAtNextTarget == null || !BlockUtil.getAllowReplace(blockTypeAtNextTarget.getPlacementSettings()))) {
                continue;
            }

            // pushLine ends up ordered from farthest to nearest, which is the order pushBlock
            // moves the blocks in.
            pushLine.add(currentTarget);
        }

        return pushLine;
    }

    /**
     * Walks outward from offset 0 to pushForce-1 and returns the first block that can step one
     * cell toward the piston into an empty cell. Blocked or empty cells are skipped rather than
     * ending the search, and the list never holds more than one entry. A force of zero gives null;
     * a negative force gives an empty list.
     */
    @Nullable
    public List<Vector3i> getBackwardValidPushLine(World world, Vector3i originPosition, Vector3i targetPosition, RotationTuple rotationTuple, int pushForce) {
        if(pushForce == 0) {
            return null;
        }

        List<Vector3i> pushLine = new ArrayList<>();

        for (int i = 0; i < pushForce; i++) {
            //Add relative origin and target positions to piston position to get the correct world positions.
            Vector3i currentTarget = new Vector3i(targetPosition.x, targetPosition.y, targetPosition.z).add(BlockUtil.getTransformedPosition(new Vector3i(0, i, 0), rotationTuple));

            if (currentTarget.equals(originPosition)) {
                continue;
            }

            //Check for empty block.
            if(world.getBlock(currentTarget.x, currentTarget.y, currentTarget.z) == 0) {
                continue;
            }

            //Check for MovableBlockComponent.
            MovableBlockComponent movableBlockComponent = BlockUtil.getMovableBlockComponent(world, currentTarget.x, currentTarget.y, currentTarget.z);
            if(movableBlockComponent != null) {
                if(!movableBlockComponent.isCanMove()) {
                    continue;
                }
            }

            //Check for container.
            ItemContainerBlock itemContainerBlock = BlockUtil.getItemContainerComponentBlock(world, currentTarget.x, currentTarget.y, currentTarget.z);
            if(itemContainerBlock != null) {
                // As in the forward search, a container needs a MovableBlockComponent to move.
                if(movableBlockComponent == null) {
                    continue;
                }
            }

            //Check for ProcessingBenchBlock.
            ProcessingBenchBlock processingBenchBlock = BlockUtil.getProcessingBenchBlock(world, currentTarget.x, currentTarget.y, currentTarget.z);
            if(processingBenchBlock != null) {
                continue;
            }

            //Check for ProcessingContainer.
            ProcessingContainer processingContainer = BlockUtil.getProcessingContainerBlock(world, currentTarget.x, currentTarget.y, currentTarget.z);
            if(processingContainer != null) {
                continue;
            }

            //Check for KineticComponent.
            KineticComponent kineticComponent = BlockUtil.getKineticComponentBlock(world, currentTarget.x, currentTarget.y, currentTarget.z);
            if(kineticComponent != null) {
                continue;
            }

            //Add relative origin and target positions to piston position to get the correct world positions.
            Vector3i currentNextTarget = new Vector3i(targetPosition.x, targetPosition.y, targetPosition.z).add(BlockUtil.getTransformedPosition(new Vector3i(0, i - 1, 0), rotationTuple));

            //Stop when the next position is the piston itself.
            if (currentNextTarget.equals(originPosition)) {
                break;
            }

            // Unlike the forward search, the destination must be truly empty; a replaceable block
            // there does not count as free.
            if (world.getBlock(currentNextTarget.x, currentNextTarget.y, currentNextTarget.z) != 0) {
                continue;
            }

            pushLine.add(currentTarget);

            // Only the first match is pulled in each activation.
            break;
        }

        return pushLine;
    }

    /**
     * Does nothing when the cell has no KineticComponent.
     */
    public void updateBlock(World world, int x, int y, int z) {
        //Update KineticNetwork connections
        KineticComponent kineticComponent = BlockUtil.getKineticComponentBlock(world, x, y, z);
        if(kineticComponent != null) {
            kineticComponent.triggerUpdate(world, x, y, z, false);
        }
    }

    //Getters & Setters
    public MoveBlockData[] getMoveBlockData() {
        return moveBlockData;
    }

    public void setMoveBlockData(MoveBlockData[] moveBlockData) {
        this.moveBlockData = moveBlockData;
    }

    //Static Methods
    @Nonnull
    public static ComponentType<ChunkStore, PistonComponent> getComponentType() {
        // The type is read from the plugin instance on every call.
        return OrbitechPlugin.get().getPistonComponentType();
    }

    @Nullable
    @Override
    public Component<ChunkStore> clone() {
        PistonComponent clone = new PistonComponent();
        // The array is copied, but its MoveBlockData entries are shared with the original rather
        // than cloned.
        clone.moveBlockData = moveBlockData != null ? Arrays.copyOf(moveBlockData, moveBlockData.length) : null;
        return clone;
    }

    /**
     * One piston action: a rotation-relative offset to the cell to act on, whether to push that
     * block away from or pull it toward the piston, and how many cells along the line are
     * examined.
     */
    public static class MoveBlockData {
        protected Vector3i originPosition;
        protected PistonDirection pushDirection = PistonDirection.FORWARD; //Default push towards the piston rotation.
        /**
         * With force 1, only offset 0 is examined, so at most one block moves.
         */
        protected int pushForce = 1; //Default push the block only 1 block away.

        //Codec
        public static final BuilderCodec<MoveBlockData> CODEC = BuilderCodec.builder(MoveBlockData.class, MoveBlockData::new)
                        .append(new KeyedCodec<>("OriginPosition", Vector3iUtil.CODEC),
                                (c, v) -> c.originPosition = v,
                                c -> c.originPosition)
                                .documentation("Define the target position that the piston will push the block from.\nThis position is transformed based on the rotation and orientation of the block. Check Orbitech_Debug_Cube and Orbitech_Debug_Cube_Yaw for Debug references.")
                                .add()
                        .append(new KeyedCodec<>("PushDirection", new EnumCodec<>(PistonDirection.class)),
                                (c, v) -> c.pushDirection = v,
                                c -> c.pushDirection)
                                .documentation("Define the push direction to move the target block.\nForward will push the block further from the piston position.\nBackward will bring the block closer to the piston position.")
                                .add()
                        .append(new KeyedCodec<>("PushForce", Codec.INTEGER),
                                (c, v) -> c.pushForce = v,
                                c -> c.pushForce)
                                .documentation("Define the push force the piston has. This defines the amount of blocks in total the piston can move in a straight line towards the target direction.")
                                .add()
                .build();

        /**
         * Used by the codec; pushDirection and pushForce keep their defaults unless the codec sets
         * them, while originPosition has no default, so an entry without it is skipped by
         * pushBlock.
         */
        protected MoveBlockData() {
        }

        public MoveBlockData(Vector3i originPosition, PistonDirection pushDirection, int pushForce) {
            this.originPosition = originPosition;
            this.pushDirection = pushDirection;
            this.pushForce = pushForce;
        }

        public Vector3i getOriginPosition() {
            return originPosition;
        }

        public PistonDirection getPushDirection() {
            return pushDirection;
        }

        public int getPushForce() {
            return pushForce;
        }

        @Override
        @Nullable
        public MoveBlockData clone() {
            // Copies field by field; the origin Vector3i instance is shared with the original.
            MoveBlockData clone = new MoveBlockData();
            clone.originPosition = originPosition;
            clone.pushDirection = pushDirection;
            clone.pushForce = pushForce;
            return clone;
        }

        @Override
        public String toString() {
            return "MoveBlockData{" +
                    "originPosition=" + originPosition +
                    ", pushDirection=" + pushDirection +
                    ", pushForce=" + pushForce +
                    '}';
        }
    }
}
