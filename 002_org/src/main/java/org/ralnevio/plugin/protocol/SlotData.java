/*
 * Pairs an item stack with the slot index it belongs to, so its codec can encode it and the stack
 * can be placed back on the same slot later. The public constructor and clone each build a new
 * ItemStack from the source's id, quantity, durability, max durability and metadata. setItemStack
 * keeps the reference it is given.
 */
package org.ralnevio.plugin.protocol;

import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.codec.KeyedCodec;
import com.hypixel.hytale.codec.builder.BuilderCodec;
import com.hypixel.hytale.server.core.inventory.ItemStack;

import javax.annotation.Nullable;

public class SlotData {
    protected ItemStack itemStack;
    protected short slot;

    public static final BuilderCodec<SlotData> CODEC = BuilderCodec.builder(SlotData.class, SlotData::new)
            .append(new KeyedCodec<>("ItemStack", ItemStack.CODEC), (i, d) -> i.itemStack = d, i -> i.itemStack)
            .documentation("Stores the itemStack to load it on the respective slot of the ItemCrate bind to the soulKey").add()
            .append(new KeyedCodec<>("Slot", Codec.SHORT), (i, d) -> i.slot = d, i -> i.slot)
            .documentation("Stores the slot the itemStack is saved in to load it on the respective slot later").add()
            .build();

    protected SlotData() {
    }

    /**
     * The stack argument must not be null, since its getters are called directly; a null argument
     * throws NullPointerException.
     */
    public SlotData(ItemStack itemStack, short slot) {
        this.itemStack = new ItemStack(itemStack.getItemId(), itemStack.getQuantity(), itemStack.getDurability(), itemStack.getMaxDurability(), itemStack.getMetadata());
        this.slot = slot;
    }

    public ItemStack getItemStack() {
        return itemStack;
    }

    public void setItemStack(ItemStack itemStack) {
        this.itemStack = itemStack;
    }

    public short getSlot() {
        return slot;
    }

    public void setSlot(short slot) {
        this.slot = slot;
    }

    @Nullable
    @Override
    public SlotData clone() {
        SlotData clone = new SlotData();
        // Unlike the public constructor, a null stack stays null in the clone instead of failing.
        clone.itemStack = this.itemStack != null ? new ItemStack(this.itemStack.getItemId(), this.itemStack.getQuantity(), this.itemStack.getDurability(), this.itemStack.getMaxDurability(), this.itemStack.getMetadata()) : null;
        clone.slot = this.slot;
        return clone;
    }

    @Override
    public String toString() {
        return "SlotData{" +
                "itemStack=" + itemStack +
                ", slot=" + slot +
                '}';
    }
}
