// Stand-in for the game server's API: what a UI event binding sends back.
package com.hypixel.hytale.server.core.ui.builder;

import java.util.LinkedHashMap;
import java.util.Map;

/** For each key, the UI value (selector) whose value the client puts under it. */
public class EventData {
  private final Map<String, String> entries = new LinkedHashMap<>();

  /** Sends the value of the selector (e.g. "#SpeedInput.Value") under the key (e.g. "@SpeedInput"). */
  public static EventData of(String key, String valueSelector) {
    EventData data = new EventData();
    data.entries.put(key, valueSelector);
    return data;
  }

  /** Key to value selector, in order. */
  public Map<String, String> getEntries() {
    return Map.copyOf(entries);
  }

  @Override
  public String toString() {
    StringBuilder text = new StringBuilder();
    entries.forEach((key, selector) -> text.append(text.length() > 0 ? ", " : "").append(key).append('=').append(selector));
    return text.toString();
  }
}
