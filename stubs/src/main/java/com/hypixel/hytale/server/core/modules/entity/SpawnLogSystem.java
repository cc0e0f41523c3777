// Stand-in for the game server's API: prints each entity (not a player) that appears in or leaves a world.
package com.hypixel.hytale.server.core.modules.entity;

import com.hypixel.hytale.component.AddReason;
import com.hypixel.hytale.component.CommandBuffer;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.RemoveReason;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.component.query.Query;
import com.hypixel.hytale.component.system.RefSystem;
import com.hypixel.hytale.server.core.entity.entities.Player;
import com.hypixel.hytale.server.core.inventory.ItemStack;
import com.hypixel.hytale.server.core.modules.entity.component.ModelComponent;
import com.hypixel.hytale.server.core.modules.entity.component.TransformComponent;
import com.hypixel.hytale.server.core.modules.entity.item.ItemComponent;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import org.joml.Vector3d;

public class SpawnLogSystem extends RefSystem<EntityStore> {
  @Override
  public Query<EntityStore> getQuery() {
    return Query.and(TransformComponent.getComponentType(), Query.not(Player.getComponentType()));
  }

  @Override
  public void onEntityAdded(Ref<EntityStore> ref, AddReason reason, Store<EntityStore> store,
      CommandBuffer<EntityStore> commandBuffer) {
    System.out.println("entity #" + ref.getIndex() + " spawned: " + describe(store, ref));
  }

  @Override
  public void onEntityRemove(Ref<EntityStore> ref, RemoveReason reason, Store<EntityStore> store,
      CommandBuffer<EntityStore> commandBuffer) {
    System.out.println("entity #" + ref.getIndex() + " removed: " + describe(store, ref));
  }

  /**
   * "item Wood_Trunk x3 at 1.50 2.00 3.50", "model Cow at ...", "player Alice at ..." or
   * "entity at ...", with the item's delays and PreventPickup when it has them.
   */
  public static String describe(Store<EntityStore> store, Ref<EntityStore> ref) {
    StringBuilder text = new StringBuilder();
    ItemComponent item = store.getComponent(ref, ItemComponent.getComponentType());
    ModelComponent model = store.getComponent(ref, ModelComponent.getComponentType());
    Player player = store.getComponent(ref, Player.getComponentType());
    if (player != null) {
      text.append("player ").append(player.getPlayerRef().getUsername());
    } else if (item != null) {
      ItemStack stack = item.getItemStack();
      text.append("item ").append(stack == null ? "(taken)" : stack);
    } else if (model != null) {
      text.append("model ").append(model.getModel().getAssetId());
    } else {
      text.append("entity");
    }
    TransformComponent transform = store.getComponent(ref, TransformComponent.getComponentType());
    if (transform != null) {
      Vector3d position = transform.getPosition();
      text.append(String.format(" at %.2f %.2f %.2f", position.x, position.y, position.z));
    }
    return text.toString();
  }
}
