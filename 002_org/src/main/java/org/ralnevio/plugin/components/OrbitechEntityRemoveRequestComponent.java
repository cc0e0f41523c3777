/*
 * Data-free marker component that flags an entity in the EntityStore. Its codec has no fields, and
 * clone returns a fresh empty instance, so any two instances carry the same (empty) state. The
 * component type is read from the plugin on each call to getComponentType.
 */
package org.ralnevio.plugin.components;

import com.hypixel.hytale.codec.builder.BuilderCodec;
import com.hypixel.hytale.component.Component;
import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.ralnevio.plugin.OrbitechPlugin;

public class OrbitechEntityRemoveRequestComponent implements Component<EntityStore>
{
    public static final BuilderCodec<OrbitechEntityRemoveRequestComponent> CODEC = BuilderCodec.builder(
            OrbitechEntityRemoveRequestComponent.class, OrbitechEntityRemoveRequestComponent::new
    ).build();

    protected OrbitechEntityRemoveRequestComponent()
    {
    }

    @Nonnull
    public static ComponentType<EntityStore, OrbitechEntityRemoveRequestComponent> getComponentType()
    {
        return OrbitechPlugin.get().getOrbitechEntityRemoveRequestComponentType();
    }

    @Nullable
    @Override
    public Component<EntityStore> clone()
    {
        return new OrbitechEntityRemoveRequestComponent();
    }
}
