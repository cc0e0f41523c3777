package com.hypixel.hytale.server.core.ui.builder;

/** Stand-in: what a UI event binding sends: key -> UI value selector. */
public class EventData {
  public static EventData of(String key, String valueSelector) { return new EventData(); }
}
