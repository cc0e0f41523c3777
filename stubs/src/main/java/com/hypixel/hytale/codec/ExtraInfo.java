// Stand-in for the game server's API: context handed through a codec's decode and encode.
package com.hypixel.hytale.codec;

public class ExtraInfo {
  public static final ThreadLocal<ExtraInfo> THREAD_LOCAL = ThreadLocal.withInitial(ExtraInfo::new);
}
