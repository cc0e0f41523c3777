/*
 * Shows the items held in a block's containers as item entities placed around that block, and
 * keeps those entities in step with the slots. triggerItemContainerChangeEvent is the entry point.
 * It finds the item container block and the processing container at the coordinates, then either
 * displays or clears. Display configs are filtered by the block's rotation, and the per-slot work
 * is queued on the world through world.execute. Each DisplayEntityData keeps a persistent ref to
 * the entity it shows, and later updates, claims and UUID checks use that ref to find the entity.
 * claimTransferredEntity takes over an item entity handed in from outside by spawning a linked
 * copy and flagging the original.
 */
package org.ralnevio.plugin.components;

import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.codec.KeyedCodec;
import com.hypixel.hytale.codec.builder.BuilderCodec;
import com.hypixel.hytale.codec.codecs.array.ArrayCodec;
import com.hypixel.hytale.component.AddReason;
import com.hypixel.hytale.component.Component;
import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.component.Holder;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.server.core.asset.type.blocktype.config.RotationTuple;
import com.hypixel.hytale.server.core.entity.UUIDComponent;
import com.hypixel.hytale.server.core.entity.reference.PersistentRef;
import com.hypixel.hytale.server.core.inventory.ItemStack;
import com.hypixel.hytale.server.core.inventory.container.SimpleItemContainer;
import com.hypixel.hytale.server.core.modules.block.components.ItemContainerBlock;
import com.hypixel.hytale.server.core.modules.entity.DespawnComponent;
import com.hypixel.hytale.server.core.modules.entity.component.EntityScaleComponent;
import com.hypixel.hytale.server.core.modules.entity.component.TransformComponent;
import com.hypixel.hytale.server.core.modules.entity.item.ItemComponent;
import com.hypixel.hytale.server.core.modules.physics.component.Velocity;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.storage.ChunkStore;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.checkerframework.checker.nullness.compatqual.NullableDecl;
import org.joml.Vector3i;
import org.ralnevio.plugin.OrbitechPlugin;
import org.ralnevio.plugin.protocol.BlockPlacement;
import org.ralnevio.plugin.protocol.DisplayEntityData;
import org.ralnevio.plugin.util.BlockUtil;
import org.ralnevio.plugin.util.EntityUtil;
import org.ralnevio.plugin.util.ItemUtil;

/**
 * Chunk-store component whose state is the list of display configs plus two flags. The only
 * per-entity state lives inside each DisplayPosition's DisplayEntityData objects.
 */
public class ContainerDisplayComponent implements Component<ChunkStore> {

    /**
     * May be null; every method that walks it checks for that first. Only configs whose
     * BlockPlacement matches the block's current rotation are used for display, claims and UUID
     * checks.
     */
    protected DisplayConfig[] displayConfigs;
    /**
     * Starts true, so a component built by the no-arg constructor displays items unless set
     * otherwise. When false, a container change clears the display entities instead.
     */
    protected boolean displayItems = true;
    /**
     * Within this class it is only carried through the codec, constructor, setter, getter, clone
     * and toString.
     */
    protected boolean connectsToTransporters;

    /**
     * Each key writes straight into its field through the setter lambda and reads back through the
     * getter lambda, so the encoded form mirrors the three fields one to one.
     */
    public static final BuilderCodec<ContainerDisplayComponent> CODEC = BuilderCodec.builder(ContainerDisplayComponent.class, ContainerDisplayComponent::new)
        .append(new KeyedCodec<>("DisplayConfig", new ArrayCodec<>(DisplayConfig.CODEC, DisplayConfig[]::new)), (c, v) -> c.displayConfigs = v, c -> c.displayConfigs)
        .documentation("Sets the configurations to display the items contained in the processing container.\n\nA processing container component is required to be set for this component to function.").add()
        .append(new KeyedCodec<>("DisplayItems", Codec.BOOLEAN), (c, v) -> c.displayItems = v, c -> c.displayItems)
        .documentation("Sets if the items should be displayed in the world.").add()
        .append(new KeyedCodec<>("ConnectsToTransporters", Codec.BOOLEAN), (c, v) -> c.connectsToTransporters = v, c -> c.connectsToTransporters)
        .documentation("Stores if the display component can connect to transporters to receive claimed items.").add()
        .build();

