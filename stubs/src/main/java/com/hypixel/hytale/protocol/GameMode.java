package com.hypixel.hytale.protocol;

public enum GameMode {
  Creative
}
