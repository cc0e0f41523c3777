/*
 * Keeps an item entity tied to a block at a fixed integer position and decides when that entity
 * should go. runEntityAction queues a check on the world that adds a removal-request marker if any
 * of these has gone: the block, the entity's UUID component or, for display items, the display
 * container's claim on that UUID. If the entity passes, it renews the item's pickup delay.
 * isParentValid is a separate synchronous test that compares the block's item id with the stored
 * one. The five fields are saved through CODEC, and all of them are hidden from the UI.
 */
package org.ralnevio.plugin.components;

import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.codec.KeyedCodec;
import com.hypixel.hytale.codec.builder.BuilderCodec;
import com.hypixel.hytale.codec.schema.metadata.ui.UIDisplayMode;
import com.hypixel.hytale.component.Component;
import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.math.vector.Vector3iUtil;
import com.hypixel.hytale.server.core.entity.UUIDComponent;
import com.hypixel.hytale.server.core.modules.entity.item.ItemComponent;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.storage.ChunkStore;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.joml.Vector3i;
import org.ralnevio.plugin.OrbitechPlugin;
import org.ralnevio.plugin.util.BlockUtil;

/**
 * Entity-side component read by both checks below; its fields describe the parent block and, for
 * display items, the container slot the entity stands for.
 */
public class ItemPersistenceComponent implements Component<EntityStore> {

    /**
     * Integer block coordinates of the parent. isParentValid returns false when this is null.
     */
    protected Vector3i parentPosition;
    /**
     * When true, both checks also require a ContainerDisplayComponent on the parent block.
     */
    protected boolean displayComponent;
    /**
     * Passed with slot to isUuidClaimed to name the container slot this entity should occupy.
     */
    protected String containerType;
    protected short slot;
    /**
     * Compared case-insensitively with the item id of the block found at parentPosition.
     */
    protected String parentItemId;

    /**
     * No-argument constructor used by the CODEC factory and by clone, which then fill the fields
     * directly.
     */
    protected ItemPersistenceComponent() {
    }

    protected ItemPersistenceComponent(Vector3i parentPosition, boolean displayComponent, String containerType, short slot, String parentItemId) {
        this.parentPosition = parentPosition;
        this.displayComponent = displayComponent;
        this.containerType = containerType;
        this.slot = slot;
        this.parentItemId = parentItemId;
    }

    /**
     * This void verifies if the input parent block and the linked item entity are still present and valid.
     *
     * @param world The world in which the entities are.
     */
    public void runEntityAction(Ref<EntityStore> ref, World world) {
        // The work is queued on the world instead of being done inline, so every lookup below
        // happens when the queued task runs.
        world.execute(() -> {
            // The ref is checked again inside the task because it can become invalid between
            // queuing and running.
            if (ref == null || !ref.isValid()) return;

            // The entity store holds the item entity and its components, and the chunk store holds
            // the block's components, so both are needed.
            final Store<EntityStore> entityStore = world.getEntityStore().getStore();
            final Store<ChunkStore> chunkStore = world.getChunkStore().getStore();

            Ref<ChunkStore> blockRef = BlockUtil.getBlockRef(world,
                    this.getParentPosition().x,
                    this.getParentPosition().y,
                    this.getParentPosition().z);

            // Failures are not removed here; a removal-request marker is added instead, and
            // ensureComponent means a repeated failure adds it only once.
            if (blockRef == null || !blockRef.isValid()) {
                // Parent block has been removed.
                entityStore.ensureComponent(ref, OrbitechEntityRemoveRequestComponent.getComponentType());
                return;
            }

            // The UUID is needed for the claim check below, so an entity without one cannot be
            // matched and is marked for removal.
            UUIDComponent uuidComponent = entityStore.getComponent(ref, UUIDComponent.getComponentType());

            if (uuidComponent == null) {
                // UUID component has been removed.
                entityStore.ensureComponent(ref, OrbitechEntityRemoveRequestComponent.getComponentType());
                return;
            }

            if (this.isDisplayComponent()) {
                // Check the UUID claim on the parent display container.
                ContainerDisplayComponent containerDisplayComponent = chunkStore.getComponent(blockRef, ContainerDisplayComponent.getComponentType());

                if (containerDisplayComponent == null) {
                    // Display container component has been removed.
                    entityStore.ensureComponent(ref, OrbitechEntityRemoveRequestComponent.getComponentType());
                    return;
                }

                // The container must have this exact UUID registered for this position, container
                // type and slot; if another entity holds that claim, or none does, this one is
                // surplus.
                if (!containerDisplayComponent.isUuidClaimed(
                        world,
                        this.getParentPosition().x,
                        this.getParentPosition().y,
                        this.getParentPosition().z,
                        this.getContainerType(),
                        this.getSlot(),
                        uuidComponent.getUuid()
                )) {
                    entityStore.ensureComponent(ref, OrbitechEntityRemoveRequestComponent.getComponentType());
                    // After marking this entity, the container's item change event is fired at the
                    // parent position.
                    containerDisplayComponent.triggerItemContainerChangeEvent(
                            world,
                            this.getParentPosition().x,
                            this.getParentPosition().y,
                            this.getParentPosition().z
                    );
                    return;
                }
            }

            // Reset the pickup delay so the item can't be picked up.
            ItemComponent itemComponent = entityStore.getComponent(ref, ItemComponent.getComponentType());
            // Because this runs on every check, the delay is set back to 3 each time and never
            // runs out while the entity stays valid. An entity with no ItemComponent is left as
            // is.
            if (itemComponent != null) itemComponent.setPickupDelay(3f);
        });
    }