    /**
     * Used by CODEC and clone, which fill the fields afterwards.
     */
    protected ContainerDisplayComponent() {
    }

    public ContainerDisplayComponent(DisplayConfig[] displayConfigs, boolean displayItems, boolean connectsToTransporters) {
        this.displayConfigs = displayConfigs;
        this.displayItems = displayItems;
        this.connectsToTransporters = connectsToTransporters;
    }

    /**
     * Returns without doing anything if the entity store is missing. It also returns without
     * clearing when the position holds neither kind of container.
     */
    public void triggerItemContainerChangeEvent(World world, int x, int y, int z) {

        Store<EntityStore> entityStore = world.getEntityStore().getStore();
        if (entityStore == null) {
            return;
        }

        // A block may carry an item container, a processing container, or both. Each display
        // position later picks one of them by its container type.
        ItemContainerBlock itemContainerBlock = BlockUtil.getItemContainerComponentBlock(world, x, y, z);
        ProcessingContainer processingContainer = BlockUtil.getProcessingContainerBlock(world, x, y, z);

        if (itemContainerBlock == null && processingContainer == null) {
            return;
        }

        // With display turned off, every configured entity is removed, not only those of configs
        // valid for the current rotation.
        if (isDisplayItems()) {
            displayItems(world, x, y, z, entityStore, processingContainer, itemContainerBlock);
        } else {
            clearItemEntities(world);
        }
    }

    /**
     * Valid configs are computed right away on the calling thread. The walk over positions runs
     * later inside world.execute, so slot contents are read when that task runs. Positions whose
     * type is none of Input, Output or Container (compared case-insensitively) are skipped. So is
     * a position whose container is absent on this block.
     */
    public void displayItems(World world, int x, int y, int z, Store<EntityStore> entityStore, ProcessingContainer processingContainer, ItemContainerBlock itemContainerBlock) {

        List<DisplayConfig> validDisplayConfigs = getValidDisplayConfigs(world, x, y, z);

        // The container objects are captured now, but their slots are read inside the task.
        world.execute(() -> {
            for (DisplayConfig displayConfig : validDisplayConfigs) {
                // A config with no positions contributes nothing but does not stop the others.
                if (displayConfig.getDisplayPositions() == null) {
                    continue;
                }
                for (DisplayPosition displayPosition : displayConfig.getDisplayPositions()) {
                    if (displayPosition.getContainerType().equalsIgnoreCase("Input")) {
                        if (processingContainer == null || processingContainer.getInputContainer() == null) {
                            continue;
                        }
                        displayItems(world, x, y, z, entityStore, displayPosition, processingContainer.getInputContainer());
                    } else if (displayPosition.getContainerType().equalsIgnoreCase("Output")) {
                        if (processingContainer == null || processingContainer.getOutputContainer() == null) {
                            continue;
                        }
                        displayItems(world, x, y, z, entityStore, displayPosition, processingContainer.getOutputContainer());
                    } else if (displayPosition.getContainerType().equalsIgnoreCase("Container")) {
                        if (itemContainerBlock == null || itemContainerBlock.getItemContainer() == null) {
                            continue;
                        }
                        displayItems(world, x, y, z, entityStore, displayPosition, itemContainerBlock.getItemContainer());
                    }
                }
            }
        });
    }

