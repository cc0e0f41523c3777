// Stand-in for the game server's API: an event that the event bus dispatches.
package com.hypixel.hytale.event;

/** Plug-in event classes implement it (raw). */
public interface IEvent {
}
