/*
 * Keeps the kinetic state of one block in the chunk store: its actual and theoretical speed,
 * capacity and power, the generator network it belongs to, and the configured display entities and
 * block states. triggerUpdate is the main entry point. It queues a world task that first breaks
 * the block if it spins faster than maxSpeed. Otherwise the task applies the matching block state,
 * spawns or removes linked display entities, and queues bench, drill and damage refreshes.
 * Connection rules come from an asset looked up by the kineticConnection name. The neighbor and
 * network methods use those rules to match connection points that face each other, and to add the
 * block as a node of a KineticNetwork. Two codecs write the same fields: a full one for storage
 * and assets, and a short-keyed one that leaves out both config maps and the current state key.
 */
package org.ralnevio.plugin.components;

import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.codec.KeyedCodec;
import com.hypixel.hytale.codec.builder.BuilderCodec;
import com.hypixel.hytale.codec.codecs.map.MapCodec;
import com.hypixel.hytale.codec.schema.metadata.ui.UIDisplayMode;
import com.hypixel.hytale.component.AddReason;
import com.hypixel.hytale.component.CommandBuffer;
import com.hypixel.hytale.component.Component;
import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.component.Holder;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.math.Axis;
import com.hypixel.hytale.math.vector.Rotation3f;
import com.hypixel.hytale.math.vector.Vector3iUtil;
import com.hypixel.hytale.server.core.asset.type.blocktype.config.BlockType;
import com.hypixel.hytale.server.core.asset.type.blocktype.config.RotationTuple;
import com.hypixel.hytale.server.core.asset.type.model.config.Model;
import com.hypixel.hytale.server.core.asset.type.model.config.ModelAsset;
import com.hypixel.hytale.server.core.entity.UUIDComponent;
import com.hypixel.hytale.server.core.modules.block.BlockModule;
import com.hypixel.hytale.server.core.modules.entity.DespawnComponent;
import com.hypixel.hytale.server.core.modules.entity.component.Intangible;
import com.hypixel.hytale.server.core.modules.entity.component.ModelComponent;
import com.hypixel.hytale.server.core.modules.entity.component.PersistentModel;
import com.hypixel.hytale.server.core.modules.entity.component.TransformComponent;
import com.hypixel.hytale.server.core.modules.entity.tracker.NetworkId;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.chunk.section.BlockSection;
import com.hypixel.hytale.server.core.universe.world.storage.ChunkStore;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.joml.Vector3d;
import org.joml.Vector3i;
import org.ralnevio.plugin.OrbitechPlugin;
import org.ralnevio.plugin.asset.OrbitechKineticConnection;
import org.ralnevio.plugin.protocol.DisplayEntityData;
import org.ralnevio.plugin.protocol.KineticBlockStateData;
import org.ralnevio.plugin.protocol.KineticConnections;
import org.ralnevio.plugin.protocol.KineticEntityData;
import org.ralnevio.plugin.protocol.KineticNeighbor;
import org.ralnevio.plugin.resources.KineticNetwork;
import org.ralnevio.plugin.resources.OrbitechFastAccessKineticNetwork;
import org.ralnevio.plugin.util.BlockUtil;
import org.ralnevio.plugin.util.EntityUtil;
import org.ralnevio.plugin.util.KineticUtil;

/**
 * Mutable per-block state. The update and connect methods change this instance in place. Neighbor
 * checks read other blocks' instances straight from the world, so fields such as theoricalSpeed
 * and parentGeneratorIdentifier act as state shared between adjacent blocks.
 */
public class KineticComponent implements Component<ChunkStore> {

    /**
     * Signed actual speed; the sign is the spin direction. A negative value reverses
     * getLocalRotationReference, and it is compared against each entity's required direction and
     * each block state's energy range.
     */
    protected float speed;
    protected float capacity;
    protected float power;
    /**
     * Theoretical speed that getGeneratorFromNeighbor compares between neighbors; zero on either
     * side skips the comparison.
     */
    protected float theoricalSpeed;
    protected float theoricalCapacity;
    protected float theoricalPower;
    /**
     * Null means the block is not attached to any generator; connectToNeighbor copies it from the
     * neighbor the block joins through.
     */
    protected Vector3i parentGeneratorPosition;
    /**
     * Set by connectToNeighbor to the world position of the neighbor this block connected through.
     */
    protected Vector3i relativeParentNeighbor;
    /**
     * Asset key into the OrbitechKineticConnection map; getConnections resolves it again on every
     * call, so changing it takes effect immediately.
     */
    protected String kineticConnection;
    /**
     * Exactly -1 turns off the break check in checkMaxSpeedLimit; any other value is compared
     * against |speed|.
     */
    protected float maxSpeed = -1f;
    /**
     * Display entity configs keyed by name; createEntity stores that key in the spawned entity's
     * KineticEntityComponent, and each value keeps the persistent ref of the entity it spawned.
     */
    protected Map<String, KineticEntityData> kineticEntityData;
    /**
     * Block state configs; updateKineticBlockStateData applies the first matching entry in the
     * map's iteration order, so with several matches the order of the HashMap decides.
     */
    protected Map<String, KineticBlockStateData> kineticBlockStateData;
    /**
     * Name of the block state last applied, taken from the entry's getState value rather than its
     * map key; falls back to "default".
     */
    protected String currentKineticBlockStateKey = "default";
    /**
     * Key into both KineticNetwork and OrbitechFastAccessKineticNetwork; it must be set together
     * with parentGeneratorPosition for rotation and network lookups to succeed.
     */
    protected String parentGeneratorIdentifier;

    /**
     * Full codec used for saved data and asset configs. The fields marked hidden hold runtime
     * links and the current state, and the connection name is checked late against the
     * OrbitechKineticConnection validator.
     */
    public static final BuilderCodec<KineticComponent> CODEC = BuilderCodec.builder(KineticComponent.class, KineticComponent::new)
            .append(new KeyedCodec<>("Speed", Codec.FLOAT),
                    (kineticComponent, data) -> kineticComponent.speed = data,
                    kineticComponent -> kineticComponent.speed).add()
            .append(new KeyedCodec<>("Capacity", Codec.FLOAT),
                    (kineticComponent, data) -> kineticComponent.capacity = data,
                    kineticComponent -> kineticComponent.capacity).add()
            .append(new KeyedCodec<>("Power", Codec.FLOAT),
                    (kineticComponent, data) -> kineticComponent.power = data,
                    kineticComponent -> kineticComponent.power).add()
            .append(new KeyedCodec<>("TheoricalSpeed", Codec.FLOAT),
                    (kineticComponent, data) -> kineticComponent.theoricalSpeed = data,
                    kineticComponent -> kineticComponent.theoricalSpeed).add()
            .append(new KeyedCodec<>("TheoricalCapacity", Codec.FLOAT),
                    (kineticComponent, data) -> kineticComponent.theoricalCapacity = data,
                    kineticComponent -> kineticComponent.theoricalCapacity).add()
            .append(new KeyedCodec<>("TheoricalPower", Codec.FLOAT),
                    (kineticComponent, data) -> kineticComponent.theoricalPower = data,
                    kineticComponent -> kineticComponent.theoricalPower).add()
            .append(new KeyedCodec<>("ParentGeneratorPosition", Vector3iUtil.CODEC),
                    (kineticComponent, data) -> kineticComponent.parentGeneratorPosition = data,
                    kineticComponent -> kineticComponent.parentGeneratorPosition).metadata(UIDisplayMode.HIDDEN).add()
            .append(new KeyedCodec<>("RelativeParentNeighbor", Vector3iUtil.CODEC),
                    (kineticComponent, data) -> kineticComponent.relativeParentNeighbor = data,
                    kineticComponent -> kineticComponent.relativeParentNeighbor).metadata(UIDisplayMode.HIDDEN).add()
            .append(new KeyedCodec<>("OrbitechKineticConnection", Codec.STRING),
                    (kineticComponent, data) -> kineticComponent.kineticConnection = data,
                    kineticComponent -> kineticComponent.kineticConnection)
                .documentation("Assign the Kinetic Connection rules for the component with the rest.")
                .addValidatorLate(() -> OrbitechKineticConnection.VALIDATOR_CACHE.getValidator().late()).add()
            .append(new KeyedCodec<>("MaxSpeed", Codec.FLOAT),
                    (kineticComponent, data) -> kineticComponent.maxSpeed = data,
                    kineticComponent -> kineticComponent.maxSpeed)
                .documentation("Determines the max speed the component can handle. If surpassed, the component will break. -1 is infinite capacity")
                .add()
            .append(new KeyedCodec<>("EntityData", new MapCodec<>(KineticEntityData.CODEC, HashMap::new)),
                    (kineticComponent, data) -> kineticComponent.kineticEntityData = data,
                    kineticComponent -> kineticComponent.kineticEntityData)
                .documentation("Defines the display entities that will be shown when the component is active").add()
            .append(new KeyedCodec<>("BlockStateData", new MapCodec<>(KineticBlockStateData.CODEC, HashMap::new)),
                    (kineticComponent, data) -> kineticComponent.kineticBlockStateData = data,
                    kineticComponent -> kineticComponent.kineticBlockStateData)
                .documentation("Defines the state changes that will triggered when the conditions are met.\n" +
                        "Only one state can be triggered at once.\nIf no states can be set, 'default' will be set.\n" +
                        "State names are case sensitive.\nWARNING: if set, at least a 'default' key must exist.")
                .add()
            .append(new KeyedCodec<>("CurrentKineticBlockStateKey", Codec.STRING),
                    (kineticComponent, data) -> kineticComponent.currentKineticBlockStateKey = data,
                    kineticComponent -> kineticComponent.currentKineticBlockStateKey)
                .metadata(UIDisplayMode.HIDDEN).add()
            .append(new KeyedCodec<>("ParentGeneratorIdentifier", Codec.STRING),
                    (kineticComponent, data) -> kineticComponent.parentGeneratorIdentifier = data,
                    kineticComponent -> kineticComponent.parentGeneratorIdentifier).metadata(UIDisplayMode.HIDDEN).add()
            .build();

