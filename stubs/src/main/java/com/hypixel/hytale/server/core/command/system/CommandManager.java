// Stand-in for the game server's API: the registered commands, and the running of a typed line.
package com.hypixel.hytale.server.core.command.system;

import com.hypixel.hytale.server.core.Message;
import com.hypixel.hytale.server.core.command.system.arguments.system.Argument;
import com.hypixel.hytale.server.core.command.system.arguments.system.OptionalArg;
import com.hypixel.hytale.server.core.command.system.arguments.system.RequiredArg;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Subcommands by name or alias, required arguments in order, optional ones as --name value. */
public class CommandManager {
  private static final CommandManager INSTANCE = new CommandManager();

  private final List<AbstractCommand> commands = new ArrayList<>();

  public static CommandManager get() {
    return INSTANCE;
  }

  public void register(AbstractCommand command) {
    commands.add(command);
  }

  public void clear() {
    commands.clear();
  }

  /** Runs the line for the sender; returns false when no command has that name. */
  public boolean execute(CommandSender sender, Object senderObject, String line) {
    List<String> words = new ArrayList<>(Arrays.asList(line.trim().replaceFirst("^/", "").split("\\s+")));
    AbstractCommand command = find(commands, words.remove(0));
    if (command == null) {
      return false;
    }
    AbstractCommand sub;
    while (!words.isEmpty() && (sub = find(command.getSubCommands(), words.get(0))) != null) {
      command = sub;
      words.remove(0);
    }
    Set<String> allowed = command.getPermissionGroups();
    Set<String> groups = sender.getPermissionGroups();
    if (groups != null && !allowed.isEmpty() && Collections.disjoint(allowed, groups)) {
      sender.sendMessage(Message.raw("You do not have permission to use " + command.getName() + "."));
      return true;
    }
    Map<Argument<?>, Object> values = new HashMap<>();
    try {
      int next = 0;
      for (int i = 0; i < words.size(); i++) {
        String word = words.get(i);
        if (word.startsWith("--")) {
          OptionalArg<?> argument = command.getOptionalArg(word.substring(2));
          if (argument == null || i + 1 >= words.size()) {
            throw new IllegalArgumentException(argument == null
                ? "Unknown option " + word : "Option " + word + " needs a value");
          }
          values.put(argument, argument.getType().parse(words.get(++i)));
        } else if (next < command.getRequiredArgs().size()) {
          RequiredArg<?> argument = command.getRequiredArgs().get(next++);
          values.put(argument, argument.getType().parse(word));
        } else {
          throw new IllegalArgumentException("Too many arguments");
        }
      }
      if (next < command.getRequiredArgs().size()) {
        throw new IllegalArgumentException(
            "Missing argument <" + command.getRequiredArgs().get(next).getName() + ">");
      }
    } catch (IllegalArgumentException e) {
      sender.sendMessage(Message.raw(e.getMessage() + ". Usage: " + command.getUsage()));
      return true;
    }
    command.execute(new CommandContext(sender, senderObject, values));
    return true;
  }

  private static AbstractCommand find(List<AbstractCommand> candidates, String word) {
    for (AbstractCommand candidate : candidates) {
      if (candidate.isCalled(word)) {
        return candidate;
      }
    }
    return null;
  }
}
