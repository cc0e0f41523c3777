package com.hypixel.hytale.server.core.entity.entities.player.hud;

import com.hypixel.hytale.server.core.universe.PlayerRef;

/** Stand-in (name invented): what Player.getHudManager() returns. */
public class HudManager {
  public void addCustomHud(PlayerRef playerRef, CustomUIHud hud) {}
  public void removeCustomHud(PlayerRef playerRef, String hudId) {}
}
