/*
 * Maps one speed value to an array of positions, decoded from data with its codec; per the field
 * documentation, the positions are targeted when the speed matches. The class itself only stores,
 * copies and prints these values and does no matching.
 */
package org.ralnevio.plugin.protocol;

import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.codec.KeyedCodec;
import com.hypixel.hytale.codec.builder.BuilderCodec;
import com.hypixel.hytale.codec.codecs.array.ArrayCodec;
import com.hypixel.hytale.math.vector.Vector3iUtil;

import java.util.Arrays;

import javax.annotation.Nullable;

import org.joml.Vector3i;

public class SpeedPositionAssignment {
    protected float speed;
    /**
     * Held by reference: the constructor and setter store the caller's array without copying it.
     */
    protected Vector3i[] positions;

    public static final BuilderCodec<SpeedPositionAssignment> CODEC = BuilderCodec.builder(SpeedPositionAssignment.class, SpeedPositionAssignment::new)
            .append(new KeyedCodec<>("Speed", Codec.FLOAT), (i, d) -> i.speed = d, i -> i.speed)
            .documentation("Set the required speed to trigger the set positions when executing an action.").add()
            .append(new KeyedCodec<>("Positions", new ArrayCodec<>(Vector3iUtil.CODEC, Vector3i[]::new)), (i, d) -> i.positions = d, i -> i.positions)
            .documentation("Defines the positions to target based when the speed matches.").add()
            .build();

    protected SpeedPositionAssignment() {
    }

    public SpeedPositionAssignment(float speed, Vector3i[] positions) {
        this.speed = speed;
        this.positions = positions;
    }

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public Vector3i[] getPositions() {
        return positions;
    }

    public void setPositions(Vector3i[] positions) {
        this.positions = positions;
    }

    @Nullable
    @Override
    public SpeedPositionAssignment clone() {
        SpeedPositionAssignment clone = new SpeedPositionAssignment();
        clone.speed = this.speed;
        // The clone shares the same array, so replacing or changing an element through either
        // instance shows in both.
        clone.positions = this.positions;
        return clone;
    }

    @Override
    public String toString() {
        return "SpeedPositionAssignment{" +
                "speed=" + speed +
                ", positions=" + Arrays.toString(positions) +
                '}';
    }
}
