package com.hypixel.hytale.server.core.modules.splitvelocity;

public class VelocityConfig {
  public VelocityConfig() {}
}
