/*
 * Holds the state of a block that turns recipe inputs into outputs over time: two item containers,
 * the recipe in progress, a processing timer with a speed multiplier, a cooldown timer and the
 * block state names to switch to. Per-tick callers drive it through updateProcessingTime, which
 * counts the timer down and, on reaching zero, switches the block to the finish state and calls
 * executeRecipe. executeRecipe checks the containers with validRecipe, then consumes inputs
 * (including entries packed into a stack's metadata items list), adds outputs and ends in
 * finishProcessing. finishProcessing notifies any item transport block and the linked bench
 * machine, then clears the recipe, multiplier and bench link. Both containers must exist before
 * processing, which initialize arranges; most of the item work is deferred through world.execute.
 */
package org.ralnevio.plugin.components;

import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.codec.KeyedCodec;
import com.hypixel.hytale.codec.builder.BuilderCodec;
import com.hypixel.hytale.codec.schema.metadata.ui.UIDisplayMode;
import com.hypixel.hytale.component.AddReason;
import com.hypixel.hytale.component.Component;
import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.component.Holder;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.math.vector.Rotation3f;
import com.hypixel.hytale.server.core.asset.type.blocktype.config.BlockType;
import com.hypixel.hytale.server.core.asset.type.blocktype.config.RotationTuple;
import com.hypixel.hytale.server.core.asset.type.item.config.CraftingRecipe;
import com.hypixel.hytale.server.core.inventory.ItemStack;
import com.hypixel.hytale.server.core.inventory.MaterialQuantity;
import com.hypixel.hytale.server.core.inventory.container.SimpleItemContainer;
import com.hypixel.hytale.server.core.inventory.transaction.ItemStackSlotTransaction;
import com.hypixel.hytale.server.core.modules.entity.item.ItemComponent;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.storage.ChunkStore;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;

import org.bson.BsonDocument;
import org.checkerframework.checker.nullness.compatqual.NullableDecl;
import org.joml.Vector3d;
import org.joml.Vector3i;
import org.ralnevio.plugin.OrbitechPlugin;
import org.ralnevio.plugin.protocol.SlotData;
import org.ralnevio.plugin.util.BlockUtil;
import org.ralnevio.plugin.util.ItemUtil;

/**
 * A chunk-store component; its fields are protected, so subclasses can read and change the timers
 * and containers directly as well as through the accessors.
 */
public class ProcessingContainer implements Component<ChunkStore> {
    // Reference to a bench-machine position
    protected Vector3i benchPosition;

    // Processing block states
    protected boolean modifyStatesOnAction = false;
    /**
     * These state names all start as "default"; updateCooldownTime always switches to the literal
     * "default" state, independent of these fields.
     */
    protected String startProcessingState = "default";
    protected String finishProcessingState = "default";
    protected String instantProcessingState = "default";

    // Processing time
    protected float processingTimeLeft = 0;
    /**
     * Multiplies each tick's dt in updateProcessingTime; finishProcessing puts it back to 1 after
     * every run, so a changed value lasts for one recipe.
     */
    protected float processingSpeedMultiplier = 1.0F;

    // Cooldown
    protected float cooldownTime = 0;
    /**
     * Counted down by updateCooldownTime; only a positive value counts as cooldown, and the step
     * from a positive value to zero triggers the switch back to the "default" state.
     */
    protected float cooldownTimeLeft = 0;

    // Current recipe
    protected CraftingRecipe currentRecipe;

    // Containers
    protected SimpleItemContainer inputContainer;
    /**
     * Capacities size a container only when one is created (second constructor, initialize);
     * changing them later does not resize an existing container.
     */
    protected short inputContainerCapacity = 9;
    protected SimpleItemContainer outputContainer;
    protected short outputContainerCapacity = 9;

