/*
 * Drives a chute block stored as a chunk-store component, moving items between neighbouring
 * blocks, the world and the chute's own container. Each action call first reads the chute
 * component back from the store at the given position. It stops early if the chute is blocked or
 * has no rotation, and otherwise rebuilds the filters before moving anything. runBlockAction pulls
 * from containers, bench outputs or harvestable blocks at rotated input offsets into containers or
 * benches at output offsets, then drops at most one stack from the chute's container into the
 * world. runReadItemsAction pulls dropped item entities into the chute. Every move goes through
 * validateItemStackForFilters, whose lists rebuildFilters gathers from projectors, bench recipes
 * and downstream chutes.
 */
package org.ralnevio.plugin.components;

import com.hypixel.hytale.builtin.crafting.CraftingPlugin;
import com.hypixel.hytale.builtin.crafting.component.BenchBlock;
import com.hypixel.hytale.builtin.crafting.component.CraftingManager;
import com.hypixel.hytale.builtin.crafting.component.ProcessingBenchBlock;
import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.codec.KeyedCodec;
import com.hypixel.hytale.codec.builder.BuilderCodec;
import com.hypixel.hytale.codec.codecs.array.ArrayCodec;
import com.hypixel.hytale.component.AddReason;
import com.hypixel.hytale.component.Component;
import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.component.Holder;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.RemoveReason;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.math.util.ChunkUtil;
import com.hypixel.hytale.math.vector.Rotation3f;
import com.hypixel.hytale.math.vector.Vector3iUtil;
import com.hypixel.hytale.protocol.ItemResourceType;
import com.hypixel.hytale.server.core.asset.type.blocktype.config.BlockType;
import com.hypixel.hytale.server.core.asset.type.blocktype.config.HarvestingDropType;
import com.hypixel.hytale.server.core.asset.type.blocktype.config.Rotation;
import com.hypixel.hytale.server.core.asset.type.blocktype.config.RotationTuple;
import com.hypixel.hytale.server.core.asset.type.blocktype.config.bench.Bench;
import com.hypixel.hytale.server.core.asset.type.blocktype.config.farming.FarmingData;
import com.hypixel.hytale.server.core.asset.type.item.config.CraftingRecipe;
import com.hypixel.hytale.server.core.inventory.ItemStack;
import com.hypixel.hytale.server.core.inventory.MaterialQuantity;
import com.hypixel.hytale.server.core.inventory.container.ItemContainer;
import com.hypixel.hytale.server.core.inventory.transaction.ItemStackSlotTransaction;
import com.hypixel.hytale.server.core.inventory.transaction.ItemStackTransaction;
import com.hypixel.hytale.server.core.inventory.transaction.MoveTransaction;
import com.hypixel.hytale.server.core.modules.block.BlockModule;
import com.hypixel.hytale.server.core.modules.block.components.ItemContainerBlock;
import com.hypixel.hytale.server.core.modules.entity.component.TransformComponent;
import com.hypixel.hytale.server.core.modules.entity.item.ItemComponent;
import com.hypixel.hytale.server.core.modules.interaction.BlockHarvestUtils;
import com.hypixel.hytale.server.core.modules.interaction.interaction.config.selector.Selector;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.chunk.BlockOperations;
import com.hypixel.hytale.server.core.universe.world.storage.ChunkStore;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.bson.BsonDocument;
import org.joml.Vector3d;
import org.joml.Vector3i;
import org.ralnevio.plugin.OrbitechPlugin;
import org.ralnevio.plugin.protocol.ChuteFilter;
import org.ralnevio.plugin.protocol.SlotData;
import org.ralnevio.plugin.util.BlockUtil;
import org.ralnevio.plugin.util.EntityUtil;
import org.ralnevio.plugin.util.ItemUtil;

/**
 * Its state is six arrays of block offsets relative to the chute, turned by the chute's yaw, plus
 * three switches, a cap on items per move and two filters. The filters are built at run time and
 * are not saved.
 */
public class ChuteComponent implements Component<ChunkStore> {

    /**
     * Offsets of blocks that receive items. rebuildFilters also scans them for benches, whose
     * recipes feed the processing filters, and for chutes, whose self filters are merged into
     * chuteFilter.
     */
    protected Vector3i[] outputConnections;
    /**
     * Offsets to pull items from. These can be containers or bench output slots, or harvestable
     * blocks when the position has no block ref and harvest is on.
     */
    protected Vector3i[] inputConnections;
    /**
     * Offsets where the chute drops stacks from its own container as item entities, tried in order
     * until one drop succeeds.
     */
    protected Vector3i[] itemOutputConnections;
    /**
     * Offsets around which dropped item entities are picked up, within 0.6 of each block's center.
     */
    protected Vector3i[] itemInputConnections;
    /**
     * Offsets of projector blocks whose held items become entries in the filter lists.
     */
    protected Vector3i[] projectorConnections;
    /**
     * Offsets of conveyors that must hold no items in their processing containers before the chute
     * drops anything into the world.
     */
    protected Vector3i[] conveyorConnections;
    /**
     * When true, both actions return right after the component lookup and move nothing.
     */
    protected boolean blocked = false;
    /**
     * Must be true for any item with an items metadata list to pass the filters. It is also one of
     * the conditions of the all-empty shortcut in validateItemStackForFilters.
     */
    protected boolean allowsPortableCrates = false;
    /**
     * Enables the harvest branch, which only runs for input offsets that resolve to no block ref.
     */
    protected boolean harvest = false;
    /**
     * Upper bound on how many items one transfer or world drop moves; the smaller of this and the
     * stack size is used. Example: a stack of 64 with the default 1 moves 1 item per call.
     */
    protected int itemAmount = 1;
    /**
     * Filter for outgoing transfers and world drops. It holds this chute's projector and bench
     * lists plus the item and resource-type lists of the chutes at its outputs.
     */
    protected ChuteFilter chuteFilter;
    /**
     * Filter built only from this chute's projectors and the recipes of benches at its outputs. It
     * is used when items enter this chute from the world or from itself as an output target, and
     * upstream chutes merge it into theirs.
     */
    protected ChuteFilter selfChuteFilter;

    /**
     * Saves the six connection arrays, the three switches and itemAmount under the keys below.
     * Some keys contain spaces and question marks and must match stored data exactly. The two
     * filters have no key, so a decoded chute starts with null filters.
     */
    public static final BuilderCodec<ChuteComponent> CODEC =
            BuilderCodec.builder(ChuteComponent.class, ChuteComponent::new)
                    .append(new KeyedCodec<>("InputConnections",
                                    new ArrayCodec<>(Vector3iUtil.CODEC, Vector3i[]::new)),
                            (c, v) -> c.inputConnections = v, c -> c.inputConnections)
                    .documentation("Input connections are set for the chute to take items from containers")
                    .add()
                    .append(new KeyedCodec<>("OutputConnections",
                                    new ArrayCodec<>(Vector3iUtil.CODEC, Vector3i[]::new)),
                            (c, v) -> c.outputConnections = v, c -> c.outputConnections)
                    .documentation("Output connections are set for the chute to insert items in containers on those positions")
                    .add()
                    .append(new KeyedCodec<>("ItemInputConnections",
                                    new ArrayCodec<>(Vector3iUtil.CODEC, Vector3i[]::new)),
                            (c, v) -> c.itemInputConnections = v, c -> c.itemInputConnections)
                    .documentation("Item inputs are set for the chute to take items from the world")
                    .add()
                    .append(new KeyedCodec<>("ItemOutputConnections",
                                    new ArrayCodec<>(Vector3iUtil.CODEC, Vector3i[]::new)),
                            (c, v) -> c.itemOutputConnections = v, c -> c.itemOutputConnections)
                    .documentation("Output connections are set for the chute to spawn items in the world if blocks are not present")
                    .add()
                    .append(new KeyedCodec<>("ProjectorConnections",
                                    new ArrayCodec<>(Vector3iUtil.CODEC, Vector3i[]::new)),
                            (c, v) -> c.projectorConnections = v, c -> c.projectorConnections)
                    .documentation("Projector connections are set for the chute to read projector's data and use them as filters")
                    .add()
                    .append(new KeyedCodec<>("ConveyorConnections",
                                    new ArrayCodec<>(Vector3iUtil.CODEC, Vector3i[]::new)),
                            (c, v) -> c.conveyorConnections = v, c -> c.conveyorConnections)
                    .documentation("Conveyor connections are set for the chute to read the conveyor's data and drop or not items to the world if its free.")
                    .add()
                    .append(new KeyedCodec<>("Is blocked?", Codec.BOOLEAN),
                            (c, v) -> c.blocked = v, c -> c.blocked)
                    .documentation("Determines if the chute is blocked or not. Blocked chutes will not eat or transfer items")
                    .add()
                    .append(new KeyedCodec<>("Allows portable crates?", Codec.BOOLEAN),
                            (c, v) -> c.allowsPortableCrates = v, c -> c.allowsPortableCrates)
                    .documentation("Determines if the chute interact with items marked as Portable crates that hold items inside.")
                    .add()
                    .append(new KeyedCodec<>("ItemAmount", Codec.INTEGER),
                            (c, v) -> c.itemAmount = v, c -> c.itemAmount)
                    .documentation("Determines the amount of items that the chute transfers at once")
                    .add()
                    .append(new KeyedCodec<>("Is harvest", Codec.BOOLEAN),
                            (c, v) -> c.harvest = v, c -> c.harvest)
                    .documentation("Is the chute allowed to harvest farming blocks?")
                    .add()
                    .build();

    /**
     * CODEC uses this constructor. The filters are not part of the codec and stay null until
     * rebuildFilters fills them at the start of either action.
     */
    protected ChuteComponent() {
    }

