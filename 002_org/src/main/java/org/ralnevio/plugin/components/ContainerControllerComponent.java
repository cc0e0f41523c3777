/*
 * Remembers the last seen contents of a block's containers so it can tell when they change and
 * announce that with an event. runBlockAction finds the block at a position and passes each
 * container it finds to checkContainer under a fixed key: the ItemContainerBlock container and a
 * ProcessingContainer's input and output. If any check reports a change, it dispatches one
 * ContainerControllerChangeEvent. checkContainer both compares and updates the cache in
 * containerMap, so each call resets the baseline for the next.
 */
package org.ralnevio.plugin.components;

import com.hypixel.hytale.codec.builder.BuilderCodec;
import com.hypixel.hytale.component.Component;
import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.server.core.HytaleServer;
import com.hypixel.hytale.server.core.inventory.container.SimpleItemContainer;
import com.hypixel.hytale.server.core.modules.block.components.ItemContainerBlock;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.storage.ChunkStore;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nonnull;

import org.checkerframework.checker.nullness.compatqual.NullableDecl;
import org.joml.Vector3i;
import org.ralnevio.plugin.OrbitechPlugin;
import org.ralnevio.plugin.events.ContainerControllerChangeEvent;
import org.ralnevio.plugin.util.BlockUtil;

public class ContainerControllerComponent implements Component<ChunkStore> {

    /**
     * Cache of container contents keyed by the fixed names used in runBlockAction. CODEC appends
     * no fields, so this cache is not encoded and a decoded component starts with an empty map.
     */
    protected Map<String, SimpleItemContainer> containerMap = new HashMap<>();

    public static final BuilderCodec<ContainerControllerComponent> CODEC = BuilderCodec.builder(ContainerControllerComponent.class, ContainerControllerComponent::new)
            .build();

    protected ContainerControllerComponent() {
    }

    /**
     * The map passed here must be non-null and mutable, since checkContainer reads and writes it.
     */
    public ContainerControllerComponent(Map<String, SimpleItemContainer> containerMap) {
        this.containerMap = containerMap;
    }

    public void runBlockAction(World world, int x, int y, int z) {
        Store<ChunkStore> chunkStore = world.getChunkStore().getStore();

        Ref<ChunkStore> blockRef = BlockUtil.getBlockRef(world, x, y, z);

        if (blockRef == null || !blockRef.isValid()) {
            return;
        }

        // Each container is checked in its own if statement, so every cache entry is refreshed
        // even after an earlier one already reported a change.
        boolean change = false;

        ItemContainerBlock itemContainerBlock = chunkStore.getComponent(blockRef, ItemContainerBlock.getComponentType());
        if (itemContainerBlock != null && checkContainer("ItemContainerBlock", itemContainerBlock.getItemContainer())) {
            change = true;
        }

        ProcessingContainer processingContainer = chunkStore.getComponent(blockRef, ProcessingContainer.getComponentType());
        if (processingContainer != null) {

            if (processingContainer.getInputContainer() != null && checkContainer("ProcessingContainerInput", processingContainer.getInputContainer())) {
                change = true;
            }

            if (processingContainer.getOutputContainer() != null && checkContainer("ProcessingContainerOutput", processingContainer.getOutputContainer())) {
                change = true;
            }
        }

        // At most one event is dispatched per call, however many containers changed.
        if (change) {
            ContainerControllerChangeEvent changeEvent = new ContainerControllerChangeEvent(world, new Vector3i(x, y, z));
            HytaleServer.get().getEventBus().dispatchFor(ContainerControllerChangeEvent.class).dispatch(changeEvent);
        }
    }

    public boolean checkContainer(String containerKey, SimpleItemContainer container) {

        boolean change = false;

        // In three cases it stores a new container built from the current one and reports a
        // change: the key is absent, its value is null, or the stored value is not equal to the
        // current one. Example: the first call for ProcessingContainerInput returns true, and a
        // following call with an equal container returns false.
        if (getContainerMap().containsKey(containerKey)) {
            SimpleItemContainer itemContainer = getContainerMap().get(containerKey);
            if (itemContainer == null) {
                getContainerMap().put(containerKey, new SimpleItemContainer(container));
                change = true;
            } else if (!itemContainer.equals(container)) {
                getContainerMap().put(containerKey, new SimpleItemContainer(container));
                change = true;
            }
        } else {
            getContainerMap().put(containerKey, new SimpleItemContainer(container));
            change = true;
        }

        return change;
    }

    public Map<String, SimpleItemContainer> getContainerMap() {
        return containerMap;
    }

    public void setContainerMap(Map<String, SimpleItemContainer> containerMap) {
        this.containerMap = containerMap;
    }

    @Nonnull
    public static ComponentType<ChunkStore, ContainerControllerComponent> getComponentType() {
        return OrbitechPlugin.get().getContainerControllerComponentType();
    }

    /**
     * Creates a new component; the cached containers are not copied
     *
     * @return The new component
     **/
    @NullableDecl
    @Override
    public Component<ChunkStore> clone() {
        // A fresh component has an empty cache, so the next runBlockAction on the copy reports a
        // change for every container it finds.
        return new ContainerControllerComponent();
    }

    /**
     * Converts the component to a human-readable string
     *
     * @return String representation of the component
     */
    @Override
    public String toString() {
        return "ContainerControllerComponent{" +
                "containerMap=" + containerMap +
                '}';
    }

}