    /**
     * Decoding starts from the no-argument constructor, so benchPosition, processingTimeLeft and
     * processingSpeedMultiplier, which have no keys here, come back as null, 0 and 1. Entries
     * flagged HIDDEN hold runtime data rather than configuration.
     */
    public static final BuilderCodec<ProcessingContainer> CODEC = BuilderCodec.builder(ProcessingContainer.class, ProcessingContainer::new)
            .append(new KeyedCodec("ModifyStatesOnAction", Codec.BOOLEAN), (c, v) -> c.modifyStatesOnAction = v, c -> c.modifyStatesOnAction)
            .documentation("Defines if the state of the block containing the component will change with the configured states or no.")
            .add()
            .append(new KeyedCodec("StartProcessingState", Codec.STRING), (c, v) -> c.startProcessingState = v, c -> c.startProcessingState)
            .documentation("Defines the state name the container will change when starts processing.")
            .add()
            .append(new KeyedCodec("FinishProcessingState", Codec.STRING), (c, v) -> c.finishProcessingState = v, c -> c.finishProcessingState)
            .documentation("Defines the state name the container will change to when finish processing")
            .add()
            .append(new KeyedCodec("InstantProcessingState", Codec.STRING), (c, v) -> c.instantProcessingState = v, c -> c.instantProcessingState)
            .documentation("Stores the state name to execute when a recipe is instant")
            .add()
            .append(new KeyedCodec("CurrentRecipe", CraftingRecipe.CODEC), (c, v) -> c.currentRecipe = v, c -> c.currentRecipe)
            .metadata(UIDisplayMode.HIDDEN)
            .add()
            .append(new KeyedCodec("CooldownTime", Codec.FLOAT), (c, v) -> c.cooldownTime = v, c -> c.cooldownTime)
            .documentation("Set the cooldown required by the machine to execute the next recipe.\n\nWhen the cooldown finishes, the machine will return to its 'default' state.")
            .add()
            .append(new KeyedCodec("CooldownTimeLeft", Codec.FLOAT), (c, v) -> c.cooldownTimeLeft = v, c -> c.cooldownTimeLeft)
            .metadata(UIDisplayMode.HIDDEN)
            .add()
            .append(new KeyedCodec("InputContainer", SimpleItemContainer.CODEC), (c, v) -> c.inputContainer = v, c -> c.inputContainer)
            .metadata(UIDisplayMode.HIDDEN)
            .add()
            .append(new KeyedCodec("InputContainerCapacity", Codec.SHORT), (c, v) -> c.inputContainerCapacity = v, c -> c.inputContainerCapacity)
            .documentation("Define the capacity of the input container.")
            .add()
            .append(new KeyedCodec("OutputContainer", SimpleItemContainer.CODEC), (c, v) -> c.outputContainer = v, c -> c.outputContainer)
            .metadata(UIDisplayMode.HIDDEN)
            .add()
            .append(new KeyedCodec("OutputContainerCapacity", Codec.SHORT), (c, v) -> c.outputContainerCapacity = v, c -> c.outputContainerCapacity)
            .documentation("Define the capacity of the output container.")
            .add()
            .build();

    /**
     * Leaves both containers null; isValid stays false until they are set, for example by
     * initialize or by the codec.
     */
    public ProcessingContainer() {
        // Do nothing
    }

    /**
     * Stores every argument as given, including the container references, with no check that a
     * container's capacity matches its capacity field.
     */
    public ProcessingContainer(Vector3i benchPosition, boolean modifyStatesOnAction,
                              String startProcessingState, String finishProcessingState, String instantProcessingState,
                              float processingTimeLeft, float processingSpeedMultiplier, float cooldownTime, float cooldownTimeLeft,
                              CraftingRecipe currentRecipe, SimpleItemContainer inputContainer, short inputContainerCapacity,
                              SimpleItemContainer outputContainer, short outputContainerCapacity) {
        this.benchPosition = benchPosition;
        this.modifyStatesOnAction = modifyStatesOnAction;
        this.startProcessingState = startProcessingState;
        this.finishProcessingState = finishProcessingState;
        this.instantProcessingState = instantProcessingState;
        this.processingTimeLeft = processingTimeLeft;
        this.processingSpeedMultiplier = processingSpeedMultiplier;
        this.cooldownTime = cooldownTime;
        this.cooldownTimeLeft = cooldownTimeLeft;
        this.currentRecipe = currentRecipe;
        this.inputContainer = inputContainer;
        this.inputContainerCapacity = inputContainerCapacity;
        this.outputContainer = outputContainer;
        this.outputContainerCapacity = outputContainerCapacity;
    }

    /**
     * Builds fresh, empty containers sized by the two capacity arguments, so the new component
     * passes isValid at once.
     */
    public ProcessingContainer(Vector3i benchPosition, boolean modifyStatesOnAction,
                              String startProcessingState, String finishProcessingState, String instantProcessingState,
                              float processingTimeLeft, float processingSpeedMultiplier, float cooldownTime, float cooldownTimeLeft,
                              CraftingRecipe currentRecipe, short inputContainerCapacity, short outputContainerCapacity) {
        this(benchPosition, modifyStatesOnAction,
                startProcessingState, finishProcessingState, instantProcessingState,
                processingTimeLeft, processingSpeedMultiplier, cooldownTime, cooldownTimeLeft,
                currentRecipe,
                new SimpleItemContainer(inputContainerCapacity), inputContainerCapacity,
                new SimpleItemContainer(outputContainerCapacity), outputContainerCapacity);
    }

