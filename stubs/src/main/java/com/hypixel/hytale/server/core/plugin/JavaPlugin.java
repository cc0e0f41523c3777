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

  public com.hypixel.hytale.server.core.command.system.CommandRegistry getCommandRegistry() {
    return null;
  }
  public com.hypixel.hytale.assetstore.AssetRegistryProxy getAssetRegistry() {
    return null;
  }
  public com.hypixel.hytale.event.EventRegistry getEventRegistry() {
    return null;
  }
  /** Where the plug-in registers its own types of a type-dispatching codec (here: the codec itself). */
  public <K, T extends com.hypixel.hytale.assetstore.JsonAsset<K>> com.hypixel.hytale.assetstore.codec.AssetCodecMapCodec<K, T> getCodecRegistry(
      com.hypixel.hytale.assetstore.codec.AssetCodecMapCodec<K, T> codec) {
    return codec;
  }
  protected void setup() {}

  protected void start() {}

  protected void shutdown() {}
}
