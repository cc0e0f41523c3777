package com.hypixel.hytale.protocol;

public enum InteractionType {
  Primary
}
