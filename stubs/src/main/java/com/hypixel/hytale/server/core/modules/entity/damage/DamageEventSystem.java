// Stand-in for the game server's API: a system that handles the damage dealt to an entity.
package com.hypixel.hytale.server.core.modules.entity.damage;

import com.hypixel.hytale.component.system.EntityEventSystem;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

public abstract class DamageEventSystem extends EntityEventSystem<EntityStore, Damage> {
  protected DamageEventSystem() {
    super(Damage.class);
  }
}
