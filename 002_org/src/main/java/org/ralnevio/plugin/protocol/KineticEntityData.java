/*
 * Holds the per-block settings for a display entity tied to a kinetic block: where it may appear,
 * a starting rotation offset, which axes spin and how fast, plus a required speed direction,
 * energy flag and connection key. Three isValid overloads share one structural check. The no-arg
 * one requires the placement, display data, offset config and a non-empty key. The RotationTuple
 * overload adds the placement's own rotation check, and the asset-map overload validates the
 * display data against a ModelAsset map instead. The two nested config classes are cloned and
 * encoded along with the outer component.
 */
package org.ralnevio.plugin.protocol;

import com.hypixel.hytale.assetstore.map.DefaultAssetMap;
import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.codec.KeyedCodec;
import com.hypixel.hytale.codec.builder.BuilderCodec;
import com.hypixel.hytale.component.Component;
import com.hypixel.hytale.server.core.asset.type.blocktype.config.RotationTuple;
import com.hypixel.hytale.server.core.asset.type.model.config.ModelAsset;
import com.hypixel.hytale.server.core.universe.world.storage.ChunkStore;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Component over ChunkStore; clone() copies the nested configs so a copy can be edited without
 * touching the source.
 */
public class KineticEntityData implements Component<ChunkStore> {

    /**
     * Not a constructor parameter, so the public constructor always leaves this fresh default
     * instance in place.
     */
    protected BlockPlacement blockPlacement = new BlockPlacement();
    /**
     * No initializer, so it is null after the no-arg constructor, and every isValid overload
     * returns false until it is set.
     */
    protected DisplayEntityData displayEntityData;
    /**
     * rotationOffset and rotationDirectionConfig start as fresh instances, so their null checks
     * pass unless a null is passed in later.
     */
    protected RotationOffsetConfig rotationOffset = new RotationOffsetConfig();
    protected RotationDirectionConfig rotationDirectionConfig = new RotationDirectionConfig();
    /**
     * 0 is the default value; this class only stores and encodes the value and never compares
     * against it.
     */
    protected int requiredSpeedDirection = 0;
    protected boolean requiresEnergy = false;
    /**
     * The same "Default" string is what CODEC puts in place of a null or empty decoded key.
     */
    protected String connectionKey = "Default";

    /**
     * Factory for CODEC and starting point for clone(); it leaves displayEntityData null.
     */
    protected KineticEntityData() {

    }

    /**
     * Null arguments are stored as given. A null display, offset or key makes isValid() false,
     * while a null rotationDirectionConfig is not checked there and is copied as null by clone().
     */
    public KineticEntityData(DisplayEntityData displayEntityData, RotationOffsetConfig rotationOffset, RotationDirectionConfig rotationDirectionConfig, int requiredSpeedDirection, boolean requiresEnergy, String connectionKey) {
        this.displayEntityData = displayEntityData;
        this.rotationOffset = rotationOffset;
        this.rotationDirectionConfig = rotationDirectionConfig;
        this.requiredSpeedDirection = requiredSpeedDirection;
        this.requiresEnergy = requiresEnergy;
        this.connectionKey = connectionKey;
    }

    /**
     * Runs the structural check first, so blockPlacement is known to be non-null before its
     * tuple-based isValid is called. It returns true only when both pass.
     */
    public boolean isValid(RotationTuple rotationTuple) {
        if(!isValid()) {
            return false;
        }

        if(!getBlockPlacement().isValid(rotationTuple)) {
            return false;
        }

        return true;
    }

    /**
     * Checks run in order and stop at the first failure: placement, display data, rotation offset,
     * then key. The key must be non-null and non-empty, so "" fails here. rotationDirectionConfig,
     * requiredSpeedDirection and requiresEnergy are not checked.
     */
    public boolean isValid() {
        if(getBlockPlacement() == null || !getBlockPlacement().isValid()) {
            return false;
        }

        if(getDisplayEntityData() == null || !getDisplayEntityData().isValid()) {
            return false;
        }

        if(getRotationOffset() == null || !getRotationOffset().isValid()) {
            return false;
        }

        if(getConnectionKey() == null || getConnectionKey().isEmpty()) {
            return false;
        }

        return true;
    }

    /**
     * Same sequence as isValid() except the display data is validated against the given model
     * asset map. The structure is repeated rather than shared, so a new check added to one
     * overload has to be added to the other as well.
     */
    public boolean isValid(@Nonnull DefaultAssetMap<String, ModelAsset> assetMap) {
        if(getBlockPlacement() == null || !getBlockPlacement().isValid()) {
            return false;
        }

        if(getDisplayEntityData() == null || !getDisplayEntityData().isValid(assetMap)) {
            return false;
        }

        if(getRotationOffset() == null || !getRotationOffset().isValid()) {
            return false;
        }

        if(getConnectionKey() == null || getConnectionKey().isEmpty()) {
            return false;
        }

        return true;
    }

