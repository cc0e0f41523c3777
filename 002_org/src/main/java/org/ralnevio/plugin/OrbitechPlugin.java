/*
 * Registers the Orbitech plugin's additions with a Hytale server. The constructor publishes the
 * plugin object through a static field and creates a patch manager. setup() does nearly all the
 * work: it installs the patches, then registers chunk resources, commands, two asset stores, chunk
 * and entity component types, ECS systems, custom interaction codecs and global event handlers,
 * keeping each returned ComponentType or ResourceType in a field. The getters and the static get()
 * let other code reach those handles, and every handle stays null until setup() assigns it. Some
 * systems receive component types through their constructors, so those types must be registered
 * before the systems are built.
 */
package org.ralnevio.plugin;

import com.creditor.Creditor;
import com.hypixel.hytale.assetstore.map.DefaultAssetMap;
import com.hypixel.hytale.component.ComponentRegistryProxy;
import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.component.ResourceType;
import com.hypixel.hytale.logger.HytaleLogger;
import com.hypixel.hytale.server.core.asset.HytaleAssetStore;
import com.hypixel.hytale.server.core.modules.interaction.interaction.config.Interaction;
import com.hypixel.hytale.server.core.plugin.JavaPlugin;
import com.hypixel.hytale.server.core.plugin.JavaPluginInit;
import com.hypixel.hytale.server.core.universe.world.storage.ChunkStore;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;
import com.dorvemex.patchly.PatchManager;

import javax.annotation.Nonnull;

