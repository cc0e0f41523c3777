package com.hypixel.hytale.math.util;

/** Stand-in: chunk and block index arithmetic (32-block chunks and sections). */
public final class ChunkUtil {
  public static final int SIZE = 32;
  private ChunkUtil() {}

  public static long indexChunkFromBlock(int blockX, int blockZ) {
    return indexChunk(chunkCoordinate(blockX), chunkCoordinate(blockZ));
  }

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

  public static int xFromIndex(int index) {
    return index % SIZE;
  }

  public static int yFromIndex(int index) {
    return index / (SIZE * SIZE);
  }

  public static int zFromIndex(int index) {
    return (index / SIZE) % SIZE;
  }

  public static int worldCoordFromLocalCoord(int sectionCoord, int local) {
    return sectionCoord * SIZE + local;
  }
}
