package com.hypixel.hytale.server.core.event.events.ecs;

import org.joml.Vector3i;

/** Stand-in: fired on the using entity when a block is used; Post after the use. */
public abstract class UseBlockEvent {
  private final Vector3i targetBlock;

  protected UseBlockEvent(Vector3i targetBlock) { this.targetBlock = targetBlock; }

  public Vector3i getTargetBlock() { return targetBlock; }

  public static class Post extends UseBlockEvent {
    public Post(Vector3i targetBlock) { super(targetBlock); }
  }
}