    /**
     * Copies field values by reference: the new component uses the same container, recipe and
     * position objects as other, so item changes made through one are seen by the other. clone, by
     * contrast, calls clone on the containers.
     */
    public ProcessingContainer(@Nonnull ProcessingContainer other) {
        this(other.benchPosition, other.modifyStatesOnAction,
                other.startProcessingState, other.finishProcessingState, other.instantProcessingState,
                other.processingTimeLeft, other.processingSpeedMultiplier, other.cooldownTime, other.cooldownTimeLeft,
                other.currentRecipe,
                other.inputContainer, other.inputContainerCapacity,
                other.outputContainer, other.outputContainerCapacity);
    }

    /**
     * True only when both containers exist; executeRecipe returns at once otherwise, and
     * validRecipe and the consume loop then dereference both without further checks.
     */
    public boolean isValid() {
        boolean valid = true;

        if (getInputContainer() == null) {
            valid = false;
        }

        if (getOutputContainer() == null) {
            valid = false;
        }

        return valid;
    }

    /**
     * Creates whichever container is missing with the configured capacity and keeps an existing
     * one. The work is deferred through world.execute, so right after this call isValid may still
     * report false.
     */
    public void initialize(World world) {
        world.execute(() -> {
            if (getInputContainer() == null) {
                setInputContainer(new SimpleItemContainer(getInputContainerCapacity()));
            }

            if (getOutputContainer() == null) {
                setOutputContainer(new SimpleItemContainer(getOutputContainerCapacity()));
            }
        });
    }

    /**
     * Empties one slot of the container named by containerType, matched case-insensitively against
     * "Input" or "Output". Any other name, a missing container or a slot outside 0 to capacity-1
     * leaves everything unchanged. The stack is removed, not dropped into the world.
     */
    public void resetSlot(String containerType, short slot) {
        if (containerType.equalsIgnoreCase("Input")) {
            if (getInputContainer() != null && getInputContainer().getCapacity() > slot && slot >= 0) {
                getInputContainer().removeItemStackFromSlot(slot);
            }
        } else if (containerType.equalsIgnoreCase("Output")) {
            if (getOutputContainer() != null && getOutputContainer().getCapacity() > slot && slot >= 0) {
                getOutputContainer().removeItemStackFromSlot(slot);
            }
        }
    }

