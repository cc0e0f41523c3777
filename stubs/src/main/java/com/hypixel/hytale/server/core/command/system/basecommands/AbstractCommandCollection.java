// Stand-in for the game server's API: a command that only holds subcommands.
package com.hypixel.hytale.server.core.command.system.basecommands;

import com.hypixel.hytale.server.core.command.system.AbstractCommand;

public abstract class AbstractCommandCollection extends AbstractCommand {
  protected AbstractCommandCollection(String name, String description) {
    super(name, description);
  }
}