import org.ralnevio.plugin.asset.OrbitechItemGroup;
import org.ralnevio.plugin.asset.OrbitechKineticConnection;
import org.ralnevio.plugin.command.OrbitechDebugCommand;
import org.ralnevio.plugin.components.AdamantiteCageComponent;
import org.ralnevio.plugin.components.BenchMachine;
import org.ralnevio.plugin.components.ChuteComponent;
import org.ralnevio.plugin.components.ChuteIgnoreComponent;
import org.ralnevio.plugin.components.ConditionalBlockStateComponent;
import org.ralnevio.plugin.components.ContainerControllerComponent;
import org.ralnevio.plugin.components.ContainerDisplayComponent;
import org.ralnevio.plugin.components.ConveyorClaimComponent;
import org.ralnevio.plugin.components.DamagingBlockComponent;
import org.ralnevio.plugin.components.DrillComponent;
import org.ralnevio.plugin.components.ItemCrateComponent;
import org.ralnevio.plugin.components.ItemPersistenceComponent;
import org.ralnevio.plugin.components.ItemTransportComponent;
import org.ralnevio.plugin.components.ItemTransportIgnoreComponent;
import org.ralnevio.plugin.components.KineticBenchComponent;
import org.ralnevio.plugin.components.KineticComponent;
import org.ralnevio.plugin.components.KineticEntityComponent;
import org.ralnevio.plugin.components.KineticGeneratorComponent;
import org.ralnevio.plugin.components.KineticLauncher;
import org.ralnevio.plugin.components.MagicGoggleDataComponent;
import org.ralnevio.plugin.components.MovableBlockComponent;
import org.ralnevio.plugin.components.OrbitechEntityClaimComponent;
import org.ralnevio.plugin.components.OrbitechEntityRemoveRequestComponent;
import org.ralnevio.plugin.components.PackagerComponent;
import org.ralnevio.plugin.components.PistonComponent;
import org.ralnevio.plugin.components.ProcessingContainer;
import org.ralnevio.plugin.components.ProjectorComponent;
import org.ralnevio.plugin.components.ProjectorMagicGogglesComponent;
import org.ralnevio.plugin.components.SoulItemCrateComponent;
import org.ralnevio.plugin.components.SpringClockComponent;
import org.ralnevio.plugin.components.StateChainControllerComponent;
import org.ralnevio.plugin.components.TimeComponent;
import org.ralnevio.plugin.components.interaction.InteractionStaminaConsumerComponent;
import org.ralnevio.plugin.components.interaction.LightningInteractionComponent;
import org.ralnevio.plugin.components.interaction.VoidInteractionComponent;
import org.ralnevio.plugin.components.interaction.WrenchInteractionComponent;
import org.ralnevio.plugin.events.BreakAdamantiteCageBlockEvent;
import org.ralnevio.plugin.events.BreakBenchMachineEvent;
import org.ralnevio.plugin.events.BreakItemCrateBlockEvent;
import org.ralnevio.plugin.events.BreakItemTransporterEvent;
import org.ralnevio.plugin.events.BreakKineticBlockEvent;
import org.ralnevio.plugin.events.ContainerControllerChangeEvent;
import org.ralnevio.plugin.events.ContainerControllerChangeTrigger;
import org.ralnevio.plugin.events.OnConditionalBlockPlaceEvent;
import org.ralnevio.plugin.events.OnConditionalBlockPlaceTrigger;
import org.ralnevio.plugin.events.OnPlaceAdamantiteCageComponent;
import org.ralnevio.plugin.events.OnPlaceCrateComponent;
import org.ralnevio.plugin.events.OnPlaceKineticComponent;
import org.ralnevio.plugin.events.OnUseConveyorComponent;
import org.ralnevio.plugin.events.OnUseKineticComponent;
import org.ralnevio.plugin.events.SpringClockEvent;
import org.ralnevio.plugin.events.SpringClockTrigger;
import org.ralnevio.plugin.modules.interactions.LightningEssenceInteraction;
import org.ralnevio.plugin.modules.interactions.LinseedOilInteraction;
import org.ralnevio.plugin.modules.interactions.OpenSoulBindCrateInteraction;
import org.ralnevio.plugin.modules.interactions.PortableCrateClothInteraction;
import org.ralnevio.plugin.modules.interactions.VoidEssenceInteraction;
import org.ralnevio.plugin.modules.interactions.WrenchInteraction;
import org.ralnevio.plugin.resources.KineticNetwork;
import org.ralnevio.plugin.resources.OrbitechBlockVersion;
import org.ralnevio.plugin.resources.OrbitechFastAccessKineticNetwork;
import org.ralnevio.plugin.systems.AdamantiteCageBlockInitializer;
import org.ralnevio.plugin.systems.ConditionalStateBlockInitializer;
import org.ralnevio.plugin.systems.DelayedTickingBlockSystem;
import org.ralnevio.plugin.systems.ItemCrateBlockInitializer;
import org.ralnevio.plugin.systems.ItemPersistenceSystem;
import org.ralnevio.plugin.systems.KineticBlockInitializer;
import org.ralnevio.plugin.systems.KineticEntityInitializer;
import org.ralnevio.plugin.systems.KineticEntitySimulationSystem;
import org.ralnevio.plugin.systems.KineticGeneratorSystem;
import org.ralnevio.plugin.systems.OrbitechKineticNetworkStoreSystem;
import org.ralnevio.plugin.systems.OrbitechRemoveEntitySystem;
import org.ralnevio.plugin.systems.OrbitechSaveResourcesSystem;
import org.ralnevio.plugin.systems.PlayerMagicGogglesSystem;
import org.ralnevio.plugin.systems.ProjectorBlockInitializer;
import org.ralnevio.plugin.systems.SpringClockDelayedSystem;
import org.ralnevio.plugin.systems.StateBlockSystem;
import org.ralnevio.plugin.systems.TickingBlockInitializer;
import org.ralnevio.plugin.systems.TickingBlockSystem;
import org.ralnevio.plugin.systems.TimeTickSystem;

/**
 * Central holder of every registered handle. Other classes reach it through get() and then read
 * whichever ComponentType or ResourceType they need.
 */
public class OrbitechPlugin extends JavaPlugin {
    /**
     * Written in the constructor, so get() returns null until the plugin object has been built. If
     * a second instance were ever constructed, it would replace the first here.
     */
    private static OrbitechPlugin instance;
    private static final @Nonnull
    HytaleLogger LOGGER = HytaleLogger.forEnclosingClass();