    /**
     * Compact codec with one-letter keys. It carries no entity data, no block state data and no
     * current state key, so an instance decoded from it has both maps null and the state key at
     * "default". It also runs no validator on the connection name.
     */
    public static final BuilderCodec<KineticComponent> NETWORK_CODEC = BuilderCodec.builder(KineticComponent.class, KineticComponent::new)
            .append(new KeyedCodec<>("S", Codec.FLOAT),
                    (kineticComponent, data) -> kineticComponent.speed = data,
                    kineticComponent -> kineticComponent.speed).add()
            .append(new KeyedCodec<>("C", Codec.FLOAT),
                    (kineticComponent, data) -> kineticComponent.capacity = data,
                    kineticComponent -> kineticComponent.capacity).add()
            .append(new KeyedCodec<>("P", Codec.FLOAT),
                    (kineticComponent, data) -> kineticComponent.power = data,
                    kineticComponent -> kineticComponent.power).add()
            .append(new KeyedCodec<>("Z", Codec.FLOAT),
                    (kineticComponent, data) -> kineticComponent.theoricalSpeed = data,
                    kineticComponent -> kineticComponent.theoricalSpeed).add()
            .append(new KeyedCodec<>("V", Codec.FLOAT),
                    (kineticComponent, data) -> kineticComponent.theoricalCapacity = data,
                    kineticComponent -> kineticComponent.theoricalCapacity).add()
            .append(new KeyedCodec<>("O", Codec.FLOAT),
                    (kineticComponent, data) -> kineticComponent.theoricalPower = data,
                    kineticComponent -> kineticComponent.theoricalPower).add()
            .append(new KeyedCodec<>("H", Vector3iUtil.CODEC),
                    (kineticComponent, data) -> kineticComponent.parentGeneratorPosition = data,
                    kineticComponent -> kineticComponent.parentGeneratorPosition).metadata(UIDisplayMode.HIDDEN).add()
            .append(new KeyedCodec<>("B", Vector3iUtil.CODEC),
                    (kineticComponent, data) -> kineticComponent.relativeParentNeighbor = data,
                    kineticComponent -> kineticComponent.relativeParentNeighbor).metadata(UIDisplayMode.HIDDEN).add()
            .append(new KeyedCodec<>("X", Codec.FLOAT),
                    (kineticComponent, data) -> kineticComponent.maxSpeed = data,
                    kineticComponent -> kineticComponent.maxSpeed)
                .documentation("Determines the max speed the component can handle. If surpassed, the component will break. -1 is infinite capacity")
                .add()
            .append(new KeyedCodec<>("I", Codec.STRING),
                    (kineticComponent, data) -> kineticComponent.parentGeneratorIdentifier = data,
                    kineticComponent -> kineticComponent.parentGeneratorIdentifier).metadata(UIDisplayMode.HIDDEN).add()
            .append(new KeyedCodec<>("K", Codec.STRING),
                    (kineticComponent, data) -> kineticComponent.kineticConnection = data,
                    kineticComponent -> kineticComponent.kineticConnection)
                .documentation("Assign the Kinetic Connection rules for the component with the rest.").add()
            .build();

    /**
     * Used by both codecs and by clone; it leaves maxSpeed at -1, both maps and all vectors null,
     * and the state key at "default".
     */
    protected KineticComponent() {}

    /**
     * A null maxSpeed becomes -1, so the break check is off. The maps and vector are stored as
     * given without copying, and relativeParentNeighbor stays null until connectToNeighbor sets
     * it.
     */
    public KineticComponent(float speed, float capacity, float power, float theoricalSpeed, float theoricalCapacity, float theoricalPower,
                            String kineticConnection, Float maxSpeed, Map<String, KineticEntityData> kineticEntityData, Map<String, KineticBlockStateData> kineticBlockStateData,
                            String parentGeneratorIdentifier, Vector3i parentGeneratorPosition)
    {
        this.speed = speed;
        this.capacity = capacity;
        this.power = power;
        this.theoricalSpeed = theoricalSpeed;
        this.theoricalCapacity = theoricalCapacity;
        this.theoricalPower = theoricalPower;
        this.kineticConnection = kineticConnection;
        this.maxSpeed = maxSpeed != null ? maxSpeed : -1f;
        this.kineticEntityData = kineticEntityData;
        this.kineticBlockStateData = kineticBlockStateData;
        this.parentGeneratorPosition = parentGeneratorPosition;
        this.parentGeneratorIdentifier = parentGeneratorIdentifier;
    }

    /**
     * Copies only the runtime numbers and the generator link from other. The connection name, both
     * config maps, the current state key and relativeParentNeighbor stay as they were, and the
     * position vector is shared with other rather than copied.
     */
    public void updateComponent(KineticComponent other) {
        this.setSpeed(other.getSpeed());
        this.setCapacity(other.getCapacity());
        this.setPower(other.getPower());
        this.setTheoricalSpeed(other.getTheoricalSpeed());
        this.setTheoricalCapacity(other.getTheoricalCapacity());
        this.setTheoricalPower(other.getTheoricalPower());
        this.setMaxSpeed(other.getMaxSpeed());
        this.setParentGeneratorPosition(other.getParentGeneratorPosition());
        this.setParentGeneratorIdentifier(other.getParentGeneratorIdentifier());
    }

