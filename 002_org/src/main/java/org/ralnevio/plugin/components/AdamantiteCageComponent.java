/*
 * Chunk-store component for a cage block that records an item id, the name of the captured entity
 * type, and the identity of a display model entity spawned on top of the block. CODEC persists the
 * item id, the captured name, the UUID and the configured BlockEntityState rows. The live
 * capturedEntityRef is not persisted, so after loading the display entity can be found only by its
 * UUID. spawnCapturedEntityModel creates the display entity, changeStateByEntity switches the
 * block to the state configured for the captured type, and removeEntityCage deletes the display
 * entity. All three only queue work through world.execute, so any fields they set change after the
 * call has already returned.
 */
package org.ralnevio.plugin.components;

import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.codec.KeyedCodec;
import com.hypixel.hytale.codec.builder.BuilderCodec;
import com.hypixel.hytale.codec.codecs.array.ArrayCodec;
import com.hypixel.hytale.codec.schema.metadata.ui.UIDisplayMode;
import com.hypixel.hytale.component.AddReason;
import com.hypixel.hytale.component.Component;
import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.component.Holder;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.math.vector.Rotation3f;
import com.hypixel.hytale.server.core.asset.type.blocktype.config.BlockType;
import com.hypixel.hytale.server.core.asset.type.model.config.Model;
import com.hypixel.hytale.server.core.asset.type.model.config.ModelAsset;
import com.hypixel.hytale.server.core.entity.UUIDComponent;
import com.hypixel.hytale.server.core.modules.entity.component.Intangible;
import com.hypixel.hytale.server.core.modules.entity.component.ModelComponent;
import com.hypixel.hytale.server.core.modules.entity.component.PersistentModel;
import com.hypixel.hytale.server.core.modules.entity.component.TransformComponent;
import com.hypixel.hytale.server.core.modules.entity.tracker.NetworkId;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.storage.ChunkStore;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.util.Arrays;
import java.util.UUID;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.joml.Vector3d;
import org.ralnevio.plugin.OrbitechPlugin;
import org.ralnevio.plugin.util.BlockUtil;
import org.ralnevio.plugin.util.EntityUtil;

public class AdamantiteCageComponent implements Component<ChunkStore> {

    protected String itemId;
    /**
     * The captured type's name, compared case-insensitively against each BlockEntityState's
     * CapturedEntity.
     */
    protected String capturedEntity;
    /**
     * Runtime handle to the spawned display entity. It is in neither CODEC nor clone().
     */
    protected Ref<EntityStore> capturedEntityRef;
    /**
     * UUID of the display entity. removeEntityCage uses it first to find the entity, and isValid
     * requires it.
     */
    protected UUID entityUUID;
    protected BlockEntityState[] blockEntityStates;

    public static final BuilderCodec<AdamantiteCageComponent> CODEC;

    static {
        // The first three keys are hidden from UI display. BlockEntityStates carries the
        // per-entity configuration and is decoded as an array of BlockEntityState.
        CODEC = BuilderCodec.builder(AdamantiteCageComponent.class, AdamantiteCageComponent::new)
                .append(new KeyedCodec<>("ItemId", Codec.STRING), (c, v) -> c.itemId = v, c -> c.itemId)
                .metadata(UIDisplayMode.HIDDEN).add()
                .append(new KeyedCodec<>("CapturedEntity", Codec.STRING), (c, v) -> c.capturedEntity = v, c -> c.capturedEntity)
                .metadata(UIDisplayMode.HIDDEN).add()
                .append(new KeyedCodec<>("EntityUUID", Codec.UUID_BINARY), (c, v) -> c.entityUUID = v, c -> c.entityUUID)
                .metadata(UIDisplayMode.HIDDEN).add()
                .append(new KeyedCodec<>("BlockEntityStates", new ArrayCodec<>(BlockEntityState.CODEC, BlockEntityState[]::new)), (c, v) -> c.blockEntityStates = v, c -> c.blockEntityStates)
                .documentation("Define the states for the block to change based on the captured entity. This applies when the block is placed in the world")
                .add()
                .build();

    }

