/*
 * Describes when a kinetic block should switch to a state: placement requirements, orientation and
 * yaw filters as strings, a minimum and optional maximum energy, whether the sign matters, a
 * connection key, and whether to update the block state. CODEC maps each field to a key and turns
 * a null or empty ConnectionKey into "Default". isValid() checks that placement, key and state are
 * present, and isValid(RotationTuple) also asks BlockPlacement whether a given rotation is
 * accepted. The energy settings are exposed through getters for callers to compare.
 */
package org.ralnevio.plugin.protocol;

import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.codec.KeyedCodec;
import com.hypixel.hytale.codec.builder.BuilderCodec;
import com.hypixel.hytale.component.Component;
import com.hypixel.hytale.server.core.asset.type.blocktype.config.RotationTuple;
import com.hypixel.hytale.server.core.universe.world.storage.ChunkStore;

import javax.annotation.Nonnull;

public class KineticBlockStateData implements Component<ChunkStore> {

    /**
     * Checked by both isValid methods, which reject a null placement.
     */
    protected BlockPlacement blockPlacement = new BlockPlacement();
    /**
     * Stored as raw text; this class does not parse or check it, and no accessor other than clone
     * and toString reads it.
     */
    protected String orientation = "ALL";
    /**
     * Also raw text like orientation, with no accessor, and also defaults to ALL.
     */
    protected String localYawRotation = "ALL";
    /**
     * Must be non-empty for isValid to pass.
     */
    protected String state = "default";
    /**
     * Exposed as getEnergyRequired and setEnergyRequired, not under its own or its codec key's
     * name.
     */
    protected float minimumEnergyRequired = 0f;
    /**
     * Paired with infiniteMaxEnergy, which defaults to true, so the default 0 sits beside an
     * unlimited flag.
     */
    protected float maxEnergyAllowed = 0;
    protected boolean infiniteMaxEnergy = true;
    protected boolean ignoreSign = true;
    /**
     * The codec turns null or empty into "Default", but the constructor and setter store whatever
     * they get, so a null or empty key set there makes isValid false.
     */
    protected String connectionKey = "Default";
    protected boolean updateBlockState = false;

    /**
     * Keys read in this order; the ConnectionKey setter normalizes its value, while every other
     * setter stores the decoded value as is.
     */
    public static final BuilderCodec<KineticBlockStateData> CODEC =
            BuilderCodec.builder(KineticBlockStateData.class, KineticBlockStateData::new)
                            .append(new KeyedCodec("BlockPlacement", BlockPlacement.CODEC), (c, v) ->c.blockPlacement=v, c->c.blockPlacement)
                            .documentation("Stores the rotation and orientation requirements for the entity to display.")
                            .add()
                    .append(new KeyedCodec("Orientation", Codec.STRING), (c, v) ->c.orientation=v, c->c.orientation)
                    .documentation("Defines the config block orientation the entity will be displayed on.\n" +
                            "(This is case insensitive)\n" +
                            "- Ground\n" +
                            "- Ceiling\n" +
                            "- Vertical\n" +
                            "- Wall_North\n" +
                            "- Wall_South\n" +
                            "- Wall_West\n" +
                            "- Wall_East\n" +
                            "- Walls\n" +
                            "- North_South\n" +
                            "- East_West\n" +
                            "- All")
                    .add()
                    .append(new KeyedCodec("LocalYawRotation", Codec.STRING), (c, v) ->c.localYawRotation=v, c->c.localYawRotation)
                    .documentation("Defines the local yaw rotation of the block where the entity will be displayed on.\n" +
                            "(This is case insensitive)\n" +
                            "- None\n" +
                            "- Ninety\n" +
                            "- OneEighty\n" +
                            "- TwoSeventy\n" +
                            "- All" )
                    .add()
                    .append(new KeyedCodec("State", Codec.STRING), (c, v)->c.state=v, c->c.state)
                    .documentation("Defined the state the block will change if the conditions are met")
                    .add()
                    .append(new KeyedCodec("MinimumEnergyRequired", Codec.FLOAT), (c,v)->c.minimumEnergyRequired=v,c->c.minimumEnergyRequired)
                    .documentation("Defines the minimum speed required to trigger")
                    .add()
                    .append(new KeyedCodec("InfiniteMaxEnergy", Codec.BOOLEAN), (c,v)->c.infiniteMaxEnergy=v, c->c.infiniteMaxEnergy)
                    .documentation("Defines if there is a max speed limit allowed.")
                    .add()
                    .append(new KeyedCodec("MaxEnergyAllowed", Codec.FLOAT), (c,v)->c.maxEnergyAllowed=v, c->c.maxEnergyAllowed)
                    .documentation("Defines the max speed allowed to trigger if Infinite max energy is set to false.")
                    .add()
                    .append(new KeyedCodec("IgnoreSign", Codec.BOOLEAN), (c, v)->c.ignoreSign=v, c->c.ignoreSign)
                    .documentation("Defines if the sign of the speed (Positive or negative) is relevant for the conditions to meet.")
                    .add()
                    .append(new KeyedCodec("ConnectionKey", Codec.STRING), (c,v)->c.connectionKey = v != null && !v.isEmpty() ? v : "Default", c->c.connectionKey)
                    .documentation("Defines the connection key required for this entity to display. 'Default' to display with any connection. If set as 'Default' and no energy is required the entity will be always displayed")
                    .add()
                    .append(new KeyedCodec("UpdateBlockState", Codec.BOOLEAN), (c,v)->c.updateBlockState=v, c->c.updateBlockState)
                    .documentation("Defines if the block state must change when triggered.")
                    .add()
                    .build();

