// Stand-in for the game server's API: where an asset was loaded from.
package com.hypixel.hytale.assetstore;

import java.util.Map;

import com.hypixel.hytale.codec.ExtraInfo;

public class AssetExtraInfo<K> extends ExtraInfo {
  /** The pack and the file that an asset came from. */
  public static class Data {
    private final AssetPack pack;
    private final String path;

    public Data(AssetPack pack, String path) {
      this.pack = pack;
      this.path = path;
    }

    public AssetPack getPack() {
      return pack;
    }

    public String getPath() {
      return path;
    }
    /** The asset's "Tags": each tag name with its values. */
    public Map<String, String[]> getRawTags() {
      return Map.of();
    }
  }
}
