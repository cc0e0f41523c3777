/*
 * Describes one block or fluid that must be found at an offset from a reference block, and checks
 * that requirement against a live World. It is a ChunkStore component and can be decoded through
 * its codec; validateData checks that a decoded entry is usable before the world checks run.
 * isValid rotates the offset with the given RotationTuple before adding it to the reference
 * position. isValidWithIgnore uses the offset unrotated and also accepts any block carrying
 * ItemTransportIgnoreComponent. Both compare ids ignoring case.
 */
package org.ralnevio.plugin.protocol;

import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.codec.KeyedCodec;
import com.hypixel.hytale.codec.builder.BuilderCodec;
import com.hypixel.hytale.component.Component;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.math.vector.Vector3iUtil;
import com.hypixel.hytale.server.core.asset.type.blocktype.config.BlockType;
import com.hypixel.hytale.server.core.asset.type.blocktype.config.RotationTuple;
import com.hypixel.hytale.server.core.asset.type.fluid.Fluid;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.storage.ChunkStore;

import javax.annotation.Nonnull;

import org.joml.Vector3i;
import org.ralnevio.plugin.components.ItemTransportIgnoreComponent;
import org.ralnevio.plugin.util.BlockUtil;

public class RequirementDetail implements Component<ChunkStore> {
    protected Vector3i position;
    /**
     * A new instance starts with this block id until the constructor or codec replaces it.
     */
    protected String blockId = "Empty";
    /**
     * Selects which id is compared: fluidId when true, blockId when false.
     */
    protected boolean fluid;
    protected String fluidId;

    public static final BuilderCodec<RequirementDetail> CODEC = BuilderCodec.builder(RequirementDetail.class, RequirementDetail::new)
            .append(new KeyedCodec<>("Position", Vector3iUtil.CODEC), (i, d) -> i.position = d, i -> i.position)
            .documentation("Defines the relative position the given block must be present").add()
            .append(new KeyedCodec<>("BlockId", Codec.STRING), (i, d) -> i.blockId = d, i -> i.blockId)
            .documentation("Defines the required block on the given position").add()
            .append(new KeyedCodec<>("IsFluid", Codec.BOOLEAN), (i, d) -> i.fluid = d, i -> i.fluid)
            .documentation("Defines if the required block is a fluid").add()
            .append(new KeyedCodec<>("FluidAssetId", Codec.STRING), (i, d) -> i.fluidId = d, i -> i.fluidId)
            .documentation("Defines the required fluid ID to be present in the position").add()
            .build();

    protected RequirementDetail() {
    }

    public RequirementDetail(Vector3i position, String blockId, boolean fluid, String fluidId) {
        this.position = position;
        this.blockId = blockId;
        this.fluid = fluid;
        this.fluidId = fluidId;
    }

    /**
     * Position must be present in both modes. blockId must be non-null and non-empty only for
     * block requirements. fluidId is not checked here, so a fluid requirement with a null fluidId
     * passes, yet it can never match in the world checks because equalsIgnoreCase returns false
     * for null.
     */
    public boolean validateData() {
        boolean valid = getPosition() != null;
        if (!isFluid()) {
            if (getBlockId() == null || getBlockId().isEmpty()) {
                valid = false;
            }
        }
        return valid;
    }

    public boolean isValid(World world, int x, int y, int z, RotationTuple rotationTuple) {
        Vector3i transformedPosition = BlockUtil.getTransformedPosition(getPosition(), rotationTuple);
        // JOML add changes and returns the freshly created vector, so the transformed offset is
        // left untouched.
        Vector3i globalPosition = new Vector3i(x, y, z).add(transformedPosition);
        if (isFluid()) {
            int currentFluidId = world.getFluidId(globalPosition.x, globalPosition.y, globalPosition.z);
            // A fluid id with no asset in the map gives null, which counts as not matching.
            Fluid currentFluid = Fluid.getAssetMap().getAsset(currentFluidId);
            if (currentFluid != null) {
                return currentFluid.getId().equalsIgnoreCase(getFluidId());
            }
            return false;
        } else {
            // A null block type is treated as not matching.
            BlockType blockType = world.getBlockType(globalPosition);
            if (blockType != null) {
                return blockType.getId().equalsIgnoreCase(getBlockId());
            }
            return false;
        }
    }

    /**
     * Unlike isValid, this adds the offset without rotation. A requirement at (1, 0, 0) checked
     * from (10, 64, 10) always looks at (11, 64, 10), whatever way the block faces.
     */
    public boolean isValidWithIgnore(World world, int x, int y, int z) {
        Vector3i globalPosition = new Vector3i(x, y, z).add(this.getPosition());
        if (isFluid()) {
            int currentFluidId = world.getFluidId(globalPosition.x, globalPosition.y, globalPosition.z);
            Fluid currentFluid = Fluid.getAssetMap().getAsset(currentFluidId);
            if (currentFluid != null) {
                return currentFluid.getId().equalsIgnoreCase(getFluidId());
            }
            return false;
        } else {
            BlockType blockType = world.getBlockType(globalPosition);
            if (blockType != null) {
                // The ignore marker is read from the ChunkStore block entity at that spot. When
                // the position has no block entity ref, the check falls back to the plain id
                // comparison.
                Ref<ChunkStore> blockRef = BlockUtil.getBlockRef(world, globalPosition.x, globalPosition.y, globalPosition.z);
                if (blockRef != null) {
                    // A marked block passes whatever its id, so the required id is bypassed for
                    // it.
                    if (world.getChunkStore().getStore().getComponent(blockRef, ItemTransportIgnoreComponent.getComponentType()) != null) {
                        return true;
                    } else {
                        return blockType.getId().equalsIgnoreCase(getBlockId());
                    }
                } else {
                    return blockType.getId().equalsIgnoreCase(getBlockId());
                }
            }
            return false;
        }
    }

    public Vector3i getPosition() {
        return position;
    }

    public void setPosition(Vector3i position) {
        this.position = position;
    }

    public String getBlockId() {
        return blockId;
    }

    public void setBlockId(String blockId) {
        this.blockId = blockId;
    }

    public boolean isFluid() {
        return fluid;
    }

    public void setFluid(boolean fluid) {
        this.fluid = fluid;
    }

    public String getFluidId() {
        return fluidId;
    }

    public void setFluidId(String fluidId) {
        this.fluidId = fluidId;
    }

    /**
     * Copies field by field. The position vector is shared with the original, so mutating it
     * through one instance changes the other.
     */
    @Override
    @Nonnull
    public Component<ChunkStore> clone() {
        RequirementDetail clone = new RequirementDetail();
        clone.position = this.position;
        clone.blockId = this.blockId;
        clone.fluid = this.fluid;
        clone.fluidId = this.fluidId;
        return clone;
    }

    @Override
    public String toString() {
        return "RequirementDetail{" +
                "position=" + position +
                ", blockId='" + blockId + '\'' +
                ", fluid=" + fluid +
                ", fluidId=" + fluidId +
                '}';
    }
}