    /**
     * Matches the configured display entities to the block's current state. Each entry that passes
     * all checks keeps its live entity or gets a new one, and entities linked to the other entries
     * are flagged for removal. Returns early, with nothing spawned or removed, when there is no
     * entity map or the block, section, type or rotation can't be read.
     */
    public void updateEntityData(World world, int x, int y, int z, boolean triggerNeighbor) {
        if (this.getKineticEntityData() == null) {
            return;
        }

        ChunkStore chunkStore = world.getChunkStore();
        Store<ChunkStore> chunkComponentStore = world.getChunkStore().getStore();
        Store<EntityStore> entityStore = world.getEntityStore().getStore();
        if (entityStore == null) {
            return;
        }

        Ref<ChunkStore> sectionRef = chunkStore.getChunkSectionReferenceAtBlock(x, y, z);
        if (sectionRef == null) {
            return;
        }

        BlockSection blockSection = chunkComponentStore.getComponent(sectionRef, BlockSection.getComponentType());
        if (blockSection == null) {
            return;
        }

        // The block id read from the section is resolved to its BlockType; the type is needed
        // later for its yaw placement offset.
        BlockType blockType = BlockType.getAssetMap().getAsset(blockSection.get(x, y, z));
        if (blockType == null) {
            return;
        }

        RotationTuple rotationTuple = BlockUtil.getBlockRotationTuple(world, x, y, z);
        if (rotationTuple == null) {
            return;
        }

        // Computed once and reused for every entry, so all entries in this pass see the same
        // neighbor set.
        List<KineticNeighbor> neighbors = KineticUtil.getValidConnectedNeighbors(world, x, y, z, this);
        // Starts with every configured entry marked for removal. An entry that passes every check
        // below is taken off this list, so any entry that fails a check keeps its previous entity
        // queued for removal in the second loop.
        List<KineticEntityData> entitiesToRemove = new ArrayList<>(this.getKineticEntityData().values().stream().toList());
        for (Map.Entry<String, KineticEntityData> entry : this.getKineticEntityData().entrySet()) {
            String key = entry.getKey();
            KineticEntityData entityData = entry.getValue();
            if (entityData == null) {
                continue;
            }

            // Entries not meant for the block's current rotation are skipped here, and that also
            // leaves them in entitiesToRemove.
            if (!entityData.isValid(rotationTuple)) {
                continue;
            }

            DisplayEntityData displayEntityData = entityData.getDisplayEntityData();
            if (!displayEntityData.isValid()) {
                continue;
            }

            // Direction test against the signed actual speed; an entry requiring one direction is
            // dropped as soon as the block spins the other way.
            if (!KineticUtil.speedDirectionMatches(entityData.getRequiredSpeedDirection(), this.getSpeed())) {
                continue;
            }

            // May also queue updates on a matching neighbor when triggerNeighbor is set.
            boolean validEntity = isValidEntityToDisplay(world, entityData, neighbors, triggerNeighbor);
            if (!validEntity) {
                continue;
            }

            // Uses List.remove(Object), so the first element equal to this entry is taken off the
            // removal list.
            entitiesToRemove.remove(entityData);
            // The link counts as live only when a persistent ref is stored, is itself valid, and
            // still resolves to a valid entity ref in the world. Any other case spawns a new
            // entity.
            boolean validLinkedEntity = true;
            if (displayEntityData.getLinkedPersistentRef() != null) {
                if (displayEntityData.getLinkedPersistentRef().isValid()) {
                    Ref<EntityStore> entityRef = EntityUtil.getPersistentEntityRef(world, displayEntityData.getLinkedPersistentRef());
                    if (entityRef == null || !entityRef.isValid()) {
                        validLinkedEntity = false;
                    }
                } else {
                    validLinkedEntity = false;
                }
            } else {
                validLinkedEntity = false;
            }

            // An entity that already exists is left as it is; its transform is not recalculated on
            // this pass.
            if (validLinkedEntity) {
                continue;
            }

            // createEntity stores the new entity's persistent ref in displayEntityData, so the
            // next pass finds it live.
            createEntity(world, x, y, z, blockType, rotationTuple, entityData, displayEntityData, entityStore, key);
        }

        // Entities are not removed directly. They are tagged with
        // OrbitechEntityRemoveRequestComponent, so the actual removal happens wherever that
        // component is handled.
        for (KineticEntityData entityData : entitiesToRemove) {
            if (!entityData.isValid()) {
                continue;
            }

            DisplayEntityData displayEntityData = entityData.getDisplayEntityData();
            if (!displayEntityData.isValid()) {
                continue;
            }

            if (displayEntityData.getLinkedPersistentRef() == null) {
                continue;
            }

            if (!displayEntityData.getLinkedPersistentRef().isValid()) {
                continue;
            }

            Ref<EntityStore> entityRef = EntityUtil.getPersistentEntityRef(world, displayEntityData.getLinkedPersistentRef());
            if (entityRef != null && entityRef.isValid()) {
                entityStore.ensureComponent(entityRef, OrbitechEntityRemoveRequestComponent.getComponentType());
            }

            // The link is cleared even when the entity could not be resolved, so a later pass that
            // accepts this entry again spawns a new entity instead of pointing at a stale one.
            displayEntityData.setLinkedPersistentRef(null);
        }
    }

    /**
     * An entity is shown when its energy rule holds and its connection key is "Default" or at
     * least one valid neighbor's connection connects to that key. With triggerNeighbor set, only
     * the first matching neighbor gets an update, queued with false so the chain stops after one
     * hop.
     */
    private boolean isValidEntityToDisplay(World world, KineticEntityData entityData, List<KineticNeighbor> neighbors, boolean triggerNeighbor) {
        boolean validEntity = false;

        // By operator precedence this reads as: no energy needed, or energy needed and speed is
        // non-zero. A block at speed 0 hides every entry with requiresEnergy set.
        if (!entityData.isRequiresEnergy() || entityData.isRequiresEnergy() && this.getSpeed() != 0) {
            // Exact, case-sensitive match here, whereas the block state path compares "Default"
            // ignoring case.
            if (!entityData.getConnectionKey().equals("Default")) {
                boolean validNeighbor = false;
                for (KineticNeighbor kineticNeighbor : neighbors) {
                    if (kineticNeighbor.getConnection() == null || kineticNeighbor.getConnection().getConnectsTo() == null
                            || !kineticNeighbor.getConnection().getConnectsTo().equals(entityData.getConnectionKey())) {
                        continue;
                    }

                    validNeighbor = true;

                    // The neighbor is read again from the world at its position. Passing false
                    // means the neighbor will not trigger this block back, which would otherwise
                    // bounce updates between the two forever.
                    if (triggerNeighbor) {
                        KineticComponent neighborComponent = BlockUtil.getKineticComponentBlock(world, kineticNeighbor.getPosition().x,
                                kineticNeighbor.getPosition().y, kineticNeighbor.getPosition().z);
                        if (neighborComponent != null) {
                            neighborComponent.triggerUpdate(world, kineticNeighbor.getPosition().x, kineticNeighbor.getPosition().y,
                                    kineticNeighbor.getPosition().z, false);
                        }
                    }
                    break;
                }
                validEntity = validNeighbor;
            }
            else validEntity = true;
        }

        return validEntity;
    }

