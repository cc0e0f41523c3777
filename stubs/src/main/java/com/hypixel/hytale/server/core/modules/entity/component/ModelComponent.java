package com.hypixel.hytale.server.core.modules.entity.component;

import com.hypixel.hytale.component.Component;
import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;
import com.hypixel.hytale.server.core.asset.type.model.config.Model;

public class ModelComponent implements Component<EntityStore> {
  public static ComponentType<EntityStore, ModelComponent> getComponentType() { return null; }
  private final Model model;
  public ModelComponent(Model model) { this.model = model; }
  @Override
  public ModelComponent clone() { return this; }
}
