// Stand-in for the game server's API: the players online and the universe's resources.
package com.hypixel.hytale.server.core.universe;

import com.hypixel.hytale.codec.ExtraInfo;
import com.hypixel.hytale.codec.builder.BuilderCodec;
import com.hypixel.hytale.component.Resource;
import com.hypixel.hytale.server.core.universe.resources.UniverseResourceType;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bson.BsonDocument;

/** The resources are saved under the universe folder when the server stops. */
public class Universe {
  private static Universe instance;

  private final Path folder;
  private final Map<UniverseResourceType<?>, Resource<EntityStore>> resources = new LinkedHashMap<>();
  private final List<PlayerRef> players = new ArrayList<>();

  public Universe(Path folder) {
    this.folder = folder;
    instance = this;
  }

  public static Universe get() {
    return instance;
  }

  public static <T extends Resource<EntityStore>> UniverseResourceType<T> registerResource(
      Class<T> typeClass, String id, BuilderCodec<T> codec) {
    return new UniverseResourceType<>(id, codec);
  }

  /** The resource, read from its file on first use when one was saved, else a new one. */
  @SuppressWarnings("unchecked")
  public <T extends Resource<EntityStore>> T getResource(UniverseResourceType<T> type) {
    return (T) resources.computeIfAbsent(type, key -> {
      Path file = resourceFile(type);
      try {
        return Files.exists(file)
            ? type.getCodec().decode(BsonDocument.parse(Files.readString(file)), ExtraInfo.THREAD_LOCAL.get())
            : type.getCodec().getDefaultValue();
      } catch (IOException e) {
        throw new UncheckedIOException(e);
      }
    });
  }

  private Path resourceFile(UniverseResourceType<?> type) {
    return folder.resolve("resources").resolve(type.getId() + ".json");
  }

  /** Writes each resource in use to its file. */
  @SuppressWarnings({"unchecked", "rawtypes"})
  public void save() throws IOException {
    for (Map.Entry<UniverseResourceType<?>, Resource<EntityStore>> entry : resources.entrySet()) {
      BsonDocument document = ((BuilderCodec) entry.getKey().getCodec())
          .encode(entry.getValue(), ExtraInfo.THREAD_LOCAL.get());
      Path file = resourceFile(entry.getKey());
      Files.createDirectories(file.getParent());
      Files.writeString(file, document.toJson());
    }
  }

  public World addWorld(String name) {
    return new World(name, folder.resolve("worlds").resolve(name));
  }

  public List<PlayerRef> getPlayers() {
    return players;
  }

  /** The online player with the name, ignoring case, or null. */
  public PlayerRef getPlayerByUsername(String username) {
    for (PlayerRef player : players) {
      if (player.getUsername().equalsIgnoreCase(username)) {
        return player;
      }
    }
    return null;
  }
}
