// Stand-in for the game server's API: which input starts an item's interaction.
package com.hypixel.hytale.protocol;

/** The keys of an item's "Interactions": Primary (attack) and Secondary (use the held item). */
public enum InteractionType {
  Primary, Secondary
}
