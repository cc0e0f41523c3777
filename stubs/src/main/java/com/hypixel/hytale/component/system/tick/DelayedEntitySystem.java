// Stand-in for the game server's API: an entity ticking system that runs at its interval.
package com.hypixel.hytale.component.system.tick;

public abstract class DelayedEntitySystem<ECS_TYPE> extends EntityTickingSystem<ECS_TYPE> {
  private final float intervalSec;

  protected DelayedEntitySystem(float intervalSec) {
    this.intervalSec = intervalSec;
  }

  public float getIntervalSec() {
    return intervalSec;
  }
}
