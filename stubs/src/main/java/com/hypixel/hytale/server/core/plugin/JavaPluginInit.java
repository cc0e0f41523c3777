// Stand-in for the game server's API: what the server hands a plug-in's constructor.
package com.hypixel.hytale.server.core.plugin;

import java.nio.file.Path;

public class JavaPluginInit {
  private final PluginManifest manifest;
  private final Path root;
  private final Path dataDirectory;

  public JavaPluginInit(PluginManifest manifest, Path root, Path dataDirectory) {
    this.manifest = manifest;
    this.root = root;
    this.dataDirectory = dataDirectory;
  }

  public PluginManifest getManifest() {
    return manifest;
  }

  /** The root of the plug-in's jar or folder. */
  public Path getRoot() {
    return root;
  }

  public Path getDataDirectory() {
    return dataDirectory;
  }
}
