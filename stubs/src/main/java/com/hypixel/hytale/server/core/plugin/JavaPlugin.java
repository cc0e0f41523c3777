// Stand-in for the game server's API: the base class of a plug-in, with its registries.
package com.hypixel.hytale.server.core.plugin;

import com.hypixel.hytale.assetstore.AssetRegistryProxy;
import com.hypixel.hytale.assetstore.JsonAsset;
import com.hypixel.hytale.assetstore.codec.AssetCodecMapCodec;
import com.hypixel.hytale.component.ComponentRegistryProxy;
import com.hypixel.hytale.event.EventRegistry;
import com.hypixel.hytale.server.core.command.system.CommandRegistry;
import com.hypixel.hytale.server.core.universe.world.storage.ChunkStore;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.nio.file.Path;

public abstract class JavaPlugin {
  private final JavaPluginInit init;
  private final ComponentRegistryProxy<EntityStore> entityStoreRegistry =
      new ComponentRegistryProxy<>(EntityStore.REGISTRY);
  private final ComponentRegistryProxy<ChunkStore> chunkStoreRegistry =
      new ComponentRegistryProxy<>(ChunkStore.REGISTRY);
  private final CommandRegistry commandRegistry = new CommandRegistry();
  private final AssetRegistryProxy assetRegistry = new AssetRegistryProxy();
  private final EventRegistry eventRegistry = new EventRegistry();

  protected JavaPlugin(JavaPluginInit init) {
    this.init = init;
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

  public Path getDataDirectory() {
    return init.getDataDirectory();
  }

  public ComponentRegistryProxy<EntityStore> getEntityStoreRegistry() {
    return entityStoreRegistry;
  }

  public ComponentRegistryProxy<ChunkStore> getChunkStoreRegistry() {
    return chunkStoreRegistry;
  }

  /** Where the plug-in registers its commands (into the server's CommandManager). */
  public CommandRegistry getCommandRegistry() {
    return commandRegistry;
  }

  /** Where the plug-in registers its asset stores (into AssetRegistry). */
  public AssetRegistryProxy getAssetRegistry() {
    return assetRegistry;
  }

  /** Where the plug-in registers its event listeners (on the server's event bus). */
  public EventRegistry getEventRegistry() {
    return eventRegistry;
  }

  /** Where the plug-in registers its own types of a type-dispatching codec (here: the codec itself). */
  public <K, T extends JsonAsset<K>> AssetCodecMapCodec<K, T> getCodecRegistry(AssetCodecMapCodec<K, T> codec) {
    return codec;
  }

  protected void setup() {}

  protected void start() {}

  protected void shutdown() {}
}
