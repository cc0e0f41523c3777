// Stand-in for the game server's API: the console: server commands, and lines that act for a connected player.
package com.hypixel.hytale.server.core.console;

import com.hypixel.hytale.builtin.crafting.component.BenchBlock;
import com.hypixel.hytale.builtin.crafting.component.ProcessingBenchBlock;
import com.hypixel.hytale.codec.ExtraInfo;
import com.hypixel.hytale.component.Holder;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.component.Component;
import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.math.vector.Rotation3f;
import com.hypixel.hytale.server.core.asset.type.item.config.Item;
import com.hypixel.hytale.server.core.entity.UUIDComponent;
import com.hypixel.hytale.server.core.inventory.container.ItemContainer;
import com.hypixel.hytale.server.core.modules.entity.SpawnLogSystem;
import com.hypixel.hytale.server.core.modules.entity.component.Intangible;
import com.hypixel.hytale.server.core.modules.entity.component.ModelComponent;
import com.hypixel.hytale.server.core.modules.entity.component.TransformComponent;
import com.hypixel.hytale.server.core.modules.entity.item.ItemComponent;
import com.hypixel.hytale.server.core.modules.entity.item.PreventPickup;
import com.hypixel.hytale.server.core.modules.physics.component.Velocity;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import org.joml.Vector3d;
import com.hypixel.hytale.server.core.HytaleServer;
import com.hypixel.hytale.server.core.Message;
import com.hypixel.hytale.server.core.command.system.CommandManager;
import com.hypixel.hytale.server.core.command.system.CommandSender;
import com.hypixel.hytale.protocol.GameMode;
import com.hypixel.hytale.protocol.InteractionType;
import com.hypixel.hytale.server.core.entity.InteractionContext;
import com.hypixel.hytale.server.core.entity.entities.Player;
import com.hypixel.hytale.server.core.entity.entities.player.pages.InteractiveCustomUIPage;
import com.hypixel.hytale.server.core.inventory.InventoryComponent;
import com.hypixel.hytale.server.core.inventory.ItemStack;
import com.hypixel.hytale.server.core.modules.interaction.interaction.CooldownHandler;
import com.hypixel.hytale.server.core.modules.interaction.interaction.config.Interaction;
import com.hypixel.hytale.server.core.entity.nameplate.Nameplate;
import com.hypixel.hytale.server.core.modules.entity.damage.Damage;
import com.hypixel.hytale.server.core.modules.entity.damage.DamageCause;
import com.hypixel.hytale.server.core.modules.entity.damage.DamageModule;
import com.hypixel.hytale.server.core.modules.entitystats.EntityStatMap;
import com.hypixel.hytale.server.core.modules.entitystats.asset.EntityStatType;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.asset.type.blocktype.config.BlockType;
import com.hypixel.hytale.server.core.asset.type.blocktype.config.RotationTuple;
import com.hypixel.hytale.server.core.asset.type.fluid.Fluid;
import com.hypixel.hytale.server.core.event.events.ecs.BreakBlockEvent;
import com.hypixel.hytale.server.core.event.events.ecs.PlaceBlockEvent;
import com.hypixel.hytale.server.core.event.events.ecs.UseBlockEvent;
import com.hypixel.hytale.server.core.modules.block.BlockModule;
import com.hypixel.hytale.server.core.modules.block.components.ItemContainerBlock;
import com.hypixel.hytale.server.core.modules.interaction.BlockHarvestUtils;
import com.hypixel.hytale.server.core.universe.world.chunk.BlockOperations;
import com.hypixel.hytale.server.core.universe.world.chunk.section.BlockSection;
import com.hypixel.hytale.server.core.universe.world.storage.ChunkStore;
import com.hypixel.hytale.server.core.util.TargetUtil;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bson.BsonDocument;
import org.bson.BsonValue;
import org.joml.Vector3i;

/**
 * Lines act for a connected player since no game client exists here. Everything that happens is
 * printed.
 */
public class Console implements CommandSender {
  private final HytaleServer server;

  public Console(HytaleServer server) {
    this.server = server;
  }

  @Override
  public void sendMessage(Message message) {
    System.out.println(message.getText());
  }