    /**
     * Brings one position in line with one slot. An empty slot removes both entities. A filled
     * slot keeps the entity config matching the stack's kind and removes the other. The kept
     * config's linked entity is then updated, or a new entity is spawned.
     */
    public void displayItems(World world, int x, int y, int z, Store<EntityStore> entityStore, DisplayPosition displayPosition, SimpleItemContainer itemContainer) {
        RotationTuple rotationTuple = BlockUtil.getBlockRotationTuple(world, x, y, z);
        // Without a rotation no transform can be computed, so existing entities are left as they
        // are.
        if (rotationTuple == null) {
            return;
        }

        // Valid slots run from 0 to capacity - 1. For example, with capacity 4, slot 4 fails
        // because 4 <= 4, and slot -1 fails the first test.
        if (displayPosition.getContainerSlot() < 0 || itemContainer.getCapacity() <= displayPosition.getContainerSlot()) {
            //Invalid Slot
            return;
        }

        ItemStack itemStack = itemContainer.getItemStack(displayPosition.getContainerSlot());
        // A null stack means the slot is empty, so both entity configs are cleared, whichever one
        // showed the previous stack.
        if (itemStack == null) {
            //Remove the entities
            if (displayPosition.getBlockDisplayEntityData() != null) {
                displayPosition.getBlockDisplayEntityData().removeEntity(world, entityStore);
            }

            if (displayPosition.getItemDisplayEntityData() != null) {
                displayPosition.getItemDisplayEntityData().removeEntity(world, entityStore);
            }
        } else {
            // The stack's kind chooses which of the two entity configs is used. The other config's
            // entity, shown for an earlier stack, goes.
            boolean isBlock = ItemUtil.isBlock(itemStack);

            // For example, a block stack in a slot that previously showed a tool uses
            // BlockDisplayData, and the ItemDisplayData entity is removed just below.
            DisplayEntityData displayEntityData;
            if (isBlock) {
                displayEntityData = displayPosition.getBlockDisplayEntityData();
            } else {
                displayEntityData = displayPosition.getItemDisplayEntityData();
            }
            DisplayEntityData otherEntityData = isBlock ? displayPosition.getItemDisplayEntityData() : displayPosition.getBlockDisplayEntityData();
            if (otherEntityData != null) {
                otherEntityData.removeEntity(world, entityStore);
            }

            if (displayEntityData != null) {
                //Try to update the existing entity or create a new one
                if (!displayEntityData.isInheritDisplayValid()) {
                    return;
                }

                // A still-valid linked entity is given the slot's current stack and moved to the
                // transform computed from it; a new entity is spawned only when the link is
                // missing or no longer valid.
                if (displayEntityData.getLinkedPersistentRef() != null && displayEntityData.getLinkedPersistentRef().isValid()) {
                    updateEntityItemStack(entityStore, x, y, z, rotationTuple, displayEntityData, itemStack);
                } else {
                    displayNewItemEntity(world, entityStore, x, y, z, itemStack, displayPosition, displayEntityData, rotationTuple, displayPosition.getContainerSlot(), displayPosition.getContainerType());
                }
            }
        }
    }

