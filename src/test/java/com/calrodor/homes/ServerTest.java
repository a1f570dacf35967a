/*
 * Base for the integration tests. start launches the server in a fresh JUnit temporary folder, and
 * run feeds it console lines and returns only the output they added. The assert helpers then
 * search that output. The server field is replaced on each start or restart and stopped after
 * every test.
 */
package com.calrodor.homes;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInServer;

/**
 * Runs the plugin on the stand-in server in a temporary folder, driven by console lines.
 */
public abstract class ServerTest {

    @TempDir
    protected Path folder;
    protected StandInServer server;

    /**
     * Starts the server; a non-null config is written to plugins/Homes/config.yml first.
     */
    protected void start(String config, boolean withLuckPerms, boolean withAnvil) throws IOException {
        // The config is written before the server starts, so the plugin reads it at enable instead
        // of writing its own.
        if (config != null) {
            Path file = folder.resolve("plugins/Homes/config.yml");
            Files.createDirectories(file.getParent());
            Files.writeString(file, config);
        }
        server = StandInServer.start(folder.toFile(), withLuckPerms, withAnvil);
    }

    protected void start() throws IOException {
        start(null, false, true);
    }

    /**
     * restart always comes back without LuckPerms and with the anvil, whatever start was given;
     * the folder and its database stay.
     */
    protected void restart() throws IOException {
        server.stop();
        server = StandInServer.start(folder.toFile(), false, true);
    }

    @AfterEach
    void stopServer() {
        if (server != null) server.stop();
    }

    /**
     * Runs the lines and returns what they printed.
     */
    protected List<String> run(String... lines) {
        // Output is one growing list, so its size before the lines marks where their output
        // begins.
        int from = server.output().size();
        for (String line : lines) {
            server.execute(line);
        }
        List<String> output = server.output();
        return output.subList(from, output.size());
    }

    protected static void assertShown(List<String> output, String... expected) {
        for (String line : expected) {
            // Each expected line must match a whole output line, whereas assertNotShown below
            // matches substrings.
            assertTrue(output.contains(line), () -> "missing \"" + line + "\" in\n" + String.join("\n", output));
        }
    }

    protected static void assertNotShown(List<String> output, String unexpected) {
        assertTrue(output.stream().noneMatch(l -> l.contains(unexpected)),
                () -> "unexpected \"" + unexpected + "\" in\n" + String.join("\n", output));
    }
}
