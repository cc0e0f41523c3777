package com.hypixel.hytale.protocol;

public enum InteractionState {
  Failed, NotFinished
}
