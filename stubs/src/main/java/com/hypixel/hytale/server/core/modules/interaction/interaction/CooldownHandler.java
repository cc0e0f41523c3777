// Stand-in for the game server's API: the cooldowns of an entity's interactions.
package com.hypixel.hytale.server.core.modules.interaction.interaction;

/** Passed through to the interaction hooks; the plug-in's interactions use no cooldown. */
public class CooldownHandler {
}
