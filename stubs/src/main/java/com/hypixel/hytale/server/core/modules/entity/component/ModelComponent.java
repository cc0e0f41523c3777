// Stand-in for the game server's API: the model an entity is shown with.
package com.hypixel.hytale.server.core.modules.entity.component;

import com.hypixel.hytale.component.Component;
import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.server.core.asset.type.model.config.Model;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

public class ModelComponent implements Component<EntityStore> {
  private final Model model;

  public ModelComponent(Model model) {
    this.model = model;
  }

  public static ComponentType<EntityStore, ModelComponent> getComponentType() {
    return EntityStore.REGISTRY.getComponentType(ModelComponent.class);
  }

  public Model getModel() {
    return model;
  }

  @Override
  public ModelComponent clone() {
    return new ModelComponent(model);
  }
}
