/*
 * Defines an axis-aligned box by two corner offsets relative to a block, and tests whether a world
 * position lies inside it. isInsideZone turns both offsets into world coordinates with
 * BlockUtil.getWorldPosition, using the block coordinates it is given. It then checks each axis
 * between the smaller and larger corner value, so the corners can be stored in either order.
 */
package org.ralnevio.plugin.protocol;

import com.hypixel.hytale.codec.KeyedCodec;
import com.hypixel.hytale.codec.builder.BuilderCodec;
import com.hypixel.hytale.math.vector.Vector3dUtil;

import javax.annotation.Nullable;

import org.joml.Vector3d;
import org.ralnevio.plugin.util.BlockUtil;

public class WorldBox {
    protected Vector3d boxStartPosition;
    protected Vector3d boxEndPosition;

    public static final BuilderCodec<WorldBox> CODEC = BuilderCodec.builder(WorldBox.class, WorldBox::new)
            .append(new KeyedCodec<>("BoxStartPosition", Vector3dUtil.CODEC), (i, d) -> i.boxStartPosition = d, i -> i.boxStartPosition)
            .documentation("Defines the start relative position for the box").add()
            .append(new KeyedCodec<>("BoxEndPosition", Vector3dUtil.CODEC), (i, d) -> i.boxEndPosition = d, i -> i.boxEndPosition)
            .documentation("Defines the end relative position for the box").add()
            .build();

    protected WorldBox() {
    }

    public WorldBox(Vector3d boxStartPosition, Vector3d boxEndPosition) {
        this.boxStartPosition = boxStartPosition;
        this.boxEndPosition = boxEndPosition;
    }

    /**
     * Bounds are inclusive on every axis. For example, if the corners resolve to (12, 64, 5) and
     * (10, 66, 7), a position with x 12.0 passes the x test, while x 12.5 fails it, as does y
     * 63.9.
     */
    public boolean isInsideZone(int x, int y, int z, Vector3d position) {
        Vector3d worldStartPosition = BlockUtil.getWorldPosition(x, y, z, getBoxStartPosition());
        Vector3d worldEndPosition = BlockUtil.getWorldPosition(x, y, z, getBoxEndPosition());
        boolean valid = true;

        // The else-if chain stops at the first axis out of range; the result is the same as
        // testing all three.
        if (position.x < Math.min(worldStartPosition.x, worldEndPosition.x) || position.x > Math.max(worldStartPosition.x, worldEndPosition.x)) {
            valid = false;
        } else if (position.y < Math.min(worldStartPosition.y, worldEndPosition.y) || position.y > Math.max(worldStartPosition.y, worldEndPosition.y)) {
            valid = false;
        } else if (position.z < Math.min(worldStartPosition.z, worldEndPosition.z) || position.z > Math.max(worldStartPosition.z, worldEndPosition.z)) {
            valid = false;
        }

        return valid;
    }

    public Vector3d getBoxStartPosition() {
        return boxStartPosition;
    }

    public void setBoxStartPosition(Vector3d boxStartPosition) {
        this.boxStartPosition = boxStartPosition;
    }

    public Vector3d getBoxEndPosition() {
        return boxEndPosition;
    }

    public void setBoxEndPosition(Vector3d boxEndPosition) {
        this.boxEndPosition = boxEndPosition;
    }

    @Nullable
    @Override
    public WorldBox clone() {
        WorldBox clone = new WorldBox();
        // Both corner vectors are shared with the original, so changing one through either
        // instance moves the box for both.
        clone.boxStartPosition = this.boxStartPosition;
        clone.boxEndPosition = this.boxEndPosition;
        return clone;
    }

    @Override
    public String toString() {
        return "WorldBox{" +
                "boxStartPosition=" + boxStartPosition +
                ", boxEndPosition=" + boxEndPosition +
                '}';
    }
}