  @Override
  public Set<String> getPermissionGroups() {
    return null;
  }

  /** Runs the lines, as typed, and returns what they printed. */
  public String run(String... lines) {
    PrintStream previous = System.out;
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
    try {
      for (String line : lines) {
        execute(line);
      }
    } finally {
      System.setOut(previous);
    }
    previous.print(out.toString(StandardCharsets.UTF_8));
    return out.toString(StandardCharsets.UTF_8);
  }

  /** Runs one line; a mistake in it is printed, never thrown. */
  public void execute(String line) {
    String[] words = line.trim().split("\\s+");
    if (line.isBlank() || words[0].startsWith("#")) {
      return;
    }
    World world = server.getWorld();
    try {
      switch (words[0]) {
        case "join" -> join(words[1]);
        case "op" -> player(words[1]).getPermissionGroups().add("hytale:Admin");
        case "damage" -> damage(player(words[1]), words[2], Float.parseFloat(words[3]));
        case "as" -> {
          PlayerRef player = player(words[1]);
          String command = line.trim().split("\\s+", 3)[2];
          if (!CommandManager.get().execute(player, player, command)) {
            player.sendMessage(Message.raw("Unknown command: " + command.split("\\s+")[0]));
          }
        }
        case "interact" -> interact(player(words[1]), new Vector3i(Integer.parseInt(words[2]),
            Integer.parseInt(words[3]), Integer.parseInt(words[4])), words.length > 5 ? words[5] : null);
        case "page" -> component(player(words[1]), Player.getComponentType()).getPageManager()
            .sendEvent(Arrays.copyOfRange(words, 2, words.length));
        case "ui" -> showUi(player(words[1]));
        case "gamemode" -> component(player(words[1]), Player.getComponentType()).setGameMode(gameMode(words[2]));
        case "give" -> give(player(words[1]), words[2], words.length > 3 ? count(words[3]) : 1,
            words.length > 4 ? line.trim().split("\\s+", 5)[4] : null);
        case "hold" -> hold(player(words[1]), Short.parseShort(words[2]));
        case "wear" -> wear(player(words[1]), words[2]);
        case "tp" -> teleport(player(words[1]), Double.parseDouble(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4]));
        case "drop" -> drop(Double.parseDouble(words[1]), Double.parseDouble(words[2]), Double.parseDouble(words[3]), words[4],
            words.length > 5 ? count(words[5]) : 1, words.length > 6 ? line.trim().split("\\s+", 7)[6] : null);
        case "entities" -> entities(Double.parseDouble(words[1]), Double.parseDouble(words[2]), Double.parseDouble(words[3]),
            words.length > 4 ? Double.parseDouble(words[4]) : 5);
        case "inventory" -> inventory(player(words[1]));
        case "stats" -> stats(player(words[1]));
        case "place" -> place(player(words[1]), words[2], position(words, 3), words.length > 6 ? words[6] : null);
        case "break" -> breakBlock(player(words[1]), position(words, 2));
        case "use" -> use(player(words[1]), position(words, 2));
        case "look" -> look(player(words[1]), words.length > 2 ? position(words, 2) : null);
        case "block" -> printBlock(position(words, 1));
        case "fluid" -> setFluid(position(words, 1), words[4]);
        case "bench" -> bench(position(words, 1), words);
        case "container" -> container(position(words, 1), words);
        case "tick" -> {
          int ticks = words.length > 1 ? Integer.parseInt(words[1]) : 1;
          for (int i = 0; i < ticks; i++) {
            world.tick();
          }
        }
        default -> {
          if (!CommandManager.get().execute(this, this, line)) {
            System.out.println("Unknown command: " + words[0]);
          }
        }
      }
      world.runTasks();
    } catch (ArrayIndexOutOfBoundsException e) {
      System.out.println("Missing a value in: " + line);
    } catch (IllegalArgumentException | IllegalStateException e) {
      System.out.println(e.getMessage());
    }
  }

  private PlayerRef player(String name) {
    PlayerRef player = server.getUniverse().getPlayerByUsername(name);
    if (player == null) {
      throw new IllegalArgumentException("No player named " + name + " is online");
    }
    return player;
  }

  /**
   * Runs the interaction that the player's held item declares for the type (by default its first)
   * on the block, as the client would when the player uses the item on it; prints the outcome.
   */
  private void interact(PlayerRef player, Vector3i target, String typeName) {
    Ref<EntityStore> ref = player.getReference();
    ItemStack held = heldItem(ref);
    if (held == null) {
      throw new IllegalArgumentException(player.getUsername() + " holds no item");
    }
    Map<String, BsonValue> declared = held.getItem().getInteractions();
    String type = typeName != null ? InteractionType.valueOf(typeName).name()
        : declared.keySet().stream().findFirst().orElse(null);
    BsonValue raw = type == null ? null : declared.get(type);
    if (raw == null) {
      throw new IllegalArgumentException(held.getItemId() + " has no " + (type == null ? "" : type + " ") + "interaction");
    }
    if (!raw.isDocument()) {
      throw new IllegalArgumentException(held.getItemId() + ": write its " + type + " interaction in place, with its Type");
    }
    System.out.println(player.getUsername() + " " + type + " " + held.getItemId() + " on " + at(target) + ": "
        + runInteraction(raw, InteractionType.valueOf(type), ref, held, target));
  }

  private static GameMode gameMode(String name) {
    for (GameMode mode : GameMode.values()) {
      if (mode.name().equalsIgnoreCase(name)) {
        return mode;
      }
    }
    throw new IllegalArgumentException("No game mode " + name + ": " + Arrays.toString(GameMode.values()));
  }

  /** Prints the huds that the player sees and the page that the player has open. */
  private void showUi(PlayerRef player) {
    Player component = component(player, Player.getComponentType());
    component.getHudManager().getShownHuds().forEach((id, commands) -> {
      System.out.println("[hud " + player.getUsername() + " " + id + "] shown");
      commands.forEach(command -> System.out.println("[hud " + player.getUsername() + " " + id + "] " + command));
    });
    InteractiveCustomUIPage<?> page = component.getPageManager().getCustomPage();
    System.out.println(page == null ? player.getUsername() + " has no page open"
        : player.getUsername() + " has the page " + page.getName() + " open");
  }

  /** A player joins the world, in the Adventurer permission group. */
  private void join(String name) {
    if (server.getUniverse().getPlayerByUsername(name) != null) {
      throw new IllegalArgumentException(name + " is online already");
    }
    PlayerRef playerRef = new PlayerRef(name, UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8)));
    playerRef.getPermissionGroups().add("hytale:Adventurer");
    Holder<EntityStore> holder = EntityStore.REGISTRY.newHolder();
    holder.addComponent(PlayerRef.getComponentType(), playerRef);
    holder.addComponent(Player.getComponentType(), new Player(playerRef));
    holder.addComponent(Nameplate.getComponentType(), new Nameplate(name));
    holder.addComponent(EntityStatMap.getComponentType(), new EntityStatMap());
    addBody(holder, playerRef);
    server.getUniverse().getPlayers().add(playerRef);
    Store<EntityStore> store = server.getWorld().getEntityStore().getStore();
    playerRef.setReference(store.addEntity(holder, com.hypixel.hytale.component.AddReason.SPAWN));
    System.out.println(name + " joined the world");
  }

  private void damage(PlayerRef player, String causeId, float amount) {
    int cause = DamageCause.getAssetMap().getIndex(causeId);
    if (cause == Integer.MIN_VALUE) {
      throw new IllegalArgumentException("No damage cause named " + causeId);
    }
    Ref<EntityStore> ref = player.getReference();
    Damage damage = new Damage(cause, amount);
    float health = DamageModule.get().executeDamage(ref, ref.getStore(), damage);
    System.out.println(player.getUsername() + " took " + damage.getAmount() + " " + causeId
        + " damage, health " + Math.max(0, health) + (health <= 0 ? ": died" : ""));
  }

  // ---- items, inventories and entities

  /** A player's body: at the spawn point (0.5 0 0.5), with its UUID, a velocity and an empty inventory. */
  private static void addBody(Holder<EntityStore> holder, PlayerRef playerRef) {
    holder.addComponent(TransformComponent.getComponentType(), new TransformComponent(new Vector3d(0.5, 0, 0.5), Rotation3f.ZERO));
    holder.addComponent(UUIDComponent.getComponentType(), new UUIDComponent(playerRef.getUuid()));
    holder.addComponent(Velocity.getComponentType(), new Velocity());
    holder.addComponent(InventoryComponent.Hotbar.getComponentType(), new InventoryComponent.Hotbar());
    holder.addComponent(InventoryComponent.Storage.getComponentType(), new InventoryComponent.Storage());
    holder.addComponent(InventoryComponent.Backpack.getComponentType(), new InventoryComponent.Backpack());
    holder.addComponent(InventoryComponent.Armor.getComponentType(), new InventoryComponent.Armor());
  }

  private static Item item(String itemId) {
    Item item = Item.getAssetMap().getAsset(itemId);
    if (item == null) {
      throw new IllegalArgumentException("No item named " + itemId);
    }
    return item;
  }

  private static <T extends Component<EntityStore>> T component(PlayerRef player, ComponentType<EntityStore, T> type) {
    return player.getReference().getStore().getComponent(player.getReference(), type);
  }

  /** A count of items, which must be at least 1. */
  private static int count(String word) {
    int count = Integer.parseInt(word);
    if (count < 1) {
      throw new IllegalArgumentException("The count must be at least 1: " + word);
    }
    return count;
  }

  /** Puts the items, with the metadata (a JSON document) if given, into the player's hotbar, then storage, then backpack. */
  private void give(PlayerRef player, String itemId, int quantity, String metadata) {
    item(itemId);
    Ref<EntityStore> ref = player.getReference();
    ItemStack left = InventoryComponent.addToInventory(ref.getStore(), ref, new ItemStack(itemId, quantity, metadata(metadata)));
    System.out.println(player.getUsername() + " got " + itemId + " x" + (quantity - (left == null ? 0 : left.getQuantity()))
        + (left == null ? "" : ", no room for " + left.getQuantity()));
  }

  /** Selects a hotbar slot. */
  private void hold(PlayerRef player, short slot) {
    InventoryComponent.Hotbar hotbar = component(player, InventoryComponent.Hotbar.getComponentType());
    hotbar.setActiveSlot(slot);
    ItemStack held = hotbar.getActiveItem();
    System.out.println(player.getUsername() + " holds " + (held == null ? "nothing" : held) + " (hotbar slot " + slot + ")");
  }

  /** Puts one of the item into the armour slot that its asset names (ArmorSlot), in place of what was there. */
  private void wear(PlayerRef player, String itemId) {
    short slot = InventoryComponent.Armor.slotOf(item(itemId).getArmorSlot());
    if (slot < 0) {
      throw new IllegalArgumentException(itemId + " is not worn: its asset has no ArmorSlot (Head, Chest, Hands or Legs)");
    }
    component(player, InventoryComponent.Armor.getComponentType()).getInventory().setItemStackForSlot(slot, new ItemStack(itemId, 1));
    System.out.println(player.getUsername() + " wears " + itemId + " (" + InventoryComponent.Armor.SLOTS.get(slot) + ")");
  }

  /** Moves the player's feet to the point. */
  private void teleport(PlayerRef player, double x, double y, double z) {
    component(player, TransformComponent.getComponentType()).setPosition(new Vector3d(x, y, z));
    System.out.println(player.getUsername() + " is at " + x + " " + y + " " + z);
  }

  /** A stack's metadata typed on a console line: a JSON document, or null for none. */
  private static BsonDocument metadata(String json) {
    try {
      return json == null ? null : BsonDocument.parse(json);
    } catch (RuntimeException e) {
      throw new IllegalArgumentException("The metadata is not a JSON document: " + json);
    }
  }

  /** Drops the items, with the metadata (a JSON document) if given, at the point, as a broken block drops its item. */
  private void drop(double x, double y, double z, String itemId, int quantity, String metadata) {
    item(itemId);
    Store<EntityStore> store = server.getWorld().getEntityStore().getStore();
    store.addEntity(ItemComponent.generateItemDrop(store, new ItemStack(itemId, quantity, metadata(metadata)), new Vector3d(x, y, z),
        Rotation3f.ZERO, 0, 0, 0), com.hypixel.hytale.component.AddReason.SPAWN);
  }

  /** Prints the entities within the radius of the point, nearest first. */
  private void entities(double x, double y, double z, double radius) {
    Store<EntityStore> store = server.getWorld().getEntityStore().getStore();
    Vector3d point = new Vector3d(x, y, z);
    List<Ref<EntityStore>> near = new ArrayList<>();
    for (Ref<EntityStore> ref : store.getEntities(TransformComponent.getComponentType())) {
      if (store.getComponent(ref, TransformComponent.getComponentType()).getPosition().distance(point) <= radius) {
        near.add(ref);
      }
    }
    near.sort(Comparator.comparingDouble(ref -> store.getComponent(ref, TransformComponent.getComponentType()).getPosition().distance(point)));
    System.out.println(near.size() + " entities within " + radius + " of " + x + " " + y + " " + z);
    for (Ref<EntityStore> ref : near) {
      StringBuilder line = new StringBuilder("  #" + ref.getIndex() + " " + SpawnLogSystem.describe(store, ref));
      ItemComponent item = store.getComponent(ref, ItemComponent.getComponentType());
      if (item != null) {
        line.append(String.format(", pickup in %.2f s, merge in %.2f s", item.getPickupDelay(), item.getMergeDelay()));
      }
      for (ComponentType<EntityStore, ?> type : store.getRegistry().getComponentTypes()) {
        if (store.getArchetype(ref).contains(type) && type.getCodec() != null) {
          line.append(", ").append(type.getId());
        }
      }
      if (store.getComponent(ref, PreventPickup.getComponentType()) != null) {
        line.append(", PreventPickup");
      }
      if (store.getComponent(ref, Intangible.getComponentType()) != null) {
        line.append(", Intangible");
      }
      if (store.getComponent(ref, ModelComponent.getComponentType()) != null) {
        Rotation3f rotation = store.getComponent(ref, TransformComponent.getComponentType()).getRotation();
        line.append(String.format(", rotation %.2f %.2f %.2f", rotation.x, rotation.y, rotation.z));
      }
      System.out.println(line);
    }
  }

  /** Prints the player's inventory sections, slot by slot. */
  private void inventory(PlayerRef player) {
    InventoryComponent.Hotbar hotbar = component(player, InventoryComponent.Hotbar.getComponentType());
    System.out.println(player.getUsername() + "'s inventory (holding hotbar slot " + hotbar.getActiveSlot() + ")");
    System.out.println("  hotbar: " + hotbar.getInventory());
    System.out.println("  storage: " + component(player, InventoryComponent.Storage.getComponentType()).getInventory());
    System.out.println("  backpack: " + component(player, InventoryComponent.Backpack.getComponentType()).getInventory());
    ItemContainer armor = component(player, InventoryComponent.Armor.getComponentType()).getInventory();
    StringBuilder worn = new StringBuilder("  armor:");
    for (short slot = 0; slot < armor.getCapacity(); slot++) {
      ItemStack stack = armor.getItemStack(slot);
      worn.append(" ").append(InventoryComponent.Armor.SLOTS.get(slot)).append(": ").append(stack == null ? "-" : stack);
    }
    System.out.println(worn);
  }

  /** Prints the player's stats (EntityStatMap), each by its id: "Alice: Health 100.0, Stamina 10.0, ...". */
  private void stats(PlayerRef player) {
    EntityStatMap stats = component(player, EntityStatMap.getComponentType());
    System.out.println(player.getUsername() + ": " + String.join(", ", EntityStatType.getAssetMap().getAssetMap().keySet().stream()
        .map(id -> id + " " + stats.getStatValue(EntityStatType.getAssetMap().getIndex(id))).toList()));
  }

  // ---- blocks: place, break, use, look, block, fluid

  private static Vector3i position(String[] words, int from) {
    return new Vector3i(Integer.parseInt(words[from]), Integer.parseInt(words[from + 1]), Integer.parseInt(words[from + 2]));
  }

  private static String at(Vector3i position) {
    return position.x + " " + position.y + " " + position.z;
  }

  /** The block entity at the target, or null. */
  private Ref<ChunkStore> blockEntity(Vector3i target) {
    ChunkStore chunkStore = server.getWorld().getChunkStore();
    return BlockModule.getBlockEntity(chunkStore.getStore(),
        chunkStore.getChunkSectionReferenceAtBlock(target.x, target.y, target.z), target.x, target.y, target.z);
  }

  /** The type of the block at the target; there must be one to act on. */
  private BlockType blockAt(Vector3i target, String verb) {
    World world = server.getWorld();
    if (world.getBlock(target) == 0) {
      throw new IllegalArgumentException("Nothing to " + verb + " at " + at(target));
    }
    return world.getBlockType(target);
  }

  /** Runs the interaction that the document declares, as the type, on the target; returns its class and outcome. */
  private static String runInteraction(BsonValue document, InteractionType type, Ref<EntityStore> ref, ItemStack held,
      Vector3i target) {
    Interaction interaction = Interaction.CODEC.decode(document, ExtraInfo.THREAD_LOCAL.get());
    InteractionContext context = new InteractionContext(ref, held, target);
    interaction.run(type, context, new CooldownHandler());
    return interaction.getClass().getSimpleName() + " " + context.getState().state;
  }

  private static ItemStack heldItem(Ref<EntityStore> ref) {
    InventoryComponent.Hotbar hotbar = ref.getStore().getComponent(ref, InventoryComponent.Hotbar.getComponentType());
    return hotbar == null ? null : hotbar.getActiveItem();
  }

  /**
   * The player places a block: a PlaceBlockEvent on the player (with the held stack when it is the
   * block's item, else one of the block's item), then the block; placing from the held stack uses
   * one up, except in Creative.
   */
  private void place(PlayerRef player, String blockId, Vector3i target, String rotationText) {
    BlockType type = BlockType.getAssetMap().getAsset(blockId);
    if (type == null || BlockType.getAssetMap().getIndex(blockId) == 0) {
      throw new IllegalArgumentException("No block type named " + blockId);
    }
    World world = server.getWorld();
    if (world.getBlock(target) != 0 && !world.getBlockType(target).allowsBreakReplace()) {
      throw new IllegalArgumentException(player.getUsername() + " cannot place " + blockId + " at " + at(target) + ": "
          + world.getBlockType(target).getId() + " is there");
    }
    RotationTuple rotation = rotationText == null || !type.isRotatable() ? RotationTuple.get(0) : RotationTuple.parse(rotationText);
    Ref<EntityStore> ref = player.getReference();
    ItemStack held = heldItem(ref);
    boolean holdsIt = held != null && (held.getItemId().equals(type.getItemId()) || blockId.equals(held.getItem().getBlockId()));
    ref.getStore().invoke(ref, new PlaceBlockEvent(holdsIt ? held : new ItemStack(type.getItemId(), 1), target));
    ChunkStore chunkStore = world.getChunkStore();
    BlockOperations.setBlock(chunkStore, chunkStore.getChunkSectionReferenceAtBlock(target.x, target.y, target.z),
        target.x, target.y, target.z, BlockType.getAssetMap().getIndex(blockId), type, rotation.index(), 0, 0);
    Player placer = ref.getStore().getComponent(ref, Player.getComponentType());
    if (holdsIt && (placer == null || placer.getGameMode() != GameMode.Creative)) {
      InventoryComponent.Hotbar hotbar = ref.getStore().getComponent(ref, InventoryComponent.Hotbar.getComponentType());
      hotbar.getInventory().removeItemStackFromSlot(hotbar.getActiveSlot(), 1);
    }
  }

  /** The player breaks the block: a BreakBlockEvent on the player, then the break with its drops unless cancelled. */
  private void breakBlock(PlayerRef player, Vector3i target) {
    BlockType type = blockAt(target, "break");
    Ref<EntityStore> ref = player.getReference();
    ItemStack held = heldItem(ref);
    BreakBlockEvent event = new BreakBlockEvent(target);
    ref.getStore().invoke(ref, event);
    if (event.isCancelled()) {
      System.out.println(player.getUsername() + " breaking " + type.getId() + " at " + at(target) + ": cancelled");
      return;
    }
    World world = server.getWorld();
    ChunkStore chunkStore = world.getChunkStore();
    BlockHarvestUtils.breakBlock(target, type, ref, held, 0, chunkStore.getChunkSectionReferenceAtBlock(target.x, target.y, target.z),
        world.getEntityStore().getStore(), chunkStore.getStore());
  }

  /** The player uses the block: the block type's UseInteraction (as Secondary) if it has one, then a UseBlockEvent.Post on the player. */
  private void use(PlayerRef player, Vector3i target) {
    BlockType type = blockAt(target, "use");
    Ref<EntityStore> ref = player.getReference();
    ItemStack held = heldItem(ref);
    String outcome = "";
    if (type.getUseInteraction() != null) {
      outcome = ": " + runInteraction(type.getUseInteraction(), InteractionType.Secondary, ref, held, target);
    }
    ref.getStore().invoke(ref, new UseBlockEvent.Post(target));
    System.out.println(player.getUsername() + " used " + type.getId() + " at " + at(target) + outcome);
  }

  /** The player now looks at the block (TargetUtil), or at nothing. */
  private void look(PlayerRef player, Vector3i target) {
    Ref<EntityStore> ref = player.getReference();
    TargetUtil.setTargetBlock(ref, target);
    TransformComponent transform = ref.getStore().getComponent(ref, TransformComponent.getComponentType());
    String distance = target == null || transform == null ? ""
        : String.format(", %.1f blocks away", transform.getPosition().distance(target.x + 0.5, target.y + 0.5, target.z + 0.5));
    System.out.println(player.getUsername() + " looks at "
        + (target == null ? "nothing" : at(target) + " (" + server.getWorld().getBlockType(target).getId() + ")" + distance));
  }

  /** What a player does in a processing bench's window: puts items into its input or fuel slots, or turns it on or off; prints the bench. */
  private void bench(Vector3i target, String[] words) {
    Store<ChunkStore> store = server.getWorld().getChunkStore().getStore();
    Ref<ChunkStore> ref = blockEntity(target);
    ProcessingBenchBlock bench = ref == null ? null : store.getComponent(ref, ProcessingBenchBlock.getComponentType());
    if (bench == null) {
      throw new IllegalArgumentException("No processing bench at " + at(target));
    }
    String action = words.length > 4 ? words[4] : "";
    switch (action) {
      case "input", "fuel" -> {
        ItemStack stack = new ItemStack(words[5], words.length > 6 ? Integer.parseInt(words[6]) : 1);
        ItemContainer container = action.equals("input") ? bench.getInputContainer() : bench.getFuelContainer();
        if (!container.canAddItemStack(stack)) {
          throw new IllegalArgumentException(stack + " does not fit into the " + action + " slots at " + at(target));
        }
        container.addItemStack(stack);
      }
      case "on", "off" -> bench.setActive(action.equals("on"),
          store.getComponent(ref, BenchBlock.getComponentType()),
          store.getComponent(ref, BlockModule.BlockStateInfo.getComponentType()));
      case "" -> { }
      default -> throw new IllegalArgumentException("bench X Y Z [input ITEM [N] | fuel ITEM [N] | on | off]");
    }
    System.out.println("bench " + at(target) + ": " + bench);
  }

  /**
   * What a player does in a container block's window (ItemContainerBlock): puts N (1) of the item
   * into the slot (by default wherever it fits), or takes what a slot holds; prints the container.
   */
  private void container(Vector3i target, String[] words) {
    Ref<ChunkStore> ref = blockEntity(target);
    ItemContainerBlock block = ref == null ? null : ref.getStore().getComponent(ref, ItemContainerBlock.getComponentType());
    if (block == null) {
      throw new IllegalArgumentException("No container at " + at(target));
    }
    ItemContainer container = block.getItemContainer();
    String action = words.length > 4 ? words[4] : "";
    int slotWord = action.equals("put") ? 7 : 5;
    short slot = words.length > slotWord ? Short.parseShort(words[slotWord]) : -1;
    if (words.length > slotWord && (slot < 0 || slot >= container.getCapacity())) {
      throw new IllegalArgumentException("The container at " + at(target) + " has slots 0 to " + (container.getCapacity() - 1));
    }
    switch (action) {
      case "put" -> {
        ItemStack stack = new ItemStack(item(words[5]).getId(), words.length > 6 ? Integer.parseInt(words[6]) : 1);
        if (!(slot >= 0 ? container.canAddItemStackToSlot(slot, stack, true, false) : container.canAddItemStack(stack))) {
          throw new IllegalArgumentException(stack + " does not fit into the container at " + at(target) + (slot >= 0 ? ", slot " + slot : ""));
        }
        if (slot >= 0) {
          container.addItemStackToSlot(slot, stack);
        } else {
          container.addItemStack(stack);
        }
      }
      case "take" -> {
        if (words.length <= slotWord) {
          throw new IllegalArgumentException("container X Y Z take SLOT");
        }
        if (container.getItemStack(slot) == null) {
          throw new IllegalArgumentException("Slot " + slot + " of the container at " + at(target) + " is empty");
        }
        container.removeItemStackFromSlot(slot);
      }
      case "" -> { }
      default -> throw new IllegalArgumentException("container X Y Z [put ITEM [N [SLOT]] | take SLOT]");
    }
    System.out.println("container " + at(target) + ": " + container);
  }

  /** Sets the fluid of the cell ("Empty" for none). */
  private void setFluid(Vector3i target, String fluidId) {
    int fluid = Fluid.getAssetMap().getIndex(fluidId);
    if (fluid == Integer.MIN_VALUE) {
      throw new IllegalArgumentException("No fluid named " + fluidId);
    }
    ChunkStore chunkStore = server.getWorld().getChunkStore();
    Ref<ChunkStore> sectionRef = chunkStore.getChunkSectionReferenceAtBlock(target.x, target.y, target.z);
    chunkStore.getStore().getComponent(sectionRef, BlockSection.getComponentType()).setFluid(target.x, target.y, target.z, fluid);
    System.out.println("fluid " + at(target) + ": " + fluidId);
  }

  /** Prints the block: type, rotation, state, filler, ticking, fluid, and each component of its block entity (its codec's JSON). */
  private void printBlock(Vector3i target) {
    World world = server.getWorld();
    ChunkStore chunkStore = world.getChunkStore();
    Store<ChunkStore> store = chunkStore.getStore();
    Ref<ChunkStore> sectionRef = chunkStore.getChunkSectionReferenceAtBlock(target.x, target.y, target.z);
    BlockSection section = store.getComponent(sectionRef, BlockSection.getComponentType());
    BlockType type = world.getBlockType(target);
    System.out.println("block " + at(target) + ": " + type.getId() + ", rotation " + section.getRotation(target.x, target.y, target.z)
        + ", state " + type.getState().getStateForBlock(type.getId()) + ", filler " + section.getFiller(target.x, target.y, target.z)
        + ", ticking " + section.isTicking(target.x, target.y, target.z)
        + ", fluid " + Fluid.getAssetMap().getAsset(world.getFluidId(target.x, target.y, target.z)).getId());
    Ref<ChunkStore> blockRef = blockEntity(target);
    if (blockRef == null) {
      System.out.println("  no block entity");
      return;
    }
    for (ComponentType<ChunkStore, ?> componentType : ChunkStore.REGISTRY.getComponentTypes()) {
      Object component = store.getComponent(blockRef, componentType);
      if (component != null && componentType != BlockModule.BlockStateInfo.getComponentType()) {
        System.out.println("  " + componentType.getId() + " " + encode(componentType, component));
      }
    }
  }

  @SuppressWarnings("unchecked")
  private static String encode(ComponentType<ChunkStore, ?> type, Object component) {
    if (type.getCodec() == null) {
      return "(no codec)";
    }
    try {
      return ((com.hypixel.hytale.codec.Codec<Object>) (com.hypixel.hytale.codec.Codec<?>) type.getCodec())
          .encode(component, ExtraInfo.THREAD_LOCAL.get()).asDocument().toJson();
    } catch (RuntimeException e) {
      return "(cannot encode: " + e + ")";
    }
  }
}
