/*
 * Event object carrying the world and position of a conditional block placement. Both fields are
 * set once in the constructor and are read by OnConditionalBlockPlaceTrigger.
 */
package org.ralnevio.plugin.events;

import com.hypixel.hytale.event.IEvent;
import com.hypixel.hytale.server.core.universe.world.World;

import org.joml.Vector3i;

public class OnConditionalBlockPlaceEvent implements IEvent {

    private final World world;
    private final Vector3i triggerPosition;

    public OnConditionalBlockPlaceEvent(World world, Vector3i triggerPosition) {
        this.world = world;
        this.triggerPosition = triggerPosition;
    }

    public World getWorld() {
        return world;
    }

    public Vector3i getTriggerPosition() {
        return triggerPosition;
    }
}
