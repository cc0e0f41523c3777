package org.ralnevio.plugin.components;

import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.codec.KeyedCodec;
import com.hypixel.hytale.codec.builder.BuilderCodec;
import com.hypixel.hytale.codec.codecs.array.ArrayCodec;
import com.hypixel.hytale.codec.schema.metadata.ui.UIDisplayMode;
import com.hypixel.hytale.component.Component;
import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.math.vector.Vector3iUtil;
import com.hypixel.hytale.server.core.asset.type.blocktype.config.BlockType;
import com.hypixel.hytale.server.core.asset.type.blocktype.config.RotationTuple;
import com.hypixel.hytale.server.core.asset.type.blocktype.config.bench.Bench;
import com.hypixel.hytale.server.core.asset.type.item.config.CraftingRecipe;
import com.hypixel.hytale.server.core.inventory.ItemStack;
import com.hypixel.hytale.server.core.modules.entity.item.ItemComponent;
import com.hypixel.hytale.server.core.modules.interaction.interaction.config.selector.Selector;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.storage.ChunkStore;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.checkerframework.checker.nullness.compatqual.NullableDecl;
import org.joml.Vector3d;
import org.joml.Vector3i;
import org.ralnevio.plugin.OrbitechPlugin;
import org.ralnevio.plugin.util.BlockUtil;
import org.ralnevio.plugin.util.ItemUtil;

/**
 * A machine that crafts with the recipes of a bench. It looks for a recipe among the items it can
 * reach: the input slots of its connected processing containers ("ProcessingContainer"), or the
 * item entities inside its zones ("World"), and, if allowed, the items packed in portable crates.
 * It then starts each connected processing container that holds the whole recipe, giving it the
 * recipe, its time and this machine's position; the container crafts and reports back through
 * executeFinishProcessingState. The machine follows with its own block states and cooldown.
 * With a spring clock on its block it starts on the clock's event and holds the items under it
 * until then; without one it starts by itself.
 */
public class BenchMachine implements Component<ChunkStore> {

    /**
     * Id of the block type whose bench gives the recipes, used when the machine's own block has
     * no bench.
     */
    protected String benchId;
    /**
     * "ProcessingContainer" or "World", matched without case by ItemUtil.
     */
    protected String itemSource = "ProcessingContainer";
    protected boolean allowsPortableCrates = false;
    /**
     * Offsets of the connected machines. Each is rotated by the block's rotation tuple and then
     * added to the machine's coordinates.
     */
    protected Vector3i[] machineConnections;
    /**
     * Offsets of the blocks whose item entities are read with the "World" item source, rotated
     * like the connections.
     */
    protected Vector3i[] itemZones;

    // Processing block states
    protected boolean modifyStatesOnAction = false;
    /**
     * Used only when modifyStatesOnAction is true.
     */
    protected String startProcessingState = "default";
    protected String finishProcessingState = "default";
    protected String instantProcessingState = "default";

    /**
     * The recipe time divided by the speed multiplier, so it runs out with the connected
     * containers.
     */
    protected float processingTimeLeft = 0;
    protected float cooldownTime = 0;
    protected float cooldownTimeLeft = 0;

