package com.dorvemex.configly;

import com.hypixel.hytale.assetstore.AssetExtraInfo;

/**
 * The id and data accessors of a {@link Config}, typed on {@code Object} so that they fit the map
 * codec of the shared store whatever its generic parameters.
 */
final class ConfigAccess {

  private ConfigAccess() {}

  static Object getId(Object config) {
    return ((Config) config).id;
  }

  static void setId(Object config, Object id) {
    ((Config) config).id = (String) id;
  }

  static Object getData(Object config) {
    return ((Config) config).data;
  }

  static void setData(Object config, Object data) {
    ((Config) config).data = (AssetExtraInfo.Data) data;
  }
}
