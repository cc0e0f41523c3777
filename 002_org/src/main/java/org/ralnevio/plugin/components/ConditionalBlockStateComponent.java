/*
 * Holds a named set of conditional states for a block and, when triggered, switches the block at a
 * position to the first state whose placement and requirements are satisfied. triggerStateChange
 * queues the work on the world and reads the block's rotation and type. It then walks the states:
 * each needs requirements and a placement matching that rotation, and every requirement must pass
 * for that position and rotation. The whole block or only its state is then changed to
 * stateToChange. CODEC decodes the map with ConditionalState's own codec, and clone copies each
 * state so the two components do not share state objects.
 */
package org.ralnevio.plugin.components;

import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.codec.KeyedCodec;
import com.hypixel.hytale.codec.builder.BuilderCodec;
import com.hypixel.hytale.codec.codecs.array.ArrayCodec;
import com.hypixel.hytale.codec.codecs.map.MapCodec;
import com.hypixel.hytale.component.Component;
import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.server.core.asset.type.blocktype.config.BlockType;
import com.hypixel.hytale.server.core.asset.type.blocktype.config.RotationTuple;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.storage.ChunkStore;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.ralnevio.plugin.OrbitechPlugin;
import org.ralnevio.plugin.protocol.BlockPlacement;
import org.ralnevio.plugin.protocol.RequirementDetail;
import org.ralnevio.plugin.util.BlockUtil;

public class ConditionalBlockStateComponent implements Component<ChunkStore> {

    /**
     * Keyed by a state name; triggerStateChange uses only the values. It stays null when built
     * with the no-arg constructor and not decoded, and triggerStateChange treats that like an
     * empty map.
     */
    protected Map<String, ConditionalState> conditionalStateMap;

    public static final BuilderCodec<ConditionalBlockStateComponent> CODEC = BuilderCodec.builder(ConditionalBlockStateComponent.class, ConditionalBlockStateComponent::new)
            .append(new KeyedCodec<>("ConditionalStates", new MapCodec<>(ConditionalState.CODEC, HashMap::new)), (c, v) -> c.conditionalStateMap = v, c -> c.conditionalStateMap)
            .documentation("Define the multiple conditional states this block can take").add()
            .build();

    public ConditionalBlockStateComponent() {
    }

    public ConditionalBlockStateComponent(Map<String, ConditionalState> conditionalStateMap) {
        this.conditionalStateMap = conditionalStateMap;
    }

    /**
     * This method checks if the block can change state based on the conditions defined.
     * The user must make sure that the state is valid for the block type.
     * The check itself is scheduled on the world thread.
     *
     * @param world The current world
     * @param x     The block X position
     * @param y     The block Y position
     * @param z     The block Z position
     */
    public void triggerStateChange(World world, int x, int y, int z) {
        // Everything, including the empty-map check, runs inside the queued task, so the map read
        // is the one present when the task runs; the method itself returns at once.
        world.execute(() -> {
            if (getConditionalStateMap() == null || getConditionalStateMap().isEmpty()) {
                return;
            }

            // Both lookups happen once per trigger and are shared by every state; a missing
            // rotation or block type ends the task without changing anything.
            RotationTuple rotationTuple = BlockUtil.getBlockRotationTuple(world, x, y, z);
            if (rotationTuple == null) return;

            BlockType blockType = BlockUtil.getBlockType(world, x, y, z);
            if (blockType == null) return;

            // States are tried in the map's iteration order, so when several could apply, that
            // order decides which one wins.
            for (ConditionalState conditionalState : getConditionalStateMap().values()) {
                // A state with no requirements is skipped rather than treated as always met, so it
                // can never fire.
                if (conditionalState.getRequirementDetails() == null || conditionalState.getRequirementDetails().length == 0)
                    continue;

                // The placement must match the block's current rotation both by orientation and by
                // rotation; a null placement disqualifies the state.
                if (conditionalState.getBlockPlacement() == null ||
                        (!conditionalState.getBlockPlacement().orientationMatches(rotationTuple)) ||
                        (!conditionalState.getBlockPlacement().rotationMatches(rotationTuple))
                )
                    continue;

                boolean requirementsMet = true;

                // Stops at the first failing requirement, so later requirements are not evaluated
                // for this state.
                for (RequirementDetail requirement : conditionalState.getRequirementDetails()) {
                    if (!requirement.isValid(world, x, y, z, rotationTuple)) {
                        requirementsMet = false;
                        break;
                    }
                }

                // Short-circuit evaluation makes the change call happen only when requirementsMet
                // is true. The loop ends only when that call returns true; otherwise the next
                // state is tried. Example: with states A and B both matching, if A's change call
                // returns false, B is attempted next.
                if (requirementsMet &&
                        (conditionalState.isChangeBlock() ?
                                BlockUtil.changeBlock(world, x, y, z, blockType, conditionalState.getStateToChange(), false) :
                                BlockUtil.changeBlockState(world, x, y, z, blockType, conditionalState.getStateToChange(), true))) {
                    break;
                }
            }
        });
    }

    public Map<String, ConditionalState> getConditionalStateMap() {
        return conditionalStateMap;
    }

