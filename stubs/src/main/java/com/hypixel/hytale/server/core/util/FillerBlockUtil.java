// Stand-in for the game server's API: the packed offset (filler) from a cell of a multi-cell block to its base cell.
package com.hypixel.hytale.server.core.util;

/** Each offset takes 8 bits (-128 to 127): x in bits 0-7, y in 8-15, z in 16-23; 0 is the base cell itself. */
public final class FillerBlockUtil {
  private FillerBlockUtil() {}

  public static int unpackX(int filler) { return (byte) filler; }
  public static int unpackY(int filler) { return (byte) (filler >> 8); }
  public static int unpackZ(int filler) { return (byte) (filler >> 16); }
}
