/*
 * Holds the plugin's tunable settings, which CODEC decodes from keyed fields: a scale rate, a
 * global-or-per-player switch, a reset-on-death switch and a map of weights per damage cause.
 * get() asks Configly for the instance registered under TYPE and falls back to DEFAULTS when none
 * is found. The damage systems read the weight map through getDamageMultiplier, which treats any
 * cause missing from the map as weight 1.0.
 */
package org.dorriRia.plugin.registry;

import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.codec.KeyedCodec;
import com.hypixel.hytale.codec.builder.BuilderCodec;
import com.hypixel.hytale.codec.codecs.map.MapCodec;
import com.hypixel.hytale.server.core.modules.entity.damage.DamageCause;
import com.dorvemex.configly.Config;
import com.dorvemex.configly.Configly;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nonnull;

import org.jetbrains.annotations.NotNull;

public class HardcoreConfig extends Config {
    public static final String TYPE = "DorriRia";
    /**
     * Built with the no-arg constructor, so the fallback has scale 50, global accumulation on,
     * reset on death off and an empty weight map.
     */
    public static final HardcoreConfig DEFAULTS = new HardcoreConfig(); // defaults if nothing specified
    /**
     * Each entry's setter writes the field directly and its getter reads it back. DamageTypeImpact
     * keys are checked by the DamageCause validator, so entries must name known damage causes.
     */
    @Nonnull
    public static final BuilderCodec<@NotNull HardcoreConfig> CODEC =
            BuilderCodec.builder(HardcoreConfig.class, HardcoreConfig::new).
            append(new KeyedCodec<>("ScaleAmount", Codec.FLOAT),
                    (config, value) -> config.scaleAmount = value,
                    config -> config.scaleAmount).
            documentation("Rate at which to scale. 100 = 2x damage once 100 is accumulated. 200 = 2x damage once 200 is accumulated.").
            add().
            append(new KeyedCodec<>("GlobalDamage", Codec.BOOLEAN),
                    (config, value) -> config.globalDamage = value,
                    config -> config.globalDamage).
            documentation("Whether the damage accumulation is global or per-player").
            add().
            append(new KeyedCodec<>("ResetOnDeath", Codec.BOOLEAN),
                    (config, value) -> config.resetOnDeath = value,
                    config -> config.resetOnDeath).
            documentation("Whether to reset the damage accumulation on death. If global, resets for everyone if anyone dies.").
            add().
            append(new KeyedCodec<>("DamageTypeImpact", new MapCodec<>(Codec.FLOAT, HashMap::new)),
                    (hardcoreConfig, map) -> hardcoreConfig.damageTypeImpact = map,
                    hardcoreConfig -> hardcoreConfig.damageTypeImpact).
            addValidator(DamageCause.VALIDATOR_CACHE.getMapKeyValidator())
            .add()
            .build();
    private float scaleAmount = 50.0f;
    private boolean globalDamage = true;
    private boolean resetOnDeath = false;
    /**
     * Keys are damage cause ids, because the accumulator passes cause.getId(). A weight scales a
     * hit before it is added to the total, and a weight of 0 makes the accumulator ignore that
     * cause.
     */
    private Map<String, Float> damageTypeImpact;

    public HardcoreConfig() {
        this.damageTypeImpact = new HashMap<>();
    }

    @Nonnull
    public static HardcoreConfig get() {
        return Configly.getOrElse(TYPE, HardcoreConfig.class, DEFAULTS);
    }

    public float getScaleAmount() {
        return scaleAmount;
    }

    public boolean isGlobalDamage() {
        return globalDamage;
    }

    public boolean isResetOnDeath() {
        return resetOnDeath;
    }

    /**
     * Returns the field itself, so changes made by callers change this config's weights.
     */
    public Map<String, Float> getDamageTypeImpact() {
        return damageTypeImpact;
    }

    /**
     * For example, with the map {"A": 0.5}, cause "A" gives 0.5 and any other cause gives 1.0.
     */
    public float getDamageMultiplier(String damageType) {
        return damageTypeImpact.getOrDefault(damageType, 1.0f);
    }
}
