package org.ralnevio.plugin.components;

import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.codec.KeyedCodec;
import com.hypixel.hytale.codec.builder.BuilderCodec;
import com.hypixel.hytale.codec.codecs.array.ArrayCodec;
import com.hypixel.hytale.codec.schema.metadata.ui.UIDisplayMode;
import com.hypixel.hytale.component.Component;
import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.server.core.asset.type.blocktype.config.RotationTuple;
import com.hypixel.hytale.server.core.modules.entity.component.TransformComponent;
import com.hypixel.hytale.server.core.modules.entity.damage.Damage;
import com.hypixel.hytale.server.core.modules.entity.damage.DamageCause;
import com.hypixel.hytale.server.core.modules.entity.damage.DamageModule;
import com.hypixel.hytale.server.core.modules.entity.item.ItemComponent;
import com.hypixel.hytale.server.core.modules.interaction.interaction.config.selector.Selector;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.storage.ChunkStore;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.Arrays;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.joml.RoundingMode;
import org.joml.Vector3d;
import org.joml.Vector3i;
import org.ralnevio.plugin.OrbitechPlugin;
import org.ralnevio.plugin.protocol.SpeedPositionAssignment;
import org.ralnevio.plugin.util.BlockUtil;
import org.ralnevio.plugin.util.EntityUtil;

/**
 * DamagingBlockComponent is a component that hurts the entities standing on the positions around
 * it when its action is triggered.
 * Has a list of speed and damage assignments that determine the damage dealt, based on the speed.
 */
public class DamagingBlockComponent implements Component<ChunkStore> {

    /**
     * Offsets are relative to the block. Each is rotated by the block's rotation tuple and then
     * added to the block's coordinates, as for the drill. With no rotation, offset (0,1,0) on a
     * block at (10,64,5) targets the entities on top of it, at (10,65,5).
     */
    protected SpeedPositionAssignment[] positionsToAttack;
    protected DamageAssignment[] damageAssignments;
    /**
     * Chosen from damageAssignments by setCurrentDamage on each kinetic update. 0 deals no damage.
     */
    protected float currentDamage;

    /**
     * CurrentDamage is hidden from the UI but is still encoded, so the damage chosen for the
     * current speed survives save and load.
     */
    public static final BuilderCodec<DamagingBlockComponent> CODEC = BuilderCodec.builder(DamagingBlockComponent.class, DamagingBlockComponent::new)
            .append(new KeyedCodec<>("PositionsToAttack", new ArrayCodec<>(SpeedPositionAssignment.CODEC, SpeedPositionAssignment[]::new)),
                    (c, v) -> c.positionsToAttack = v, c -> c.positionsToAttack)
            .documentation("Define the positions where the block will attempt to hurt entities based on the current speed.")
            .add()
            .append(new KeyedCodec<>("DamageAssignments", new ArrayCodec<>(DamageAssignment.CODEC, DamageAssignment[]::new)),
                    (c, v) -> c.damageAssignments = v, c -> c.damageAssignments)
            .documentation("Define the damage the block deals to the entities on its positions based on speed.")
            .add()
            .append(new KeyedCodec<>("CurrentDamage", Codec.FLOAT), (c, v) -> c.currentDamage = v, c -> c.currentDamage)
            .metadata(UIDisplayMode.HIDDEN)
            .add()
            .build();