    /**
     * Runs the current recipe once: checks it against the containers, takes the inputs, places the
     * outputs and hands over to finishProcessing. With no current recipe nothing happens and
     * finishProcessing is not called, so the bench and transport keep their state.
     */
    public void executeRecipe(World world, int x, int y, int z) {
        if (!isValid()) {
            return;
        }

        // The tuple itself is not used further; a null tuple stops the run before any work is
        // scheduled.
        RotationTuple rotationTuple = BlockUtil.getBlockRotationTuple(world, x, y, z);
        if (rotationTuple == null) {
            return;
        }

        if (getCurrentRecipe() != null) {
            // The arrays are read now, before the deferred task, so the task works on this recipe
            // even if currentRecipe is changed before it runs.
            MaterialQuantity[] recipeInputs = getCurrentRecipe().getInput();
            MaterialQuantity[] recipeOutputs = getCurrentRecipe().getOutputs();

            world.execute(() -> {
                // Check if the recipe is valid
                if (!validRecipe(recipeInputs, recipeOutputs)) {
                    // A failed check still ends processing, with recipeSuccess false, so the
                    // transport flags are cleared and the bench finish state applied while no
                    // items are taken or added.
                    finishProcessing(world, x, y, z, false);
                    return;
                }

                // Consume inputs
                for (MaterialQuantity material : recipeInputs) {
                    // For each material the slots are scanned in order and the scan stops at the
                    // first slot or crate entry that covers the full quantity; amounts are never
                    // added up across slots. A material that nothing covers consumes nothing.
                    for (short i = 0; i < getInputContainer().getCapacity(); i++) {
                        ItemStack itemStack = getInputContainer().getItemStack(i);
                        if (itemStack != null) {
                            // Stacks carrying a metadata items list act as crates: the material is
                            // taken from an entry inside the list, not from the stack itself.
                            if (ItemUtil.hasMetadataItemsList(itemStack)) {
                                List<SlotData> slotDataList = ItemUtil.itemsFromBsonDocument(itemStack.getMetadata());

                                List<ItemStack> itemList = new ArrayList<>();
                                for (SlotData slotData : slotDataList) {
                                    if (slotData.getItemStack() != null) {
                                        itemList.add(slotData.getItemStack());
                                    }
                                }

                                // resultItemList becomes the stack's new items list; each kept
                                // entry is rebuilt as a new SlotData with its original slot
                                // number.
                                List<SlotData> resultItemList = new ArrayList<>();
                                boolean itemValid = false;

                                // Builds the new metadata list. The first entry that covers the
                                // required quantity is reduced, or dropped when it is used up, and
                                // every other entry is kept as it was. For example, with entries
                                // of 5 and 4 and a need of 3, the result is 2 and 4. A crate that
                                // covers the material ends the search for it.
                                for (SlotData slotData : slotDataList) {
                                    if (slotData.getItemStack() == null) {
                                        continue;
                                    }

                                    ItemStack item = slotData.getItemStack();

                                    if (item != null) {
                                        if (itemValid) {
                                            resultItemList.add(new SlotData(item, slotData.getSlot()));
                                        } else {
                                            // The item id match is case-insensitive. When it
                                            // matches but the entry is too small, the resource
                                            // type test below still gets a chance before the entry
                                            // is kept unchanged.
                                            if (material.getItemId() != null && item.getItemId().equalsIgnoreCase(material.getItemId())) {
                                                if (item.getQuantity() >= material.getQuantity()) {
                                                    if (item.getQuantity() > material.getQuantity()) {
                                                        ItemStack newItemStack = item.withQuantity(item.getQuantity() - material.getQuantity());
                                                        if (newItemStack != null) {
                                                            resultItemList.add(new SlotData(newItemStack, slotData.getSlot()));
                                                        }
                                                    }
                                                    itemValid = true;
                                                    // continue skips the resource type test, so an entry
                                                    // already charged by its id is not charged a second
                                                    // time for the same material.
                                                    continue;
                                                }
                                            }

                                            // Reached when the id did not match or its entry was
                                            // too small; a resource type match with enough
                                            // quantity is consumed the same way as an id match.
                                            if (material.getResourceTypeId() != null && ItemUtil.matchingResourceType(item, material.getResourceTypeId()) && item.getQuantity() >= material.getQuantity()) {
                                                if (item.getQuantity() > material.getQuantity()) {
                                                    ItemStack newItemStack = item.withQuantity(item.getQuantity() - material.getQuantity());
                                                    if (newItemStack != null) {
                                                        resultItemList.add(new SlotData(newItemStack, slotData.getSlot()));
                                                    }
                                                }
                                                itemValid = true;
                                            } else {
                                                // Entries that satisfy neither test are carried over
                                                // unchanged.
                                                resultItemList.add(new SlotData(item, slotData.getSlot()));
                                            }
                                        }
                                    }
                                }

                                // The metadata is rewritten even when no entry matched; the list
                                // then holds the same entries minus any with a null stack, and the
                                // scan moves on to the next slot.
                                BsonDocument metadata = itemStack.getMetadata();
                                if (metadata != null) {
                                    // The old list is removed first, so the metadata holds only
                                    // what loadBsonDocument writes from the rebuilt list; the
                                    // outer stack's own id and quantity do not change.
                                    metadata.remove("items");

                                    ItemUtil.loadBsonDocument(resultItemList, metadata);
                                    getInputContainer().setItemStackForSlot(i, itemStack.withMetadata(metadata));
                                }

                                // Only a crate that covered the material ends the slot scan;
                                // otherwise later slots are still searched.
                                if (itemValid) {
                                    break;
                                }
                            } else {
                                // Plain stacks: an exact quantity empties the slot and a larger
                                // one is reduced, e.g. 7 with a need of 3 leaves 4. A stack that
                                // is too small is skipped without taking anything.
                                if (material.getItemId() != null && itemStack.getItemId().equalsIgnoreCase(material.getItemId())) {
                                    if (itemStack.getQuantity() >= material.getQuantity()) {
                                        if (itemStack.getQuantity() == material.getQuantity()) {
                                            getInputContainer().removeItemStackFromSlot(i);
                                        } else {
                                            getInputContainer().setItemStackForSlot(i, itemStack.withQuantity(itemStack.getQuantity() - material.getQuantity()));
                                        }

                                        // break ends the scan for this material, so a stack that
                                        // matches by both id and resource type is charged only
                                        // once.
                                        break;
                                    }
                                }

                                // Resource type match, tried when the id test did not consume from
                                // this slot.
                                if (material.getResourceTypeId() != null && ItemUtil.matchingResourceType(itemStack, material.getResourceTypeId())) {
                                    if (itemStack.getQuantity() >= material.getQuantity()) {
                                        if (itemStack.getQuantity() == material.getQuantity()) {
                                            getInputContainer().removeItemStackFromSlot(i);
                                        } else {
                                            getInputContainer().setItemStackForSlot(i, itemStack.withQuantity(itemStack.getQuantity() - material.getQuantity()));
                                        }

                                        break;
                                    }
                                }
                            }
                        }
                    }
                }

                // Add outputs
                for (MaterialQuantity output : recipeOutputs) {
                    // Each output goes into the first slot that both accepts it and reports a
                    // successful add; the check and the add use the same arguments as the check in
                    // validRecipe.
                    for (short i = 0; i < getOutputContainer().getCapacity(); i++) {
                        // Outputs without an item id are skipped here; validRecipe already rejects
                        // a recipe with such an output, because it finds no slot for it.
                        if (output.getItemId() == null || output.getItemId().isEmpty()) {
                            continue;
                        }

                        // A fresh stack is built for each slot attempt from the recipe's item id
                        // and quantity.
                        ItemStack outputItemStack = new ItemStack(output.getItemId(), output.getQuantity());
                        if (outputItemStack.isValid() && getOutputContainer().canAddItemStackToSlot(i, outputItemStack, true, false)) {
                            ItemStackSlotTransaction transaction = getOutputContainer().addItemStackToSlot(i, outputItemStack, true, false);
                            if (transaction.succeeded()) {
                                break;
                            }
                        }
                    }
                }

                // Reached only after validRecipe passed, so the transport is told to update its
                // processed items.
                finishProcessing(world, x, y, z, true);
            });
        }
    }

