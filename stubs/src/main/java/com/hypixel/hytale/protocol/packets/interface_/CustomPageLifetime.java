package com.hypixel.hytale.protocol.packets.interface_;

public enum CustomPageLifetime {
  CanDismiss
}
