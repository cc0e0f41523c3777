/*
 * Damages or harvests a set of blocks around the drill's own block position. The offsets come from
 * speed-tagged assignments and are turned by the block's rotation. An assignment is chosen by the
 * speed of the KineticComponent at that position. setCurrentTool must pick a tool before
 * attackBlock does anything, because attackBlock returns early while currentToolId is null;
 * harvestBlock needs no tool. Both work methods read their inputs up front, queue the block
 * changes with world.execute, and end each queued run by calling consumePower on the
 * SpringClockComponent at the same position. CODEC persists the positions, tool assignments and
 * harvest flag, but not currentToolId.
 */
package org.ralnevio.plugin.components;

import com.hypixel.hytale.builtin.adventure.farming.FarmingUtil;
import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.codec.KeyedCodec;
import com.hypixel.hytale.codec.builder.BuilderCodec;
import com.hypixel.hytale.codec.codecs.array.ArrayCodec;
import com.hypixel.hytale.component.Component;
import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.server.core.asset.type.blocktype.config.RotationTuple;
import com.hypixel.hytale.server.core.asset.type.item.config.Item;
import com.hypixel.hytale.server.core.modules.interaction.BlockHarvestUtils;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.storage.ChunkStore;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.util.Arrays;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.joml.Vector3i;
import org.ralnevio.plugin.OrbitechPlugin;
import org.ralnevio.plugin.protocol.SpeedPositionAssignment;
import org.ralnevio.plugin.protocol.ToolAssignment;
import org.ralnevio.plugin.util.BlockUtil;

/**
 * DrillComponent is a component that handles breaking blocks when placed against them.
 * Defining positions to break, handles breaking them.
 * Has a list of speed and tool assignments that determine the tool to use for breaking the block, based on the speed.
 */
public class DrillComponent implements Component<ChunkStore> {

    /**
     * Groups of offsets from the drill block, each tagged with a speed. An offset is given in the
     * block's unrotated frame and is transformed by its RotationTuple before use.
     */
    protected SpeedPositionAssignment[] positionsToBreak;
    protected ToolAssignment[] tools;
    /**
     * Set by setCurrentTool. It is neither in CODEC nor copied by clone, so it stays null on a
     * decoded or cloned component until setCurrentTool finds a matching speed.
     */
    protected String currentToolId;
    /**
     * Only stored and exposed here; neither attackBlock nor harvestBlock reads it.
     */
    protected boolean isHarvest = false;

    /**
     * A missing ToolAssignments key leaves tools null, which setCurrentTool treats as nothing to
     * choose from.
     */
    public static final BuilderCodec<DrillComponent> CODEC = BuilderCodec.builder(DrillComponent.class, DrillComponent::new)
            .append(new KeyedCodec<>("PositionsToBreak", new ArrayCodec<>(SpeedPositionAssignment.CODEC, SpeedPositionAssignment[]::new)),
                    (c, v) -> c.positionsToBreak = v, c -> c.positionsToBreak)
            .documentation("Define the positions that the drill will attempt to break based on the current speed.")
            .add()
            .append(new KeyedCodec<>("ToolAssignments", new ArrayCodec<>(ToolAssignment.CODEC, ToolAssignment[]::new)),
                    (c, v) -> c.tools = v, c -> c.tools).
            documentation("Define the tool the component will use to break blocks in front of it based on speed.")
            .add()
            .append(new KeyedCodec<>("IsHarvest", Codec.BOOLEAN), (c, v) -> c.isHarvest = v, c -> c.isHarvest)
            .documentation("Define if the positions are expected to be harvested instead of broken")
            .add()
            .build();

    public DrillComponent() {
    }

    public DrillComponent(SpeedPositionAssignment[] positionsToBreak, ToolAssignment[] tools, boolean isHarvest) {
        this.positionsToBreak = positionsToBreak;
        this.tools = tools;
        this.isHarvest = isHarvest;
    }

    /**
     * Gives up before queuing anything if there are no positions, no current tool, no item asset
     * for that id, or no rotation at the block. The kinetic component is looked up once here and
     * captured by the queued task.
     */
    public void attackBlock(World world, int x, int y, int z) {
        if (getPositionsToBreak() == null) return;
        if (getCurrentToolId() == null) return;
        Item item = Item.getAssetMap().getAsset(getCurrentToolId());
        if (item == null) return;
        RotationTuple rotationTuple = BlockUtil.getBlockRotationTuple(world, x, y, z);
        if (rotationTuple == null) return;

        ChunkStore chunkStore = world.getChunkStore();
        Store<EntityStore> entityStore = world.getEntityStore().getStore();

        KineticComponent kineticComponent = BlockUtil.getKineticComponentBlock(world, x, y, z);

        world.execute(() -> {
            // Every targeted position takes the same full-scale damage.
            float damageScale = 1.0f;
            for (SpeedPositionAssignment assignment: getPositionsToBreak()) {
                // An assignment applies when the block has no kinetic component, when its speed
                // equals the speed factor exactly, or when its speed is 0, which matches any
                // speed. Example: with assignments at speeds 0 and 2 and a speed factor of 2, both
                // apply; with a factor of 1, only the speed-0 one does.
                boolean valid = kineticComponent == null
                        || (assignment.getSpeed() == kineticComponent.getSpeedFactor()) || assignment.getSpeed() == 0;
                if (valid) {
                    for (Vector3i offset : assignment.getPositions()) {
                        if (offset == null) continue;
                        // The target is the drill position plus the offset rotated to the drill's
                        // facing, so the same assignment follows the block when it is turned.
                        Vector3i newLocation = new Vector3i(x, y, z).add(
                                BlockUtil.getTransformedPosition(offset, rotationTuple));

                        // Positions whose block id is 0 are passed over without damage.
                        if (world.getBlock(newLocation.x, newLocation.y, newLocation.z) == 0) {
                            continue;
                        }

                        Ref<ChunkStore> sectionReference = chunkStore.getChunkSectionReferenceAtBlock(newLocation.x, newLocation.y, newLocation.z);
                        // A position in a missing or invalid section is skipped; the later ones
                        // still take damage.
                        if (sectionReference == null || !sectionReference.isValid()) continue;

                        // Damage is applied with the tool definition of the item chosen by
                        // setCurrentTool, at the resolved position, in that position's section.
                        BlockHarvestUtils.performBlockDamage(
                                newLocation,
                                null,
                                item.getTool(),
                                damageScale,
                                0,
                                false,
                                sectionReference,
                                entityStore,
                                chunkStore.getStore());
                    }
                }
            }
            // Power is consumed once per queued run, even if no position was damaged.
            SpringClockComponent springClockComponent = BlockUtil.getSpringClockComponentBlock(world, x, y, z);
            if (springClockComponent != null) {
                springClockComponent.consumePower();
            }
        });
    }

