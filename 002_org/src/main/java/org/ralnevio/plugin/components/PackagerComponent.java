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
import com.hypixel.hytale.math.vector.Vector3dUtil;
import com.hypixel.hytale.server.core.inventory.ItemStack;
import com.hypixel.hytale.server.core.inventory.container.SimpleItemContainer;
import com.hypixel.hytale.server.core.modules.block.components.ItemContainerBlock;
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
 * Packs the items of its block's item container into a portable crate. A run takes
 * processingTime seconds; when it ends, every stack in the container goes into the "items"
 * metadata of one crate item, each with its slot, and the crate is dropped at outputPosition.
 * Placing that crate restores the stacks into the same slots. A cooldown follows each run.
 */
public class PackagerComponent implements Component<ChunkStore> {

    protected String crateItemId = "Orbitech_Portable_Crate";
    /**
     * Relative to the block, without rotation.
     */
    protected Vector3d outputPosition = new Vector3d(0.5, 1.0, 0.5);
    protected float processingTime = 0;
    protected float processingTimeLeft = 0;
    protected float cooldownTime = 0;
    /**
     * Set with processingTimeLeft when a run starts. It only counts down once processing is over,
     * because the ticking system updates the cooldown only while the packager is not processing.
     */
    protected float cooldownTimeLeft = 0;

    /**
     * ProcessingTimeLeft and CooldownTimeLeft are hidden from the UI but are still encoded, so a
     * run caught mid-way keeps its remaining time after a reload.
     */
    public static final BuilderCodec<PackagerComponent> CODEC = BuilderCodec.builder(PackagerComponent.class, PackagerComponent::new)
            .append(new KeyedCodec<>("CrateItemId", Codec.STRING), (c, v) -> c.crateItemId = v, c -> c.crateItemId)
            .documentation("Defines the item of the portable crate the items are packed into.")
            .add()
            .append(new KeyedCodec<>("OutputPosition", Vector3dUtil.CODEC), (c, v) -> c.outputPosition = v, c -> c.outputPosition)
            .documentation("Defines the position, relative to the block, where the packed crate is dropped.")
            .add()
            .append(new KeyedCodec<>("ProcessingTime", Codec.FLOAT), (c, v) -> c.processingTime = v, c -> c.processingTime)
            .documentation("Defines the time in seconds the packager takes to pack the items.\n\nSet it to 0 to pack them at once.")
            .add()
            .append(new KeyedCodec<>("ProcessingTimeLeft", Codec.FLOAT), (c, v) -> c.processingTimeLeft = v, c -> c.processingTimeLeft)
            .metadata(UIDisplayMode.HIDDEN)
            .add()
            .append(new KeyedCodec<>("CooldownTime", Codec.FLOAT), (c, v) -> c.cooldownTime = v, c -> c.cooldownTime)
            .documentation("Set the cooldown required by the packager to start packing again.")
            .add()
            .append(new KeyedCodec<>("CooldownTimeLeft", Codec.FLOAT), (c, v) -> c.cooldownTimeLeft = v, c -> c.cooldownTimeLeft)
            .metadata(UIDisplayMode.HIDDEN)
            .add()
            .build();

    /**
     * Per-tick entry point. A packager without a spring clock on its block starts a run by itself
     * whenever it is idle and has items to pack; with a spring clock, the clock starts the runs.
     */
    public void runBlockAction(int x, int y, int z, World world) {
        world.execute(() -> {
            if (isProcessing() || isOnCooldown()) {
                return;
            }

            if (BlockUtil.getSpringClockComponentBlock(world, x, y, z) != null) {
                return;
            }

            if (hasItemsToPack(world, x, y, z)) {
                startProcessing(world, x, y, z);
            }
        });
    }

    /**
     * Spring clock event: starts a run when the packager is idle and has items to pack, and only
     * then takes power from a spring clock at the event position. A busy or empty packager leaves
     * the power stored, so the clock fires again on its next action.
     */
    public void triggerSpringClockEvent(World world, Vector3i eventPosition) {
        world.execute(() -> {
            if (isProcessing() || isOnCooldown()) {
                return;
            }

            if (!hasItemsToPack(world, eventPosition.x, eventPosition.y, eventPosition.z)) {
                return;
            }

            SpringClockComponent springClockComponent = BlockUtil.getSpringClockComponentBlock(world, eventPosition.x, eventPosition.y, eventPosition.z);
            if (springClockComponent != null) {
                springClockComponent.consumePower();
            }

            startProcessing(world, eventPosition.x, eventPosition.y, eventPosition.z);
        });
    }