    /**
     * Used by the codec factory and by clone, so every field starts from the defaults above.
     */
    protected KineticBlockStateData() {
    }

    /**
     * Argument order differs from field order: infiniteMaxEnergy comes before maxEnergyAllowed, so
     * the two float parameters are not next to each other.
     */
    public KineticBlockStateData(BlockPlacement blockPlacement, String orientation, String localYawRotation, String state, float minimumEnergyRequired, boolean infiniteMaxEnergy, float maxEnergyAllowed, boolean ignoreSign, String connectionKey, boolean updateBlockState) {
        this.blockPlacement = blockPlacement;
        this.orientation = orientation;
        this.localYawRotation = localYawRotation;
        this.state = state;
        this.minimumEnergyRequired = minimumEnergyRequired;
        this.infiniteMaxEnergy = infiniteMaxEnergy;
        this.maxEnergyAllowed = maxEnergyAllowed;
        this.ignoreSign = ignoreSign;
        this.connectionKey = connectionKey;
        this.updateBlockState = updateBlockState;
    }

    /**
     * Runs the structural checks first, so BlockPlacement.isValid(rotationTuple) is reached only
     * with a non-null, self-valid placement.
     */
    public boolean isValid(RotationTuple rotationTuple) {
        if (!isValid()) return false;
        if (!getBlockPlacement().isValid(rotationTuple)) return false;
        return true;
    }

    /**
     * Orientation, yaw and the energy values are not checked here; only placement, connection key
     * and state can make this false.
     */
    public boolean isValid() {
        if (getBlockPlacement() == null || !getBlockPlacement().isValid()) return false;
        if (getConnectionKey() == null || getConnectionKey().isEmpty()) return false;
        if (getState() == null || getState().isEmpty()) return false;
        return true;
    }

    public BlockPlacement getBlockPlacement() {
        return blockPlacement;
    }

    public void setBlockPlacement(BlockPlacement blockPlacement) {
        this.blockPlacement = blockPlacement;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    /**
     * Returns the minimum threshold, the value read from MinimumEnergyRequired.
     */
    public float getEnergyRequired() {
        return minimumEnergyRequired;
    }

    public void setEnergyRequired(float energyRequired) {
        this.minimumEnergyRequired = energyRequired;
    }

    public float getMaxEnergyAllowed() {
        return maxEnergyAllowed;
    }

    public void setMaxEnergyAllowed(float maxEnergyAllowed) {
        this.maxEnergyAllowed = maxEnergyAllowed;
    }

    public boolean isInfiniteMaxEnergy() {
        return infiniteMaxEnergy;
    }

    public void setInfiniteMaxEnergy(boolean infiniteMaxEnergy) {
        this.infiniteMaxEnergy = infiniteMaxEnergy;
    }

    public boolean isIgnoreSign() {
        return ignoreSign;
    }

    public void setIgnoreSign(boolean ignoreSign) {
        this.ignoreSign = ignoreSign;
    }

    public String getConnectionKey() {
        return connectionKey;
    }

    public void setConnectionKey(String connectionKey) {
        this.connectionKey = connectionKey;
    }

    public boolean isUpdateBlockState() {
        return updateBlockState;
    }

    public void setUpdateBlockState(boolean updateBlockState) {
        this.updateBlockState = updateBlockState;
    }

    @Nonnull
    @Override
    public Component<ChunkStore> clone() {
        // Copies field by field, but blockPlacement is the same object in both instances, so
        // changing it in place affects the original.
        KineticBlockStateData clone = new KineticBlockStateData();
        clone.blockPlacement = this.blockPlacement;
        clone.orientation = this.orientation;
        clone.localYawRotation = this.localYawRotation;
        clone.state = this.state;
        clone.minimumEnergyRequired = this.minimumEnergyRequired;
        clone.maxEnergyAllowed = this.maxEnergyAllowed;
        clone.infiniteMaxEnergy = this.infiniteMaxEnergy;
        clone.ignoreSign = this.ignoreSign;
        clone.connectionKey = this.connectionKey;
        clone.updateBlockState = this.updateBlockState;
        return clone;
    }

    @Override
    public String toString() {
        return "KineticBlockStateData{" +
                "blockPlacement=" + blockPlacement +
                ", orientation='" + orientation + '\'' +
                ", localYawRotation='" + localYawRotation + '\'' +
                ", state='" + state + '\'' +
                ", energyRequired=" + minimumEnergyRequired +
                ", maxEnergyAllowed=" + maxEnergyAllowed +
                ", infiniteMaxEnergy=" + infiniteMaxEnergy +
                ", ignoreSign=" + ignoreSign +
                ", connectionKey='" + connectionKey + '\'' +
                ", updateBlockState=" + updateBlockState +
                '}';
    }
}
