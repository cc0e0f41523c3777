// Stand-in for the game server's API: the component that marks an entity as a player, with its game mode, huds and page.
package com.hypixel.hytale.server.core.entity.entities;

import com.hypixel.hytale.component.Component;
import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.protocol.GameMode;
import com.hypixel.hytale.server.core.entity.entities.player.hud.HudManager;
import com.hypixel.hytale.server.core.entity.entities.player.pages.PageManager;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

public class Player implements Component<EntityStore> {
  private final PlayerRef playerRef;
  private final HudManager hudManager = new HudManager();
  private final PageManager pageManager = new PageManager();
  private GameMode gameMode = GameMode.Adventure;

  public Player(PlayerRef playerRef) {
    this.playerRef = playerRef;
  }

  public static ComponentType<EntityStore, Player> getComponentType() {
    return EntityStore.REGISTRY.getComponentType(Player.class);
  }

  public PlayerRef getPlayerRef() {
    return playerRef;
  }

  /** Adventure when the player joins. */
  public GameMode getGameMode() {
    return gameMode;
  }

  public void setGameMode(GameMode gameMode) {
    this.gameMode = gameMode;
  }

  /** The world of the player's entity, or null while it is in none. */
  public World getWorld() {
    Ref<EntityStore> ref = playerRef.getReference();
    return ref != null && ref.isValid() ? ref.getStore().getExternalData().getWorld() : null;
  }

  public HudManager getHudManager() {
    return hudManager;
  }

  public PageManager getPageManager() {
    return pageManager;
  }

  @Override
  public Player clone() {
    return this;
  }
}
