package com.hypixel.hytale.server.core.command.system.basecommands;

import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.server.core.command.system.AbstractCommand;
import com.hypixel.hytale.server.core.command.system.CommandContext;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

/** Stand-in: a command that only a player runs; it runs on the player's world thread. */
public abstract class AbstractPlayerCommand extends AbstractCommand {
  protected AbstractPlayerCommand(String name, String description, boolean requiresConfirmation) {
    super(name, description);
  }

  protected abstract void execute(CommandContext context, Store<EntityStore> store, Ref<EntityStore> ref,
      PlayerRef playerRef, World world);
}
