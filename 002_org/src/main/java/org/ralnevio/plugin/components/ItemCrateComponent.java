/*
 * Keeps a slot-indexed snapshot of the item container at its block position. It can write that
 * snapshot back into an empty container, refresh it from the container, or pack it into the
 * metadata of one crate item dropped at the block. When a soulBindKey and a live bound entity are
 * set, triggerSoulItemUpdate compares the snapshot with that entity's SoulItemCrateComponent data
 * under the key and asks it to reload when they differ. The items list is shared state:
 * fillItemContainer removes entries from it, and loadItemsFromContainer replaces it whole. CODEC
 * persists itemId, soulBindKey and bindUUID only, so items, ignoreDataLoad and bindEntity do not
 * survive serialization.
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
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.math.vector.Rotation3f;
import com.hypixel.hytale.server.core.inventory.ItemStack;
import com.hypixel.hytale.server.core.inventory.transaction.ItemStackSlotTransaction;
import com.hypixel.hytale.server.core.modules.block.components.ItemContainerBlock;
import com.hypixel.hytale.server.core.modules.entity.item.ItemComponent;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.storage.ChunkStore;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.bson.BsonDocument;
import org.joml.Vector3d;
import org.joml.Vector3i;
import org.ralnevio.plugin.OrbitechPlugin;
import org.ralnevio.plugin.protocol.SlotData;
import org.ralnevio.plugin.util.BlockUtil;
import org.ralnevio.plugin.util.ItemUtil;

public class ItemCrateComponent implements Component<ChunkStore> {

    /**
     * Asset id used to build the dropped crate item; while null, dropItemCrate drops nothing.
     */
    protected String itemId;
    /**
     * Starts empty. Entries leave it once placed in the container, and the whole list is swapped
     * on each load.
     */
    protected List<SlotData> items = new ArrayList<>();
    /**
     * Stored, set and cloned, but read by no method in this class.
     */
    protected boolean ignoreDataLoad;

    protected String soulBindKey;
    /**
     * Runtime entity reference: not serialized and not cloned. bindUUID is what CODEC keeps.
     */
    protected Ref<EntityStore> bindEntity;
    protected UUID bindUUID;

    public static final BuilderCodec<ItemCrateComponent> CODEC = BuilderCodec.builder(ItemCrateComponent.class, ItemCrateComponent::new)
            .append(new KeyedCodec<>("ItemId", Codec.STRING),
                    (c, v) -> c.itemId = v, c -> c.itemId)
            .metadata(UIDisplayMode.HIDDEN)
            .add()
            .append(new KeyedCodec<>("SoulBindKey", Codec.STRING),
                    (c, v) -> c.soulBindKey = v, c -> c.soulBindKey)
            .documentation("If set, stores the unique key to store the items inside the entity that interacts with the crate.\nThis is optional.")
            .add()
            .append(new KeyedCodec<>("BindUUID", Codec.UUID_BINARY),
                    (c, v) -> c.bindUUID = v, c -> c.bindUUID)
            .metadata(UIDisplayMode.HIDDEN)
            .add()
            .build();

    public ItemCrateComponent() {
    }

    /**
     * The list is copied, so later changes to the caller's list do not reach this component.
     */
    public ItemCrateComponent(String itemId, List<SlotData> items, boolean ignoreDataLoad) {
        this.itemId = itemId;
        this.items = new ArrayList<>(items);
        this.ignoreDataLoad = ignoreDataLoad;
    }

    public ItemCrateComponent(String itemId, List<SlotData> items, boolean ignoreDataLoad, String soulBindKey, Ref<EntityStore> bindEntity) {
        this(itemId, items, ignoreDataLoad);
        this.soulBindKey = soulBindKey;
        this.bindEntity = bindEntity;
    }

    /**
     * Does nothing unless a key is set and the bound entity reference is still valid. The entity
     * lookup and every container read run later inside the queued task.
     */
    public void triggerSoulItemUpdate(World world, int x, int y, int z) {
        if (getSoulBindKey() == null) return;
        if (getBindEntity() == null) return;
        if (!getBindEntity().isValid()) return;

        Store<EntityStore> entityStore = world.getEntityStore().getStore();

        world.execute(() -> {
            SoulItemCrateComponent soulItemCrateComponent = entityStore.getComponent(getBindEntity(), SoulItemCrateComponent.getComponentType());
            // Without a SoulItemCrateComponent on the entity, only the local snapshot is
            // refreshed.
            if (soulItemCrateComponent == null) {
                loadItemsFromContainer(world, x, y, z, false);
                return;
            }

            // Only the leader position may write
            if (soulItemCrateComponent.getCurrentLeaderPosition() != null) {
                // When a leader position is recorded, a crate at any other position stops here.
                // Only the crate at that position compares its contents and triggers a reload.
                if (!soulItemCrateComponent.getCurrentLeaderPosition().equals(new Vector3i(x, y, z))) {
                    return;
                }
            }

            // Refreshes items from the container without emptying it, so the comparison below uses
            // current contents.
            loadItemsFromContainer(world, x, y, z, false);

            // Check whether the bound data differs from the container contents
            if (soulItemCrateComponent.getSoulBindData() != null && soulItemCrateComponent.getSoulBindData().containsKey(getSoulBindKey())) {
                SlotData[] bindData = soulItemCrateComponent.getSoulBindData().get(getSoulBindKey());
                // Example: three stored entries against two current ones triggers a reload without
                // comparing the stacks.
                if (bindData.length != getItems().size()) {
                    // Bind data length doesn't match, need to reload.
                    SoulItemCrateComponent.loadItemsFromContainer(world, x, y, z, false, getBindEntity());
                    return;
                }
                // Check per item stack
                for (int i = 0; i < getItems().size(); i++) {
                    SlotData slotData = getItems().get(i);
                    ItemStack item = slotData.getItemStack();
                    ItemStack bindItem = bindData[i].getItemStack();
                    if (!item.equals(bindItem)) {
                        SoulItemCrateComponent.loadItemsFromContainer(world, x, y, z, false, getBindEntity());
                        return;
                    }
                }
            } else {
                // Nothing to diff
                SoulItemCrateComponent.loadItemsFromContainer(world, x, y, z, false, getBindEntity());
            }
        });
    }

    /**
     * Runs only when the block has a container, the list is non-null and the container is
     * completely empty. It iterates a copy because successful entries are removed from items
     * during the loop. Entries that cannot be added stay in the list.
     */
    public void fillItemContainer(World world, int x, int y, int z) {
        ItemContainerBlock itemContainerBlock = BlockUtil.getItemContainerComponentBlock(world, x, y, z);
        if (itemContainerBlock == null) return;
        if (getItems() == null) return;
        if (!itemContainerBlock.getItemContainer().isEmpty()) return;

        for (SlotData slotData : new ArrayList<>(getItems())) {
            if (slotData == null) continue;
            if (slotData.getItemStack() == null) continue;
            // Add the item itself back to the slot
            if (itemContainerBlock.getItemContainer().canAddItemStack(slotData.getItemStack())) {
                ItemStackSlotTransaction transaction = itemContainerBlock.getItemContainer().addItemStackToSlot(
                        slotData.getSlot(),
                        slotData.getItemStack());

                if (transaction.succeeded()) {
                    // Remove the item from the stored list
                    getItems().remove(slotData);
                }
            }
        }
    }

    public void loadItemsFromContainer(World world, int x, int y, int z, boolean removeItemOnLoad) {
        ItemContainerBlock itemContainerBlock = BlockUtil.getItemContainerComponentBlock(world, x, y, z);
        if (itemContainerBlock == null) return;

        List<SlotData> newItemList = new ArrayList<>();
        // Visits every slot index up to the container's capacity. The short index is stored in
        // SlotData, so each entry remembers where it came from.
        for (short i = 0; i < itemContainerBlock.getItemContainer().getCapacity(); i++) {
            ItemStack itemStack = itemContainerBlock.getItemContainer().getItemStack(i);
            if (itemStack != null) {
                // With neither a bind key nor a bound entity, stacks whose metadata has an "items"
                // key are left out of the snapshot. They also stay in the container even when
                // removeItemOnLoad is set.
                if (getSoulBindKey() == null && getBindEntity() == null) {
                    BsonDocument itemData = itemStack.getMetadata();
                    if (itemData != null) {
                        // Ignore items that carry stored items when no binding is set
                        if (itemData.containsKey("items")) {
                            continue;
                        }
                    }
                }

                // A clean copy of the stack is stored. When removeItemOnLoad is true, the slot is
                // emptied after the copy is taken.
                SlotData slotData = new SlotData(itemStack.cleanCopy(), i);
                newItemList.add(slotData);
                if (removeItemOnLoad) {
                    itemContainerBlock.getItemContainer().removeItemStackFromSlot(i);
                }
            }
        }

        setItems(newItemList);
    }

    /**
     * Builds a single crate item from itemId. A non-empty list is written into its metadata by
     * ItemUtil. If the ItemStack constructor rejects the id, nothing is dropped. An empty list
     * gives a plain crate with no metadata.
     */
    public void dropItemCrate(World world, int x, int y, int z) {
        ItemStack crateItemstack = null;
        if (getItemId() != null) {
            if (!getItems().isEmpty()) {
                BsonDocument metadata = new BsonDocument();
                ItemUtil.loadBsonDocument(getItems(), metadata);
                try {
                    crateItemstack = new ItemStack(getItemId(), 1, metadata);
                } catch (IllegalArgumentException e) {
                    // Invalid item id; no crate item is dropped.
                }
            } else {
                crateItemstack = new ItemStack(getItemId(), 1);
            }
        }
        if (crateItemstack == null) return;

        Store<EntityStore> entityStore = world.getEntityStore().getStore();
        ItemStack finalCrateItemstack = crateItemstack;
        world.execute(() -> {
            // The drop spawns at the block's center. Example: a crate at (10, 64, -3) drops at
            // (10.5, 64.5, -2.5).
            Holder<EntityStore> itemHolder = ItemComponent.generateItemDrop(
                    entityStore,
                    finalCrateItemstack,
                    new Vector3d(x + 0.5, y + 0.5, z + 0.5),
                    Rotation3f.ZERO,
                    0,
                    0,
                    0
            );
            // The entity is added only if a holder was generated.
            if (itemHolder != null) entityStore.addEntity(itemHolder, AddReason.SPAWN);
        });
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public List<SlotData> getItems() {
        return items;
    }

    public void setItems(List<SlotData> items) {
        this.items = items;
    }

    public boolean isIgnoreDataLoad() {
        return ignoreDataLoad;
    }

    public void setIgnoreDataLoad(boolean ignoreDataLoad) {
        this.ignoreDataLoad = ignoreDataLoad;
    }

    public String getSoulBindKey() {
        return soulBindKey;
    }

    public void setSoulBindKey(String soulBindKey) {
        this.soulBindKey = soulBindKey;
    }

    public Ref<EntityStore> getBindEntity() {
        return bindEntity;
    }

    public void setBindEntity(Ref<EntityStore> bindEntity) {
        this.bindEntity = bindEntity;
    }

    public UUID getBindUUID() {
        return bindUUID;
    }

    public void setBindUUID(UUID bindUUID) {
        this.bindUUID = bindUUID;
    }

    @Nonnull
    public static ComponentType<ChunkStore, ItemCrateComponent> getComponentType() {
        return OrbitechPlugin.get().getItemCrateComponentType();
    }

    @Override
    @Nullable
    public Component<ChunkStore> clone() {
        ItemCrateComponent clone = new ItemCrateComponent();
        clone.itemId = this.itemId;
        // A new list holding the same SlotData objects, so removals in one component do not affect
        // the other.
        clone.items = new ArrayList<>(this.items);
        clone.ignoreDataLoad = this.ignoreDataLoad;
        clone.soulBindKey = this.soulBindKey;
        // The entity reference is not carried over
        clone.bindEntity = null;
        clone.bindUUID = this.bindUUID;
        return clone;
    }

    @Override
    public String toString() {
        return "ItemCrateComponent{" +
                "itemId='" + itemId + '\'' +
                ", items=" + items +
                ", ignoreDataLoad=" + ignoreDataLoad +
                ", soulBindKey='" + soulBindKey + '\'' +
                ", bindEntity=" + bindEntity +
                ", bindUUID=" + bindUUID +
                '}';
    }
}
