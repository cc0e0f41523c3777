// Stand-in for the outside Creditor library, which no registry serves: logs a plug-in's setup and start.
package com.creditor;

import com.hypixel.hytale.logger.HytaleLogger;
import com.hypixel.hytale.server.core.plugin.JavaPlugin;

public final class Creditor {
  private static final HytaleLogger LOGGER = HytaleLogger.get("Creditor");

  private Creditor() {}

  public static void setup(JavaPlugin plugin) {
    log(plugin, "setup");
  }

  public static void start(JavaPlugin plugin) {
    log(plugin, "start");
  }

  private static void log(JavaPlugin plugin, String phase) {
    LOGGER.atInfo().log("%s %s: %s", plugin.getName(), plugin.getManifest().getVersion(), phase);
  }
}