    public BlockPlacement getBlockPlacement() {
        return blockPlacement;
    }

    public void setBlockPlacement(BlockPlacement blockPlacement) {
        this.blockPlacement = blockPlacement;
    }

    public DisplayEntityData getDisplayEntityData() {
        return displayEntityData;
    }

    public void setDisplayEntityData(DisplayEntityData displayEntityData) {
        this.displayEntityData = displayEntityData;
    }

    public RotationOffsetConfig getRotationOffset() {
        return rotationOffset;
    }

    public void setRotationOffset(RotationOffsetConfig rotationOffset) {
        this.rotationOffset = rotationOffset;
    }

    public RotationDirectionConfig getRotationDirectionConfig() {
        return rotationDirectionConfig;
    }

    public void setRotationDirectionConfig(RotationDirectionConfig rotationDirectionConfig) {
        this.rotationDirectionConfig = rotationDirectionConfig;
    }

    public int getRequiredSpeedDirection() {
        return requiredSpeedDirection;
    }

    public void setRequiredSpeedDirection(int requiredSpeedDirection) {
        this.requiredSpeedDirection = requiredSpeedDirection;
    }

    public boolean isRequiresEnergy() {
        return requiresEnergy;
    }

    public void setRequiresEnergy(boolean requiresEnergy) {
        this.requiresEnergy = requiresEnergy;
    }

    public String getConnectionKey() {
        return connectionKey;
    }

    public void setConnectionKey(String connectionKey) {
        this.connectionKey = connectionKey;
    }

    @Nonnull
    @Override
    public Component<ChunkStore> clone() {
        KineticEntityData clone = new KineticEntityData();
        // Each nested config is copied through its own clone(), keeping null as null, so clone and
        // source never share a mutable config object.
        clone.blockPlacement = this.blockPlacement != null ? this.blockPlacement.clone() : null;
        clone.rotationOffset = this.rotationOffset != null ? this.rotationOffset.clone() : null;
        clone.rotationDirectionConfig = this.rotationDirectionConfig != null ? this.rotationDirectionConfig.clone() : null;
        clone.requiredSpeedDirection = this.requiredSpeedDirection;
        clone.requiresEnergy = this.requiresEnergy;
        clone.connectionKey = this.connectionKey;
        // DisplayEntityData.clone() is cast back to DisplayEntityData before storing, because the
        // field has that type.
        clone.displayEntityData = this.displayEntityData != null ? (DisplayEntityData) this.displayEntityData.clone() : null;
        return clone;
    }

    @Override
    public String toString() {
        return "KineticEntityData{" +
                "connectionKey='" + connectionKey + '\'' +
                ", requiresEnergy=" + requiresEnergy +
                ", requiredSpeedDirection=" + requiredSpeedDirection +
                ", rotationDirectionConfig=" + rotationDirectionConfig +
                ", rotationOffset=" + rotationOffset +
                ", displayEntityData=" + displayEntityData +
                ", blockPlacement=" + blockPlacement +
                '}';
    }

    /**
     * Decodes each nested config through its own CODEC. The ConnectionKey setter replaces a null
     * or empty value with "Default"; for example, ConnectionKey "" becomes "Default", so a key
     * assigned by this codec always passes the key check in isValid().
     */
    public static final BuilderCodec<KineticEntityData> CODEC = BuilderCodec.builder(KineticEntityData.class, KineticEntityData::new)
            .append(new KeyedCodec<>("BlockPlacement", BlockPlacement.CODEC), (kineticEntityData, blockPlacement) -> kineticEntityData.blockPlacement = blockPlacement, kineticEntityData -> kineticEntityData.blockPlacement)
            .documentation("Stores the rotation and orientation requirements for the entity to display.").add()
            .append(new KeyedCodec<>("DisplayEntityData", DisplayEntityData.CODEC), (kineticEntityData, displayEntityData) -> kineticEntityData.displayEntityData = displayEntityData, kineticEntityData -> kineticEntityData.displayEntityData)
            .documentation("Stores the Display Entity data to display it in the world.").add()
            .append(new KeyedCodec<>("RotationOffsetConfig", RotationOffsetConfig.CODEC), (kineticEntityData, rotationOffset) -> kineticEntityData.rotationOffset = rotationOffset, kineticEntityData -> kineticEntityData.rotationOffset)
            .documentation("Defines the rotation offset config to be applied on the entity when placed.").add()
            .append(new KeyedCodec<>("RotationDirectionConfig", RotationDirectionConfig.CODEC), (kineticEntityData, rotationDirectionConfig) -> kineticEntityData.rotationDirectionConfig = rotationDirectionConfig, kineticEntityData -> kineticEntityData.rotationDirectionConfig)
            .documentation("Defines the config to rotate the entity in the defined axis when active").add()
            .append(new KeyedCodec<>("RequiredSpeedDirection", Codec.INTEGER), (kineticEntityData, requiredSpeedDirection) -> kineticEntityData.requiredSpeedDirection = requiredSpeedDirection, kineticEntityData -> kineticEntityData.requiredSpeedDirection)
            .documentation("Defines the speed direction required for the entity to display.\nSet '0' for to accept every direction.").add()
            .append(new KeyedCodec<>("RequiresEnergy", Codec.BOOLEAN), (kineticEntityData, requiresEnergy) -> kineticEntityData.requiresEnergy = requiresEnergy, kineticEntityData -> kineticEntityData.requiresEnergy)
            .documentation("Does the connection require to be powered for the entity to display?").add()
            .append(new KeyedCodec<>("ConnectionKey", Codec.STRING), (kineticEntityData, connectionKey) -> kineticEntityData.connectionKey = connectionKey == null || connectionKey.isEmpty() ? "Default" : connectionKey, kineticEntityData -> kineticEntityData.connectionKey)
            .documentation("Defines the connection key required for this entity to display. 'Default' to display with any connection. If set as 'Default' and no energy is required the entity will be always displayed").add()
            .build();

