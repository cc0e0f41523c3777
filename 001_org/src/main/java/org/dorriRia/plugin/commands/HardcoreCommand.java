/*
 * Implements the /hardcore command collection with inspect, reset and set subcommands over
 * accumulated damage. Each subcommand reads HardcoreConfig.get() on every run and picks its target
 * from it: when global damage is on, it acts on the single universe-wide
 * AccumulatedDamageResource, otherwise on the AccumulatedDamageComponent of one player. The
 * per-player path takes the target from the optional player argument or the sender and checks the
 * reference on the command thread. It then schedules the component work on that entity's world, so
 * its reply is sent later from that task. All replies go through markup() so translations render
 * markup.
 */
package org.dorriRia.plugin.commands;

import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.server.core.Message;
import com.hypixel.hytale.server.core.command.system.CommandContext;
import com.hypixel.hytale.server.core.command.system.arguments.system.OptionalArg;
import com.hypixel.hytale.server.core.command.system.arguments.system.RequiredArg;
import com.hypixel.hytale.server.core.command.system.arguments.types.ArgTypes;
import com.hypixel.hytale.server.core.command.system.basecommands.AbstractCommandCollection;
import com.hypixel.hytale.server.core.command.system.basecommands.CommandBase;
import com.hypixel.hytale.server.core.entity.nameplate.Nameplate;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.Universe;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import javax.annotation.Nonnull;

import org.dorriRia.plugin.registry.HardcoreConfig;
import org.dorriRia.plugin.resources.AccumulatedDamageComponent;
import org.dorriRia.plugin.resources.AccumulatedDamageResource;
import org.dorriRia.plugin.utils.HardcoreUtils;

/**
 * The root sets the Adventurer group; reset and set each set Admin on themselves, while inspect
 * sets no group of its own.
 */
public class HardcoreCommand extends AbstractCommandCollection {
  public HardcoreCommand() {
    super("hardcore", "server.commands.hardcore.desc");
    this.addAliases("ih", "hardcore", "hc");
    this.setPermissionGroups("hytale:Adventurer");
    this.addSubCommand(new HardcoreCommandInspection());
    this.addSubCommand(new Reset());
    this.addSubCommand(new Set());
  }

  /**
   * Turns on markup for the message's formatted form and returns the same message, so it can wrap
   * a builder chain inline inside sendMessage.
   */
  private static Message markup(@Nonnull Message message) {
    message.getFormattedMessage().markupEnabled = true;
    return message;
  }

  /**
   * Reports accumulated damage and the multiplier derived from it without changing anything;
   * HardcoreUtils.getAccumulationMultiplier turns the raw damage into the multiplier using the
   * config, both here and in set.
   */
  public class HardcoreCommandInspection extends CommandBase {
    @Nonnull
    private final OptionalArg<PlayerRef> playerArg =
        this.withOptionalArg(
            "player", "server.commands.hardcore.inspect.param.player", ArgTypes.PLAYER_REF);

    public HardcoreCommandInspection() {
      super("inspect", "server.commands.hardcore.inspect.desc");
      addAliases("i", "peek", "view", "accumulation");
    }