    /**
     * One configuration row that maps a captured entity name to a block state name and to the
     * scale used for its display model.
     */
    public static class BlockEntityState {

        protected String capturedEntity;
        protected String stateToChange;
        protected float entityScale;

        public static final BuilderCodec<BlockEntityState> CODEC;

        static {
            CODEC = BuilderCodec.builder(BlockEntityState.class, BlockEntityState::new)
                    .append(new KeyedCodec<>("CapturedEntity", Codec.STRING), (c, v) -> c.capturedEntity = v, c -> c.capturedEntity)
                    .documentation("Define the captured entity required to change to the defined state.")
                    .add()
                    .append(new KeyedCodec<>("StateToChange", Codec.STRING), (c, v) -> c.stateToChange = v, c -> c.stateToChange)
                    .documentation("Define the state to change when the defined captured entity is present.")
                    .add()
                    .append(new KeyedCodec<>("EntityScale", Codec.FLOAT), (c, v) -> c.entityScale = v, c -> c.entityScale)
                    .documentation("Define the scale to apply to the entity when displayed")
                    .add()
                    .build();

        }

        /**
         * No-argument constructor used by CODEC and by clone.
         */
        protected BlockEntityState() {
        }

        public BlockEntityState(String capturedEntity, String stateToChange, float entityScale) {
            this.capturedEntity = capturedEntity;
            this.stateToChange = stateToChange;
            this.entityScale = entityScale;
        }

        public String getCapturedEntity() {
            return capturedEntity;
        }

        public void setCapturedEntity(String capturedEntity) {
            this.capturedEntity = capturedEntity;
        }

        public String getStateToChange() {
            return stateToChange;
        }

        public void setStateToChange(String stateToChange) {
            this.stateToChange = stateToChange;
        }

        public float getEntityScale() {
            return entityScale;
        }

        public void setEntityScale(float entityScale) {
            this.entityScale = entityScale;
        }

        /**
         * Copies all three fields. They are a String, a String and a float, so the copy shares no
         * mutable state with the original.
         */
        @Nullable
        @Override
        public BlockEntityState clone() {
            BlockEntityState clone = new BlockEntityState();
            clone.capturedEntity = this.capturedEntity;
            clone.stateToChange = this.stateToChange;
            clone.entityScale = this.entityScale;
            return clone;
        }

        @Override
        public String toString() {
            return "BlockEntityState{" +
                    "capturedEntity='" + capturedEntity + '\'' +
                    ", stateToChange='" + stateToChange + '\'' +
                    ", entityScale=" + entityScale +
                    '}';
        }
    }

    /**
     * Used by CODEC. Every field starts null.
     */
    public AdamantiteCageComponent() {
    }

    /**
     * blockEntityStates is left null here. Until it is set, spawnCapturedEntityModel and
     * changeStateByEntity both return without doing anything.
     */
    public AdamantiteCageComponent(String itemId, String capturedEntity, Ref<EntityStore> capturedEntityRef, UUID entityUUID) {
        this.itemId = itemId;
        this.capturedEntity = capturedEntity;
        this.capturedEntityRef = capturedEntityRef;
        this.entityUUID = entityUUID;
    }

    /**
     * Returns true only when both itemId and entityUUID are set. capturedEntity, the live ref and
     * the state rows are not checked.
     */
    public boolean isValid() {
        if (this.getItemId() == null)
            return false;

        if (this.getEntityUUID() == null)
            return false;

        return true;
    }