    /**
     * Spawns a display entity for a copy of the stack and links it back into displayEntityData by
     * UUID. The UUID component is ensured on the holder before the entity is added, because the
     * persistent ref is built from it afterwards. If the UUID cannot be read, the entity is still
     * spawned but stays unlinked. The next display pass then finds no valid link and spawns
     * another entity.
     */
    public void displayNewItemEntity(World world, Store<EntityStore> entityStore, int x, int y, int z, ItemStack itemStack, DisplayPosition displayPosition, DisplayEntityData displayEntityData, RotationTuple rotationTuple, short slot, String containerType) {
        // A fresh ItemStack is built so that the override flag set below applies to the displayed
        // copy, not to the stack held in the container.
        ItemStack displayItemStack = new ItemStack(itemStack.getItemId(), itemStack.getQuantity(), itemStack.getDurability(), itemStack.getMaxDurability(), itemStack.getMetadata());
        // An invalid copy spawns nothing and leaves the existing link untouched.
        if (!displayItemStack.isValid()) {
            return;
        }

        displayItemStack.setOverrideDroppedItemAnimation(true);
        // The transform depends on the block position, its rotation and the stack, so the same
        // slot can place different stacks differently.
        TransformComponent entityTransform = displayEntityData.getEntityTransform(x, y, z, rotationTuple, displayItemStack);

        Holder<EntityStore> itemHolder = ItemComponent.generateItemDrop(entityStore, displayItemStack, entityTransform.getPosition(), entityTransform.getRotation(), 0, 0, 0);
        if (itemHolder != null) {
            itemHolder.ensureComponent(UUIDComponent.getComponentType());

            String itemId = BlockUtil.getBlockItemId(world, x, y, z);

            // The persistence component records the block position, container type, slot and the
            // item id of the block at that position, along with the display entity.
            itemHolder.addComponent(ItemPersistenceComponent.getComponentType(), new ItemPersistenceComponent(new Vector3i(x, y, z), true, containerType, slot, itemId));

            itemHolder.addComponent(EntityScaleComponent.getComponentType(), new EntityScaleComponent(displayEntityData.getModelScale()));

            // A null ref means the entity was not added, so nothing is linked or changed further.
            Ref<EntityStore> newEntityRef = entityStore.addEntity(itemHolder, AddReason.SPAWN);

            if (newEntityRef == null) {
                return;
            }

            // Any DespawnComponent the item-drop holder carried is stripped from the spawned
            // entity.
            entityStore.removeComponentIfExists(newEntityRef, DespawnComponent.getComponentType());

            UUIDComponent uuidComponent = entityStore.getComponent(newEntityRef, UUIDComponent.getComponentType());
            if (uuidComponent != null) {
                PersistentRef newPersistenceRef = new PersistentRef(uuidComponent.getUuid());
                // The new link replaces whatever ref this entity config held before. Callers
                // remove or skip the old entity before getting here.
                displayEntityData.setLinkedPersistentRef(newPersistenceRef);

                ItemComponent itemComponent = entityStore.getComponent(newEntityRef, ItemComponent.getComponentType());
                if (itemComponent != null) {
                    EntityUtil.updateItemComponentWithPersistence(itemComponent, uuidComponent);
                }
            }

            // Physics is turned off only at spawn time by removing Velocity. updateEntityItemStack
            // never touches Velocity, so the setting only applies to newly spawned entities.
            if (displayPosition.isPhysicsDisabled()) {
                entityStore.removeComponentIfExists(newEntityRef, Velocity.getComponentType());
            }
        }
    }

    /**
     * Gives the linked entity a copy of the slot's stack, marked as this display's, and
     * repositions it using the transform derived from it. Nothing happens if the entity, its item
     * component or its stack is missing.
     */
    public void updateEntityItemStack(Store<EntityStore> entityStore, int x, int y, int z, RotationTuple rotationTuple, DisplayEntityData displayEntityData, ItemStack itemStack) {
        // The caller has already checked that the linked ref is non-null and valid. The entity can
        // still fail to resolve in this store, in which case nothing happens.
        Ref<EntityStore> entityRef = displayEntityData.getLinkedPersistentRef().getEntity(entityStore);
        if (entityRef != null && entityRef.isValid()) {
            ItemComponent itemComponent = entityStore.getComponent(entityRef, ItemComponent.getComponentType());
            if (itemComponent != null) {
                ItemStack componentItemStack = itemComponent.getItemStack();
                // The entity's current stack is only checked for presence. Its contents are
                // discarded and replaced by a copy of the slot's stack.
                if (componentItemStack == null) {
                    return;
                }

                componentItemStack = new ItemStack(itemStack.getItemId(), itemStack.getQuantity(), itemStack.getDurability(), itemStack.getMaxDurability(), itemStack.getMetadata());
                componentItemStack.setOverrideDroppedItemAnimation(true);
                itemComponent.setItemStack(componentItemStack);
                UUIDComponent uuidComponent = entityStore.getComponent(entityRef, UUIDComponent.getComponentType());
                if (uuidComponent != null) {
                    EntityUtil.updateItemComponentWithPersistence(itemComponent, uuidComponent);
                }

                //Update the entity data
                TransformComponent entityTransform = displayEntityData.getEntityTransform(x, y, z, rotationTuple, componentItemStack);
                entityStore.putComponent(entityRef, TransformComponent.getComponentType(), entityTransform);
            }
        }
    }

