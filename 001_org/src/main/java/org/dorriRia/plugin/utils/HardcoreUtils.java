package org.dorriRia.plugin.utils;

import com.hypixel.hytale.component.CommandBuffer;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.server.core.universe.Universe;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import javax.annotation.Nullable;

import org.dorriRia.plugin.interfaces.AccumulatedDamageInterface;
import org.dorriRia.plugin.registry.HardcoreConfig;
import org.dorriRia.plugin.resources.AccumulatedDamageComponent;
import org.dorriRia.plugin.resources.AccumulatedDamageResource;

/** Helpers shared by the damage systems and the command. */
public final class HardcoreUtils {

  private HardcoreUtils() {}

  /**
   * The total that applies to the entity: the universe resource when damage is global, otherwise
   * the entity's own component, or null when it has none yet.
   */
  @Nullable
  public static AccumulatedDamageInterface getAccumulatedDamageComponent(
      HardcoreConfig config, CommandBuffer<EntityStore> commandBuffer, Ref<EntityStore> ref) {
    if (config.isGlobalDamage()) {
      return Universe.get().getResource(AccumulatedDamageResource.getResourceType());
    }
    return commandBuffer.getComponent(ref, AccumulatedDamageComponent.getComponentType());
  }

  /**
   * Grows by one for each ScaleAmount accumulated: with ScaleAmount 100, 100 accumulated gives 2x
   * damage and 200 gives 3x.
   */
  public static float getAccumulationMultiplier(HardcoreConfig config, float accumulatedDamage) {
    return 1.0f + accumulatedDamage / config.getScaleAmount();
  }
}