    /**
     * Every handle in this block is assigned once in setup() and is null before that. The first
     * type parameter shows which registry produced it: EntityStore handles come from the entity
     * registry, and ChunkStore handles come from the chunk registry. Code that adds or reads a
     * component must use the matching store.
     */
    private ComponentType<EntityStore, KineticEntityComponent> kineticEntityComponentType;
    private ComponentType<ChunkStore, KineticComponent> kineticComponentType;
    private ComponentType<ChunkStore, KineticGeneratorComponent> kineticGeneratorComponentType;
    private ComponentType<ChunkStore, KineticBenchComponent> kineticBenchComponentType;
    private ComponentType<ChunkStore, InteractionStaminaConsumerComponent> interactionStaminaConsumerComponentType;
    private ComponentType<ChunkStore, TimeComponent> timeComponentType;
    private ComponentType<ChunkStore, ItemTransportComponent> itemTransportComponentType;
    private ComponentType<ChunkStore, ItemTransportIgnoreComponent> itemTransportIgnoreComponentType;
    private ComponentType<EntityStore, ConveyorClaimComponent> conveyorClaimComponentType;
    private ComponentType<ChunkStore, ChuteComponent> chuteComponentType;
    private ComponentType<ChunkStore, ChuteIgnoreComponent> chuteIgnoreComponentType;
    private ComponentType<ChunkStore, ProjectorComponent> projectorComponentType;
    private ComponentType<EntityStore, ItemPersistenceComponent> itemPersistenceComponentType;
    private ComponentType<ChunkStore, MagicGoggleDataComponent> magicGoggleDataComponentType;
    private ComponentType<ChunkStore, WrenchInteractionComponent> wrenchInteractionComponentType;
    private ComponentType<ChunkStore, LightningInteractionComponent> lightningInteractionComponentType;
    private ComponentType<ChunkStore, VoidInteractionComponent> voidInteractionComponentType;
    private ComponentType<EntityStore, ProjectorMagicGogglesComponent> projectorMagicGogglesComponentType;
    private ComponentType<ChunkStore, ItemCrateComponent> itemCrateComponentType;
    private ComponentType<EntityStore, SoulItemCrateComponent> soulItemCrateComponentType;
    private ComponentType<ChunkStore, PackagerComponent> packagerComponentType;
    private ComponentType<ChunkStore, SpringClockComponent> springClockComponentType;
    private ComponentType<ChunkStore, BenchMachine> benchMachineComponentType;
    private ComponentType<ChunkStore, ProcessingContainer> processingContainerComponentType;
    private ComponentType<ChunkStore, KineticLauncher> kineticLauncherComponentType;
    private ComponentType<ChunkStore, ContainerDisplayComponent> containerDisplayComponentType;
    private ComponentType<ChunkStore, ContainerControllerComponent> containerControllerComponentType;
    private ComponentType<ChunkStore, StateChainControllerComponent> stateChainControllerComponentType;
    private ComponentType<ChunkStore, AdamantiteCageComponent> adamantiteCageComponentType;
    private ComponentType<ChunkStore, ConditionalBlockStateComponent> conditionalBlockStateComponentType;
    private ComponentType<ChunkStore, PistonComponent> pistonComponentType;
    private ComponentType<ChunkStore, MovableBlockComponent> movableBlockComponentType;
    private ComponentType<ChunkStore, DrillComponent> drillComponentType;
    private ComponentType<ChunkStore, DamagingBlockComponent> damagingBlockComponentType;

    /**
     * Per-store resources rather than per-entity components. They are registered first in setup(),
     * ahead of every component type, and each is given its class's constructor as the factory for
     * new instances.
     */
    private ResourceType<ChunkStore, KineticNetwork> kineticNetworksResourceType;
    private ResourceType<ChunkStore, OrbitechFastAccessKineticNetwork> orbitechFastAccessKineticNetworkResourceType;
    private ResourceType<ChunkStore, OrbitechBlockVersion> orbitechBlockVersionResourceType;

    /**
     * Entity-side claim and remove-request handles, registered after all block components.
     * OrbitechRemoveEntitySystem is registered later still, after both of these types already
     * exist.
     */
    private ComponentType<EntityStore, OrbitechEntityClaimComponent> orbitechEntityClaimComponentType;
    private ComponentType<EntityStore, OrbitechEntityRemoveRequestComponent> orbitechEntityRemoveRequestComponentType;

    /**
     * Final and created in the constructor, so it already exists when setup() calls install() on
     * it first thing.
     */
    private final PatchManager patchManager;

    /**
     * super(init) must run first, as Java requires. Setting the static instance before setup()
     * means get() already returns this object during setup, although the handles it exposes are
     * still null at that point. The version logged comes from the plugin manifest; the root
     * command also receives it.
     */
    public OrbitechPlugin(@Nonnull JavaPluginInit init) {
        super(init);
        instance = this;
        LOGGER.atInfo().log("Orbitech loading" + " - Version" + this.getManifest().getVersion().toString());
    
        // The manager is given the plugin itself. Only its construction happens here; installation
        // waits for setup().
        this.patchManager = new PatchManager(this);
    }

