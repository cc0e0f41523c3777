// Stand-in for the game server's API: runs once per store each time its interval has passed.
package com.hypixel.hytale.component.system;

import com.hypixel.hytale.component.Store;

public abstract class DelayedSystem<ECS_TYPE> implements ISystem<ECS_TYPE> {
  private final float intervalSec;

  protected DelayedSystem(float intervalSec) {
    this.intervalSec = intervalSec;
  }

  public float getIntervalSec() {
    return intervalSec;
  }

  public abstract void delayedTick(float dt, int systemIndex, Store<ECS_TYPE> store);
}
