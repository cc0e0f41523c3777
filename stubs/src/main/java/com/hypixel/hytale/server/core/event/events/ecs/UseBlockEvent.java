// Stand-in for the game server's API: fired on the entity that uses a block; Post after the use.
package com.hypixel.hytale.server.core.event.events.ecs;

import org.joml.Vector3i;

public abstract class UseBlockEvent {
  private final Vector3i targetBlock;

  protected UseBlockEvent(Vector3i targetBlock) {
    this.targetBlock = targetBlock;
  }

  public Vector3i getTargetBlock() { return targetBlock; }

  /** Fired once the block was used. */
  public static class Post extends UseBlockEvent {
    public Post(Vector3i targetBlock) {
      super(targetBlock);
    }
  }
}
