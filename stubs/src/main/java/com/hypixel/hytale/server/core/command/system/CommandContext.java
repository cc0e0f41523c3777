// Stand-in for the game server's API: one run of a command: its sender and its parsed arguments.
package com.hypixel.hytale.server.core.command.system;

import com.hypixel.hytale.server.core.Message;
import com.hypixel.hytale.server.core.command.system.arguments.system.Argument;

import java.util.Map;

public class CommandContext {
  private final CommandSender sender;
  private final Object senderObject;
  private final Map<Argument<?>, Object> values;

  public CommandContext(CommandSender sender, Object senderObject, Map<Argument<?>, Object> values) {
    this.sender = sender;
    this.senderObject = senderObject;
    this.values = values;
  }

  public CommandSender sender() {
    return sender;
  }

  public void sendMessage(Message message) {
    sender.sendMessage(message);
  }

  public boolean isPlayer() {
    return sender.getPermissionGroups() != null;
  }

  /** The sender as the given class: for a player, its PlayerRef. */
  public <T> T senderAs(Class<T> type) {
    if (!type.isInstance(senderObject)) {
      throw new IllegalStateException("The sender is not a " + type.getSimpleName());
    }
    return type.cast(senderObject);
  }

  public boolean provided(Argument<?> argument) {
    return values.containsKey(argument);
  }

  @SuppressWarnings("unchecked")
  public <T> T get(Argument<T> argument) {
    return (T) values.get(argument);
  }
}
