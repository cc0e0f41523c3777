/*
 * Keeps, on an entity, a map from a crate's soul-bind key to the slot contents saved for it, and
 * moves items between that map and the item container of the block at x,y,z.
 * loadItemsFromContainer reads every non-null stack into SlotData records and can empty those
 * slots. It then stores the list under the crate's key on the world's execute queue, and creates
 * the component if the entity has none. fillItemContainer goes the other way: it clears the
 * container and puts the saved stacks back into their recorded slots. itemsFromPlayerData and
 * getMaxSlot only read the map.
 */
package org.ralnevio.plugin.components;

import com.hypixel.hytale.codec.KeyedCodec;
import com.hypixel.hytale.codec.builder.BuilderCodec;
import com.hypixel.hytale.codec.codecs.array.ArrayCodec;
import com.hypixel.hytale.codec.codecs.map.MapCodec;
import com.hypixel.hytale.component.Component;
import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.server.core.inventory.ItemStack;
import com.hypixel.hytale.server.core.modules.block.components.ItemContainerBlock;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.joml.Vector3i;
import org.ralnevio.plugin.OrbitechPlugin;
import org.ralnevio.plugin.protocol.SlotData;
import org.ralnevio.plugin.util.BlockUtil;

public class SoulItemCrateComponent implements Component<EntityStore> {

    /**
     * Keyed by the soul-bind key read from the crate block, with one SlotData per occupied slot in
     * each array. It may be null until the first load, and every reader checks for that.
     */
    protected Map<String, SlotData[]> soulBindData;
    /**
     * An existing component accepts a save only from the crate at this position. It is set only
     * through the constructor or setter, and it is not part of the codec.
     */
    protected Vector3i currentLeaderPosition;

    /**
     * Persists only the key-to-slots map, decoded into a HashMap of SlotData arrays, so
     * currentLeaderPosition is null after decoding.
     */
    public static final BuilderCodec<SoulItemCrateComponent> CODEC = BuilderCodec.builder(SoulItemCrateComponent.class, SoulItemCrateComponent::new)
            .append(new KeyedCodec<>("SoulBindItemStacks", new MapCodec<>(new ArrayCodec<>(SlotData.CODEC, SlotData[]::new), HashMap::new)), (c, v) -> c.soulBindData = v, c -> c.soulBindData).documentation("Stores the items to load them on the respective ItemCrate bind to the soulKey").add()
            .build();

    public SoulItemCrateComponent() {
    }

    public SoulItemCrateComponent(Map<String, SlotData[]> soulBindData, Vector3i currentLeaderPosition) {
        this.soulBindData = soulBindData;
        this.currentLeaderPosition = currentLeaderPosition;
    }

