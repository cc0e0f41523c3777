// Stand-in for the game server's API: the custom huds that a player sees, by id.
package com.hypixel.hytale.server.core.entity.entities.player.hud;

import com.hypixel.hytale.server.core.ui.builder.UICommandBuilder;
import com.hypixel.hytale.server.core.universe.PlayerRef;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * What Player.getHudManager() returns. Nothing is drawn: a hud prints what its UICommandBuilder
 * appends and sets when it is shown or changes, and prints that it is removed.
 */
public class HudManager {
  /** The commands of each shown hud, by hud id. */
  private final Map<String, List<String>> shown = new LinkedHashMap<>();

  /** Shows the hud, replacing one of the same id; prints its commands unless they are unchanged. */
  public void addCustomHud(PlayerRef playerRef, CustomUIHud hud) {
    UICommandBuilder builder = new UICommandBuilder();
    hud.build(builder);
    List<String> commands = builder.getCommands();
    List<String> before = shown.put(hud.getId(), commands);
    if (commands.equals(before)) {
      return;
    }
    String prefix = "[hud " + playerRef.getUsername() + " " + hud.getId() + "] ";
    System.out.println(prefix + (before == null ? "shown" : "updated"));
    commands.forEach(command -> System.out.println(prefix + command));
  }

  /** Removes the hud of that id, if it is shown, and prints so. */
  public void removeCustomHud(PlayerRef playerRef, String hudId) {
    if (shown.remove(hudId) != null) {
      System.out.println("[hud " + playerRef.getUsername() + " " + hudId + "] removed");
    }
  }

  /** The commands of each shown hud, by hud id. */
  public Map<String, List<String>> getShownHuds() {
    return Collections.unmodifiableMap(new LinkedHashMap<>(shown));
  }
}
