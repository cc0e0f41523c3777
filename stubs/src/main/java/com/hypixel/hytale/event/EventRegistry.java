package com.hypixel.hytale.event;

import java.util.function.Consumer;

/** Stand-in (name invented): what JavaPlugin.getEventRegistry() returns. */
public class EventRegistry {
  /** Listens to every event of the class, whatever its key. */
  public <E extends IEvent> void registerGlobal(Class<E> eventClass, Consumer<E> listener) {}
}
