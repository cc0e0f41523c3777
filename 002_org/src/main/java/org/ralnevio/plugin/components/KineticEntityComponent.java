/*
 * Keeps a visual entity tied to a kinetic block and turns it with that block. runEntityAction
 * reads through a command buffer and removes the entity with EntityUtil.safeRemoveEntity when any
 * link is broken: no transform, missing stored fields, parent block or KineticComponent gone, no
 * UUID, or a UUID that no valid display entry of the block links to. If the block has no parent
 * generator position, it asks a generator on that same block to update its chain and does not
 * rotate. Otherwise it rebuilds the rotation from initialRotation using the block's rotation
 * reference, scaled per axis by the KineticEntityData entry chosen by entityDataKey.
 */
package org.ralnevio.plugin.components;

import com.hypixel.hytale.assetstore.map.DefaultAssetMap;
import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.codec.KeyedCodec;
import com.hypixel.hytale.codec.builder.BuilderCodec;
import com.hypixel.hytale.codec.schema.metadata.ui.UIDisplayMode;
import com.hypixel.hytale.component.CommandBuffer;
import com.hypixel.hytale.component.Component;
import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.math.vector.Rotation3f;
import com.hypixel.hytale.math.vector.Vector3dUtil;
import com.hypixel.hytale.server.core.asset.type.model.config.ModelAsset;
import com.hypixel.hytale.server.core.entity.UUIDComponent;
import com.hypixel.hytale.server.core.modules.entity.component.TransformComponent;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.storage.ChunkStore;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import javax.annotation.Nonnull;

import org.joml.Vector3d;
import org.ralnevio.plugin.OrbitechPlugin;
import org.ralnevio.plugin.protocol.DisplayEntityData;
import org.ralnevio.plugin.protocol.KineticEntityData;
import org.ralnevio.plugin.util.BlockUtil;
import org.ralnevio.plugin.util.EntityUtil;

public class KineticEntityComponent implements Component<EntityStore> {

    /**
     * Stored as doubles but cast to int for each block lookup; the cast truncates toward zero, so
     * -3.5 becomes -3, not -4.
     */
    protected Vector3d parentPosition;
    /**
     * The base orientation the transform is set back to before each rotation is added.
     */
    protected Rotation3f initialRotation;
    /**
     * Key into the parent KineticComponent's entity data map; it chooses which entry's rotation
     * settings apply.
     */
    protected String entityDataKey;

    protected KineticEntityComponent() {
    }

    public KineticEntityComponent(Vector3d parentPosition) {
        this.parentPosition = parentPosition;
    }

    /**
     * A new Rotation3f is built from the argument here rather than storing the argument itself;
     * the setter and clone store references directly.
     */
    public KineticEntityComponent(Vector3d parentPosition, Rotation3f initialRotation, String entityDataKey) {
        this.parentPosition = parentPosition;
        this.initialRotation = new Rotation3f(initialRotation);
        this.entityDataKey = entityDataKey;
    }

