// Stand-in for the game server's API: the UI events that a page binds to an element.
package com.hypixel.hytale.protocol.packets.interface_;

public enum CustomUIEventBindingType {
  ValueChanged
}
