// Stand-in for the game server's API: a model made from a model asset at a scale.
package com.hypixel.hytale.server.core.asset.type.model.config;

public class Model {
  private final String assetId;
  private final float scale;

  private Model(String assetId, float scale) {
    this.assetId = assetId;
    this.scale = scale;
  }

  /** The asset's model at the asset's scale times the given one. */
  public static Model createScaledModel(ModelAsset asset, float scale) {
    return new Model(asset.getId(), asset.getScale() * scale);
  }

  public String getAssetId() {
    return assetId;
  }

  public float getScale() {
    return scale;
  }

  /** What PersistentModel keeps: the asset id and the scale. */
  public Reference toReference() {
    return new Reference(assetId, scale);
  }

  @Override
  public String toString() {
    return assetId + " at scale " + scale;
  }

  /** The saved form of a model (name invented: the plug-ins only hand it to PersistentModel). */
  public static class Reference {
    private final String assetId;
    private final float scale;

    public Reference(String assetId, float scale) {
      this.assetId = assetId;
      this.scale = scale;
    }

    public String getAssetId() {
      return assetId;
    }

    public float getScale() {
      return scale;
    }
  }
}
