// Stand-in for the game server's API: an entity that is removed once its time is up.
package com.hypixel.hytale.server.core.modules.entity;

import com.hypixel.hytale.component.Component;
import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

/** Dropped items carry one; DespawnSystem counts it down. */
public class DespawnComponent implements Component<EntityStore> {
  /** How long a dropped item lies before it goes: five minutes. */
  public static final float ITEM_LIFETIME_SECONDS = 300;

  private float secondsLeft;

  public DespawnComponent(float secondsLeft) {
    this.secondsLeft = secondsLeft;
  }

  public static ComponentType<EntityStore, DespawnComponent> getComponentType() {
    return EntityStore.REGISTRY.getComponentType(DespawnComponent.class);
  }

  /** Counts the time down; true once it is up. */
  public boolean tick(float dt) {
    secondsLeft -= dt;
    return secondsLeft <= 0;
  }

  @Override
  public DespawnComponent clone() {
    return new DespawnComponent(secondsLeft);
  }
}