    /**
     * Only hands this plugin to Creditor.start. No registration happens here, so nothing in this
     * method depends on the handles beyond what setup() has already set.
     */
    @Override
    protected void start() {
        Creditor.start(this);
    }

    /**
     * The order of steps matters in places. Patches are installed before any registry is touched.
     * Resources come before components. Each component type a system constructor needs is assigned
     * before that system is built. Interaction codecs and event handlers are registered last.
     */
    @Override
    protected void setup() {
        LOGGER.atInfo().log("Setting up Orbitech...");
        // Creditor gets its setup call before the patch manager installs, mirroring the start()
        // hand-off.
        Creditor.setup(this);

        // Runs before any resource, component, system, codec or event is registered, so whatever
        // it installs is already in place for all of them.
        this.patchManager.install();

        // Held in a local because resources, chunk components and chunk systems all go through
        // this same registry throughout the method.
        ComponentRegistryProxy<ChunkStore> chunkRegistry = this.getChunkStoreRegistry();

        // Each resource class is paired with a constructor reference that the registry can call to
        // create that store's instance. The returned ResourceType is the only handle other code
        // gets to look the resource up.
        kineticNetworksResourceType = chunkRegistry.registerResource(KineticNetwork.class, KineticNetwork::new);
        orbitechFastAccessKineticNetworkResourceType = chunkRegistry.registerResource(OrbitechFastAccessKineticNetwork.class, OrbitechFastAccessKineticNetwork::new);
        orbitechBlockVersionResourceType = chunkRegistry.registerResource(OrbitechBlockVersion.class, OrbitechBlockVersion::new);

        // Both systems take no arguments. They are registered right after the resources and before
        // any component type has been assigned.
        chunkRegistry.registerSystem(new OrbitechKineticNetworkStoreSystem());
        chunkRegistry.registerSystem(new OrbitechSaveResourcesSystem());

        // The root command is built from the plugin name and the manifest version string, the same
        // version text the constructor logs. The debug command takes no arguments.
        this.getCommandRegistry().registerCommand(new OrbitechCommand(this.getName(), this.getManifest().getVersion().toString()));
        this.getCommandRegistry().registerCommand(new OrbitechDebugCommand());

        // Needed from here on for every EntityStore component and for the entity-side systems and
        // event handlers.
        ComponentRegistryProxy<EntityStore> entityRegistry = this.getEntityStoreRegistry();

        // Each asset store reads entries under the given path, decodes them with the class's
        // CODEC, and indexes them in a DefaultAssetMap under the key returned by getId. Entries
        // are therefore looked up by that id, not by file name.
        this.getAssetRegistry().register(
            HytaleAssetStore.builder(OrbitechKineticConnection.class, new DefaultAssetMap<>())
                .setPath("Orbitech/KineticConnection")
                .setCodec(OrbitechKineticConnection.CODEC)
                .setKeyFunction(OrbitechKineticConnection::getId)
                .build()
        );

        // Built the same way as the kinetic connection store; only the asset class, path and codec
        // differ.
        this.getAssetRegistry().register(
            HytaleAssetStore.builder(OrbitechItemGroup.class, new DefaultAssetMap<>())
                .setPath("Orbitech/ItemGroup")
                .setCodec(OrbitechItemGroup.CODEC)
                .setKeyFunction(OrbitechItemGroup::getId)
                .build()
        );

        // Register components
        kineticEntityComponentType = entityRegistry.registerComponent(KineticEntityComponent.class, "KineticEntity", KineticEntityComponent.CODEC);
        // The string passed here is the id the component is registered under, and it does not
        // always follow the class name. This one keeps the "Component" suffix, while generator and
        // bench drop it, and the entity component above is "KineticEntity". Anything that refers
        // to a component by id must use these exact strings.
        kineticComponentType = chunkRegistry.registerComponent(KineticComponent.class, "KineticComponent", KineticComponent.CODEC);
        kineticGeneratorComponentType = chunkRegistry.registerComponent(KineticGeneratorComponent.class, "KineticGenerator", KineticGeneratorComponent.CODEC);
        kineticBenchComponentType = chunkRegistry.registerComponent(KineticBenchComponent.class, "KineticBench", KineticBenchComponent.CODEC);
        interactionStaminaConsumerComponentType = chunkRegistry.registerComponent(InteractionStaminaConsumerComponent.class, "InteractionStaminaConsumer", InteractionStaminaConsumerComponent.CODEC);
        timeComponentType = chunkRegistry.registerComponent(TimeComponent.class, "TimeComponent", TimeComponent.CODEC);
        
        // Built with the time and kinetic component handles, so both fields must be assigned on
        // the lines above. Moving this line earlier would hand the system null types.
        chunkRegistry.registerSystem(new TimeTickSystem(timeComponentType, kineticComponentType));

        // Item transport, ignore-marker and chute types live in the chunk store. The conveyor
        // claim between them is an entity component, so it goes through the entity registry.
        itemTransportComponentType = chunkRegistry.registerComponent(ItemTransportComponent.class, "ItemTransportComponent", ItemTransportComponent.CODEC);
        itemTransportIgnoreComponentType = chunkRegistry.registerComponent(ItemTransportIgnoreComponent.class, "ItemTransportIgnoreComponent", ItemTransportIgnoreComponent.CODEC);
        conveyorClaimComponentType = entityRegistry.registerComponent(ConveyorClaimComponent.class, "ConveyorClaimComponent", ConveyorClaimComponent.CODEC);
        chuteComponentType = chunkRegistry.registerComponent(ChuteComponent.class, "ChuteComponent", ChuteComponent.CODEC);
        chuteIgnoreComponentType = chunkRegistry.registerComponent(ChuteIgnoreComponent.class, "ChuteIgnoreComponent", ChuteIgnoreComponent.CODEC);
        projectorComponentType = chunkRegistry.registerComponent(ProjectorComponent.class, "ProjectorComponent", ProjectorComponent.CODEC);
        
        // An entity component, unlike the chunk-side projector and goggle data around it.
        itemPersistenceComponentType = entityRegistry.registerComponent(ItemPersistenceComponent.class, "ItemPersistenceComponent", ItemPersistenceComponent.CODEC);
        
        magicGoggleDataComponentType = chunkRegistry.registerComponent(MagicGoggleDataComponent.class, "MagicGoggleDataComponent", MagicGoggleDataComponent.CODEC);
        wrenchInteractionComponentType = chunkRegistry.registerComponent(WrenchInteractionComponent.class, "WrenchInteractionComponent", WrenchInteractionComponent.CODEC);
        lightningInteractionComponentType = chunkRegistry.registerComponent(LightningInteractionComponent.class, "LightningInteractionComponent", LightningInteractionComponent.CODEC);
        voidInteractionComponentType = chunkRegistry.registerComponent(VoidInteractionComponent.class, "VoidInteractionComponent", VoidInteractionComponent.CODEC);
        // The projector goggles type and the soul crate type below are entity components. The
        // other interaction and crate types in this run are chunk components.
        projectorMagicGogglesComponentType = entityRegistry.registerComponent(ProjectorMagicGogglesComponent.class, "ProjectorMagicGogglesComponent", ProjectorMagicGogglesComponent.CODEC);
        itemCrateComponentType = chunkRegistry.registerComponent(ItemCrateComponent.class, "ItemCrateComponent", ItemCrateComponent.CODEC);
        soulItemCrateComponentType = entityRegistry.registerComponent(SoulItemCrateComponent.class, "SoulItemCrateComponent", SoulItemCrateComponent.CODEC);

        packagerComponentType = chunkRegistry.registerComponent(PackagerComponent.class, "PackagerComponent", PackagerComponent.CODEC);
       
        // The class is BenchMachine, but the id adds "Component". The same applies to
        // ProcessingContainer and KineticLauncher below, so their ids differ from their class
        // names.
        benchMachineComponentType = chunkRegistry.registerComponent(BenchMachine.class, "BenchMachineComponent", BenchMachine.CODEC);
        springClockComponentType = chunkRegistry.registerComponent(SpringClockComponent.class, "SpringClockComponent", SpringClockComponent.CODEC);
        processingContainerComponentType = chunkRegistry.registerComponent(ProcessingContainer.class, "ProcessingContainerComponent", ProcessingContainer.CODEC);
        kineticLauncherComponentType = chunkRegistry.registerComponent(KineticLauncher.class, "KineticLauncherComponent", KineticLauncher.CODEC);
        containerDisplayComponentType = chunkRegistry.registerComponent(ContainerDisplayComponent.class, "ContainerDisplayComponent", ContainerDisplayComponent.CODEC);
        containerControllerComponentType = chunkRegistry.registerComponent(ContainerControllerComponent.class, "ContainerControllerComponent", ContainerControllerComponent.CODEC);
        stateChainControllerComponentType = chunkRegistry.registerComponent(StateChainControllerComponent.class, "StateChainControllerComponent", StateChainControllerComponent.CODEC);
        adamantiteCageComponentType = chunkRegistry.registerComponent(AdamantiteCageComponent.class, "AdamantiteCageComponent", AdamantiteCageComponent.CODEC);
        conditionalBlockStateComponentType = chunkRegistry.registerComponent(ConditionalBlockStateComponent.class, "ConditionalBlockStateComponent", ConditionalBlockStateComponent.CODEC);
        pistonComponentType = chunkRegistry.registerComponent(PistonComponent.class, "PistonComponent", PistonComponent.CODEC);
        movableBlockComponentType = chunkRegistry.registerComponent(MovableBlockComponent.class, "MovableBlockComponent", MovableBlockComponent.CODEC);
        drillComponentType = chunkRegistry.registerComponent(DrillComponent.class, "DrillComponent", DrillComponent.CODEC);
        damagingBlockComponentType = chunkRegistry.registerComponent(DamagingBlockComponent.class, "DamagingBlockComponent", DamagingBlockComponent.CODEC);

        // Registered after every block component and before the systems.
        // OrbitechRemoveEntitySystem, registered later, can therefore find this request type
        // already assigned.
        orbitechEntityClaimComponentType = entityRegistry.registerComponent(OrbitechEntityClaimComponent.class, "OrbitechEntityClaimComponent", OrbitechEntityClaimComponent.CODEC);
        orbitechEntityRemoveRequestComponentType = entityRegistry.registerComponent(OrbitechEntityRemoveRequestComponent.class, "OrbitechEntityRemoveRequestComponent", OrbitechEntityRemoveRequestComponent.CODEC);

        // Setup block ticking systems
        chunkRegistry.registerSystem(new TickingBlockInitializer());
        // Ticking systems are registered only after all component fields are assigned. Any getter
        // these no-argument constructors might call therefore returns a registered type, not null.
        chunkRegistry.registerSystem(new TickingBlockSystem());
        // One of only two systems here built with a float argument: 0.2f here and 1f for the
        // spring clock system further down. The value is fixed at registration.
        chunkRegistry.registerSystem(new DelayedTickingBlockSystem(0.2f));

        // Setup Entity & Kinetic Block interaction systems
        entityRegistry.registerSystem(new KineticEntitySimulationSystem(kineticEntityComponentType));
        // From here on, only the simulation system above receives a handle directly. The rest are
        // built without arguments, after all handles have been set.
        chunkRegistry.registerSystem(new KineticBlockInitializer());
        chunkRegistry.registerSystem(new KineticGeneratorSystem());
        // The break, use and place handlers go on the entity registry, not the chunk registry,
        // even though they concern kinetic blocks.
        entityRegistry.registerSystem(new BreakKineticBlockEvent());
        entityRegistry.registerSystem(new KineticEntityInitializer());
        entityRegistry.registerSystem(new OnUseKineticComponent());
        entityRegistry.registerSystem(new OnPlaceKineticComponent());

        // Projector and crate initializers are chunk systems, while the crate break and place
        // handlers that follow are entity systems.
        chunkRegistry.registerSystem(new ProjectorBlockInitializer());
        chunkRegistry.registerSystem(new ItemCrateBlockInitializer());
        entityRegistry.registerSystem(new BreakItemCrateBlockEvent());
        entityRegistry.registerSystem(new OnPlaceCrateComponent());

        // Built with 1f, and paired with the global SpringClockEvent handler registered at the end
        // of setup().
        chunkRegistry.registerSystem(new SpringClockDelayedSystem(1f));
        
        // Break handlers for benches and item transporters, the conveyor use handler and the item
        // persistence system, all on the entity registry.
        entityRegistry.registerSystem(new BreakBenchMachineEvent());
        entityRegistry.registerSystem(new OnUseConveyorComponent());
        entityRegistry.registerSystem(new BreakItemTransporterEvent());
        entityRegistry.registerSystem(new ItemPersistenceSystem());

        // Same three-part pattern as the kinetic blocks and crates: a chunk-side initializer, then
        // entity-side place and break handlers.
        chunkRegistry.registerSystem(new AdamantiteCageBlockInitializer());
        entityRegistry.registerSystem(new OnPlaceAdamantiteCageComponent());
        entityRegistry.registerSystem(new BreakAdamantiteCageBlockEvent());
        entityRegistry.registerSystem(new PlayerMagicGogglesSystem());
        
        // The conditional state initializer and StateBlockSystem are chunk systems. The
        // conditional-block place event also gets a global handler at the end of setup().
        chunkRegistry.registerSystem(new ConditionalStateBlockInitializer());
        chunkRegistry.registerSystem(new StateBlockSystem());
        // Registered after the remove-request component type exists.
        entityRegistry.registerSystem(new OrbitechRemoveEntitySystem());

        // Register custom interaction types with the interaction codec
        var codecMap = this.getCodecRegistry(Interaction.CODEC);

        // Each string is the type id the Interaction codec matches when decoding, and it is mapped
        // to the class and that class's CODEC. Ids must be unique here, and data that names an
        // interaction must spell them exactly as written.
        codecMap.register("WrenchInteraction", WrenchInteraction.class, WrenchInteraction.CODEC);
        codecMap.register("LightningEssenceInteraction", LightningEssenceInteraction.class, LightningEssenceInteraction.CODEC);
        codecMap.register("VoidEssenceInteraction", VoidEssenceInteraction.class, VoidEssenceInteraction.CODEC);
        codecMap.register("PortableCrateClothInteraction", PortableCrateClothInteraction.class, PortableCrateClothInteraction.CODEC);
        codecMap.register("OpenSoulBindCrateInteraction", OpenSoulBindCrateInteraction.class, OpenSoulBindCrateInteraction.CODEC);
        codecMap.register("LinseedOilInteraction", LinseedOilInteraction.class, LinseedOilInteraction.CODEC);

        // Global registration routes every posted event of each class to the static handler,
        // whatever its key. These are registered last, after every type and system they might
        // touch exists.
        this.getEventRegistry().registerGlobal(SpringClockEvent.class, SpringClockTrigger::onSpringClockTrigger);
        this.getEventRegistry().registerGlobal(ContainerControllerChangeEvent.class, ContainerControllerChangeTrigger::onContainerControllerChange);
        this.getEventRegistry().registerGlobal(OnConditionalBlockPlaceEvent.class, OnConditionalBlockPlaceTrigger::onConditionalBlockPlaceTrigger);
    }

