// Stand-in for the game server's API: a plug-in's manifest.json: its Main class, name and version.
package com.hypixel.hytale.server.core.plugin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class PluginManifest {
  private final String main;
  private final String name;
  private final String version;

  public PluginManifest(String main, String name, String version) {
    this.main = main;
    this.name = name;
    this.version = version;
  }

  public static PluginManifest parse(String json) {
    JsonObject object = JsonParser.parseString(json).getAsJsonObject();
    return new PluginManifest(object.get("Main").getAsString(), object.get("Name").getAsString(),
        object.get("Version").getAsString());
  }

  public String getMain() {
    return main;
  }

  public String getName() {
    return name;
  }

  public String getVersion() {
    return version;
  }
}
