package com.hypixel.hytale.server.core.modules.interaction.interaction;

/** Stand-in: only passed through to interactWithBlock. */
public class CooldownHandler {
}
