/*
 * Holds the per-block state of a projector in chunk storage: two filter flags (blocking and
 * resource-type matching), two display flags, per-placement display layouts and the upgrade items
 * inserted into it. The codecs persist every field except the goggles flag. Callers set that flag
 * through triggerEntityUpdate, which combines it with the two display flags to decide whether the
 * container display component found at the same coordinates shows its items. The shown methods
 * never edit the upgrade array in place; each add or remove copies it to a list, changes the list
 * and writes a new array back, and dropUpgradeItems runs on the world's task queue, undoing each
 * upgrade's effect and spawning it as an item entity.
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
import com.hypixel.hytale.server.core.inventory.ItemStack;
import com.hypixel.hytale.server.core.modules.entity.item.ItemComponent;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.storage.ChunkStore;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.joml.Vector3d;
import org.ralnevio.plugin.OrbitechPlugin;
import org.ralnevio.plugin.protocol.BlockPlacement;
import org.ralnevio.plugin.util.BlockUtil;

@SuppressWarnings("deprecation")
public class ProjectorComponent implements Component<ChunkStore> {
    protected boolean blocking;
    protected boolean resourceType;
    /**
     * Together with magicGogglesActive, these two flags decide shouldDisplayItems in
     * triggerEntityUpdate.
     */
    protected boolean displayEntity;
    protected boolean displayEntityWithGoggles;
    /**
     * Not in CODEC and not copied by clone, so it is false after decoding or cloning until
     * triggerEntityUpdate or its setter changes it.
     */
    protected boolean magicGogglesActive = false;
    /**
     * Null unless the constructor, codec or setter supplies an array.
     */
    protected ProjectorDisplayData[] projectorDisplayData;
    /**
     * Null until the first upgrade is added; stacks added through addItemToUpgradeList are stored
     * with quantity 1.
     */
    protected ItemStack[] storedUpgrades;

    /**
     * Decodes into an instance made by the no-arg constructor, so absent keys leave the booleans
     * false and both arrays null; StoredUpgrades carries hidden UI metadata, so schema-driven
     * editors do not show it.
     */
    public static final BuilderCodec<ProjectorComponent> CODEC = BuilderCodec.builder(ProjectorComponent.class, ProjectorComponent::new)
        .append(new KeyedCodec<>("Blocking", Codec.BOOLEAN),
            (c, v) -> c.blocking = v,
            c -> c.blocking)
        .documentation("Sets the default value for blocking state, which will make the item filter deny the items that the projector holds on its container").add()
        .append(new KeyedCodec<>("ResourceType", Codec.BOOLEAN),
            (c, v) -> c.resourceType = v,
            c -> c.resourceType)
        .documentation("Sets the filter type. If enabled, the filter will detect resource types instead of specific items").add()
        .append(new KeyedCodec<>("DisplayEntity", Codec.BOOLEAN),
            (c, v) -> c.displayEntity = v,
            c -> c.displayEntity)
        .documentation("Configure if the item filtered will be displayed in the world").add()
        .append(new KeyedCodec<>("DisplayEntityWithGoggles", Codec.BOOLEAN),
            (c, v) -> c.displayEntityWithGoggles = v,
            c -> c.displayEntityWithGoggles)
        .documentation("Configure if the item filtered will be displayed in the world when a user looks at the projector with the Magic goggles").add()
        .append(new KeyedCodec<>("ProjectorDisplayData", new ArrayCodec<>(ProjectorDisplayData.CODEC, ProjectorDisplayData[]::new)),
            (c, v) -> c.projectorDisplayData = v,
            c -> c.projectorDisplayData)
        .documentation("Defines the configurations for the projector to use when displaying entities.").add()
        .append(new KeyedCodec<>("StoredUpgrades", new ArrayCodec<>(ItemStack.CODEC, ItemStack[]::new)),
            (c, v) -> c.storedUpgrades = v,
            c -> c.storedUpgrades)
        .metadata(UIDisplayMode.HIDDEN).add()
        .build();

    /**
     * Used by CODEC and clone; leaves every field at its Java default.
     */
    protected ProjectorComponent() {}

    /**
     * Both arrays are stored as given, without copying.
     */
    public ProjectorComponent(boolean blocking, boolean resourceType, boolean displayEntity, boolean displayEntityWithGoggles, ItemStack[] storedUpgrades,
                              ProjectorDisplayData[] projectorDisplayData) {
        this.blocking = blocking;
        this.resourceType = resourceType;
        this.displayEntity = displayEntity;
        this.displayEntityWithGoggles = displayEntityWithGoggles;
        this.storedUpgrades = storedUpgrades;
        this.projectorDisplayData = projectorDisplayData;
    }

    /**
     * Records the goggles state, then recomputes whether the container display should show items.
     * Example: displayEntity false, displayEntityWithGoggles true and goggles active gives true;
     * the same flags with goggles inactive give false.
     */
    public void triggerEntityUpdate(World world, int x, int y, int z, boolean magicGogglesActive) {
        //Set the magic goggles information
        setMagicGogglesActive(magicGogglesActive);

        // When no container display is found here, only the goggles flag changes.
        ContainerDisplayComponent containerDisplayComponent = BlockUtil.getContainerDisplayBlock(world, x, y, z);
        if(containerDisplayComponent != null) {
            //Update the display entity data
            boolean shouldDisplayItems = this.isDisplayEntity() || (this.isDisplayEntityWithGoggles() && this.isMagicGogglesActive());
            // Only a change of state is written, so repeated calls with the same result fire no
            // container change event.
            if(shouldDisplayItems != containerDisplayComponent.isDisplayItems()) {
                containerDisplayComponent.setDisplayItems(shouldDisplayItems);
                // Fired after the flag is set, so listeners read the new display state.
                containerDisplayComponent.triggerItemContainerChangeEvent(world, x, y, z);
            }
        }
    }

    /**
     * Drops the upgrades being used by the projector
     * @param world the world to drop items to
     * @param x the X position of the projector
     * @param y the Y position of the projector
     * @param z the Z position of the projector
     */
    public void dropUpgradeItems(World world, int x, int y, int z) {
        // With nothing stored there is nothing to drop or undo, and no task is queued.
        if(getStoredUpgrades() == null) {
            return;
        }

        //Drop the upgrade items
        Store<EntityStore> entityStore = world.getEntityStore().getStore();
        // Spawning and state changes are deferred to the world's execute queue; the entity store
        // is captured now, but the upgrade array is read again when the task runs.
        world.execute(() -> {
            //Iterate over a snapshot, since dropped items are removed from the stored upgrades
            ItemStack[] upgrades = getStoredUpgrades();
            // Removals below assign a new array to storedUpgrades, so this local array keeps its
            // length and contents for the whole loop.
            for(int i = 0; i < upgrades.length; i++) {
                ItemStack itemStack = upgrades[i];
                // Null slots are skipped.
                if(itemStack == null) {
                    continue;
                }

                //Apply any effects
                if(itemStack.getItemId().equals("Ingredient_Void_Essence")) {
                    // Taking out the Void Essence upgrade turns blocking off.
                    setBlocking(false);
                } else if(itemStack.getItemId().equals("Ingredient_Lightning_Essence")) {
                    // Taking out the Lightning Essence upgrade turns plain display on and goggles
                    // display off, then pushes the change to the container display with goggles
                    // treated as inactive.
                    setDisplayEntity(true);
                    setDisplayEntityWithGoggles(false);
                    triggerEntityUpdate(world, x, y, z, false);
                }

                //Drop the upgrade item
                Holder<EntityStore> itemHolder = ItemComponent.generateItemDrop(entityStore, itemStack,
                    new Vector3d(x + 0.5, y + 0.5, z + 0.5), Rotation3f.ZERO, 0F, 0F, 0F);

                //Add the item entity to the world
                if(itemHolder != null) {
                    // A null or invalid ref means the drop did not enter the world, and the stack
                    // is then left in storage.
                    Ref<EntityStore> itemRef = entityStore.addEntity(itemHolder, AddReason.SPAWN);

                    //Remove the item from the storage list if the item entity has been spawned
                    if(itemRef != null && itemRef.isValid() && getStoredUpgradeList() != null) {
                        //Clone the current array of stored upgrades. Removing the item stack from it
                        List<ItemStack> clonedList = new ArrayList<>(getStoredUpgradeList());
                        // List.remove drops the first element equal to this stack, so of two equal
                        // stored stacks one is removed per iteration.
                        clonedList.remove(itemStack);

                        // Written back only after a successful spawn, so a stack whose drop failed
                        // stays stored.
                        setStoredUpgrades(clonedList);
                    }
                }
            }
        });
    }

    public boolean isBlocking() {
        return blocking;
    }

    public void setBlocking(boolean blocking) {
        this.blocking = blocking;
    }

    public boolean isResourceType() {
        return resourceType;
    }

    public void setResourceType(boolean resourceType) {
        this.resourceType = resourceType;
    }

    public boolean isDisplayEntity() {
        return displayEntity;
    }

    public void setDisplayEntity(boolean displayEntity) {
        this.displayEntity = displayEntity;
    }

    public boolean isDisplayEntityWithGoggles() {
        return displayEntityWithGoggles;
    }

    public void setDisplayEntityWithGoggles(boolean displayEntityWithGoggles) {
        this.displayEntityWithGoggles = displayEntityWithGoggles;
    }

    public boolean isMagicGogglesActive() {
        return magicGogglesActive;
    }

    public void setMagicGogglesActive(boolean magicGogglesActive) {
        this.magicGogglesActive = magicGogglesActive;
    }

    //Item upgrade storage data
    public List<ItemStack> getStoredUpgradeList() {
        // Returns a fresh ArrayList built from the array, or null when nothing is stored, so
        // callers can change the list without touching the component.
        if(getStoredUpgrades() == null) {
            return null;
        }

        return new ArrayList<>(Arrays.asList(getStoredUpgrades()));
    }

    public ItemStack[] getStoredUpgrades() {
        return storedUpgrades;
    }

    /**
     * The list must not be null; its elements, nulls included, are copied in order into a new
     * array that replaces the old one.
     */
    public void setStoredUpgrades(List<ItemStack> storedUpgrades) {
        ItemStack[] upgrades = new ItemStack[storedUpgrades.size()];
        for(int i = 0; i < storedUpgrades.size(); i++) {
            upgrades[i] = storedUpgrades.get(i);
        }

        this.storedUpgrades = upgrades;
    }

    public void addItemToUpgradeList(ItemStack itemStack) {
        // Skips a stack equal to one already stored, so each distinct upgrade is kept once; each
        // getStoredUpgradeList call here builds a new copy.
        if(getStoredUpgradeList() != null && getStoredUpgradeList().contains(itemStack)) {
            return;
        }

        //Create the array if needed or add the item to the array
        if(getStoredUpgradeList() == null) {
            List<ItemStack> itemStackList = new ArrayList<>();
            // Only a single unit is recorded, whatever the quantity of the given stack.
            itemStackList.add(itemStack.withQuantity(1));

            setStoredUpgrades(itemStackList);
        } else {
            //Clone the current array of stored upgrades. Adding the new item stack to it
            List<ItemStack> clonedList = new ArrayList<>(getStoredUpgradeList());
            clonedList.add(itemStack.withQuantity(1));

            setStoredUpgrades(clonedList);
        }
    }

    public ProjectorDisplayData[] getProjectorDisplayData() {
        return projectorDisplayData;
    }

    public void setProjectorDisplayData(ProjectorDisplayData[] projectorDisplayData) {
        this.projectorDisplayData = projectorDisplayData;
    }

    @Nonnull
    public static ComponentType<ChunkStore, ProjectorComponent> getComponentType() {
        // Returns the type registered on the plugin instance that OrbitechPlugin.get() returns.
        return OrbitechPlugin.get().getProjectorComponentType();
    }

    @Override
    @Nullable
    public Component<ChunkStore> clone() {
        // Copies the four persisted flags; magicGogglesActive stays false on the copy.
        ProjectorComponent clone = new ProjectorComponent();
        clone.blocking = this.blocking;
        clone.resourceType = this.resourceType;
        clone.displayEntity = this.displayEntity;
        clone.displayEntityWithGoggles = this.displayEntityWithGoggles;
        // Each stored upgrade goes through ItemStack.cleanCopy and each display entry through its
        // own clone, so the copy gets new arrays; null arrays stay null.
        clone.storedUpgrades = this.storedUpgrades != null ? Arrays.stream(this.storedUpgrades).map(ItemStack::cleanCopy).toArray(ItemStack[]::new) : null;
        clone.projectorDisplayData = this.projectorDisplayData != null ? Arrays.stream(this.projectorDisplayData).map(ProjectorDisplayData::clone).toArray(ProjectorDisplayData[]::new) : null;
        return clone;
    }

    /**
     * One display layout: the placement it applies to, plus a separate position, rotation and
     * scale for block models and for item models.
     */
    public static class ProjectorDisplayData {
        protected BlockPlacement blockPlacement;
        /**
         * Defaults are the origin for offsets, zero rotations and scale 1, and they remain for any
         * key absent when CODEC decodes.
         */
        protected Vector3d blockPosition = new Vector3d(0, 0, 0);
        protected Rotation3f blockRotation = new Rotation3f(0, 0, 0);
        protected Vector3d itemPosition = new Vector3d(0, 0, 0);
        protected Rotation3f itemRotation = new Rotation3f(0, 0, 0);
        protected float blockModelScale = 1.0F;
        protected float itemModelScale = 1.0F;

        public static final BuilderCodec<ProjectorDisplayData> CODEC = BuilderCodec.builder(ProjectorDisplayData.class, ProjectorDisplayData::new)
            .append(new KeyedCodec<>("BlockPlacement", BlockPlacement.CODEC),
                (c, v) -> c.blockPlacement = v,
                c -> c.blockPlacement)
            .documentation("Stores the rotation and orientation requirements for the projector entity display to be valid.").add()
            .append(new KeyedCodec<>("BlockPosition", Vector3dUtil.CODEC),
                (c, v) -> c.blockPosition = v,
                c -> c.blockPosition)
            .documentation("Defines the relative position the entity will be displayed on.\nThis applies to blocks.").add()
            .append(new KeyedCodec<>("BlockRotation", Rotation3f.CODEC),
                (c, v) -> c.blockRotation = v,
                c -> c.blockRotation)
            .documentation("Defines the rotation the entity will be displayed with.\nThis applies to blocks.").add()
            .append(new KeyedCodec<>("ItemPosition", Vector3dUtil.CODEC),
                (c, v) -> c.itemPosition = v,
                c -> c.itemPosition)
            .documentation("Defines the relative position the entity will be displayed on.\nThis applies to items/tools.").add()
            .append(new KeyedCodec<>("ItemRotation", Rotation3f.CODEC),
                (c, v) -> c.itemRotation = v,
                c -> c.itemRotation)
            .documentation("Defines the rotation the entity will be displayed with.\nThis applies to items/tools.").add()
            .append(new KeyedCodec<>("BlockModelScale", Codec.FLOAT),
                (c, v) -> c.blockModelScale = v,
                c -> c.blockModelScale)
            .documentation("Defines the model scale to display.\nThis applies to blocks.").add()
            .append(new KeyedCodec<>("ItemModelScale", Codec.FLOAT),
                (c, v) -> c.itemModelScale = v,
                c -> c.itemModelScale)
            .documentation("Defines the model scale to display.\nThis applies to items/tools.").add()
            .build();

        /**
         * Used by CODEC and clone.
         */
        protected ProjectorDisplayData() {}

        /**
         * Vectors and rotations are stored as given, without copying.
         */
        public ProjectorDisplayData(BlockPlacement blockPlacement, Vector3d blockPosition, Rotation3f blockRotation, Vector3d itemPosition,
                                    Rotation3f itemRotation, float blockModelScale, float itemModelScale) {
            this.blockPlacement = blockPlacement;
            this.blockPosition = blockPosition;
            this.blockRotation = blockRotation;
            this.itemPosition = itemPosition;
            this.itemRotation = itemRotation;
            this.blockModelScale = blockModelScale;
            this.itemModelScale = itemModelScale;
        }

        public BlockPlacement getBlockPlacement() {
            return blockPlacement;
        }

        public void setBlockPlacement(BlockPlacement blockPlacement) {
            this.blockPlacement = blockPlacement;
        }

        public Vector3d getBlockPosition() {
            return blockPosition;
        }

        public void setBlockPosition(Vector3d blockPosition) {
            this.blockPosition = blockPosition;
        }

        public Rotation3f getBlockRotation() {
            return blockRotation;
        }

        public void setBlockRotation(Rotation3f blockRotation) {
            this.blockRotation = blockRotation;
        }

        public Vector3d getItemPosition() {
            return itemPosition;
        }

        public void setItemPosition(Vector3d itemPosition) {
            this.itemPosition = itemPosition;
        }

        public Rotation3f getItemRotation() {
            return itemRotation;
        }

        public void setItemRotation(Rotation3f itemRotation) {
            this.itemRotation = itemRotation;
        }

        public float getBlockModelScale() {
            return blockModelScale;
        }

        public void setBlockModelScale(float blockModelScale) {
            this.blockModelScale = blockModelScale;
        }

        public float getItemModelScale() {
            return itemModelScale;
        }

        public void setItemModelScale(float itemModelScale) {
            this.itemModelScale = itemModelScale;
        }

        @Override
        @Nullable
        public ProjectorDisplayData clone() {
            ProjectorDisplayData clone = new ProjectorDisplayData();
            // Only blockPlacement is cloned; positions and rotations are assigned by reference, so
            // the copy shares those objects with the source.
            clone.blockPlacement = this.blockPlacement != null ? this.blockPlacement.clone() : null;
            clone.blockPosition = this.blockPosition;
            clone.blockRotation = this.blockRotation;
            clone.itemPosition = this.itemPosition;
            clone.itemRotation = this.itemRotation;
            clone.blockModelScale = this.blockModelScale;
            clone.itemModelScale = this.itemModelScale;
            return clone;
        }

        @Override
        public String toString() {
            // Lists all seven fields in declaration order.
            return "ProjectorDisplayData{blockPlacement=" + this.blockPlacement + ", blockPosition=" + this.blockPosition + ", blockRotation=" + this.blockRotation + ", itemPosition=" + this.itemPosition + ", itemRotation=" + this.itemRotation + ", blockModelScale=" + this.blockModelScale + ", itemModelScale=" + this.itemModelScale + "}";
        }
    }
}
