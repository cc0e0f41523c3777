package com.hypixel.hytale.server.core.command.system;

/** Stand-in (name invented): what JavaPlugin.getCommandRegistry() returns. */
public class CommandRegistry {
  public void registerCommand(AbstractCommand command) {
    CommandManager.get().register(command);
  }
}
