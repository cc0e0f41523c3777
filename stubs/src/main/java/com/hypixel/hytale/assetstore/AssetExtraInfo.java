// Stand-in for the game server's API: where an asset was loaded from.
package com.hypixel.hytale.assetstore;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import com.hypixel.hytale.codec.ExtraInfo;

import org.bson.BsonDocument;

public class AssetExtraInfo<K> extends ExtraInfo {
  /** The asset's tags (where it was loaded from is not kept: nothing asks). */
  public static class Data {
    private final Map<String, String[]> rawTags;

    /**
     * Reads the tags from the asset's document: {"Tags": {"Oil": ["Linseed"], "Family": "Wood"}},
     * each tag a name with a list of values (or one value).
     */
    public Data(BsonDocument document) {
      Map<String, String[]> tags = new LinkedHashMap<>();
      if (document != null && document.isDocument("Tags")) {
        document.getDocument("Tags").forEach((name, value) -> tags.put(name, value.isArray()
            ? value.asArray().stream().map(v -> v.asString().getValue()).toArray(String[]::new)
            : new String[] {value.asString().getValue()}));
      }
      this.rawTags = Collections.unmodifiableMap(tags);
    }

    /** The asset's "Tags": each tag name with its values. */
    public Map<String, String[]> getRawTags() {
      return rawTags;
    }
  }
}
