/*
 * Turns a block into an item transporter: dropped items near its claim nodes are merged into one
 * stack, stored in the block's processing container, and shown by a display item entity that an
 * ItemController tracks by UUID. Each runBlockAction call repairs missing displays, pushes
 * non-item entities with velocity, and slides claimed displays from a zone's start point to its
 * end point. At the end point the stack goes to a connected container or transporter, or is
 * launched as a free drop. Config arrays are chosen per block rotation through BlockPlacement
 * matching, and direction comes from the kinetic speed sign or a configured default. Most entity
 * and container changes run in world.execute tasks, so a method often returns before its effect
 * exists.
 */
package org.ralnevio.plugin.components;

import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.codec.KeyedCodec;
import com.hypixel.hytale.codec.builder.BuilderCodec;
import com.hypixel.hytale.codec.codecs.array.ArrayCodec;
import com.hypixel.hytale.codec.schema.metadata.ui.UIDisplayMode;
import com.hypixel.hytale.component.AddReason;
import com.hypixel.hytale.component.Component;
import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.component.Holder;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.math.vector.Rotation3f;
import com.hypixel.hytale.math.vector.Vector3dUtil;
import com.hypixel.hytale.math.vector.Vector3iUtil;
import com.hypixel.hytale.protocol.ChangeVelocityType;
import com.hypixel.hytale.server.core.asset.type.blocktype.config.RotationTuple;
import com.hypixel.hytale.server.core.entity.UUIDComponent;
import com.hypixel.hytale.server.core.entity.entities.Player;
import com.hypixel.hytale.server.core.entity.reference.PersistentRef;
import com.hypixel.hytale.server.core.inventory.InventoryComponent;
import com.hypixel.hytale.server.core.inventory.ItemStack;
import com.hypixel.hytale.server.core.inventory.container.ItemContainer;
import com.hypixel.hytale.server.core.inventory.container.SimpleItemContainer;
import com.hypixel.hytale.server.core.inventory.transaction.MoveTransaction;
import com.hypixel.hytale.server.core.inventory.transaction.SlotTransaction;
import com.hypixel.hytale.server.core.modules.block.components.ItemContainerBlock;
import com.hypixel.hytale.server.core.modules.entity.DespawnComponent;
import com.hypixel.hytale.server.core.modules.entity.component.TransformComponent;
import com.hypixel.hytale.server.core.modules.entity.item.ItemComponent;
import com.hypixel.hytale.server.core.modules.entity.item.PreventPickup;
import com.hypixel.hytale.server.core.modules.interaction.interaction.config.selector.Selector;
import com.hypixel.hytale.server.core.modules.physics.component.Velocity;
import com.hypixel.hytale.server.core.modules.splitvelocity.VelocityConfig;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.storage.ChunkStore;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Queue;
import java.util.UUID;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.joml.Vector3d;
import org.joml.Vector3i;
import org.ralnevio.plugin.OrbitechPlugin;
import org.ralnevio.plugin.protocol.BlockPlacement;
import org.ralnevio.plugin.protocol.ClaimNode;
import org.ralnevio.plugin.protocol.RequirementDetail;
import org.ralnevio.plugin.protocol.WorldBox;
import org.ralnevio.plugin.util.BlockUtil;
import org.ralnevio.plugin.util.EntityUtil;
import org.ralnevio.plugin.util.ItemUtil;

/**
 * Holds two kinds of state. The config arrays come from the codec and are read-only in this class.
 * The runtime fields are blocked, processing and the two controller arrays, which change as items
 * are claimed, moved and released. Other transporters read blocked and processing through
 * getValidConnectedTransporter before they hand items over.
 */
public class ItemTransportComponent implements Component<ChunkStore> {
    /**
     * Scanned in array order. The first valid entry whose BlockPlacement matches the block's
     * rotation supplies the default direction and the offset where new display entities spawn;
     * with no match, direction is 1 and the offset is zero.
     */
    protected TransporterConfig[] transporterConfig;
    /**
     * When true, moveEntities does nothing, and an input item that is closer to the end point than
     * to the start stops moving. Upstream transporters that see this flag on their connection
     * neither send items nor let items finish their path.
     */
    protected boolean blocked;
    /**
     * When true, input controllers are not moved in moveClaimedItems, and upstream transporters
     * treat this block as unable to receive.
     */
    protected boolean processing;
    /**
     * One controller per input slot once initializeTransporter has run. A controller with slot -1
     * is unbound, and its presence is what makes runBlockAction scan the world for new items.
     */
    protected ItemController[] itemControllers;
    /**
     * Controllers for the output container's slots. They are never bound by a world scan, only by
     * updateProcessedItems, which binds them to stacks a process produced.
     */
    protected ItemController[] outputItemControllers;
    /**
     * Switches direction and speed between the block's KineticComponent (speed sign, speed factor)
     * and the static TransporterConfig direction and zone powers. When it is true and the block
     * has no KineticComponent, nothing moves.
     */
    protected boolean requiresKineticEnergy = false;
    /**
     * Each zone pairs a placement and direction filter with boxes, claim nodes and a start-to-end
     * path. The first matching zone that contains an entity decides where that entity travels.
     */
    protected ItemTransportZone[] itemTransportZones;
    /**
     * Checked only in movingRequirementsMet, which gates whether a claimed item may cross into the
     * end half of its path.
     */
    protected ItemTransportBlockRequirement[] blockRequirements;
    /**
     * Relative positions, rotated by the block rotation, that say where items leave this
     * transporter for the next block.
     */
    protected TransporterConnection[] transporterConnections;

    /**
     * Used by CODEC and clone. All arrays start null, and blocked and processing start false.
     */
    protected ItemTransportComponent() {
    }

    /**
     * Stores the given arrays as they are, so the caller and this component share them.
     */
    public ItemTransportComponent(TransporterConfig[] transporterConfig, boolean blocked, boolean processing, ItemController[] itemControllers, ItemController[] outputItemControllers, boolean requiresKineticEnergy, ItemTransportZone[] itemTransportZones, ItemTransportBlockRequirement[] blockRequirements, TransporterConnection[] transporterConnections) {
        this.transporterConfig = transporterConfig;
        this.blocked = blocked;
        this.processing = processing;
        this.itemControllers = itemControllers;
        this.outputItemControllers = outputItemControllers;
        this.requiresKineticEnergy = requiresKineticEnergy;
        this.itemTransportZones = itemTransportZones;
        this.blockRequirements = blockRequirements;
        this.transporterConnections = transporterConnections;
    }

    /**
     * Runs as a deferred task. It fills only arrays that are still null, so controllers decoded
     * from saved data keep their bindings. For example, an input capacity of 4 yields four unbound
     * controllers. A null container leaves both arrays null, and every later loop over controllers
     * then skips.
     */
    public void initializeTransporter(World world, ProcessingContainer processingContainer) {
        world.execute(() -> {
            if (processingContainer != null) {
                if (getItemControllers() == null) {
                    ItemController[] controllers = new ItemController[processingContainer.getInputContainerCapacity()];
                    for (int i = 0; i < controllers.length; i++) {
                        controllers[i] = new ItemController();
                    }

                    setItemControllers(controllers);
                }

                if (getOutputItemControllers() == null) {
                    ItemController[] controllers = new ItemController[processingContainer.getOutputContainerCapacity()];
                    for (int i = 0; i < controllers.length; i++) {
                        controllers[i] = new ItemController();
                    }

                    setOutputItemControllers(controllers);
                }
            }
        });
    }

    /**
     * Per-tick entry point. It stops early when the world has no entity store, no block ref exists
     * at the position, kinetic energy is required but absent, or the block has no rotation. It
     * then repairs displays, queues delayItemMerging, pushes entities and finally moves claimed
     * items; the last three all queue world tasks, so they run in that order afterwards.
     */
    public void runBlockAction(int x, int y, int z, World world, float dt) {
        Store<EntityStore> entityStore = world.getEntityStore().getStore();
        if (entityStore == null) {
            return;
        }

        Store<ChunkStore> chunkComponentStore = world.getChunkStore().getStore();
        Ref<ChunkStore> blockRef = BlockUtil.getBlockRef(world, x, y, z);
        if (blockRef == null) {
            return;
        }

        // Read once here and passed into moveClaimedItems. moveEntities and claimEntity look the
        // component up again themselves.
        KineticComponent kineticComponent = chunkComponentStore.getComponent(blockRef, KineticComponent.getComponentType());
        if (isRequiresKineticEnergy() && kineticComponent == null) {
            return;
        }

        RotationTuple rotationTuple = BlockUtil.getBlockRotationTuple(world, x, y, z);
        if (rotationTuple == null) {
            return;
        }

        // May be null. In that case bound controllers whose entity vanished are not redisplayed
        // this call, and scans still run because claimEntity fetches the container on its own.
        ProcessingContainer processingContainer = BlockUtil.getProcessingContainerBlock(world, x, y, z);

        //Display Claimed Entities
        if (getItemControllers() != null) {
            boolean claimScanned = false;
            for (ItemController itemController : getItemControllers()) {
                if (itemController != null) {
                    // An unbound controller has no persistentRef, so its ref is always null here,
                    // which sends it into the scan branch below.
                    Ref<EntityStore> entityRef = itemController.getEntityRef(world);
                    if (entityRef == null || !entityRef.isValid()) {
                        // Slot -1 marks an unbound controller, which triggers a scan for new items
                        // to claim, once a tick: a second scan would claim the same entities again
                        // before the first has marked them. A bound controller whose entity is
                        // gone gets a new display entity for the same slot.
                        if (itemController.getSlot() == -1) {
                            if (!claimScanned) {
                                claimEntity(world, x, y, z, rotationTuple);
                            }
                            claimScanned = true;
                        } else if (processingContainer != null) {
                            displayNewClaimedEntity(world, x, y, z, "Input", processingContainer.getInputContainer(), itemController.getSlot(), rotationTuple, itemController, null);
                        }
                    }
                }
            }
        }

        // Output controllers never start a scan. Only a bound one that lost its entity gets a
        // fresh display for its slot, rebuilt from the current output stack.
        if (getOutputItemControllers() != null) {
            for (ItemController outputController : getOutputItemControllers()) {
                if (outputController != null) {
                    Ref<EntityStore> entityRef = outputController.getEntityRef(world);
                    if (entityRef == null || !entityRef.isValid()) {
                        if (outputController.getSlot() != -1 && processingContainer != null) {
                            displayNewClaimedEntity(world, x, y, z, "Output", processingContainer.getOutputContainer(), outputController.getSlot(), rotationTuple, outputController, null);
                        }
                    }
                }
            }
        }

        // Queued every call, so the 1.5 pickup and merge delays on every live display are set
        // again before they can run out, provided calls come often enough.
        world.execute(() -> delayItemMerging(world));

        //Move Entities
        moveEntities(world, x, y, z, dt, rotationTuple);

        //Move Claimed Items
        moveClaimedItems(world, x, y, z, dt, kineticComponent, rotationTuple);
    }

