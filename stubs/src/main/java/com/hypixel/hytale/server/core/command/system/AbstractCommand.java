// Stand-in for the game server's API: a command with its aliases, permission groups, arguments and subcommands.
package com.hypixel.hytale.server.core.command.system;

import com.hypixel.hytale.server.core.Message;
import com.hypixel.hytale.server.core.command.system.arguments.system.Argument;
import com.hypixel.hytale.server.core.command.system.arguments.system.OptionalArg;
import com.hypixel.hytale.server.core.command.system.arguments.system.RequiredArg;
import com.hypixel.hytale.server.core.command.system.arguments.types.ArgumentType;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public abstract class AbstractCommand {
  private final String name;
  private final List<String> aliases = new ArrayList<>();
  private final List<AbstractCommand> subCommands = new ArrayList<>();
  private final List<RequiredArg<?>> requiredArgs = new ArrayList<>();
  private final List<OptionalArg<?>> optionalArgs = new ArrayList<>();
  private Set<String> permissionGroups = Set.of();
  private AbstractCommand parent;

  protected AbstractCommand(String name, String description) {
    this.name = name;
  }

  public String getName() {
    return name;
  }

  public void addAliases(String... names) {
    aliases.addAll(List.of(names));
  }

  public void setPermissionGroups(String... groups) {
    permissionGroups = Set.of(groups);
  }

  public void addSubCommand(AbstractCommand command) {
    command.parent = this;
    subCommands.add(command);
  }

  public List<AbstractCommand> getSubCommands() {
    return subCommands;
  }

  protected <T> RequiredArg<T> withRequiredArg(String name, String description, ArgumentType<T> type) {
    RequiredArg<T> argument = new RequiredArg<>(name, type);
    requiredArgs.add(argument);
    return argument;
  }

  protected <T> OptionalArg<T> withOptionalArg(String name, String description, ArgumentType<T> type) {
    OptionalArg<T> argument = new OptionalArg<>(name, type);
    optionalArgs.add(argument);
    return argument;
  }

  public boolean isCalled(String word) {
    return name.equalsIgnoreCase(word) || aliases.stream().anyMatch(word::equalsIgnoreCase);
  }

  /** The groups allowed to run this command: its own, or else those of its parent. */
  public Set<String> getPermissionGroups() {
    return permissionGroups.isEmpty() && parent != null ? parent.getPermissionGroups() : permissionGroups;
  }

  public List<RequiredArg<?>> getRequiredArgs() {
    return requiredArgs;
  }

  public OptionalArg<?> getOptionalArg(String argName) {
    for (OptionalArg<?> argument : optionalArgs) {
      if (argument.getName().equalsIgnoreCase(argName)) {
        return argument;
      }
    }
    return null;
  }

  /** The usage line: name, required arguments, optional ones and subcommands. */
  public String getUsage() {
    StringBuilder usage = new StringBuilder(name);
    for (Argument<?> argument : requiredArgs) {
      usage.append(" <").append(argument.getName()).append('>');
    }
    for (Argument<?> argument : optionalArgs) {
      usage.append(" [--").append(argument.getName()).append(' ').append(argument.getName()).append(']');
    }
    for (AbstractCommand sub : subCommands) {
      usage.append("\n  ").append(name).append(' ').append(sub.getUsage().replace("\n", "\n  "));
    }
    return usage.toString();
  }

  /** Runs the command; one without code of its own shows its usage. */
  protected void execute(CommandContext context) {
    context.sendMessage(Message.raw("Usage: " + getUsage()));
  }
}
