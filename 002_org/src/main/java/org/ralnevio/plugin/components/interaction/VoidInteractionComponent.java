/*
 * Defines a chunk-store marker component with no data of its own. Its codec decodes nothing and
 * only calls the private constructor. Cloning returns a fresh empty instance, and the plugin
 * singleton supplies the component type.
 */
package org.ralnevio.plugin.components.interaction;

import com.hypixel.hytale.codec.builder.BuilderCodec;
import com.hypixel.hytale.component.Component;
import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.server.core.universe.world.storage.ChunkStore;

import javax.annotation.Nonnull;

import org.ralnevio.plugin.OrbitechPlugin;

public class VoidInteractionComponent implements Component<ChunkStore> {

    /**
     * No keys are appended, so any instance this codec decodes is identical to any other.
     */
    public static final BuilderCodec<VoidInteractionComponent> CODEC = BuilderCodec.builder(VoidInteractionComponent.class, VoidInteractionComponent::new).build();

    private VoidInteractionComponent() {
    }

    @Nonnull
    public static ComponentType<ChunkStore, VoidInteractionComponent> getComponentType() {
        return OrbitechPlugin.get().getVoidInteractionComponentType();
    }


    /**
     * Returning a new instance copies everything there is, since the component has no fields.
     */
    @Override
    public Component<ChunkStore> clone() {
        return new VoidInteractionComponent();
    }
}
