// Stand-in for the game server's API: a plug-in's registrations of commands.
package com.hypixel.hytale.server.core.command.system;

/** What JavaPlugin.getCommandRegistry() returns: commands go into the server's CommandManager. */
public class CommandRegistry {
  public void registerCommand(AbstractCommand command) {
    CommandManager.get().register(command);
  }
}
