// Stand-in for the game server's API: the assets of one class, read from Server/<path>/.
package com.hypixel.hytale.assetstore;

import com.hypixel.hytale.assetstore.codec.AssetCodec;
import com.hypixel.hytale.assetstore.map.JsonAssetWithMap;
import com.hypixel.hytale.logger.HytaleLogger;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Stream;

import org.bson.BsonDocument;

public abstract class AssetStore<K, T extends JsonAssetWithMap<K, M>, M extends AssetMap<K, T>> {
  private static final HytaleLogger LOGGER = HytaleLogger.get("AssetStore");

  private final Class<T> assetClass;
  private final M assetMap;
  private final String path;
  private final AssetCodec<K, T> codec;
  private final Function<String, K> idFromName;

  protected AssetStore(Class<T> assetClass, M assetMap, String path, AssetCodec<K, T> codec,
      Function<String, K> idFromName) {
    this.assetClass = assetClass;
    this.assetMap = assetMap;
    this.path = path;
    this.codec = codec;
    this.idFromName = idFromName;
  }

  public Class<T> getAssetClass() {
    return assetClass;
  }

  public M getAssetMap() {
    return assetMap;
  }

  public String getPath() {
    return path;
  }

  public AssetCodec<K, T> getCodec() {
    return codec;
  }

  /** Decodes one asset under its id and puts it in the map; a bad file is reported and skipped. */
  public T loadAsset(K id, BsonDocument document, AssetPack pack, String file) {
    try {
      T asset = codec.decodeAsset(id, document, new AssetExtraInfo.Data(document));
      assetMap.putAsset(asset);
      return asset;
    } catch (RuntimeException e) {
      LOGGER.atWarning().log("%s: %s could not be loaded: %s", pack, file, e.getMessage());
      return null;
    }
  }

  /** Loads every JSON file under Server/<path>/ of the pack, the file name being the id. */
  public void loadPack(AssetPack pack) throws IOException {
    Path folder = pack.getRoot().resolve("Server").resolve(path);
    if (!Files.isDirectory(folder)) {
      return;
    }
    List<Path> files;
    try (Stream<Path> walk = Files.walk(folder)) {
      files = walk.filter(file -> file.toString().endsWith(".json")).sorted().toList();
    }
    for (Path file : files) {
      String name = file.getFileName().toString();
      K id = idFromName.apply(name.substring(0, name.length() - ".json".length()));
      loadAsset(id, BsonDocument.parse(Files.readString(file)), pack, folder.relativize(file).toString());
    }
  }
}
