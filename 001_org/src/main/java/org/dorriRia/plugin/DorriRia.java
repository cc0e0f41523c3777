/*
 * Plugin entrypoint: the constructor records the instance for the static get() accessor, and
 * setup() wires the plugin into the server. setup() registers the HardcoreConfig format with
 * Configly, a universe-wide accumulated-damage resource, a per-entity accumulated-damage
 * component, three entity-store systems and the /hardcore command. The resource and component
 * types returned by registration are handed to static setters before the command is registered,
 * because HardcoreCommand fetches both through their static getters.
 */
package org.dorriRia.plugin;

import com.hypixel.hytale.component.ComponentRegistryProxy;
import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.logger.HytaleLogger;
import com.hypixel.hytale.server.core.command.system.CommandManager;
import com.hypixel.hytale.server.core.plugin.JavaPlugin;
import com.hypixel.hytale.server.core.plugin.JavaPluginInit;
import com.hypixel.hytale.server.core.universe.Universe;
import com.hypixel.hytale.server.core.universe.resources.UniverseResourceType;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;
import com.dorvemex.configly.Configly;

import javax.annotation.Nonnull;

import org.dorriRia.plugin.commands.HardcoreCommand;
import org.dorriRia.plugin.registry.HardcoreConfig;
import org.dorriRia.plugin.resources.AccumulatedDamageComponent;
import org.dorriRia.plugin.resources.AccumulatedDamageResource;
import org.dorriRia.plugin.systems.HardcoreDeathSystem;
import org.dorriRia.plugin.systems.IncrementalDamageSystems;

/**
 * This class serves as the entrypoint for the plugin. The setup method registers the config type,
 * resources, components, systems and commands.
 */
public class DorriRia extends JavaPlugin {
  /**
   * Set in the constructor, so get() returns null until the server has constructed this plugin.
   */
  private static DorriRia instance;

  private static final HytaleLogger LOGGER = HytaleLogger.forEnclosingClass();
  private UniverseResourceType<AccumulatedDamageResource> damageMultiplierResourceType;

  public DorriRia(@Nonnull JavaPluginInit init) {
    super(init);
    instance = this;
    LOGGER.atInfo().log("Template loading - Version" + this.getManifest().getVersion().toString());
  }

  /**
   * No work after setup; all registration lives in setup().
   */
  @Override
  protected void start() {}

  @Override
  protected void setup() {
    LOGGER.atInfo().log("Setting up TemplatePlugin...");

    this.getChunkStoreRegistry();
    // Used both for the component registration and for the three systems below.
    ComponentRegistryProxy<EntityStore> entityStoreRegistry = this.getEntityStoreRegistry();

    // Files under Server/Configs/ with the type id DorriRia are decoded by this codec into
    // HardcoreConfig.
    Configly.register("DorriRia", HardcoreConfig.class, HardcoreConfig.CODEC);

    // Universe resource used to track global accumulated damage
    UniverseResourceType<AccumulatedDamageResource> accumulatedDamageResourceType =
        Universe.registerResource(
            AccumulatedDamageResource.class,
            "DamageMultiplierResource",
            AccumulatedDamageResource.CODEC);
    // Stored statically so code outside setup, such as HardcoreCommand, can look the resource up
    // through Universe.get().getResource(...) without holding this local.
    AccumulatedDamageResource.setResourceType(accumulatedDamageResourceType);

    // Entity component used to track per player accumulated damage
    ComponentType<EntityStore, AccumulatedDamageComponent> accumulatedDamageComponentType =
        entityStoreRegistry.registerComponent(
            AccumulatedDamageComponent.class,
            "AccumulatedDamageComponent",
            AccumulatedDamageComponent.CODEC);
    // Same pattern for the component: HardcoreCommand reads it per player through
    // getComponentType().
    AccumulatedDamageComponent.setComponentType(accumulatedDamageComponentType);

    // ECS system implementations

    entityStoreRegistry.registerSystem(new IncrementalDamageSystems.DorriRiaApplication());
    entityStoreRegistry.registerSystem(new IncrementalDamageSystems.DorriRiaAccumulator());
    entityStoreRegistry.registerSystem(new HardcoreDeathSystem());

    // Command Registration
    CommandManager.get().register(new HardcoreCommand());
  }

  public static DorriRia get() {
    return instance;
  }
}