    /**
     * Tries the block state entries in map order and applies the first one that fits the rotation,
     * passes the energy range and, unless its key is "Default" (any case), has a neighbor
     * connected through that key. A state counts only if changeBlockState reports success. If none
     * is applied, the block is set back to "default".
     */
    public void updateKineticBlockStateData(World world, int x, int y, int z, boolean triggerNeighbor) {
        BlockType blockType = BlockUtil.getBlockType(world, x, y, z);
        if (blockType == null) {
            return;
        }

        RotationTuple rotationTuple = BlockUtil.getBlockRotationTuple(world, x, y, z);
        if (rotationTuple == null) {
            return;
        }

        // With no state map, the method returns before the fallback below, so the block keeps
        // whatever state it has.
        if (this.getKineticBlockStateData() == null) {
            return;
        }

        boolean validState = false;
        for (Map.Entry<String, KineticBlockStateData> entry : this.getKineticBlockStateData().entrySet()) {
            String key = entry.getKey();
            KineticBlockStateData blockStateData = entry.getValue();

            if (!blockStateData.isValid(rotationTuple)) {
                continue;
            }

            // Checks this block's speed against the entry's energy window before the more costly
            // neighbor scan.
            boolean validEnergy = isValidBlockStateEnergy(this, blockStateData);
            if (!validEnergy) {
                continue;
            }

            if (!blockStateData.getConnectionKey().equalsIgnoreCase("Default")) {
                // Recomputed for each entry that needs a neighbor, unlike updateEntityData, which
                // computes the list once.
                List<KineticNeighbor> neighbors = KineticUtil.getValidConnectedNeighbors(world, x, y, z, this);
                boolean validNeighbor = false;
                for (KineticNeighbor kineticNeighbor : neighbors) {
                    if (kineticNeighbor.getConnection() == null || kineticNeighbor.getConnection().getConnectsTo() == null
                            || !kineticNeighbor.getConnection().getConnectsTo().equals(blockStateData.getConnectionKey())) {
                        continue;
                    }

                    validNeighbor = true;
                    // As in isValidEntityToDisplay, the first matching neighbor is updated with
                    // false so the update does not come back here.
                    if (triggerNeighbor) {
                        KineticComponent neighborComponent = BlockUtil.getKineticComponentBlock(world, kineticNeighbor.getPosition().x,
                                kineticNeighbor.getPosition().y, kineticNeighbor.getPosition().z);
                        if (neighborComponent != null) {
                            neighborComponent.triggerUpdate(world, kineticNeighbor.getPosition().x, kineticNeighbor.getPosition().y,
                                    kineticNeighbor.getPosition().z, false);
                        }
                    }
                    break;
                }

                if (!validNeighbor || !blockStateData.isValid(rotationTuple)) {
                    continue;
                }

                // A failed change moves on to the next entry, and validState stays false, so the
                // fallback still runs if nothing later succeeds.
                validState = BlockUtil.changeBlockState(world, x, y, z, blockType, blockStateData.getState(), blockStateData.isUpdateBlockState());
                if (!validState) {
                    continue;
                }

                // Records the applied state name, then stops at this first success.
                this.setCurrentKineticBlockStateKey(blockStateData.getState());
                break;
            } else {
                validState = BlockUtil.changeBlockState(world, x, y, z, blockType, blockStateData.getState(), blockStateData.isUpdateBlockState());
                if (!validState) {
                    continue;
                }

                this.setCurrentKineticBlockStateKey(blockStateData.getState());
                break;
            }
        }

        // Fallback: the "default" state is applied with updateBlockState false and its result is
        // ignored, while the stored key is set to "default" either way.
        if (!validState) {
            BlockUtil.changeBlockState(world, x, y, z, blockType, "default", false);
            this.setCurrentKineticBlockStateKey("default");
        }
    }

    /**
     * With ignoreSign, only magnitudes count: speed -8 with required 4 and max 16 passes (8 >= 4
     * and 8 <= 16). Without it, the speed must share the sign of the required energy, with 0
     * counted as positive, so speed -8 against required 4 fails. Speed 20 against required 4 and
     * max 16 fails on the upper bound. In the ignoreSign branch the max is compared without abs,
     * so a negative max there rejects every speed.
     */
    private static boolean isValidBlockStateEnergy(KineticComponent kineticComponent, KineticBlockStateData blockStateData) {
        boolean validEnergy;
        if (blockStateData.isIgnoreSign()) {
            boolean validMinimumSpeed = Math.abs(kineticComponent.getSpeed()) >= Math.abs(blockStateData.getEnergyRequired());
            boolean validMaximumSpeed = blockStateData.isInfiniteMaxEnergy() || Math.abs(kineticComponent.getSpeed()) <= blockStateData.getMaxEnergyAllowed();
            validEnergy = validMinimumSpeed && validMaximumSpeed;
        } else {
            boolean minimumSameSign = (kineticComponent.getSpeed() >= 0) == (blockStateData.getEnergyRequired() >= 0);
            boolean validMinimumSpeed = minimumSameSign && Math.abs(kineticComponent.getSpeed()) >= Math.abs(blockStateData.getEnergyRequired());
            boolean validMaximumSpeed = true;
            if (!blockStateData.isInfiniteMaxEnergy()) {
                boolean maximumSameSign = (kineticComponent.getSpeed() >= 0) == (blockStateData.getMaxEnergyAllowed() >= 0);
                validMaximumSpeed = maximumSameSign && Math.abs(kineticComponent.getSpeed()) <= Math.abs(blockStateData.getMaxEnergyAllowed());
            }
            validEnergy = validMaximumSpeed && validMinimumSpeed;
        }
        return validEnergy;
    }

    /**
     * Builds the entity's base pose at the block's integer corner: the block's pitch, yaw and
     * roll, then half a turn of yaw, then the block type's yaw placement offset. The base pose is
     * returned unchanged when the entry does not fit this rotation or its display data is invalid.
     * Otherwise applyTransform layers the display offsets on top.
     */
    private static TransformComponent getTransformComponent(World world, int x, int y, int z, BlockType blockType, @Nonnull RotationTuple rotationTuple, KineticEntityData entityData) {
        double yawRadians = blockType.getRotationYawPlacementOffset().getRadians();

        Rotation3f blockRotation = new Rotation3f(
                (float) rotationTuple.pitch().getRadians(),
                (float) rotationTuple.yaw().getRadians(),
                (float) rotationTuple.roll().getRadians()
        );
        blockRotation.addYaw((float) Math.PI);
        blockRotation.addYaw((float) yawRadians); // add blockType rotationOffset

        Vector3d blockPosition = new Vector3d(x, y, z);

        // applyTransform receives these same position and rotation objects and modifies them in
        // place before building its own transform, which then replaces this one.
        TransformComponent entityTransform = new TransformComponent(blockPosition, blockRotation);
        if (!entityData.isValid(rotationTuple)) {
            return entityTransform;
        }

        DisplayEntityData displayEntityData = entityData.getDisplayEntityData();
        if (displayEntityData.isValid()) {
            entityTransform = applyTransform(world, blockPosition, blockRotation, displayEntityData, entityData.getRotationOffset(), entityData.getRotationDirectionConfig());
        }

        return entityTransform;
    }

    /**
     * Adds the display entry's position offset and per-axis rotation to the base pose. It then
     * adds the configured rotation offset on each axis that rotationDirectionConfig enables, but
     * only when BlockUtil allows an offset at this block. The per-axis display rotation is
     * truncated to int, so 45.7 becomes 45 and -10.5 becomes -10.
     */
    private static TransformComponent applyTransform(World world, Vector3d blockPosition, Rotation3f blockRotation, DisplayEntityData displayEntityData, KineticEntityData.RotationOffsetConfig rotationOffsetConfig, KineticEntityData.RotationDirectionConfig rotationDirectionConfig) {
        // Taken before the offset is added, because JOML's Vector3d.add changes blockPosition
        // itself; the offset check below needs the block's own integer position.
        Vector3i worldPosition = new Vector3i((int) blockPosition.x, (int) blockPosition.y, (int) blockPosition.z);

        // Apply position offset
        blockPosition.add(displayEntityData.getPosition());

        // Apply the display rotation on each axis
        blockRotation.addRotationOnAxis(Axis.X, (int) displayEntityData.getRotation().x); // pitch
        blockRotation.addRotationOnAxis(Axis.Y, (int) displayEntityData.getRotation().y); // yaw
        blockRotation.addRotationOnAxis(Axis.Z, (int) displayEntityData.getRotation().z); // roll

        // Apply rotation offset
        if (BlockUtil.canApplyRotationOffset(world, worldPosition.x, worldPosition.y, worldPosition.z, rotationOffsetConfig)) {
            if (rotationDirectionConfig.isRotateYaw()) blockRotation.addYaw(rotationOffsetConfig.getValue());
            if (rotationDirectionConfig.isRotatePitch()) blockRotation.addPitch(rotationOffsetConfig.getValue());
            if (rotationDirectionConfig.isRotateRoll()) blockRotation.addRoll(rotationOffsetConfig.getValue());
        }

        // Create final transform component
        return new TransformComponent(blockPosition, blockRotation);
    }