    /**
     * ProcessingTimeLeft and CooldownTimeLeft are hidden from the UI but are still encoded, so a
     * machine caught mid-way keeps its remaining time after a reload.
     */
    public static final BuilderCodec<BenchMachine> CODEC = BuilderCodec.builder(BenchMachine.class, BenchMachine::new)
            .append(new KeyedCodec<>("BenchId", Codec.STRING), (c, v) -> c.benchId = v, c -> c.benchId)
            .documentation("Defines the block whose bench recipes the machine crafts.\n\nThis is only used if the block of the machine is not a bench itself.")
            .add()
            .append(new KeyedCodec<>("ItemSource", Codec.STRING), (c, v) -> c.itemSource = v, c -> c.itemSource)
            .documentation("Defines where the machine reads the items of a recipe from.\n(This is case insensitive)\n- ProcessingContainer: the input slots of the connected machines\n- World: the items lying on the item zones")
            .add()
            .append(new KeyedCodec<>("AllowsPortableCrates", Codec.BOOLEAN), (c, v) -> c.allowsPortableCrates = v, c -> c.allowsPortableCrates)
            .documentation("Determines if the machine also crafts with the items held inside portable crates.")
            .add()
            .append(new KeyedCodec<>("MachineConnections", new ArrayCodec<>(Vector3iUtil.CODEC, Vector3i[]::new)), (c, v) -> c.machineConnections = v, c -> c.machineConnections)
            .documentation("Defines the positions of the machines holding a processing container that the machine starts.\n\nBlock rotation is applied to the connections.")
            .add()
            .append(new KeyedCodec<>("ItemZones", new ArrayCodec<>(Vector3iUtil.CODEC, Vector3i[]::new)), (c, v) -> c.itemZones = v, c -> c.itemZones)
            .documentation("Defines the positions where the machine reads the items lying in the world.\n\nBlock rotation is applied to the positions.")
            .add()
            .append(new KeyedCodec<>("ModifyStatesOnAction", Codec.BOOLEAN), (c, v) -> c.modifyStatesOnAction = v, c -> c.modifyStatesOnAction)
            .documentation("Defines if the state of the block containing the component will change with the configured states or no.")
            .add()
            .append(new KeyedCodec<>("StartProcessingState", Codec.STRING), (c, v) -> c.startProcessingState = v, c -> c.startProcessingState)
            .documentation("Defines the state name the machine will change to when it starts processing.")
            .add()
            .append(new KeyedCodec<>("FinishProcessingState", Codec.STRING), (c, v) -> c.finishProcessingState = v, c -> c.finishProcessingState)
            .documentation("Defines the state name the machine will change to when it finishes processing.")
            .add()
            .append(new KeyedCodec<>("InstantProcessingState", Codec.STRING), (c, v) -> c.instantProcessingState = v, c -> c.instantProcessingState)
            .documentation("Stores the state name to execute when a recipe is instant")
            .add()
            .append(new KeyedCodec<>("ProcessingTimeLeft", Codec.FLOAT), (c, v) -> c.processingTimeLeft = v, c -> c.processingTimeLeft)
            .metadata(UIDisplayMode.HIDDEN)
            .add()
            .append(new KeyedCodec<>("CooldownTime", Codec.FLOAT), (c, v) -> c.cooldownTime = v, c -> c.cooldownTime)
            .documentation("Set the cooldown required by the machine to start the next recipe.\n\nWhen the cooldown finishes, the machine will return to its 'default' state.")
            .add()
            .append(new KeyedCodec<>("CooldownTimeLeft", Codec.FLOAT), (c, v) -> c.cooldownTimeLeft = v, c -> c.cooldownTimeLeft)
            .metadata(UIDisplayMode.HIDDEN)
            .add()
            .build();

    /**
     * Per-tick entry point, run as a world task. While the machine and its connected machines are
     * idle, it looks for a recipe. With a spring clock on the block, the connected transporters
     * are blocked while a recipe is ready, so its items wait under the machine for the clock, and
     * unblocked otherwise. Without a spring clock, a ready recipe starts at once.
     */
    public void runBlockAction(World world, int x, int y, int z) {
        world.execute(() -> {
            if (isProcessing() || isOnCooldown() || connectedMachinesProcessing(world, x, y, z)) {
                return;
            }

            RotationTuple rotationTuple = BlockUtil.getBlockRotationTuple(world, x, y, z);
            if (rotationTuple == null) {
                return;
            }

            CraftingRecipe recipe = findRecipe(world, x, y, z);

            if (BlockUtil.getSpringClockComponentBlock(world, x, y, z) != null) {
                setItemTransportBlocked(world, x, y, z, rotationTuple, recipe != null);
                return;
            }

            if (recipe != null) {
                startProcessing(world, x, y, z, rotationTuple, recipe);
            }
        });
    }

