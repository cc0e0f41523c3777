package org.ralnevio.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorvemex.patchly.core.MergeException;
import com.hypixel.hytale.assetstore.AssetRegistry;
import com.hypixel.hytale.server.core.console.Console;
import com.hypixel.hytale.server.core.modules.entity.damage.DamageCause;
import com.hypixel.hytale.server.core.modules.entitystats.asset.EntityStatType;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Loading, patches and commands of Orbitech, run from the stand-in server's console. */
class OrbitechTest {
    /**
     * JUnit gives each test its own empty folder, which holds both the universe and the plug-in
     * copy.
     */
    @TempDir Path dir;

    /**
     * Returns everything printed to System.out while the server started.
     */
    private String start(Path plugin) throws Exception {
        return StandIn.start(dir.resolve("universe"), plugin);
    }

    /** A copy of the plug-in with these extra files in its pack. */
    private Path pluginWith(Map<String, String> files) throws IOException {
        // The copy always goes to dir/plugin, and Files.copy refuses an existing target, so a test
        // can build only one copy.
        Path copy = dir.resolve("plugin");
        // Files.walk yields each folder before what it holds, beginning with the root itself, so
        // every target's parent exists by the time a file is copied.
        try (Stream<Path> walk = Files.walk(Path.of("target/classes"))) {
            for (Path file : walk.toList()) {
                Path target = copy.resolve(Path.of("target/classes").relativize(file).toString());
                if (Files.isDirectory(file)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(file, target);
                }
            }
        }
        // Files.writeString replaces an existing file, so an extra file at a path the build output
        // already has overrides it; keys are paths inside the pack, such as
        // Server/Entity/Stats/Stamina.json.patch.
        for (Map.Entry<String, String> file : files.entrySet()) {
            Path target = copy.resolve(file.getKey());
            Files.createDirectories(target.getParent());
            Files.writeString(target, file.getValue());
        }
        return copy;
    }

    @Test
    void setupAndStartCompleteAndCreditorIsToldOfBoth() throws Exception {
        String out = start(Path.of("target/classes"));
        // Both lines follow the Creditor stub's log format: name, version, then phase.
        assertTrue(out.contains("Orbitech 1.0.0: setup"));
        assertTrue(out.contains("Orbitech 1.0.0: start"));
        assertTrue(AssetRegistry.getStoreMap().values().stream()
            .anyMatch(store -> store.getPath().equals("Orbitech/KineticConnection")));
        assertTrue(AssetRegistry.getStoreMap().values().stream()
            .anyMatch(store -> store.getPath().equals("Orbitech/ItemGroup")));
    }

    @Test
    void patchesApplyOntoTheirBaseAndPutsWithOrWithoutOne() throws Exception {
        start(pluginWith(Map.of(
            "Server/Entity/Stats/Stamina.json.patch", "{\"Max\": 25}",
            "Server/Entity/Stats/Health.json.put", "{\"Initial\": 50}",
            "Server/Entity/Damage/Laser.json.put", "{}")));
        EntityStatType stamina = EntityStatType.getAssetMap().getAsset("Stamina");
        // Max takes the patch's 25 while the initial value keeps the base's 10, so the patch
        // merges into Stamina rather than replacing it.
        assertEquals(25f, stamina.getMax());
        assertEquals(10f, stamina.getInitialValue());
        assertEquals(50f, EntityStatType.getAssetMap().getAsset("Health").getInitialValue());
        // A put needs no base: Laser exists afterwards even though only an empty object was
        // written.
        assertNotNull(DamageCause.getAssetMap().getAsset("Laser"));
    }

    @Test
    void aPatchWithoutItsBaseIsRefused() throws Exception {
        // No stat named Mana exists in the base, so this patch has nothing to apply onto.
        Path plugin = pluginWith(Map.of("Server/Entity/Stats/Mana.json.patch", "{\"Max\": 5}"));
        // The plug-in's classes come from its own class loader, so the class is matched by name.
        RuntimeException refused = assertThrows(RuntimeException.class, () -> start(plugin));
        assertEquals(MergeException.class.getName(), refused.getClass().getName());
    }

    @Test
    void orbitestRepliesAndTheDebugListsEachNetwork() throws Exception {
        // This class does not extend StandIn, so it builds its own console in its own temporary
        // folder.
        Console console = StandIn.console(dir.resolve("universe"));
        assertTrue(console.run("orbitest").contains("Orbitech loaded correctly, time to automate!"));
        // The generators stand at x 0 and 2 with nothing at x 1, and three ticks pass before the
        // debug listing.
        console.run("join Alice", "place Alice Orbitech_Generator 0 0 0", "place Alice Orbitech_Generator 2 0 0", "tick 3");
        // Two networks, each printed as its identifier and its rotation reference.
        assertEquals(4, console.run("as Alice orbitechdebug").lines().count());
    }
}
