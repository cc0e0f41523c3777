// Stand-in for the game server's API: the server's event bus; dispatch calls the listeners.
package com.hypixel.hytale.event;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/** The bus of HytaleServer.get().getEventBus(); plug-ins listen through JavaPlugin.getEventRegistry(). */
public class EventBus {
  private final List<Listener<?>> listeners = new ArrayList<>();

  private record Listener<E>(Class<E> eventClass, Consumer<E> consumer) {}

  /** Adds a listener for every event of the class (or a subclass), whatever its key. */
  public <E extends IEvent> void registerGlobal(Class<E> eventClass, Consumer<E> listener) {
    listeners.add(new Listener<>(eventClass, listener));
  }

  /** The dispatcher of that event class; dispatch(e) calls, at once, each listener of the class. */
  public <E extends IEvent> EventDispatcher<E> dispatchFor(Class<E> eventClass) {
    return event -> {
      for (Listener<?> listener : List.copyOf(listeners)) {
        call(listener, event);
      }
      return event;
    };
  }

  private static <E> void call(Listener<E> listener, Object event) {
    if (listener.eventClass().isInstance(event)) {
      listener.consumer().accept(listener.eventClass().cast(event));
    }
  }

  /** Sends an event to the listeners of its class. */
  public interface EventDispatcher<E> {
    E dispatch(E event);
  }
}
