// Stand-in for the game server's API: a logger that prints to standard output.
package com.hypixel.hytale.logger;

import java.util.logging.Level;

public class HytaleLogger {
  private final String name;

  private HytaleLogger(String name) {
    this.name = name;
  }

  public static HytaleLogger forEnclosingClass() {
    String caller = StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE)
        .getCallerClass().getSimpleName();
    return new HytaleLogger(caller);
  }

  /** The server's own logger. */
  public static HytaleLogger getLogger() {
    return new HytaleLogger("Hytale");
  }
  public static HytaleLogger get(String name) {
    return new HytaleLogger(name);
  }

  public Api atInfo() {
    return at(Level.INFO);
  }

  public Api atWarning() {
    return at(Level.WARNING);
  }

  public Api atSevere() {
    return at(Level.SEVERE);
  }

  public Api at(Level level) {
    return new Api(level);
  }

  /** One log statement at a level; FINE and below are not printed. */
  public class Api {
    private final Level level;

    Api(Level level) {
      this.level = level;
    }

    /** Rate limit: logs this statement at most once per period. */
    public Api atMostEvery(int amount, java.util.concurrent.TimeUnit unit) {
      return this;
    }

    public void log(String message, Object... args) {
      if (level.intValue() < Level.INFO.intValue()) {
        return;
      }
      String text = args.length == 0 ? message : String.format(message, args);
      System.out.println("[" + level.getName() + "] [" + name + "] " + text);
    }
  }
}