    /**
     * Spawns one display entity for an entry and links it back through a persistent ref. The
     * entity carries a transform, a persistent and a live model, a fresh network id, a
     * KineticEntityComponent holding the block corner, rotation and map key, a UUID, and the
     * intangible marker. A missing model asset skips the spawn with no change to the link.
     */
    private static void createEntity(World world, int x, int y, int z, BlockType blockType, @Nonnull RotationTuple rotationTuple, KineticEntityData entityData, DisplayEntityData displayEntityData, Store<EntityStore> entityStore, String key) {
        ModelAsset modelAsset = ModelAsset.getAssetMap().getAsset(displayEntityData.getModelAsset());
        if (modelAsset == null) {
            return;
        }

        Model model = Model.createScaledModel(modelAsset, displayEntityData.getModelScale());

        TransformComponent entityTransform = getTransformComponent(world, x, y, z, blockType, rotationTuple, entityData);
        if (entityTransform == null) {
            return;
        }

        // Stores the plain block corner, not the offset display position, together with the final
        // rotation and the config key that spawned the entity.
        KineticEntityComponent kineticEntityComponent = new KineticEntityComponent(new Vector3d(x, y, z), entityTransform.getRotation(), key);

        Holder<EntityStore> holder = EntityStore.REGISTRY.newHolder();
        holder.addComponent(TransformComponent.getComponentType(), entityTransform);
        holder.addComponent(PersistentModel.getComponentType(), new PersistentModel(model.toReference()));
        holder.addComponent(ModelComponent.getComponentType(), new ModelComponent(model));
        // Each spawned entity takes the next network id from the entity store, so no two display
        // entities share one.
        holder.addComponent(NetworkId.getComponentType(), new NetworkId(entityStore.getExternalData().takeNextNetworkId()));
        holder.addComponent(KineticEntityComponent.getComponentType(), kineticEntityComponent);
        // Ensured here because the persistent ref built after spawning depends on the UUID
        // component.
        holder.ensureComponent(UUIDComponent.getComponentType());
        holder.addComponent(Intangible.getComponentType(), Intangible.INSTANCE);

        Ref<EntityStore> entityRef = entityStore.addEntity(holder, AddReason.SPAWN);
        if (entityRef == null || !entityRef.isValid()) {
            return;
        }
        entityStore.removeComponentIfExists(entityRef, DespawnComponent.getComponentType()); // Make it Persistent!

        UUIDComponent uuidComponent = entityStore.getComponent(entityRef, UUIDComponent.getComponentType());

        // Without a UUID, no persistent ref can be stored, so the entity is tagged for removal at
        // once rather than left untracked in the world.
        if (uuidComponent != null) {
            displayEntityData.setLinkedPersistentRef(EntityUtil.getNewPersistentRef(entityRef, uuidComponent));
        } else {
            entityStore.ensureComponent(entityRef, OrbitechEntityRemoveRequestComponent.getComponentType());
        }
    }

    /**
     * Returns a value that grows with the world tick: tick / 100 times |speed factor|, negated
     * when actual or theoretical speed is negative. For example, tick 2000 at speed 6 gives factor
     * 3 and 20 × 3 = 60, and speed -6 gives -60. Returns 0 when the block is unlinked, its network
     * is missing or can't rotate, or its speed is 0.
     */
    public float getLocalRotationReference(World world) {
        Store<ChunkStore> chunkStore = world.getChunkStore().getStore();

        float localRotation = 0;
        if (this.getParentGeneratorPosition() == null || this.getParentGeneratorIdentifier() == null) {
            return localRotation;
        }

        OrbitechFastAccessKineticNetwork fastAccessNetwork = chunkStore.getResource(OrbitechFastAccessKineticNetwork.getComponentType());
        if (!fastAccessNetwork.getNetworks().containsKey(this.getParentGeneratorIdentifier())) {
            return localRotation;
        }

        OrbitechFastAccessKineticNetwork.FastAccessNetworkData networkData = fastAccessNetwork.getNetworks().get(this.getParentGeneratorIdentifier());
        if (networkData == null) {
            return localRotation;
        }

        if (!networkData.canRotate() || this.getSpeed() == 0) {
            return localRotation;
        }

        localRotation = (world.getTick() / 100f) * Math.abs(this.getSpeedFactor());
        // Negated if either speed is negative, so a block with positive actual speed but negative
        // theoretical speed still turns backwards.
        if (this.getSpeed() < 0 || this.getTheoricalSpeed() < 0) {
            localRotation *= -1;
        }

        return localRotation;
    }

    /**
     * Null when the block has no parent generator position; otherwise KineticUtil looks up the
     * generator component at that position.
     */
    public @Nullable KineticGeneratorComponent getGeneratorComponent(World world) {
        if (this.getParentGeneratorPosition() != null) {
            return KineticUtil.getGeneratorComponent(world, this.getParentGeneratorPosition().x,
                    this.getParentGeneratorPosition().y, this.getParentGeneratorPosition().z);
        }
        return null;
    }

    /**
     * Null when unlinked; otherwise the kinetic component read from the world at the generator's
     * position.
     */
    private @Nullable KineticComponent getGeneratorKineticComponent(World world) {
        if (this.getParentGeneratorPosition() != null) {
            return BlockUtil.getKineticComponentBlock(world, this.getParentGeneratorPosition().x, this.getParentGeneratorPosition().y, this.getParentGeneratorPosition().z);
        }
        return null;
    }

    /**
     * All work runs later on the world's task queue. The max speed check comes first, and a block
     * it breaks gets nothing more; block state is set before entity data. Bench, drill and damage
     * updates each queue one more task, so they run after this task rather than inline.
     */
    public void triggerUpdate(World world, int x, int y, int z, boolean triggerNeighborUpdates) {
        world.execute(() -> {
            // A broken block has already been handed to removal handling, so none of the refresh
            // steps run on it.
            if (checkMaxSpeedLimit(world, x, y, z)) {
                return;
            }
            updateBench(world, x, y, z);
            // Both the state pass and the entity pass get the neighbor flag, so each can queue an
            // update on one matching neighbor; those neighbor updates run with the flag off.
            updateKineticBlockStateData(world, x, y, z, triggerNeighborUpdates);
            updateEntityData(world, x, y, z, triggerNeighborUpdates);
            updateDrill(world, x, y, z);
            updateDamagingComponent(world, x, y, z);
        });
    }

    /**
     * Always deferred to a later world task, even when called directly; does nothing if no bench
     * component sits at the position.
     */
    public void updateBench(World world, int x, int y, int z) {
        world.execute(() -> {
            KineticBenchComponent kineticBenchComponent = BlockUtil.getKineticBenchComponentBlock(world, x, y, z);
            if (kineticBenchComponent != null) {
                kineticBenchComponent.updateBenchData(x, y, z, world);
            }
        });
    }

    /**
     * Deferred like updateBench; the drill picks its current tool only if a drill component exists
     * at the position.
     */
    public void updateDrill(World world, int x, int y, int z) {
        world.execute(() -> {
            DrillComponent drillComponent = BlockUtil.getDrillComponent(world, x, y, z);
            if (drillComponent != null) {
                drillComponent.setCurrentTool(world, x, y, z);
            }
        });
    }

    /**
     * Deferred like updateBench; recomputes damage only if a damaging block component exists at
     * the position.
     */
    public void updateDamagingComponent(World world, int x, int y, int z) {
        world.execute(() -> {
            DamagingBlockComponent damagingBlockComponent = BlockUtil.getDamagingBlockComponent(world, x, y, z);
            if (damagingBlockComponent != null) {
                damagingBlockComponent.setCurrentDamage(world, x, y, z);
            }
        });
    }

    /**
     * Only exactly -1 disables the check. The comparison uses |speed|, so both directions count.
     * Returns true when the block was broken.
     */
    public boolean checkMaxSpeedLimit(World world, int x, int y, int z) {
        // Exact float comparison with -1. Any other negative max is exceeded by every speed,
        // including 0, because |speed| is never below zero.
        if (this.getMaxSpeed() == -1) {
            return false;
        }

        // With maxSpeed 16, speed -20 breaks the block because 20 > 16, while speed 16 does not.
        if (Math.abs(this.getSpeed()) > this.getMaxSpeed()) {
            BlockUtil.breakBlockInPosition(world, x, y, z, true);
            // Removal handling gets a clone taken after the block broke, so it works on a snapshot
            // and the two config maps are separate copies.
            KineticUtil.handleComponentRemoval(world, new Vector3i(x, y, z), (KineticComponent) this.clone(), world.getChunkStore().getStore());
            return true;
        }
        return false;
    }

