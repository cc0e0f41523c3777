package com.dorvemex.patchly;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.hypixel.hytale.assetstore.AssetPack;
import com.hypixel.hytale.logger.HytaleLogger;
import com.hypixel.hytale.server.core.asset.AssetModule;
import com.hypixel.hytale.server.core.plugin.JavaPlugin;
import com.dorvemex.patchly.core.MergeContext;
import com.dorvemex.patchly.core.compile.BaseResolver;
import com.dorvemex.patchly.core.compile.PatchSource;
import com.dorvemex.patchly.source.SourceKind;
import com.dorvemex.patchly.source.kinds.PatchKind;
import com.dorvemex.patchly.source.kinds.PutKind;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import javax.annotation.Nonnull;

/**
 * Applies a plugin's patch sources. Each {@code Server/<path>.json.patch} or {@code .put} file in
 * the plugin's pack is merged onto {@code Server/<path>.json} as the packs loaded before the
 * plugin's have it, and the results are registered as a pack of their own, loaded after those.
 */
public final class PatchManager {
    private static final HytaleLogger LOGGER = HytaleLogger.forEnclosingClass();
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final List<SourceKind> KINDS = List.of(new PatchKind(), new PutKind());

    private final JavaPlugin plugin;

    public PatchManager(@Nonnull JavaPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Merges every source of the plugin's pack, writes the results under the plugin's data
     * directory and registers that folder as a pack. A source that cannot be merged throws
     * {@link com.dorvemex.patchly.core.MergeException} before anything is written or registered.
     */
    public void install() {
        List<AssetPack> packs = AssetModule.get().getAssetPacks();
        AssetPack own = AssetModule.get().getAssetPack(plugin.getName());
        int loadIndex = packs.indexOf(own);
        // Bases come only from the packs that load before the plugin's: the last one that has
        // the file wins, as it would when those packs load.
        BaseResolver bases = path -> {
            for (int i = loadIndex - 1; i >= 0; i--) {
                Path file = packs.get(i).getRoot().resolve(path);
                if (Files.isRegularFile(file)) {
                    return read(file);
                }
            }
            return null;
        };

        Map<String, JsonObject> merged = new LinkedHashMap<>();
        for (PatchSource source : sources(own.getRoot(), loadIndex)) {
            JsonObject result = new MergeContext(source, bases).base();
            merge(result, source.patchJson());
            merged.put(source.targetRelative(), result);
        }
        if (merged.isEmpty()) {
            return;
        }

        Path output = plugin.getDataDirectory().resolve("patched");
        try {
            // Results of an earlier start go first, so a removed source leaves nothing behind.
            if (Files.exists(output)) {
                try (Stream<Path> walk = Files.walk(output)) {
                    for (Path file : walk.sorted(Comparator.reverseOrder()).toList()) {
                        Files.delete(file);
                    }
                }
            }
            for (Map.Entry<String, JsonObject> entry : merged.entrySet()) {
                Path file = output.resolve(entry.getKey());
                Files.createDirectories(file.getParent());
                Files.writeString(file, GSON.toJson(entry.getValue()));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        AssetModule.get().registerPack(plugin.getName() + "-Patches", output);
        LOGGER.atInfo().log("Merged %d patch source(s) of %s", merged.size(), plugin.getName());
    }

    /** The pack's sources under Server/, in path order, each with the kind of its extension. */
    @Nonnull
    private static List<PatchSource> sources(@Nonnull Path root, int loadIndex) {
        Path server = root.resolve("Server");
        if (!Files.isDirectory(server)) {
            return List.of();
        }
        List<PatchSource> sources = new ArrayList<>();
        try (Stream<Path> walk = Files.walk(server)) {
            for (Path file : walk.sorted().toList()) {
                String relative = root.relativize(file).toString();
                for (SourceKind kind : KINDS) {
                    if (relative.endsWith(".json" + kind.extension())) {
                        String target = relative.substring(0, relative.length() - kind.extension().length());
                        sources.add(new PatchSource(file, loadIndex, target, kind, read(file)));
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return sources;
    }

    @Nonnull
    private static JsonObject read(@Nonnull Path file) {
        try {
            return JsonParser.parseString(Files.readString(file)).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Deep merge: objects are merged key by key, any other value replaces the target's. */
    private static void merge(@Nonnull JsonObject target, @Nonnull JsonObject patch) {
        for (Map.Entry<String, JsonElement> entry : patch.entrySet()) {
            JsonElement current = target.get(entry.getKey());
            if (current != null && current.isJsonObject() && entry.getValue().isJsonObject()) {
                merge(current.getAsJsonObject(), entry.getValue().getAsJsonObject());
            } else {
                target.add(entry.getKey(), entry.getValue());
            }
        }
    }
}
