/*
 * Two damage-event systems make player damage grow with the damage already taken.
 * DorriRiaAccumulator handles players without a DeathComponent. It weights each hit by its cause's
 * configured factor and adds the result to a total. DorriRiaApplication handles players and
 * multiplies each incoming hit by a factor that HardcoreUtils derives from that same total. Both
 * systems find the total through HardcoreUtils.getAccumulatedDamageComponent, passing the current
 * config and the entity ref, so they share whichever store that call returns. In per-player mode
 * the accumulator also creates the missing component.
 */
package org.dorriRia.plugin.systems;

import com.hypixel.hytale.component.ArchetypeChunk;
import com.hypixel.hytale.component.CommandBuffer;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.component.SystemGroup;
import com.hypixel.hytale.component.query.Query;
import com.hypixel.hytale.server.core.entity.entities.Player;
import com.hypixel.hytale.server.core.modules.entity.damage.Damage;
import com.hypixel.hytale.server.core.modules.entity.damage.DamageCause;
import com.hypixel.hytale.server.core.modules.entity.damage.DamageEventSystem;
import com.hypixel.hytale.server.core.modules.entity.damage.DamageModule;
import com.hypixel.hytale.server.core.modules.entity.damage.DeathComponent;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import javax.annotation.Nonnull;

import org.dorriRia.plugin.interfaces.AccumulatedDamageInterface;
import org.dorriRia.plugin.registry.HardcoreConfig;
import org.dorriRia.plugin.resources.AccumulatedDamageComponent;
import org.dorriRia.plugin.utils.HardcoreUtils;
import org.jspecify.annotations.NonNull;
import org.jspecify.annotations.Nullable;

public class IncrementalDamageSystems {

    /**
     * Scales each hit on a player by a factor based on the damage accumulated so far.
     */
    public static class DorriRiaApplication extends DamageEventSystem {
        @Override
        public void handle(int index, @NonNull ArchetypeChunk<EntityStore> archetypeChunk, @NonNull Store<EntityStore> store, @NonNull CommandBuffer<EntityStore> commandBuffer, @NonNull Damage damage) {

            // The config is looked up again on every hit instead of being cached in the system.
            HardcoreConfig config = HardcoreConfig.get();

            Ref<EntityStore> ref = archetypeChunk.getReferenceTo(index);

            // A stale ref means the entity is gone, so the hit is left unchanged.
            if (!ref.isValid()) {
                return;
            }

            AccumulatedDamageInterface accumulatedDamage = HardcoreUtils.getAccumulatedDamageComponent(config, commandBuffer, ref);

            // If no total exists yet, the hit passes through at its original amount.
            if (accumulatedDamage == null) {
                return;
            }

            float multiplier = HardcoreUtils.getAccumulationMultiplier(config, accumulatedDamage.getAccumulatedDamage());

            // For example, a factor of 2 turns a hit of 5 into 10.
            damage.setAmount(damage.getAmount() * multiplier);
        }

        @Nonnull
        public SystemGroup<EntityStore> getGroup() {
            return DamageModule.get().getGatherDamageGroup();
        }

        public @Nullable Query<EntityStore> getQuery() {
            // Only entities that have a Player component are handled.
            return Query.and(Player.getComponentType());
        }
    }

    /**
     * Adds each hit taken by a living player to the running total after weighting it by damage
     * cause.
     */
    public static class DorriRiaAccumulator extends DamageEventSystem {

        @Override
        public void handle(int index, @NonNull ArchetypeChunk<EntityStore> archetypeChunk, @NonNull Store<EntityStore> store, @NonNull CommandBuffer<EntityStore> commandBuffer, @NonNull Damage damage) {

            // An index that matches no cause asset gives null, and the hit is then not counted.
            DamageCause cause = DamageCause.getAssetMap().getAsset(damage.getDamageCauseIndex());
            HardcoreConfig config = HardcoreConfig.get();

            if (cause == null) {
                return;
            }

            // get the damage multiplier based on the damage type
            float damageTypeMultiplier = config.getDamageMultiplier(cause.getId());

            // An exact weight of 0 turns counting off for this cause before any entity lookup
            // takes place.
            if (damageTypeMultiplier == 0) {
                return;
            }

            Ref<EntityStore> ref = archetypeChunk.getReferenceTo(index);

            if (!ref.isValid()) {
                return;
            }

            AccumulatedDamageInterface accumulatedDamage = HardcoreUtils.getAccumulatedDamageComponent(config, commandBuffer, ref);

            if (accumulatedDamage == null) {
                // if the damage is global, we can't set it here
                if (config.isGlobalDamage()) {
                    // A global total cannot be created per entity, so the hit is dropped until
                    // that store exists.
                    return;
                }

                // Only in per-player mode: the component is added through the command buffer, and
                // the local reference points at it so the add below goes to that instance.
                AccumulatedDamageComponent accumulatedDamageComponent = new AccumulatedDamageComponent();
                commandBuffer.putComponent(ref, AccumulatedDamageComponent.getComponentType(), accumulatedDamageComponent);
                accumulatedDamage = accumulatedDamageComponent;
            }

            // For example, a weight of 0.5 and a hit of 8 add 4 to the total.
            accumulatedDamage.addAccumulatedDamage(damageTypeMultiplier * damage.getAmount());

        }

        @Nonnull
        public SystemGroup<EntityStore> getGroup() {
            return DamageModule.get().getInspectDamageGroup();
        }

        public @Nullable Query<EntityStore> getQuery() {
            // Players that have a DeathComponent are skipped, so hits taken after death do not add
            // to the total.
            return Query.and(Player.getComponentType(), Query.not(DeathComponent.getComponentType()));
        }
    }
}
