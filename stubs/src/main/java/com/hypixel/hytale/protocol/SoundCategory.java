package com.hypixel.hytale.protocol;

public enum SoundCategory {
  SFX
}
