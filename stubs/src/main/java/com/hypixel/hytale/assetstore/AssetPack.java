// Stand-in for the game server's API: a pack of assets, the folder or jar that holds Server/.
package com.hypixel.hytale.assetstore;

import java.nio.file.Path;

public class AssetPack {
  private final String name;
  private final Path root;

  public AssetPack(String name, Path root) {
    this.name = name;
    this.root = root;
  }

  public String getName() {
    return name;
  }

  /** The pack's root, which holds manifest.json and Server/. */
  public Path getRoot() {
    return root;
  }

  @Override
  public String toString() {
    return name;
  }
}
