package org.ralnevio.plugin.components;

import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.codec.KeyedCodec;
import com.hypixel.hytale.codec.builder.BuilderCodec;
import com.hypixel.hytale.codec.codecs.array.ArrayCodec;
import com.hypixel.hytale.component.AddReason;
import com.hypixel.hytale.component.Component;
import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.component.Holder;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.RemoveReason;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.math.vector.Rotation3f;
import com.hypixel.hytale.math.vector.Vector3iUtil;
import com.hypixel.hytale.protocol.ChangeVelocityType;
import com.hypixel.hytale.server.core.asset.type.blocktype.config.RotationTuple;
import com.hypixel.hytale.server.core.inventory.ItemStack;
import com.hypixel.hytale.server.core.modules.entity.component.TransformComponent;
import com.hypixel.hytale.server.core.modules.entity.item.ItemComponent;
import com.hypixel.hytale.server.core.modules.interaction.interaction.config.selector.Selector;
import com.hypixel.hytale.server.core.modules.physics.component.Velocity;
import com.hypixel.hytale.server.core.modules.splitvelocity.VelocityConfig;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.storage.ChunkStore;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.joml.Vector3d;
import org.joml.Vector3i;
import org.ralnevio.plugin.OrbitechPlugin;
import org.ralnevio.plugin.util.BlockUtil;
import org.ralnevio.plugin.util.EntityUtil;

/**
 * Launches the entities found on its launch positions when its spring clock fires. Loose items
 * are dropped again with the launch force, the way a transporter launches its items; other
 * entities get the launch force as their velocity. The force grows with the kinetic speed.
 */
public class KineticLauncher implements Component<ChunkStore> {

    /**
     * Offsets are relative to the launcher. Each is rotated by the block's rotation tuple and then
     * added to the launcher's coordinates.
     */
    protected Vector3i[] launchPositions;
    protected float launchForce = 1;
    protected float maxLaunchForce = 1;

    public static final BuilderCodec<KineticLauncher> CODEC = BuilderCodec.builder(KineticLauncher.class, KineticLauncher::new)
            .append(new KeyedCodec<>("LaunchPositions", new ArrayCodec<>(Vector3iUtil.CODEC, Vector3i[]::new)),
                    (c, v) -> c.launchPositions = v, c -> c.launchPositions)
            .documentation("Define the positions where the launcher looks for entities to launch.\n\nBlock rotation is applied to the positions.")
            .add()
            .append(new KeyedCodec<>("LaunchForce", Codec.FLOAT), (c, v) -> c.launchForce = v, c -> c.launchForce)
            .documentation("Define the base force used to launch entities.\n\nIf the launcher has kinetic energy, this is the force at the lowest speed.")
            .add()
            .append(new KeyedCodec<>("MaxLaunchForce", Codec.FLOAT), (c, v) -> c.maxLaunchForce = v, c -> c.maxLaunchForce)
            .documentation("Define the force used to launch entities at the max speed of the launcher.\n\nThis is only used when the launcher has kinetic energy.")
            .add()
            .build();

    /**
     * Spring clock event: launches every entity on the launch positions, then takes power from a
     * spring clock at the event position, if there is one. It returns without scheduling anything
     * if there are no positions or no rotation; the launch itself runs later on the world thread.
     */
    public void triggerSpringClockEvent(World world, Vector3i eventPosition) {
        int x = eventPosition.x;
        int y = eventPosition.y;
        int z = eventPosition.z;

        if (getLaunchPositions() == null) return;
        RotationTuple rotationTuple = BlockUtil.getBlockRotationTuple(world, x, y, z);
        if (rotationTuple == null) return;

        Store<EntityStore> entityStore = world.getEntityStore().getStore();

        KineticComponent kineticComponent = BlockUtil.getKineticComponentBlock(world, x, y, z);

        world.execute(() -> {
            Vector3d launchVelocity = calculateLaunchVelocity(rotationTuple, kineticComponent);

            ObjectArrayList<Ref<EntityStore>> targets = new ObjectArrayList<>();
            for (Vector3i launchPosition : getLaunchPositions()) {
                if (launchPosition == null) continue;
                Vector3i newLocation = BlockUtil.getWorldPosition(x, y, z, launchPosition, rotationTuple);

                ObjectArrayList<Ref<EntityStore>> nearbyEntities = new ObjectArrayList<>();
                // Collects entities within 0.6 of the target block's centre.
                Selector.selectNearbyEntities(entityStore, new Vector3d(newLocation.x + 0.5, newLocation.y + 0.5, newLocation.z + 0.5), 0.6, nearbyEntities::add, null);

                for (Ref<EntityStore> entityRef : nearbyEntities) {
                    // An entity reached from two positions is launched only once.
                    if (!entityRef.isValid() || targets.contains(entityRef)) {
                        continue;
                    }

                    // Display entities and items claimed by another block are left alone.
                    if (EntityUtil.shouldIgnoreEntity(entityStore, entityRef) || EntityUtil.shouldIgnoreEntity(eventPosition, entityStore, entityRef)) {
                        continue;
                    }

                    // Items still carried by a live transporter stay on it.
                    ConveyorClaimComponent conveyorClaimComponent = entityStore.getComponent(entityRef, ConveyorClaimComponent.getComponentType());
                    if (conveyorClaimComponent != null && conveyorClaimComponent.isParentValid(world)) {
                        continue;
                    }

                    targets.add(entityRef);
                }
            }

            for (Ref<EntityStore> entityRef : targets) {
                launchEntity(entityStore, entityRef, launchVelocity);
            }

            // Power is drawn once per launch, whether or not any entity was launched.
            SpringClockComponent springClockComponent = BlockUtil.getSpringClockComponentBlock(world, x, y, z);
            if (springClockComponent != null) {
                springClockComponent.consumePower();
            }
        });
    }

