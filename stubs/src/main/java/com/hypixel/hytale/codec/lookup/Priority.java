// Stand-in for the game server's API: the priority of a type registered in a codec map.
package com.hypixel.hytale.codec.lookup;

/** DEFAULT marks the type used when a document names no type or an unknown one. */
public final class Priority {
  public static final Priority DEFAULT = new Priority();
  public static final Priority NORMAL = new Priority();

  private Priority() {}
}
