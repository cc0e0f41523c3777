package com.dorvemex.configly;

/** Compile-time constants for the Configly dependency. */
public final class BuildInfo {

  /** The Configly version this plugin was built against. */
  public static final String VERSION = "1.0.2";

  /**
   * Holds only constants, so the private constructor keeps it from being instantiated.
   */
  private BuildInfo() {}
}
