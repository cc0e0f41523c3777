// Stand-in for the game server's API: how a typed word becomes an argument's value.
package com.hypixel.hytale.server.core.command.system.arguments.types;

import java.util.function.Function;

public class ArgumentType<T> {
  private final String name;
  private final Function<String, T> parser;

  public ArgumentType(String name, Function<String, T> parser) {
    this.name = name;
    this.parser = parser;
  }

  /** The value of the word; throws IllegalArgumentException with the reason when it has none. */
  public T parse(String word) {
    T value;
    try {
      value = parser.apply(word);
    } catch (RuntimeException e) {
      throw new IllegalArgumentException("'" + word + "' is not a " + name);
    }
    if (value == null) {
      throw new IllegalArgumentException("'" + word + "' is not a " + name);
    }
    return value;
  }
}
