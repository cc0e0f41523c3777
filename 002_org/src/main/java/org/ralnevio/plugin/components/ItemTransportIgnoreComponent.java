/*
 * A marker component for blocks that holds no data; a block is marked just by having it. clone and
 * CODEC both create a new empty instance.
 */
package org.ralnevio.plugin.components;

import com.hypixel.hytale.codec.builder.BuilderCodec;
import com.hypixel.hytale.component.Component;
import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.server.core.universe.world.storage.ChunkStore;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.ralnevio.plugin.OrbitechPlugin;

public class ItemTransportIgnoreComponent implements Component<ChunkStore> {

    protected ItemTransportIgnoreComponent() {
    }

    @Nonnull
    public static ComponentType<ChunkStore, ItemTransportIgnoreComponent> getComponentType() {
        return OrbitechPlugin.get().getItemTransportIgnoreComponentType();
    }

    @Override
    @Nullable
    public Component<ChunkStore> clone() {
        // With no fields to copy, a fresh instance is an exact copy.
        return new ItemTransportIgnoreComponent();
    }

    public static final BuilderCodec<ItemTransportIgnoreComponent> CODEC = BuilderCodec.builder(ItemTransportIgnoreComponent.class, ItemTransportIgnoreComponent::new).build();
}
