// Stand-in for the game server's API: picks the entities that an interaction or machine reaches.
package com.hypixel.hytale.server.core.modules.interaction.interaction.config.selector;

import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.server.core.modules.entity.component.TransformComponent;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.util.function.Consumer;
import java.util.function.Predicate;

import org.joml.Vector3d;

public class Selector {
  /**
   * Calls the consumer with each entity whose position (TransformComponent) lies within the
   * radius of the position and that passes the filter (null: every entity), in store order.
   */
  public static void selectNearbyEntities(Store<EntityStore> store, Vector3d position, double radius,
      Consumer<Ref<EntityStore>> consumer, Predicate<Ref<EntityStore>> filter) {
    for (Ref<EntityStore> ref : store.getEntities(TransformComponent.getComponentType())) {
      TransformComponent transform = store.getComponent(ref, TransformComponent.getComponentType());
      if (transform.getPosition() != null && transform.getPosition().distance(position) <= radius
          && (filter == null || filter.test(ref))) {
        consumer.accept(ref);
      }
    }
  }
}
