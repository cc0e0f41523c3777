package com.hypixel.hytale.server.core.inventory.transaction;

public class ItemStackTransaction {
  public boolean succeeded() { return false; }
}
