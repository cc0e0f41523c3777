package com.hypixel.hytale.builtin.adventure.farming;

import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.server.core.universe.world.storage.ChunkStore;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;
import org.joml.Vector3i;

public class FarmingUtil {
  /** Harvests the crop at the world position; parameter 3 is always null in the plug-in (type unknown; the harvester). */
  public static void harvest(Store<ChunkStore> chunkStore, Store<EntityStore> entityStore, Ref<EntityStore> harvester, Vector3i position) {}
}
