/*
 * Describes one kinetic link that a block in the chunk store can form with a block at a relative
 * offset, and the orientation and yaw-rotation conditions that both blocks must meet. The four
 * match methods each pair one stored requirement with a RotationTuple supplied by the caller and
 * hand the comparison to BlockUtil. isValid() only checks that the offset and the four
 * requirements are present. CODEC reads and writes every field. NETWORK_CODEC carries just the key
 * and the speed, so an instance decoded through it lacks the offset needed by isValid().
 */
package org.ralnevio.plugin.protocol;

import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.codec.KeyedCodec;
import com.hypixel.hytale.codec.builder.BuilderCodec;
import com.hypixel.hytale.codec.codecs.EnumCodec;
import com.hypixel.hytale.component.Component;
import com.hypixel.hytale.math.vector.Vector3iUtil;
import com.hypixel.hytale.server.core.asset.type.blocktype.config.RotationTuple;
import com.hypixel.hytale.server.core.universe.world.storage.ChunkStore;

import javax.annotation.Nonnull;

import org.joml.Vector3i;
import org.ralnevio.plugin.util.BlockUtil;

public class KineticConnections implements Component<ChunkStore> {

    /**
     * Key text of the connection; isValid() never inspects it, so a null or empty key still counts
     * as valid.
     */
    protected String connectsTo;

    /**
     * Offset relative to this block, not a world position. It is the one field without a default,
     * so it stays null until the constructor, the setter or CODEC assigns it.
     */
    protected Vector3i connectPosition;

    /**
     * A primitive float, so an instance built by the no-arg constructor starts at 0 until
     * something assigns it.
     */
    protected float speedMultiplier;

    /**
     * Each of the four requirement fields starts at ALL/All rather than null. The no-arg path
     * therefore passes those null checks in isValid(); only a null passed to the constructor or a
     * setter makes them fail.
     */
    protected BlockOrientation requiredTargetOrientation = BlockOrientation.ALL;
    protected BlockOrientation requiredSelfOrientation = BlockOrientation.ALL;

    protected BlockRotation requiredTargetRotation = BlockRotation.All;
    protected BlockRotation requiredSelfRotation = BlockRotation.All;

    /**
     * Used by both codecs as the factory and by clone(), so every field initializer above applies
     * on those paths.
     */
    protected KineticConnections() {

    }

    /**
     * Stores every argument as given, including the Vector3i reference, so a caller that later
     * mutates that vector also changes this connection's offset.
     */
    public KineticConnections(String connectsTo, Vector3i connectPosition, float speedMultiplier, BlockOrientation requiredTargetOrientation, BlockOrientation requiredSelfOrientation, BlockRotation requiredTargetRotation, BlockRotation requiredSelfRotation) {
        this.connectsTo = connectsTo;
        this.connectPosition = connectPosition;
        this.speedMultiplier = speedMultiplier;
        this.requiredTargetOrientation = requiredTargetOrientation;
        this.requiredSelfOrientation = requiredSelfOrientation;
        this.requiredTargetRotation = requiredTargetRotation;
        this.requiredSelfRotation = requiredSelfRotation;
    }

    /**
     * Checks only presence, not the content of the values. For example, an instance decoded with
     * NETWORK_CODEC has key and speed but connectPosition null, so this returns false. connectsTo
     * and speedMultiplier are never part of the check.
     */
    public boolean isValid() {
        return getConnectPosition() != null
                && getRequiredTargetOrientation() != null
                && getRequiredSelfOrientation() != null
                && getRequiredTargetRotation() != null
                && getRequiredSelfRotation() != null;
    }

    /**
     * The self/target pair of methods differ only in which stored requirement they use. The caller
     * must pass this block's tuple to the self variants and the neighbour's tuple to the target
     * variants, because the methods cannot tell the two apart.
     */
    public boolean selfRotationMatches(RotationTuple selfTuple) {
        return BlockUtil.rotationMatches(requiredSelfRotation, selfTuple);
    }

    public boolean targetRotationMatches(RotationTuple targetTuple) {
        return BlockUtil.rotationMatches(requiredTargetRotation, targetTuple);
    }

    /**
     * Orientation and rotation are separate checks. A caller wanting a full match has to combine
     * both self checks and both target checks itself.
     */
    public boolean selfOrientationMatches(RotationTuple selfTuple) {
        return BlockUtil.orientationMatches(requiredSelfOrientation, selfTuple);
    }

    public boolean targetOrientationMatches(RotationTuple targetTuple) {
        return BlockUtil.orientationMatches(requiredTargetOrientation, targetTuple);
    }

    public String getConnectsTo() {
        return connectsTo;
    }

    public void setConnectsTo(String connectsTo) {
        this.connectsTo = connectsTo;
    }

    public Vector3i getConnectPosition() {
        return connectPosition;
    }

    /**
     * Keeps the reference as given without copying it, the same as the constructor does.
     */
    public void setConnectPosition(Vector3i connectPosition) {
        this.connectPosition = connectPosition;
    }

    public float getSpeedMultiplier() {
        return speedMultiplier;
    }

    public void setSpeedMultiplier(float speedMultiplier) {
        this.speedMultiplier = speedMultiplier;
    }

    public BlockOrientation getRequiredTargetOrientation() {
        return requiredTargetOrientation;
    }

