// Stand-in for the game server's API: plays sounds to the players near a position.
package com.hypixel.hytale.server.core.universe.world;

import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.protocol.SoundCategory;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.util.ArrayList;
import java.util.List;

import org.joml.Vector3d;

public final class SoundUtil {
  /** Sound event ids by index; index 0 is no sound. The stand-in has no sound event assets, only their ids. */
  private static final List<String> SOUND_EVENTS = new ArrayList<>(List.of(""));

  private SoundUtil() {}

  /** The index of the sound event id (1 and up), given on first use. */
  public static synchronized int getSoundEventIndex(String soundEventId) {
    int index = SOUND_EVENTS.indexOf(soundEventId);
    if (index < 0) {
      index = SOUND_EVENTS.size();
      SOUND_EVENTS.add(soundEventId);
    }
    return index;
  }

  /** Plays the sound event (index) at a world position for the players near it: no client hears it here, so nothing happens. */
  public static void playSoundEvent3d(int soundEventIndex, SoundCategory category, Vector3d position, Store<EntityStore> store) {}
}
