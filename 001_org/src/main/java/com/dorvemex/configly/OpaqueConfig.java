package com.dorvemex.configly;

import com.hypixel.hytale.codec.builder.BuilderCodec;

/**
 * A config file whose type no plugin registered, or that names no type. It is kept under its id so
 * the file still loads, but its content is not read.
 */
public final class OpaqueConfig extends Config {

  public static final BuilderCodec<OpaqueConfig> CODEC =
      BuilderCodec.builder(OpaqueConfig.class, OpaqueConfig::new).build();
}