    /**
     * Works on the component read from the store through ref, not on this instance. A missing ref,
     * crate, key, container or component ends the call with no change. If the key has no saved
     * entry, the container keeps its items.
     */
    public void fillItemContainer(World world, int x, int y, int z, Ref<EntityStore> ref) {

        Store<EntityStore> entityStore = world.getEntityStore().getStore();
        if (ref == null || !ref.isValid()) {
            return;
        }
        ItemCrateComponent itemCrateComponent = BlockUtil.getItemCrateComponentBlock(world, x, y, z);
        if (itemCrateComponent == null) {
            return;
        }
        String soulBindKey = itemCrateComponent.getSoulBindKey();
        if (soulBindKey == null) {
            return;
        }
        ItemContainerBlock itemContainerBlock = BlockUtil.getItemContainerComponentBlock(world, x, y, z);
        if (itemContainerBlock == null) {
            return;
        }
        SoulItemCrateComponent soulItemCrateComponent = entityStore.getComponent(ref, SoulItemCrateComponent.getComponentType());
        if (soulItemCrateComponent == null) {
            return;
        }
        if (soulItemCrateComponent.getSoulBindData() != null && soulItemCrateComponent.getSoulBindData().containsKey(soulBindKey)) {
            // Slots are emptied before the bounds check below, so a failed check leaves the
            // container empty. For example, with capacity 9 and a highest saved slot of 9, 9 > 8
            // and nothing is added back.
            for(short i = 0; i < itemContainerBlock.getCapacity(); i++) {
                itemContainerBlock.getItemContainer().removeItemStackFromSlot(i);
            }
            if (soulItemCrateComponent.getMaxSlot(soulBindKey) > itemContainerBlock.getItemContainer().getCapacity() - 1) {
                return;
            }
            // A saved stack goes back to its own slot only when canAddItemStackToSlot allows it. A
            // stack that is refused is skipped, not placed in another slot.
            for(SlotData slotData : soulItemCrateComponent.getSoulBindData().get(soulBindKey)) {
                if (itemContainerBlock.getItemContainer().canAddItemStackToSlot(slotData.getSlot(), slotData.getItemStack(), true, false)) {
                    itemContainerBlock.getItemContainer().addItemStackToSlot(slotData.getSlot(), slotData.getItemStack());
                }
            }
        }
    }
    /**
     * Takes the container snapshot directly in this call and defers only the store write to
     * world.execute. The task therefore works with the captured list, key and coordinates. With
     * removeItemOnLoad the container is emptied as it is read.
     */
    public static void loadItemsFromContainer(World world, int x, int y, int z, boolean removeItemOnLoad, Ref<EntityStore> ref) {

        Store<EntityStore> entityStore = world.getEntityStore().getStore();
        if (ref == null || !ref.isValid()) {
            return;
        }
        ItemCrateComponent itemCrateComponent = BlockUtil.getItemCrateComponentBlock(world, x, y, z);
        if (itemCrateComponent == null) {
            return;
        }
        String soulBindKey = itemCrateComponent.getSoulBindKey();
        if (soulBindKey == null) {
            return;
        }
        ItemContainerBlock itemContainerBlock = BlockUtil.getItemContainerComponentBlock(world, x, y, z);
        if (itemContainerBlock == null) {
            return;
        }
        List<SlotData> newSlotDataList = new ArrayList<>();
        // The slot index is kept with each stack so fillItemContainer can restore the layout.
        // Empty slots are skipped, so the array can be shorter than the capacity.
        for(short i = 0; i < itemContainerBlock.getItemContainer().getCapacity(); i++) {
            ItemStack itemStack = itemContainerBlock.getItemContainer().getItemStack(i);
            if (itemStack != null) {
                SlotData slotData = new SlotData(itemStack, i);
                newSlotDataList.add(slotData);
                if (removeItemOnLoad) {
                    itemContainerBlock.getItemContainer().removeItemStackFromSlot(i);
                }
            }
        }
        world.execute(() -> {
            SoulItemCrateComponent soulItemCrateComponent = entityStore.getComponent(ref, SoulItemCrateComponent.getComponentType());
            if (soulItemCrateComponent != null) {
                // A null leader, or a leader at another position, makes this save return without
                // writing. For example, leader (1,2,3) with block (1,2,4) returns here.
                if (soulItemCrateComponent.getCurrentLeaderPosition() == null || !soulItemCrateComponent.getCurrentLeaderPosition().equals(new Vector3i(x, y, z))) {
                    return;
                }
                if (soulItemCrateComponent.getSoulBindData() != null) {
                    // Writes into a copy, so the map object held before is not modified, and
                    // entries for other keys are carried over unchanged.
                    Map<String, SlotData[]> updatedSoulBindData = new HashMap<>(soulItemCrateComponent.getSoulBindData());
                    if (newSlotDataList.isEmpty()) {
                        // An empty container still stores an empty array, so the key exists and a
                        // later fill clears the crate instead of leaving it untouched.
                        updatedSoulBindData.put(soulBindKey, new SlotData[0]);
                    } else {
                        updatedSoulBindData.put(soulBindKey, newSlotDataList.toArray(SlotData[]::new));
                    }
                    soulItemCrateComponent.setSoulBindData(updatedSoulBindData);
                } else {
                    Map<String, SlotData[]> newSoulBindData = new HashMap<>();
                    if (newSlotDataList.isEmpty()) {
                        newSoulBindData.put(soulBindKey, new SlotData[0]);
                    } else {
                        newSoulBindData.put(soulBindKey,  newSlotDataList.toArray(SlotData[]::new));
                    }
                    soulItemCrateComponent.setSoulBindData(newSoulBindData);
                }
                entityStore.putComponent(ref, SoulItemCrateComponent.getComponentType(), soulItemCrateComponent);
            } else {
                // A new component gets only this key and no leader position. The next load on this
                // entity therefore returns at the leader check above until a leader is set.
                soulItemCrateComponent = new SoulItemCrateComponent();
                Map<String, SlotData[]> newSoulBindData = new HashMap<>();
                if (newSlotDataList.isEmpty()) {
                    newSoulBindData.put(soulBindKey, new SlotData[0]);
                } else {
                    newSoulBindData.put(soulBindKey, newSlotDataList.toArray(SlotData[]::new));
                }
                soulItemCrateComponent.setSoulBindData(newSoulBindData);
                entityStore.addComponent(ref, SoulItemCrateComponent.getComponentType(), soulItemCrateComponent);
            }
        });
    }

