// Stand-in for the game server's API: a plug-in's registrations of event listeners.
package com.hypixel.hytale.event;

import com.hypixel.hytale.server.core.HytaleServer;

import java.util.function.Consumer;

/** What JavaPlugin.getEventRegistry() returns: listeners go on the running server's event bus. */
public class EventRegistry {
  /** Listens to every event of the class, whatever its key. */
  public <E extends IEvent> void registerGlobal(Class<E> eventClass, Consumer<E> listener) {
    HytaleServer.get().getEventBus().registerGlobal(eventClass, listener);
  }
}
