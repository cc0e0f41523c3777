// Stand-in for the game server's API: chunk, section and block index arithmetic (32-block sections).
package com.hypixel.hytale.math.util;

public final class ChunkUtil {
  public static final int SIZE = 32;
  private ChunkUtil() {}

  public static long indexChunkFromBlock(int blockX, int blockZ) {
    return indexChunk(chunkCoordinate(blockX), chunkCoordinate(blockZ));
  }

  /** The index of the chunk column at chunk coordinates (block >> 5), as getChunkReference takes it. */
  public static long indexChunk(int chunkX, int chunkZ) {
    return ((long) chunkX << 32) | (chunkZ & 0xFFFFFFFFL);
  }

  public static int chunkCoordinate(int block) {
    return Math.floorDiv(block, SIZE);
  }

  public static int localCoordinate(int block) {
    return Math.floorMod(block, SIZE);
  }

  /** Index of a block inside its section; the coordinates may be world coordinates. */
  public static int indexBlock(int x, int y, int z) {
    return (localCoordinate(y) * SIZE + localCoordinate(z)) * SIZE + localCoordinate(x);
  }

  /** The section-local x of a block index (indexBlock); 0 to 31. */
  public static int xFromIndex(int index) {
    return index % SIZE;
  }

  public static int yFromIndex(int index) {
    return index / (SIZE * SIZE);
  }

  public static int zFromIndex(int index) {
    return (index / SIZE) % SIZE;
  }

  /** The world coordinate of a local coordinate (0 to 31) of the section at sectionCoord. */
  public static int worldCoordFromLocalCoord(int sectionCoord, int local) {
    return sectionCoord * SIZE + local;
  }
}