    /**
     * This void verifies if the input parent block is still present and valid.
     *
     * @param ref ECS reference to the entity.
     * @param world The world in which the entities are.
     * @param assetMap DefaultAssetMap containing all ModelAsset definitions.
     */
    public void runEntityAction(Ref<EntityStore> ref, World world, CommandBuffer<EntityStore> commandBuffer, DefaultAssetMap<String, ModelAsset> assetMap) {
        if (ref == null || !ref.isValid()) return;

        final Store<ChunkStore> chunkStore = world.getChunkStore().getStore();

        // Check if the TransformComponent still exists on the entity.
        TransformComponent transformComponent = commandBuffer.getComponent(ref, TransformComponent.getComponentType());
        if (transformComponent == null) {
            EntityUtil.safeRemoveEntity(commandBuffer, ref);
            return;
        }

        if (this.getParentPosition() == null || this.getInitialRotation() == null) {
            // Parent position or initial rotation is missing.
            EntityUtil.safeRemoveEntity(commandBuffer, ref);
            return;
        }

        // Truncated coordinates; a parent at 10.9 looks up block 10.
        Ref<ChunkStore> blockRef = BlockUtil.getBlockRef(world,
                (int) this.getParentPosition().x,
                (int) this.getParentPosition().y,
                (int) this.getParentPosition().z);

        if (blockRef == null || !blockRef.isValid()) {
            // Parent block has been removed.
            EntityUtil.safeRemoveEntity(commandBuffer, ref);
            return;
        }

        KineticComponent kineticComponent = chunkStore.getComponent(blockRef, KineticComponent.getComponentType());
        if (kineticComponent == null) {
            // KineticComponent has been removed.
            EntityUtil.safeRemoveEntity(commandBuffer, ref);
            return;
        }

        UUIDComponent uuidComponent = commandBuffer.getComponent(ref, UUIDComponent.getComponentType());
        if (uuidComponent == null) {
            // UUID component has been removed.
            EntityUtil.safeRemoveEntity(commandBuffer, ref);
            return;
        }

        // Check if the UUID matches the one assigned to the block.
        boolean present = false;
        // Entries are skipped when they, or their display data, are invalid for the asset map, or
        // when they link to no entity. Finding one linked UUID equal to this entity's is enough to
        // keep it.
        for (KineticEntityData entityData : kineticComponent.getKineticEntityData().values()) {
            if (!entityData.isValid(assetMap)) continue;

            DisplayEntityData displayEntityData = entityData.getDisplayEntityData();
            if (!displayEntityData.isValid(assetMap)) continue;

            if (displayEntityData.getLinkedPersistentRef() == null) continue;

            if (EntityUtil.isEqualUuid(displayEntityData.getLinkedPersistentRef(), uuidComponent.getUuid())) {
                present = true;
                break;
            }
        }

        if (!present) {
            EntityUtil.safeRemoveEntity(commandBuffer, ref);
            return;
        }

        // An unconnected block gets no rotation. If the block is itself a generator, a chain
        // update is started from its position.
        if (kineticComponent.getParentGeneratorPosition() == null) {
            // This component is not connected to a generator.
            KineticGeneratorComponent generatorComponent = BlockUtil.getKineticGeneratorComponentBlock(world,
                    (int) this.getParentPosition().x,
                    (int) this.getParentPosition().y,
                    (int) this.getParentPosition().z);

            if (generatorComponent != null) {
                generatorComponent.triggerChainUpdate(
                        (int) this.getParentPosition().x,
                        (int) this.getParentPosition().y,
                        (int) this.getParentPosition().z,
                        world
                );
            }
            return;
        }

        // A generator position alone is not enough; without an identifier the entity keeps its
        // current rotation.
        if (kineticComponent.getParentGeneratorIdentifier() == null) return;

        // Rotate the entity if a linked generator is present.
        float parentLocalRotationReference = kineticComponent.getLocalRotationReference(world);

        // A zero reference leaves the transform exactly as it was, without the reset to
        // initialRotation.
        if (parentLocalRotationReference == 0) return;

        // Get parent entity data associated with this entity.
        KineticEntityData entityData = kineticComponent.getKineticEntityData().get(this.getEntityDataKey());
        // An unknown key leaves the transform unchanged; it does not remove the entity.
        if (entityData == null) return;

        if (!entityData.isValid(assetMap)) return;

        // Reset the transform to the initial rotation.
        transformComponent.setRotation(this.getInitialRotation());

        // The rotation is rebuilt from initialRotation each time rather than added to the last
        // frame. With a reference of 90 and a yaw factor of 0.5, yaw ends up at the initial yaw
        // plus 45, and axes that are not enabled stay at their initial values.
        KineticEntityData.RotationDirectionConfig rotationDirectionConfig = entityData.getRotationDirectionConfig();

        if (rotationDirectionConfig.isRotateYaw()) {
            float relativeRotation = parentLocalRotationReference * rotationDirectionConfig.getYawRotationSpeedFactor();
            transformComponent.getRotation().addYaw(relativeRotation);
        }

        if (rotationDirectionConfig.isRotatePitch()) {
            float relativeRotation = parentLocalRotationReference * rotationDirectionConfig.getPitchRotationSpeedFactor();
            transformComponent.getRotation().addPitch(relativeRotation);
        }

        if (rotationDirectionConfig.isRotateRoll()) {
            float relativeRotation = parentLocalRotationReference * rotationDirectionConfig.getRollRotationSpeedFactor();
            transformComponent.getRotation().addRoll(relativeRotation);
        }
    }

    @Nonnull
    public static ComponentType<EntityStore, KineticEntityComponent> getComponentType() {
        return OrbitechPlugin.get().getKineticEntityComponentType();
    }

    public Vector3d getParentPosition() {
        return this.parentPosition;
    }

    public void setParentPosition(Vector3d parentPosition) {
        this.parentPosition = parentPosition;
    }

    public Rotation3f getInitialRotation() {
        return this.initialRotation;
    }

    public void setInitialRotation(Rotation3f initialRotation) {
        this.initialRotation = initialRotation;
    }

    public String getEntityDataKey() {
        return this.entityDataKey;
    }

    public void setEntityDataKey(String entityDataKey) {
        this.entityDataKey = entityDataKey;
    }

    @Override
    @Nonnull
    public Component<EntityStore> clone() {
        // A shallow copy: the clone shares the parentPosition and initialRotation objects with
        // this component.
        final KineticEntityComponent clone = new KineticEntityComponent();

        clone.parentPosition = this.parentPosition;
        clone.initialRotation = this.initialRotation;
        clone.entityDataKey = this.entityDataKey;

        return clone;
    }

    @Override
    public String toString() {
        return "KineticEntityComponent{" +
                "parentPosition=" + this.parentPosition +
                ", initialRotation=" + this.initialRotation +
                ", entityDataKey='" + this.entityDataKey + '\'' +
                '}';
    }

    //region Codecs
    public static final BuilderCodec<KineticEntityComponent> CODEC = BuilderCodec.<KineticEntityComponent>builder(KineticEntityComponent.class, KineticEntityComponent::new)
            .append(new KeyedCodec<>("ParentPosition", Vector3dUtil.CODEC),
                    (c, v) -> c.parentPosition = v,
                    c -> c.parentPosition)
            .metadata(UIDisplayMode.HIDDEN)
            .add()
            .append(new KeyedCodec<>("InitialRotation", Rotation3f.CODEC),
                    (c, v) -> c.initialRotation = v,
                    c -> c.initialRotation)
            .metadata(UIDisplayMode.HIDDEN)
            .add()
            .append(new KeyedCodec<>("EntityDataKey", Codec.STRING),
                    (c, v) -> c.entityDataKey = v,
                    c -> c.entityDataKey)
            .metadata(UIDisplayMode.HIDDEN)
            .add()
            .build();
    //endregion
}