    /**
     * Ends a run, whether or not it succeeded. The item transport is looked up at the machine's
     * own position first and, only when none is there, at the bench position, so at most one
     * transport is updated and released. A linked bench machine is switched through its finish
     * state.
     */
    public void finishProcessing(World world, int x, int y, int z, boolean recipeSuccess) {
        ItemTransportComponent itemTransportComponent = BlockUtil.getItemTransportComponentBlock(world, x, y, z);
        if (itemTransportComponent != null) {
            if (recipeSuccess) {
                // Only a successful run reports the processed items; the processing and blocked
                // flags are cleared either way.
                itemTransportComponent.updateProcessedItems(world, x, y, z, this);
            }
            itemTransportComponent.setProcessing(false);
            itemTransportComponent.setBlocked(false);
        }

        // benchPosition links to a separate bench machine block; with no link, only the machine's
        // own position is used.
        if (getBenchPosition() != null) {
            BenchMachine benchMachine = BlockUtil.getBenchMachineBlock(world, getBenchPosition().x, getBenchPosition().y, getBenchPosition().z);

            if (benchMachine != null) {
                benchMachine.executeFinishProcessingState(world, getBenchPosition().x, getBenchPosition().y, getBenchPosition().z, false);
            }

            if (itemTransportComponent == null) {
                itemTransportComponent = BlockUtil.getItemTransportComponentBlock(world, getBenchPosition().x, getBenchPosition().y, getBenchPosition().z);
                if (itemTransportComponent != null) {
                    if (recipeSuccess) {
                        itemTransportComponent.updateProcessedItems(world, getBenchPosition().x, getBenchPosition().y, getBenchPosition().z, this);
                    }
                    itemTransportComponent.setProcessing(false);
                    itemTransportComponent.setBlocked(false);
                }
            }
        }

        // These resets leave the component ready for the next recipe: no current recipe, base
        // speed and no bench link. The bench handling above reads getBenchPosition, so it has to
        // run before the link is cleared here.
        setCurrentRecipe(null);
        setProcessingSpeedMultiplier(1.0f);
        setBenchPosition(null);
    }

