// Stand-in for the game server's API: the argument types that commands use.
package com.hypixel.hytale.server.core.command.system.arguments.types;

import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.Universe;

public final class ArgTypes {
  public static final ArgumentType<String> STRING = new ArgumentType<>("string", word -> word);
  public static final ArgumentType<Integer> INTEGER = new ArgumentType<>("integer", Integer::valueOf);
  public static final ArgumentType<Float> FLOAT = new ArgumentType<>("number", Float::valueOf);
  public static final ArgumentType<Boolean> BOOLEAN = new ArgumentType<>("boolean",
      word -> word.equals("true") ? Boolean.TRUE : word.equals("false") ? Boolean.FALSE : null);
  /** A player online, by name. */
  public static final ArgumentType<PlayerRef> PLAYER_REF = new ArgumentType<>("player online",
      word -> Universe.get().getPlayerByUsername(word));

  private ArgTypes() {}
}
