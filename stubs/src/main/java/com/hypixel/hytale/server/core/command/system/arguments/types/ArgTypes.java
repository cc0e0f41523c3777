// Stand-in for the game server's API: the argument types that commands use.
package com.hypixel.hytale.server.core.command.system.arguments.types;

import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.Universe;

public final class ArgTypes {
  public static final ArgumentType<Float> FLOAT = new ArgumentType<>("number", Float::valueOf);
  /** A player online, by name. */
  public static final ArgumentType<PlayerRef> PLAYER_REF = new ArgumentType<>("player online",
      word -> Universe.get().getPlayerByUsername(word));

  private ArgTypes() {}
}
