/*
 * Bundles a block position, a KineticConnections value and a KineticComponent into one record that
 * its codec can encode. Each of the four public constructors fills two or three of the fields and
 * sets the rest to null, so any getter may return null and callers must check before use. The
 * codec writes all three fields under short keys and hides each of them from UI display.
 */
package org.ralnevio.plugin.protocol;

import com.hypixel.hytale.codec.KeyedCodec;
import com.hypixel.hytale.codec.builder.BuilderCodec;
import com.hypixel.hytale.codec.schema.metadata.ui.UIDisplayMode;
import com.hypixel.hytale.math.vector.Vector3iUtil;

import org.joml.Vector3i;
import org.ralnevio.plugin.components.KineticComponent;

/**
 * Represents a neighboring kinetic block, described by its position, its connection and its kinetic component.
 */
public class KineticNeighbor {
    protected Vector3i position;
    protected KineticConnections connection;
    protected KineticComponent component;

    /**
     * Has no body, so every field starts null. The codec uses it as its factory and then assigns
     * the decoded values.
     */
    private KineticNeighbor() {
    }

    /**
     * Each entry pairs a key with a field setter and getter. Connection and component use their
     * types' NETWORK_CODEC, and every entry is marked hidden for UI display.
     */
    public static final BuilderCodec<KineticNeighbor> CODEC = BuilderCodec.builder(KineticNeighbor.class, KineticNeighbor::new)
            .append(new KeyedCodec<>("P", Vector3iUtil.CODEC), (o, v) -> o.position = v, o -> o.position).metadata(UIDisplayMode.HIDDEN).add()
            .append(new KeyedCodec<>("C", KineticConnections.NETWORK_CODEC), (o, v) -> o.connection = v, o -> o.connection).metadata(UIDisplayMode.HIDDEN).add()
            .append(new KeyedCodec<>("K", KineticComponent.NETWORK_CODEC), (o, v) -> o.component = v, o -> o.component).metadata(UIDisplayMode.HIDDEN).add()
            .build();

    public KineticNeighbor(Vector3i position, KineticConnections connection) {
        this.position = position;
        this.connection = connection;
        this.component = null;
    }

    public KineticNeighbor(Vector3i position, KineticComponent component) {
        this.position = position;
        this.connection = null;
        this.component = component;
    }

    /**
     * The only constructor that leaves position null, for neighbors known by connection and
     * component alone.
     */
    public KineticNeighbor(KineticConnections connection, KineticComponent component) {
        this.position = null;
        this.connection = connection;
        this.component = component;
    }

    public KineticNeighbor(Vector3i position, KineticConnections connection, KineticComponent component) {
        this.position = position;
        this.connection = connection;
        this.component = component;
    }

    public Vector3i getPosition() {
        return position;
    }

    public void setPosition(Vector3i position) {
        this.position = position;
    }

    public KineticConnections getConnection() {
        return connection;
    }

    public void setConnection(KineticConnections connection) {
        this.connection = connection;
    }

    public KineticComponent getComponent() {
        return component;
    }

    public void setComponent(KineticComponent component) {
        this.component = component;
    }

    @Override
    public String toString() {
        return "KineticNeighbor{" +
                "position=" + position +
                ", connection=" + connection +
                ", component=" + component +
                '}';
    }
}
