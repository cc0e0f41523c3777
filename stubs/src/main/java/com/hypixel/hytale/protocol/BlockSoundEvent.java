package com.hypixel.hytale.protocol;

public enum BlockSoundEvent {
  Break
}