    /**
     * A config passes only when its placement is non-null and both orientationMatches and
     * rotationMatches accept the block's rotation tuple. Several configs can pass, and callers
     * process the positions of every passing config in array order. A null config array or an
     * unreadable rotation yields an empty list, so callers do nothing.
     */
    public List<DisplayConfig> getValidDisplayConfigs(World world, int x, int y, int z) {
        List<DisplayConfig> validDisplayConfigs = new ArrayList<>();
        if (getDisplayConfigs() == null) {
            return validDisplayConfigs;
        }

        RotationTuple rotationTuple = BlockUtil.getBlockRotationTuple(world, x, y, z);
        if (rotationTuple == null) {
            return validDisplayConfigs;
        }

        for (DisplayConfig displayConfig : getDisplayConfigs()) {
            if (displayConfig.getBlockPlacement() == null) {
                continue;
            }

            if (displayConfig.getBlockPlacement().orientationMatches(rotationTuple)) {
                if (!displayConfig.getBlockPlacement().rotationMatches(rotationTuple)) {
                    continue;
                }
                validDisplayConfigs.add(displayConfig);
            }
        }
        return validDisplayConfigs;
    }

    /**
     * Resolves the persistent ref against the world's entity store and hands the live ref to the
     * overload below. A null, invalid or unresolvable ref does nothing.
     */
    public void claimTransferredEntity(World world, int x, int y, int z, PersistentRef persistentRef, short slot) {
        if (persistentRef == null || !persistentRef.isValid()) {
            return;
        }

        Store<EntityStore> entityStore = world.getEntityStore().getStore();
        if (entityStore == null) {
            return;
        }

        Ref<EntityStore> entityRef = persistentRef.getEntity(entityStore);
        if (entityRef != null && entityRef.isValid()) {
            claimTransferredEntity(world, x, y, z, entityRef, slot);
        }
    }

    /**
     * Takes over a transferred item entity. The entity must have a UUID, an item component and a
     * stack. Inside world.execute, the stack is shown at every valid non-Output position whose
     * slot equals the given slot. Each such position has its old entity removed, gets a new linked
     * entity, and causes the transferred entity to be marked with the remove-request component. If
     * no position matches, the transferred entity is left unmarked and untouched.
     */
    public void claimTransferredEntity(World world, int x, int y, int z, Ref<EntityStore> entityRef, short slot) {
        if (entityRef == null || !entityRef.isValid()) {
            return;
        }

        Store<EntityStore> entityStore = world.getEntityStore().getStore();
        if (entityStore == null) {
            return;
        }

        RotationTuple rotationTuple = BlockUtil.getBlockRotationTuple(world, x, y, z);
        if (rotationTuple == null) {
            return;
        }

        UUIDComponent uuidComponent = entityStore.getComponent(entityRef, UUIDComponent.getComponentType());
        if (uuidComponent == null) {
            return;
        }

        ItemComponent itemComponent = entityStore.getComponent(entityRef, ItemComponent.getComponentType());
        if (itemComponent == null) {
            return;
        }

        // The stack is read now and captured by the task, so the display uses the contents as they
        // were at the moment of the call.
        ItemStack itemStack = itemComponent.getItemStack();
        if (itemStack == null) {
            return;
        }

        world.execute(() -> {
            // The kind of stack chooses between each position's block and item entity configs,
            // just as in the slot-based display.
            boolean isBlock = ItemUtil.isBlock(itemStack);

            boolean entityDisplayed = false;
            List<DisplayConfig> validDisplayConfigs = getValidDisplayConfigs(world, x, y, z);
            for (DisplayConfig displayConfig : validDisplayConfigs) {
                if (displayConfig.getDisplayPositions() == null) {
                    continue;
                }
                for (DisplayPosition displayPosition : displayConfig.getDisplayPositions()) {

                    // Output positions never receive transferred items. Input and Container
                    // positions with the same slot number both qualify, whatever their container
                    // type.
                    if (displayPosition.getContainerType().equalsIgnoreCase("Output")) {
                        continue;
                    }

                    if (displayPosition.getContainerSlot() != slot) {
                        continue;
                    }

                    DisplayEntityData displayEntityData;
                    if (isBlock) {
                        displayEntityData = displayPosition.getBlockDisplayEntityData();
                    } else {
                        displayEntityData = displayPosition.getItemDisplayEntityData();
                    }

                    // A position without a usable config for this stack kind is skipped, and it
                    // does not count toward marking the transferred entity.
                    if (displayEntityData == null || !displayEntityData.isInheritDisplayValid()) {
                        continue;
                    }

                    //Remove old entity
                    displayEntityData.removeEntity(world, entityStore);

                    //Display new uuid based persistence entity
                    ItemStack copyItemStack = new ItemStack(itemStack.getItemId(), itemStack.getQuantity(), itemStack.getDurability(), itemStack.getMaxDurability(), itemStack.getMetadata());
                    displayNewItemEntity(world, entityStore, x, y, z, copyItemStack, displayPosition, displayEntityData, rotationTuple, displayPosition.getContainerSlot(), displayPosition.getContainerType());

                    // The transferred entity is marked once per matching position. The first match
                    // is enough to flag it, and later matches repeat the ensure on the same
                    // entity.
                    entityStore.ensureComponent(entityRef, OrbitechEntityRemoveRequestComponent.getComponentType());
                }
            }
        });
    }

