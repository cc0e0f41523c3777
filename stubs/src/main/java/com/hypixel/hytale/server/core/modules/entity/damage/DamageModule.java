// Stand-in for the game server's API: deals damage to entities.
package com.hypixel.hytale.server.core.modules.entity.damage;

import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.component.SystemGroup;
import com.hypixel.hytale.server.core.modules.entitystats.EntityStatMap;
import com.hypixel.hytale.server.core.modules.entitystats.asset.DefaultEntityStatTypes;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

/**
 * The damage systems run in the gather and inspect groups, in that order; then health falls, and an
 * entity at 0 health dies.
 */
public class DamageModule {
  private static final DamageModule INSTANCE = new DamageModule();

  private final SystemGroup<EntityStore> gatherDamageGroup = new SystemGroup<>(1);
  private final SystemGroup<EntityStore> inspectDamageGroup = new SystemGroup<>(2);

  public static DamageModule get() {
    return INSTANCE;
  }

  public SystemGroup<EntityStore> getGatherDamageGroup() {
    return gatherDamageGroup;
  }

  public SystemGroup<EntityStore> getInspectDamageGroup() {
    return inspectDamageGroup;
  }

  /** Deals the damage to the entity; returns the health left, or -1 when it has no health. */
  public float executeDamage(Ref<EntityStore> ref, Store<EntityStore> store, Damage damage) {
    store.invoke(ref, damage);
    EntityStatMap stats = store.getComponent(ref, EntityStatMap.getComponentType());
    if (stats == null || !ref.isValid()) {
      return -1;
    }
    int health = DefaultEntityStatTypes.getHealth();
    stats.subtractStatValue(health, damage.getAmount());
    float left = stats.getStatValue(health);
    if (left <= 0 && store.getComponent(ref, DeathComponent.getComponentType()) == null) {
      store.addComponent(ref, DeathComponent.getComponentType(),
          new DeathComponent());
    }
    return left;
  }
}