    /**
     * Dry run of executeRecipe's consume and add steps: true only when every input material is
     * covered by a distinct plain slot or a distinct crate entry, and every output has a distinct
     * output slot that accepts it. Nothing is changed. Example: a need of 5 with two slots of 3
     * each fails, since quantities are not summed across slots.
     */
    public boolean validRecipe(MaterialQuantity[] recipeInputs, MaterialQuantity[] recipeOutputs) {
        // validatedInputSlots marks plain slots already used; portableCrateValidatedSlots marks
        // crate entries as "slot:index", e.g. "2:0" for the first entry of slot 2. A crate slot is
        // marked as a whole only when the stack itself matched, so different entries of one crate
        // can cover different materials.
        List<Short> validatedInputSlots = new ArrayList<>();
        List<String> portableCrateValidatedSlots = new ArrayList<>();
        // Each material adds at most one match, because the slot scan breaks after the first hit,
        // so matches equals requiredMatches only when every material was covered.
        int requiredMatches = recipeInputs.length;
        int matches = 0;

        // Inputs
        for (MaterialQuantity material : recipeInputs) {
            for (short i = 0; i < getInputContainer().getCapacity(); i++) {
                // Slots already used as a whole by an earlier material are skipped.
                if (validatedInputSlots.contains(i)) {
                    continue;
                }

                ItemStack itemStack = getInputContainer().getItemStack(i);
                if (itemStack != null) {
                    boolean crateValidItem = false;
                    // Crate entries are tried before the stack itself; the stack is checked as a
                    // plain item only when none of its entries matched.
                    if (ItemUtil.hasMetadataItemsList(itemStack)) {
                        List<SlotData> slotDataList = ItemUtil.itemsFromBsonDocument(itemStack.getMetadata());

                        List<ItemStack> itemList = new ArrayList<>();
                        for (SlotData slotData : slotDataList) {
                            if (slotData.getItemStack() != null) {
                                itemList.add(slotData.getItemStack());
                            }
                        }

                        // The indices refer to positions in this stack's list of non-null metadata
                        // items, kept with the slot. An entry of this slot that was already used is
                        // skipped, so one entry cannot satisfy two materials.
                        for (int index = 0; index < itemList.size(); index++) {
                            if (portableCrateValidatedSlots.contains(i + ":" + index)) {
                                continue;
                            }

                            ItemStack item = itemList.get(index);
                            if (item != null) {
                                // An id match with too small a quantity falls through to the
                                // resource type test on the same entry.
                                if (material.getItemId() != null && item.getItemId().equalsIgnoreCase(material.getItemId())) {
                                    if (item.getQuantity() >= material.getQuantity()) {
                                        portableCrateValidatedSlots.add(i + ":" + index);
                                        matches++;
                                        crateValidItem = true;
                                        break;
                                    }
                                }

                                if (material.getResourceTypeId() != null && ItemUtil.matchingResourceType(item, material.getResourceTypeId())) {
                                    if (item.getQuantity() >= material.getQuantity()) {
                                        portableCrateValidatedSlots.add(i + ":" + index);
                                        matches++;
                                        crateValidItem = true;
                                        break;
                                    }
                                }
                            }
                        }
                    }

                    // The plain check runs for ordinary stacks and for crates whose entries did
                    // not match; a crate stack can therefore match by its own id or resource type.
                    if (!crateValidItem) {
                        if (material.getItemId() != null && itemStack.getItemId().equalsIgnoreCase(material.getItemId())
                                && itemStack.getQuantity() >= material.getQuantity()) {
                            validatedInputSlots.add(i);
                            matches++;
                        } else if (material.getResourceTypeId() != null && ItemUtil.matchingResourceType(itemStack, material.getResourceTypeId())
                                && itemStack.getQuantity() >= material.getQuantity()) {
                            validatedInputSlots.add(i);
                            matches++;
                        }
                    }

                    // One slot, or one entry of a crate in it, satisfies one material.
                    if (crateValidItem || validatedInputSlots.contains(i)) {
                        break;
                    }
                }
            }
        }

        // Outputs
        List<Short> validSlots = new ArrayList<>();
        // Each output reserves a different slot that currently accepts its stack; validSlots keeps
        // two outputs from being counted in the same slot.
        for (MaterialQuantity output : recipeOutputs) {
            for (short i = 0; i < getOutputContainer().getCapacity(); i++) {
                if (validSlots.contains(i)) {
                    continue;
                }

                // An output without an item id never gets a slot, so the final size check fails
                // and the recipe is rejected.
                if (output.getItemId() == null || output.getItemId().isEmpty()) {
                    continue;
                }

                ItemStack outputItemStack = new ItemStack(output.getItemId(), output.getQuantity());
                if (outputItemStack.isValid() && getOutputContainer().canAddItemStackToSlot(i, outputItemStack, true, false)) {
                    validSlots.add(i);
                    break;
                }
            }
        }

        // Both counts must match exactly; an empty input or output array gives 0 on both sides and
        // passes that half of the check.
        return requiredMatches == matches && validSlots.size() == recipeOutputs.length;
    }

    /**
     * Spawns one dropped-item entity for each non-null stack in itemContainer, centred on the
     * block at x, y, z. The work is deferred through world.execute, and the container is not
     * emptied here.
     */
    public void dropClaimedItems(World world, int x, int y, int z, SimpleItemContainer itemContainer, Store<EntityStore> entityStore) {
        world.execute(() -> {
            if (itemContainer == null || itemContainer.isEmpty()) {
                return;
            }

            for (short i = 0; i < itemContainer.getCapacity(); i++) {
                ItemStack itemStack = itemContainer.getItemStack(i);
                if (itemStack != null) {
                    itemStack.setOverrideDroppedItemAnimation(false);
                    // The +0.5 offsets place the drop at the centre of the block cell, e.g. block
                    // (10, 64, -3) gives (10.5, 64.5, -2.5).
                    Holder<EntityStore> itemHolder = ItemComponent.generateItemDrop(entityStore, itemStack, new Vector3d(x + 0.5, y + 0.5, z + 0.5), Rotation3f.ZERO, 0.0F, 0.0F, 0.0F);
                    // A null holder means no entity was generated, and that stack is skipped.
                    if (itemHolder != null) {
                        entityStore.addEntity(itemHolder, AddReason.SPAWN);
                    }
                }
            }
        });
    }