    /**
     * Returns a new list that is empty when ref is invalid or nothing is stored for key. The
     * SlotData elements are the stored objects, not copies.
     */
    public static List<SlotData> itemsFromPlayerData(World world, Ref<EntityStore> ref, String key) {
        List<SlotData> result = new ArrayList<>();
        Store<EntityStore> entityStore = world.getEntityStore().getStore();
        if (ref == null || !ref.isValid()) {
            return result;
        }
        SoulItemCrateComponent soulItemCrateComponent = entityStore.getComponent(ref, SoulItemCrateComponent.getComponentType());
        if (soulItemCrateComponent != null && soulItemCrateComponent.getSoulBindData() != null && soulItemCrateComponent.getSoulBindData().containsKey(key)) {
            result.addAll(Arrays.asList(soulItemCrateComponent.getSoulBindData().get(key)));
        }
        return result;
    }

    /**
     * Starts at 0, so a missing key and a single entry in slot 0 both yield 0. For example, slots
     * 2, 7 and 4 give 7.
     */
    public short getMaxSlot(String soulBindKey) {
        short maxSlot = 0;
        if (getSoulBindData() != null && getSoulBindData().containsKey(soulBindKey)) {
            for (SlotData slotData : getSoulBindData().get(soulBindKey)) {
                if (maxSlot < slotData.getSlot()) {
                    maxSlot = slotData.getSlot();
                }
            }
        }
        return maxSlot;
    }

    public Map<String, SlotData[]> getSoulBindData() {
        return soulBindData;
    }

    public void setSoulBindData(Map<String, SlotData[]> soulBindData) {
        this.soulBindData = soulBindData;
    }

    public Vector3i getCurrentLeaderPosition() {
        return currentLeaderPosition;
    }

    public void setCurrentLeaderPosition(Vector3i currentLeaderPosition) {
        this.currentLeaderPosition = currentLeaderPosition;
    }

    @Nonnull
    public static ComponentType<EntityStore, SoulItemCrateComponent> getComponentType() {
        return OrbitechPlugin.get().getSoulItemCrateComponentType();
    }

    /**
     * Builds a new map and new SlotData objects, passing each ItemStack reference to the SlotData
     * constructor as it is. currentLeaderPosition is not carried over.
     */
    @Nullable
    @Override
    public Component<EntityStore> clone() {
        SoulItemCrateComponent clone = new SoulItemCrateComponent();
        if (soulBindData != null) {
            clone.soulBindData = new HashMap<>();
            for(Map.Entry<String, SlotData[]> entry : soulBindData.entrySet()) {
                List<SlotData> cloneList = new ArrayList<>();
                for(SlotData slotData : entry.getValue()) {
                    SlotData newSlotData = new SlotData(slotData.getItemStack(), slotData.getSlot());
                    cloneList.add(newSlotData);
                }
                clone.soulBindData.put(entry.getKey(), cloneList.toArray(SlotData[]::new));
            }
        }
        return clone;
    }

    @Override
    public String toString() {
        return "SoulItemCrateComponent{soulBindData=" + soulBindData + ", currentLeaderPosition=" + currentLeaderPosition + "}";
    }
}
