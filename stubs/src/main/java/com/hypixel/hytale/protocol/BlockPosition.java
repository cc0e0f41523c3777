// Stand-in for the game server's API: a block position as the protocol sends it.
package com.hypixel.hytale.protocol;

public class BlockPosition {
  public int x;
  public int y;
  public int z;
  public BlockPosition(int x, int y, int z) { this.x = x; this.y = y; this.z = z; }
}
