package com.hypixel.hytale.server.core.asset.type.blocktype.config.bench;

public class ProcessingBench extends Bench {
  /** The fuel slots, or null. */
  public ProcessingSlot[] getFuel() { return null; }

  public static class ProcessingSlot {
    public String getResourceTypeId() { return null; }
  }
}
