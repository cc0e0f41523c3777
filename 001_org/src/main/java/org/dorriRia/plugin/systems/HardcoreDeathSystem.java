package org.dorriRia.plugin.systems;

import com.hypixel.hytale.component.AddReason;
import com.hypixel.hytale.component.CommandBuffer;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.RemoveReason;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.component.query.Query;
import com.hypixel.hytale.component.system.RefSystem;
import com.hypixel.hytale.server.core.entity.entities.Player;
import com.hypixel.hytale.server.core.modules.entity.damage.DeathComponent;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import javax.annotation.Nonnull;

import org.dorriRia.plugin.interfaces.AccumulatedDamageInterface;
import org.dorriRia.plugin.registry.HardcoreConfig;
import org.dorriRia.plugin.utils.HardcoreUtils;

/**
 * With ResetOnDeath, a player's death resets the total that applies to them: the universe total
 * when damage is global, so everyone starts over, otherwise that player's own.
 */
public class HardcoreDeathSystem extends RefSystem<EntityStore> {

  @Override
  public void onEntityAdded(@Nonnull Ref<EntityStore> ref, @Nonnull AddReason reason,
      @Nonnull Store<EntityStore> store, @Nonnull CommandBuffer<EntityStore> commandBuffer) {
    HardcoreConfig config = HardcoreConfig.get();
    if (!config.isResetOnDeath()) {
      return;
    }
    AccumulatedDamageInterface accumulatedDamage =
        HardcoreUtils.getAccumulatedDamageComponent(config, commandBuffer, ref);
    if (accumulatedDamage != null) {
      accumulatedDamage.resetAccumulatedDamage();
    }
  }

  @Override
  public void onEntityRemove(@Nonnull Ref<EntityStore> ref, @Nonnull RemoveReason reason,
      @Nonnull Store<EntityStore> store, @Nonnull CommandBuffer<EntityStore> commandBuffer) {}

  @Override
  public Query<EntityStore> getQuery() {
    // A player enters this query when the DeathComponent is added, that is when they die.
    return Query.and(Player.getComponentType(), DeathComponent.getComponentType());
  }
}