    @Override
    protected void executeSync(@Nonnull CommandContext context) {
      HardcoreConfig config = HardcoreConfig.get();

      // Global mode needs no player target, so the player argument is ignored here; the reply also
      // includes the config's scale amount and resetOnDeath, the latter passed as a string via
      // Boolean.toString.
      if (config.isGlobalDamage()) {
        AccumulatedDamageResource accumulatedDamageResource =
            Universe.get().getResource(AccumulatedDamageResource.getResourceType());

        context.sendMessage(
            markup(
                Message.translation("server.commands.hardcore.inspect.msg.global")
                    .param("damage", accumulatedDamageResource.getAccumulatedDamage())
                    .param(
                        "multiplier",
                        HardcoreUtils.getAccumulationMultiplier(
                            config, accumulatedDamageResource.getAccumulatedDamage()))
                    .param("scale", config.getScaleAmount())
                    .param("resetOnDeath", Boolean.toString(config.isResetOnDeath()))));
      } else {
        // Outside global mode a target is required: a console sender without the player argument
        // has no default target, so the command stops with playerOrArg.
        if (!playerArg.provided(context) && !context.isPlayer()) {
          context.sendMessage(
              markup(
                  Message.translation("server.commands.errors.playerOrArg")
                      .param("option", "player")));
          return;
        }

        // An explicit argument wins over the sender; senderAs is only reached when the check above
        // has shown the sender is a player.
        PlayerRef player =
            playerArg.provided(context)
                ? playerArg.get(context)
                : context.senderAs(PlayerRef.class);
        Ref<EntityStore> playerRef = player.getReference();
        // A reference that is not valid cannot reach an entity store, so the command stops here
        // and names the player by username, since no nameplate can be read.
        if (!playerRef.isValid()) {
          context.sendMessage(
              markup(
                  Message.translation("server.commands.errors.noSuchPlayer")
                      .param("username", player.getUsername())));
          return;
        }

        Store<EntityStore> componentAccessor = playerRef.getStore();

        // Component reads and writes are queued through execute onto the world that owns the store
        // instead of running on the command thread; everything inside the lambda, including the
        // reply, runs later in that world's task.
        componentAccessor.getExternalData()
            .getWorld()
            .execute(
                () -> {
                  AccumulatedDamageComponent damageComponent =
                      componentAccessor.getComponent(
                          playerRef, AccumulatedDamageComponent.getComponentType());
                  // A player without the component has no recorded damage to show; the same noData
                  // reply also covers a missing nameplate below.
                  if (damageComponent == null) {
                    context.sendMessage(
                        markup(
                            Message.translation("server.commands.hardcore.error.noData")
                                .param("option", "player")));
                    return;
                  }
                  // The nameplate text, not the username, names the player in the reply, so a
                  // player without a nameplate also gets noData.
                  Nameplate nameplate =
                      componentAccessor.getComponent(
                          playerRef, Nameplate.getComponentType());
                  if (nameplate == null) {
                    context.sendMessage(
                        markup(
                            Message.translation("server.commands.hardcore.error.noData")
                                .param("option", "player")));
                    return;
                  }

                  context.sendMessage(
                      markup(
                          Message.translation("server.commands.hardcore.inspect.msg.player")
                              .param("player", nameplate.getText())
                              .param("damage", damageComponent.getAccumulatedDamage())
                              .param(
                                  "multiplier",
                                  HardcoreUtils.getAccumulationMultiplier(
                                      config, damageComponent.getAccumulatedDamage()))));
                });
      }
    }
  }

  /**
   * Clears accumulated damage globally or for one player, using the same target selection as
   * inspect; restricted to the Admin group.
   */
  public class Reset extends CommandBase {
    @Nonnull
    private final OptionalArg<PlayerRef> playerArg =
        this.withOptionalArg(
            "player", "server.commands.hardcore.reset.param.player", ArgTypes.PLAYER_REF);

    public Reset() {
      super("reset", "server.commands.hardcore.reset.desc");
      addAliases("revert", "r");
      this.setPermissionGroups("hytale:Admin");
    }

    @Override
    protected void executeSync(@Nonnull CommandContext context) {
      HardcoreConfig config = HardcoreConfig.get();

      if (config.isGlobalDamage()) {
        AccumulatedDamageResource accumulatedDamageResource =
            Universe.get().getResource(AccumulatedDamageResource.getResourceType());
        // Captured before the reset so the reply reports the value that was cleared, e.g. 37.5 if
        // that much had accumulated.
        float previousDamage = accumulatedDamageResource.getAccumulatedDamage();
        accumulatedDamageResource.resetAccumulatedDamage();
        context.sendMessage(
            markup(
                Message.translation("server.commands.hardcore.reset.msg.global")
                    .param("previous", previousDamage)));
      } else {
        // Same target rules as inspect: a console sender must pass player.
        if (!playerArg.provided(context) && !context.isPlayer()) {
          context.sendMessage(
              markup(
                  Message.translation("server.commands.errors.playerOrArg")
                      .param("option", "player")));
          return;
        }

        PlayerRef player =
            playerArg.provided(context)
                ? playerArg.get(context)
                : context.senderAs(PlayerRef.class);
        Ref<EntityStore> playerRef = player.getReference();
        if (!playerRef.isValid()) {
          context.sendMessage(
              markup(
                  Message.translation("server.commands.errors.noSuchPlayer")
                      .param("username", player.getUsername())));
          return;
        }

        Store<EntityStore> componentAccessor = playerRef.getStore();

        // The reset happens inside the world task, so the component changes only when that task
        // runs, not when the command returns.
        componentAccessor.getExternalData()
            .getWorld()
            .execute(
                () -> {
                  AccumulatedDamageComponent damageComponent =
                      componentAccessor.getComponent(
                          playerRef, AccumulatedDamageComponent.getComponentType());
                  if (damageComponent == null) {
                    context.sendMessage(
                        markup(
                            Message.translation("server.commands.hardcore.error.noData")
                                .param("option", "player")));
                    return;
                  }
                  Nameplate nameplate =
                      componentAccessor.getComponent(
                          playerRef, Nameplate.getComponentType());
                  if (nameplate == null) {
                    context.sendMessage(
                        markup(
                            Message.translation("server.commands.hardcore.error.noData")
                                .param("option", "player")));
                    return;
                  }

                  // Read inside the task, so previous reflects the value at the moment of the
                  // reset rather than when the command was typed.
                  float previousDamage = damageComponent.getAccumulatedDamage();
                  damageComponent.resetAccumulatedDamage();
                  context.sendMessage(
                      markup(
                          Message.translation("server.commands.hardcore.reset.msg.player")
                              .param("player", nameplate.getText())
                              .param("previous", previousDamage)));
                });
      }
    }
  }