    /**
     * Hurts every entity found at the offsets whose speed entry matches with the current damage.
     * It returns without scheduling anything if there are no positions, no damage, no Physical
     * damage cause or no rotation. The damage itself runs later on the world thread through
     * execute.
     */
    public void attackEntity(World world, int x, int y, int z) {
        if (getPositionsToAttack() == null) return;
        if (getCurrentDamage() <= 0) return;
        int damageCauseIndex = DamageCause.getAssetMap().getIndex("Physical");
        // A result of Integer.MIN_VALUE is treated here as the cause having no index.
        if (damageCauseIndex == Integer.MIN_VALUE) return;
        RotationTuple rotationTuple = BlockUtil.getBlockRotationTuple(world, x, y, z);
        if (rotationTuple == null) return;

        Store<EntityStore> entityStore = world.getEntityStore().getStore();

        KineticComponent kineticComponent = BlockUtil.getKineticComponentBlock(world, x, y, z);

        world.execute(() -> {
            ObjectArrayList<Ref<EntityStore>> targets = new ObjectArrayList<>();
            for (SpeedPositionAssignment assignment : getPositionsToAttack()) {
                // An entry applies when the block has no kinetic component, when its speed equals
                // the current speed factor, or when its speed is 0, which makes it apply at every
                // speed.
                boolean valid = kineticComponent == null
                        || (assignment.getSpeed() == kineticComponent.getSpeedFactor()) || assignment.getSpeed() == 0;
                if (valid) {
                    for (Vector3i offset : assignment.getPositions()) {
                        if (offset == null) continue;
                        Vector3i newLocation = new Vector3i(x, y, z).add(
                                BlockUtil.getTransformedPosition(offset, rotationTuple));

                        ObjectArrayList<Ref<EntityStore>> nearbyEntities = new ObjectArrayList<>();
                        // Collects the entities whose position lies in the target cell (within 0.87,
                        // half the cell's diagonal, of its centre).
                        Selector.selectNearbyEntities(entityStore, new Vector3d(newLocation.x + 0.5, newLocation.y + 0.5, newLocation.z + 0.5), 0.87, nearbyEntities::add,
                                ref -> new Vector3i(entityStore.getComponent(ref, TransformComponent.getComponentType()).getPosition(), RoundingMode.FLOOR).equals(newLocation));

                        for (Ref<EntityStore> entityRef : nearbyEntities) {
                            // An entity reached from two positions is hurt only once per pass.
                            if (!entityRef.isValid() || targets.contains(entityRef)) {
                                continue;
                            }

                            // Dropped items and the mod's own display entities are not hurt.
                            if (EntityUtil.shouldIgnoreEntity(entityStore, entityRef)) {
                                continue;
                            }

                            if (entityStore.getComponent(entityRef, ItemComponent.getComponentType()) != null) {
                                continue;
                            }

                            targets.add(entityRef);
                        }
                    }
                }
            }

            for (Ref<EntityStore> entityRef : targets) {
                // An earlier hit in this pass may have removed the entity.
                if (!entityRef.isValid()) continue;
                DamageModule.get().executeDamage(entityRef, entityStore, new Damage(damageCauseIndex, getCurrentDamage()));
            }

            // Power is drawn once per pass, whether or not any entity was hurt.
            SpringClockComponent springClockComponent = BlockUtil.getSpringClockComponentBlock(world, x, y, z);
            if (springClockComponent != null) {
                springClockComponent.consumePower();
            }
        });
    }

    /**
     * Picks the damage whose speed equals the current speed factor. If several match, the last one
     * in the array wins. If none match, the damage drops to 0, so the block deals no damage at
     * that speed. Without a kinetic component the previous damage is kept.
     */
    public void setCurrentDamage(World world, int x, int y, int z) {
        if (getDamageAssignments() == null || getDamageAssignments().length == 0) return;

        KineticComponent kineticComponent = BlockUtil.getKineticComponentBlock(world, x, y, z);
        if (kineticComponent == null) return;
        float damage = 0;
        for (DamageAssignment damageAssignment : getDamageAssignments()) {
            if (damageAssignment == null) continue;
            if (kineticComponent.getSpeedFactor() == damageAssignment.getSpeed()) {
                damage = damageAssignment.getDamage();
            }
        }
        this.currentDamage = damage;
    }

    public SpeedPositionAssignment[] getPositionsToAttack() {
        return positionsToAttack;
    }

    public DamageAssignment[] getDamageAssignments() {
        return damageAssignments;
    }

    public float getCurrentDamage() {
        return currentDamage;
    }

    @Nonnull
    public static ComponentType<ChunkStore, DamagingBlockComponent> getComponentType() {
        return OrbitechPlugin.get().getDamagingBlockComponentType();
    }

    @Override
    @Nullable
    public Component<ChunkStore> clone() {
        DamagingBlockComponent clone = new DamagingBlockComponent();

        // Copy the SpeedPositionAssignment array (elements are shared)
        clone.positionsToAttack = this.positionsToAttack != null
            ? Arrays.copyOf(this.positionsToAttack, this.positionsToAttack.length)
            : null;

        // Copy the DamageAssignment array (elements are shared)
        clone.damageAssignments = this.damageAssignments != null
            ? Arrays.copyOf(this.damageAssignments, this.damageAssignments.length)
            : null;

        clone.currentDamage = this.currentDamage;

        return clone;
    }

    /**
     * Pairs a speed with the damage dealt when that speed matches.
     */
    public static class DamageAssignment {
        protected float speed;
        protected float damage;

        public static final BuilderCodec<DamageAssignment> CODEC = BuilderCodec.builder(DamageAssignment.class, DamageAssignment::new)
                .append(new KeyedCodec<>("Speed", Codec.FLOAT), (i, d) -> i.speed = d, i -> i.speed)
                .documentation("Set the required speed for this damage to be dealt when executing an action.").add()
                .append(new KeyedCodec<>("Damage", Codec.FLOAT), (i, d) -> i.damage = d, i -> i.damage)
                .documentation("Defines the damage dealt to each entity when the speed matches.").add()
                .build();

        protected DamageAssignment() {
        }

        public float getSpeed() {
            return speed;
        }

        public float getDamage() {
            return damage;
        }
    }
}