    /**
     * This method verifies if the input parent block is still present and valid.
     *
     * @param world The world in which the entities are.
     */
    public boolean isParentValid(World world) {
        // A component missing either stored field cannot name a parent, so it counts as invalid.
        if (this.getParentPosition() == null) return false;
        if (this.getParentItemId() == null) return false;

        String itemId = BlockUtil.getBlockItemId(world,
                this.getParentPosition().x,
                this.getParentPosition().y,
                this.getParentPosition().z);

        // A null id or a different block id fails; the match ignores case, so "Bench_A" matches
        // "bench_a".
        if (itemId == null || !itemId.equalsIgnoreCase(this.getParentItemId())) return false;

        if (this.isDisplayComponent()) {
            ContainerDisplayComponent containerDisplayComponent = BlockUtil.getContainerDisplayBlock(world,
                    this.getParentPosition().x,
                    this.getParentPosition().y,
                    this.getParentPosition().z);

            // For display items, the matching block id is not enough: the container display
            // component must also be present.
            return containerDisplayComponent != null;
        }

        return true;
    }

    public Vector3i getParentPosition() {
        return this.parentPosition;
    }

    public void setParentPosition(Vector3i parentPosition) {
        this.parentPosition = parentPosition;
    }

    public boolean isDisplayComponent() {
        return this.displayComponent;
    }

    public void setDisplayComponent(boolean displayComponent) {
        this.displayComponent = displayComponent;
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
    public static ComponentType<EntityStore, ItemPersistenceComponent> getComponentType() {
        // The type object is fetched from the plugin instance, so this only works once the plugin
        // is available.
        return OrbitechPlugin.get().getItemPersistenceComponentType();
    }

    @Override
    @Nullable
    public Component<EntityStore> clone() {
        // A shallow copy: the clone shares the same Vector3i object as the original, so changing
        // that vector in place changes both.
        final ItemPersistenceComponent clone = new ItemPersistenceComponent();
        clone.parentPosition = this.parentPosition;
        clone.displayComponent = this.displayComponent;
        clone.containerType = this.containerType;
        clone.slot = this.slot;
        clone.parentItemId = this.parentItemId;

        return clone;
    }

    @Override
    public String toString() {
        return "ItemPersistenceComponent{" +
                "parentPosition=" + this.parentPosition +
                ", displayComponent=" + this.displayComponent +
                ", containerType='" + this.containerType + '\'' +
                ", slot=" + this.slot +
                ", parentItemId='" + this.parentItemId + '\'' +
                '}';
    }

    //region Codecs
    public static final BuilderCodec<ItemPersistenceComponent> CODEC = BuilderCodec.<ItemPersistenceComponent>builder(ItemPersistenceComponent.class, ItemPersistenceComponent::new)
            .append(new KeyedCodec<>("ParentPosition", Vector3iUtil.CODEC),
                    (c, v) -> c.parentPosition = v,
                    c -> c.parentPosition)
            .metadata(UIDisplayMode.HIDDEN)
            .add()
            .append(new KeyedCodec<>("DisplayComponent", Codec.BOOLEAN),
                    (c, v) -> c.displayComponent = v,
                    c -> c.displayComponent)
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
