// Stand-in for the game server's API: the component that marks an entity as a player.
package com.hypixel.hytale.server.core.entity.entities;

import com.hypixel.hytale.component.Component;
import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.server.core.Message;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

public class Player implements Component<EntityStore> {
  private final PlayerRef playerRef;

  public Player(PlayerRef playerRef) {
    this.playerRef = playerRef;
  }

  public static ComponentType<EntityStore, Player> getComponentType() {
    return EntityStore.REGISTRY.getComponentType(Player.class);
  }

  public PlayerRef getPlayerRef() {
    return playerRef;
  }

  public com.hypixel.hytale.protocol.GameMode getGameMode() {
    return null;
  }
  public com.hypixel.hytale.server.core.universe.world.World getWorld() {
    return null;
  }
  public com.hypixel.hytale.server.core.entity.entities.player.hud.HudManager getHudManager() {
    return null;
  }
  public com.hypixel.hytale.server.core.entity.entities.player.pages.PageManager getPageManager() {
    return null;
  }
  public void sendMessage(Message message) {
    playerRef.sendMessage(message);
  }

  @Override
  public Player clone() {
    return this;
  }
}