    /**
     * Offset setup: a placement config that the tuple check compares against, and the starting
     * angle value stored next to it.
     */
    public static class RotationOffsetConfig {
        protected BlockPlacement blockPlacement = new BlockPlacement();
        /**
         * Starts at 0; nothing in this class reads it apart from the accessors, clone() and the
         * codec.
         */
        protected float value = 0f;

        protected RotationOffsetConfig() {

        }

        public RotationOffsetConfig(BlockPlacement blockPlacement, float value) {
            this.blockPlacement = blockPlacement;
            this.value = value;
        }

        /**
         * Returns false when blockPlacement is null. Otherwise it checks orientation first and
         * calls rotationMatches only when orientation already matched, so the result is true only
         * when both match.
         */
        public boolean isValid(RotationTuple rotationTuple) {
            boolean valid = true;

            if(!isValid()) {
                return false;
            }

            if(getBlockPlacement().orientationMatches(rotationTuple)) {
                if(getBlockPlacement().rotationMatches(rotationTuple)) {

                } else {
                    valid = false;
                }
            } else {
                valid = false;
            }

            return valid;
        }

        /**
         * Only requires a non-null placement config; it does not compare any tuple.
         */
        public boolean isValid() {
            if(getBlockPlacement() == null) {
                return false;
            }

            return true;
        }

        public BlockPlacement getBlockPlacement() {
            return blockPlacement;
        }

        public void setBlockPlacement(BlockPlacement blockPlacement) {
            this.blockPlacement = blockPlacement;
        }

        public float getValue() {
            return value;
        }

        public void setValue(float value) {
            this.value = value;
        }

        @Nullable
        @Override
        public RotationOffsetConfig clone()  {
            // Copies the placement through its own clone() so the copy's placement is independent
            // of the source.
            RotationOffsetConfig clone = new RotationOffsetConfig();
            clone.blockPlacement = this.blockPlacement != null ? this.blockPlacement.clone() : null;
            clone.value = this.value;
            return clone;
        }

        @Override
        public String toString() {
            return "RotationOffsetConfig{" +
                    "blockPlacement=" + blockPlacement +
                    ", value=" + value +
                    '}';
        }

        /**
         * The "PlacementConfig" key fills blockPlacement and "Value" fills value, both by direct
         * field assignment.
         */
        public static final BuilderCodec<RotationOffsetConfig> CODEC = BuilderCodec.builder(RotationOffsetConfig.class, RotationOffsetConfig::new)
                .append(new KeyedCodec<>("PlacementConfig", BlockPlacement.CODEC), (c, v) -> c.blockPlacement = v, c -> c.blockPlacement)
                .documentation("Define the block placement config that will be used to calculate the rotation offset of the entity.\n\nNote: This does not verify if the orientation or rotation matches, it reads the data to apply the rotation offset rules.").add()
                .append(new KeyedCodec<>("Value", Codec.FLOAT), (c, v) -> c.value = v, c -> c.value)
                .documentation("Defines the extra starting rotation the display entity will get when placed if the connection is active.\nRotation offset only is applied once per component.\nThe rotation offset will be applied to every axis configured on the RotationDirectionConfig.").add()
                .build();
    }



    /**
     * Three independent axes, each with an on/off flag and a speed factor. Flags start false and
     * factors start at 1, so a config that assigns nothing has every axis off.
     */
    public static class RotationDirectionConfig {
        protected boolean rotateYaw = false;
        protected float yawRotationSpeedFactor = 1f;

        protected boolean rotatePitch = false;
        protected float pitchRotationSpeedFactor = 1f;

