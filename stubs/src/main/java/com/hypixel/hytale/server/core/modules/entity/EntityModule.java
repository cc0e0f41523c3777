// Stand-in for the game server's API: the entity components, systems and assets that the server brings.
package com.hypixel.hytale.server.core.modules.entity;

import com.hypixel.hytale.assetstore.AssetRegistry;
import com.hypixel.hytale.assetstore.map.DefaultAssetMap;
import com.hypixel.hytale.math.vector.Rotation3f;
import com.hypixel.hytale.server.core.asset.HytaleAssetStore;
import com.hypixel.hytale.server.core.asset.type.item.config.Item;
import com.hypixel.hytale.server.core.asset.type.model.config.ModelAsset;
import com.hypixel.hytale.server.core.entity.UUIDComponent;
import com.hypixel.hytale.server.core.inventory.InventoryComponent;
import com.hypixel.hytale.server.core.modules.entity.component.EntityScaleComponent;
import com.hypixel.hytale.server.core.modules.entity.component.Intangible;
import com.hypixel.hytale.server.core.modules.entity.component.ModelComponent;
import com.hypixel.hytale.server.core.modules.entity.component.PersistentModel;
import com.hypixel.hytale.server.core.modules.entity.component.TransformComponent;
import com.hypixel.hytale.server.core.modules.entity.item.ItemComponent;
import com.hypixel.hytale.server.core.modules.entity.item.ItemEntitySystem;
import com.hypixel.hytale.server.core.modules.entity.item.PreventPickup;
import com.hypixel.hytale.server.core.modules.entity.tracker.NetworkId;
import com.hypixel.hytale.server.core.modules.physics.PhysicsSystem;
import com.hypixel.hytale.server.core.modules.physics.component.Velocity;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.util.UUID;

import org.joml.Vector3d;

public final class EntityModule {
  private EntityModule() {}

  /**
   * Registers the entity components, then the systems in the order they run each tick (physics,
   * dropped items, despawning, the spawn log), and the asset stores of items (Item/Items) and
   * models (Models).
   */
  public static void registerBuiltins() {
    EntityStore.REGISTRY.registerComponent(TransformComponent.class, () -> new TransformComponent(new Vector3d(), Rotation3f.ZERO));
    EntityStore.REGISTRY.registerComponent(Velocity.class, Velocity::new);
    EntityStore.REGISTRY.registerComponent(UUIDComponent.class, () -> new UUIDComponent(UUID.randomUUID()));
    EntityStore.REGISTRY.registerComponent(NetworkId.class, () -> null);
    EntityStore.REGISTRY.registerComponent(ItemComponent.class, () -> null);
    EntityStore.REGISTRY.registerComponent(PreventPickup.class, PreventPickup::new);
    EntityStore.REGISTRY.registerComponent(DespawnComponent.class, () -> new DespawnComponent(DespawnComponent.ITEM_LIFETIME_SECONDS));
    EntityStore.REGISTRY.registerComponent(Intangible.class, () -> Intangible.INSTANCE);
    EntityStore.REGISTRY.registerComponent(EntityScaleComponent.class, () -> new EntityScaleComponent(1));
    EntityStore.REGISTRY.registerComponent(ModelComponent.class, () -> null);
    EntityStore.REGISTRY.registerComponent(PersistentModel.class, () -> null);
    EntityStore.REGISTRY.registerComponent(InventoryComponent.Hotbar.class, InventoryComponent.Hotbar::new);
    EntityStore.REGISTRY.registerComponent(InventoryComponent.Storage.class, InventoryComponent.Storage::new);
    EntityStore.REGISTRY.registerComponent(InventoryComponent.Backpack.class, InventoryComponent.Backpack::new);
    EntityStore.REGISTRY.registerComponent(InventoryComponent.Armor.class, InventoryComponent.Armor::new);
    EntityStore.REGISTRY.registerSystem(new PhysicsSystem());
    EntityStore.REGISTRY.registerSystem(new ItemEntitySystem());
    EntityStore.REGISTRY.registerSystem(new DespawnSystem());
    EntityStore.REGISTRY.registerSystem(new SpawnLogSystem());
    AssetRegistry.register(HytaleAssetStore.builder(Item.class, new DefaultAssetMap<>())
        .setPath("Item/Items").setCodec(Item.CODEC).build());
    AssetRegistry.register(HytaleAssetStore.builder(ModelAsset.class, new DefaultAssetMap<>())
        .setPath("Models").setCodec(ModelAsset.CODEC).build());
  }
}