    /**
     * Sets both timers. With no processing time the items are packed at once.
     */
    private void startProcessing(World world, int x, int y, int z) {
        setProcessingTimeLeft(getProcessingTime());
        setCooldownTimeLeft(getCooldownTime());

        if (!isProcessing()) {
            packItems(world, x, y, z);
        }
    }

    /**
     * True when the block's item container holds a stack that is not itself a crate with items.
     */
    private boolean hasItemsToPack(World world, int x, int y, int z) {
        ItemContainerBlock itemContainerBlock = BlockUtil.getItemContainerComponentBlock(world, x, y, z);
        if (itemContainerBlock == null) {
            return false;
        }

        SimpleItemContainer itemContainer = itemContainerBlock.getItemContainer();
        for (short i = 0; i < itemContainer.getCapacity(); i++) {
            ItemStack itemStack = itemContainer.getItemStack(i);
            if (itemStack != null && !ItemUtil.hasMetadataItemsList(itemStack)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Moves every stack of the block's item container into one crate item and drops it at the
     * output position. Stacks that already carry an "items" list are left in the container, so
     * crates are never packed inside crates. The container is emptied only once the crate stack
     * exists.
     */
    private void packItems(World world, int x, int y, int z) {
        ItemContainerBlock itemContainerBlock = BlockUtil.getItemContainerComponentBlock(world, x, y, z);
        if (itemContainerBlock == null) {
            return;
        }

        SimpleItemContainer itemContainer = itemContainerBlock.getItemContainer();
        List<SlotData> items = new ArrayList<>();
        for (short i = 0; i < itemContainer.getCapacity(); i++) {
            ItemStack itemStack = itemContainer.getItemStack(i);
            if (itemStack == null || ItemUtil.hasMetadataItemsList(itemStack)) {
                continue;
            }

            items.add(new SlotData(itemStack.cleanCopy(), i));
        }

        if (items.isEmpty()) {
            return;
        }

        // Same layout as a broken crate's drop, so placing the packed crate fills its container
        // back slot by slot.
        BsonDocument metadata = new BsonDocument();
        ItemUtil.loadBsonDocument(items, metadata);
        ItemStack crateItemStack;
        try {
            crateItemStack = new ItemStack(getCrateItemId(), 1, metadata);
        } catch (IllegalArgumentException e) {
            // Invalid item id; nothing is packed.
            return;
        }

        for (SlotData slotData : items) {
            itemContainer.removeItemStackFromSlot(slotData.getSlot());
        }

        Store<EntityStore> entityStore = world.getEntityStore().getStore();
        Holder<EntityStore> itemHolder = ItemComponent.generateItemDrop(entityStore, crateItemStack, BlockUtil.getWorldPosition(x, y, z, getOutputPosition()), Rotation3f.ZERO, 0, 0, 0);
        if (itemHolder != null) {
            entityStore.addEntity(itemHolder, AddReason.SPAWN);
        }
    }

    public void updateProcessingTime(World world, int x, int y, int z, float dt) {
        if (isProcessing()) {
            // The value is clamped at zero, so isProcessing turns false on the tick the timer runs
            // out and the items are packed only once for each run.
            setProcessingTimeLeft(Math.max(0.0F, getProcessingTimeLeft() - dt));
            if (!isProcessing()) {
                world.execute(() -> packItems(world, x, y, z));
            }
        }
    }

    public void updateCooldownTime(World world, int x, int y, int z, float dt) {
        if (isOnCooldown()) {
            setCooldownTimeLeft(Math.max(0.0F, getCooldownTimeLeft() - dt));
        }
    }

    public String getCrateItemId() {
        return crateItemId;
    }

    public Vector3d getOutputPosition() {
        return outputPosition;
    }

    public float getProcessingTime() {
        return processingTime;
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

    @Nonnull
    public static ComponentType<ChunkStore, PackagerComponent> getComponentType() {
        return OrbitechPlugin.get().getPackagerComponentType();
    }

    @Override
    @NullableDecl
    public Component<ChunkStore> clone() {
        // The output position vector is shared with the clone.
        PackagerComponent clone = new PackagerComponent();
        clone.crateItemId = this.crateItemId;
        clone.outputPosition = this.outputPosition;
        clone.processingTime = this.processingTime;
        clone.processingTimeLeft = this.processingTimeLeft;
        clone.cooldownTime = this.cooldownTime;
        clone.cooldownTimeLeft = this.cooldownTimeLeft;
        return clone;
    }
}