    /**
     * Null filters are replaced by a filter with six empty lists, so the isEmpty calls in
     * validateItemStackForFilters always have lists to read. The connection arrays are stored as
     * passed, not copied.
     */
    public ChuteComponent(Vector3i[] outputConnections, Vector3i[] inputConnections, Vector3i[] itemOutputConnections, Vector3i[] itemInputConnections, Vector3i[] projectorConnections, Vector3i[] conveyorConnections, boolean blocked, boolean allowsPortableCrates, int itemAmount, ChuteFilter chuteFilter, ChuteFilter selfChuteFilter, boolean harvest) {
        this.outputConnections = outputConnections;
        this.inputConnections = inputConnections;
        this.itemOutputConnections = itemOutputConnections;
        this.itemInputConnections = itemInputConnections;
        this.projectorConnections = projectorConnections;
        this.conveyorConnections = conveyorConnections;
        this.blocked = blocked;
        this.allowsPortableCrates = allowsPortableCrates;
        this.itemAmount = itemAmount;
        this.chuteFilter = (chuteFilter != null) ? chuteFilter : new ChuteFilter(new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), new ArrayList<>());
        this.selfChuteFilter = (selfChuteFilter != null) ? selfChuteFilter : new ChuteFilter(new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), new ArrayList<>());
        this.harvest = harvest;
    }

    /**
     * Accepted block input types: ItemCrate, ItemContainer, Workbench, DropList, HarvestList
     * Accepted block output types: ItemCrate, ItemContainer, Workbench
     * @param x - The x position of the chute
     * @param y - The y position of the chute
     * @param z - The z position of the chute
     * @param world - The world object that the chutes belong to
     */
    public void runBlockAction(int x, int y, int z, World world) {
        // The entity store is only used by the world drop at the end, but a missing store ends the
        // whole action before any transfer.
        Store<EntityStore> entityStore = world.getEntityStore().getStore();
        if (entityStore == null) {
            return;
        }
        Store<ChunkStore> chunkStore = world.getChunkStore().getStore();

        // A missing or invalid ref means no chute block is loaded at the position, so nothing
        // runs.
        Ref<ChunkStore> blockRef = BlockUtil.getBlockRef(world, x, y, z);
        if (blockRef == null || !blockRef.isValid()) {
            return;
        }

        // Connections and switches are read from the component found in the store at this
        // position. The filters rebuilt below are written into this instance.
        ChuteComponent chuteComponent = chunkStore.getComponent(blockRef, ChuteComponent.getComponentType());
        if (chuteComponent == null) {
            return;
        }

        if (chuteComponent.isBlocked()) {
            return;
        }

        // The yaw in this tuple turns every connection offset. Without it no target position can
        // be resolved, so the action stops.
        RotationTuple rotationTuple = BlockUtil.getBlockRotationTuple(world, x, y, z);
        if (rotationTuple == null) {
            return;
        }

        // Refreshes chuteFilter and selfChuteFilter on this instance before any transfer reads
        // them through getChuteFilter and getSelfChuteFilter below.
        rebuildFilters(x, y, z, world, chunkStore, chuteComponent, rotationTuple);

        /// Gathers items from input connections
        if (chuteComponent.getInputConnections() != null && chuteComponent.getOutputConnections() != null) {
            // Takes input items from other positions (Gathers)
            for (Vector3i currentConnection : chuteComponent.getInputConnections()) {
                // A new vector is built for each call because getRotatedPosition adds into its
                // first argument and returns it. Example: chute at (10,5,10), offset (1,0,0), yaw
                // OneEighty gives (9,5,10).
                Vector3i relativePosition = getRotatedPosition(new Vector3i(x, y, z), currentConnection, rotationTuple);
                Ref<ChunkStore> targetBlockRef = BlockUtil.getBlockRef(world, relativePosition.x, relativePosition.y, relativePosition.z);
                // Only positions with a block ref are handled as containers or benches. Each such
                // position ends with a continue below, so the harvest branch runs only when the
                // ref is null.
                if (targetBlockRef != null) {
                    ChuteIgnoreComponent chuteIgnoreComponent = chunkStore.getComponent(targetBlockRef, ChuteIgnoreComponent.getComponentType());
                    // Blocks flagged to ignore chute interaction are never pulled from.
                    if (chuteIgnoreComponent != null && chuteIgnoreComponent.isIgnoreChuteInteraction()) {
                        continue;
                    }

                    ItemCrateComponent itemCrateComponent = chunkStore.getComponent(targetBlockRef, ItemCrateComponent.getComponentType());
                    // A crate with a soul bind key is skipped as a source here, and as a target in
                    // every output loop below.
                    if (itemCrateComponent != null && itemCrateComponent.getSoulBindKey() != null) {
                        continue;
                    }

                    ItemContainerBlock itemContainerBlock = chunkStore.getComponent(targetBlockRef, ItemContainerBlock.getComponentType());
                    if (itemContainerBlock != null) {
                        // Empty source containers are skipped before scanning their slots.
                        if (itemContainerBlock.getItemContainer().isEmpty()) {
                            continue;
                        }
                        // Gets an item from the input position and attempts to send to any free (Inventory) output position (ItemContainerBlock)
                        boolean itemTransfered = false;
                        // Slots are scanned in order and the scan stops after the first slot that
                        // moves anything. Each input position therefore gives at most one transfer
                        // per call.
                        for (short i = 0; i < itemContainerBlock.getItemContainer().getCapacity(); i++) {
                            if (itemTransfered) {
                                break;
                            }
                            // Each slot is offered to the outputs in order, and the first output
                            // that accepts it ends this loop.
                            for (Vector3i currentOutputConnection : chuteComponent.getOutputConnections()) {
                                Vector3i outputRelativePosition = getRotatedPosition(new Vector3i(x, y, z), currentOutputConnection, rotationTuple);

                                /// Don't send items back to the input position
                                if (outputRelativePosition.equals(relativePosition)) {
                                    continue;
                                }

                                Ref<ChunkStore> targetOutputBlockRef = BlockUtil.getBlockRef(world, outputRelativePosition.x, outputRelativePosition.y, outputRelativePosition.z);
                                if (targetOutputBlockRef == null) {
                                    continue;
                                }

                                ChuteIgnoreComponent targetChuteIgnoreComponent = chunkStore.getComponent(targetOutputBlockRef, ChuteIgnoreComponent.getComponentType());
                                if (targetChuteIgnoreComponent != null && targetChuteIgnoreComponent.isIgnoreChuteInteraction()) {
                                    continue;
                                }

                                ItemCrateComponent outputItemCrateComponent = chunkStore.getComponent(targetOutputBlockRef, ItemCrateComponent.getComponentType());
                                if (outputItemCrateComponent != null && outputItemCrateComponent.getSoulBindKey() != null) {
                                    continue;
                                }

                                /// Transfer items to item containers (crafters, chests)
                                ItemContainerBlock targetItemContainerBlock = chunkStore.getComponent(targetOutputBlockRef, ItemContainerBlock.getComponentType());
                                if (targetItemContainerBlock != null) {
                                    // An empty slot skips only the current output. The same empty
                                    // slot is read once per output before the scan moves to the
                                    // next slot.
                                    ItemStack itemStack = itemContainerBlock.getItemContainer().getItemStack(i);
                                    if (itemStack == null) {
                                        continue;
                                    }

                                    // An output offset that resolves to the chute itself sends
                                    // items into its own container, checked against the self
                                    // filter.
                                    if (outputRelativePosition.equals(new Vector3i(x, y, z))) {
                                        /// Self target chute checks self chute component
                                        itemTransfered = fillContainerWithContainer(itemStack, itemContainerBlock.getItemContainer(), targetItemContainerBlock.getItemContainer(), getSelfChuteFilter(), i, null);
                                    } else {
                                        // -- Before transferring: Checks if the target has a chute component and the chute filter is valid for the target item stack --
                                        ChuteComponent targetChuteBlock = chunkStore.getComponent(targetOutputBlockRef, ChuteComponent.getComponentType());
                                        if (targetChuteBlock != null) {
                                            // A target chute first rebuilds its own filters from
                                            // its position and rotation, and that call writes into
                                            // the target. The item must then pass the target's
                                            // outgoing filter, which also holds the self filters
                                            // of that chute's outputs.
                                            targetChuteBlock.rebuildFilters(outputRelativePosition.x, outputRelativePosition.y, outputRelativePosition.z, world, chunkStore, targetChuteBlock, BlockUtil.getBlockRotationTuple(world, outputRelativePosition.x, outputRelativePosition.y, outputRelativePosition.z));
                                            itemTransfered = fillContainerWithContainer(itemStack, itemContainerBlock.getItemContainer(), targetItemContainerBlock.getItemContainer(), targetChuteBlock.getChuteFilter(), i, null);
                                        } else {
                                            // A plain container target, with no chute on it, uses
                                            // this chute's outgoing filter.
                                            itemTransfered = fillContainerWithContainer(itemStack, itemContainerBlock.getItemContainer(), targetItemContainerBlock.getItemContainer(), getChuteFilter(), i, null);
                                        }
                                    }
                                    if (itemTransfered) {
                                        break;
                                    }
                                    // A container target is fully handled here. A failed move goes
                                    // to the next output without checking for a bench on the same
                                    // block.
                                    continue;
                                }

                                /// Transfer items to processing containers (furnaces)
                                ProcessingBenchBlock processingBenchBlock = chunkStore.getComponent(targetOutputBlockRef, ProcessingBenchBlock.getComponentType());
                                if (processingBenchBlock != null) {
                                    ItemStack itemStack = itemContainerBlock.getItemContainer().getItemStack(i);
                                    if (itemStack == null) {
                                        continue;
                                    }

                                    // Fuel slots are tried first and input slots only if they
                                    // refuse the item. Passing the bench lets
                                    // fillContainerWithContainer accept valid fuel that the
                                    // general filter would reject.
                                    if (processingBenchBlock.getFuelContainer() != null) {
                                        itemTransfered = fillContainerWithContainer(itemStack, itemContainerBlock.getItemContainer(), processingBenchBlock.getFuelContainer(), getChuteFilter(), i, processingBenchBlock);
                                        if (!itemTransfered) {
                                            itemTransfered = fillContainerWithContainer(itemStack, itemContainerBlock.getItemContainer(), processingBenchBlock.getInputContainer(), getChuteFilter(), i, processingBenchBlock);
                                        }
                                    } else if (processingBenchBlock.getInputContainer() != null) {
                                        itemTransfered = fillContainerWithContainer(itemStack, itemContainerBlock.getItemContainer(), processingBenchBlock.getInputContainer(), getChuteFilter(), i, processingBenchBlock);
                                    }
                                    if (itemTransfered) {
                                        // After a successful move the bench is started, but only
                                        // if it holds both fuel and input and is not already
                                        // running.
                                        this.activateBench(world, outputRelativePosition.x, outputRelativePosition.y, outputRelativePosition.z, processingBenchBlock);
                                        break;
                                    }
                                }
                            }
                        }
                        // A container source never falls through to the bench-source check on the
                        // same block.
                        continue;
                    }

                    /// Gathers items from processing bench outputs
                    ProcessingBenchBlock processingBenchBlock = chunkStore.getComponent(targetBlockRef, ProcessingBenchBlock.getComponentType());
                    if (processingBenchBlock != null) {
                        // Takes items from the bench's output slots
                        if (processingBenchBlock.getOutputContainer() == null || processingBenchBlock.getOutputContainer().isEmpty()) {
                            continue;
                        }

                        boolean itemTransfered = false;
                        // Uses the same slot-then-output scan as container sources. Here every
                        // container target is checked with this chute's outgoing filter, with no
                        // special case for self or target chutes.
                        for (short i = 0; i < processingBenchBlock.getOutputContainer().getCapacity(); i++) {
                            if (itemTransfered) {
                                break;
                            }
                            for (Vector3i currentOutputConnection : chuteComponent.getOutputConnections()) {
                                Vector3i outputRelativePosition = getRotatedPosition(new Vector3i(x, y, z), currentOutputConnection, rotationTuple);

                                /// Don't send items back to the input position
                                if (outputRelativePosition.equals(relativePosition)) {
                                    continue;
                                }

                                Ref<ChunkStore> targetOutputBlockRef = BlockUtil.getBlockRef(world, outputRelativePosition.x, outputRelativePosition.y, outputRelativePosition.z);
                                if (targetOutputBlockRef == null) {
                                    continue;
                                }

                                ChuteIgnoreComponent targetChuteIgnoreComponent = chunkStore.getComponent(targetOutputBlockRef, ChuteIgnoreComponent.getComponentType());
                                if (targetChuteIgnoreComponent != null && targetChuteIgnoreComponent.isIgnoreChuteInteraction()) {
                                    continue;
                                }

                                ItemCrateComponent outputItemCrateComponent = chunkStore.getComponent(targetOutputBlockRef, ItemCrateComponent.getComponentType());
                                if (outputItemCrateComponent != null && outputItemCrateComponent.getSoulBindKey() != null) {
                                    continue;
                                }

                                /// Transfer items to item containers (crafters, chests)
                                ItemStack itemStack = processingBenchBlock.getOutputContainer().getItemStack(i);
                                if (itemStack == null) {
                                    continue;
                                }

                                ItemContainerBlock targetItemContainerBlock = chunkStore.getComponent(targetOutputBlockRef, ItemContainerBlock.getComponentType());
                                if (targetItemContainerBlock != null) {
                                    // Bench output moved into a container uses the outgoing filter
                                    // with no fuel path, since no bench is passed.
                                    itemTransfered = fillContainerWithContainer(itemStack, processingBenchBlock.getOutputContainer(), targetItemContainerBlock.getItemContainer(), getChuteFilter(), i, null);
                                    if (itemTransfered) {
                                        break;
                                    }
                                    continue;
                                }

                                /// Transfer items to processing containers (furnaces)
                                ProcessingBenchBlock targetProcessingBlock = chunkStore.getComponent(targetOutputBlockRef, ProcessingBenchBlock.getComponentType());
                                if (targetProcessingBlock != null) {
                                    if (targetProcessingBlock.getFuelContainer() != null) {
                                        // Output from one bench can feed another bench, first as
                                        // fuel and then as input. The receiving bench is the one
                                        // passed for the fuel check.
                                        itemTransfered = fillContainerWithContainer(itemStack, processingBenchBlock.getOutputContainer(), targetProcessingBlock.getFuelContainer(), getChuteFilter(), i, targetProcessingBlock);
                                        if (!itemTransfered) {
                                            itemTransfered = fillContainerWithContainer(itemStack, processingBenchBlock.getOutputContainer(), targetProcessingBlock.getInputContainer(), getChuteFilter(), i, targetProcessingBlock);
                                        }
                                    } else if (targetProcessingBlock.getInputContainer() != null) {
                                        itemTransfered = fillContainerWithContainer(itemStack, processingBenchBlock.getOutputContainer(), targetProcessingBlock.getInputContainer(), getChuteFilter(), i, targetProcessingBlock);
                                    }
                                    if (itemTransfered) {
                                        this.activateBench(world, outputRelativePosition.x, outputRelativePosition.y, outputRelativePosition.z, targetProcessingBlock);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    // Reached for any position with a block ref, even one carrying none of the
                    // handled components. Such blocks are never harvested.
                    continue;
                }

                // If no block entity is present at the given position and the chute has Harvesting enabled to harvest farming blocks
                if (isHarvest()) {
                    BlockType blockType = BlockUtil.getBlockType(world, relativePosition.x, relativePosition.y, relativePosition.z);
                    // Block types without a harvest setting in their gathering data can't be
                    // harvested.
                    if (blockType == null || blockType.getGathering() == null || blockType.getGathering().getHarvest() == null) {
                        continue;
                    }

                    // The world's gameplay config can forbid block gathering, in which case
                    // nothing is harvested.
                    if (!world.getGameplayConfig().getWorldConfig().isBlockGatheringAllowed()) {
                        continue;
                    }

                    HarvestingDropType harvestingDropType = blockType.getGathering().getHarvest();
                    // The drops are rolled once per call, before any output is chosen, from the
                    // harvest item id and drop list id with a quantity of 1.
                    List<ItemStack> itemStackList = BlockHarvestUtils.getDrops(blockType, 1, harvestingDropType.getItemId(), harvestingDropType.getDropListId());
                    long chunkIndex = ChunkUtil.indexChunkFromBlock(relativePosition.x, relativePosition.z);
                    // The chunk holding the block must be loaded. Otherwise the rolled drops are
                    // discarded and the block is left as it is.
                    Ref<ChunkStore> chunkRef = world.getChunkStore().getChunkReference(chunkIndex);
                    if (chunkRef == null) {
                        continue;
                    }

                    boolean transferAction = false;
                    // The whole drop list must fit into a single output. Outputs are tried in
                    // order, and the first one that takes all of it ends the loop.
                    for (Vector3i currentOutputConnection : chuteComponent.getOutputConnections()) {
                        Vector3i outputRelativePosition = getRotatedPosition(new Vector3i(x, y, z), currentOutputConnection, rotationTuple);

                        /// Don't send items back to the input position
                        if (outputRelativePosition.equals(relativePosition)) {
                            continue;
                        }

                        Ref<ChunkStore> targetOutputBlockRef = BlockUtil.getBlockRef(world, outputRelativePosition.x, outputRelativePosition.y, outputRelativePosition.z);
                        if (targetOutputBlockRef == null) {
                            continue;
                        }

                        ChuteIgnoreComponent targetChuteIgnoreComponent = chunkStore.getComponent(targetOutputBlockRef, ChuteIgnoreComponent.getComponentType());
                        if (targetChuteIgnoreComponent != null && targetChuteIgnoreComponent.isIgnoreChuteInteraction()) {
                            continue;
                        }

                        ItemCrateComponent outputItemCrateComponent = chunkStore.getComponent(targetOutputBlockRef, ItemCrateComponent.getComponentType());
                        if (outputItemCrateComponent != null && outputItemCrateComponent.getSoulBindKey() != null) {
                            continue;
                        }

                        /// Transfer items to item containers (crafters, chests)
                        ItemContainerBlock targetItemContainerBlock = chunkStore.getComponent(targetOutputBlockRef, ItemContainerBlock.getComponentType());
                        // A block with neither an item container nor a processing bench is passed
                        // over.
                        if (targetItemContainerBlock == null) {
                            /// Transfer items to processing containers (furnaces)
                            ProcessingBenchBlock processingBenchBlock = chunkStore.getComponent(targetOutputBlockRef, ProcessingBenchBlock.getComponentType());
                            if (processingBenchBlock == null) {
                                continue;
                            }

                            // For benches the whole list is tried against the fuel slots, then the
                            // input slots. Harvest drops are not checked against any filter.
                            if (processingBenchBlock.getFuelContainer() != null) {
                                transferAction = fillContainerWithDroplist(itemStackList, processingBenchBlock.getFuelContainer());
                                if (!transferAction) {
                                    transferAction = fillContainerWithDroplist(itemStackList, processingBenchBlock.getInputContainer());
                                }
                            } else if (processingBenchBlock.getInputContainer() != null) {
                                transferAction = fillContainerWithDroplist(itemStackList, processingBenchBlock.getInputContainer());
                            }
                            if (!transferAction) {
                                continue;
                            }
                            // A harvest delivery into a bench also tries to start that bench.
                            this.activateBench(world, outputRelativePosition.x, outputRelativePosition.y, outputRelativePosition.z, processingBenchBlock);
                        } else {
                            transferAction = fillContainerWithDroplist(itemStackList, targetItemContainerBlock.getItemContainer());
                            if (!transferAction) {
                                continue;
                            }
                        }
                        // Reached only after a delivery succeeded, so the first accepting output
                        // ends the search.
                        break;
                    }
                    // If no output took the drops, the block stays untouched and the drops are
                    // discarded.
                    if (!transferAction) {
                        continue;
                    }

                    // A block counts as farmable when its type has farming data with a stage list.
                    FarmingData farmingConfig = blockType.getFarming();
                    boolean isFarmable = false;
                    if (farmingConfig != null && farmingConfig.getStages() != null) {
                        isFarmable = true;
                    }

                    /// Destroy the block if the harvest block is not a farmable block or if the block has no stages that can be set after harvesting.
                    if (isFarmable && farmingConfig.getStageSetAfterHarvest() != null) {
                        BlockUtil.harvest(world, relativePosition.x, relativePosition.y, relativePosition.z, chunkStore, blockType.getFarming());
                    } else {
                        Ref<ChunkStore> sectionRef = world.getChunkStore().getChunkSectionReferenceAtBlock(relativePosition.x, relativePosition.y, relativePosition.z);
                        // A missing chunk section returns from the whole action, which also skips
                        // the world drop below for this call.
                        if (sectionRef == null) {
                            return;
                        }
                        BlockOperations.setBlock(world.getChunkStore(), sectionRef, relativePosition.x, relativePosition.y, relativePosition.z, 0, BlockType.EMPTY, 0, 0, 0);
                    }
                }
            }
        }

        /// Drops item from output connection in the world
        if (chuteComponent.getItemOutputConnections() != null) {
            // Set by the first spawned drop. The next loop turn then returns, so at most one stack
            // is dropped per call.
            boolean itemOutputed = false;
            for (Vector3i currentConnection : chuteComponent.getItemOutputConnections()) {
                if (itemOutputed) {
                    return;
                }

                Vector3i relativePosition = getRotatedPosition(new Vector3i(x, y, z), currentConnection, rotationTuple);
                // Set when the block at the drop spot is flagged to ignore item output, so the
                // spot is used even though a block occupies it.
                boolean hasIgnoreChuteComponent = false;

                Ref<ChunkStore> targetBlockRef = BlockUtil.getBlockRef(world, relativePosition.x, relativePosition.y, relativePosition.z);
                if (targetBlockRef != null) {
                    ChuteIgnoreComponent chuteIgnoreComponent = chunkStore.getComponent(targetBlockRef, ChuteIgnoreComponent.getComponentType());
                    if (chuteIgnoreComponent != null && chuteIgnoreComponent.isIgnoreItemOutputPosition()) {
                        hasIgnoreChuteComponent = true;
                    }
                }

                // A drop is attempted only where the block id reads 0 or the block carries that
                // flag.
                if (world.getBlock(relativePosition) == 0 || hasIgnoreChuteComponent) {
                    // Stays true unless a connected conveyor holds an item in its input or output
                    // slots. Conveyor offsets without a block ref, a transport component or item
                    // controllers are skipped.
                    boolean conveyorsFree = true;
                    if (getConveyorConnections() != null) {
                        for (Vector3i currentConveyorConnection : getConveyorConnections()) {
                            Vector3i relativeConveyorConnection = getRotatedPosition(new Vector3i(x, y, z), currentConveyorConnection, rotationTuple);
                            Ref<ChunkStore> conveyorRef = BlockUtil.getBlockRef(world, relativeConveyorConnection.x, relativeConveyorConnection.y, relativeConveyorConnection.z);
                            if (conveyorRef == null) {
                                continue;
                            }

                            ItemTransportComponent itemTransportComponent = chunkStore.getComponent(conveyorRef, ItemTransportComponent.getComponentType());
                            if (itemTransportComponent == null || itemTransportComponent.getItemControllers() == null) {
                                continue;
                            }

                            // Check that the conveyor's input/output containers are empty.
                            ProcessingContainer processingContainer = chunkStore.getComponent(conveyorRef, ProcessingContainer.getComponentType());
                            // A conveyor without a processing container counts as free.
                            if (processingContainer != null) {
                                for (short i = 0; i < processingContainer.getInputContainer().getCapacity(); i++) {
                                    ItemStack itemStack = processingContainer.getInputContainer().getItemStack(i);
                                    if (itemStack != null) {
                                        conveyorsFree = false;
                                        break;
                                    }
                                }
                                if (!conveyorsFree) {
                                    // The first occupied conveyor ends the conveyor scan, and the
                                    // drop spot is then skipped.
                                    break;
                                }
                                for (short i = 0; i < processingContainer.getOutputContainer().getCapacity(); i++) {
                                    ItemStack itemStack = processingContainer.getOutputContainer().getItemStack(i);
                                    if (itemStack != null) {
                                        conveyorsFree = false;
                                        break;
                                    }
                                }
                                if (!conveyorsFree) {
                                    break;
                                }
                            }
                        }
                    }

                    if (!conveyorsFree) {
                        continue;
                    }

                    // Items come from the chute's own container at blockRef, not from the drop
                    // spot.
                    ItemContainerBlock itemContainerBlock = chunkStore.getComponent(blockRef, ItemContainerBlock.getComponentType());
                    if (itemContainerBlock == null) {
                        continue;
                    }
                    if (itemContainerBlock.getItemContainer().isEmpty()) {
                        continue;
                    }

                    // The first slot whose stack passes chuteFilter, without the fuel path, is
                    // dropped. Slots that fail the filter or the removal are skipped.
                    for (short i = 0; i < itemContainerBlock.getItemContainer().getCapacity(); i++) {
                        ItemStack itemStack = itemContainerBlock.getItemContainer().getItemStack(i);
                        if (itemStack == null) {
                            continue;
                        }

                        // Does the chute allow to drop this item?
                        if (!validateItemStackForFilters(getChuteFilter(), itemStack, false)) {
                            continue;
                        }

                        // Removes the smaller of the stack size and itemAmount. Example: a slot of
                        // 5 with itemAmount 8 removes all 5.
                        ItemStackSlotTransaction removeTransaction = itemContainerBlock.getItemContainer().removeItemStackFromSlot(i, Math.min(itemStack.getQuantity(), getItemAmount()));
                        if (!removeTransaction.succeeded()) {
                            continue;
                        }

                        ItemStack droppedItemStack = removeTransaction.getOutput();
                        if (droppedItemStack != null) {
                            // The override flag is cleared on the removed stack, and a clean copy
                            // is spawned at the horizontal center of the drop block, at its base y
                            // and with no rotation.
                            droppedItemStack.setOverrideDroppedItemAnimation(false);
                            Holder<EntityStore> itemHolder = ItemComponent.generateItemDrop(entityStore, droppedItemStack.cleanCopy(), new Vector3d(relativePosition.x + 0.5, relativePosition.y, relativePosition.z + 0.5), Rotation3f.ZERO, 0.0F, 0.0F, 0.0F);
                            if (itemHolder != null) {
                                Ref<EntityStore> itemRef = entityStore.addEntity(itemHolder, AddReason.SPAWN);
                                // A drop counts only when the store returns a valid entity ref;
                                // otherwise the next slot is tried.
                                if (itemRef != null && itemRef.isValid()) {
                                    itemOutputed = true;
                                    break;
                                }
                            }
                        }
                    }
                }
            }
            return;
        }
    }

    /**
     * Reads the dropped items from the world and transfer them to the chute's input slots
     * @param x - The x position of the chute
     * @param y - The y position of the chute
     * @param z - The z position of the chute
     * @param world - The world object that the chutes belong to
     */
    public void runReadItemsAction(int x, int y, int z, World world) {
        // Passed as the owner position to the claim helpers and to the second ignore check.
        Vector3i originPosition = new Vector3i(x, y, z);
        Store<EntityStore> entityStore = world.getEntityStore().getStore();
        if (entityStore == null) {
            return;
        }
        Store<ChunkStore> chunkStore = world.getChunkStore().getStore();

        Ref<ChunkStore> blockRef = BlockUtil.getBlockRef(world, x, y, z);
        if (blockRef == null || !blockRef.isValid()) {
            return;
        }

        ChuteComponent chuteComponent = chunkStore.getComponent(blockRef, ChuteComponent.getComponentType());
        if (chuteComponent == null) {
            return;
        }

        if (chuteComponent.isBlocked()) {
            return;
        }

        RotationTuple rotationTuple = BlockUtil.getBlockRotationTuple(world, x, y, z);
        if (rotationTuple == null) {
            return;
        }

        // Filters are rebuilt before the pickup work is queued, so the queued work reads the lists
        // built here.
        rebuildFilters(x, y, z, world, chunkStore, chuteComponent, rotationTuple);

        // The pickup runs inside world.execute, using blockRef, rotationTuple and the stores as
        // they were captured here.
        world.execute(() -> {
            if (chuteComponent.getItemInputConnections() != null) {
                // Picks up items from the input connections (gather)
                for (Vector3i currentConnection : chuteComponent.getItemInputConnections()) {
                    Vector3i relativePosition = getRotatedPosition(new Vector3i(x, y, z), currentConnection, rotationTuple);

                    ObjectArrayList<Ref<EntityStore>> nearbyEntities = new ObjectArrayList<>();
                    // Collects entities within 0.6 of the center of the input block.
                    Selector.selectNearbyEntities(entityStore, new Vector3d(relativePosition.x + 0.5, relativePosition.y + 0.5, relativePosition.z + 0.5), 0.6, nearbyEntities::add, null);

                    // Check all items in the radius
                    for (Ref<EntityStore> entityRef : nearbyEntities) {
                        if (!entityRef.isValid()) {
                            continue;
                        }

                        // Entities rejected by either EntityUtil check are left alone and never
                        // claimed.
                        if (EntityUtil.shouldIgnoreEntity(entityStore, entityRef) || EntityUtil.shouldIgnoreEntity(originPosition, entityStore, entityRef)) {
                            continue;
                        }

                        ItemComponent item = entityStore.getComponent(entityRef, ItemComponent.getComponentType());
                        if (item == null) {
                            continue;
                        }

                        ItemStack itemStack = item.getItemStack();
                        if (itemStack == null) {
                            continue;
                        }

                        // The claim is taken before any filter check, and a failure to add it
                        // skips the entity. The rejection path below releases the claim again.
                        if (!OrbitechEntityClaimComponent.addComponent(originPosition, entityRef, entityStore)) {
                            continue;
                        }

                        // An item refused by the self filter can still enter if some output other
                        // than the pickup spot can burn it as fuel. It must then also pass the
                        // self filter without the processing lists.
                        boolean validFuel = false;
                        if (chuteComponent.getOutputConnections() != null) {
                            for (Vector3i currentOutputConnection : chuteComponent.getOutputConnections()) {
                                Vector3i outputRelativePosition = getRotatedPosition(new Vector3i(x, y, z), currentOutputConnection, rotationTuple);
                                if (outputRelativePosition.equals(relativePosition)) {
                                    continue;
                                }
                                validFuel = ItemUtil.isValidFuel(world, outputRelativePosition.x, outputRelativePosition.y, outputRelativePosition.z, itemStack) && validateItemStackForFilters(getSelfChuteFilter(), itemStack, true);
                                if (validFuel) {
                                    break;
                                }
                            }
                        }

                        /// Checks if the item drop is valid for the chutes filter or if the item is valid fuel
                        if (!validateItemStackForFilters(getSelfChuteFilter(), itemStack, false) && !validFuel) {
                            OrbitechEntityClaimComponent.removeComponent(originPosition, entityRef, entityStore);
                            continue;
                        }

                        // Accepted items go into the chute's own container if it has one.
                        // Otherwise they go into its bench fuel slots, or its input slots when it
                        // has no fuel container.
                        ItemContainerBlock itemContainerBlock = chunkStore.getComponent(blockRef, ItemContainerBlock.getComponentType());
                        if (itemContainerBlock != null) {
                            fillContainerWithWorldItem(world, originPosition, entityStore, entityRef, itemStack, itemContainerBlock.getItemContainer(), new Vector3d(relativePosition));
                            continue;
                        }
                        ProcessingBenchBlock processingBenchBlock = chunkStore.getComponent(blockRef, ProcessingBenchBlock.getComponentType());
                        if (processingBenchBlock != null) {
                            if (processingBenchBlock.getFuelContainer() != null) {
                                fillContainerWithWorldItem(world, originPosition, entityStore, entityRef, itemStack, processingBenchBlock.getFuelContainer(), new Vector3d(relativePosition));
                            } else if (processingBenchBlock.getInputContainer() != null) {
                                fillContainerWithWorldItem(world, originPosition, entityStore, entityRef, itemStack, processingBenchBlock.getInputContainer(), new Vector3d(relativePosition));
                            }
                        }
                    }
                }
            }
        });

    }

    /**
     *
     * @param chuteFilter - ChuteFilter that the chute is using
     * @param itemStack - Target item that the chute tries to take or move
     * @param validateFuel - If true, the processing filters are skipped
     * @return true if the target item, or every item held inside it, passes the filters,
     * false otherwise
     */

    private boolean validateItemStackForFilters(ChuteFilter chuteFilter, ItemStack itemStack, boolean validateFuel) {
        // Shortcut: with all six lists empty and portable crates allowed, anything passes. With
        // empty lists but crates not allowed, plain items still pass below while crates are
        // refused.
        if (chuteFilter.getFilteredItems().isEmpty() &&
                chuteFilter.getFilteredResourceTypes().isEmpty() &&
                chuteFilter.getFilteredProcessingItems().isEmpty() &&
                chuteFilter.getFilteredProcessingResourceTypes().isEmpty() &&
                chuteFilter.getBlockedItems().isEmpty() &&
                chuteFilter.getBlockedResourceTypes().isEmpty() &&
                isAllowsPortableCrates()) {
            return true;
        }

        boolean validItem = true;
        // Items carrying an items metadata list are judged first on themselves, then on what they
        // hold.
        if (ItemUtil.hasMetadataItemsList(itemStack)) {
            BsonDocument metadata = itemStack.getMetadata();
            // Such an item whose metadata lacks the items document is treated as valid.
            if (metadata == null || !metadata.containsKey("items")) {
                return validItem;
            }

            BsonDocument itemsDocument = metadata.getDocument("items");
            if (itemsDocument == null) {
                return validItem;
            }

            if (!isAllowsPortableCrates()) {
                return false;
            }

            /// Validate portable crate filtered item stack
            if (isItemStackValidForFilters(chuteFilter, itemStack, validateFuel)) {
                return true;
            }

            /// Validate portable crate filtered items inside itemstack item lists
            List<SlotData> slotDataList = ItemUtil.itemsFromBsonDocument(metadata);
            List<ItemStack> itemList = new ArrayList<>();
            for (SlotData slotData : slotDataList) {
                if (slotData.getItemStack() != null) {
                    itemList.add(slotData.getItemStack());
                }
            }
            if (!itemList.isEmpty()) {
                for (ItemStack currentItemstack : itemList) {
                    if (!isItemStackValidForFilters(chuteFilter, currentItemstack, validateFuel)) {
                        validItem = false;
                        break;
                    }
                }
            }
        } else {
            validItem = isItemStackValidForFilters(chuteFilter, itemStack, validateFuel);
        }

        return validItem;
    }

    /**
     * Checks if the itemstack is contained within the chute filter lists (Filtered and Blocked items and resource types)
     * Also checks the processing filters unless fuel is being validated
     *
     * @param chuteFilter - Chute filter that is being used to validate the item
     * @param itemStack - Filtered itemstack to validate
     * @param validateFuel - If true, the processing filters are skipped
     * @return true if the itemstack can be moved, false otherwise
     */
    private boolean isItemStackValidForFilters(ChuteFilter chuteFilter, ItemStack itemStack, boolean validateFuel) {
        // Item id gate: an empty filtered list lets every id through, and a non-empty one only its
        // listed ids. A non-empty blocked list refuses its ids, and failing either check returns
        // false at the end.
        if ((chuteFilter.getFilteredItems().isEmpty() || (!chuteFilter.getFilteredItems().isEmpty() && chuteFilter.getFilteredItems().contains(itemStack.getItemId()))) &&
                (chuteFilter.getBlockedItems().isEmpty() || (!chuteFilter.getBlockedItems().isEmpty() && !chuteFilter.getBlockedItems().contains(itemStack.getItemId())))) {
            if (!validateFuel) {
                /// Processing Filters
                boolean filteredProcessingResourceTypeValid = false;
                if (!chuteFilter.getFilteredProcessingResourceTypes().isEmpty()) {
                    if (itemStack.getItem().getResourceTypes() != null) {
                        for (ItemResourceType resourceType : itemStack.getItem().getResourceTypes()) {
                            if (resourceType.id == null) {
                                continue;
                            }
                            if (chuteFilter.getFilteredProcessingResourceTypes().contains(resourceType.id)) {
                                filteredProcessingResourceTypeValid = true;
                                break;
                            }
                        }
                    }
                }
                if (!chuteFilter.getFilteredProcessingItems().isEmpty() && !chuteFilter.getFilteredProcessingItems().contains(itemStack.getItemId()) && !filteredProcessingResourceTypeValid) {
                    return false;
                }
            }

            /// General resource types filters
            if (itemStack.getItem().getResourceTypes() == null || itemStack.getItem().getResourceTypes().length == 0) {
                return true;
            }

            // With both resource-type lists empty, every item that reached this point passes.
            if (chuteFilter.getFilteredResourceTypes().isEmpty() && chuteFilter.getBlockedResourceTypes().isEmpty()) {
                return true;
            }

            // Only a filtered list: one matching resource type is enough.
            if (!chuteFilter.getFilteredResourceTypes().isEmpty() && chuteFilter.getBlockedResourceTypes().isEmpty()) {
                for (ItemResourceType resourceType : itemStack.getItem().getResourceTypes()) {
                    if (resourceType.id == null) {
                        continue;
                    }
                    if (chuteFilter.getFilteredResourceTypes().contains(resourceType.id)) {
                        return true;
                    }
                }
                return false;
            } else if (chuteFilter.getFilteredResourceTypes().isEmpty() && !chuteFilter.getBlockedResourceTypes().isEmpty()) {
                for (ItemResourceType resourceType : itemStack.getItem().getResourceTypes()) {
                    if (resourceType.id == null) {
                        continue;
                    }
                    if (chuteFilter.getBlockedResourceTypes().contains(resourceType.id)) {
                        return false;
                    }
                }
                return true;
            }

            // Both lists: the item needs a filtered match and no blocked match. Example: an item
            // typed Wood and Fuel, with Wood filtered and Fuel blocked, is refused.
            boolean validItem = false;
            for (ItemResourceType resourceType : itemStack.getItem().getResourceTypes()) {
                if (resourceType.id == null) {
                    continue;
                }
                if (chuteFilter.getFilteredResourceTypes().contains(resourceType.id)) {
                    validItem = true;
                    break;
                }
            }
            for (ItemResourceType resourceType : itemStack.getItem().getResourceTypes()) {
                if (resourceType.id == null) {
                    continue;
                }
                if (chuteFilter.getBlockedResourceTypes().contains(resourceType.id)) {
                    validItem = false;
                    break;
                }
            }
            return validItem;
        }
        return false;
    }

    /**
     * Starts a processing bench only when its fuel and input containers both exist and hold items
     * and it is not already active. A missing bench block or block state info at the position
     * leaves it off.
     */
    private void activateBench(World world, int x, int y, int z, ProcessingBenchBlock processingBenchBlock) {
        if (processingBenchBlock.getFuelContainer() == null || processingBenchBlock.getInputContainer() == null || processingBenchBlock.getFuelContainer().isEmpty() || processingBenchBlock.getInputContainer().isEmpty() || processingBenchBlock.isActive()) {
            return;
        }

        BenchBlock benchBlock = BlockUtil.getBenchBlock(world, x, y, z);
        if (benchBlock == null) {
            return;
        }

        BlockModule.BlockStateInfo info = BlockUtil.getBlockStateInfo(world, x, y, z);
        if (info == null) {
            return;
        }

        processingBenchBlock.setActive(true, benchBlock, info);
    }

    /**
     * Appends the input materials of every recipe for the bench's type and id. Each material's
     * item id goes to the first list, and its resource type id, when present, to the second.
     * Entries are not deduplicated here.
     */
    private void filterItemsForBench(Bench bench, ArrayList<String> filteredItems, ArrayList<String> filteredResourceTypes) {
        ObjectArrayList<MaterialQuantity> validIngredients = new ObjectArrayList<>();
        for (CraftingRecipe recipe : CraftingPlugin.getBenchRecipes(bench.getType(), bench.getId())) {
            List<MaterialQuantity> inputMaterials = CraftingManager.getInputMaterials(recipe);
            validIngredients.addAll(inputMaterials);
        }
        for (MaterialQuantity ingredient : validIngredients) {
            filteredItems.add(ingredient.getItemId());
            if (ingredient.getResourceTypeId() != null) {
                filteredResourceTypes.add(ingredient.getResourceTypeId());
            }
        }
    }

    /**
     * Prepares this component's filters from the chute's projectors and output connections
     * @param x - The chute position X
     * @param y - The chute position Y
     * @param z - The chute position Z
     * @param world - The world object
     * @param chunkStore - The chunk store to get the components from the blockRef
     * @param chuteComponent - The chute's component that holds the connections to read the filters from
     * @param rotationTuple - The rotation tuple of this chute
     */
    private void rebuildFilters(int x, int y, int z, World world, Store<ChunkStore> chunkStore, ChuteComponent chuteComponent, RotationTuple rotationTuple) {
        // Six working lists. Projectors fill the first four and benches at outputs fill the
        // processing pair. Downstream chutes add to the first four only after selfChuteFilter has
        // been copied off.
        ArrayList<String> filteredItems = new ArrayList<>();
        ArrayList<String> filteredResourceTypes = new ArrayList<>();
        ArrayList<String> blockedItems = new ArrayList<>();
        ArrayList<String> blockedResourceTypes = new ArrayList<>();
        ArrayList<String> filteredProcessingItems = new ArrayList<>();
        ArrayList<String> filteredProcessingResourceTypes = new ArrayList<>();

        if (chuteComponent.getProjectorConnections() != null) {
            // Projectors with no container, or an empty one, add nothing.
            for (Vector3i currentConnection : chuteComponent.getProjectorConnections()) {
                Vector3i relativePosition = getRotatedPosition(new Vector3i(x, y, z), currentConnection, rotationTuple);
                Ref<ChunkStore> targetRef = BlockUtil.getBlockRef(world, relativePosition.x, relativePosition.y, relativePosition.z);
                if (targetRef != null) {
                    ProjectorComponent projectorComponent = chunkStore.getComponent(targetRef, ProjectorComponent.getComponentType());
                    if (projectorComponent != null) {
                        ItemContainerBlock itemContainerBlock = chunkStore.getComponent(targetRef, ItemContainerBlock.getComponentType());
                        if (itemContainerBlock != null && !itemContainerBlock.getItemContainer().isEmpty()) {
                            for (short i = 0; i < itemContainerBlock.getItemContainer().getCapacity(); i++) {
                                ItemStack currentItemStack = itemContainerBlock.getItemContainer().getItemStack(i);
                                if (currentItemStack == null) {
                                    continue;
                                }
                                // A resource-type projector adds the resource types of each held
                                // item, while an item projector adds item ids. Blocking projectors
                                // feed the blocked lists and the others the filtered lists,
                                // skipping duplicates.
                                if (projectorComponent.isResourceType()) {
                                    if (currentItemStack.getItem().getResourceTypes() != null) {
                                        for (ItemResourceType resourceType : currentItemStack.getItem().getResourceTypes()) {
                                            if (projectorComponent.isBlocking()) {
                                                if (!blockedResourceTypes.contains(resourceType.id)) {
                                                    blockedResourceTypes.add(resourceType.id);
                                                }
                                            } else {
                                                if (!filteredResourceTypes.contains(resourceType.id)) {
                                                    filteredResourceTypes.add(resourceType.id);
                                                }
                                            }
                                        }
                                    }
                                } else {
                                    if (projectorComponent.isBlocking()) {
                                        if (!blockedItems.contains(currentItemStack.getItemId())) {
                                            blockedItems.add(currentItemStack.getItemId());
                                        }
                                    } else {
                                        if (!filteredItems.contains(currentItemStack.getItemId())) {
                                            filteredItems.add(currentItemStack.getItemId());
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        if (chuteComponent.getOutputConnections() != null) {
            // Each bench at an output adds its recipe ingredients to the processing lists.
            for (Vector3i currentConnection : chuteComponent.getOutputConnections()) {
                Vector3i relativePosition = getRotatedPosition(new Vector3i(x, y, z), currentConnection, rotationTuple);
                Ref<ChunkStore> targetRef = BlockUtil.getBlockRef(world, relativePosition.x, relativePosition.y, relativePosition.z);
                if (targetRef != null) {
                    ProcessingBenchBlock processingBenchBlock = chunkStore.getComponent(targetRef, ProcessingBenchBlock.getComponentType());
                    if (processingBenchBlock != null) {
                        if (processingBenchBlock.getBench() != null) {
                            filterItemsForBench(processingBenchBlock.getBench(), filteredProcessingItems, filteredProcessingResourceTypes);
                        }
                    }
                }
            }

            // selfChuteFilter gets copies, so adding downstream entries to the working lists
            // afterwards does not change it.
            ArrayList<String> newFilteredItems = new ArrayList<>(filteredItems);
            ArrayList<String> newFilteredResourceTypes = new ArrayList<>(filteredResourceTypes);
            ArrayList<String> newBlockedItems = new ArrayList<>(blockedItems);
            ArrayList<String> newBlockedResourceTypes = new ArrayList<>(blockedResourceTypes);
            ArrayList<String> newFilteredProcessingItems = new ArrayList<>(filteredProcessingItems);
            ArrayList<String> newFilteredProcessingResourceTypes = new ArrayList<>(filteredProcessingResourceTypes);

            if (this.getSelfChuteFilter() == null) {
                this.setSelfChuteFilter(new ChuteFilter(newFilteredItems, newFilteredResourceTypes, newBlockedItems, newBlockedResourceTypes, newFilteredProcessingItems, newFilteredProcessingResourceTypes));
            } else {
                this.getSelfChuteFilter().setFilteredItems(newFilteredItems);
                this.getSelfChuteFilter().setFilteredResourceTypes(newFilteredResourceTypes);
                this.getSelfChuteFilter().setBlockedItems(newBlockedItems);
                this.getSelfChuteFilter().setBlockedResourceTypes(newBlockedResourceTypes);
                this.getSelfChuteFilter().setFilteredProcessingItems(newFilteredProcessingItems);
                this.getSelfChuteFilter().setFilteredProcessingResourceTypes(newFilteredProcessingResourceTypes);
            }

            // Merges each downstream chute's selfChuteFilter as it stands from that chute's last
            // rebuild. Processing lists are not merged, and an output that resolves to this chute
            // is skipped.
            for (Vector3i currentConnection : chuteComponent.getOutputConnections()) {
                Vector3i relativePosition = getRotatedPosition(new Vector3i(x, y, z), currentConnection, rotationTuple);
                Ref<ChunkStore> targetRef = BlockUtil.getBlockRef(world, relativePosition.x, relativePosition.y, relativePosition.z);
                if (targetRef != null) {
                    ChuteComponent targetChuteComponent = chunkStore.getComponent(targetRef, ChuteComponent.getComponentType());
                    if (targetChuteComponent != null) {
                        if (relativePosition.equals(new Vector3i(x, y, z))) {
                            continue;
                        }
                        // The target's rotation is only checked for presence; a target without one
                        // contributes nothing.
                        RotationTuple targetRotationTuple = BlockUtil.getBlockRotationTuple(world, relativePosition.x, relativePosition.y, relativePosition.z);
                        if (targetRotationTuple != null) {
                            ChuteFilter targetFilter = targetChuteComponent.getSelfChuteFilter();
                            if (targetFilter == null) {
                                continue;
                            }
                            if (targetFilter.getFilteredItems() != null) {
                                for (String item : targetFilter.getFilteredItems()) {
                                    if (!filteredItems.contains(item)) {
                                        filteredItems.add(item);
                                    }
                                }
                            }
                            if (targetFilter.getBlockedItems() != null) {
                                for (String item : targetFilter.getBlockedItems()) {
                                    if (!blockedItems.contains(item)) {
                                        blockedItems.add(item);
                                    }
                                }
                            }
                            if (targetFilter.getFilteredResourceTypes() != null) {
                                for (String resourceType : targetFilter.getFilteredResourceTypes()) {
                                    if (!filteredResourceTypes.contains(resourceType)) {
                                        filteredResourceTypes.add(resourceType);
                                    }
                                }
                            }
                            if (targetFilter.getBlockedResourceTypes() != null) {
                                for (String resourceType : targetFilter.getBlockedResourceTypes()) {
                                    if (!blockedResourceTypes.contains(resourceType)) {
                                        blockedResourceTypes.add(resourceType);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } else {
            // Without outputs there are no bench or downstream entries, so both filters end up
            // with the same projector lists.
            ArrayList<String> newFilteredItems = new ArrayList<>(filteredItems);
            ArrayList<String> newFilteredResourceTypes = new ArrayList<>(filteredResourceTypes);
            ArrayList<String> newBlockedItems = new ArrayList<>(blockedItems);
            ArrayList<String> newBlockedResourceTypes = new ArrayList<>(blockedResourceTypes);
            ArrayList<String> newFilteredProcessingItems = new ArrayList<>(filteredProcessingItems);
            ArrayList<String> newFilteredProcessingResourceTypes = new ArrayList<>(filteredProcessingResourceTypes);

            if (this.getSelfChuteFilter() == null) {
                this.setSelfChuteFilter(new ChuteFilter(newFilteredItems, newFilteredResourceTypes, newBlockedItems, newBlockedResourceTypes, newFilteredProcessingItems, newFilteredProcessingResourceTypes));
            } else {
                this.getSelfChuteFilter().setFilteredItems(newFilteredItems);
                this.getSelfChuteFilter().setFilteredResourceTypes(newFilteredResourceTypes);
                this.getSelfChuteFilter().setBlockedItems(newBlockedItems);
                this.getSelfChuteFilter().setBlockedResourceTypes(newBlockedResourceTypes);
                this.getSelfChuteFilter().setFilteredProcessingItems(newFilteredProcessingItems);
                this.getSelfChuteFilter().setFilteredProcessingResourceTypes(newFilteredProcessingResourceTypes);
            }
        }

        // chuteFilter gets its own copies of the merged lists, separate from the lists held by
        // selfChuteFilter.
        ArrayList<String> newFilteredItems = new ArrayList<>(filteredItems);
        ArrayList<String> newFilteredResourceTypes = new ArrayList<>(filteredResourceTypes);
        ArrayList<String> newBlockedItems = new ArrayList<>(blockedItems);
        ArrayList<String> newBlockedResourceTypes = new ArrayList<>(blockedResourceTypes);
        ArrayList<String> newFilteredProcessingItems = new ArrayList<>(filteredProcessingItems);
        ArrayList<String> newFilteredProcessingResourceTypes = new ArrayList<>(filteredProcessingResourceTypes);

        if (this.getChuteFilter() == null) {
            this.setChuteFilter(new ChuteFilter(newFilteredItems, newFilteredResourceTypes, newBlockedItems, newBlockedResourceTypes, newFilteredProcessingItems, newFilteredProcessingResourceTypes));
        } else {
            this.getChuteFilter().setFilteredItems(newFilteredItems);
            this.getChuteFilter().setFilteredResourceTypes(newFilteredResourceTypes);
            this.getChuteFilter().setBlockedItems(newBlockedItems);
            this.getChuteFilter().setBlockedResourceTypes(newBlockedResourceTypes);
            this.getChuteFilter().setFilteredProcessingItems(newFilteredProcessingItems);
            this.getChuteFilter().setFilteredProcessingResourceTypes(newFilteredProcessingResourceTypes);
        }
    }

    /**
     * Adds the connection, turned by the chute's yaw, to currentPosition and returns that same
     * changed object. Ninety swaps x and z, OneEighty negates both, and TwoSeventy swaps and
     * negates them; y never changes. Example: offset (2,1,3) at TwoSeventy adds (-3,1,-2).
     */
    private static Vector3i getRotatedPosition(Vector3i currentPosition, Vector3i currentConnection, RotationTuple rotationTuple) {
        switch (rotationTuple.yaw() == null ? Rotation.None : rotationTuple.yaw()) {
            case None -> currentPosition.add(currentConnection);
            case Ninety -> currentPosition.add(new Vector3i(currentConnection.z, currentConnection.y, currentConnection.x));
            case OneEighty -> currentPosition.add(new Vector3i(-1 * currentConnection.x, currentConnection.y, -1 * currentConnection.z));
            case TwoSeventy -> currentPosition.add(new Vector3i(-1 * currentConnection.z, currentConnection.y, -1 * currentConnection.x));
            // A null or unlisted yaw is treated as no rotation. Mapping a null yaw to None keeps
            // the switch from throwing on it.
            default -> currentPosition.add(currentConnection);
        }
        return currentPosition;
    }

    /**
     * Attempts to move an item from the original container's slot to the target container
     *
     * @param itemStack           - The item to transfer
     * @param originalContainer   - The current item container
     * @param targetContainer     - The destination container
     * @param chuteFilter         - The filter to check the item
     * @param slot                - Original slot where the item is stored
     * @param processingBenchBlock - The processing bench (if the item is spent as fuel) or null if it isn't
     * @return - true if the item was successfully transferred, false otherwise.
     */
    private boolean fillContainerWithContainer(ItemStack itemStack, ItemContainer originalContainer, ItemContainer targetContainer, ChuteFilter chuteFilter, short slot, @Nullable ProcessingBenchBlock processingBenchBlock) {
        // The fuel path exists only when a bench is given. The item must burn in that bench and
        // pass the filter without the processing lists.
        boolean validFuel = true;
        if (processingBenchBlock != null) {
            validFuel = ItemUtil.isValidFuel(itemStack, processingBenchBlock) && validateItemStackForFilters(chuteFilter, itemStack, true);
        }
        // Refused when the general filter fails, unless a bench was given and the fuel check
        // passed.
        if (!validateItemStackForFilters(chuteFilter, itemStack, false) && (processingBenchBlock == null || !validFuel)) {
            return false;
        }

        // If the whole stack would fit, one move of min(quantity, itemAmount) is made and its
        // result returned, even though the fit test used the full stack.
        if (targetContainer.canAddItemStack(itemStack)) {
            MoveTransaction<ItemStackTransaction> transferTransaction = originalContainer.moveItemStackFromSlot(slot, Math.min(itemStack.getQuantity(), getItemAmount()), targetContainer);
            return transferTransaction.succeeded();
        }

        // Tries to move the items one at a time
        int totalQuantity = itemStack.getQuantity();
        // Otherwise single items are moved until the cap is reached or the target refuses.
        // Example: 10 items, itemAmount 4 and room for 3 moves 3 and returns true; room for none
        // returns false.
        int quantityTransfered = 0;
        while (quantityTransfered < Math.min(totalQuantity, getItemAmount())) {
            if (itemStack == null) {
                return quantityTransfered > 0;
            }
            ItemStack quantityItemStack = itemStack.withQuantity(1);
            if (quantityItemStack == null || !targetContainer.canAddItemStack(quantityItemStack)) {
                return quantityTransfered > 0;
            }
            MoveTransaction<ItemStackTransaction> transferTransaction = originalContainer.moveItemStackFromSlot(slot, 1, targetContainer);
            if (transferTransaction.succeeded()) {
                quantityTransfered++;
                // The local stack tracks the quantity left in the slot, which the next single-item
                // fit test reads.
                itemStack = itemStack.withQuantity(totalQuantity - quantityTransfered);
            } else {
                return quantityTransfered > 0;
            }
        }
        return true;
    }

    /**
     * Fill the container with the dropped item in the world
     *
     * @param world - The world object that the chutes belong to
     * @param originPosition - Origin position (or parent position) of the chute
     * @param entityStore - The entity store to remove or set the entity
     * @param entityRef - The entity ref to change or remove the entity ref
     * @param itemStack - The current item stack to check if it is valid
     * @param itemContainer - The target item container to fill
     * @param relativePosition - The world relative position to instance the new entity item
     */
    private void fillContainerWithWorldItem(World world, Vector3i originPosition, Store<EntityStore> entityStore, Ref<EntityStore> entityRef, ItemStack itemStack, ItemContainer itemContainer, Vector3d relativePosition) {
        // Reference to old item overrider animation
        boolean overrideDropAnimation = itemStack.getOverrideDroppedItemAnimation();
        // Fit tests and inserts use a copy with its component metadata removed by ItemUtil.
        // Remaining quantities are counted from the original stack.
        ItemStack updatedItemStack = ItemUtil.removeItemStackComponentMetadata(itemStack);
        // The whole stack is inserted at once if it fits. Otherwise single items are added until
        // the container refuses one.
        if (!itemContainer.canAddItemStack(updatedItemStack)) {
            // Tries to add the items one at a time
            int totalQuantity = itemStack.getQuantity();
            int quantityTransfered = 0;
            while (itemStack != null) {
                ItemStack quantityItemStack = updatedItemStack.withQuantity(1);
                if (quantityItemStack == null || !itemContainer.canAddItemStack(quantityItemStack)) {
                    break;
                }
                itemContainer.addItemStack(quantityItemStack);
                quantityTransfered++;
                // The original stack shrinks to what is still left on the ground.
                itemStack = itemStack.withQuantity(totalQuantity - quantityTransfered);
            }

            // When nothing was added, the claim is released below so the entity can be picked up
            // again.
            if (quantityTransfered > 0) {
                try {
                    if (entityRef != null && entityRef.isValid()) {
                        ItemComponent itemComponent = entityStore.getComponent(entityRef, ItemComponent.getComponentType());
                        if (itemComponent != null) {
                            if (itemStack != null) {
                                itemStack.setOverrideDroppedItemAnimation(overrideDropAnimation);
                            }
                            // The entity keeps the remainder, with its earlier animation override
                            // restored.
                            itemComponent.setItemStack(itemStack);
                        }

                        /// Checks if the dropped item is a conveyor item

                        ConveyorClaimComponent conveyorClaimComponent = entityStore.getComponent(entityRef, ConveyorClaimComponent.getComponentType());
                        // For an item still carried by a conveyor, the conveyor's processing
                        // container is refreshed from the new stack, the claim is released so
                        // the rest can be picked up again, and the method returns.
                        if (conveyorClaimComponent != null) {
                            OrbitechEntityClaimComponent.removeComponent(originPosition, entityRef, entityStore);
                            ItemTransportComponent itemTransportComponent = BlockUtil.getItemTransportComponentBlock(world, conveyorClaimComponent.getParentPosition().x, conveyorClaimComponent.getParentPosition().y, conveyorClaimComponent.getParentPosition().z);
                            if (itemTransportComponent != null) {
                                ProcessingContainer processingContainer = BlockUtil.getProcessingContainerBlock(world, conveyorClaimComponent.getParentPosition().x, conveyorClaimComponent.getParentPosition().y, conveyorClaimComponent.getParentPosition().z);
                                if (processingContainer != null) {
                                    itemTransportComponent.updateProcessingContainerWithItemStack(world, conveyorClaimComponent.getParentPosition().x, conveyorClaimComponent.getParentPosition().y, conveyorClaimComponent.getParentPosition().z, processingContainer);
                                }
                            }
                            return;
                        }

                        // Read before the validity check, so a respawned remainder can reuse the
                        // old position and rotation.
                        TransformComponent oldTransform = entityStore.getComponent(entityRef, TransformComponent.getComponentType());
                        // If the ref no longer reports valid, the remainder is spawned as a new
                        // drop at the old transform, or at relativePosition without one. With
                        // nothing left, a remove is attempted instead.
                        if (!entityRef.isValid()) {
                            if (itemStack != null) {
                                Holder<EntityStore> itemHolder;
                                if (oldTransform != null) {
                                    itemHolder = ItemComponent.generateItemDrop(entityStore, itemStack, oldTransform.getPosition(), oldTransform.getRotation(), 0.0F, 0.0F, 0.0F);
                                } else {
                                    itemHolder = ItemComponent.generateItemDrop(entityStore, itemStack, relativePosition, Rotation3f.ZERO, 0.0F, 0.0F, 0.0F);
                                }
                                if (itemHolder != null) {
                                    entityStore.addEntity(itemHolder, AddReason.SPAWN);
                                }
                            } else {
                                entityStore.removeEntity(entityRef, RemoveReason.REMOVE);
                            }
                        } else {
                            // With the entity still valid, an emptied stack removes it and a
                            // partial remainder only releases this chute's claim.
                            if (itemStack == null) {
                                entityStore.removeEntity(entityRef, RemoveReason.REMOVE);
                            } else {
                                OrbitechEntityClaimComponent.removeComponent(originPosition, entityRef, entityStore);
                            }
                        }
                    }
                } catch (IllegalStateException e) {
                    // Item stored in inventory
                }
            } else {
                OrbitechEntityClaimComponent.removeComponent(originPosition, entityRef, entityStore);
            }
        } else {
            // Full insert: the world entity is removed afterwards. Any conveyor claim is first
            // cleared through the conveyor at the claim's parent position.
            itemContainer.addItemStack(updatedItemStack);
            try {
                if (entityRef != null && entityRef.isValid()) {
                    // -- Conveyed world item cleaning --
                    // If it has a conveyor claim, the claim is cleared before the entity is removed
                    ConveyorClaimComponent conveyorClaimComponent = entityStore.getComponent(entityRef, ConveyorClaimComponent.getComponentType());
                    if (conveyorClaimComponent != null) {
                        ItemTransportComponent itemTransportComponent = BlockUtil.getItemTransportComponentBlock(world, conveyorClaimComponent.getParentPosition().x, conveyorClaimComponent.getParentPosition().y, conveyorClaimComponent.getParentPosition().z);
                        if (itemTransportComponent != null) {
                            itemTransportComponent.clearClaimedItem(world, conveyorClaimComponent.getParentPosition().x, conveyorClaimComponent.getParentPosition().y, conveyorClaimComponent.getParentPosition().z, entityRef, conveyorClaimComponent, false);
                        }
                    }
                    entityStore.removeEntity(entityRef, RemoveReason.REMOVE);
                }
            } catch (IllegalStateException e) {
                // Item stored in inventory
            }
        }
    }

    /**
     * Fill the container with items inside the drop list
     *
     * @param itemStackList - The drop list
     * @param itemContainer - The target container
     * @return true if all items can be added without missing slot, false otherwise
     */

    private boolean fillContainerWithDroplist(List<ItemStack> itemStackList, ItemContainer itemContainer) {
        // All or nothing: nothing is added unless the stacks fit together, as tried on a copy of
        // the container that takes them one after another. An empty drop list returns true, so a
        // harvest that yields nothing still counts as delivered and the block is still harvested.
        boolean totalResult = true;

        // The clone is the trial copy, so the real container stays unchanged unless every stack
        // fits.
        ItemContainer simulatedContainer = itemContainer.clone();
        for (ItemStack itemStack : itemStackList) {
            if (!simulatedContainer.canAddItemStack(itemStack)) {
                totalResult = false;
            }
            simulatedContainer.addItemStack(itemStack);
        }

        if (totalResult) {
            for (ItemStack itemStack : itemStackList) {
                // Each stack is checked again against the current contents; after the trial run
                // above, every one of them fits.
                if (itemContainer.canAddItemStack(itemStack)) {
                    itemContainer.addItemStack(itemStack);
                }
            }
        }

        return totalResult;
    }

    public Vector3i[] getOutputConnections() {
        return outputConnections;
    }

    public void setOutputConnections(Vector3i[] outputConnections)
    {
        this.outputConnections = outputConnections;
    }

    public Vector3i[] getInputConnections() {
        return inputConnections;
    }

    public void setInputConnections(Vector3i[] inputConnections)
    {
        this.inputConnections = inputConnections;
    }

    public Vector3i[] getItemOutputConnections() {
        return itemOutputConnections;
    }

    public void setItemOutputConnections(Vector3i[] itemOutputConnections) {
        this.itemOutputConnections = itemOutputConnections;
    }

    public Vector3i[] getItemInputConnections() {
        return itemInputConnections;
    }

    public void setItemInputConnections(Vector3i[] itemInputConnections) {
        this.itemInputConnections = itemInputConnections;
    }

    public Vector3i[] getProjectorConnections() {
        return projectorConnections;
    }

    public void setProjectorConnections(Vector3i[] projectorConnections) {
        this.projectorConnections = projectorConnections;
    }

    public Vector3i[] getConveyorConnections() {
        return conveyorConnections;
    }

    public void setConveyorConnections(Vector3i[] conveyorConnections) {
        this.conveyorConnections = conveyorConnections;
    }

    public boolean isBlocked() {
        return blocked;
    }

    public void setBlocked(boolean blocked) {
        this.blocked = blocked;
    }

    public boolean isAllowsPortableCrates() {
        return allowsPortableCrates;
    }

    public void setAllowsPortableCrates(boolean allowsPortableCrates) {
        this.allowsPortableCrates = allowsPortableCrates;
    }

    public int getItemAmount() {
        return itemAmount;
    }

    public void setItemAmount(int itemAmount) {
        this.itemAmount = itemAmount;
    }

    public ChuteFilter getChuteFilter() {
        return chuteFilter;
    }

    public void setChuteFilter(ChuteFilter chuteFilter) {
        this.chuteFilter = chuteFilter;
    }

    public ChuteFilter getSelfChuteFilter() {
        return selfChuteFilter;
    }

    public void setSelfChuteFilter(ChuteFilter selfChuteFilter) {
        this.selfChuteFilter = selfChuteFilter;
    }

    public boolean isHarvest() {
        return harvest;
    }

    public void setHarvest(boolean harvest) {
        this.harvest = harvest;
    }

    /**
     * Returns the type registered on the plugin, so OrbitechPlugin.get() must already return an
     * instance whenever a chute component is looked up.
     */
    @Nonnull
    public static ComponentType<ChunkStore, ChuteComponent> getComponentType() {
        return OrbitechPlugin.get().getChuteComponentType();
    }

    /**
     * The copy shares the six connection arrays with this instance by reference. Only the two
     * filters go through ChuteFilter.clone, and null filters stay null.
     */
    @Nullable
    @Override
    public Component<ChunkStore> clone() {
        ChuteComponent clone = new ChuteComponent();
        clone.inputConnections = this.inputConnections;
        clone.outputConnections = this.outputConnections;
        clone.itemInputConnections = this.itemInputConnections;
        clone.itemOutputConnections = this.itemOutputConnections;
        clone.projectorConnections = this.projectorConnections;
        clone.conveyorConnections = this.conveyorConnections;
        clone.blocked = this.blocked;
        clone.allowsPortableCrates = this.allowsPortableCrates;
        clone.itemAmount = this.itemAmount;
        clone.chuteFilter = (this.chuteFilter != null) ? this.chuteFilter.clone() : null;
        clone.selfChuteFilter = (this.selfChuteFilter != null) ? this.selfChuteFilter.clone() : null;
        clone.harvest = this.harvest;
        return clone;
    }

    @Override
    public String toString() {
        // Prints every field. Arrays go through Arrays.toString, which prints null for a missing
        // array, and the filters use their own toString.
        return "ChuteComponent{" +
                "outputConnections=" + Arrays.toString(outputConnections) +
                ", inputConnections=" + Arrays.toString(inputConnections) +
                ", itemOutputConnections=" + Arrays.toString(itemOutputConnections) +
                ", itemInputConnections=" + Arrays.toString(itemInputConnections) +
                ", projectorConnections=" + Arrays.toString(projectorConnections) +
                ", conveyorConnections=" + Arrays.toString(conveyorConnections) +
                ", blocked=" + blocked +
                ", allowsPortableCrates=" + allowsPortableCrates +
                ", harvest=" + harvest +
                ", itemAmount=" + itemAmount +
                ", chuteFilter=" + chuteFilter +
                ", selfChuteFilter=" + selfChuteFilter +
                '}';
    }
}
