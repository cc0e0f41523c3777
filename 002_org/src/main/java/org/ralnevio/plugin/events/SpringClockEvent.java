/*
 * Carries the world and the block position where a spring clock fired, for handlers such as
 * SpringClockTrigger; both fields are set once in the constructor and only read after that.
 */
package org.ralnevio.plugin.events;

import com.hypixel.hytale.event.IEvent;
import com.hypixel.hytale.server.core.universe.world.World;

import org.joml.Vector3i;

public class SpringClockEvent implements IEvent {
    private final World world;
    private final Vector3i triggerPosition;

    public SpringClockEvent(World world, Vector3i triggerPosition) {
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
