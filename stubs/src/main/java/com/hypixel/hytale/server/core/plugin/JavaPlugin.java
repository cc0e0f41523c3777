// Stand-in for the game server's API: the base class of a plug-in, with its registries.
package com.hypixel.hytale.server.core.plugin;

import com.hypixel.hytale.component.ComponentRegistryProxy;
import com.hypixel.hytale.logger.HytaleLogger;
import com.hypixel.hytale.server.core.universe.world.storage.ChunkStore;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.nio.file.Path;

public abstract class JavaPlugin {
  private final JavaPluginInit init;
  private final HytaleLogger logger;
  private final ComponentRegistryProxy<EntityStore> entityStoreRegistry =
      new ComponentRegistryProxy<>(EntityStore.REGISTRY);
  private final ComponentRegistryProxy<ChunkStore> chunkStoreRegistry =
      new ComponentRegistryProxy<>(ChunkStore.REGISTRY);

  protected JavaPlugin(JavaPluginInit init) {
    this.init = init;
    this.logger = HytaleLogger.get(init.getManifest().getName());
  }

  public PluginManifest getManifest() {
    return init.getManifest();
  }

  public String getName() {
    return init.getManifest().getName();
  }

  /** The root of the plug-in's jar or folder, which is its asset pack. */
  public Path getPackRoot() {
    return init.getRoot();
  }

  public HytaleLogger getLogger() {
    return logger;
  }

  public Path getDataDirectory() {
    return init.getDataDirectory();
  }

  public ComponentRegistryProxy<EntityStore> getEntityStoreRegistry() {
    return entityStoreRegistry;
  }

  public ComponentRegistryProxy<ChunkStore> getChunkStoreRegistry() {
    return chunkStoreRegistry;
  }

  protected void setup() {}

  protected void start() {}

  protected void shutdown() {}
}
