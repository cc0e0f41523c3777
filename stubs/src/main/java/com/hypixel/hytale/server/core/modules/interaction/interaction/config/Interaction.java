// Stand-in for the game server's API: an interaction, as an item declares it under "Interactions".
package com.hypixel.hytale.server.core.modules.interaction.interaction.config;

import com.hypixel.hytale.assetstore.AssetExtraInfo;
import com.hypixel.hytale.assetstore.JsonAsset;
import com.hypixel.hytale.assetstore.codec.AssetCodecMapCodec;
import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.protocol.InteractionType;
import com.hypixel.hytale.server.core.entity.InteractionContext;
import com.hypixel.hytale.server.core.modules.interaction.interaction.CooldownHandler;

/** Its CODEC picks the interaction type named by the document's "Type". */
public abstract class Interaction implements JsonAsset<String> {
  /** The codec map into which plug-ins register their types (JavaPlugin.getCodecRegistry). */
  public static final AssetCodecMapCodec<String, Interaction> CODEC = new AssetCodecMapCodec<>(
      Codec.STRING, (interaction, id) -> interaction.id = id, interaction -> interaction.id,
      (interaction, data) -> interaction.data = data, interaction -> interaction.data, false);

  protected String id;
  protected AssetExtraInfo.Data data;

  /** The id of an interaction asset; null for one declared inline in an item. */
  @Override
  public String getId() {
    return id;
  }

  /** Runs the interaction on the server; the outcome is left in context.getState().state. */
  public abstract void run(InteractionType type, InteractionContext context, CooldownHandler cooldownHandler);
}