        protected boolean rotateRoll = false;
        protected float rollRotationSpeedFactor = 1f;

        /**
         * The only constructor; CODEC and clone() both create instances through it.
         */
        protected RotationDirectionConfig() {

        }

        public boolean isRotateYaw() {
            return rotateYaw;
        }

        public void setRotateYaw(boolean rotateYaw) {
            this.rotateYaw = rotateYaw;
        }

        public float getYawRotationSpeedFactor() {
            return yawRotationSpeedFactor;
        }

        public void setYawRotationSpeedFactor(float yawRotationSpeedFactor) {
            this.yawRotationSpeedFactor = yawRotationSpeedFactor;
        }

        public boolean isRotatePitch() {
            return rotatePitch;
        }

        public void setRotatePitch(boolean rotatePitch) {
            this.rotatePitch = rotatePitch;
        }

        public float getPitchRotationSpeedFactor() {
            return pitchRotationSpeedFactor;
        }

        public void setPitchRotationSpeedFactor(float pitchRotationSpeedFactor) {
            this.pitchRotationSpeedFactor = pitchRotationSpeedFactor;
        }

        public boolean isRotateRoll() {
            return rotateRoll;
        }

        public void setRotateRoll(boolean rotateRoll) {
            this.rotateRoll = rotateRoll;
        }

        public float getRollRotationSpeedFactor() {
            return rollRotationSpeedFactor;
        }

        public void setRollRotationSpeedFactor(float rollRotationSpeedFactor) {
            this.rollRotationSpeedFactor = rollRotationSpeedFactor;
        }

        @Nullable
        @Override
        public RotationDirectionConfig clone()  {
            // Copies all six primitive fields one by one, so a field added later also has to be
            // added here and in the codec.
            RotationDirectionConfig clone = new RotationDirectionConfig();
            clone.rotateYaw = this.rotateYaw;
            clone.yawRotationSpeedFactor = this.yawRotationSpeedFactor;
            clone.rotatePitch = this.rotatePitch;
            clone.pitchRotationSpeedFactor = this.pitchRotationSpeedFactor;
            clone.rotateRoll = this.rotateRoll;
            clone.rollRotationSpeedFactor = this.rollRotationSpeedFactor;
            return clone;
        }

        @Override
        public String toString() {
            return "RotationDirectionConfig{" +
                    "rotateYaw=" + rotateYaw +
                    ", yawRotationSpeedFactor=" + yawRotationSpeedFactor +
                    ", rotatePitch=" + rotatePitch +
                    ", pitchRotationSpeedFactor=" + pitchRotationSpeedFactor +
                    ", rotateRoll=" + rotateRoll +
                    ", rollRotationSpeedFactor=" + rollRotationSpeedFactor +
                    '}';
        }

        /**
         * One pair of keys per axis (flag and speed factor), each assigned directly to its field;
         * no check runs on the factor values.
         */
        public static final BuilderCodec<RotationDirectionConfig> CODEC = BuilderCodec.builder(RotationDirectionConfig.class, RotationDirectionConfig::new)
                .append(new KeyedCodec<>("RotateYaw", Codec.BOOLEAN), (c, v) -> c.rotateYaw = v, c -> c.rotateYaw)
                .documentation("Does the entity rotate in the yaw axis when powered?").add()
                .append(new KeyedCodec<>("YawRotationSpeedFactor", Codec.FLOAT), (c, v) -> c.yawRotationSpeedFactor = v, c -> c.yawRotationSpeedFactor)
                .documentation("Define the speed multiplier for the yaw axis.\n\nIf the speed factor is negative, the rotation will be inverted.").add()

                .append(new KeyedCodec<>("RotatePitch", Codec.BOOLEAN), (c, v) -> c.rotatePitch = v, c -> c.rotatePitch)
                .documentation("Does the entity rotate in the pitch axis when powered?").add()
                .append(new KeyedCodec<>("PitchRotationSpeedFactor", Codec.FLOAT), (c, v) -> c.pitchRotationSpeedFactor = v, c -> c.pitchRotationSpeedFactor)
                .documentation("Define the speed multiplier for the pitch axis.\n\nIf the speed factor is negative, the rotation will be inverted.").add()

                .append(new KeyedCodec<>("RotateRoll", Codec.BOOLEAN), (c, v) -> c.rotateRoll = v, c -> c.rotateRoll)
                .documentation("Does the entity rotate in the roll axis when powered?").add()
                .append(new KeyedCodec<>("RollRotationSpeedFactor", Codec.FLOAT), (c, v) -> c.rollRotationSpeedFactor = v, c -> c.rollRotationSpeedFactor)
                .documentation("Define the speed multiplier for the roll axis.\n\nIf the speed factor is negative, the rotation will be inverted.").add()

                .build();
    }
}
