// Replacement for the outside Creditor library, which no registry serves: it is told of a
// plug-in's setup and start phases and logs each of them with the plug-in's name and version.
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
