package com.hypixel.hytale.server.core.inventory.transaction;

public class SlotTransaction {
  public boolean succeeded() { return false; }
}
