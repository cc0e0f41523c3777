// Stand-in for the game server's API: the model of an entity in the form that is saved.
package com.hypixel.hytale.server.core.modules.entity.component;

import com.hypixel.hytale.component.Component;
import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.server.core.asset.type.model.config.Model;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

public class PersistentModel implements Component<EntityStore> {
  /** Entities are not saved here, so the model is not kept. */
  public PersistentModel(Model.Reference reference) {}

  public static ComponentType<EntityStore, PersistentModel> getComponentType() {
    return EntityStore.REGISTRY.getComponentType(PersistentModel.class);
  }

  @Override
  public PersistentModel clone() {
    return this;
  }
}