    /**
     * Spawns an intangible, scaled model of the captured entity at the block, then records the new
     * entity's ref and UUID on this component. The scale is matched against the field
     * capturedEntity, while the model asset is looked up by the capturedEntity parameter.
     */
    public void spawnCapturedEntityModel(World world, int x, int y, int z, String capturedEntity) {

        world.execute(() -> {
            Store<EntityStore> entityStore = world.getEntityStore().getStore();
            if (entityStore == null) {
                //todo add logger
                return;
            }

            // With no rows configured, nothing is spawned, even though a default scale of 1.0
            // exists below.
            if (this.getBlockEntityStates() == null || this.getBlockEntityStates().length <= 0) {
                //todo add logger
                return;
            }

            // The scale stays 1.0 when no row matches. Otherwise the first matching row wins. For
            // example, with rows [Chicken 0.5, chicken 0.8] and a field value "CHICKEN", the scale
            // is 0.5.
            float entityScale = 1.0F;

            for (BlockEntityState blockEntityState : this.getBlockEntityStates()) {
                if (blockEntityState.getCapturedEntity().equalsIgnoreCase(this.getCapturedEntity())) {
                    entityScale = blockEntityState.getEntityScale();
                    break;
                }
            }

            ModelAsset modelAsset = ModelAsset.getAssetMap().getAsset(capturedEntity);
            // The method stops here if the parameter names no known model asset.
            if (modelAsset == null) {
                //todo add logger
                return;
            }

            Model model = Model.createScaledModel(modelAsset, entityScale);

            // Centres the model on the block column and lifts it slightly above the block's base.
            // For example, block (10, 64, -3) gives position (10.5, 64.1, -2.5) with zero
            // rotation.
            TransformComponent entityTransform = new TransformComponent(new Vector3d(x + 0.5d, y + 0.1d, z + 0.5d), Rotation3f.ZERO);

            // All components are put on a detached holder before the entity is added to the store.
            // The holder gets a transform, a persistent model reference, the live model, a fresh
            // network id, a UUID component and the Intangible marker.
            Holder<EntityStore> holder = EntityStore.REGISTRY.newHolder();
            holder.addComponent(TransformComponent.getComponentType(), entityTransform);
            holder.addComponent(PersistentModel.getComponentType(), new PersistentModel(model.toReference()));
            holder.addComponent(ModelComponent.getComponentType(), new ModelComponent(model));
            // takeNextNetworkId is called once for each spawn, so every display entity gets its
            // own network id from the store.
            holder.addComponent(NetworkId.getComponentType(), new NetworkId(entityStore.getExternalData().takeNextNetworkId()));
            //Should ensure that the entity has a UUID Component
            holder.ensureComponent(UUIDComponent.getComponentType());
            holder.addComponent(Intangible.getComponentType(), Intangible.INSTANCE);

            Ref<EntityStore> entityRef = entityStore.addEntity(holder, AddReason.SPAWN);

            // The ref and UUID are stored only when the new entity is valid and has a UUID
            // component. Otherwise the entity is left untracked by this component.
            if (entityRef != null && entityRef.isValid()) {
                UUIDComponent uuidComponent = entityStore.getComponent(entityRef, UUIDComponent.getComponentType());
                if (uuidComponent != null) {
                    this.setCapturedEntityRef(entityRef);
                    this.setEntityUUID(uuidComponent.getUuid());
                } else {
                    // When the entity has no UUID component, OrbitechEntityRemoveRequestComponent
                    // is added in a later world task. Validity is checked again at that point
                    // because the entity may be gone by then.
                    world.execute(() -> {
                        if (entityRef.isValid()) {
                            entityStore.ensureComponent(entityRef, OrbitechEntityRemoveRequestComponent.getComponentType());
                        }
                    });
                }
            }
        });
    }

