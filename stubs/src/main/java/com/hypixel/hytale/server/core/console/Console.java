// Stand-in for the game server's console: runs server commands, and lines that act for a
// connected player, since no game client exists here. Everything that happens is printed.
package com.hypixel.hytale.server.core.console;

import com.hypixel.hytale.codec.ExtraInfo;
import com.hypixel.hytale.component.Holder;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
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
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bson.BsonValue;
import org.joml.Vector3i;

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
  public String getDisplayName() {
    return "Console";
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
        case "page" -> playerComponent(player(words[1])).getPageManager()
            .sendEvent(Arrays.copyOfRange(words, 2, words.length));
        case "ui" -> showUi(player(words[1]));
        case "gamemode" -> playerComponent(player(words[1])).setGameMode(gameMode(words[2]));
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

  private Player playerComponent(PlayerRef player) {
    return player.getReference().getStore().getComponent(player.getReference(), Player.getComponentType());
  }

  /**
   * Runs the interaction that the player's held item declares for the type (by default its first)
   * on the block, as the client would when the player uses the item on it; prints the outcome.
   */
  private void interact(PlayerRef player, Vector3i target, String typeName) {
    Ref<EntityStore> ref = player.getReference();
    InventoryComponent.Hotbar hotbar = ref.getStore().getComponent(ref, InventoryComponent.Hotbar.getComponentType());
    ItemStack held = hotbar == null ? null : hotbar.getActiveItem();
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
    Interaction interaction = Interaction.CODEC.decode(raw, ExtraInfo.THREAD_LOCAL.get());
    InteractionContext context = new InteractionContext(ref, held, target);
    interaction.run(InteractionType.valueOf(type), context, new CooldownHandler());
    System.out.println(player.getUsername() + " " + type + " " + held.getItemId() + " on " + target.x + " "
        + target.y + " " + target.z + ": " + interaction.getClass().getSimpleName() + " " + context.getState().state);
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
    Player component = playerComponent(player);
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
}
