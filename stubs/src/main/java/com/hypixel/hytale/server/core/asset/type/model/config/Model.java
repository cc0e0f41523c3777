package com.hypixel.hytale.server.core.asset.type.model.config;

/** Stand-in: a model made from a model asset at a scale. */
public class Model {
  public static Model createScaledModel(ModelAsset asset, float scale) { return null; }

  /** What PersistentModel stores. */
  public Reference toReference() { return null; }

  /** Stand-in (name invented): the saved form of a model. */
  public static class Reference {
  }
}
