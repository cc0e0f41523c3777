package com.hypixel.hytale.server.core.modules.entity.component;

import com.hypixel.hytale.component.Component;
import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;


public class Intangible implements Component<EntityStore> {
  public static ComponentType<EntityStore, Intangible> getComponentType() { return null; }
  public static final Intangible INSTANCE = new Intangible();
  @Override
  public Intangible clone() { return this; }
}
