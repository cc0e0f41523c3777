/*
 * Stores one entity's running damage total as an ECS component. When global mode is off and a
 * damaged player has none, the accumulator attaches a fresh instance at 0. Its ComponentType lives
 * in a static slot that setComponentType fills at registration. getComponentType returns whatever
 * is in that slot, which is null until it is set. CODEC saves and loads the single float under the
 * key "AccumulatedDamage".
 */
package org.dorriRia.plugin.resources;

import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.codec.KeyedCodec;
import com.hypixel.hytale.codec.builder.BuilderCodec;
import com.hypixel.hytale.component.Component;
import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import javax.annotation.Nonnull;

import org.dorriRia.plugin.interfaces.AccumulatedDamageInterface;

public class AccumulatedDamageComponent implements Component<EntityStore>, AccumulatedDamageInterface {

    /**
     * Shared by every instance and filled only through setComponentType.
     */
    private static ComponentType<EntityStore, AccumulatedDamageComponent> componentType;

    @Nonnull
    public static ComponentType<EntityStore, AccumulatedDamageComponent> getComponentType() {
        return componentType;
    }

    public static void setComponentType(ComponentType<EntityStore, AccumulatedDamageComponent> componentType) {
        AccumulatedDamageComponent.componentType = componentType;
    }

    /**
     * A new component starts at zero, so the first weighted hit is the whole total.
     */
    private float accumulatedDamage = 0.0f;

    public AccumulatedDamageComponent() {
    }

    public AccumulatedDamageComponent(float accumulatedDamage) {
        this.accumulatedDamage = accumulatedDamage;
    }

    @Override
    public float getAccumulatedDamage() {
        return accumulatedDamage;
    }

    @Override
    public void setAccumulatedDamage(float accumulatedDamage) {
        this.accumulatedDamage = accumulatedDamage;
    }

    @Override
    public void addAccumulatedDamage(float damage) {
        // The value is not clamped, so a negative argument lowers the total.
        this.accumulatedDamage += damage;
    }

    @Override
    public void resetAccumulatedDamage() {
        this.accumulatedDamage = 0.0f;
    }

    /**
     * Returns a new, separate instance that carries the same total.
     */
    @Override
    public AccumulatedDamageComponent clone() {
        return new AccumulatedDamageComponent(this.accumulatedDamage);
    }

    /**
     * The setter writes the field directly, so a loaded value replaces the 0 that the constructor
     * set.
     */
    public static final BuilderCodec<AccumulatedDamageComponent> CODEC =
            BuilderCodec.builder(AccumulatedDamageComponent.class, AccumulatedDamageComponent::new)
                    .append(new KeyedCodec<>("AccumulatedDamage", Codec.FLOAT),
                            (c, v) -> c.accumulatedDamage = v,
                            c -> c.accumulatedDamage)
                    .add()
                    .build();
}
