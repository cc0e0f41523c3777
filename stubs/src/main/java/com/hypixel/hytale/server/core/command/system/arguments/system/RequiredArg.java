// Stand-in for the game server's API: an argument given in its place, in order.
package com.hypixel.hytale.server.core.command.system.arguments.system;

import com.hypixel.hytale.server.core.command.system.arguments.types.ArgumentType;

public class RequiredArg<T> extends Argument<T> {
  public RequiredArg(String name, ArgumentType<T> type) {
    super(name, type);
  }
}
