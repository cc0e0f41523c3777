package com.hypixel.hytale.protocol;

public class InteractionSyncData {
  public InteractionState state;
}