    public void setRequiredTargetOrientation(BlockOrientation requiredTargetOrientation) {
        this.requiredTargetOrientation = requiredTargetOrientation;
    }

    public BlockOrientation getRequiredSelfOrientation() {
        return requiredSelfOrientation;
    }

    public void setRequiredSelfOrientation(BlockOrientation requiredSelfOrientation) {
        this.requiredSelfOrientation = requiredSelfOrientation;
    }

    public BlockRotation getRequiredTargetRotation() {
        return requiredTargetRotation;
    }

    public void setRequiredTargetRotation(BlockRotation requiredTargetRotation) {
        this.requiredTargetRotation = requiredTargetRotation;
    }

    public BlockRotation getRequiredSelfRotation() {
        return requiredSelfRotation;
    }

    public void setRequiredSelfRotation(BlockRotation requiredSelfRotation) {
        this.requiredSelfRotation = requiredSelfRotation;
    }

    @Nonnull
    @Override
    public Component<ChunkStore> clone() {
        // Shallow copy: the enums and the String are shared harmlessly, but connectPosition is the
        // same mutable Vector3i object in both instances. Changing that vector's components
        // through one instance shows up in the other.
        KineticConnections clone = new KineticConnections();
        clone.connectsTo = this.connectsTo;
        clone.connectPosition = this.connectPosition;
        clone.speedMultiplier = this.speedMultiplier;
        clone.requiredTargetOrientation = this.requiredTargetOrientation;
        clone.requiredSelfOrientation = this.requiredSelfOrientation;
        clone.requiredTargetRotation = this.requiredTargetRotation;
        clone.requiredSelfRotation = this.requiredSelfRotation;
        return clone;
    }

    @Override
    public String toString() {
        return "KineticConnections{" +
                "connectsTo='" + connectsTo + '\'' +
                ", connectPosition=" + connectPosition +
                ", speedMultiplier=" + speedMultiplier +
                ", requiredTargetOrientation=" + requiredTargetOrientation +
                ", requiredSelfOrientation=" + requiredSelfOrientation +
                ", requiredTargetRotation=" + requiredTargetRotation +
                ", requiredSelfRotation=" + requiredSelfRotation +
                '}';
    }

    /**
     * Full asset form with one key per field, assigning fields directly rather than through the
     * setters. The enum fields use EnumCodec over BlockOrientation and BlockRotation, so only
     * names of those enums can be stored under the four requirement keys.
     */
    public static final BuilderCodec<KineticConnections> CODEC = BuilderCodec.builder(KineticConnections.class, KineticConnections::new)
            .append(new KeyedCodec<>("ConnectsTo", Codec.STRING), (c, v) -> c.connectsTo = v, c -> c.connectsTo)
            .documentation("Defines the connection key this connection can be attached to").add()
            .append(new KeyedCodec<>("Position", Vector3iUtil.CODEC), (c, v) -> c.connectPosition = v, c -> c.connectPosition)
            .documentation("Defines the relative position this connection searches for").add()
            .append(new KeyedCodec<>("SpeedMultiplier", Codec.FLOAT), (c, v) -> c.speedMultiplier = v, c -> c.speedMultiplier)
            .documentation("Defines the speed that the component will transmit to its valid connection. This value is not used if the component is receiving energy, only when transferring it").add()

            .append(new KeyedCodec<>("RequiredTargetOrientation", new EnumCodec<>(BlockOrientation.class)), (c, v) -> c.requiredTargetOrientation = v, c -> c.requiredTargetOrientation)
            .documentation("Defines the required target orientation to establish a connection.").add()
            .append(new KeyedCodec<>("RequiredSelfOrientation", new EnumCodec<>(BlockOrientation.class)), (c, v) -> c.requiredSelfOrientation = v, c -> c.requiredSelfOrientation)
            .documentation("Defines the required orientation for itself to establish a connection.").add()
            .append(new KeyedCodec<>("RequiredTargetRotation", new EnumCodec<>(BlockRotation.class)), (c, v) -> c.requiredTargetRotation = v, c -> c.requiredTargetRotation)
            .documentation("Defines the required target YAW rotation to establish a connection.").add()
            .append(new KeyedCodec<>("RequiredSelfRotation", new EnumCodec<>(BlockRotation.class)), (c, v) -> c.requiredSelfRotation = v, c -> c.requiredSelfRotation)
            .documentation("Defines the required self YAW rotation to establish a connection.").add()
            .build();


    /**
     * Compact form with one-letter keys that holds only connectsTo and speedMultiplier. Since no
     * key assigns the offset or the requirements, a decoded instance keeps connectPosition null
     * and the ALL/All defaults.
     */
    public static final BuilderCodec<KineticConnections> NETWORK_CODEC = BuilderCodec.builder(KineticConnections.class, KineticConnections::new)
            .append(new KeyedCodec<>("C", Codec.STRING), (c, v) -> c.connectsTo = v, c -> c.connectsTo)
            .documentation("Defines the connection key this connection can be attached to").add()
            .append(new KeyedCodec<>("S", Codec.FLOAT), (c, v) -> c.speedMultiplier = v, c -> c.speedMultiplier)
            .documentation("Defines the speed that the component will transmit to its valid connection. This value is not used if the component is receiving energy, only when transferring it").add()

            .build();
}