    /**
     * Spring clock event: starts the ready recipe when the machine and its connected machines are
     * idle, and only then takes power from a spring clock at the event position. Without a recipe
     * the power stays stored, so the clock fires again on its next action.
     */
    public void triggerSpringClockEvent(World world, Vector3i eventPosition) {
        int x = eventPosition.x;
        int y = eventPosition.y;
        int z = eventPosition.z;

        world.execute(() -> {
            if (isProcessing() || isOnCooldown() || connectedMachinesProcessing(world, x, y, z)) {
                return;
            }

            RotationTuple rotationTuple = BlockUtil.getBlockRotationTuple(world, x, y, z);
            if (rotationTuple == null) {
                return;
            }

            CraftingRecipe recipe = findRecipe(world, x, y, z);
            if (recipe == null) {
                return;
            }

            if (startProcessing(world, x, y, z, rotationTuple, recipe)) {
                SpringClockComponent springClockComponent = BlockUtil.getSpringClockComponentBlock(world, x, y, z);
                if (springClockComponent != null) {
                    springClockComponent.consumePower();
                }
            }
        });
    }

    /**
     * The first recipe of the bench whose inputs are all found, with their quantities, in the
     * item source. Recipes inside portable crates are tried after the plain items, and only when
     * crates are allowed.
     */
    @Nullable
    private CraftingRecipe findRecipe(World world, int x, int y, int z) {
        CraftingRecipe recipe = ItemUtil.getItemsListRecipe(world, x, y, z, false, getItemSource());
        if (recipe == null && isAllowsPortableCrates()) {
            recipe = ItemUtil.getCrateItemsListRecipe(world, x, y, z, false, getItemSource());
        }

        return recipe;
    }

    /**
     * Starts the connected machines with the recipe. Returns false, leaving this machine idle,
     * when none of them could take it. A timed recipe sets this machine's processing time and
     * start state; an instant one sets its instant state and cooldown at once.
     */
    private boolean startProcessing(World world, int x, int y, int z, RotationTuple rotationTuple, CraftingRecipe recipe) {
        if (!setItemTransportProcessing(world, x, y, z, rotationTuple, recipe)) {
            return false;
        }

        float recipeTime = recipe.getTimeSeconds();
        if (recipeTime <= 0) {
            executeFinishProcessingState(world, x, y, z, true);
            return true;
        }

        setProcessingTimeLeft(recipeTime / getSpeedMultiplier(world, x, y, z));
        if (isModifyStatesOnAction()) {
            BlockType blockType = BlockUtil.getBlockType(world, x, y, z);
            if (blockType != null && getStartProcessingState() != null) {
                BlockUtil.changeBlockState(world, x, y, z, blockType, getStartProcessingState(), true);
            }
        }

        return true;
    }

    /**
     * Starts each connected processing container that is idle, off cooldown and holds the whole
     * recipe: it gets the recipe, the speed multiplier and its cooldown, its start state when it
     * modifies states, and its transporter is set processing so the items stay in place. A timed
     * recipe also gets its time and this machine's position, which the container reports back to
     * when it finishes. An instant recipe is executed at once, without the position, since this
     * machine sets its instant state itself. Returns true when at least one container started.
     * With a null recipe, as when the machine is broken, it releases the connected machines
     * instead: containers processing for this position are finished without a result, and their
     * transporters are neither processing nor blocked anymore.
     */
    public boolean setItemTransportProcessing(World world, int x, int y, int z, RotationTuple rotationTuple, @Nullable CraftingRecipe recipe) {
        boolean started = false;
        if (getMachineConnections() == null) {
            return started;
        }

        for (Vector3i connection : getMachineConnections()) {
            if (connection == null) continue;
            Vector3i position = BlockUtil.getWorldPosition(x, y, z, connection, rotationTuple);
            ProcessingContainer processingContainer = BlockUtil.getProcessingContainerBlock(world, position.x, position.y, position.z);
            ItemTransportComponent itemTransportComponent = BlockUtil.getItemTransportComponentBlock(world, position.x, position.y, position.z);

            if (recipe == null) {
                if (processingContainer != null && processingContainer.isProcessing() && new Vector3i(x, y, z).equals(processingContainer.getBenchPosition())) {
                    processingContainer.setProcessingTimeLeft(0.0F);
                    processingContainer.finishProcessing(world, position.x, position.y, position.z, false);
                }

                if (itemTransportComponent != null) {
                    itemTransportComponent.setProcessing(false);
                    itemTransportComponent.setBlocked(false);
                }
                continue;
            }

            if (processingContainer == null || !processingContainer.isValid()) continue;
            if (processingContainer.isProcessing() || processingContainer.isOnCooldown()) continue;
            if (!processingContainer.validRecipe(recipe.getInput(), recipe.getOutputs())) continue;

            float recipeTime = recipe.getTimeSeconds();
            boolean instant = recipeTime <= 0;

            processingContainer.setCurrentRecipe(recipe);
            processingContainer.setProcessingSpeedMultiplier(getSpeedMultiplier(world, x, y, z));
            // The cooldown is set now but only counts down once processing is over.
            processingContainer.setCooldownTimeLeft(processingContainer.getCooldownTime());

            if (processingContainer.isModifyStatesOnAction()) {
                BlockType blockType = BlockUtil.getBlockType(world, position.x, position.y, position.z);
                String state = instant ? processingContainer.getInstantProcessingState() : processingContainer.getStartProcessingState();
                if (blockType != null && state != null) {
                    BlockUtil.changeBlockState(world, position.x, position.y, position.z, blockType, state, true);
                }
            }

            if (itemTransportComponent != null) {
                itemTransportComponent.setProcessing(true);
            }

            if (instant) {
                processingContainer.executeRecipe(world, position.x, position.y, position.z);
            } else {
                processingContainer.setBenchPosition(new Vector3i(x, y, z));
                processingContainer.setProcessingTimeLeft(recipeTime);
            }

            started = true;
        }

        return started;
    }

