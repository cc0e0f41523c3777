package com.hypixel.hytale.server.core.ui.builder;

import com.hypixel.hytale.protocol.packets.interface_.CustomUIEventBindingType;

public class UIEventBuilder {
  public UIEventBuilder addEventBinding(CustomUIEventBindingType type, String selector, EventData data, boolean locksInterface) { return this; }
}
