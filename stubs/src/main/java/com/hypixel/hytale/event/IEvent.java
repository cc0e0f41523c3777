package com.hypixel.hytale.event;

/** Stand-in: an event that the event bus dispatches; plug-in event classes implement it (raw). */
public interface IEvent {
}