    /**
     * Plain accessors for the fields assigned in setup(). Each returns null if called before
     * setup() has run.
     */
    public ComponentType<EntityStore, KineticEntityComponent> getKineticEntityComponentType() { return this.kineticEntityComponentType; }
    public ComponentType<ChunkStore, KineticComponent> getKineticComponentType() { return this.kineticComponentType; }
    public ComponentType<ChunkStore, KineticGeneratorComponent> getKineticGeneratorComponentType() { return this.kineticGeneratorComponentType; }
    public ComponentType<ChunkStore, KineticBenchComponent> getKineticBenchComponentType() { return this.kineticBenchComponentType; }
    public ComponentType<ChunkStore, InteractionStaminaConsumerComponent> getInteractionStaminaConsumerComponentType() { return this.interactionStaminaConsumerComponentType; }
    public ComponentType<ChunkStore, TimeComponent> getTimeComponentType() { return this.timeComponentType; }
    public ComponentType<ChunkStore, ItemTransportComponent> getItemTransportComponentType() { return this.itemTransportComponentType; }
    public ComponentType<ChunkStore, ItemTransportIgnoreComponent> getItemTransportIgnoreComponentType() { return this.itemTransportIgnoreComponentType; }
    public ComponentType<EntityStore, ConveyorClaimComponent> getConveyorClaimComponentType() { return this.conveyorClaimComponentType; }
    public ComponentType<ChunkStore, ChuteComponent> getChuteComponentType() { return this.chuteComponentType; }
    public ComponentType<ChunkStore, ChuteIgnoreComponent> getChuteIgnoreComponentType() { return this.chuteIgnoreComponentType; }
    public ComponentType<ChunkStore, ProjectorComponent> getProjectorComponentType() { return this.projectorComponentType; }
    public ComponentType<EntityStore, ItemPersistenceComponent> getItemPersistenceComponentType() { return this.itemPersistenceComponentType; }
    public ComponentType<ChunkStore, MagicGoggleDataComponent> getMagicGoggleDataComponentType() { return this.magicGoggleDataComponentType; }
    public ComponentType<ChunkStore, WrenchInteractionComponent> getWrenchInteractionComponentType() { return this.wrenchInteractionComponentType; }
    /**
     * The doubled "ComponentComponent" in this name is the real method name; callers must use it
     * as written.
     */
    public ComponentType<ChunkStore, LightningInteractionComponent> getLightningInteractionComponentComponentType() { return this.lightningInteractionComponentType; }
    public ComponentType<ChunkStore, VoidInteractionComponent> getVoidInteractionComponentType() { return this.voidInteractionComponentType; }
    public ComponentType<EntityStore, ProjectorMagicGogglesComponent> getProjectorMagicGogglesComponentType() { return this.projectorMagicGogglesComponentType; }
    public ComponentType<ChunkStore, ItemCrateComponent> getItemCrateComponentType() { return this.itemCrateComponentType; }
    public ComponentType<EntityStore, SoulItemCrateComponent> getSoulItemCrateComponentType() { return this.soulItemCrateComponentType; }
    public ComponentType<ChunkStore, PackagerComponent> getPackagerComponentType() { return this.packagerComponentType; }
    public ComponentType<ChunkStore, SpringClockComponent> getSpringClockComponentType() { return this.springClockComponentType; }
    public ComponentType<ChunkStore, BenchMachine> getBenchMachineComponentType() { return this.benchMachineComponentType; }
    public ComponentType<ChunkStore, ProcessingContainer> getProcessingContainerComponentType() { return this.processingContainerComponentType; }
    public ComponentType<ChunkStore, KineticLauncher> getKineticLauncherComponentType() { return this.kineticLauncherComponentType; }
    public ComponentType<ChunkStore, ContainerDisplayComponent> getContainerDisplayComponentType() { return this.containerDisplayComponentType; }
    public ComponentType<ChunkStore, ContainerControllerComponent> getContainerControllerComponentType() { return this.containerControllerComponentType; }
    public ComponentType<ChunkStore, StateChainControllerComponent> getStateChainControllerComponentType() { return this.stateChainControllerComponentType; }
    public ComponentType<ChunkStore, AdamantiteCageComponent> getAdamantiteCageComponentType() { return this.adamantiteCageComponentType; }
    public ComponentType<ChunkStore, ConditionalBlockStateComponent> getConditionalBlockStateComponentType() { return this.conditionalBlockStateComponentType; }
    public ComponentType<ChunkStore, PistonComponent> getPistonComponentType() { return this.pistonComponentType; }
    public ComponentType<ChunkStore, MovableBlockComponent> getMovableBlockComponentType() { return this.movableBlockComponentType; }
    public ComponentType<ChunkStore, DrillComponent> getDrillComponentType() { return this.drillComponentType; }
    public ComponentType<ChunkStore, DamagingBlockComponent> getDamagingBlockComponentType() { return this.damagingBlockComponentType; }

    public ResourceType<ChunkStore, KineticNetwork> getKineticNetworksResourceType() { return this.kineticNetworksResourceType; }
    /**
     * The getter name ("FastAccessKineticNetworks") differs from the field name, but it returns
     * the fast-access network resource handle.
     */
    public ResourceType<ChunkStore, OrbitechFastAccessKineticNetwork> getFastAccessKineticNetworksResourceType() { return this.orbitechFastAccessKineticNetworkResourceType; }
    public ResourceType<ChunkStore, OrbitechBlockVersion> getOrbitechBlockVersionResourceType() { return this.orbitechBlockVersionResourceType; }

    public ComponentType<EntityStore, OrbitechEntityClaimComponent> getOrbitechEntityClaimComponentType() { return this.orbitechEntityClaimComponentType; }
    public ComponentType<EntityStore, OrbitechEntityRemoveRequestComponent> getOrbitechEntityRemoveRequestComponentType() { return this.orbitechEntityRemoveRequestComponentType; }

    /**
     * Returns the instance stored by the constructor. It is null before the plugin is constructed,
     * and its handles are null until setup() runs.
     */
    public static OrbitechPlugin get() { return instance; }
}
