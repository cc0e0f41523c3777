// Stand-in for the game server's API: a model made from a model asset at a scale.
package com.hypixel.hytale.server.core.asset.type.model.config;

/** Nothing is drawn here, so a model keeps only its asset's id. */
public class Model {
  private final String assetId;

  private Model(String assetId) {
    this.assetId = assetId;
  }

  public static Model createScaledModel(ModelAsset asset, float scale) {
    return new Model(asset.getId());
  }

  public String getAssetId() {
    return assetId;
  }

  /** What PersistentModel keeps. */
  public Reference toReference() {
    return new Reference();
  }

  /** The saved form of a model (name invented: the plug-ins only hand it to PersistentModel). */
  public static class Reference {}
}
