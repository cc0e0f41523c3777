package com.hypixel.hytale.server.core.ui.builder;

import com.hypixel.hytale.server.core.Message;

/** Stand-in: the commands that build a HUD or page. */
public class UICommandBuilder {
  /** Appends the UI document at the path (e.g. "Hud/Wrench/X.ui"). */
  public UICommandBuilder append(String documentPath) { return this; }
  /** Sets a property (e.g. "#Label.TextSpans") to a message. */
  public UICommandBuilder set(String selector, Message message) { return this; }
}
