/*
 * Entity component that records a projector's block position for an entity, read and changed
 * through its getter and setter. CODEC declares no fields, so the position is not persisted, and a
 * decoded instance has a null position.
 */
package org.ralnevio.plugin.components;

import com.hypixel.hytale.codec.builder.BuilderCodec;
import com.hypixel.hytale.component.Component;
import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import javax.annotation.Nonnull;

import org.joml.Vector3i;
import org.ralnevio.plugin.OrbitechPlugin;

@SuppressWarnings("deprecation")
public class ProjectorMagicGogglesComponent implements Component<EntityStore> {
    protected Vector3i projectorPosition;

    public static final BuilderCodec<ProjectorMagicGogglesComponent> CODEC = BuilderCodec.builder(ProjectorMagicGogglesComponent.class, ProjectorMagicGogglesComponent::new)
        .build();

    /**
     * Used by CODEC and clone.
     */
    private ProjectorMagicGogglesComponent() {}

    public ProjectorMagicGogglesComponent(Vector3i projectorPosition) {
        this.projectorPosition = projectorPosition;
    }

    public Vector3i getProjectorPosition() {
        return projectorPosition;
    }

    public void setProjectorPosition(Vector3i projectorPosition) {
        this.projectorPosition = projectorPosition;
    }

    @Nonnull
    public static ComponentType<EntityStore, ProjectorMagicGogglesComponent> getComponentType() {
        return OrbitechPlugin.get().getProjectorMagicGogglesComponentType();
    }

    @Override
    @Nonnull
    public Component<EntityStore> clone() {
        // The copy shares the same Vector3i object rather than a new one.
        ProjectorMagicGogglesComponent clone = new ProjectorMagicGogglesComponent();
        clone.projectorPosition = this.projectorPosition;
        return clone;
    }
}
