// Stand-in for the game server's API: the event bindings of a page.
package com.hypixel.hytale.server.core.ui.builder;

import com.hypixel.hytale.protocol.packets.interface_.CustomUIEventBindingType;

import java.util.ArrayList;
import java.util.List;

/** Which event of which element sends which data back to the server. */
public class UIEventBuilder {
  /** One binding. */
  public record Binding(CustomUIEventBindingType type, String selector, EventData data) {
    @Override
    public String toString() {
      return "bind " + type + " " + selector + " -> " + data;
    }
  }

  private final List<Binding> bindings = new ArrayList<>();

  /** locksInterface (the page waits for the server's answer) changes nothing here. */
  public UIEventBuilder addEventBinding(CustomUIEventBindingType type, String selector, EventData data,
      boolean locksInterface) {
    bindings.add(new Binding(type, selector, data));
    return this;
  }

  public List<Binding> getBindings() {
    return List.copyOf(bindings);
  }
}
