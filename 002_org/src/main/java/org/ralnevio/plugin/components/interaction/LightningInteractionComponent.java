/*
 * Defines a chunk-store marker component with no fields. A block either carries it or does not.
 * Its codec decodes no keys and only calls the private constructor, and cloning makes a new empty
 * instance. The type handle comes from the plugin singleton.
 */
package org.ralnevio.plugin.components.interaction;

import com.hypixel.hytale.codec.builder.BuilderCodec;
import com.hypixel.hytale.component.Component;
import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.server.core.universe.world.storage.ChunkStore;

import javax.annotation.Nonnull;

import org.ralnevio.plugin.OrbitechPlugin;

public class LightningInteractionComponent implements Component<ChunkStore> {

    /**
     * The builder has no appended keys, so decoding only creates an empty instance.
     */
    public static final BuilderCodec<LightningInteractionComponent> CODEC = BuilderCodec.builder(LightningInteractionComponent.class, LightningInteractionComponent::new).build();

    /**
     * Private, so the codec reference and clone are the only ways shown here to create an
     * instance.
     */
    private LightningInteractionComponent() {
    }

    @Nonnull
    public static ComponentType<ChunkStore, LightningInteractionComponent> getComponentType() {
        return OrbitechPlugin.get().getLightningInteractionComponentComponentType();
    }


    /**
     * Creating a new instance is a full copy, since the component has no state to copy.
     */
    @Override
    public Component<ChunkStore> clone() {
        return new LightningInteractionComponent();
    }
}
