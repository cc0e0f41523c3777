/*
 * Tags an entity with the position of its parent, so that a later removal only takes the tag off
 * when that same position asks for it. addComponent and removeComponent are the static entry
 * points. Both work on an entity Ref in an entity Store, and both do nothing when the Ref is
 * invalid. The codec stores the position under ParentPosition and hides it from UI. isValid treats
 * a tag with no position as unusable.
 */
package org.ralnevio.plugin.components;

import com.hypixel.hytale.codec.KeyedCodec;
import com.hypixel.hytale.codec.builder.BuilderCodec;
import com.hypixel.hytale.codec.schema.metadata.ui.UIDisplayMode;
import com.hypixel.hytale.component.Component;
import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.math.vector.Vector3iUtil;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.joml.Vector3i;
import org.ralnevio.plugin.OrbitechPlugin;

public class OrbitechEntityClaimComponent implements Component<EntityStore>
{
    // Component
    protected Vector3i parentPosition;

    // Codec
    public static final BuilderCodec<OrbitechEntityClaimComponent> CODEC = BuilderCodec.builder(
            OrbitechEntityClaimComponent.class, OrbitechEntityClaimComponent::new
    )
            .append(new KeyedCodec<>("ParentPosition", Vector3iUtil.CODEC),
                    (c, v) -> c.parentPosition = v,
                    c -> c.parentPosition)
                    .metadata(UIDisplayMode.HIDDEN).add()
            .build();

    /**
     * Used by the codec and by clone; parentPosition stays null, so isValid is false until the
     * codec or setParentPosition fills it.
     */
    protected OrbitechEntityClaimComponent()
    {
    }

    protected OrbitechEntityClaimComponent(Vector3i parentPosition)
    {
        this.parentPosition = parentPosition;
    }

    /**
     * A claim without a position is never matched by removeComponent, so it stays on the entity.
     */
    public boolean isValid()
    {
        return getParentPosition() != null;
    }

    // Component Management

    public static boolean addComponent(Vector3i position, Ref<EntityStore> entityRef, Store<EntityStore> entityStore)
    {
        // An invalid Ref gives false without touching the store.
        if (!entityRef.isValid())
        {
            return false;
        }

        // If the store rejects the add with IllegalArgumentException, the exception is swallowed
        // and false is returned, so callers only ever see the boolean.
        try
        {
            entityStore.addComponent(entityRef, OrbitechEntityClaimComponent.getComponentType(), new OrbitechEntityClaimComponent(position));

            return true;
        }
        catch (IllegalArgumentException exception)
        {
        }

        return false;
    }

    public static void removeComponent(Vector3i position, Ref<EntityStore> entityRef, Store<EntityStore> entityStore)
    {
        if (!entityRef.isValid())
        {
            return;
        }

        OrbitechEntityClaimComponent ownerComponent = entityStore.getComponent(entityRef, OrbitechEntityClaimComponent.getComponentType());

        // Entities with no claim, or with a claim that has no position, are left untouched.
        if (ownerComponent != null && ownerComponent.isValid())
        {
            // Vector3i.equals compares coordinates, so a claim made from any other position
            // survives this call.
            if (!ownerComponent.getParentPosition().equals(position))
            {
                // This entity is not actually owned by this component.
                return;
            }

            entityStore.removeComponent(entityRef, OrbitechEntityClaimComponent.getComponentType());
        }
    }

    // Getters & Setters
    public Vector3i getParentPosition()
    {
        return parentPosition;
    }

    public void setParentPosition(Vector3i parentPosition)
    {
        this.parentPosition = parentPosition;
    }

    // Static Methods
    @Nonnull
    public static ComponentType<EntityStore, OrbitechEntityClaimComponent> getComponentType()
    {
        // The type is read from the plugin instance on every call.
        return OrbitechPlugin.get().getOrbitechEntityClaimComponentType();
    }

    @Override
    @Nullable
    @SuppressWarnings("NullableProblems")
    public Component<EntityStore> clone()
    {
        OrbitechEntityClaimComponent clone = new OrbitechEntityClaimComponent();
        // The clone shares the same Vector3i instance, so mutating it through one component shows
        // in the other.
        clone.parentPosition = this.parentPosition;
        return clone;
    }

    @Override
    public String toString()
    {
        return "OrbitechEntityClaimComponent{parentPosition=" + parentPosition + "}";
    }
}
