package com.hypixel.hytale.server.core.modules.interaction.interaction.config;

import com.hypixel.hytale.assetstore.codec.AssetCodecMapCodec;
import com.hypixel.hytale.assetstore.JsonAsset;

/** Stand-in: an interaction asset; its CODEC dispatches on "Type" to the registered interaction codecs. */
public abstract class Interaction implements JsonAsset<String> {
  public static final AssetCodecMapCodec<String, Interaction> CODEC =
      new AssetCodecMapCodec<>(null, (i, id) -> i.id = id, i -> i.id, (i, d) -> {}, i -> null, false);

  protected String id;

  @Override
  public String getId() { return id; }
}