  /**
   * Overwrites accumulated damage with an exact amount, globally or for one player; restricted to
   * the Admin group.
   */
  public class Set extends CommandBase {
    @Nonnull
    private final OptionalArg<PlayerRef> playerArg =
        this.withOptionalArg(
            "player", "server.commands.hardcore.set.param.player", ArgTypes.PLAYER_REF);

    @Nonnull
    private final RequiredArg<Float> amountArg =
        this.withRequiredArg("amount", "server.commands.hardcore.set.param.amount", ArgTypes.FLOAT);

    public Set() {
      super("set", "server.commands.hardcore.set.desc");
      addAliases("s");
      this.setPermissionGroups("hytale:Admin");
    }

    @Override
    protected void executeSync(@Nonnull CommandContext context) {
      HardcoreConfig config = HardcoreConfig.get();

      // Required float argument, read before any mode or target checks.
      float amount = amountArg.get(context);
      // Negative amounts are rejected before the mode is checked, so neither the global resource
      // nor any component receives one through this command; zero is accepted, and an amount of -2
      // gets the amount error showing -2.0.
      if (amount < 0) {
        context.sendMessage(
            markup(
                Message.translation("server.commands.hardcore.set.error.amount")
                    .param("option", "amount")
                    .param("amount", amount)));
        return;
      }

      if (config.isGlobalDamage()) {
        AccumulatedDamageResource accumulatedDamageResource =
            Universe.get().getResource(AccumulatedDamageResource.getResourceType());
        float previousDamage = accumulatedDamageResource.getAccumulatedDamage();
        // The reply's multiplier is computed from the requested amount directly rather than read
        // back from the resource.
        accumulatedDamageResource.setAccumulatedDamage(amount);
        context.sendMessage(
            markup(
                Message.translation("server.commands.hardcore.set.msg.global")
                    .param("previous", previousDamage)
                    .param("damage", amount)
                    .param(
                        "multiplier", HardcoreUtils.getAccumulationMultiplier(config, amount))));
      } else {
        // Target selection and the validity check repeat inspect's rules.
        if (!playerArg.provided(context) && !context.isPlayer()) {
          context.sendMessage(
              markup(
                  Message.translation("server.commands.errors.playerOrArg")
                      .param("option", "player")));
          return;
        }

        PlayerRef player =
            playerArg.provided(context)
                ? playerArg.get(context)
                : context.senderAs(PlayerRef.class);
        Ref<EntityStore> playerRef = player.getReference();
        if (!playerRef.isValid()) {
          context.sendMessage(
              markup(
                  Message.translation("server.commands.errors.noSuchPlayer")
                      .param("username", player.getUsername())));
          return;
        }

        Store<EntityStore> componentAccessor = playerRef.getStore();

        // amount is effectively final, so the lambda captures the already validated value; the
        // write happens when the world runs the task.
        componentAccessor.getExternalData()
            .getWorld()
            .execute(
                () -> {
                  AccumulatedDamageComponent damageComponent =
                      componentAccessor.getComponent(
                          playerRef, AccumulatedDamageComponent.getComponentType());
                  if (damageComponent == null) {
                    context.sendMessage(
                        markup(
                            Message.translation("server.commands.hardcore.error.noData")
                                .param("option", "player")));
                    return;
                  }

                  Nameplate nameplate =
                      componentAccessor.getComponent(
                          playerRef, Nameplate.getComponentType());
                  if (nameplate == null) {
                    context.sendMessage(
                        markup(
                            Message.translation("server.commands.hardcore.error.noData")
                                .param("option", "player")));
                    return;
                  }

                  float previousDamage = damageComponent.getAccumulatedDamage();
                  // previous is read just before this write inside the task, so it is exactly the
                  // value being replaced.
                  damageComponent.setAccumulatedDamage(amount);
                  context.sendMessage(
                      markup(
                          Message.translation("server.commands.hardcore.set.msg.player")
                              .param("player", nameplate.getText())
                              .param("previous", previousDamage)
                              .param("damage", amount)
                              .param(
                                  "multiplier",
                                  HardcoreUtils.getAccumulationMultiplier(
                                      config, amount))));
                });
      }
    }
  }
}
