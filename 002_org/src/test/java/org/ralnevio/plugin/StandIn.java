package org.ralnevio.plugin;

import com.hypixel.hytale.server.core.HytaleServer;
import com.hypixel.hytale.server.core.console.Console;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/**
 * Starts the stand-in server with Orbitech, as its console start does, for the tests; a test
 * class that extends it gets a server of its own for each test, with Alice joined.
 */
abstract class StandIn {
    @TempDir Path dir;
    Console console;

    @BeforeEach
    void startWithAlice() throws Exception {
        console = console(dir.resolve("universe"));
        console.run("join Alice");
    }

    /** Places these Orbitech blocks in a row along x from x, at height y and z 0. */
    String row(int x, int y, String... blocks) {
        String[] lines = new String[blocks.length];
        for (int i = 0; i < blocks.length; i++) {
            lines[i] = "place Alice Orbitech_" + blocks[i] + " " + (x + i) + " " + y + " 0";
        }
        return console.run(lines);
    }

    /**
     * Starts the server again with one more asset pack of these files (a path in the pack, then
     * its text), and Alice joined.
     */
    void startWithPack(String... files) throws Exception {
        Path pack = dir.resolve("pack");
        for (int i = 0; i < files.length; i += 2) {
            Path file = pack.resolve(files[i]);
            Files.createDirectories(file.getParent());
            Files.writeString(file, files[i + 1]);
        }
        HytaleServer.start(dir.resolve("universe"), List.of(Path.of("target/classes")), List.of(pack));
        console = HytaleServer.get().getConsole();
        console.run("join Alice");
    }

    /** Starts the server with the plug-in in the given folder; returns what the start printed. */
    static String start(Path universe, Path plugin) throws Exception {
        PrintStream previous = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
        try {
            HytaleServer.start(universe, List.of(plugin), List.of());
        } finally {
            System.setOut(previous);
        }
        return out.toString(StandardCharsets.UTF_8);
    }

    /** Starts the server with the built plug-in and returns its console. */
    static Console console(Path universe) throws Exception {
        start(universe, Path.of("target/classes"));
        return HytaleServer.get().getConsole();
    }
}