    /**
     * Same as dropClaimedItems for a single slot; a slot at or beyond capacity, an empty slot or
     * an empty container drops nothing, and the slot keeps its stack either way.
     */
    public void dropClaimedItemsFromSlot(World world, int x, int y, int z, SimpleItemContainer itemContainer, short slot, Store<EntityStore> entityStore) {
        world.execute(() -> {
            if (itemContainer == null || itemContainer.isEmpty()) {
                return;
            }

            if (itemContainer.getCapacity() > slot) {
                ItemStack itemStack = itemContainer.getItemStack(slot);
                if (itemStack != null) {
                    itemStack.setOverrideDroppedItemAnimation(false);
                    Holder<EntityStore> itemHolder = ItemComponent.generateItemDrop(entityStore, itemStack, new Vector3d(x + 0.5, y + 0.5, z + 0.5), Rotation3f.ZERO, 0.0F, 0.0F, 0.0F);
                    if (itemHolder != null) {
                        entityStore.addEntity(itemHolder, AddReason.SPAWN);
                    }
                }
            }
        });
    }

    /**
     * Called with each tick's dt while processing. With dt 0.05 and multiplier 2, each call
     * removes 0.1: 0.25 goes to 0.15, then 0.05, then clamps at 0 and the recipe runs. Once the
     * time is 0, isProcessing is false, so later calls do nothing and the recipe runs once per
     * countdown.
     */
    public void updateProcessingTime(World world, int x, int y, int z, float dt) {
        if (isProcessing()) {
            float elapsedTime = dt * getProcessingSpeedMultiplier();
            setProcessingTimeLeft(Math.max(0.0F, getProcessingTimeLeft() - elapsedTime));
            if (getProcessingTimeLeft() <= 0.0F) {
                // The finish state is applied before executeRecipe, which itself defers its item
                // work again through world.execute.
                world.execute(() -> {
                    if (isModifyStatesOnAction()) {
                        BlockType blockType = BlockUtil.getBlockType(world, x, y, z);
                        if (blockType != null && getFinishProcessingState() != null) {
                            BlockUtil.changeBlockState(world, x, y, z, blockType, getFinishProcessingState(), true);
                        }
                    }

                    executeRecipe(world, x, y, z);
                });
            }
        }
    }

    /**
     * Counts the cooldown down by plain dt, without the speed multiplier. The block returns to
     * "default" only on the call that takes the value from positive to 0, e.g. 0.3 left with dt
     * 0.5 clamps to 0 and switches once; at 0 or below the method returns at once.
     */
    public void updateCooldownTime(World world, int x, int y, int z, float dt) {
        if (getCooldownTimeLeft() <= 0.0F) return;
        if (isOnCooldown()) {
            setCooldownTimeLeft(Math.max(0.0F, getCooldownTimeLeft() - dt));
            if (!isOnCooldown()) {
                world.execute(() -> {
                    if (isModifyStatesOnAction()) {
                        BlockType blockType = BlockUtil.getBlockType(world, x, y, z);
                        if (blockType != null) {
                            BlockUtil.changeBlockState(world, x, y, z, blockType, "default", true);
                        }
                    }
                });
            }
        }
    }

    public Vector3i getBenchPosition() {
        return benchPosition;
    }

    /**
     * finishProcessing reads this link to reach the bench machine and its transport, then sets it
     * back to null.
     */
    public void setBenchPosition(Vector3i benchPosition) {
        this.benchPosition = benchPosition;
    }

    public boolean isModifyStatesOnAction() {
        return modifyStatesOnAction;
    }

    public void setModifyStatesOnAction(boolean modifyStatesOnAction) {
        this.modifyStatesOnAction = modifyStatesOnAction;
    }

    public String getStartProcessingState() {
        return startProcessingState;
    }

    public void setStartProcessingState(String startProcessingState) {
        this.startProcessingState = startProcessingState;
    }

    public String getFinishProcessingState() {
        return finishProcessingState;
    }

    public void setFinishProcessingState(String finishProcessingState) {
        this.finishProcessingState = finishProcessingState;
    }

    public String getInstantProcessingState() {
        return instantProcessingState;
    }

    public void setInstantProcessingState(String instantProcessingState) {
        this.instantProcessingState = instantProcessingState;
    }

    public float getProcessingTimeLeft() {
        return processingTimeLeft;
    }

    /**
     * Any positive time left counts as processing; exactly 0 does not.
     */
    public boolean isProcessing() {
        return getProcessingTimeLeft() > 0;
    }

    /**
     * A positive value is what starts processing: updateProcessingTime counts down only while this
     * is above 0.
     */
    public void setProcessingTimeLeft(float processingTimeLeft) {
        this.processingTimeLeft = processingTimeLeft;
    }

