package com.hypixel.hytale.server.core.util;

public final class FillerBlockUtil {
  private FillerBlockUtil() {}
  public static int unpackX(int filler) { return 0; }
  public static int unpackY(int filler) { return 0; }
  public static int unpackZ(int filler) { return 0; }
}
