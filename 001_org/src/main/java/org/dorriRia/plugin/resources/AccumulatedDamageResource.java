/*
 * Holds a single damage total as a universe-level resource. It implements the same interface as
 * AccumulatedDamageComponent, so code that reads or adds to a total can use either one. Its
 * resource type is kept in a static slot that setResourceType fills and getResourceType returns.
 * CODEC saves the total under the same "AccumulatedDamage" key that the component uses.
 */
package org.dorriRia.plugin.resources;

import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.codec.KeyedCodec;
import com.hypixel.hytale.codec.builder.BuilderCodec;
import com.hypixel.hytale.component.Resource;
import com.hypixel.hytale.server.core.universe.resources.UniverseResourceType;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import org.dorriRia.plugin.interfaces.AccumulatedDamageInterface;
import org.jspecify.annotations.Nullable;

public class AccumulatedDamageResource implements Resource<EntityStore>, AccumulatedDamageInterface {

    /**
     * A new instance starts at 1. resetAccumulatedDamage sets the value to 0, not back to 1.
     */
    protected float accumulatedDamage = 1f;

    public static final BuilderCodec<AccumulatedDamageResource> CODEC = BuilderCodec.builder(AccumulatedDamageResource.class, AccumulatedDamageResource::new)
            .append(new KeyedCodec<>("AccumulatedDamage", Codec.FLOAT),
                    (c, v) -> c.accumulatedDamage = v,
                    c -> c.accumulatedDamage).add()
            .build();

    /**
     * Static, so every instance shares this one slot. It stays null until setResourceType is
     * called.
     */
    private static UniverseResourceType<AccumulatedDamageResource> resourceType;

    public static void setResourceType(UniverseResourceType<AccumulatedDamageResource> resourceType) {
        AccumulatedDamageResource.resourceType = resourceType;
    }

    public static UniverseResourceType<AccumulatedDamageResource> getResourceType() {
        return resourceType;
    }

    @Override
    public float getAccumulatedDamage() {
        return this.accumulatedDamage;
    }

    @Override
    public void setAccumulatedDamage(float damageAmount) {
        this.accumulatedDamage = damageAmount;
    }

    @Override
    public void addAccumulatedDamage(float damageAmount) {
        // The total is not clamped, so negative amounts reduce it.
        this.accumulatedDamage += damageAmount;
    }

    @Override
    public void resetAccumulatedDamage() {
        this.accumulatedDamage = 0f;
    }

    /**
     * Copies the current total into a new instance, so later changes to either object do not
     * affect the other.
     */
    @Override
    public @Nullable Resource<EntityStore> clone() {
        AccumulatedDamageResource clone = new AccumulatedDamageResource();
        clone.accumulatedDamage = this.accumulatedDamage;
        return clone;
    }

    /**
     * Debug text that shows the current total.
     */
    @Override
    public String toString() {
        return "DamageMultiplierResource{" +
                "damageMultiplier=" + this.accumulatedDamage +
                '}';
    }
}
