package com.hypixel.hytale.server.core.inventory.transaction;

/** Stand-in: the result of moving stacks between containers; T is the add side's transaction. */
public class MoveTransaction<T> {
  public boolean succeeded() { return false; }
}
