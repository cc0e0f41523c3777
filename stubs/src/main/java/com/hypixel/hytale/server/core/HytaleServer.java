// Stand-in for the game server's API: the server: loads the plug-ins and their assets, creates one world, reads console lines.
package com.hypixel.hytale.server.core;

import com.hypixel.hytale.assetstore.AssetPack;
import com.hypixel.hytale.assetstore.AssetRegistry;
import com.hypixel.hytale.codec.builder.BuilderCodec;
import com.hypixel.hytale.event.EventBus;
import com.hypixel.hytale.logger.HytaleLogger;
import com.hypixel.hytale.server.core.asset.AssetModule;
import com.hypixel.hytale.server.core.asset.HytaleAssetStore;
import com.hypixel.hytale.server.core.command.system.CommandManager;
import com.hypixel.hytale.server.core.console.Console;
import com.hypixel.hytale.server.core.entity.entities.Player;
import com.hypixel.hytale.server.core.entity.nameplate.Nameplate;
import com.hypixel.hytale.server.core.modules.entity.damage.DamageCause;
import com.hypixel.hytale.server.core.modules.entity.damage.DeathComponent;
import com.hypixel.hytale.server.core.modules.entitystats.EntityStatMap;
import com.hypixel.hytale.server.core.modules.entitystats.asset.EntityStatType;
import com.hypixel.hytale.assetstore.map.DefaultAssetMap;
import com.hypixel.hytale.server.core.plugin.JavaPlugin;
import com.hypixel.hytale.server.core.plugin.PluginManager;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.Universe;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.storage.BlockStorage;
import com.hypixel.hytale.server.core.universe.world.storage.ChunkStore;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

/**
 * Loads the plug-ins named on its command line, sets them up, loads the asset packs, creates one
 * world, starts the plug-ins and reads console lines from standard input until its end, then stops
 * and saves.
 */
public class HytaleServer {
  private static final HytaleLogger LOGGER = HytaleLogger.get("Server");
  private static HytaleServer instance;

  private final PluginManager pluginManager = new PluginManager();
  private final Universe universe;
  private final AssetModule assetModule = new AssetModule();
  private final EventBus eventBus = new EventBus();
  private World world;
  private Console console;

  private HytaleServer(Path universeFolder) {
    this.universe = new Universe(universeFolder);
  }

  public static HytaleServer get() {
    return instance;
  }

  /**
   * Arguments: the plug-ins' jars or folders; {@code --universe DIR} for the save folder (default
   * universe); {@code --pack DIR} for another asset pack, loaded after the plug-ins' own.
   */
  public static void main(String[] args) throws Exception {
    Path universeFolder = Path.of("universe");
    List<Path> plugins = new ArrayList<>();
    List<Path> extraPacks = new ArrayList<>();
    for (int i = 0; i < args.length; i++) {
      switch (args[i]) {
        case "--universe" -> universeFolder = Path.of(args[++i]);
        case "--pack" -> extraPacks.add(Path.of(args[++i]));
        default -> plugins.add(Path.of(args[i]));
      }
    }
    HytaleServer server = start(universeFolder, plugins, extraPacks);
    BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
    String line;
    while ((line = in.readLine()) != null) {
      server.getConsole().execute(line);
    }
    server.stop();
  }

  /** Starts a server in this process; whatever an earlier one registered is forgotten. */
  public static HytaleServer start(Path universeFolder, List<Path> plugins, List<Path> extraPacks)
      throws Exception {
    EntityStore.REGISTRY.clear();
    ChunkStore.REGISTRY.clear();
    AssetRegistry.clear();
    Message.clearTranslations();
    CommandManager.get().clear();
    BuilderCodec.resetLateValidation();
    HytaleServer server = new HytaleServer(universeFolder);
    instance = server;
    server.registerBuiltins();
    server.assetModule.registerPack("Base", basePackRoot());
    for (Path plugin : plugins) {
      JavaPlugin loaded = server.pluginManager.load(plugin, universeFolder.resolve("plugins"));
      server.assetModule.registerPack(loaded.getName(), loaded.getPackRoot());
    }
    server.pluginManager.setupAll();
    for (Path pack : extraPacks) {
      server.assetModule.registerPack(pack.getFileName().toString(), pack);
    }
    for (AssetPack pack : server.assetModule.getAssetPacks()) {
      AssetRegistry.loadPack(pack);
      loadTranslations(pack);
    }
    BuilderCodec.runLateValidation();
    // This stub creates only one world, named "default", while the server's Universe can hold
    // several worlds.
    server.world = server.universe.addWorld("default");
    server.world.getChunkStore().getStore().start();
    server.world.getEntityStore().getStore().start();
    BlockStorage.load(server.world);
    server.console = new Console(server);
    server.pluginManager.startAll();
    LOGGER.atInfo().log("Server started with %d plug-in(s): %s", plugins.size(),
        server.pluginManager.getPlugins().stream().map(p -> p.getManifest().getName()).toList());
    return server;
  }

