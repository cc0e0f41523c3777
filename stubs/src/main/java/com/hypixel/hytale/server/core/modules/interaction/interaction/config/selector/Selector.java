package com.hypixel.hytale.server.core.modules.interaction.interaction.config.selector;

import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;
import java.util.function.Consumer;
import java.util.function.Predicate;
import org.joml.Vector3d;

public class Selector {
  /** Calls consumer with each entity within radius of position that passes filter (null = all). */
  public static void selectNearbyEntities(Store<EntityStore> store, Vector3d position, double radius,
      Consumer<Ref<EntityStore>> consumer, Predicate<Ref<EntityStore>> filter) {}
}