    /**
     * Blocked transporters stop their input items halfway, under the machine.
     */
    private void setItemTransportBlocked(World world, int x, int y, int z, RotationTuple rotationTuple, boolean blocked) {
        if (getMachineConnections() == null) {
            return;
        }

        for (Vector3i connection : getMachineConnections()) {
            if (connection == null) continue;
            Vector3i position = BlockUtil.getWorldPosition(x, y, z, connection, rotationTuple);
            ItemTransportComponent itemTransportComponent = BlockUtil.getItemTransportComponentBlock(world, position.x, position.y, position.z);
            if (itemTransportComponent != null) {
                itemTransportComponent.setBlocked(blocked);
            }
        }
    }

    /**
     * The speed factor of the machine's kinetic component, never below 1. Without one it is 1.
     */
    private float getSpeedMultiplier(World world, int x, int y, int z) {
        KineticComponent kineticComponent = BlockUtil.getKineticComponentBlock(world, x, y, z);
        if (kineticComponent == null) {
            return 1.0F;
        }

        return Math.max(1.0F, Math.abs(kineticComponent.getSpeedFactor()));
    }

    /**
     * True when any connected processing container is processing or on cooldown. False when the
     * rotation cannot be read.
     */
    public boolean connectedMachinesProcessing(World world, int x, int y, int z) {
        if (getMachineConnections() == null) {
            return false;
        }

        RotationTuple rotationTuple = BlockUtil.getBlockRotationTuple(world, x, y, z);
        if (rotationTuple == null) {
            return false;
        }

        for (Vector3i connection : getMachineConnections()) {
            if (connection == null) continue;
            Vector3i position = BlockUtil.getWorldPosition(x, y, z, connection, rotationTuple);
            ProcessingContainer processingContainer = BlockUtil.getProcessingContainerBlock(world, position.x, position.y, position.z);
            if (processingContainer != null && (processingContainer.isProcessing() || processingContainer.isOnCooldown())) {
                return true;
            }
        }

        return false;
    }

    /**
     * Ends the machine's processing and starts its cooldown. With modifyStatesOnAction, the block
     * changes to the instant state for an instant recipe and to the finish state otherwise. Each
     * container that finishes a recipe for this machine calls it with instant false.
     */
    public void executeFinishProcessingState(World world, int x, int y, int z, boolean instant) {
        setProcessingTimeLeft(0.0F);
        setCooldownTimeLeft(getCooldownTime());

        if (isModifyStatesOnAction()) {
            BlockType blockType = BlockUtil.getBlockType(world, x, y, z);
            String state = instant ? getInstantProcessingState() : getFinishProcessingState();
            if (blockType != null && state != null) {
                BlockUtil.changeBlockState(world, x, y, z, blockType, state, true);
            }
        }
    }