  /** The components and asset stores that the server itself brings. */
  private void registerBuiltins() {
    EntityStore.REGISTRY.registerComponent(PlayerRef.class, () -> null);
    EntityStore.REGISTRY.registerComponent(Player.class, () -> null);
    EntityStore.REGISTRY.registerComponent(Nameplate.class, () -> new Nameplate(""));
    EntityStore.REGISTRY.registerComponent(EntityStatMap.class, EntityStatMap::new);
    EntityStore.REGISTRY.registerComponent(DeathComponent.class, DeathComponent::new);
    AssetRegistry.register(HytaleAssetStore.builder(DamageCause.class, new DefaultAssetMap<>())
        .setPath("Entity/Damage").setCodec(DamageCause.CODEC).build());
    AssetRegistry.register(HytaleAssetStore.builder(EntityStatType.class, new DefaultAssetMap<>())
        .setPath("Entity/Stats").setCodec(EntityStatType.CODEC).build());
    com.hypixel.hytale.server.core.modules.entity.EntityModule.registerBuiltins();
    com.hypixel.hytale.server.core.modules.block.BlockModule.registerBuiltins();
    com.hypixel.hytale.server.core.modules.time.WorldTimeResource.registerBuiltins();
    com.hypixel.hytale.builtin.crafting.CraftingPlugin.registerBuiltins();
    com.hypixel.hytale.builtin.adventure.farming.FarmingPlugin.registerBuiltins();
  }

  private static Path basePackRoot() throws Exception {
    URI uri = HytaleServer.class.getResource("/base-pack/manifest.json").toURI();
    if (uri.getScheme().equals("jar")) {
      try {
        FileSystems.newFileSystem(uri, Map.of());
      } catch (FileSystemAlreadyExistsException e) {
        // Opened by an earlier start in this process.
      }
    }
    return Path.of(uri).getParent();
  }

  /** Reads Server/Languages/en-US/NAME.lang: each "key = text" line is the translation NAME.key. */
  private static void loadTranslations(AssetPack pack) throws IOException {
    Path folder = pack.getRoot().resolve("Server/Languages/en-US");
    if (!Files.isDirectory(folder)) {
      return;
    }
    List<Path> files;
    try (Stream<Path> list = Files.list(folder)) {
      files = list.filter(file -> file.toString().endsWith(".lang")).sorted().toList();
    }
    for (Path file : files) {
      String prefix = file.getFileName().toString().replaceFirst("\\.lang$", "");
      for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
        int equals = line.indexOf('=');
        if (!line.isBlank() && !line.startsWith("#") && equals > 0) {
          Message.addTranslation(prefix + "." + line.substring(0, equals).trim(),
              line.substring(equals + 1).trim());
        }
      }
    }
  }

  /** Saves the world's blocks, shuts the plug-ins and the stores down, then saves the universe. */
  public void stop() throws IOException {
    world.runTasks();
    BlockStorage.save(world);
    pluginManager.shutdownAll();
    world.getChunkStore().getStore().shutdown();
    world.getEntityStore().getStore().shutdown();
    universe.save();
    LOGGER.atInfo().log("Server stopped");
  }

  /** The bus on which plug-ins' global listeners hear the events dispatched for their class. */
  public EventBus getEventBus() {
    return eventBus;
  }

  public Console getConsole() {
    return console;
  }

  public Universe getUniverse() {
    return universe;
  }

  public World getWorld() {
    return world;
  }
}