    /**
     * An item entity is replaced by a new drop of its stack at the same position, spawned with the
     * launch velocity, as a transporter launches its items. Any other entity with a velocity has
     * it set to the launch velocity; entities without one are not moved.
     */
    private void launchEntity(Store<EntityStore> entityStore, Ref<EntityStore> entityRef, Vector3d launchVelocity) {
        ItemComponent itemComponent = entityStore.getComponent(entityRef, ItemComponent.getComponentType());
        if (itemComponent != null) {
            ItemStack itemStack = itemComponent.getItemStack();
            TransformComponent transformComponent = entityStore.getComponent(entityRef, TransformComponent.getComponentType());
            if (itemStack == null || transformComponent == null) {
                return;
            }

            Holder<EntityStore> itemHolder = ItemComponent.generateItemDrop(entityStore, itemStack, transformComponent.getPosition(), Rotation3f.ZERO, (float) launchVelocity.x, (float) launchVelocity.y, (float) launchVelocity.z);
            if (itemHolder != null) {
                entityStore.addEntity(itemHolder, AddReason.SPAWN);
                // The old entity goes only once its stack lives on in the launched drop.
                entityStore.removeEntity(entityRef, RemoveReason.REMOVE);
            }
            return;
        }

        Velocity velocityComponent = entityStore.getComponent(entityRef, Velocity.getComponentType());
        if (velocityComponent != null) {
            // Velocity is zeroed first, so the launch replaces the current motion rather than
            // adding to it.
            velocityComponent.setZero();
            velocityComponent.addInstruction(launchVelocity, new VelocityConfig(), ChangeVelocityType.Add);
        }
    }

    /**
     * Returns the launch direction, straight up turned by the block's rotation tuple, scaled by
     * the current force. Without kinetic energy the
     * force is the base force. With it, the force goes from the base force toward the max force in
     * proportion to the speed factor over the max speed factor. Example: base 2, max 6, speed
     * factor 2 of max 4 gives 2 + 0.5 * 4 = 4.
     */
    private Vector3d calculateLaunchVelocity(RotationTuple rotationTuple, @Nullable KineticComponent kineticComponent) {
        float currentForce = getLaunchForce();
        if (kineticComponent != null) {
            float speedPercentage = Math.abs(kineticComponent.getSpeedFactor()) / Math.abs(kineticComponent.getMaxFactorSpeed());
            currentForce = (speedPercentage * (getMaxLaunchForce() - getLaunchForce())) + getLaunchForce();
        }

        return BlockUtil.getTransformedPosition(new Vector3d(0, 1, 0), rotationTuple).mul(currentForce);
    }

    public Vector3i[] getLaunchPositions() {
        return launchPositions;
    }

    public float getLaunchForce() {
        return launchForce;
    }

    public float getMaxLaunchForce() {
        return maxLaunchForce;
    }

    @Nonnull
    public static ComponentType<ChunkStore, KineticLauncher> getComponentType() {
        return OrbitechPlugin.get().getKineticLauncherComponentType();
    }

    @Override
    @Nullable
    public Component<ChunkStore> clone() {
        KineticLauncher clone = new KineticLauncher();
        // The positions array is shared with the clone.
        clone.launchPositions = this.launchPositions;
        clone.launchForce = this.launchForce;
        clone.maxLaunchForce = this.maxLaunchForce;
        return clone;
    }
}
