package org.ralnevio.plugin;

import com.hypixel.hytale.server.core.HytaleServer;
import com.hypixel.hytale.server.core.console.Console;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;

/** Starts the stand-in server with Orbitech, as its console start does, for the tests. */
final class StandIn {
    private StandIn() {}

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