    /**
     * Finds the generator position this block would inherit from its neighbors. Each connection is
     * matched only when the neighbor it reaches has a connection that points back at this block,
     * with the names matching both ways, and KineticUtil accepts the pair. Returns null when any
     * matched neighbor's speed conflicts, when nothing matches, or when the ref, BlockStateInfo,
     * rotation or connections are missing. Otherwise it returns the parent position of the first
     * matched neighbor that has one.
     */
    public @Nullable Vector3i getGeneratorFromNeighbor(World world, int x, int y, int z, Ref<ChunkStore> ref, @Nonnull CommandBuffer<ChunkStore> commandBuffer) {
        if (!ref.isValid()) {
            return null;
        }

        // Only checked for presence; the block must carry BlockStateInfo to be considered.
        BlockModule.BlockStateInfo info = commandBuffer.getComponent(ref, BlockModule.BlockStateInfo.getComponentType());
        if (info == null) {
            return null;
        }

        RotationTuple rotationTuple = BlockUtil.getBlockRotationTuple(world, x, y, z);
        if (rotationTuple == null) {
            return null;
        }

        // Check if the current component is a generator
        KineticGeneratorComponent generatorComponent = commandBuffer.getComponent(ref, KineticGeneratorComponent.getComponentType());

        // Compatible components using the connection rules
        Map<String, KineticConnections[]> connections = this.getConnections();
        if (connections == null || connections.isEmpty()) {
            return null;
        }

        List<KineticNeighbor> compatibleComponents = new ArrayList<>();
        boolean incompatible = false;

        // For each connection in the current component
        for (Map.Entry<String, KineticConnections[]> entry : connections.entrySet()) {
            // originKey names this block's connection group, and currentKey is the group it
            // connects to. A match needs the target's group named currentKey to hold a connection
            // whose connectsTo equals originKey.
            String originKey = entry.getKey();
            KineticConnections[] kineticConnections = entry.getValue();
            if (kineticConnections == null) {
                continue;
            }

            for (KineticConnections currentConnection : kineticConnections) {
                String currentKey = currentConnection.getConnectsTo();
                if (currentConnection.getConnectPosition() == null) {
                    continue;
                }

                // The connection offset is rotated by this block's rotation and added to a fresh
                // vector, because JOML's add changes the vector itself. For example, offset
                // (1,0,0) on an unrotated block at (10,5,10) reaches (11,5,10).
                Vector3i targetPos = new Vector3i(x, y, z).add(BlockUtil.getTransformedPosition(
                        currentConnection.getConnectPosition(), rotationTuple));

        KineticComponent targetKineticComponent = BlockUtil.getKineticComponentBlock(world, targetPos.x, targetPos.y, targetPos.z);
                if (targetKineticComponent == null) {
                    continue;
                }

                // Get the target's connection at the opposite position
                Map<String, KineticConnections[]> targetConnections =  targetKineticComponent.getConnections();
                if (targetConnections == null || targetConnections.isEmpty()) {
                    continue;
                }

                KineticConnections[] currentTargetConnections = targetConnections.get(currentKey);
                if (currentTargetConnections == null || currentTargetConnections.length == 0) {
                    continue;
                }

                RotationTuple targetRotationTuple = BlockUtil.getBlockRotationTuple(world, targetPos.x, targetPos.y, targetPos.z);
                if (targetRotationTuple == null) {
                    continue;
                }

                for (KineticConnections currentTargetConnection : currentTargetConnections) {
                    if (!currentTargetConnection.isValid())
                    {
                        continue;
                    }

                    Vector3i newTargetPos = new Vector3i(targetPos.x, targetPos.y, targetPos.z).add(
                            BlockUtil.getTransformedPosition(currentTargetConnection.getConnectPosition(), targetRotationTuple));
                    // The target's rotated offset must land exactly on this block, so a target
                    // connection that points elsewhere is ignored.
                    if (newTargetPos.equals(new Vector3i(x, y, z))) {
                        if (currentTargetConnection.getConnectsTo().equals(originKey)) {
                            if (KineticUtil.checkConnectionCompatibility(currentConnection, currentTargetConnection, rotationTuple, targetRotationTuple)) {
                                float targetSpeed = targetKineticComponent.getTheoricalSpeed();
                                // Compatible speed and neighbor compatible connection
                                if (generatorComponent == null) // if is a generator, ignore theorical speed compatibility
                                {
                                    if (!(this.getTheoricalSpeed() == 0 || targetKineticComponent.getTheoricalSpeed() == 0)) // nul speed supports all patterns
                                    {
                                        // The target's theoretical speed scaled by its
                                        // connection's multiplier: target 8 with multiplier 0.5
                                        // expects 4, which KineticUtil must accept as compatible
                                        // with this block's theoretical speed.
                                        float expectedSpeed = targetSpeed * currentTargetConnection.getSpeedMultiplier();
                                        if (!KineticUtil.areSpeedsCompatible(this.getTheoricalSpeed(), expectedSpeed)) {
                                            // This break leaves only the innermost loop; the
                                            // incompatible flag is checked after each outer loop
                                            // to leave those too.
                                            incompatible = true;
                                            break;
                                        }
                                    }
                                }

                                // Records the target's side of the connection, whose multiplier
                                // the cross-neighbor check below uses.
                                compatibleComponents.add(new KineticNeighbor(currentTargetConnection, targetKineticComponent));
                            }
                        }
                    }
                }

                if (incompatible) {
                    break;
                }
            }

            if (incompatible) {
                break;
            }
        }

        // Check for incompatibility
        if (incompatible) {
            return null;
        }

        if (compatibleComponents.isEmpty()) {
            return null;
        }

        // Check compatibility between all neighbors
        float referenceSpeed = 0;
        // The reference is the raw theoretical speed of the first neighbor with a non-zero speed,
        // without its own multiplier applied.
        boolean referenceSet = false;

        for (KineticNeighbor neighbor : compatibleComponents) {
            if (neighbor.getComponent().getTheoricalSpeed() == 0) {
                continue; // nul speed supports all patterns
            }

            if (!referenceSet) {
                referenceSpeed = neighbor.getComponent().getTheoricalSpeed();
                referenceSet = true;
            } else {
                // Magnitudes must match exactly as floats. With reference 8, a neighbor at -4 with
                // multiplier 0.5 passes (|4| == |-4|), but one at 6 fails.
                if (Math.abs(referenceSpeed * neighbor.getConnection().getSpeedMultiplier()) != Math.abs(neighbor.getComponent().getTheoricalSpeed())) {
                    incompatible = true;
                    break;
                }
            }
        }

        // Check for incompatibility
        if (incompatible) {
            return null;
        }

        // Find the appropriate generator
        for (KineticNeighbor neighbor : compatibleComponents) {
            // Check for components connecting directly to a generator (has parentGeneratorPosition field)
            if (neighbor.getComponent().getParentGeneratorPosition() != null) {
                // The first neighbor in connection-map order that already has a parent wins;
                // neighbors not yet attached to a generator are passed over.
                return neighbor.getComponent().getParentGeneratorPosition();
            }
        }

        return null;
    }

