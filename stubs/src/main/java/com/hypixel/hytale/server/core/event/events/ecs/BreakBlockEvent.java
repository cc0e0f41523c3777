// Stand-in for the game server's API: fired on the breaking entity (EntityStore) before a block breaks; cancellable.
package com.hypixel.hytale.server.core.event.events.ecs;

import org.joml.Vector3i;

public class BreakBlockEvent {
  private final Vector3i targetBlock;
  private boolean cancelled;

  public BreakBlockEvent(Vector3i targetBlock) {
    this.targetBlock = targetBlock;
  }

  public Vector3i getTargetBlock() { return targetBlock; }
  public boolean isCancelled() { return cancelled; }
  /** A cancelled break leaves the block as it is. */
  public void setCancelled(boolean cancelled) { this.cancelled = cancelled; }
}