    /**
     * Walks every config, not only those valid for the current rotation. That way, entities
     * spawned under an earlier rotation are removed as well. The work runs inside world.execute,
     * and the removeEntity overload used here takes only the world.
     */
    public void clearItemEntities(World world) {
        world.execute(() -> {
            if (getDisplayConfigs() == null) {
                return;
            }
            for (DisplayConfig displayConfig : getDisplayConfigs()) {
                if (displayConfig.getDisplayPositions() == null) {
                    continue;
                }
                for (DisplayPosition displayPosition : displayConfig.getDisplayPositions()) {
                    if (displayPosition.getBlockDisplayEntityData() != null) {
                        displayPosition.getBlockDisplayEntityData().removeEntity(world);
                    }
                    if (displayPosition.getItemDisplayEntityData() != null) {
                        displayPosition.getItemDisplayEntityData().removeEntity(world);
                    }
                }
            }
        });
    }

    /**
     * Runs synchronously over configs valid for the current rotation. A position counts when its
     * container type matches case-insensitively and its slot is equal. The item config's link is
     * tested before the block config's, and the first UUID match returns true. If no position
     * matches, or none links to this UUID, the result is false.
     */
    public boolean isUuidClaimed(World world, int x, int y, int z, String containerType, short slot, UUID uuid) {

        List<DisplayConfig> validDisplayConfigs = getValidDisplayConfigs(world, x, y, z);
        for (DisplayConfig displayConfig : validDisplayConfigs) {
            if (displayConfig == null || displayConfig.getDisplayPositions() == null) {
                continue;
            }
            for (DisplayPosition displayPosition : displayConfig.getDisplayPositions()) {
                if (!displayPosition.getContainerType().equalsIgnoreCase(containerType)) {
                    continue;
                }

                if (displayPosition.getContainerSlot() == slot) {

                    //Check the item display config first
                    if (displayPosition.getItemDisplayEntityData() != null) {
                        if (EntityUtil.isEqualUuid(displayPosition.getItemDisplayEntityData().getLinkedPersistentRef(), uuid)) {
                            return true;
                        }
                    }

                    //Check the block display config next
                    if (displayPosition.getBlockDisplayEntityData() != null) {
                        if (EntityUtil.isEqualUuid(displayPosition.getBlockDisplayEntityData().getLinkedPersistentRef(), uuid)) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    public DisplayConfig[] getDisplayConfigs() {
        return displayConfigs;
    }

    public void setDisplayConfigs(DisplayConfig[] displayConfigs) {
        this.displayConfigs = displayConfigs;
    }

    public boolean isDisplayItems() {
        return displayItems;
    }

    public void setDisplayItems(boolean displayItems) {
        this.displayItems = displayItems;
    }

    public boolean isConnectsToTransporters() {
        return connectsToTransporters;
    }

    public void setConnectsToTransporters(boolean connectsToTransporters) {
        this.connectsToTransporters = connectsToTransporters;
    }

    /**
     * Returns the component type registered with the plugin instance obtained from
     * OrbitechPlugin.get().
     */
    @Nonnull
    public static ComponentType<ChunkStore, ContainerDisplayComponent> getComponentType() {
        return OrbitechPlugin.get().getContainerDisplayComponentType();
    }

    /**
     * Copies deeply through DisplayConfig.clone. A null config array stays null, and the two flags
     * are copied as values.
     */
    @Override
    @NullableDecl
    public Component<ChunkStore> clone() {
        ContainerDisplayComponent clone = new ContainerDisplayComponent();
        clone.displayConfigs = displayConfigs != null ? Arrays.stream(displayConfigs).map(e -> e.clone()).toArray(DisplayConfig[]::new) : null;
        clone.displayItems = displayItems;
        clone.connectsToTransporters = connectsToTransporters;
        return clone;
    }

    @Override
    public String toString() {
        return "ContainerDisplayComponent{displayConfigs=" + Arrays.toString(displayConfigs) + ", displayItems=" + displayItems + ", connectsToTransporters=" + connectsToTransporters + "}";
    }

    /**
     * Pairs one placement requirement with the display positions used while the block's rotation
     * satisfies it.
     */
    public static class DisplayConfig {

        protected BlockPlacement blockPlacement;
        protected DisplayPosition[] displayPositions;

        /**
         * A config missing BlockPlacement decodes, but getValidDisplayConfigs never selects it.
         */
        public static final BuilderCodec<DisplayConfig> CODEC = BuilderCodec.builder(DisplayConfig.class, DisplayConfig::new)
            .append(new KeyedCodec<>("BlockPlacement", BlockPlacement.CODEC), (c, v) -> c.blockPlacement = v, c -> c.blockPlacement)
            .documentation("Stores the rotation and orientation requirements for the display config to be valid.").add()
            .append(new KeyedCodec<>("DisplayPositions", new ArrayCodec<>(DisplayPosition.CODEC, DisplayPosition[]::new)), (c, v) -> c.displayPositions = v, c -> c.displayPositions)
            .documentation("Stores the display position for the different containers and slots on the connected Processing Container.").add()
            .build();

        public BlockPlacement getBlockPlacement() {
            return blockPlacement;
        }

        public void setBlockPlacement(BlockPlacement blockPlacement) {
            this.blockPlacement = blockPlacement;
        }

        public DisplayPosition[] getDisplayPositions() {
            return displayPositions;
        }

        public void setDisplayPositions(DisplayPosition[] displayPositions) {
            this.displayPositions = displayPositions;
        }

        @Override
        @Nullable
        public DisplayConfig clone() {
            DisplayConfig clone = new DisplayConfig();
            if (blockPlacement != null) {
                clone.blockPlacement = blockPlacement.clone();
            }
            clone.displayPositions = displayPositions != null ? Arrays.stream(displayPositions).map(e -> e.clone()).toArray(DisplayPosition[]::new) : null;
            return clone;
        }

        @Override
        public String toString() {
            return "DisplayConfig{blockPlacement=" + blockPlacement + ", displayPositions=" + Arrays.toString(displayPositions) + "}";
        }
    }

    /**
     * Ties one slot of one container to two alternative entity configs, one used for block stacks
     * and one for other items. It also holds a flag that strips Velocity from the entities it
     * spawns.
     */
    public static class DisplayPosition {

        /**
         * Defaults to slot 0 of the block's item container when the codec supplies neither key.
         */
        protected short containerSlot = 0;
        protected String containerType = "Container";

        protected DisplayEntityData blockDisplayEntityData;
        protected DisplayEntityData itemDisplayEntityData;

        protected boolean physicsDisabled = false;

        /**
         * The keys BlockDisplayData and ItemDisplayData fill the two entity configs. Either may be
         * absent, and every caller checks for null before use.
         */
        public static final BuilderCodec<DisplayPosition> CODEC = BuilderCodec.builder(DisplayPosition.class, DisplayPosition::new)
            .append(new KeyedCodec<>("ContainerSlot", Codec.SHORT), (c, v) -> c.containerSlot = v, c -> c.containerSlot)
            .documentation("Stores the slot from the container that will be displayed.").add()
            .append(new KeyedCodec<>("ContainerType", Codec.STRING), (c, v) -> c.containerType = v, c -> c.containerType)
            .documentation("Stores the container where the slot will be displayed from.\nThis is case insensitive.\n\n-Container (For ItemContainerBlock)\n- Input (For ProcessingContainer)\n- Output (For ProcessingContainer)").add()
            .append(new KeyedCodec<>("BlockDisplayData", DisplayEntityData.CODEC), (c, v) -> c.blockDisplayEntityData = v, c -> c.blockDisplayEntityData)
            .documentation("Define the configuration for the blocks to be displayed in the world as entities.\n\nNote:Model asset field is not used in this component.").add()
            .append(new KeyedCodec<>("ItemDisplayData", DisplayEntityData.CODEC), (c, v) -> c.itemDisplayEntityData = v, c -> c.itemDisplayEntityData)
            .documentation("Define the configuration for the items/tools to be displayed in the world as entities.\n\nNote:Model asset field is not used in this component.").add()
            .append(new KeyedCodec<>("PhysicsDisabled", Codec.BOOLEAN), (c, v) -> c.physicsDisabled = v, c -> c.physicsDisabled)
            .documentation("Define if the entity will have its physics disabled when displayed").add()
            .build();

        protected DisplayPosition() {
        }

        public DisplayPosition(short containerSlot, String containerType, DisplayEntityData blockDisplayEntityData, DisplayEntityData itemDisplayEntityData, boolean physicsDisabled) {
            this.containerSlot = containerSlot;
            this.containerType = containerType;
            this.blockDisplayEntityData = blockDisplayEntityData;
            this.itemDisplayEntityData = itemDisplayEntityData;
            this.physicsDisabled = physicsDisabled;
        }

        public short getContainerSlot() {
            return containerSlot;
        }

        public void setContainerSlot(short containerSlot) {
            this.containerSlot = containerSlot;
        }

        public String getContainerType() {
            return containerType;
        }

        public void setContainerType(String containerType) {
            this.containerType = containerType;
        }

        public DisplayEntityData getBlockDisplayEntityData() {
            return blockDisplayEntityData;
        }

        public void setBlockDisplayEntityData(DisplayEntityData blockDisplayEntityData) {
            this.blockDisplayEntityData = blockDisplayEntityData;
        }

        public DisplayEntityData getItemDisplayEntityData() {
            return itemDisplayEntityData;
        }

        public void setItemDisplayEntityData(DisplayEntityData itemDisplayEntityData) {
            this.itemDisplayEntityData = itemDisplayEntityData;
        }

        public boolean isPhysicsDisabled() {
            return physicsDisabled;
        }

        public void setPhysicsDisabled(boolean physicsDisabled) {
            this.physicsDisabled = physicsDisabled;
        }

        @Override
        @Nullable
        public DisplayPosition clone() {
            DisplayPosition clone = new DisplayPosition();
            clone.containerSlot = containerSlot;
            clone.containerType = containerType;
            clone.blockDisplayEntityData = new DisplayEntityData(blockDisplayEntityData);
            clone.itemDisplayEntityData = new DisplayEntityData(itemDisplayEntityData);
            clone.physicsDisabled = physicsDisabled;
            return clone;
        }

        @Override
        public String toString() {
            return "DisplayPosition{containerSlot=" + containerSlot + ", containerType='" + containerType + "', blockDisplayEntityData=" + blockDisplayEntityData + ", itemDisplayEntityData=" + itemDisplayEntityData + ", physicsDisabled=" + physicsDisabled + "}";
        }
    }
}
