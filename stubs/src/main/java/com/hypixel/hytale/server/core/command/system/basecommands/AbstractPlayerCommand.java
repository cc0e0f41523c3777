// Stand-in for the game server's API: a command that only a player runs, with the player's entity and world.
package com.hypixel.hytale.server.core.command.system.basecommands;

import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.server.core.Message;
import com.hypixel.hytale.server.core.command.system.AbstractCommand;
import com.hypixel.hytale.server.core.command.system.CommandContext;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

public abstract class AbstractPlayerCommand extends AbstractCommand {
  /** requiresConfirmation: the stand-in asks for no confirmation. */
  protected AbstractPlayerCommand(String name, String description, boolean requiresConfirmation) {
    super(name, description);
  }

  /** Refuses a sender that is not a player in a world; otherwise runs with the player's entity. */
  @Override
  protected void execute(CommandContext context) {
    Ref<EntityStore> ref = context.isPlayer() && context.sender() instanceof PlayerRef playerRef
        ? playerRef.getReference() : null;
    if (ref == null || !ref.isValid()) {
      context.sendMessage(Message.raw("Only a player in a world can use " + getName() + "."));
      return;
    }
    PlayerRef playerRef = (PlayerRef) context.sender();
    Store<EntityStore> store = ref.getStore();
    World world = store.getExternalData().getWorld();
    execute(context, store, ref, playerRef, world);
  }

  protected abstract void execute(CommandContext context, Store<EntityStore> store, Ref<EntityStore> ref,
      PlayerRef playerRef, World world);
}
