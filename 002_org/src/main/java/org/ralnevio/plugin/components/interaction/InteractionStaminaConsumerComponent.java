/*
 * Defines a chunk-store component holding two float settings, a stamina consumption and a stamina
 * regen delay, that block assets supply through the keys "StaminaConsumption" and
 * "StaminaRegenDelay". The codec builds an instance through the protected constructor and then
 * writes each decoded float into its field. Code outside this file can also build one with the
 * two-argument constructor or change the values through the setters. The component type handle is
 * not stored here; each call asks the plugin singleton for it.
 */
package org.ralnevio.plugin.components.interaction;

import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.codec.KeyedCodec;
import com.hypixel.hytale.codec.builder.BuilderCodec;
import com.hypixel.hytale.component.Component;
import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.server.core.universe.world.storage.ChunkStore;

import javax.annotation.Nonnull;

import org.ralnevio.plugin.OrbitechPlugin;

public class InteractionStaminaConsumerComponent implements Component<ChunkStore> {

    /**
     * Amount each interaction consumes, per the codec documentation. No range is checked, so zero
     * or negative values are stored as given.
     */
    protected float staminaConsumption;
    /**
     * Delay before stamina regenerates after interacting, per the codec documentation. Like the
     * consumption, no bounds are checked.
     */
    protected float staminaRegenDelay;

    /**
     * Each append pairs a key with a setter lambda for decoding and a getter lambda for encoding.
     * A round trip therefore writes both floats back under the same keys. When built through the
     * protected constructor, both fields start at Java's float default of 0.0.
     */
    public static final BuilderCodec<InteractionStaminaConsumerComponent> CODEC = BuilderCodec.builder(InteractionStaminaConsumerComponent.class, InteractionStaminaConsumerComponent::new)
            .append(new KeyedCodec<>("StaminaConsumption", Codec.FLOAT),
                    (c, i) -> c.staminaConsumption = i, c -> c.staminaConsumption)
            .documentation("The stamina consumption sets the value of the stamina each interaction will consume.").add()
            .append(new KeyedCodec<>("StaminaRegenDelay", Codec.FLOAT),
                    (c, i) -> c.staminaRegenDelay = i, c -> c.staminaRegenDelay)
            .documentation("The stamina regen delay sets the value of the time it will take the stamina to regen after interacting with the component.").add()
            .build();

    // Used by the codec and for cloning
    protected InteractionStaminaConsumerComponent() {
    }

    /**
     * Sets both values directly, for code that creates the component outside the codec.
     */
    public InteractionStaminaConsumerComponent(float staminaConsumption, float staminaRegenDelay) {
        this.staminaConsumption = staminaConsumption;
        this.staminaRegenDelay = staminaRegenDelay;
    }

    /**
     * Looks up the registered type through the plugin singleton on every call, so the result
     * reflects whatever handle the plugin holds at that moment.
     */
    @Nonnull
    public static ComponentType<ChunkStore, InteractionStaminaConsumerComponent> getComponentType() {
        return OrbitechPlugin.get().getInteractionStaminaConsumerComponentType();
    }

    public float getStaminaConsumption() {
        return staminaConsumption;
    }

    public void setStaminaConsumption(float staminaConsumption) {
        this.staminaConsumption = staminaConsumption;
    }

    public float getStaminaRegenDelay() {
        return staminaRegenDelay;
    }

    public void setStaminaRegenDelay(float staminaRegenDelay) {
        this.staminaRegenDelay = staminaRegenDelay;
    }

    /**
     * Builds a new instance and copies both primitive floats into it. Changing the clone
     * afterwards never affects the source.
     */
    @Override
    public @Nonnull Component<ChunkStore> clone() {
        InteractionStaminaConsumerComponent clone = new InteractionStaminaConsumerComponent();
        clone.staminaConsumption = this.staminaConsumption;
        clone.staminaRegenDelay = this.staminaRegenDelay;
        return clone;
    }

    /**
     * Gives both values for logging, e.g.
     * InteractionStaminaConsumerComponent{staminaConsumption=2.0, staminaRegenDelay=1.5}.
     */
    @Override
    public String toString() {
        return "InteractionStaminaConsumerComponent{" +
                "staminaConsumption=" + staminaConsumption +
                ", staminaRegenDelay=" + staminaRegenDelay +
                '}';
    }
}
