// Stand-in for the game server's API: a custom hud of a player, known by its id; build() fills it.
package com.hypixel.hytale.server.core.entity.entities.player.hud;

import com.hypixel.hytale.server.core.ui.builder.UICommandBuilder;
import com.hypixel.hytale.server.core.universe.PlayerRef;

public abstract class CustomUIHud {
  private final String id;

  protected CustomUIHud(PlayerRef playerRef, String id) {
    this.id = id;
  }

  public String getId() {
    return id;
  }

  protected abstract void build(UICommandBuilder commandBuilder);
}