    public void setConditionalStateMap(Map<String, ConditionalState> conditionalStateMap) {
        this.conditionalStateMap = conditionalStateMap;
    }

    @Nonnull
    public static ComponentType<ChunkStore, ConditionalBlockStateComponent> getComponentType() {
        return OrbitechPlugin.get().getConditionalBlockStateComponentType();
    }

    /**
     * Clones the component
     *
     * @return The cloned component
     **/
    @Nullable
    @Override
    public Component<ChunkStore> clone() {
        // A null map stays null in the clone; otherwise each entry is put into a new HashMap with
        // a cloned ConditionalState, so editing a state in one component does not affect the
        // other. Values must be non-null, because clone is called on each one.
        ConditionalBlockStateComponent clone = new ConditionalBlockStateComponent();
        if (this.conditionalStateMap != null) {
            clone.conditionalStateMap = new HashMap<>();
            for (Map.Entry<String, ConditionalState> entry : this.conditionalStateMap.entrySet()) {
                clone.conditionalStateMap.put(entry.getKey(), entry.getValue().clone());
            }
        }
        return clone;
    }

    /**
     * Converts the component to a human-readable string
     *
     * @return String representation of the component
     */
    @Override
    public String toString() {
        return "ConditionalBlockStateComponent{" +
                "conditionalStateMap=" + conditionalStateMap +
                '}';
    }

    /**
     * One candidate outcome: the placement it needs, the requirements that must all pass, the
     * target name, and whether the block or only its state is replaced.
     */
    public static class ConditionalState {

        /**
         * Starts as a default placement for instances made by the no-arg constructor, while the
         * public constructor may set it to null, which makes triggerStateChange skip the state.
         */
        protected BlockPlacement blockPlacement = new BlockPlacement();
        protected String stateToChange;
        protected RequirementDetail[] requirementDetails;
        /**
         * False selects BlockUtil.changeBlockState in triggerStateChange; true selects
         * BlockUtil.changeBlock.
         */
        protected boolean changeBlock = false;

        public static final BuilderCodec<ConditionalState> CODEC = BuilderCodec.builder(ConditionalState.class, ConditionalState::new)
                .append(new KeyedCodec<>("BlockPlacement", BlockPlacement.CODEC), (c, v) -> c.blockPlacement = v, c -> c.blockPlacement)
                .documentation("Define the required block placement for this conditional state to be active.").add()
                .append(new KeyedCodec<>("StateToChange", Codec.STRING), (c, v) -> c.stateToChange = v, c -> c.stateToChange)
                .documentation("Define the state the block will change to when the conditions are met. The state must be defined to work.").add()
                .append(new KeyedCodec<>("RequirementDetails", new ArrayCodec<>(RequirementDetail.CODEC, RequirementDetail[]::new)), (c, v) -> c.requirementDetails = v, c -> c.requirementDetails)
                .documentation("""
                        Define the block conditions. Every block or liquid defined must be present for the conditions to be met.

                        The positions are transformed like Kinetic connections, use Orbitech_Debug_Cube and Orbitech_Debug_Cube_Yaw for debug.""").add()
                .append(new KeyedCodec<>("ChangeBlock", Codec.BOOLEAN), (c, v) -> c.changeBlock = v, c -> c.changeBlock)
                .documentation("Set if the block should change when valid instead of a state").add()
                .build();

        /**
         * Used by CODEC and by clone.
         */
        protected ConditionalState() {
        }

        public ConditionalState(BlockPlacement blockPlacement, String stateToChange, RequirementDetail[] requirementDetails, boolean changeBlock) {
            this.blockPlacement = blockPlacement;
            this.stateToChange = stateToChange;
            this.requirementDetails = requirementDetails;
            this.changeBlock = changeBlock;
        }

        public BlockPlacement getBlockPlacement() {
            return blockPlacement;
        }

        public void setBlockPlacement(BlockPlacement blockPlacement) {
            this.blockPlacement = blockPlacement;
        }

        public String getStateToChange() {
            return stateToChange;
        }

        public void setStateToChange(String stateToChange) {
            this.stateToChange = stateToChange;
        }

        public RequirementDetail[] getRequirementDetails() {
            return requirementDetails;
        }

        public void setRequirementDetails(RequirementDetail[] requirementDetails) {
            this.requirementDetails = requirementDetails;
        }

        public boolean isChangeBlock() {
            return changeBlock;
        }

        public void setChangeBlock(boolean changeBlock) {
            this.changeBlock = changeBlock;
        }

        /**
         * Clones the class instance
         *
         * @return The cloned class
         */
        @Nullable
        @Override
        public ConditionalState clone() {
            ConditionalState clone = new ConditionalState();
            // A null placement stays null rather than becoming a default one.
            clone.blockPlacement = this.blockPlacement != null ? this.blockPlacement.clone() : null;
            clone.stateToChange = this.stateToChange;
            if (this.requirementDetails != null) {
                // Arrays.copyOf copies only the array, so the clone shares the same
                // RequirementDetail objects with the original.
                clone.requirementDetails = Arrays.copyOf(this.requirementDetails, this.requirementDetails.length);
            }
            clone.changeBlock = this.changeBlock;
            return clone;
        }
    }
}
