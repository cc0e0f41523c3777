package org.ralnevio.plugin.components;

import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.codec.KeyedCodec;
import com.hypixel.hytale.codec.builder.BuilderCodec;
import com.hypixel.hytale.codec.schema.metadata.ui.UIDisplayMode;
import com.hypixel.hytale.component.Component;
import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.math.vector.Vector3iUtil;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.joml.Vector3i;
import org.ralnevio.plugin.OrbitechPlugin;
import org.ralnevio.plugin.util.BlockUtil;

/**
 * Ties an item entity carried by a transporter to that transporter's block at parentPosition,
 * identified by parentItemId. containerType ("Input" or "Output") and slot name the slot of the
 * block's processing container that holds the entity's stack.
 */
public class ConveyorClaimComponent implements Component<EntityStore> {

    protected Vector3i parentPosition;
    protected String containerType;
    protected short slot;
    protected String parentItemId;

    /**
     * No-arg constructor for CODEC and clone. Fields stay null or 0 until decoded, and
     * isParentValid treats a null position or item id as an invalid parent.
     */
    protected ConveyorClaimComponent() {
    }

    protected ConveyorClaimComponent(Vector3i parentPosition, String containerType, short slot, String parentItemId) {
        this.parentPosition = parentPosition;
        this.containerType = containerType;
        this.slot = slot;
        this.parentItemId = parentItemId;
    }

    /**
     * This method verifies if the parent transporter block is still present and valid.
     *
     * @param world The world in which the entities are.
     */
    public boolean isParentValid(World world) {
        // A missing position or item id, such as an undecoded field, counts as an invalid parent
        // rather than an error.
        if (this.getParentPosition() == null) return false;
        if (this.getParentItemId() == null) return false;

        String itemId = BlockUtil.getBlockItemId(world,
                this.getParentPosition().x,
                this.getParentPosition().y,
                this.getParentPosition().z);

        // The block at the parent position must still be the same item, compared ignoring case.
        return itemId != null && itemId.equalsIgnoreCase(this.getParentItemId());
    }

    public Vector3i getParentPosition() {
        return this.parentPosition;
    }

    public void setParentPosition(Vector3i parentPosition) {
        this.parentPosition = parentPosition;
    }

    public String getContainerType() {
        return this.containerType;
    }

    public void setContainerType(String containerType) {
        this.containerType = containerType;
    }

    public short getSlot() {
        return this.slot;
    }

    public void setSlot(short slot) {
        this.slot = slot;
    }

    public String getParentItemId() {
        return this.parentItemId;
    }

    public void setParentItemId(String parentItemId) {
        this.parentItemId = parentItemId;
    }

    @Nonnull
    public static ComponentType<EntityStore, ConveyorClaimComponent> getComponentType() {
        return OrbitechPlugin.get().getConveyorClaimComponentType();
    }

    @Override
    @Nullable
    public Component<EntityStore> clone() {
        // The clone shares the same Vector3i instance as the original.
        final ConveyorClaimComponent clone = new ConveyorClaimComponent();
        clone.parentPosition = this.parentPosition;
        clone.containerType = this.containerType;
        clone.slot = this.slot;
        clone.parentItemId = this.parentItemId;

        return clone;
    }

    //region Codecs
    public static final BuilderCodec<ConveyorClaimComponent> CODEC = BuilderCodec.<ConveyorClaimComponent>builder(ConveyorClaimComponent.class, ConveyorClaimComponent::new)
            .append(new KeyedCodec<>("ParentPosition", Vector3iUtil.CODEC),
                    (c, v) -> c.parentPosition = v,
                    c -> c.parentPosition)
            .metadata(UIDisplayMode.HIDDEN)
            .add()
            .append(new KeyedCodec<>("ContainerType", Codec.STRING),
                    (c, v) -> c.containerType = v,
                    c -> c.containerType)
            .metadata(UIDisplayMode.HIDDEN)
            .add()
            .append(new KeyedCodec<>("Slot", Codec.SHORT),
                    (c, v) -> c.slot = v,
                    c -> c.slot)
            .metadata(UIDisplayMode.HIDDEN)
            .add()
            .append(new KeyedCodec<>("ParentItemId", Codec.STRING),
                    (c, v) -> c.parentItemId = v,
                    c -> c.parentItemId)
            .metadata(UIDisplayMode.HIDDEN)
            .add()
            .build();
    //endregion
}
