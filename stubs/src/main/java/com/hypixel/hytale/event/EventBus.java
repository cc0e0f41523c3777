package com.hypixel.hytale.event;

/** Stand-in (name invented: the plug-in only chains HytaleServer.get().getEventBus().dispatchFor(..).dispatch(..)). */
public class EventBus {
  /** The dispatcher of that event class; dispatch(e) calls each global listener of the class. */
  public <E extends IEvent> EventDispatcher<E> dispatchFor(Class<E> eventClass) { return null; }

  /** Stand-in (name invented). */
  public interface EventDispatcher<E> {
    E dispatch(E event);
  }
}
