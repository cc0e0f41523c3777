package com.dorvemex.configly;

import com.hypixel.hytale.assetstore.AssetMap;
import com.hypixel.hytale.assetstore.AssetRegistry;
import com.hypixel.hytale.assetstore.AssetStore;
import com.hypixel.hytale.assetstore.JsonAsset;
import com.hypixel.hytale.assetstore.codec.AssetCodec;
import com.hypixel.hytale.assetstore.codec.AssetCodecMapCodec;
import com.hypixel.hytale.assetstore.map.DefaultAssetMap;
import com.hypixel.hytale.assetstore.map.JsonAssetWithMap;
import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.codec.builder.BuilderCodec;
import com.hypixel.hytale.codec.lookup.Priority;
import com.hypixel.hytale.logger.HytaleLogger;
import com.hypixel.hytale.server.core.asset.HytaleAssetStore;

import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.logging.Level;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Bridges Hytale's asset system to a plain runtime registry: each config file under {@code
 * Server/Configs/} is a {@link Config} asset keyed by its id.
 *
 * <p>Content formats are registered under a type id with {@link #register}; loaded configs are
 * looked up by id and type with {@link #get} or {@link #getOrElse}.
 */
public final class Configly {

  static final HytaleLogger LOGGER = HytaleLogger.forEnclosingClass();

  /** The folder under {@code Server/} where config files live. */
  private static final String STORE_PATH = "Configs";

  /**
   * Resolved by NAME rather than by reference: every Configly copy shipped inside a plugin is its
   * own class object, so a {@code Config.class} from here would not match {@code Config} in a
   * sibling that registered the store first. The store is shared instead.
   */
  private static final String STORE_MARKER = Config.class.getSimpleName();

  private static volatile AssetStore<String, ?, ?> store;

  private Configly() {}

  /** Register a content format under the given type id. */
  public static <T extends Config> void register(
      @Nonnull String type, @Nonnull Class<T> clazz, @Nonnull BuilderCodec<T> codec) {
    // Goes through store(), so the first registration also creates or binds the store.
    mapCodec().register(type, clazz, codec);
    LOGGER.at(Level.FINE).log(
        "Registered config type '%s' for %s", type, clazz.getName());
  }

  /** The file under {@code Server/Configs/} with the given id, as the given type. */
  @Nullable
  public static <T extends Config> T get(@Nonnull String id, @Nonnull Class<T> clazz) {
    JsonAsset asset = assetMap().getAsset(id);
    // An unknown id and an id holding another Config type both give null rather than an exception.
    return clazz.isInstance(asset) ? clazz.cast(asset) : null;
  }

  /** {@link #get} with a fallback for a missing config. */
  @Nonnull
  public static <T extends Config> T getOrElse(
      @Nonnull String id, @Nonnull Class<T> clazz, @Nonnull T fallback) {
    // The fallback covers both a missing id and a config of the wrong type.
    T value = get(id, clazz);
    return value != null ? value : fallback;
  }

  /** Registers the config store eagerly instead of on first use. */
  public static void install() {
    // Without this call, creation or binding happens on the first register, get or getOrElse.
    store();
  }

  @Nonnull
  private static AssetMap assetMap() {
    // The raw map hands entries back as JsonAsset, and get() checks their type.
    return store().getAssetMap();
  }

  @Nonnull
  private static AssetCodecMapCodec<?, ?> mapCodec() {
    AssetCodec<String, ? extends JsonAssetWithMap<String, ? extends AssetMap<String, ?>>>
        codec = store().getCodec();
    // Only an AssetCodecMapCodec takes register(type, class, codec). A bound store with any other
    // codec cannot accept new types, so this fails rather than dropping the registration.
    if (codec instanceof AssetCodecMapCodec<?, ?> map) {
      return map;
    }
    throw new IllegalStateException(
        "The registered config store is not backed by an AssetCodecMapCodec: "
            + codec.getClass().getName());
  }

  /**
   * Registers the config store once, or binds to one already registered by another Configly copy.
   */
  @SuppressWarnings({"rawtypes", "unchecked"})
  synchronized static AssetStore<String, ?, ?> store() {
    // Once bound, later calls skip both the registry scan and registration. The field changes only
    // inside this synchronized method.
    if (store != null) {
      return store;
    }
    AssetStore<String, ? extends JsonAssetWithMap<String, ? extends AssetMap<String, ?>>,
        ? extends AssetMap<String, ? extends JsonAssetWithMap<String, ?>>> existing = find();
    // This reuses the store another copy registered instead of adding a second store at the same
    // path.
    if (existing != null) {
      LOGGER.at(Level.FINE).log(
          "Configly %s bound to a config store registered by another copy",
          BuildInfo.VERSION);
      store = existing;
      return existing;
    }
    AssetCodecMapCodec map = new AssetCodecMapCodec(
        Codec.STRING,
        setter(ConfigAccess::setId),
        getter(ConfigAccess::getId),
        setter(ConfigAccess::setData),
        getter(ConfigAccess::getData),
        true);
    HytaleAssetStore registered = AssetRegistry.register(
        HytaleAssetStore.builder(Config.class, new DefaultAssetMap())
            .setPath(STORE_PATH)
            .setCodec(map)
            .setKeyFunction(getter(ConfigAccess::getId))
            .build());
    // The built-in opaque type is added while the lock is still held, so it is in the codec before
    // any caller's register() returns.
    map.register(Priority.DEFAULT, "Configly:Opaque", OpaqueConfig.class,
        OpaqueConfig.CODEC);
    LOGGER.at(Level.INFO).log("Configly %s registered the config store at Server/%s",
        BuildInfo.VERSION, STORE_PATH);
    // Published only after OpaqueConfig is registered, so a cached store always carries the opaque
    // type.
    store = registered;
    return registered;
  }

  /** Adapts an {@code Object}-typed accessor to the codec's generic parameters. */
  @SuppressWarnings("unchecked")
  private static <A, B> BiConsumer<A, B> setter(BiConsumer<Object, Object> raw) {
    // The detour through wildcards lets an Object-typed accessor pass for the codec's type
    // parameters. Nothing is checked at runtime because of erasure.
    return (BiConsumer<A, B>) (BiConsumer<?, ?>) raw;
  }

  @SuppressWarnings("unchecked")
  private static <A, B> Function<A, B> getter(Function<Object, Object> raw) {
    return (Function<A, B>) (Function<?, ?>) raw;
  }

  /** A config store already registered on Configly's behalf, by this copy or another. */
  @Nullable
  @SuppressWarnings({"unchecked", "rawtypes"})
  private static AssetStore<String, ?, ?> find() {
    // Matching needs both the Configs path and the simple class name. The first such store wins,
    // and a store at Configs holding another asset class is skipped.
    for (AssetStore<?, ?, ?> candidate : AssetRegistry.getStoreMap().values()) {
      if (STORE_PATH.equals(candidate.getPath())
          && STORE_MARKER.equals(candidate.getAssetClass().getSimpleName())) {
        return (AssetStore<String, ?, ?>) candidate;
      }
    }
    return null;
  }
}
