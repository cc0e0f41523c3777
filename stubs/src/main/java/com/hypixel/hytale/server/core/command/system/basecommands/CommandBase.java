// Stand-in for the game server's API: a command that runs at once on the command's thread.
package com.hypixel.hytale.server.core.command.system.basecommands;

import com.hypixel.hytale.server.core.command.system.AbstractCommand;
import com.hypixel.hytale.server.core.command.system.CommandContext;

public abstract class CommandBase extends AbstractCommand {
  protected CommandBase(String name, String description) {
    super(name, description);
  }

  @Override
  protected void execute(CommandContext context) {
    executeSync(context);
  }

  protected abstract void executeSync(CommandContext context);
}