    /**
     * Brings display entities in line with container contents after processing changed them. The
     * output part is queued as a task, while the input part runs immediately.
     */
    public void updateProcessedItems(World world, int x, int y, int z, ProcessingContainer processingContainer) {
        RotationTuple rotationTuple = BlockUtil.getBlockRotationTuple(world, x, y, z);
        if (rotationTuple == null) {
            return;
        }

        if (processingContainer == null) {
            return;
        }

        if (getOutputItemControllers() != null && processingContainer.getOutputContainer() != null) {
            world.execute(() -> {
                // For each output slot i, the inner loop prefers a controller already bound to i
                // and otherwise keeps the first unbound one seen. The && binds tighter than ||, so
                // a controller bound to i replaces an earlier unbound pick, but an unbound one
                // never replaces a bound pick.
                for (short i = 0; i < processingContainer.getOutputContainer().getCapacity(); i++) {
                    ItemController outputController = null;

                    for (ItemController controller : getOutputItemControllers()) {
                        if (outputController == null && controller.getSlot() == -1 || controller.getSlot() == i) {
                            outputController = controller;
                        }
                    }

                    if (outputController != null) {
                        // Passes the controller's own ref, which is null for an unbound
                        // controller, so that case spawns a new display. A bound controller with a
                        // ref re-adopts its entity and has it restyled with the slot's current
                        // stack.
                        boolean result = displayNewClaimedEntity(world, x, y, z, "Output", processingContainer.getOutputContainer(), i, rotationTuple, outputController, outputController.getPersistentRef());
                        if (result) {
                            outputController.setSlot(i);
                        }
                    }
                }
            });
        }

        Store<EntityStore> entityStore = world.getEntityStore().getStore();

        if (getItemControllers() != null) {
            if (entityStore != null) {
                if (processingContainer.getInputContainer() != null) {
                    for (ItemController controller : getItemControllers()) {
                        // An unbound input controller should not own a live entity; any it still
                        // resolves to is marked for removal through
                        // OrbitechEntityRemoveRequestComponent rather than removed on the spot.
                        if (controller.getSlot() == -1) {
                            Ref<EntityStore> entityRef = controller.getEntityRef(world);
                            if (entityRef != null && entityRef.isValid()) {
                                entityStore.ensureComponent(entityRef, OrbitechEntityRemoveRequestComponent.getComponentType());
                            }

                            continue;
                        }

                        ItemStack itemStack = processingContainer.getInputContainer().getItemStack(controller.getSlot());
                        // The process consumed this slot, so the display goes and the controller
                        // becomes free for the next scan.
                        if (itemStack == null) {
                            Ref<EntityStore> entityRef = controller.getEntityRef(world);
                            if (entityRef != null && entityRef.isValid()) {
                                entityStore.ensureComponent(entityRef, OrbitechEntityRemoveRequestComponent.getComponentType());
                            }
                            controller.reset();

                            continue;
                        }

                        Ref<EntityStore> entityRef = controller.getEntityRef(world);
                        if (entityRef != null && entityRef.isValid()) {
                            ItemComponent itemComponent = entityStore.getComponent(entityRef, ItemComponent.getComponentType());
                            if (itemComponent != null) {
                                // Shows the slot's new stack on the existing entity and keeps the
                                // same animation flag that displayNewClaimedEntity sets on display
                                // stacks.
                                ItemStack copy = itemStack.cleanCopy();
                                copy.setOverrideDroppedItemAnimation(true);
                                itemComponent.setItemStack(copy);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * The reverse of updateProcessedItems: display entities are treated as the source of truth and
     * written back into their slots. Output is queued before input, and each runs as its own task
     * over every controller of that side.
     */
    public void updateProcessingContainerWithItemStack(World world, int x, int y, int z, ProcessingContainer processingContainer) {
        Store<EntityStore> entityStore = world.getEntityStore().getStore();
        if (entityStore == null) {
            return;
        }

        RotationTuple rotationTuple = BlockUtil.getBlockRotationTuple(world, x, y, z);
        if (rotationTuple == null) {
            return;
        }

        if (processingContainer == null) {
            return;
        }

        if (getOutputItemControllers() != null && processingContainer.getOutputContainer() != null) {
            world.execute(() -> {
                for (ItemController controller : getOutputItemControllers()) {
                    updateProcessingContainerWithItemStack(world, entityStore, controller, processingContainer.getOutputContainer());
                }
            });
        }

        if (getItemControllers() != null) {
            if (processingContainer.getInputContainer() != null) {
                world.execute(() -> {
                    for (ItemController controller : getItemControllers()) {
                        updateProcessingContainerWithItemStack(world, entityStore, controller, processingContainer.getInputContainer());
                    }
                });
            }
        }
    }

    /**
     * Skips unbound controllers and slots beyond the container, for example slot 3 in a container
     * of capacity 3. It also skips controllers without a valid ref or a live entity with an
     * ItemComponent, leaving the slot untouched in each of these cases.
     */
    public void updateProcessingContainerWithItemStack(World world, Store<EntityStore> entityStore, ItemController itemController, SimpleItemContainer itemContainer) {
        if (itemController.getSlot() == -1) {
            return;
        }

        if (itemContainer.getCapacity() <= itemController.getSlot()) {
            return;
        }

        if (itemController.getPersistentRef() == null || !itemController.getPersistentRef().isValid()) {
            return;
        }

        Ref<EntityStore> entityRef = itemController.getEntityRef(world);
        if (entityRef == null || !entityRef.isValid()) {
            return;
        }

        ItemComponent itemComponent = entityStore.getComponent(entityRef, ItemComponent.getComponentType());
        if (itemComponent == null) {
            return;
        }

        // The entity's stack, without its claim metadata, overwrites the slot. An entity with no
        // stack empties the slot and frees the controller.
        ItemStack itemStack = itemComponent.getItemStack();
        if (itemStack != null) {
            itemContainer.setItemStackForSlot(itemController.getSlot(), ItemUtil.removeItemStackComponentMetadata(itemStack));
        } else {
            // Only the removal request is deferred. The slot is emptied and the controller freed
            // right away, so a later scan in the same tick can already reuse both.
            world.execute(() -> {
                entityStore.ensureComponent(entityRef, OrbitechEntityRemoveRequestComponent.getComponentType());
            });
            itemContainer.removeItemStackFromSlot(itemController.getSlot());
            itemController.reset();
        }
    }


    /**
     * Scans every zone that matches the block's rotation and gathers up to one max-size stack of
     * identical items from entities near its claim nodes. It stores that stack in the first input
     * slot that accepts it and binds a controller to the first gathered entity, which becomes the
     * display. Other gathered entities are marked for removal or shrunk by what was taken from
     * them. Everything runs in one deferred task.
     */
    public void claimEntity(World world, int x, int y, int z, RotationTuple rotationTuple) {
        Store<EntityStore> entityStore = world.getEntityStore().getStore();
        if (entityStore == null) {
            return;
        }

        world.execute(() -> {
            // Fetched inside the task because the block may have changed between queueing and
            // running.
            ProcessingContainer processingContainer = BlockUtil.getProcessingContainerBlock(world, x, y, z);
            if (processingContainer == null) {
                return;
            }

            if (getItemTransportZones() != null) {
                for (ItemTransportZone itemTransportZone : getItemTransportZones()) {
                    //Invalid Transport Zone
                    if (!itemTransportZone.isValid() || !itemTransportZone.getBlockPlacement().orientationMatches(rotationTuple) || !itemTransportZone.getBlockPlacement().rotationMatches(rotationTuple) || itemTransportZone.getClaimNodes() == null || itemTransportZone.getZoneBox() == null) {
                        continue;
                    }

                    // Filled per zone from every claim node, each searching a sphere of its size
                    // around the node offset added to the block position.
                    ObjectArrayList<Ref<EntityStore>> nearbyEntities = new ObjectArrayList<>();
                    for (ClaimNode claimingNode : itemTransportZone.getClaimNodes()) {
                        if (claimingNode.getNodePosition() != null) {
                            Selector.selectNearbyEntities(entityStore, new Vector3d(x + claimingNode.getNodePosition().x, y + claimingNode.getNodePosition().y, z + claimingNode.getNodePosition().z), claimingNode.getSize(), nearbyEntities::add, null);
                        }
                    }

                    // claimedItemUUID stays with the first accepted entity. That entity is not
                    // changed here; it is later adopted as the display through a PersistentRef
                    // built from this UUID.
                    ItemStack claimedItemStack = null;
                    UUID claimedItemUUID = null;
                    for (Ref<EntityStore> entityRef : nearbyEntities) {
                        //1 Stack is already claimed
                        if (claimedItemStack != null && claimedItemStack.getQuantity() >= claimedItemStack.getItem().getMaxStack()) {
                            break;
                        }

                        //Invalid Entity
                        if (entityRef == null || !entityRef.isValid() || EntityUtil.shouldIgnoreEntity(entityStore, entityRef) || EntityUtil.shouldIgnoreEntity(new Vector3i(x, y, z), entityStore, entityRef)) {
                            continue;
                        }

                        ConveyorClaimComponent conveyorClaimComponent = entityStore.getComponent(entityRef, ConveyorClaimComponent.getComponentType());
                        // An entity still claimed by a valid parent stays with that transporter. A
                        // claim whose parent is no longer valid does not stop reclaiming.
                        if (conveyorClaimComponent != null && conveyorClaimComponent.isParentValid(world)) {
                            continue;
                        }

                        ItemComponent itemComponent = entityStore.getComponent(entityRef, ItemComponent.getComponentType());
                        if (itemComponent == null) {
                            continue;
                        }

                        UUIDComponent uuidComponent = entityStore.getComponent(entityRef, UUIDComponent.getComponentType());
                        if (uuidComponent == null) {
                            continue;
                        }

                        TransformComponent transformComponent = entityStore.getComponent(entityRef, TransformComponent.getComponentType());
                        if (transformComponent == null) {
                            continue;
                        }

                        // An entity must sit in one of the zone's boxes and also within the
                        // start-to-end rectangle that isInsideZonePath checks, so items in a box
                        // but off the path are left alone.
                        boolean zoneValid = false;
                        for (WorldBox zoneBox : itemTransportZone.getZoneBox()) {
                            if (zoneBox.isInsideZone(x, y, z, transformComponent.getPosition())) {
                                zoneValid = true;
                                break;
                            }
                        }

                        if (!zoneValid) {
                            continue;
                        }

                        KineticComponent kineticComponent = BlockUtil.getKineticComponentBlock(world, x, y, z);
                        if (!isInsideZonePath(x, y, z, kineticComponent, transformComponent.getPosition(), rotationTuple)) {
                            continue;
                        }

                        if (itemComponent.getItemStack() == null) {
                            continue;
                        }

                        ItemStack componentItemStack = itemComponent.getItemStack();

                        // The first entity the input container can accept becomes the base stack.
                        // An entity it cannot accept is skipped without ending the scan, so a
                        // later entity may still become the base.
                        if (claimedItemStack == null) {
                            if (processingContainer.getInputContainer().canAddItemStack(componentItemStack)) {
                                claimedItemStack = new ItemStack(componentItemStack.getItemId(), componentItemStack.getQuantity(), componentItemStack.getDurability(), componentItemStack.getMaxDurability(), componentItemStack.getMetadata());
                                claimedItemUUID = uuidComponent.getUuid();
                            }
                            continue;
                        }

                        // Merging requires the same item id (ignoring case), a base below max
                        // stack, equal durability and max durability, and metadata that is equal
                        // or null on both sides.
                        if (componentItemStack.getItemId().equalsIgnoreCase(claimedItemStack.getItemId())) {
                            if (claimedItemStack.getQuantity() < claimedItemStack.getItem().getMaxStack()) {
                                if (claimedItemStack.getDurability() == componentItemStack.getDurability() && claimedItemStack.getMaxDurability() == componentItemStack.getMaxDurability() && (claimedItemStack.getMetadata() != null && componentItemStack.getMetadata() != null && claimedItemStack.getMetadata().equals(componentItemStack.getMetadata()) || claimedItemStack.getMetadata() == null && componentItemStack.getMetadata() == null)) {
                                    // The merged stack holds at most one max stack; the rest stays on the entity.
                                    ItemStack updatedItemStack = new ItemStack(claimedItemStack.getItemId(), Math.min(claimedItemStack.getQuantity() + componentItemStack.getQuantity(), claimedItemStack.getItem().getMaxStack()), claimedItemStack.getDurability(), claimedItemStack.getMaxDurability(), claimedItemStack.getMetadata());
                                    // The capped merged stack must still fit the input container,
                                    // otherwise this entity is left untouched.
                                    if (processingContainer.getInputContainer().canAddItemStack(updatedItemStack)) {
                                        // Room left in the base. For example, with max 64 and a
                                        // base of 40 it is 24: an entity holding 20 is absorbed
                                        // and marked for removal (base 60), while one holding 30
                                        // keeps 6 (base 64).
                                        int remainingItemsToFill = claimedItemStack.getItem().getMaxStack() - claimedItemStack.getQuantity();

                                        if (remainingItemsToFill >= componentItemStack.getQuantity()) {
                                            //Entity can be merged and removed
                                            if (entityRef.isValid()) {
                                                entityStore.ensureComponent(entityRef, OrbitechEntityRemoveRequestComponent.getComponentType());
                                            }
                                        } else {
                                            //Entity cant be merged and removed because we filled the stack claimed
                                            // It keeps the rest as a free item; the first entity still shows the claim.
                                            itemComponent.setItemStack(new ItemStack(componentItemStack.getItemId(), componentItemStack.getQuantity() - remainingItemsToFill, componentItemStack.getDurability(), componentItemStack.getMaxDurability(), componentItemStack.getMetadata()));
                                        }

                                        claimedItemStack = updatedItemStack;
                                    }
                                }
                            }
                        }
                    }

                    // The merged stack goes into the first slot that accepts it. Only a controller
                    // that is unbound, or already bound to that slot, adopts the entity. The
                    // controller's slot is set now, while its persistentRef and the entity's claim
                    // components are set by the task displayNewClaimedEntity queues.
                    if (claimedItemStack != null) {
                        boolean result = false;
                        PersistentRef persistentRef = new PersistentRef(claimedItemUUID);
                        for (short i = 0; i < processingContainer.getInputContainer().getCapacity() && !result; i++) {
                            if (processingContainer.getInputContainer().canAddItemStackToSlot(i, claimedItemStack, true, false)) {
                                processingContainer.getInputContainer().addItemStackToSlot(i, claimedItemStack, true, false);

                                for (ItemController controller : getItemControllers()) {
                                    result = displayNewClaimedEntity(world, x, y, z, "Input", processingContainer.getInputContainer(), i, rotationTuple, controller, persistentRef);

                                    if (result) {
                                        controller.setSlot(i);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Binds one known entity to this transporter. It runs immediately, without its own task, and
     * is the path transferItem uses with itemTransferred set after the stack has already moved
     * into slot. Unlike the scan, it checks only zone boxes, not claim nodes or the path
     * rectangle. Without a transfer, an empty slot stops the call early and the stack is added to
     * the first slot that accepts it.
     */
    public void claimEntity(World world, int x, int y, int z, RotationTuple rotationTuple, PersistentRef persistentRef, short slot, boolean itemTransferred) {
        Store<EntityStore> entityStore = world.getEntityStore().getStore();
        if (entityStore == null) {
            return;
        }

        Ref<EntityStore> entityRef = persistentRef.getEntity(entityStore);
        if (entityRef == null || !entityRef.isValid()) {
            return;
        }

        ProcessingContainer processingContainer = BlockUtil.getProcessingContainerBlock(world, x, y, z);
        if (processingContainer == null) {
            return;
        }

        ItemStack containerItemStack = processingContainer.getInputContainer().getItemStack(slot);
        if (containerItemStack == null && !itemTransferred) {
            return;
        }

        boolean entityCorrectlyClaimed = false;
        if (getItemTransportZones() != null) {
            for (ItemTransportZone itemTransportZone : getItemTransportZones()) {
                if (entityCorrectlyClaimed) {
                    break;
                }

                //Invalid Transport Zone
                if (!itemTransportZone.isValid() || !itemTransportZone.getBlockPlacement().orientationMatches(rotationTuple) || !itemTransportZone.getBlockPlacement().rotationMatches(rotationTuple)) {
                    continue;
                }

                ItemStack claimedItemStack = null;
                // Checked once per zone but about the same entity, so an ignored entity is skipped
                // by every zone and falls through to the release below.
                if (EntityUtil.shouldIgnoreEntity(entityStore, entityRef)) {
                    continue;
                }

                ItemComponent itemComponent = entityStore.getComponent(entityRef, ItemComponent.getComponentType());
                if (itemComponent == null) {
                    continue;
                }

                TransformComponent transformComponent = entityStore.getComponent(entityRef, TransformComponent.getComponentType());
                if (transformComponent == null) {
                    continue;
                }

                boolean zoneValid = false;
                // isValid above guarantees a non-empty box array, so this loop cannot hit a null.
                for (WorldBox zoneBox : itemTransportZone.getZoneBox()) {
                    if (zoneBox.isInsideZone(x, y, z, transformComponent.getPosition())) {
                        zoneValid = true;
                        break;
                    }
                }

                if (!zoneValid) {
                    continue;
                }

                if (itemComponent.getItemStack() == null) {
                    continue;
                }

                ItemStack componentItemStack = itemComponent.getItemStack();

                // Transferred stacks are accepted without a capacity check because they already
                // occupy their slot; only the claim metadata is stripped before comparing slots.
                if (itemTransferred) {
                    claimedItemStack = ItemUtil.removeItemStackComponentMetadata(componentItemStack);
                } else {
                    if (processingContainer.getInputContainer().canAddItemStack(componentItemStack)) {
                        claimedItemStack = ItemUtil.removeItemStackComponentMetadata(componentItemStack);
                    }
                }

                if (claimedItemStack != null) {
                    for (short i = 0; i < processingContainer.getInputContainer().getCapacity() && !entityCorrectlyClaimed; i++) {
                        // A transferred stack is already in its slot, so only that slot is bound.
                        if (itemTransferred ? i != slot : !processingContainer.getInputContainer().canAddItemStackToSlot(i, claimedItemStack, true, false)) {
                            continue;
                        }

                        if (!itemTransferred) {
                            processingContainer.getInputContainer().addItemStackToSlot(i, claimedItemStack, true, false);
                        }

                        // Adopting with persistentRef means only a controller that is unbound, or
                        // already on slot i, takes the entity. The first one that does ends both
                        // loops through entityCorrectlyClaimed.
                        for (ItemController controller : getItemControllers()) {
                            boolean result = displayNewClaimedEntity(world, x, y, z, "Input", processingContainer.getInputContainer(), i, rotationTuple, controller, persistentRef);
                            if (result) {
                                controller.setSlot(i);
                                entityCorrectlyClaimed = true;
                                break;
                            }
                        }
                    }
                }
            }
        }

        // No zone took the entity. A claim it still carries is released through clearClaimedItem
        // without dropping, which also clears its stack's component metadata.
        if (!entityCorrectlyClaimed) {
            ConveyorClaimComponent conveyorClaimComponent = entityStore.getComponent(entityRef, ConveyorClaimComponent.getComponentType());
            if (conveyorClaimComponent != null) {
                clearClaimedItem(world, x, y, z, entityRef, conveyorClaimComponent, false);
            }
        }
    }


    /**
     * Binds a controller to a display entity for one slot. With persistentRef, that existing
     * entity is adopted and must be live, by a controller that is unbound or bound to this slot.
     * Without it, the controller must have no live entity, and an existing claimed entity is
     * reused or a new drop is spawned. Component changes run in a later task, so true only means
     * the work was queued.
     */
    public boolean displayNewClaimedEntity(World world, int x, int y, int z, String containerType, SimpleItemContainer itemContainer, short slot, RotationTuple rotationTuple, ItemController itemController, @Nullable PersistentRef persistentRef) {
        Store<EntityStore> entityStore = world.getEntityStore().getStore();
        if (entityStore == null) {
            return false;
        }

        if (itemController == null) {
            return false;
        }

        if (itemContainer == null) {
            return false;
        }

        // Starts as the controller's own entity. With a persistentRef it is replaced by the
        // adopted entity, and without one it must be dead for the call to go on.
        Ref<EntityStore> entityRef = itemController.getEntityRef(world);
        if (persistentRef != null) {
            // A controller bound to another slot keeps its entity; an unbound one adopts.
            if (itemController.getSlot() != -1 && itemController.getSlot() != slot) {
                return false;
            }
            entityRef = persistentRef.getEntity(entityStore);
            if (entityRef == null || !entityRef.isValid()) {
                return false;
            }
        } else {
            if (entityRef != null && entityRef.isValid()) {
                return false;
            }
        }

        // Rejects slots past the end. For example, capacity 4 allows slots 0 to 3, so slot 4
        // returns false.
        if (slot > itemContainer.getCapacity() - 1) {
            return false;
        }

        if (!itemContainer.isEmpty()) {
            ItemStack itemStack = itemContainer.getItemStack(slot);
            if (itemStack != null) {
                // The lambda needs an effectively final copy because entityRef is reassigned
                // above.
                Ref<EntityStore> claimedEntityRef = entityRef;
                world.execute(() -> {
                    // Works on itemStack.cleanCopy() taken from the stack read when the call was
                    // made, tags it with this block's position through ItemUtil, and marks the
                    // drop animation override so the entity shows as a display.
                    ItemStack updatedItemStack = ItemUtil.updateItemStackWithPositionMetadata(itemStack.cleanCopy(), new Vector3i(x, y, z));
                    updatedItemStack.setOverrideDroppedItemAnimation(true);
                    // Adoption branch. The live entity gets the display stack and PreventPickup,
                    // and its ConveyorClaimComponent is updated in place or added. That component
                    // records parent position, container type, slot and the block's item id, and
                    // the rest of the class checks it to match entities to this block.
                    if (claimedEntityRef != null && claimedEntityRef.isValid()) {
                        ItemComponent itemComponent = entityStore.getComponent(claimedEntityRef, ItemComponent.getComponentType());
                        if (itemComponent != null) {
                            itemComponent.setItemStack(updatedItemStack);
                        }

                        PreventPickup preventPickup = entityStore.getComponent(claimedEntityRef, PreventPickup.getComponentType());
                        if (preventPickup == null) {
                            entityStore.addComponent(claimedEntityRef, PreventPickup.getComponentType());
                        }

                        // When adopting, the caller sets the controller's slot itself. When the
                        // entity was found through the controller's own ref, the slot is set here
                        // together with the UUID-based ref.
                        if (persistentRef != null) {
                            itemController.setPersistentRef(persistentRef);
                        } else {
                            UUIDComponent uuidComponent = entityStore.getComponent(claimedEntityRef, UUIDComponent.getComponentType());
                            if (uuidComponent != null) {
                                itemController.setPersistentRef(new PersistentRef(uuidComponent.getUuid()));
                                itemController.setSlot(slot);
                            }
                        }

                        String itemId = BlockUtil.getBlockItemId(world, x, y, z);

                        ConveyorClaimComponent conveyorClaimComponent = entityStore.getComponent(claimedEntityRef, ConveyorClaimComponent.getComponentType());
                        if (conveyorClaimComponent != null) {
                            conveyorClaimComponent.setParentPosition(new Vector3i(x, y, z));
                            conveyorClaimComponent.setContainerType(containerType);
                            conveyorClaimComponent.setSlot(slot);
                            conveyorClaimComponent.setParentItemId(itemId);
                        } else {
                            entityStore.addComponent(claimedEntityRef, ConveyorClaimComponent.getComponentType(), new ConveyorClaimComponent(new Vector3i(x, y, z), containerType, slot, itemId));
                        }
                    } else {
                        //Default Position Claim
                        Vector3d worldClaimPosition = new Vector3d(0, 0, 0);
                        if (getTransporterConfig() != null) {
                            for (TransporterConfig config : getTransporterConfig()) {
                                if (config.isValid() && config.getBlockPlacement().orientationMatches(rotationTuple) && config.getBlockPlacement().rotationMatches(rotationTuple)) {
                                    worldClaimPosition = config.getWorldItemClaimPosition();
                                    break;
                                }
                            }
                        }

                        Vector3d spawnPosition = new Vector3d(x, y, z).add(BlockUtil.getTransformedPosition(worldClaimPosition, rotationTuple));
                        // Spawned with zero rotation and zero velocity so it sits at the claim
                        // position until moveClaimedItem starts moving it.
                        Holder<EntityStore> itemHolder = ItemComponent.generateItemDrop(entityStore, updatedItemStack, spawnPosition, Rotation3f.ZERO, 0, 0, 0);
                        if (itemHolder != null) {
                            String itemId = BlockUtil.getBlockItemId(world, x, y, z);
                            itemHolder.addComponent(ConveyorClaimComponent.getComponentType(), new ConveyorClaimComponent(new Vector3i(x, y, z), containerType, slot, itemId));
                            // Ensured before addEntity so the spawned entity has a UUID that the
                            // controller can store as its PersistentRef.
                            itemHolder.ensureComponent(UUIDComponent.getComponentType());

                            Ref<EntityStore> newEntityRef = entityStore.addEntity(itemHolder, AddReason.SPAWN);
                            if (newEntityRef != null) {
                                // PreventPickup keeps the display from being collected as a normal
                                // drop, and removing DespawnComponent keeps its lifetime tied to
                                // the controller instead.
                                entityStore.addComponent(newEntityRef, PreventPickup.getComponentType());
                                entityStore.removeComponentIfExists(newEntityRef, DespawnComponent.getComponentType());
                                UUIDComponent uuidComponent = entityStore.getComponent(newEntityRef, UUIDComponent.getComponentType());
                                if (uuidComponent != null) {
                                    itemController.setPersistentRef(new PersistentRef(uuidComponent.getUuid()));
                                    itemController.setSlot(slot);
                                }
                            }
                        }
                    }
                });

                //Return true because claiming an entity needs to happen in different ticks to execute
                return true;
            }
        }

        // Also reached when the container or the slot is empty: nothing is queued, yet callers
        // still treat the controller as bound.
        return true;
    }


    /**
     * Gives every live display of both controller arrays a pickup delay and a merge delay of 1.5.
     * Controllers without a live entity are skipped.
     */
    public void delayItemMerging(World world) {
        Store<EntityStore> entityStore = world.getEntityStore().getStore();
        if (entityStore == null) {
            return;
        }

        if (getItemControllers() != null) {
            for (ItemController controller : getItemControllers()) {
                Ref<EntityStore> entityRef = controller.getEntityRef(world);
                if (entityRef == null || !entityRef.isValid()) {
                    continue;
                }

                ItemComponent itemComponent = entityStore.getComponent(entityRef, ItemComponent.getComponentType());
                if (itemComponent != null) {
                    itemComponent.setPickupDelay(1.5f);
                    ItemUtil.setMergeDelay(itemComponent, 1.5f);
                }
            }
        }

        if (getOutputItemControllers() != null) {
            for (ItemController outputController : getOutputItemControllers()) {
                Ref<EntityStore> entityRef = outputController.getEntityRef(world);
                if (entityRef == null || !entityRef.isValid()) {
                    continue;
                }

                ItemComponent itemComponent = entityStore.getComponent(entityRef, ItemComponent.getComponentType());
                if (itemComponent != null) {
                    itemComponent.setPickupDelay(1.5f);
                    ItemUtil.setMergeDelay(itemComponent, 1.5f);
                }
            }
        }

    }

    /**
     * Pushes entities without an ItemComponent, such as players or mobs, along the zones; items
     * are moved only through controllers. It stops when blocked, without an entity store, without
     * required kinetic energy or without zones, and otherwise does its work in one deferred task.
     */
    public void moveEntities(World world, int x, int y, int z, float dt, RotationTuple rotationTuple) {
        //Transporter is blocked
        if (isBlocked()) {
            return;
        }

        Store<EntityStore> entityStore = world.getEntityStore().getStore();
        if (entityStore == null) {
            return;
        }

        // Captured before the task and used inside it, so the push uses the kinetic state from
        // when this method ran.
        KineticComponent kineticComponent = BlockUtil.getKineticComponentBlock(world, x, y, z);
        if (kineticComponent == null && isRequiresKineticEnergy()) {
            return;
        }

        if (getItemTransportZones() == null) {
            return;
        }

        world.execute(() -> {
            // Defaults to 1 when no valid config matches the rotation, and is only used when
            // kinetic energy is not required.
            int validDefaultDirection = 1;
            if (getTransporterConfig() != null) {
                for (TransporterConfig config : getTransporterConfig()) {
                    if (config.isValid() && config.getBlockPlacement().orientationMatches(rotationTuple) && config.getBlockPlacement().rotationMatches(rotationTuple)) {
                        validDefaultDirection = config.getDefaultDirection();
                        break;
                    }
                }
            }

            for (ItemTransportZone itemTransportZone : getItemTransportZones()) {
                //Invalid Transport Zone
                if (!itemTransportZone.isValid() || !itemTransportZone.getBlockPlacement().orientationMatches(rotationTuple) || !itemTransportZone.getBlockPlacement().rotationMatches(rotationTuple) || itemTransportZone.getClaimNodes() == null || itemTransportZone.getZoneBox() == null) {
                    continue;
                }

                ObjectArrayList<Ref<EntityStore>> nearbyEntities = new ObjectArrayList<>();
                for (ClaimNode claimingNode : itemTransportZone.getClaimNodes()) {
                    if (claimingNode.getNodePosition() != null) {
                        Selector.selectNearbyEntities(entityStore, new Vector3d(x + claimingNode.getNodePosition().x, y + claimingNode.getNodePosition().y, z + claimingNode.getNodePosition().z), claimingNode.getSize(), nearbyEntities::add, null);
                    }
                }

                for (Ref<EntityStore> entityRef : nearbyEntities) {
                    ItemComponent itemComponent = entityStore.getComponent(entityRef, ItemComponent.getComponentType());
                    if (itemComponent != null) {
                        continue;
                    }

                    TransformComponent transformComponent = entityStore.getComponent(entityRef, TransformComponent.getComponentType());
                    if (transformComponent == null) {
                        continue;
                    }

                    boolean zoneValid = false;
                    for (WorldBox zoneBox : itemTransportZone.getZoneBox()) {
                        if (zoneBox.isInsideZone(x, y, z, transformComponent.getPosition())) {
                            // A zone direction of 0 accepts any direction. Otherwise the zone must
                            // match the kinetic speed sign, where a speed of exactly 0 counts as
                            // -1, or the default direction when kinetic energy is not required.
                            if (itemTransportZone.getDirection() == 0) {
                                zoneValid = true;
                                break;
                            }

                            if (isRequiresKineticEnergy() && kineticComponent != null) {
                                int kineticDirection = kineticComponent.getSpeed() > 0 ? 1 : -1;
                                if (itemTransportZone.getDirection() == kineticDirection) {
                                    zoneValid = true;
                                    break;
                                }
                            } else if (!isRequiresKineticEnergy()) {
                                if (itemTransportZone.getDirection() == validDefaultDirection) {
                                    zoneValid = true;
                                    break;
                                }
                            }
                        }
                    }

                    if (!zoneValid) {
                        continue;
                    }

                    Velocity velocityComponent = entityStore.getComponent(entityRef, Velocity.getComponentType());
                    // Computed per entity from the matched zone and dt. For example, a force power
                    // of 1 with dt 0.05 on a yaw of None and direction 1 gives (-0.05, 0, 0).
                    Vector3d entityVelocity = calculateVelocity(itemTransportZone, rotationTuple, dt, kineticComponent);

                    if (velocityComponent != null) {
                        // The velocity is zeroed before the add instruction, so the zone's push
                        // replaces any motion the entity had.
                        velocityComponent.setZero();

                        // Apply calculated velocity
                        velocityComponent.addInstruction(entityVelocity, new VelocityConfig(), ChangeVelocityType.Add);
                    }
                }
            }
        });
    }

    /**
     * Decides whether a claimed item may enter the end half of its path. Every requirement whose
     * placement matches and whose direction is 0 or the current direction must pass all its
     * details. The connected transporter, if one is found, must be neither blocked nor processing.
     * The connection check runs even when no requirements apply.
     */
    public boolean movingRequirementsMet(World world, int x, int y, int z) {
        boolean valid = true;

        if (getBlockRequirements() != null && getItemTransportZones().length != 0) {
            // Stays 1 without kinetic energy. With it, the speed sign decides, and a speed of
            // exactly 0 counts as -1.
            int direction = 1;
            if (isRequiresKineticEnergy()) {
                KineticComponent kineticComponent = BlockUtil.getKineticComponentBlock(world, x, y, z);
                if (kineticComponent == null) {
                    return false;
                }

                direction = kineticComponent.getSpeed() > 0 ? 1 : -1;
            }

            RotationTuple rotationTuple = BlockUtil.getBlockRotationTuple(world, x, y, z);
            if (rotationTuple == null) {
                return false;
            }

            //Check the block requirements matching the placement and direction
            for (ItemTransportBlockRequirement blockRequirement : getBlockRequirements()) {
                // The first failing detail sets valid to false, which ends both loops; the
                // remaining requirements are not evaluated.
                if (!valid) {
                    break;
                }

                if (!blockRequirement.getBlockPlacement().orientationMatches(rotationTuple) || !blockRequirement.getBlockPlacement().rotationMatches(rotationTuple)) {
                    continue;
                }

                if (blockRequirement.getDirection() == 0 || blockRequirement.getDirection() == direction) {
                    for (RequirementDetail requirementDetail : blockRequirement.getRequirementDetails()) {
                        if (!requirementDetail.isValidWithIgnore(world, x, y, z)) {
                            valid = false;
                            break;
                        }
                    }
                }
            }
        }

        //Connected transporter is blocked or processing
        KineticComponent kineticComponent = BlockUtil.getKineticComponentBlock(world, x, y, z);
        RotationTuple rotationTuple = BlockUtil.getBlockRotationTuple(world, x, y, z);
        if (rotationTuple != null) {
            ConnectedTransporter connectedTransporter = getValidConnectedTransporter(world, x, y, z, kineticComponent, rotationTuple);
            // Nothing connected, or a connected block without an ItemTransportComponent, leaves
            // the result to the requirement check alone.
            if (connectedTransporter.component() == null || connectedTransporter.position() == null) {
                return valid;
            }

            if (connectedTransporter.component().isBlocked() || connectedTransporter.component().isProcessing()) {
                valid = false;
            }
        }

        return valid;
    }

    /**
     * Returns a horizontal push along one axis chosen by yaw: None and OneEighty push along X with
     * the direction negated, and Ninety and TwoSeventy push along Z with the direction as is. A
     * zone whose direction does not match gets a zero vector, as does a kinetic transporter
     * without a component.
     */
    public Vector3d calculateVelocity(ItemTransportZone itemTransportZone, RotationTuple rotationTuple, float dt, @Nullable KineticComponent kineticComponent) {
        Vector3d velocity = new Vector3d(0, 0, 0);
        if (isRequiresKineticEnergy()) {
            if (kineticComponent == null) {
                return velocity;
            }

            int direction = kineticComponent.getSpeed() > 0 ? 1 : -1;
            if (itemTransportZone.getDirection() == 0 || direction == itemTransportZone.getDirection()) {
                // A fraction from 0 to 1, so the force runs from the base to the max force.
                float speedPercentage = Math.abs(kineticComponent.getSpeedFactor()) / Math.abs(kineticComponent.getMaxFactorSpeed());
                float currentForce = (speedPercentage * (itemTransportZone.getMaxEntityForcePower() - itemTransportZone.getEntityForcePower())) + itemTransportZone.getEntityForcePower();

                boolean isXAxis = switch (rotationTuple.yaw()) {
                    case None, OneEighty -> true;
                    case Ninety, TwoSeventy -> false;
                };

                double forceMagnitude = currentForce * dt;

                if (isXAxis) {
                    forceMagnitude *= direction * -1;
                } else {
                    forceMagnitude *= direction;
                }

                velocity = isXAxis ? new Vector3d(forceMagnitude, 0, 0) : new Vector3d(0, 0, forceMagnitude);
            }
        } else {
            // The non-kinetic branch uses the zone's base force unscaled and the first matching
            // config's default direction, or 1.
            int direction = 1;
            if (getTransporterConfig() != null) {
                for (TransporterConfig config : getTransporterConfig()) {
                    if (config.isValid() && config.getBlockPlacement().orientationMatches(rotationTuple) && config.getBlockPlacement().rotationMatches(rotationTuple)) {
                        direction = config.getDefaultDirection();
                        break;
                    }
                }
            }

            if (itemTransportZone.getDirection() == 0 || direction == itemTransportZone.getDirection()) {
                float currentForce = itemTransportZone.getEntityForcePower();

                boolean isXAxis = switch (rotationTuple.yaw()) {
                    case None, OneEighty -> true;
                    case Ninety, TwoSeventy -> false;
                };

                double forceMagnitude = currentForce * dt;

                if (isXAxis) {
                    forceMagnitude *= direction * -1;
                } else {
                    forceMagnitude *= direction;
                }

                velocity = isXAxis ? new Vector3d(forceMagnitude, 0, 0) : new Vector3d(0, 0, forceMagnitude);
            }
        }

        return velocity;
    }

    /**
     * Like calculateVelocity, but with a fixed magnitude of 0.5 and no dt or force power, so only
     * axis and sign carry information. For example, a yaw of Ninety and direction -1 give (0, 0,
     * -0.5).
     */
    public Vector3d calculateDefaultVelocity(ItemTransportZone itemTransportZone, RotationTuple rotationTuple, @Nullable KineticComponent kineticComponent) {
        Vector3d velocity = new Vector3d(0, 0, 0);
        if (isRequiresKineticEnergy()) {
            if (kineticComponent == null) {
                return velocity;
            }

            int direction = kineticComponent.getSpeed() > 0 ? 1 : -1;
            if (itemTransportZone.getDirection() == 0 || direction == itemTransportZone.getDirection()) {
                boolean isXAxis = switch (rotationTuple.yaw()) {
                    case None, OneEighty -> true;
                    case Ninety, TwoSeventy -> false;
                };

                double forceMagnitude;

                if (isXAxis) {
                    forceMagnitude = 0.5 * (direction * -1);
                } else {
                    forceMagnitude = 0.5 * direction;
                }

                velocity = isXAxis ? new Vector3d(forceMagnitude, 0, 0) : new Vector3d(0, 0, forceMagnitude);
            }
        } else {
            int direction = 1;
            if (getTransporterConfig() != null) {
                for (TransporterConfig config : getTransporterConfig()) {
                    if (config.isValid() && config.getBlockPlacement().orientationMatches(rotationTuple) && config.getBlockPlacement().rotationMatches(rotationTuple)) {
                        direction = config.getDefaultDirection();
                        break;
                    }
                }
            }

            if (itemTransportZone.getDirection() == 0 || direction == itemTransportZone.getDirection()) {
                boolean isXAxis = switch (rotationTuple.yaw()) {
                    case None, OneEighty -> true;
                    case Ninety, TwoSeventy -> false;
                };

                double forceMagnitude;

                if (isXAxis) {
                    forceMagnitude = 0.5 * (direction * -1);
                } else {
                    forceMagnitude = 0.5 * direction;
                }

                velocity = isXAxis ? new Vector3d(forceMagnitude, 0, 0) : new Vector3d(0, 0, forceMagnitude);
            }
        }

        return velocity;
    }

    /**
     * Runs as one deferred task. Output controllers go first: each active one is moved, and one
     * that cannot move is deactivated. If the last tried did not move, the first output controller
     * that can move becomes active. Input controllers get the same treatment only if no output
     * moved and neither this transporter nor its container is processing.
     */
    public void moveClaimedItems(World world, int x, int y, int z, float dt, KineticComponent kineticComponent, RotationTuple rotationTuple) {
        world.execute(() -> {
            ProcessingContainer processingContainer = BlockUtil.getProcessingContainerBlock(world, x, y, z);
            boolean itemMoved = false;

            if (getOutputItemControllers() != null) {
                for (ItemController outputController : getOutputItemControllers()) {
                    if (!outputController.isActive()) {
                        continue;
                    }

                    // itemMoved is overwritten on each pass, so after the loop it holds only the
                    // result of the last active controller tried.
                    itemMoved = moveClaimedItem(world, x, y, z, outputController, dt, kineticComponent, rotationTuple, "Output", processingContainer);
                    if (!itemMoved) {
                        outputController.setActive(false);
                    }
                }

                if (!itemMoved) {
                    for (ItemController outputController : getOutputItemControllers()) {
                        itemMoved = moveClaimedItem(world, x, y, z, outputController, dt, kineticComponent, rotationTuple, "Output", processingContainer);
                        if (itemMoved) {
                            outputController.setActive(true);
                            break;
                        }
                    }
                }
            }

            boolean pContainerProcessing = false;
            if (processingContainer != null) {
                pContainerProcessing = processingContainer.isProcessing();
            }

            // Outputs take priority: input items wait while an output item is moving or while
            // either processing flag is set.
            if (!itemMoved && !isProcessing() && !pContainerProcessing && getItemControllers() != null) {
                for (ItemController controller : getItemControllers()) {
                    if (!controller.isActive()) {
                        continue;
                    }

                    itemMoved = moveClaimedItem(world, x, y, z, controller, dt, kineticComponent, rotationTuple, "Input", processingContainer);
                    if (!itemMoved) {
                        controller.setActive(false);
                    }
                }

                if (!itemMoved) {
                    for (ItemController controller : getItemControllers()) {
                        itemMoved = moveClaimedItem(world, x, y, z, controller, dt, kineticComponent, rotationTuple, "Input", processingContainer);
                        if (itemMoved) {
                            controller.setActive(true);
                            break;
                        }
                    }
                }
            }
        });
    }

    /**
     * Advances one bound display toward its zone's end point and returns true when it moved. It
     * returns false for an unbound controller, a missing entity or transform, or an item held back
     * before the end half. An entity outside every matching zone is removed in a deferred task,
     * and its controller keeps its binding here.
     */
    public boolean moveClaimedItem(World world, int x, int y, int z, ItemController itemController, float dt, KineticComponent kineticComponent, RotationTuple rotationTuple, String containerType, ProcessingContainer processingContainer) {
        Store<EntityStore> entityStore = world.getEntityStore().getStore();
        if (entityStore == null) {
            return false;
        }

        if (isRequiresKineticEnergy() && kineticComponent == null) {
            return false;
        }

        if (itemController.getSlot() != -1) {
            Ref<EntityStore> entityRef = itemController.getEntityRef(world);
            if (entityRef == null || !entityRef.isValid()) {
                return false;
            }

            TransformComponent transformComponent = entityStore.getComponent(entityRef, TransformComponent.getComponentType());
            if (transformComponent == null) {
                return false;
            }

            // Without kinetic energy this starts at 1 and is then replaced by the zone's item
            // movement power; with it, the kinetic speed factor is used as is.
            float speedFactor = 1;
            if (isRequiresKineticEnergy()) {
                speedFactor = kineticComponent.getSpeedFactor();
            }

            ItemTransportZone itemTransportZone = getValidTransportZone(x, y, z, kineticComponent, transformComponent.getPosition(), rotationTuple);
            if (itemTransportZone == null) {
                //Remove entity
                world.execute(() -> EntityUtil.safeRemoveEntity(entityStore, entityRef));
                return false;
            }

            if (!isRequiresKineticEnergy()) {
                speedFactor = itemTransportZone.getItemMovementPower();
            }

            // Start and end points are block-relative and turned into world positions without any
            // rotation; zones are instead selected per placement.
            Vector3d worldOrigin = BlockUtil.getWorldPosition(x, y, z, itemTransportZone.getStartPoint());
            Vector3d worldEnd = BlockUtil.getWorldPosition(x, y, z, itemTransportZone.getEndPoint());

            double realOriginDistance = transformComponent.getPosition().distance(worldOrigin);
            double realEndDistance = transformComponent.getPosition().distance(worldEnd);

            // Closer to the end than to the start, for example start x 10, end x 12 and position
            // 11.2, the item must clear the input block, the requirements and a dry-run transfer,
            // or it stops until they pass.
            if (realEndDistance < realOriginDistance) {
                if (containerType.equalsIgnoreCase("Input") && isBlocked()) {
                    return false;
                }

                if (!movingRequirementsMet(world, x, y, z)) {
                    return false;
                }

                if (!simulateTransferItemToTransporter(world, x, y, z, kineticComponent, rotationTuple, itemController, containerType)) {
                    return false;
                }
            }

            double totalXDistance = worldEnd.x - worldOrigin.x;
            double remainingXDistance = worldEnd.x - transformComponent.getPosition().x;
            double nextX;
            // A path with no X extent snaps X to the end coordinate; Z below follows the same
            // rule.
            if (totalXDistance == 0) {
                nextX = worldEnd.x;
            } else {
                // The progress fraction is advanced by speedFactor × dt and capped at 1. For
                // example, origin 10, end 12 and x 10.5 give remaining 0.75 and progress 0.25;
                // with speed 1 and dt 0.05 the new progress is 0.3, so x becomes 10.6.
                double remainingXPercent = remainingXDistance / totalXDistance;
                double nextXPercent = Math.min(1f, (1f - remainingXPercent) + (speedFactor * dt));
                nextX = worldOrigin.x + (nextXPercent * totalXDistance);
            }

            double totalZDistance = worldEnd.z - worldOrigin.z;
            double remainingZDistance = worldEnd.z - transformComponent.getPosition().z;
            double nextZ;
            if (totalZDistance == 0) {
                nextZ = worldEnd.z;
            } else {
                double remainingZPercent = remainingZDistance / totalZDistance;
                double nextZPercent = Math.min(1f, (1f - remainingZPercent) + (speedFactor * dt));
                nextZ = worldOrigin.z + (nextZPercent * totalZDistance);
            }

            // Y is always set to the end point's height, since travel only happens in the
            // horizontal plane.
            Vector3d newEntityPosition = new Vector3d(nextX, worldEnd.y, nextZ);
            transformComponent.setPosition(newEntityPosition);

            // Only an exact match with the end point triggers the hand-off, which then runs in its
            // own task after this call returns true.
            if (newEntityPosition.equals(worldEnd)) {
                transferItemToTransporter(world, x, y, z, kineticComponent, rotationTuple, itemController, itemTransportZone, containerType, processingContainer);
            }

            return true;
        }
        return false;
    }

    /**
     * Final step of a claimed item at the end point, run as a deferred task. A connected
     * processing container, or a display that connects to transporters, receives the stack. A
     * connected position without either gets a default launch, and no connection at all gets a
     * zone launch.
     */
    public void transferItemToTransporter(World world, int x, int y, int z, @Nullable KineticComponent kineticComponent, @Nonnull RotationTuple rotationTuple, ItemController itemController, ItemTransportZone itemTransportZone, String containerType, ProcessingContainer processingContainer) {
        // Everything is checked again inside the task because the entity, its claim or the
        // containers may have changed since it was queued. The claim must still name this block as
        // parent.
        world.execute(() -> {
            Store<EntityStore> entityStore = world.getEntityStore().getStore();
            if (entityStore == null) {
                return;
            }

            if (itemController == null) {
                return;
            }

            Ref<EntityStore> entityRef = itemController.getEntityRef(world);
            if (entityRef == null || !entityRef.isValid()) {
                return;
            }

            ItemComponent itemComponent = entityStore.getComponent(entityRef, ItemComponent.getComponentType());
            if (itemComponent == null) {
                return;
            }

            ItemStack itemStack = itemComponent.getItemStack();
            if (itemStack == null) {
                return;
            }

            ConveyorClaimComponent conveyorClaimComponent = entityStore.getComponent(entityRef, ConveyorClaimComponent.getComponentType());
            if (conveyorClaimComponent == null) {
                return;
            }

            if (!conveyorClaimComponent.getParentPosition().equals(new Vector3i(x, y, z))) {
                return;
            }

            ProcessingContainer originProcessingContainer = BlockUtil.getProcessingContainerBlock(world, x, y, z);
            if (originProcessingContainer == null) {
                return;
            }

            boolean result = false;
            ConnectedTransporter connectedTransporter = getValidConnectedTransporter(world, x, y, z, kineticComponent, rotationTuple);
            if (connectedTransporter.position() != null) {
                // A busy target, or a target container that is processing, leaves the item at the
                // end point; moveClaimedItem retries on later ticks.
                if (connectedTransporter.component() != null && (connectedTransporter.component().isBlocked() || connectedTransporter.component().isProcessing())) {
                    return;
                }

                ProcessingContainer targetProcessingContainer = BlockUtil.getProcessingContainerBlock(world, connectedTransporter.position().x, connectedTransporter.position().y, connectedTransporter.position().z);
                if (targetProcessingContainer != null && targetProcessingContainer.isProcessing()) {
                    return;
                }

                ContainerDisplayComponent targetContainerDisplay = BlockUtil.getContainerDisplayBlock(world, connectedTransporter.position().x, connectedTransporter.position().y, connectedTransporter.position().z);
                ItemContainerBlock targetItemContainerBlock = BlockUtil.getItemContainerComponentBlock(world, connectedTransporter.position().x, connectedTransporter.position().y, connectedTransporter.position().z);

                SimpleItemContainer targetContainer = null;
                // A processing container at the target receives the stack in its input. Otherwise
                // a display there that connects to transporters receives it in its
                // ItemContainerBlock.
                if (targetProcessingContainer != null) {
                    targetContainer = targetProcessingContainer.getInputContainer();
                } else if (targetContainerDisplay != null && targetContainerDisplay.isConnectsToTransporters() && targetItemContainerBlock != null) {
                    targetContainer = targetItemContainerBlock.getItemContainer();
                }

                if (targetContainer != null) {
                    if (containerType.equalsIgnoreCase("Input")) {
                        transferItem(world, connectedTransporter.position(), rotationTuple, originProcessingContainer.getInputContainer(), targetContainer, itemController, itemStack, connectedTransporter.component());
                    } else if (containerType.equalsIgnoreCase("Output")) {
                        transferItem(world, connectedTransporter.position(), rotationTuple, originProcessingContainer.getOutputContainer(), targetContainer, itemController, itemStack, connectedTransporter.component());
                    }

                    // Returns whether or not transferItem succeeded. transferItem resets the
                    // controller itself on success, and on failure the item stays for a later
                    // attempt.
                    return;
                }

                // A connected position without a container to take the item launches it with the
                // fixed default force.
                if (containerType.equalsIgnoreCase("Input")) {
                    // defaultLaunchItem returns false without a kinetic component, so on a
                    // non-kinetic transporter the item stays at the end point in this case.
                    result = defaultLaunchItem(world, x, y, z, entityStore, originProcessingContainer.getInputContainer(), itemController.getSlot(), kineticComponent, itemTransportZone);
                    if (result) {
                        originProcessingContainer.getInputContainer().removeItemStackFromSlot(itemController.getSlot());
                    }
                } else if (containerType.equalsIgnoreCase("Output")) {
                    result = defaultLaunchItem(world, x, y, z, entityStore, originProcessingContainer.getOutputContainer(), itemController.getSlot(), kineticComponent, itemTransportZone);
                    if (result) {
                        originProcessingContainer.getOutputContainer().removeItemStackFromSlot(itemController.getSlot());
                    }
                }
            } else {
                // No connection at all: the stack is dropped with the zone's own force, and the
                // slot is emptied only if the launch succeeded.
                if (containerType.equalsIgnoreCase("Input")) {
                    result = launchItem(world, x, y, z, entityStore, originProcessingContainer.getInputContainer(), itemController.getSlot(), kineticComponent, itemTransportZone);
                    if (result) {
                        originProcessingContainer.getInputContainer().removeItemStackFromSlot(itemController.getSlot());
                    }
                } else if (containerType.equalsIgnoreCase("Output")) {
                    result = launchItem(world, x, y, z, entityStore, originProcessingContainer.getOutputContainer(), itemController.getSlot(), kineticComponent, itemTransportZone);
                    if (result) {
                        originProcessingContainer.getOutputContainer().removeItemStackFromSlot(itemController.getSlot());
                    }
                }
            }

            // After a launch the container's slot state is reset and the display is marked for
            // removal. A failed launch clears the controller only when its entity has already
            // vanished.
            if (result) {
                originProcessingContainer.resetSlot(containerType, itemController.getSlot());
                clearClaimedItems(world, itemController, entityStore);
            } else {
                Ref<EntityStore> updatedEntityRef = itemController.getEntityRef(world);
                if (updatedEntityRef == null || !updatedEntityRef.isValid()) {
                    clearClaimedItems(world, itemController, entityStore);
                }
            }
        });
    }

    /**
     * Moves the slot's stack into the first empty target slot and never merges into occupied
     * slots. On success, the same entity is passed to the connected transporter with
     * itemTransferred set (or to a display there that connects to transporters; with neither,
     * the entity is marked for removal), and this controller is reset.
     */
    public void transferItem(World world, Vector3i targetPosition, RotationTuple rotationTuple, SimpleItemContainer originContainer, SimpleItemContainer targetItemContainer, ItemController itemController, ItemStack itemStack, ItemTransportComponent connectedTransporter) {
        // The origin slot must still hold a stack with the entity's item id (ignoring case), so a
        // display that no longer matches its slot moves nothing.
        ItemStack slotItemStack = originContainer.getItemStack(itemController.getSlot());
        if (slotItemStack == null) {
            return;
        }

        if (!slotItemStack.getItemId().equalsIgnoreCase(itemStack.getItemId())) {
            return;
        }

        //Transfer to target container
        for (short i = 0; i < targetItemContainer.getCapacity(); i++) {
            ItemStack targetItemStack = targetItemContainer.getItemStack(i);
            if (targetItemStack == null) {
                MoveTransaction<SlotTransaction> moveTransaction = originContainer.moveItemStackFromSlotToSlot(itemController.getSlot(), itemStack.getQuantity(), targetItemContainer, i, false);
                if (moveTransaction.succeeded()) {
                    ContainerDisplayComponent targetContainerDisplay = BlockUtil.getContainerDisplayBlock(world, targetPosition.x, targetPosition.y, targetPosition.z);
                    if (connectedTransporter != null) {
                        // The receiving transporter adopts the same entity through this
                        // controller's persistentRef, so this has to run before reset clears that
                        // ref.
                        connectedTransporter.claimEntity(world, targetPosition.x, targetPosition.y, targetPosition.z, rotationTuple, itemController.getPersistentRef(), i, true);
                    } else if (targetContainerDisplay != null && targetContainerDisplay.isConnectsToTransporters()) {
                        targetContainerDisplay.claimTransferredEntity(world, targetPosition.x, targetPosition.y, targetPosition.z, itemController.getPersistentRef(), i);
                    } else {
                        // Nothing there shows the entity, and its stack is now in the target
                        // container, so it goes.
                        Ref<EntityStore> entityRef = itemController.getEntityRef(world);
                        if (entityRef != null && entityRef.isValid()) {
                            world.getEntityStore().getStore().ensureComponent(entityRef, OrbitechEntityRemoveRequestComponent.getComponentType());
                        }
                    }
                    // Reached only after the first successful move. If every target slot is
                    // occupied, nothing changes and the controller stays bound.
                    itemController.reset();
                    return;
                }
            }
        }
    }

    /**
     * Dry run of transferItemToTransporter's checks, used before an item enters the end half,
     * without touching containers or entities. With no connection, or a connected block without an
     * ItemTransportComponent, it answers true, so the item may finish its path and be launched.
     */
    public boolean simulateTransferItemToTransporter(World world, int x, int y, int z, @Nullable KineticComponent kineticComponent, @Nonnull RotationTuple rotationTuple, ItemController itemController, String containerType) {
        boolean valid = false;
        Store<EntityStore> entityStore = world.getEntityStore().getStore();
        if (entityStore == null) {
            return valid;
        }

        if (itemController == null) {
            return valid;
        }

        Ref<EntityStore> entityRef = itemController.getEntityRef(world);
        if (entityRef == null || !entityRef.isValid()) {
            return valid;
        }

        ItemComponent itemComponent = entityStore.getComponent(entityRef, ItemComponent.getComponentType());
        if (itemComponent == null) {
            return valid;
        }

        ItemStack itemStack = itemComponent.getItemStack();
        if (itemStack == null) {
            return valid;
        }

        ConveyorClaimComponent conveyorClaimComponent = entityStore.getComponent(entityRef, ConveyorClaimComponent.getComponentType());
        if (conveyorClaimComponent == null) {
            return valid;
        }

        if (!conveyorClaimComponent.getParentPosition().equals(new Vector3i(x, y, z))) {
            return valid;
        }

        ProcessingContainer originProcessingContainer = BlockUtil.getProcessingContainerBlock(world, x, y, z);
        if (originProcessingContainer == null) {
            return valid;
        }

        ConnectedTransporter connectedTransporter = getValidConnectedTransporter(world, x, y, z, kineticComponent, rotationTuple);
        if (connectedTransporter.position() != null) {
            if (connectedTransporter.component() != null) {
                if (connectedTransporter.component().isBlocked() || connectedTransporter.component().isProcessing()) {
                    return valid;
                }

                ProcessingContainer targetProcessingContainer = BlockUtil.getProcessingContainerBlock(world, connectedTransporter.position().x, connectedTransporter.position().y, connectedTransporter.position().z);
                if (targetProcessingContainer != null && targetProcessingContainer.isProcessing()) {
                    return valid;
                }

                ContainerDisplayComponent targetContainerDisplay = BlockUtil.getContainerDisplayBlock(world, connectedTransporter.position().x, connectedTransporter.position().y, connectedTransporter.position().z);

                SimpleItemContainer targetContainer = null;
                if (targetProcessingContainer != null) {
                    targetContainer = targetProcessingContainer.getInputContainer();
                } else if (targetContainerDisplay != null && targetContainerDisplay.isConnectsToTransporters()) {
                    ItemContainerBlock itemContainerBlock = BlockUtil.getItemContainerComponentBlock(world, connectedTransporter.position().x, connectedTransporter.position().y, connectedTransporter.position().z);
                    if (itemContainerBlock != null) {
                        targetContainer = itemContainerBlock.getItemContainer();
                    }
                }

                // A connected transporter with neither an own processing container nor a
                // connecting display cannot take the item, so the item waits.
                if (targetContainer == null) {
                    return valid;
                }

                if (containerType.equalsIgnoreCase("Input")) {
                    valid = simulateTransferItem(originProcessingContainer.getInputContainer(), targetContainer, itemController, itemStack);
                } else if (containerType.equalsIgnoreCase("Output")) {
                    valid = simulateTransferItem(originProcessingContainer.getOutputContainer(), targetContainer, itemController, itemStack);
                }
            } else {
                valid = true;
            }
        } else {
            valid = true;
        }

        return valid;
    }

    /**
     * True when the origin slot still matches the entity's item id and the target has at least one
     * empty slot; it mirrors transferItem's search without calling the move.
     */
    public boolean simulateTransferItem(ItemContainer originItemContainer, SimpleItemContainer targetItemContainer, ItemController itemController, ItemStack itemStack) {
        ItemStack slotItemStack = originItemContainer.getItemStack(itemController.getSlot());
        if (slotItemStack == null) {
            return false;
        }

        if (!slotItemStack.getItemId().equalsIgnoreCase(itemStack.getItemId())) {
            return false;
        }

        //Look for an empty slot in the target container
        for (short i = 0; i < targetItemContainer.getCapacity(); i++) {
            ItemStack targetItemStack = targetItemContainer.getItemStack(i);
            if (targetItemStack == null) {
                return true;
            }
        }

        return false;
    }

    /**
     * Drops the slot's stack as a new free item at the zone's end point. An empty slot counts as
     * success with nothing spawned, so the caller still releases the controller.
     */
    public boolean launchItem(World world, int x, int y, int z, Store<EntityStore> entityStore, SimpleItemContainer itemContainer, short slot, @Nullable KineticComponent kineticComponent, ItemTransportZone itemTransportZone) {
        boolean result = false;

        RotationTuple rotationTuple = BlockUtil.getBlockRotationTuple(world, x, y, z);
        if (rotationTuple == null) {
            return result;
        }

        if (itemTransportZone == null) {
            return result;
        }

        ItemStack itemStack = itemContainer.getItemStack(slot);
        if (itemStack != null) {
            // Clears the display flag on the container's stack before it is dropped, so the
            // launched drop no longer shows as a display.
            itemStack.setOverrideDroppedItemAnimation(false);

            // Uses a fixed dt of 0.033, multiplies the horizontal parts by 10 and sets Y to 5. For
            // example, a non-kinetic zone with force 1, a yaw of Ninety and direction 1 gives (0,
            // 5, 0.33).
            Vector3d launchForce = calculateVelocity(itemTransportZone, rotationTuple, 0.033f, kineticComponent);
            launchForce.x *= 10;
            launchForce.y = 5;
            launchForce.z *= 10;

            Holder<EntityStore> itemHolder = ItemComponent.generateItemDrop(entityStore, itemStack, BlockUtil.getWorldPosition(x, y, z, itemTransportZone.getEndPoint()), Rotation3f.ZERO, (float) launchForce.x, (float) launchForce.y, (float) launchForce.z);
            if (itemHolder != null) {
                entityStore.addEntity(itemHolder, AddReason.SPAWN);

                result = true;
            }
        } else {
            result = true;
        }

        return result;
    }

    /**
     * Launch for a connected block that cannot take items. It needs the block's kinetic component
     * only for its speed sign and otherwise returns false; an empty slot again counts as success.
     */
    public boolean defaultLaunchItem(World world, int x, int y, int z, Store<EntityStore> entityStore, SimpleItemContainer itemContainer, short slot, @Nullable KineticComponent kineticComponent, ItemTransportZone itemTransportZone) {
        boolean result = false;

        if (kineticComponent == null) {
            return result;
        }

        RotationTuple rotationTuple = BlockUtil.getBlockRotationTuple(world, x, y, z);
        if (rotationTuple == null) {
            return result;
        }

        if (itemTransportZone == null) {
            return result;
        }

        ItemStack itemStack = itemContainer.getItemStack(slot);
        if (itemStack != null) {
            itemStack.setOverrideDroppedItemAnimation(false);

            // A throwaway component with speed 1 or -1 (0 maps to -1) carries only the sign into
            // calculateDefaultVelocity.
            KineticComponent defaultKineticComponent = new KineticComponent();
            defaultKineticComponent.setSpeed(kineticComponent.getSpeed() > 0 ? 1 : -1);
            defaultKineticComponent.setMaxSpeed(1);
            Vector3d launchForce = calculateDefaultVelocity(itemTransportZone, rotationTuple, defaultKineticComponent);

            // Any non-zero horizontal part becomes ±1.5, so only its sign matters. For example,
            // (-0.5, 0, 0) becomes (-1.5, 5, 0).
            if (launchForce.x > 0) {
                launchForce.x = 1.5;
            } else if (launchForce.x < 0) {
                launchForce.x = -1.5;
            }

            if (launchForce.z > 0) {
                launchForce.z = 1.5;
            } else if (launchForce.z < 0) {
                launchForce.z = -1.5;
            }

            launchForce.y = 5;

            Holder<EntityStore> itemHolder = ItemComponent.generateItemDrop(entityStore, itemStack, BlockUtil.getWorldPosition(x, y, z, itemTransportZone.getEndPoint()), Rotation3f.ZERO, (float) launchForce.x, (float) launchForce.y, (float) launchForce.z);
            if (itemHolder != null) {
                entityStore.addEntity(itemHolder, AddReason.SPAWN);

                result = true;
            }
        } else {
            result = true;
        }

        return result;
    }

    /**
     * Direction used for zone and connection lookup. With kinetic energy required and present, a
     * speed of 0 counts as 1 here, unlike the > 0 checks elsewhere in this class. Otherwise the
     * first valid config matching the rotation decides, falling back to 1.
     */
    public int getValidDirection(@Nullable KineticComponent kineticComponent, @Nonnull RotationTuple rotationTuple) {
        int direction = 1;
        if (isRequiresKineticEnergy() && kineticComponent != null) {
            direction = kineticComponent.getSpeed() >= 0 ? 1 : -1;
        } else if (getTransporterConfig() != null) {
            for (TransporterConfig config : getTransporterConfig()) {
                if (config.isValid() && config.getBlockPlacement().orientationMatches(rotationTuple) && config.getBlockPlacement().rotationMatches(rotationTuple)) {
                    direction = config.getDefaultDirection();
                    break;
                }
            }
        }

        return direction;
    }

    /**
     * Returns the first zone in array order that is valid, matches the rotation, has direction 0
     * or the current direction, and has a box containing the position. null means the position is
     * outside every usable zone.
     */
    @Nullable
    public ItemTransportZone getValidTransportZone(int x, int y, int z, @Nullable KineticComponent kineticComponent, @Nonnull Vector3d position, @Nonnull RotationTuple rotationTuple) {
        int direction = getValidDirection(kineticComponent, rotationTuple);

        ItemTransportZone itemTransportZone = null;
        if (getItemTransportZones() != null) {
            for (ItemTransportZone transportZone : getItemTransportZones()) {
                if (itemTransportZone != null) {
                    break;
                }

                if (!transportZone.isValid() || !transportZone.getBlockPlacement().orientationMatches(rotationTuple) || !transportZone.getBlockPlacement().rotationMatches(rotationTuple)) {
                    continue;
                }

                if (transportZone.getDirection() == 0 || transportZone.getDirection() == direction) {
                    for (WorldBox zoneBox : transportZone.getZoneBox()) {
                        if (zoneBox.isInsideZone(x, y, z, position)) {
                            itemTransportZone = transportZone;
                            break;
                        }
                    }
                }
            }
        }

        return itemTransportZone;
    }

    /**
     * Builds the horizontal rectangle spanned by the zone's start and end points. An axis with
     * zero extent accepts any coordinate and Y is ignored, so for a path along Z only Z is
     * bounded.
     */
    public boolean isInsideZonePath(int x, int y, int z, @Nullable KineticComponent kineticComponent, @Nonnull Vector3d position, @Nonnull RotationTuple rotationTuple) {
        ItemTransportZone itemTransportZone = getValidTransportZone(x, y, z, kineticComponent, position, rotationTuple);
        if (itemTransportZone == null) {
            return false;
        }

        Vector3d worldStart = BlockUtil.getWorldPosition(x, y, z, itemTransportZone.getStartPoint());
        Vector3d worldEnd = BlockUtil.getWorldPosition(x, y, z, itemTransportZone.getEndPoint());

        double minX = Math.min(worldStart.x, worldEnd.x);
        double maxX = Math.max(worldStart.x, worldEnd.x);
        double minZ = Math.min(worldStart.z, worldEnd.z);
        double maxZ = Math.max(worldStart.z, worldEnd.z);

        boolean xValid = minX == maxX || (position.x >= minX && position.x <= maxX);
        boolean zValid = minZ == maxZ || (position.z >= minZ && position.z <= maxZ);

        return xValid && zValid;
    }

    /**
     * Checks each matching connection entry's positions in order after rotating them into world
     * space, skipping ones equal to this block. The first other position ends that entry: it
     * counts as connected if it holds a processing container, or if world.getBlock there is
     * non-zero. Later matching entries can replace the position, while the component is only
     * replaced by a non-null one.
     */
    public ConnectedTransporter getValidConnectedTransporter(World world, int x, int y, int z, @Nullable KineticComponent kineticComponent, @Nonnull RotationTuple rotationTuple) {
        int direction = getValidDirection(kineticComponent, rotationTuple);

        ItemTransportComponent transportComponent = null;
        Vector3i validPosition = null;
        if (getTransporterConnections() != null) {
            for (TransporterConnection connection : getTransporterConnections()) {
                if (connection == null || connection.getConnections() == null || connection.getConnections().length == 0) {
                    continue;
                }

                if (connection.getDirection() == 0 || connection.getDirection() == direction) {
                    if (!connection.getBlockPlacement().orientationMatches(rotationTuple) || !connection.getBlockPlacement().rotationMatches(rotationTuple)) {
                        continue;
                    }

                    for (Vector3i currentPosition : connection.getConnections()) {
                        Vector3i worldPosition = BlockUtil.getWorldPosition(x, y, z, currentPosition, rotationTuple);
                        if (!worldPosition.equals(new Vector3i(x, y, z))) {
                            ProcessingContainer processingContainer = BlockUtil.getProcessingContainerBlock(world, worldPosition.x, worldPosition.y, worldPosition.z);
                            if (processingContainer != null) {
                                validPosition = worldPosition;

                                ItemTransportComponent targetTransportComponent = BlockUtil.getItemTransportComponentBlock(world, worldPosition.x, worldPosition.y, worldPosition.z);
                                if (targetTransportComponent != null) {
                                    transportComponent = targetTransportComponent;
                                }

                                break;
                            }

                            if (world.getBlock(worldPosition) != 0) {
                                validPosition = worldPosition;
                            }

                            break;
                        }
                    }
                }
            }
        }

        return new ConnectedTransporter(transportComponent, validPosition);
    }


    /**
     * Lets a player take the claimed stacks. Only entities with a Player component qualify.
     * Hotbar, storage and backpack are queued in that order, and one deferred task moves input and
     * then output stacks into each inventory in turn.
     */
    public void pickupClaimedItems(World world, int x, int y, int z, Ref<EntityStore> entityRef) {
        if (entityRef == null || !entityRef.isValid()) {
            return;
        }

        Store<EntityStore> entityStore = world.getEntityStore().getStore();
        if (entityStore == null) {
            return;
        }

        Player player = entityStore.getComponent(entityRef, Player.getComponentType());
        if (player == null) {
            return;
        }

        Queue<InventoryComponent> inventories = new ArrayDeque<>();
        InventoryComponent.Hotbar hotbarComponent = entityStore.getComponent(entityRef, InventoryComponent.Hotbar.getComponentType());
        if (hotbarComponent != null) {
            inventories.add(hotbarComponent);
        }

        InventoryComponent.Storage storageComponent = entityStore.getComponent(entityRef, InventoryComponent.Storage.getComponentType());
        if (storageComponent != null) {
            inventories.add(storageComponent);
        }

        InventoryComponent.Backpack backpackComponent = entityStore.getComponent(entityRef, InventoryComponent.Backpack.getComponentType());
        if (backpackComponent != null) {
            inventories.add(backpackComponent);
        }

        world.execute(() -> {
            while (!inventories.isEmpty()) {
                InventoryComponent current = inventories.poll();
                ItemContainer itemContainer = current.getInventory();
                if (itemContainer == null) {
                    continue;
                }

                // Looked up again per inventory. If the container is gone, the task ends and any
                // inventories still queued are skipped.
                ProcessingContainer processingContainer = BlockUtil.getProcessingContainerBlock(world, x, y, z);
                if (processingContainer == null) {
                    return;
                }

                if (processingContainer.getInputContainer() != null) {
                    pickupClaimedItems(world, itemContainer, processingContainer.getInputContainer(), "Input");
                }

                if (processingContainer.getOutputContainer() != null) {
                    pickupClaimedItems(world, itemContainer, processingContainer.getOutputContainer(), "Output");
                }
            }
        });
    }

    /**
     * Moves each stack that the target can accept as a whole and then clears the controllers bound
     * to that slot. A stack that does not fit stays with its display. Empty slots free any
     * controller still bound to them.
     */
    public void pickupClaimedItems(World world, ItemContainer targetContainer, SimpleItemContainer itemContainer, String containerType) {
        Store<EntityStore> entityStore = world.getEntityStore().getStore();
        if (entityStore == null) {
            return;
        }

        if (itemContainer != null) {
            for (short i = 0; i < itemContainer.getCapacity(); i++) {
                ItemStack itemStack = itemContainer.getItemStack(i);
                if (itemStack != null) {
                    if (targetContainer.canAddItemStack(itemStack)) {
                        MoveTransaction moveTransaction = itemContainer.moveItemStackFromSlot(i, targetContainer);
                        if (moveTransaction.succeeded()) {
                            if (containerType.equalsIgnoreCase("Input")) {
                                if (getItemControllers() != null) {
                                    for (ItemController controller : getItemControllers()) {
                                        if (controller.getSlot() != -1 && controller.getSlot() == i) {
                                            clearClaimedItems(world, controller, entityStore);
                                        }
                                    }
                                }
                            } else if (containerType.equalsIgnoreCase("Output")) {
                                if (getOutputItemControllers() != null) {
                                    for (ItemController controller : getOutputItemControllers()) {
                                        if (controller.getSlot() != -1 && controller.getSlot() == i) {
                                            clearClaimedItems(world, controller, entityStore);
                                        }
                                    }
                                }
                            }
                        }
                    }
                } else {
                    if (containerType.equalsIgnoreCase("Input")) {
                        resetControllerOnSlot(world, entityStore, getItemControllers(), i);
                    } else if (containerType.equalsIgnoreCase("Output")) {
                        resetControllerOnSlot(world, entityStore, getOutputItemControllers(), i);
                    }
                }
            }
        }
    }

    /**
     * A null array does nothing and null controllers are skipped; the -1 test matters only when
     * slot itself is -1.
     */
    public void resetControllerOnSlot(World world, Store<EntityStore> entityStore, ItemController[] controllers, short slot) {
        if (controllers == null) {
            return;
        }

        for (ItemController controller : controllers) {
            if (controller == null) {
                continue;
            }

            if (controller.getSlot() != -1 && controller.getSlot() == slot) {
                clearClaimedItems(world, controller, entityStore);
            }
        }
    }

    /**
     * Empties both containers through dropClaimedItems and then queues the clearing of every
     * controller, marking their displays for removal.
     */
    public void clearClaimedItems(World world, int x, int y, int z) {
        Store<EntityStore> entityStore = world.getEntityStore().getStore();
        if (entityStore == null) {
            return;
        }

        ProcessingContainer processingContainer = BlockUtil.getProcessingContainerBlock(world, x, y, z);
        if (processingContainer == null) {
            return;
        }

        if (processingContainer.getInputContainer() != null) {
            processingContainer.dropClaimedItems(world, x, y, z, processingContainer.getInputContainer(), entityStore);

            if (getItemControllers() != null) {
                for (ItemController controller : getItemControllers()) {
                    clearClaimedItems(world, controller, entityStore);
                }
            }
        }

        if (processingContainer.getOutputContainer() != null) {
            processingContainer.dropClaimedItems(world, x, y, z, processingContainer.getOutputContainer(), entityStore);

            if (getOutputItemControllers() != null) {
                for (ItemController outputController : getOutputItemControllers()) {
                    clearClaimedItems(world, outputController, entityStore);
                }
            }
        }
    }

    /**
     * Both the removal request and the reset run in a task, so the controller stays bound until
     * that task runs.
     */
    public void clearClaimedItems(World world, ItemController itemController, Store<EntityStore> entityStore) {
        if (itemController == null) {
            return;
        }

        world.execute(() -> {
            Ref<EntityStore> entityRef = itemController.getEntityRef(world);
            if (entityRef != null && entityRef.isValid()) {
                entityStore.ensureComponent(entityRef, OrbitechEntityRemoveRequestComponent.getComponentType());
            }

            itemController.reset();
        });
    }


    /**
     * Finds the container at the claim's parent position, optionally drops the slot's items,
     * empties the slot and resets this component's controllers for that slot number. Without
     * dropping, the entity stays in the world as a plain item with its component metadata removed.
     */
    public void clearClaimedItem(World world, int x, int y, int z, Ref<EntityStore> entityRef, ConveyorClaimComponent conveyorClaimComponent, boolean dropItem) {
        world.execute(() -> {
            Store<EntityStore> entityStore = world.getEntityStore().getStore();
            if (entityStore == null) {
                return;
            }

            ProcessingContainer processingContainer = BlockUtil.getProcessingContainerBlock(world, conveyorClaimComponent.getParentPosition().x, conveyorClaimComponent.getParentPosition().y, conveyorClaimComponent.getParentPosition().z);
            if (processingContainer == null) {
                return;
            }

            if (conveyorClaimComponent.getContainerType() != null) {
                if (conveyorClaimComponent.getContainerType().equalsIgnoreCase("Input")) {
                    if (processingContainer.getInputContainer() != null && getItemControllers() != null) {
                        if (dropItem) {
                            processingContainer.dropClaimedItemsFromSlot(world, x, y, z, processingContainer.getInputContainer(), conveyorClaimComponent.getSlot(), entityStore);
                        }
                        processingContainer.getInputContainer().removeItemStackFromSlot(conveyorClaimComponent.getSlot());
                        for (ItemController controller : getItemControllers()) {
                            if (controller != null && controller.getSlot() == conveyorClaimComponent.getSlot()) {
                                controller.reset();
                            }
                        }
                    }
                } else if (conveyorClaimComponent.getContainerType().equalsIgnoreCase("Output")) {
                    if (processingContainer.getOutputContainer() != null && getOutputItemControllers() != null) {
                        if (dropItem) {
                            processingContainer.dropClaimedItemsFromSlot(world, x, y, z, processingContainer.getOutputContainer(), conveyorClaimComponent.getSlot(), entityStore);
                        }
                        processingContainer.getOutputContainer().removeItemStackFromSlot(conveyorClaimComponent.getSlot());
                        for (ItemController controller : getOutputItemControllers()) {
                            if (controller != null && controller.getSlot() == conveyorClaimComponent.getSlot()) {
                                controller.reset();
                            }
                        }
                    }
                }
            }

            if (!dropItem && entityRef != null && entityRef.isValid()) {
                ItemComponent item = entityStore.getComponent(entityRef, ItemComponent.getComponentType());
                if (item != null) {
                    ItemStack itemStack = item.getItemStack();
                    if (itemStack != null) {
                        item.setItemStack(ItemUtil.removeItemStackComponentMetadata(itemStack).cleanCopy());
                    }
                }
            }
        });
    }
    
    public TransporterConfig[] getTransporterConfig() {
        return transporterConfig;
    }

    public void setTransporterConfig(TransporterConfig[] transporterConfig) {
        this.transporterConfig = transporterConfig;
    }

    public ItemTransportBlockRequirement[] getBlockRequirements() {
        return blockRequirements;
    }

    public void setBlockRequirements(ItemTransportBlockRequirement[] blockRequirements) {
        this.blockRequirements = blockRequirements;
    }

    public boolean isBlocked() {
        return blocked;
    }

    public void setBlocked(boolean blocked) {
        this.blocked = blocked;
    }

    public boolean isProcessing() {
        return processing;
    }

    public void setProcessing(boolean processing) {
        this.processing = processing;
    }

    public ItemController[] getOutputItemControllers() {
        return outputItemControllers;
    }

    public void setOutputItemControllers(ItemController[] outputItemControllers) {
        this.outputItemControllers = outputItemControllers;
    }

    public boolean isRequiresKineticEnergy() {
        return requiresKineticEnergy;
    }

    public void setRequiresKineticEnergy(boolean requiresKineticEnergy) {
        this.requiresKineticEnergy = requiresKineticEnergy;
    }

    public ItemTransportZone[] getItemTransportZones() {
        return itemTransportZones;
    }

    public void setItemTransportZones(ItemTransportZone[] itemTransportZones) {
        this.itemTransportZones = itemTransportZones;
    }

    public ItemController[] getItemControllers() {
        return itemControllers;
    }

    public void setItemControllers(ItemController[] itemControllers) {
        this.itemControllers = itemControllers;
    }

    public TransporterConnection[] getTransporterConnections() {
        return transporterConnections;
    }

    public void setTransporterConnections(TransporterConnection[] transporterConnections) {
        this.transporterConnections = transporterConnections;
    }

    /**
     * Resolved through the plugin's registration, so it is only valid once OrbitechPlugin.get()
     * returns the registered plugin.
     */
    @Nonnull
    public static ComponentType<ChunkStore, ItemTransportComponent> getComponentType() {
        return OrbitechPlugin.get().getItemTransportComponentType();
    }

    /**
     * Only transporterConfig gets new elements. The other arrays, including both controller
     * arrays, are the same array objects in the clone, so controller changes through one are seen
     * by the other.
     */
    @Override
    @Nullable
    public Component<ChunkStore> clone() {
        ItemTransportComponent clone = new ItemTransportComponent();
        clone.transporterConfig = transporterConfig != null ? Arrays.stream(transporterConfig).map(e -> e.clone()).toArray(TransporterConfig[]::new) : null;
        clone.blocked = blocked;
        clone.processing = processing;
        clone.itemControllers = itemControllers;
        clone.outputItemControllers = outputItemControllers;
        clone.requiresKineticEnergy = requiresKineticEnergy;
        clone.itemTransportZones = itemTransportZones;
        clone.blockRequirements = blockRequirements;
        clone.transporterConnections = transporterConnections;
        return clone;
    }

    /**
     * blocked and processing have no key, so a decoded component starts with both false. The
     * controller arrays are stored but hidden in the UI, so slot bindings and entity refs survive
     * saving and loading.
     */
    public static final BuilderCodec<ItemTransportComponent> CODEC = BuilderCodec.builder(ItemTransportComponent.class, ItemTransportComponent::new)
            .append(new KeyedCodec<>("TransporterConfig", new ArrayCodec<>(TransporterConfig.CODEC, TransporterConfig[]::new)),
                    (c, v) -> c.transporterConfig = v, c -> c.transporterConfig).documentation("Stores the config of the transporter for item claims and direction based on the placement orientation and rotation").add()
            .append(new KeyedCodec<>("ItemControllers", new ArrayCodec<>(ItemController.CODEC, ItemController[]::new)), (c, v) -> c.itemControllers = v, c -> c.itemControllers).metadata(UIDisplayMode.HIDDEN).add()
            .append(new KeyedCodec<>("OutputItemControllers", new ArrayCodec<>(ItemController.CODEC, ItemController[]::new)), (c, v) -> c.outputItemControllers = v, c -> c.outputItemControllers).metadata(UIDisplayMode.HIDDEN).add()
            .append(new KeyedCodec<>("RequiresKineticEnergy", Codec.BOOLEAN), (c, v) -> c.requiresKineticEnergy = v, c -> c.requiresKineticEnergy).documentation("Defines if the transporter requires kinetic energy to function").add()
            .append(new KeyedCodec<>("ItemTransportZones", new ArrayCodec<>(ItemTransportZone.CODEC, ItemTransportZone[]::new)), (c, v) -> c.itemTransportZones = v, c -> c.itemTransportZones).documentation("Defines the transport zones for items to be claimed and controlled.").add()
            .append(new KeyedCodec<>("BlockRequirements", new ArrayCodec<>(ItemTransportBlockRequirement.CODEC, ItemTransportBlockRequirement[]::new)), (c, v) -> c.blockRequirements = v, c -> c.blockRequirements).documentation("Defines the block requirements to move claimed entities").add()
            .append(new KeyedCodec<>("Connections", new ArrayCodec<>(TransporterConnection.CODEC, TransporterConnection[]::new)), (c, v) -> c.transporterConnections = v, c -> c.transporterConnections).documentation("Defines the transporter connections to transfer items between transporters").add()
            .build();

    /**
     * A set of RequirementDetail checks that movingRequirementsMet applies when the BlockPlacement
     * matches the block rotation and the direction fits.
     */
    public static class ItemTransportBlockRequirement {
        protected BlockPlacement blockPlacement;
        /**
         * 0 matches any direction. Other values are compared with the sign from
         * movingRequirementsMet, which is 1 when kinetic energy is not required.
         */
        protected int direction = 0;
        protected RequirementDetail[] requirementDetails;

        protected ItemTransportBlockRequirement() {

        }

        protected ItemTransportBlockRequirement(BlockPlacement blockPlacement, int direction, RequirementDetail[] requirementDetails) {
            this.blockPlacement = blockPlacement;
            this.direction = direction;
            this.requirementDetails = requirementDetails;
        }

        public BlockPlacement getBlockPlacement() {
            return blockPlacement;
        }

        public void setBlockPlacement(BlockPlacement blockPlacement) {
            this.blockPlacement = blockPlacement;
        }

        public int getDirection() {
            return direction;
        }

        public void setDirection(int direction) {
            this.direction = direction;
        }

        public RequirementDetail[] getRequirementDetails() {
            return requirementDetails;
        }

        public void setRequirementDetails(RequirementDetail[] requirementDetails) {
            this.requirementDetails = requirementDetails;
        }

        @Override
        @Nullable
        public ItemTransportBlockRequirement clone() {
            ItemTransportBlockRequirement clone = new ItemTransportBlockRequirement();
            clone.blockPlacement = blockPlacement != null ? blockPlacement.clone() : null;
            clone.direction = direction;
            // Deep-copies the placement and each detail, so edits to the clone do not reach the
            // original.
            clone.requirementDetails = requirementDetails != null ? Arrays.stream(requirementDetails).map(e -> e.clone()).toArray(RequirementDetail[]::new) : null;
            return clone;
        }

        @Override
        public String toString() {
            return "ItemTransportBlockRequirement{" +
                    "blockPlacement=" + blockPlacement +
                    ", direction=" + direction +
                    ", requirementDetails=" + Arrays.toString(requirementDetails) +
                    '}';
        }

        public static final BuilderCodec<ItemTransportBlockRequirement> CODEC = BuilderCodec.builder(ItemTransportBlockRequirement.class, ItemTransportBlockRequirement::new)
                .append(new KeyedCodec<>("BlockPlacement", BlockPlacement.CODEC), (c, v) -> c.blockPlacement = v, c -> c.blockPlacement).documentation("Stores the rotation and orientation requirements for the zone to be active.").add()
                .append(new KeyedCodec<>("Direction", Codec.INTEGER), (c, v) -> c.direction = v, c -> c.direction).documentation("Defines the kinetic direction required for this requirement to take place.\nIf kinetic energy is not required, Default direction will be used to validate the requirement.\n\nSet to 0 to accept every direction.").add()
                .append(new KeyedCodec<>("RequirementDetails", new ArrayCodec<>(RequirementDetail.CODEC, RequirementDetail[]::new)), (c, v) -> c.requirementDetails = v, c -> c.requirementDetails).documentation("Defines the requirements set for the item transporter to move entities").add()
                .build();
    }

    /**
     * One movement lane of the transporter. Claim nodes find candidates, zone boxes decide
     * membership, and start and end points define the path, with the power fields setting item and
     * entity speed.
     */
    public static class ItemTransportZone {
        protected BlockPlacement blockPlacement;
        /**
         * 0 accepts both directions; 1 or -1 must match the direction from kinetic speed or the
         * config.
         */
        protected int direction = 0;
        protected WorldBox[] zoneBox;
        protected ClaimNode[] claimNodes;
        protected Vector3d startPoint;
        protected Vector3d endPoint;
        /**
         * Progress fraction added per unit of dt when kinetic energy is not required. For example,
         * 2 crosses the path in half the accumulated dt that 1 needs.
         */
        protected float itemMovementPower = 1;
        /**
         * The whole force without kinetic energy. With kinetic energy it is the force at zero
         * speed factor, rising linearly to maxEntityForcePower at the max factor.
         */
        protected float entityForcePower = 1;
        protected float maxEntityForcePower = 1;

        protected ItemTransportZone() {

        }

        public ItemTransportZone(BlockPlacement blockPlacement, int direction, WorldBox[] zoneBox, ClaimNode[] claimNodes, Vector3d startPoint, Vector3d endPoint, float itemMovementPower, float entityForcePower, float maxEntityForcePower) {
            this.blockPlacement = blockPlacement;
            this.direction = direction;
            this.zoneBox = zoneBox;
            this.claimNodes = claimNodes;
            this.startPoint = startPoint;
            this.endPoint = endPoint;
            this.itemMovementPower = itemMovementPower;
            this.entityForcePower = entityForcePower;
            this.maxEntityForcePower = maxEntityForcePower;
        }

        /**
         * Start and end points are not checked here; only the placement, the boxes and the claim
         * nodes must be present and non-empty.
         */
        public boolean isValid() {
            if (getBlockPlacement() == null) {
                return false;
            }

            if (getZoneBox() == null || getZoneBox().length == 0) {
                return false;
            }

            if (getClaimNodes() == null || getClaimNodes().length == 0) {
                return false;
            }

            return true;
        }

        public BlockPlacement getBlockPlacement() {
            return blockPlacement;
        }

        public void setBlockPlacement(BlockPlacement blockPlacement) {
            this.blockPlacement = blockPlacement;
        }

        public int getDirection() {
            return direction;
        }

        public void setDirection(int direction) {
            this.direction = direction;
        }

        public WorldBox[] getZoneBox() {
            return zoneBox;
        }

        public void setZoneBox(WorldBox[] zoneBox) {
            this.zoneBox = zoneBox;
        }

        public ClaimNode[] getClaimNodes() {
            return claimNodes;
        }

        public void setClaimNodes(ClaimNode[] claimNodes) {
            this.claimNodes = claimNodes;
        }

        public Vector3d getStartPoint() {
            return startPoint;
        }

        public void setStartPoint(Vector3d startPoint) {
            this.startPoint = startPoint;
        }

        public Vector3d getEndPoint() {
            return endPoint;
        }

        public void setEndPoint(Vector3d endPoint) {
            this.endPoint = endPoint;
        }

        public float getItemMovementPower() {
            return itemMovementPower;
        }

        public void setItemMovementPower(float itemMovementPower) {
            this.itemMovementPower = itemMovementPower;
        }

        public float getEntityForcePower() {
            return entityForcePower;
        }

        public void setEntityForcePower(float entityForcePower) {
            this.entityForcePower = entityForcePower;
        }

        public float getMaxEntityForcePower() {
            return maxEntityForcePower;
        }

        public void setMaxEntityForcePower(float maxEntityForcePower) {
            this.maxEntityForcePower = maxEntityForcePower;
        }

        @Override
        @Nullable
        public ItemTransportZone clone() {
            ItemTransportZone clone = new ItemTransportZone();
            clone.blockPlacement = blockPlacement != null ? blockPlacement.clone() : null;
            clone.direction = direction;
            clone.zoneBox = zoneBox != null ? Arrays.stream(zoneBox).map(e -> e.clone()).toArray(WorldBox[]::new) : null;
            clone.claimNodes = claimNodes != null ? Arrays.stream(claimNodes).map(e -> e.clone()).toArray(ClaimNode[]::new) : null;
            // The start and end vectors are assigned, not copied, so the clone and the original
            // share them.
            clone.startPoint = startPoint;
            clone.endPoint = endPoint;
            clone.itemMovementPower = itemMovementPower;
            clone.entityForcePower = entityForcePower;
            clone.maxEntityForcePower = maxEntityForcePower;
            return clone;
        }

        @Override
        public String toString() {
            return "ItemTransportZone{" +
                    "blockPlacement=" + blockPlacement +
                    ", direction=" + direction +
                    ", zoneBox=" + Arrays.toString(zoneBox) +
                    ", claimNodes=" + Arrays.toString(claimNodes) +
                    ", startPoint=" + startPoint +
                    ", endPoint=" + endPoint +
                    ", itemMovementPower=" + itemMovementPower +
                    ", entityForcePower=" + entityForcePower +
                    ", maxEntityForcePower=" + maxEntityForcePower +
                    '}';
        }

        public static final BuilderCodec<ItemTransportZone> CODEC = BuilderCodec.builder(ItemTransportZone.class, ItemTransportZone::new)
                .append(new KeyedCodec<>("BlockPlacement", BlockPlacement.CODEC), (c, v) -> c.blockPlacement = v, c -> c.blockPlacement).documentation("Stores the rotation and orientation requirements for the zone to be active.").add()
                .append(new KeyedCodec<>("Direction", Codec.INTEGER), (c, v) -> c.direction = v, c -> c.direction).documentation("Defines the direction required for this zone to be active.\nSet it to 0 to accept both directions").add()
                .append(new KeyedCodec<>("ZoneBoxes", new ArrayCodec<>(WorldBox.CODEC, WorldBox[]::new)), (c, v) -> c.zoneBox = v, c -> c.zoneBox).documentation("Stores the points that define the zone world boxes where entities must be present to be or remained claimed.").add()
                .append(new KeyedCodec<>("ClaimNodes", new ArrayCodec<>(ClaimNode.CODEC, ClaimNode[]::new)), (c, v) -> c.claimNodes = v, c -> c.claimNodes).documentation("Stores the claiming nodes to read and claim entities present in the world").add()
                .append(new KeyedCodec<>("StartPoint", Vector3dUtil.CODEC), (c, v) -> c.startPoint = v, c -> c.startPoint).documentation("Stores the starting point of the zone.\n\nVertical movement is not yet supported.").add()
                .append(new KeyedCodec<>("EndPoint", Vector3dUtil.CODEC), (c, v) -> c.endPoint = v, c -> c.endPoint).documentation("Stores the end point of the zone.\n\nVertical movement is not yet supported.").add()
                .append(new KeyedCodec<>("ItemMovementPower", Codec.FLOAT), (c, v) -> c.itemMovementPower = v, c -> c.itemMovementPower).documentation("Defines the movement power used to move items\n\nIf the transporter requires kinetic energy, this acts as a multiplier").add()
                .append(new KeyedCodec<>("EntityForcePower", Codec.FLOAT), (c, v) -> c.entityForcePower = v, c -> c.entityForcePower).documentation("Defines the movement power used to move entities.\n\nIf the transporter requires kinetic energy, this is used as base force to calculate the current force using the max force and current speed").add()
                .append(new KeyedCodec<>("MaxEntityForcePower", Codec.FLOAT), (c, v) -> c.maxEntityForcePower = v, c -> c.maxEntityForcePower).documentation("Defines the max entity force power that can be applied to move entities\n\nThis is only used when kinetic energy is required").add()
                .build();
    }

    /**
     * Candidate positions for the next block, relative to this block and rotated with it. Entries
     * are filtered by placement and by direction, where 0 means any.
     */
    public static class TransporterConnection {
        protected BlockPlacement blockPlacement;
        protected int direction = 0;
        protected Vector3i[] connections;

        protected TransporterConnection() {

        }

        public TransporterConnection(BlockPlacement blockPlacement, int direction, Vector3i[] connections) {
            this.blockPlacement = blockPlacement;
            this.direction = direction;
            this.connections = connections;
        }

        public BlockPlacement getBlockPlacement() {
            return blockPlacement;
        }

        public void setBlockPlacement(BlockPlacement blockPlacement) {
            this.blockPlacement = blockPlacement;
        }

        public int getDirection() {
            return direction;
        }

        public void setDirection(int direction) {
            this.direction = direction;
        }

        public Vector3i[] getConnections() {
            return connections;
        }

        public void setConnections(Vector3i[] connections) {
            this.connections = connections;
        }

        @Override
        @Nullable
        public TransporterConnection clone() {
            TransporterConnection clone = new TransporterConnection();
            clone.blockPlacement = blockPlacement != null ? blockPlacement.clone() : null;
            clone.direction = direction;
            // The connections array is shared with the original, while the placement is
            // deep-copied.
            clone.connections = connections;
            return clone;
        }

        @Override
        public String toString() {
            return "TransporterConnection{" +
                    "blockPlacement=" + blockPlacement +
                    ", direction=" + direction +
                    ", connections=" + Arrays.toString(connections) +
                    '}';
        }

        public static final BuilderCodec<TransporterConnection> CODEC = BuilderCodec.builder(TransporterConnection.class, TransporterConnection::new)
                .append(new KeyedCodec<>("BlockPlacement", BlockPlacement.CODEC), (c, v) -> c.blockPlacement = v, c -> c.blockPlacement).documentation("Stores the rotation and orientation requirements for the connection config to be valid.").add()
                .append(new KeyedCodec<>("Direction", Codec.INTEGER), (c, v) -> c.direction = v, c -> c.direction).documentation("Stores the direction required for the connection config to be valid.\n\nIf set to 0, every direction is valid").add()
                .append(new KeyedCodec<>("Connections", new ArrayCodec<>(Vector3iUtil.CODEC, Vector3i[]::new)), (c, v) -> c.connections = v, c -> c.connections).documentation("Defines the connections for other transporters. This is used to transfer items between transporters.\n\nBlock rotation is applied to the connections.\nUse Orbitech_Debug_Cube or Orbitech_Debug_Cube_Yaw for debugging.").add()
                .build();
    }

    /**
     * Tracks one container slot and its display entity. slot -1 means unbound, persistentRef finds
     * the entity by UUID, and active marks a controller currently moving in moveClaimedItems.
     */
    public static class ItemController {
        protected short slot = -1;
        protected PersistentRef persistentRef = null;
        protected boolean active = false;

        protected ItemController() {

        }

        protected ItemController(short slot, PersistentRef persistentRef, boolean active) {
            this.slot = slot;
            this.persistentRef = persistentRef;
            this.active = active;
        }

        /**
         * Returns the controller to the unbound state that runBlockAction treats as a request to
         * scan for new items.
         */
        public void reset() {
            setActive(false);
            setSlot((short) -1);
            setPersistentRef(null);
        }

        public short getSlot() {
            return slot;
        }

        public void setSlot(short slot) {
            this.slot = slot;
        }

        public PersistentRef getPersistentRef() {
            return persistentRef;
        }

        public void setPersistentRef(PersistentRef persistentRef) {
            this.persistentRef = persistentRef;
        }

        /**
         * Resolves the entity on every call and returns null when there is no valid ref or the
         * world has no entity store, so callers still have to check isValid on the result.
         */
        @Nullable
        public Ref<EntityStore> getEntityRef(World world) {
            if (getPersistentRef() != null && getPersistentRef().isValid()) {
                Store<EntityStore> entityStore = world.getEntityStore().getStore();
                if (entityStore != null) {
                    return getPersistentRef().getEntity(entityStore);
                }
            }

            return null;
        }

        public boolean isActive() {
            return active;
        }

        public void setActive(boolean active) {
            this.active = active;
        }

        @Override
        @Nullable
        public ItemController clone() {
            ItemController clone = new ItemController();
            clone.slot = slot;
            clone.persistentRef = persistentRef;
            clone.active = active;
            return clone;
        }

        @Override
        public String toString() {
            return "ItemController{" +
                    "slot=" + slot +
                    ", persistentRef=" + persistentRef +
                    ", active=" + active +
                    '}';
        }

        public static final BuilderCodec<ItemController> CODEC = BuilderCodec.builder(ItemController.class, ItemController::new)
                .append(new KeyedCodec<>("Slot", Codec.SHORT), (c, v) -> c.slot = v, c -> c.slot).metadata(UIDisplayMode.HIDDEN).add()
                .append(new KeyedCodec<>("PersistentRef", PersistentRef.CODEC), (c, v) -> c.persistentRef = v, c -> c.persistentRef).metadata(UIDisplayMode.HIDDEN).add()
                .append(new KeyedCodec<>("Active", Codec.BOOLEAN), (c, v) -> c.active = v, c -> c.active).metadata(UIDisplayMode.HIDDEN).add()
                .build();
    }

    /**
     * Per-placement defaults for a transporter: where freshly spawned displays appear and which
     * direction applies without kinetic energy.
     */
    public static class TransporterConfig {
        protected BlockPlacement blockPlacement;
        protected Vector3d worldItemClaimPosition;
        protected int defaultDirection = 1;

        protected TransporterConfig() {

        }

        public TransporterConfig(BlockPlacement blockPlacement, Vector3d worldItemClaimPosition, int defaultDirection) {
            this.blockPlacement = blockPlacement;
            this.worldItemClaimPosition = worldItemClaimPosition;
            this.defaultDirection = defaultDirection;
        }

        /**
         * Only the placement is required; a valid config may still lack a claim position.
         */
        public boolean isValid() {
            if (getBlockPlacement() == null) {
                return false;
            }

            return true;
        }

        public BlockPlacement getBlockPlacement() {
            return blockPlacement;
        }

        public void setBlockPlacement(BlockPlacement blockPlacement) {
            this.blockPlacement = blockPlacement;
        }

        public Vector3d getWorldItemClaimPosition() {
            return worldItemClaimPosition;
        }

        public void setWorldItemClaimPosition(Vector3d worldItemClaimPosition) {
            this.worldItemClaimPosition = worldItemClaimPosition;
        }

        public int getDefaultDirection() {
            return defaultDirection;
        }

        public void setDefaultDirection(int defaultDirection) {
            this.defaultDirection = defaultDirection;
        }

        @Override
        @Nullable
        public TransporterConfig clone() {
            TransporterConfig clone = new TransporterConfig();
            clone.blockPlacement = blockPlacement != null ? blockPlacement.clone() : null;
            // The claim position vector is shared with the original, while the placement is
            // deep-copied.
            clone.worldItemClaimPosition = worldItemClaimPosition;
            clone.defaultDirection = defaultDirection;
            return clone;
        }

        @Override
        public String toString() {
            return "TransporterConfig{" +
                    "blockPlacement=" + blockPlacement +
                    ", worldItemClaimPosition=" + worldItemClaimPosition +
                    ", defaultDirection=" + defaultDirection +
                    '}';
        }

        public static final BuilderCodec<TransporterConfig> CODEC = BuilderCodec.builder(TransporterConfig.class, TransporterConfig::new)
                .append(new KeyedCodec<>("BlockPlacement", BlockPlacement.CODEC), (c, v) -> c.blockPlacement = v, c -> c.blockPlacement).documentation("Stores the rotation and orientation requirements for the transporter config to be valid.").add()
                .append(new KeyedCodec<>("WorldItemClaimPosition", Vector3dUtil.CODEC), (c, v) -> c.worldItemClaimPosition = v, c -> c.worldItemClaimPosition).documentation("Defines the position the item will be snapped to when claimed from the world.\nIf transferred by another transporter, the position will be defined by the direction and progress of that item in the target transporter.").add()
                .append(new KeyedCodec<>("DefaultDirection", Codec.INTEGER), (c, v) -> c.defaultDirection = v, c -> c.defaultDirection).documentation("Defines the default direction of the transporter for the entities to follow.\nThis is only valid if the transporter doesn't require kinetic energy to function.").add()
                .build();
    }

    /**
     * A null position means nothing is connected. A position with a null component means a block
     * that is not a transporter: one holding a processing container, or any block for which
     * world.getBlock is non-zero.
     */
    public record ConnectedTransporter(ItemTransportComponent component, Vector3i position) {

    }
}
