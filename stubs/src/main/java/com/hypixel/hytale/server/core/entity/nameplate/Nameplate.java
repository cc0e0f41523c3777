// Stand-in for the game server's API: the name shown above an entity.
package com.hypixel.hytale.server.core.entity.nameplate;

import com.hypixel.hytale.component.Component;
import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

public class Nameplate implements Component<EntityStore> {
  private final String text;

  public Nameplate(String text) {
    this.text = text;
  }

  public static ComponentType<EntityStore, Nameplate> getComponentType() {
    return EntityStore.REGISTRY.getComponentType(Nameplate.class);
  }

  public String getText() {
    return text;
  }

  @Override
  public Nameplate clone() {
    return new Nameplate(text);
  }
}