    public float getProcessingSpeedMultiplier() {
        return processingSpeedMultiplier;
    }

    public void setProcessingSpeedMultiplier(float processingSpeedMultiplier) {
        this.processingSpeedMultiplier = processingSpeedMultiplier;
    }

    public float getCooldownTime() {
        return cooldownTime;
    }

    public void setCooldownTime(float cooldownTime) {
        this.cooldownTime = cooldownTime;
    }

    public float getCooldownTimeLeft() {
        return cooldownTimeLeft;
    }

    /**
     * Any positive cooldown left counts; updateCooldownTime clamps at 0, so the value never stays
     * negative through that method.
     */
    public boolean isOnCooldown() {
        return getCooldownTimeLeft() > 0;
    }

    public void setCooldownTimeLeft(float cooldownTimeLeft) {
        this.cooldownTimeLeft = cooldownTimeLeft;
    }

    public CraftingRecipe getCurrentRecipe() {
        return currentRecipe;
    }

    public void setCurrentRecipe(CraftingRecipe currentRecipe) {
        this.currentRecipe = currentRecipe;
    }

    public SimpleItemContainer getInputContainer() {
        return inputContainer;
    }

    /**
     * Replacing the container does not update inputContainerCapacity, and the reverse holds for
     * the capacity setter.
     */
    public void setInputContainer(SimpleItemContainer inputContainer) {
        this.inputContainer = inputContainer;
    }

    public short getInputContainerCapacity() {
        return inputContainerCapacity;
    }

    public void setInputContainerCapacity(short inputContainerCapacity) {
        this.inputContainerCapacity = inputContainerCapacity;
    }

    public SimpleItemContainer getOutputContainer() {
        return outputContainer;
    }

    public void setOutputContainer(SimpleItemContainer outputContainer) {
        this.outputContainer = outputContainer;
    }

    public short getOutputContainerCapacity() {
        return outputContainerCapacity;
    }

    public void setOutputContainerCapacity(short outputContainerCapacity) {
        this.outputContainerCapacity = outputContainerCapacity;
    }

    /**
     * Fetches the component type registered on the plugin instance returned by
     * OrbitechPlugin.get().
     */
    @Nonnull
    public static ComponentType<ChunkStore, ProcessingContainer> getComponentType() {
        return OrbitechPlugin.get().getProcessingContainerComponentType();
    }

    /**
     * Copies every field; both containers are cloned through their own clone method, while the
     * bench position and recipe objects are shared with this instance.
     */
    @Override
    @NullableDecl
    public Component<ChunkStore> clone() {
        ProcessingContainer clone = new ProcessingContainer();

        clone.benchPosition = this.benchPosition;
        clone.modifyStatesOnAction = this.modifyStatesOnAction;
        clone.startProcessingState = this.startProcessingState;
        clone.finishProcessingState = this.finishProcessingState;
        clone.instantProcessingState = this.instantProcessingState;
        clone.processingTimeLeft = this.processingTimeLeft;
        clone.processingSpeedMultiplier = this.processingSpeedMultiplier;
        clone.cooldownTime = this.cooldownTime;
        clone.cooldownTimeLeft = this.cooldownTimeLeft;
        clone.currentRecipe = this.currentRecipe;
        // A null container stays null in the clone, so the clone's isValid matches this one's.
        clone.inputContainer = this.inputContainer != null ? this.inputContainer.clone() : null;
        clone.inputContainerCapacity = this.inputContainerCapacity;
        clone.outputContainer = this.outputContainer != null ? this.outputContainer.clone() : null;
        clone.outputContainerCapacity = this.outputContainerCapacity;

        return clone;
    }

    /**
     * Includes every field, with the recipe and containers shown through their own toString.
     */
    @Override
    public String toString() {
        return "ProcessingContainer{" +
                "benchPosition=" + benchPosition +
                ", modifyStatesOnAction=" + modifyStatesOnAction +
                ", startProcessingState='" + startProcessingState + '\'' +
                ", finishProcessingState='" + finishProcessingState + '\'' +
                ", instantProcessingState='" + instantProcessingState + '\'' +
                ", processingTimeLeft=" + processingTimeLeft +
                ", processingSpeedMultiplier=" + processingSpeedMultiplier +
                ", cooldownTime=" + cooldownTime +
                ", cooldownTimeLeft=" + cooldownTimeLeft +
                ", currentRecipe=" + currentRecipe +
                ", inputContainer=" + inputContainer +
                ", inputContainerCapacity=" + inputContainerCapacity +
                ", outputContainer=" + outputContainer +
                ", outputContainerCapacity=" + outputContainerCapacity +
                '}';
    }
}