    /**
     * Finds the connection through which this block reaches neighborPosition and returns the
     * neighbor's side of it, provided that side points back here with matching names and
     * KineticUtil accepts the pair. Unlike getGeneratorFromNeighbor, it makes no speed check and
     * returns the first match. Null when there is no rotation, no connections, or no match.
     */
    public KineticNeighbor getNeighborConnectionDetail(World world, Vector3i componentPosition, Vector3i neighborPosition) {
        Store<ChunkStore> chunkStore = world.getChunkStore().getStore();

        RotationTuple rotationTuple = BlockUtil.getBlockRotationTuple(world, componentPosition.x, componentPosition.y, componentPosition.z);
        if (rotationTuple == null) {
            return null;
        }

        Map<String, KineticConnections[]> connections = this.getConnections();
        if (connections == null || connections.isEmpty()) {
            return null;
        }

        for (Map.Entry<String, KineticConnections[]> entry : connections.entrySet()) {
            String originKey = entry.getKey();
            KineticConnections[] kineticConnections = entry.getValue();
            if (kineticConnections == null) {
                continue;
            }

            for (KineticConnections currentConnection : kineticConnections) {
                String currentKey = currentConnection.getConnectsTo();
                if (currentConnection.getConnectPosition() == null) {
                    continue;
                }

                // Copies componentPosition first, because JOML's add changes its receiver; adding
                // to the argument directly would move the caller's vector.
                Vector3i targetPos = new Vector3i(componentPosition).add(BlockUtil.getTransformedPosition(
                        currentConnection.getConnectPosition(), rotationTuple));
                if (!targetPos.equals(neighborPosition)) {
                    continue;
                }

                // Reads the neighbor's component through its block ref in the chunk store rather
                // than through BlockUtil.
                Ref<ChunkStore> targetBlockRef = BlockUtil.getBlockRef(world, targetPos.x, targetPos.y, targetPos.z);
                if (targetBlockRef == null || !targetBlockRef.isValid()) {
                    continue;
                }

                KineticComponent targetKineticComponent = chunkStore.getComponent(targetBlockRef, KineticComponent.getComponentType());
                if (targetKineticComponent == null) {
                    continue;
                }

                Map<String, KineticConnections[]> targetConnections = targetKineticComponent.getConnections();
                if (targetConnections == null || targetConnections.isEmpty()) {
                    continue;
                }

                KineticConnections[] currentTargetConnections = targetConnections.get(currentKey);
                if (currentTargetConnections == null || currentTargetConnections.length == 0) {
                    continue;
                }

                RotationTuple targetRotationTuple = BlockUtil.getBlockRotationTuple(world, targetPos.x, targetPos.y, targetPos.z);
                if (targetRotationTuple == null) {
                    continue;
                }

                for (KineticConnections currentTargetConnection : currentTargetConnections) {
                    if (!currentTargetConnection.isValid()) {
                        continue;
                    }

                    Vector3i newTargetPos = new Vector3i(targetPos.x, targetPos.y, targetPos.z).add(
                            BlockUtil.getTransformedPosition(currentTargetConnection.getConnectPosition(), targetRotationTuple));
                    if (newTargetPos.equals(componentPosition) && currentTargetConnection.getConnectsTo().equals(originKey)) {
                        if (KineticUtil.checkConnectionCompatibility(currentConnection, currentTargetConnection, rotationTuple, targetRotationTuple)) {
                            return new KineticNeighbor(neighborPosition, currentTargetConnection, targetKineticComponent);
                        }
                    }
                }
            }
        }

        return null;
    }

    /**
     * Joins this block to the network of an adjacent block that is already attached. The
     * neighbor's identifier must exist in KineticNetwork, its parent position must equal the
     * network's root generator, and it must already be a node. The block then copies speed data
     * over the connection, takes the network link, is added as a node one level deeper than the
     * neighbor, and gets an update queued.
     */
    public boolean connectToNeighbor(World world, int x, int y, int z, Vector3i neighborPosition, KineticComponent neighborKineticComponent, KineticGeneratorComponent kineticGeneratorComponent) {
        boolean valid = false;
        KineticNetwork kineticNetwork = world.getChunkStore().getStore().getResource(KineticNetwork.getComponentType());
        if (!(neighborKineticComponent.getParentGeneratorIdentifier() != null && kineticNetwork.getNetworks().containsKey(neighborKineticComponent.getParentGeneratorIdentifier()))) {
            return false;
        }

        KineticNetwork.NetworkData networkData = kineticNetwork.getNetworks().get(neighborKineticComponent.getParentGeneratorIdentifier());
        if (networkData == null) {
            return false;
        }

        if (!networkData.getRootGeneratorPosition().equals(neighborKineticComponent.getParentGeneratorPosition())) {
            return false;
        }

        // Replaced with the neighbor's depth plus one when the neighbor is found: a neighbor at
        // depth 3 puts this block at depth 4.
        int neighborDepth = 1;
        for (KineticNetwork.KineticNode kineticNode : networkData.getNodeNetwork()) {
            if (kineticNode.getPosition().equals(neighborPosition)) {
                neighborDepth = kineticNode.getDepth() + 1;
                valid = true;
                break;
            }
        }

        if (!valid) {
            return false;
        }

        RotationTuple rotationTuple = BlockUtil.getBlockRotationTuple(world, x, y, z);
        if (rotationTuple == null) {
            return false;
        }

        // The rotation index is stored on the new node together with the connection detail.
        int rotationTupleIndex = rotationTuple.index();

        KineticNeighbor neighbor = getNeighborConnectionDetail(world, new Vector3i(x, y, z), neighborPosition);
        if (neighbor == null) {
            return false;
        }

        // Speed, capacity and power come from the neighbor through the connection found above, so
        // that connection must be resolved before the network link is set.
        KineticUtil.setSpeedDataFromNeighbor(this, neighborKineticComponent, neighbor.getConnection());
        this.setRelativeParentNeighbor(neighborPosition);
        this.setParentGeneratorPosition(neighborKineticComponent.getParentGeneratorPosition());
        this.setParentGeneratorIdentifier(neighborKineticComponent.getParentGeneratorIdentifier());
        networkData.getNodeNetwork().add(new KineticNetwork.KineticNode(new Vector3i(x, y, z),
                this, neighborPosition, kineticGeneratorComponent != null, kineticGeneratorComponent, neighborDepth,
                neighbor, rotationTupleIndex));

        // Re-reads the component at this position from the world and triggers that instance.
        // Passing false keeps the update from spreading to neighbors.
        KineticComponent component = BlockUtil.getKineticComponentBlock(world, x, y, z);
        if (component != null) {
            component.triggerUpdate(world, x, y, z, false);
        }

        // A generator that joins through a neighbor becomes a non-root member of the neighbor's
        // network.
        KineticGeneratorComponent generatorComponent = BlockUtil.getKineticGeneratorComponentBlock(world, x, y, z);
        if (generatorComponent != null) {
            generatorComponent.setNetworkIdentifier(neighborKineticComponent.getParentGeneratorIdentifier());
            generatorComponent.setRootGenerator(false);
        }

        return true;
    }

    /**
     * Attaches each valid connected neighbor that has no network yet, using this block as its
     * parent. Returns those that joined and does not recurse into them. Returns null when no
     * connection asset is found, and an empty list when no neighbor joins.
     */
    public List<KineticNeighbor> propagateConnection(World world, int x, int y, int z) {
        if (this.getConnections() == null) {
            return null;
        }

        List<KineticNeighbor> kineticNeighbors = KineticUtil.getValidConnectedNeighbors(world, x, y, z, this);

        List<KineticNeighbor> neighborsToPropagate = new ArrayList<>();

        // Connect neighbors that are not yet part of a network
        for (KineticNeighbor neighbor : kineticNeighbors) {
            if (neighbor == null || neighbor.getPosition() == null || neighbor.getComponent() == null || neighbor.getConnection() == null) {
                continue;
            }

            if (neighbor.getComponent().getParentGeneratorIdentifier() != null) {
                continue;
            }

            KineticComponent neighborComponent = BlockUtil.getKineticComponentBlock(world, neighbor.getPosition().x, neighbor.getPosition().y, neighbor.getPosition().z);
            if (neighborComponent == null) {
                continue;
            }

            // Checked again on the component read from the world at that position, in addition to
            // the copy held in the neighbor entry.
            if (neighborComponent.getParentGeneratorIdentifier() != null) {
                continue;
            }

            KineticGeneratorComponent generatorComponent = BlockUtil.getKineticGeneratorComponentBlock(world, neighbor.getPosition().x, neighbor.getPosition().y, neighbor.getPosition().z);

            // This block is passed as the neighbor and its position as neighborPosition, so the
            // neighbor inherits this block's network; generatorComponent is null for non-generator
            // blocks.
            boolean connectionSuccessful = neighborComponent.connectToNeighbor(world, neighbor.getPosition().x, neighbor.getPosition().y, neighbor.getPosition().z, new Vector3i(x, y, z), this, generatorComponent);

            if (connectionSuccessful) {
                neighborsToPropagate.add(neighbor);
            }
        }

        return neighborsToPropagate;
    }