    /**
     * Switches the block at (x, y, z) to the state configured for the captured entity. It does
     * nothing when the captured name is null or empty, when no rows exist, or when BlockUtil finds
     * no block type at that position.
     */
    public void changeStateByEntity(World world, int x, int y, int z) {
        world.execute(() -> {

            if (this.getCapturedEntity() == null || this.getCapturedEntity().isEmpty()) {
                return;
            }

            if (this.getBlockEntityStates() == null || this.getBlockEntityStates().length <= 0) {
                return;
            }

            BlockType blockType = BlockUtil.getBlockType(world, x, y, z);
            if (blockType == null) {
                return;
            }

            // Every row whose name matches is tried in order, and the loop stops at the first
            // change that BlockUtil reports as successful. A later row for the same entity
            // therefore acts as a fallback if an earlier state change returns false.
            for (BlockEntityState blockEntityState : this.getBlockEntityStates()) {
                if (blockEntityState.getCapturedEntity().equalsIgnoreCase(this.getCapturedEntity())) {
                    if (BlockUtil.changeBlockState(world, x, y, z, blockType, blockEntityState.getStateToChange(), true)) {
                        break;
                    }
                }
            }
        });

    }

    /**
     * Removes the display entity through the given store. The UUID lookup is preferred because it
     * works after a reload, when capturedEntityRef is null. The stored ref is used only if that
     * lookup finds nothing, and removal happens only when the chosen ref is still valid. Neither
     * field is cleared afterwards.
     */
    public void removeEntityCage(World world, Store<EntityStore> store) {
        world.execute(() -> {
            Ref<EntityStore> entityRef = null;

            if (this.getEntityUUID() != null) {
                entityRef = EntityUtil.getEntityByUuid(world, this.getEntityUUID());
            }

            if (this.getCapturedEntityRef() != null && entityRef == null) {
                entityRef = this.getCapturedEntityRef();
            }

            if (entityRef != null && entityRef.isValid()) {
                EntityUtil.safeRemoveEntity(store, entityRef);
            }
        });
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getCapturedEntity() {
        return capturedEntity;
    }

    public void setCapturedEntity(String capturedEntity) {
        this.capturedEntity = capturedEntity;
    }

    public Ref<EntityStore> getCapturedEntityRef() {
        return capturedEntityRef;
    }

    public void setCapturedEntityRef(Ref<EntityStore> capturedEntityRef) {
        this.capturedEntityRef = capturedEntityRef;
    }

    public UUID getEntityUUID() {
        return entityUUID;
    }

    public void setEntityUUID(UUID entityUUID) {
        this.entityUUID = entityUUID;
    }

    public BlockEntityState[] getBlockEntityStates() {
        return blockEntityStates;
    }

    public void setBlockEntityStates(BlockEntityState[] blockEntityStates) {
        this.blockEntityStates = blockEntityStates;
    }

    /**
     * Returns the type registered on the plugin instance, so OrbitechPlugin.get() must already
     * return the plugin when this is called.
     */
    @Nonnull
    public static ComponentType<ChunkStore, AdamantiteCageComponent> getComponentType() {
        return OrbitechPlugin.get().getAdamantiteCageComponentType();
    }

    /**
     * The live ref is not copied, so the clone's capturedEntityRef is null. Arrays.copyOf gives
     * the clone its own array, but it holds the same BlockEntityState objects as the original.
     */
    @Nullable
    @Override
    public Component<ChunkStore> clone() {
        AdamantiteCageComponent clone = new AdamantiteCageComponent();
        clone.itemId = this.itemId;
        clone.capturedEntity = this.capturedEntity;
        clone.entityUUID = this.entityUUID;
        clone.blockEntityStates = this.blockEntityStates != null ? Arrays.copyOf(this.blockEntityStates, this.blockEntityStates.length) : null;
        return clone;
    }

    /**
     * Arrays.toString prints "null" for a missing array instead of throwing.
     */
    @Override
    public String toString() {
        return "AdamantiteCageComponent{" +
                "itemId='" + itemId + '\'' +
                ", capturedEntity='" + capturedEntity + '\'' +
                ", capturedEntityRef=" + capturedEntityRef +
                ", entityUUID=" + entityUUID +
                ", blockEntityStates=" + Arrays.toString(blockEntityStates) +
                '}';
    }
}