    /**
     * Uses the same speed matching and rotated offsets as attackBlock, but calls
     * FarmingUtil.harvest on every resolved position. No tool is required, and there is no check
     * of the block id or the section.
     */
    public void harvestBlock(World world, int x, int y, int z) {
        if (getPositionsToBreak() == null) return;
        RotationTuple rotationTuple = BlockUtil.getBlockRotationTuple(world, x, y, z);
        if (rotationTuple == null) return;

        Store<ChunkStore> chunkStore = world.getChunkStore().getStore();
        Store<EntityStore> entityStore = world.getEntityStore().getStore();

        KineticComponent kineticComponent = BlockUtil.getKineticComponentBlock(world, x, y, z);

        world.execute(() -> {
            for (SpeedPositionAssignment assignment: getPositionsToBreak()) {
                boolean valid = kineticComponent == null
                        || (assignment.getSpeed() == kineticComponent.getSpeedFactor()) || assignment.getSpeed() == 0;
                if (valid) {
                    for (Vector3i offset : assignment.getPositions()) {
                        if (offset == null) continue;
                        Vector3i newLocation = new Vector3i(x, y, z).add(
                                BlockUtil.getTransformedPosition(offset, rotationTuple));

                        FarmingUtil.harvest(chunkStore, entityStore, null, new Vector3i(newLocation.x, newLocation.y, newLocation.z));
                    }
                }
            }
            SpringClockComponent springClockComponent = BlockUtil.getSpringClockComponentBlock(world, x, y, z);
            if (springClockComponent != null) {
                springClockComponent.consumePower();
            }
        });
    }

    /**
     * Checks every assignment against the current speed factor. A later match overwrites an
     * earlier one, so the last matching entry wins. If nothing matches, or there is no kinetic
     * component, the previous tool id is kept.
     */
    public void setCurrentTool(World world, int x, int y, int z) {
        if (getTools() == null || getTools().length == 0) return;

        KineticComponent kineticComponent = BlockUtil.getKineticComponentBlock(world, x, y, z);
        if (kineticComponent == null) return;
        for (ToolAssignment tool : getTools()) {
            if (tool == null) continue;
            if (tool.getToolId() == null) continue;
            if (kineticComponent.getSpeedFactor() == tool.getSpeed()) {
                setCurrentToolId(tool.getToolId());
            }
        }
    }

    public SpeedPositionAssignment[] getPositionsToBreak() {
        return positionsToBreak;
    }

    public void setPositionsToBreak(SpeedPositionAssignment[] positionsToBreak) {
        this.positionsToBreak = positionsToBreak;
    }

    public ToolAssignment[] getTools() {
        return tools;
    }

    public void setTools(ToolAssignment[] tools) {
        this.tools = tools;
    }

    public String getCurrentToolId() {
        return currentToolId;
    }

    public void setCurrentToolId(String currentToolId) {
        this.currentToolId = currentToolId;
    }

    public boolean isHarvest() {
        return isHarvest;
    }

    public void setHarvest(boolean harvest) {
        isHarvest = harvest;
    }

    /**
     * Returns the type registered on the plugin instance.
     */
    @Nonnull
    public static ComponentType<ChunkStore, DrillComponent> getComponentType() {
        return OrbitechPlugin.get().getDrillComponentType();
    }

    @Override
    @Nullable
    public Component<ChunkStore> clone() {
        // Both arrays are copied shallowly. currentToolId is left null, so the clone needs
        // setCurrentTool before attackBlock will act.
        DrillComponent clone = new DrillComponent();

        // Copy the SpeedPositionAssignment array (elements are shared)
        clone.positionsToBreak = this.positionsToBreak != null
            ? Arrays.copyOf(this.positionsToBreak, this.positionsToBreak.length)
            : null;

        // Copy the ToolAssignment array (elements are shared)
        clone.tools = this.tools != null
            ? Arrays.copyOf(this.tools, this.tools.length)
            : null;

        clone.isHarvest = this.isHarvest;

        return clone;
    }

    @Override
    public String toString() {
        return "DrillComponent{" +
                "positionsToBreak=" + Arrays.toString(positionsToBreak) +
                ", tools=" + Arrays.toString(tools) +
                ", currentToolId='" + currentToolId + '\'' +
                ", isHarvest=" + isHarvest +
                '}';
    }
}