    @Nonnull
    public static ComponentType<ChunkStore, KineticComponent> getComponentType() {
        // Returns the type the plugin registered for this component.
        return OrbitechPlugin.get().getKineticComponentType();
    }

    /**
     * For |speed| >= 1, returns floor(log2 |speed|) + 1, which is always positive: speed 6 and
     * speed -6 both give 3, and speed 1 gives 1. Below that, the raw speed is returned with its
     * sign, so -0.5 gives -0.5.
     */
    public float getSpeedFactor() {
        if (Math.abs(this.getSpeed()) >= 1) {
            return Math.max(0, (int) (Math.log(Math.abs(this.getSpeed())) / Math.log(2)) + 1);
        }

        return this.getSpeed();
    }

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public float getCapacity() {
        return capacity;
    }

    public void setCapacity(float capacity) {
        this.capacity = capacity;
    }

    public float getPower() {
        return power;
    }

    public void setPower(float power) {
        this.power = power;
    }

    public float getTheoricalSpeed() {
        return theoricalSpeed;
    }

    public void setTheoricalSpeed(float theoricalSpeed) {
        this.theoricalSpeed = theoricalSpeed;
    }

    /**
     * Same mapping applied to the theoretical speed, for example 100 gives floor(6.64) + 1 = 7.
     */
    public float getTheoricalSpeedFactor() {
        if (Math.abs(this.getTheoricalSpeed()) >= 1) {
            return Math.max(0, (int) (Math.log(Math.abs(this.getTheoricalSpeed())) / Math.log(2)) + 1);
        }

        return this.getTheoricalSpeed();
    }

    public float getTheoricalCapacity() {
        return theoricalCapacity;
    }

    public void setTheoricalCapacity(float theoricalCapacity) {
        this.theoricalCapacity = theoricalCapacity;
    }

    public float getTheoricalPower() {
        return theoricalPower;
    }

    public void setTheoricalPower(float theoricalPower) {
        this.theoricalPower = theoricalPower;
    }

    public Vector3i getParentGeneratorPosition() {
        return parentGeneratorPosition;
    }

    public void setParentGeneratorPosition(Vector3i parentGeneratorPosition) {
        this.parentGeneratorPosition = parentGeneratorPosition;
    }

    public Vector3i getRelativeParentNeighbor() {
        return relativeParentNeighbor;
    }

    public void setRelativeParentNeighbor(Vector3i relativeParentNeighbor) {
        this.relativeParentNeighbor = relativeParentNeighbor;
    }

    public String getKineticConnection() {
        return kineticConnection;
    }

    public void setKineticConnection(String kineticConnection) {
        this.kineticConnection = kineticConnection;
    }

    /**
     * Null when the asset map holds no entry under the current connection name. All neighbor and
     * network methods rely on this lookup.
     */
    public @Nullable Map<String, KineticConnections[]> getConnections() {
        OrbitechKineticConnection orbitechKineticConnection = OrbitechKineticConnection.getAssetMap().getAsset(this.getKineticConnection());
        if (orbitechKineticConnection != null) {
            return orbitechKineticConnection.getConnections();
        }
        return null;
    }

    public float getMaxSpeed() {
        return maxSpeed;
    }

    /**
     * The threshold tests maxSpeed itself, not its magnitude, so -1 (no limit) is returned as -1
     * and 100 maps to 7.
     */
    public float getMaxFactorSpeed() {
        if (this.getMaxSpeed() >= 1) {
            return Math.max(0, (int) (Math.log(Math.abs(this.getMaxSpeed())) / Math.log(2)) + 1);
        }

        return this.getMaxSpeed();
    }

    public void setMaxSpeed(float maxSpeed) {
        this.maxSpeed = maxSpeed;
    }

    public Map<String, KineticEntityData> getKineticEntityData() {
        return kineticEntityData;
    }

    public void setKineticEntityData(Map<String, KineticEntityData> kineticEntityData) {
        this.kineticEntityData = kineticEntityData;
    }

    public Map<String, KineticBlockStateData> getKineticBlockStateData() {
        return kineticBlockStateData;
    }

    public void setKineticBlockStateData(Map<String, KineticBlockStateData> kineticBlockStateData) {
        this.kineticBlockStateData = kineticBlockStateData;
    }

    public String getCurrentKineticBlockStateKey() {
        return currentKineticBlockStateKey;
    }

    public void setCurrentKineticBlockStateKey(String currentKineticBlockStateKey) {
        this.currentKineticBlockStateKey = currentKineticBlockStateKey;
    }

    public String getParentGeneratorIdentifier() {
        return parentGeneratorIdentifier;
    }

    public void setParentGeneratorIdentifier(String parentGeneratorIdentifier) {
        this.parentGeneratorIdentifier = parentGeneratorIdentifier;
    }

    /**
     * Both config maps are rebuilt with cloned values, so the copy's entity links and state
     * configs are independent of this instance. The position vectors are shared with the original,
     * and currentKineticBlockStateKey is not copied, so the clone keeps "default".
     */
    @Override
    public @Nonnull Component<ChunkStore> clone() {
        KineticComponent clone = new KineticComponent();
        clone.speed = this.speed;
        clone.capacity = this.capacity;
        clone.power = this.power;
        clone.theoricalSpeed = this.theoricalSpeed;
        clone.theoricalCapacity = this.theoricalCapacity;
        clone.theoricalPower = this.theoricalPower;
        clone.maxSpeed = this.maxSpeed;
        clone.kineticConnection = this.kineticConnection;
        if (this.kineticEntityData != null) {
            clone.kineticEntityData = new HashMap<>();
            for (Map.Entry<String, KineticEntityData> entry : this.kineticEntityData.entrySet()) {
                // nested clones
                clone.kineticEntityData.put(entry.getKey(), (KineticEntityData) entry.getValue().clone());
            }
        }
        if (this.kineticBlockStateData != null) {
            clone.kineticBlockStateData = new HashMap<>();
            for (Map.Entry<String, KineticBlockStateData> entry : this.kineticBlockStateData.entrySet()) {
                // nested clones
                clone.kineticBlockStateData.put(entry.getKey(), (KineticBlockStateData) entry.getValue().clone());
            }
        }
        clone.parentGeneratorPosition = this.parentGeneratorPosition;
        clone.relativeParentNeighbor = this.relativeParentNeighbor;
        clone.parentGeneratorIdentifier = this.parentGeneratorIdentifier;
        return clone;
    }

    @Override
    public String toString() {
        // The label "kineticConnections" prints the single connection name held in
        // kineticConnection.
        return "KineticComponent{" +
                "speed=" + speed +
                ", capacity=" + capacity +
                ", power=" + power +
                ", theoricalSpeed=" + theoricalSpeed +
                ", theoricalCapacity=" + theoricalCapacity +
                ", theoricalPower=" + theoricalPower +
                ", parentGeneratorPosition=" + parentGeneratorPosition +
                ", relativeParentNeighbor=" + relativeParentNeighbor +
                ", kineticConnections=" + kineticConnection +
                ", maxSpeed=" + maxSpeed +
                ", kineticEntityData=" + kineticEntityData +
                ", kineticBlockStateData=" + kineticBlockStateData +
                ", currentKineticBlockStateKey='" + currentKineticBlockStateKey + '\'' +
                ", parentGeneratorIdentifier='" + parentGeneratorIdentifier + '\'' +
                '}';
    }
}