    public void updateProcessingTime(World world, int x, int y, int z, float dt) {
        if (isProcessing()) {
            // The value is clamped at zero, so isProcessing turns false on the tick the timer runs
            // out and the finish task is queued only once for each run of the timer.
            setProcessingTimeLeft(Math.max(0.0F, getProcessingTimeLeft() - dt));
            if (!isProcessing()) {
                world.execute(() -> executeFinishProcessingState(world, x, y, z, false));
            }
        }
    }

    /**
     * When the cooldown reaches zero the block goes back to the "default" state. This only happens
     * when modifyStatesOnAction is set.
     */
    public void updateCooldownTime(World world, int x, int y, int z, float dt) {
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

    /**
     * Item entities within 0.6 of the centre of each item zone block: with crate set, only those
     * whose stack carries an "items" list, otherwise only those without one.
     */
    public List<Ref<EntityStore>> getItemsInsideZones(World world, int x, int y, int z, RotationTuple rotationTuple, boolean crate) {
        List<Ref<EntityStore>> items = new ArrayList<>();
        if (getItemZones() == null) {
            return items;
        }

        Store<EntityStore> entityStore = world.getEntityStore().getStore();
        for (Vector3i itemZone : getItemZones()) {
            if (itemZone == null) continue;
            Vector3i position = BlockUtil.getWorldPosition(x, y, z, itemZone, rotationTuple);

            ObjectArrayList<Ref<EntityStore>> nearbyEntities = new ObjectArrayList<>();
            Selector.selectNearbyEntities(entityStore, new Vector3d(position.x + 0.5, position.y + 0.5, position.z + 0.5), 0.6, nearbyEntities::add, null);

            for (Ref<EntityStore> entityRef : nearbyEntities) {
                // An entity reached from two zones is listed once.
                if (!entityRef.isValid() || items.contains(entityRef)) {
                    continue;
                }

                ItemComponent itemComponent = entityStore.getComponent(entityRef, ItemComponent.getComponentType());
                if (itemComponent == null || itemComponent.getItemStack() == null) {
                    continue;
                }

                if (ItemUtil.hasMetadataItemsList(itemComponent.getItemStack()) == crate) {
                    items.add(entityRef);
                }
            }
        }

        return items;
    }

    /**
     * The stacks of the given item entities, in list order.
     */
    public List<ItemStack> getItemStackList(Store<EntityStore> entityStore, List<Ref<EntityStore>> entityRefs) {
        List<ItemStack> itemStackList = new ArrayList<>();
        for (Ref<EntityStore> entityRef : entityRefs) {
            if (!entityRef.isValid()) continue;
            ItemComponent itemComponent = entityStore.getComponent(entityRef, ItemComponent.getComponentType());
            if (itemComponent != null && itemComponent.getItemStack() != null) {
                itemStackList.add(itemComponent.getItemStack());
            }
        }

        return itemStackList;
    }

    /**
     * The stacks of the input slots of the connected processing containers, without crates.
     */
    public List<ItemStack> getItemStackList(World world, int x, int y, int z) {
        return getInputItemStackList(world, x, y, z, false);
    }

    /**
     * Like getItemStackList, but only the stacks that carry an "items" list.
     */
    public List<ItemStack> getCrateItemStackList(Store<EntityStore> entityStore, List<Ref<EntityStore>> entityRefs) {
        List<ItemStack> itemStackList = new ArrayList<>();
        for (ItemStack itemStack : getItemStackList(entityStore, entityRefs)) {
            if (ItemUtil.hasMetadataItemsList(itemStack)) {
                itemStackList.add(itemStack);
            }
        }

        return itemStackList;
    }

    /**
     * The crates in the input slots of the connected processing containers.
     */
    public List<ItemStack> getCrateItemStackList(World world, int x, int y, int z) {
        return getInputItemStackList(world, x, y, z, true);
    }

    /**
     * Reads the input slots of every connected processing container, in connection and slot
     * order. Empty when the rotation cannot be read.
     */
    private List<ItemStack> getInputItemStackList(World world, int x, int y, int z, boolean crate) {
        List<ItemStack> itemStackList = new ArrayList<>();
        if (getMachineConnections() == null) {
            return itemStackList;
        }

        RotationTuple rotationTuple = BlockUtil.getBlockRotationTuple(world, x, y, z);
        if (rotationTuple == null) {
            return itemStackList;
        }

        for (Vector3i connection : getMachineConnections()) {
            if (connection == null) continue;
            Vector3i position = BlockUtil.getWorldPosition(x, y, z, connection, rotationTuple);
            ProcessingContainer processingContainer = BlockUtil.getProcessingContainerBlock(world, position.x, position.y, position.z);
            if (processingContainer == null || processingContainer.getInputContainer() == null) continue;

            for (short i = 0; i < processingContainer.getInputContainer().getCapacity(); i++) {
                ItemStack itemStack = processingContainer.getInputContainer().getItemStack(i);
                if (itemStack != null && ItemUtil.hasMetadataItemsList(itemStack) == crate) {
                    itemStackList.add(itemStack);
                }
            }
        }

        return itemStackList;
    }

    /**
     * The bench of the block type named by benchId; null when it is unset or unknown.
     */
    @Nullable
    public Bench getBench() {
        if (getBenchId() == null) {
            return null;
        }

        BlockType blockType = BlockType.getAssetMap().getAsset(getBenchId());
        if (blockType == null) {
            return null;
        }

        return blockType.getBench();
    }

    public String getBenchId() {
        return benchId;
    }

    public String getItemSource() {
        return itemSource;
    }

    public boolean isAllowsPortableCrates() {
        return allowsPortableCrates;
    }

    public Vector3i[] getMachineConnections() {
        return machineConnections;
    }

    public Vector3i[] getItemZones() {
        return itemZones;
    }

    public boolean isModifyStatesOnAction() {
        return modifyStatesOnAction;
    }

    public String getStartProcessingState() {
        return startProcessingState;
    }

    public String getFinishProcessingState() {
        return finishProcessingState;
    }

    public String getInstantProcessingState() {
        return instantProcessingState;
    }

    public float getProcessingTimeLeft() {
        return processingTimeLeft;
    }

    public boolean isProcessing() {
        return getProcessingTimeLeft() > 0;
    }

    public void setProcessingTimeLeft(float processingTimeLeft) {
        this.processingTimeLeft = processingTimeLeft;
    }

    public float getCooldownTime() {
        return cooldownTime;
    }

    public float getCooldownTimeLeft() {
        return cooldownTimeLeft;
    }

    public boolean isOnCooldown() {
        return getCooldownTimeLeft() > 0;
    }

    public void setCooldownTimeLeft(float cooldownTimeLeft) {
        this.cooldownTimeLeft = cooldownTimeLeft;
    }

    /**
     * The type is registered by the plugin under the id "BenchMachineComponent".
     */
    @Nonnull
    public static ComponentType<ChunkStore, BenchMachine> getComponentType() {
        return OrbitechPlugin.get().getBenchMachineComponentType();
    }

    @Override
    @NullableDecl
    public Component<ChunkStore> clone() {
        // The connection and zone arrays are copied; their vectors are shared.
        BenchMachine clone = new BenchMachine();
        clone.benchId = this.benchId;
        clone.itemSource = this.itemSource;
        clone.allowsPortableCrates = this.allowsPortableCrates;
        clone.machineConnections = this.machineConnections != null ? Arrays.copyOf(this.machineConnections, this.machineConnections.length) : null;
        clone.itemZones = this.itemZones != null ? Arrays.copyOf(this.itemZones, this.itemZones.length) : null;
        clone.modifyStatesOnAction = this.modifyStatesOnAction;
        clone.startProcessingState = this.startProcessingState;
        clone.finishProcessingState = this.finishProcessingState;
        clone.instantProcessingState = this.instantProcessingState;
        clone.processingTimeLeft = this.processingTimeLeft;
        clone.cooldownTime = this.cooldownTime;
        clone.cooldownTimeLeft = this.cooldownTimeLeft;
        return clone;
    }
}
