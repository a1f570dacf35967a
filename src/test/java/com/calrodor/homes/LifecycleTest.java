/*
 * Checks what the plugin does around its lifetime: files and commands set up on enable, the log
 * lines at start and stop, and disabling when the database cannot open. It also covers per-player
 * data loaded on join and dropped on quit, and config values read at start. Each test starts a
 * fresh server in its temporary folder, and restart reuses that folder so stored data carries
 * over.
 */
package com.calrodor.homes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;

import standin.StandInServer;

/**
 * Jobs 1, 5, 17 and 18: start and stop, the console's /home, join and quit, config.yml.
 */
class LifecycleTest extends ServerTest {

    @Test
    void enableWritesConfigOpensDatabaseRegistersCommandsAndStopClosesStorage() throws Exception {
        start();
        // Even without a supplied config, enable writes config.yml and creates homes.db.
        assertTrue(Files.isRegularFile(folder.resolve("plugins/Homes/config.yml")));
        assertTrue(Files.isRegularFile(folder.resolve("plugins/Homes/homes.db")));
        for (String command : List.of("sethome", "delhome", "home")) {
            assertNotNull(server.getCommand(command).getExecutor(), command);
        }
        // start() runs without LuckPerms, so the plugin logs its fallback to Bukkit permissions
        // and stored extra slots.
        assertShown(server.output(), "[INFO] [Homes] LuckPerms not found. Using native Bukkit permissions and SQLite extra slots.");
        assertTrue(server.output().stream().anyMatch(l -> l.startsWith("[INFO] [Homes] Minecraft Homes Plugin enabled successfully")));
        // The console is not a player, so a bare /home prints the usage line.
        assertShown(run("cmd console /home"),
                "[console] Usage: /home [name] or /home <add|remove|set|setdefault|setmax|setmode|tp|gui|mode>");

        server.stop();
        assertShown(server.output(), "[INFO] [Homes] Minecraft Homes Plugin disabled.");
    }

    @Test
    void aDatabaseThatCannotBeOpenedDisablesThePlugin() throws Exception {
        // A directory at the database's path makes opening SQLite fail, which must disable the
        // plugin, leaving its commands unknown to players.
        Files.createDirectories(folder.resolve("plugins/Homes/homes.db"));
        start();
        assertShown(server.output(), "[SEVERE] [Homes] Failed to initialize SQLite storage! Disabling plugin...");
        assertFalse(server.getPluginManager().isPluginEnabled("Homes"));
        assertShown(run("join Steve", "cmd Steve /home"), "[Steve] Unknown command. Type \"/help\" for help.");
    }

    @Test
    void joinLoadsHomesSlotsModeAndTabNameAndQuitUnloads() throws Exception {
        start();
        // Steve gets a home, LEGACY mode and 2 extra slots before the restart, so each of them
        // must be reloaded from the database on the next join.
        run("join Steve", "cmd Steve /sethome base", "cmd Steve /home mode legacy", "cmd console /home set Steve 2", "wait 3");
        restart();
        // Alex is made op so that he gets completions for /home tp with other players' names.
        run("join Alex", "op Alex", "join Steve", "wait 3");
        UUID steve = StandInServer.uuidOf("Steve");
        assertEquals(2, HomesPlugin.getInstance().getLimitService().getExtraSlots(steve));
        // Completing S after tp lists the online Steve, and b lists Steve's base, which shows the
        // home cache was filled on join.
        List<String> out = run("cmd Steve /home base", "cmd Steve /home", "tab Alex /home tp S", "tab Steve /home b");
        assertShown(out, "[Steve] Teleporting to base in 3 seconds. Don't move!",
                "[Steve] inventory \"HOMES\" 36 slots", "[Alex] tab: Steve", "[Steve] tab: base");

        // Quit clears both the cached homes and the cached extra slots, which then read as empty
        // and 0.
        run("quit Steve");
        assertTrue(HomesPlugin.getAPI().getCachedHomes(steve).isEmpty());
        assertEquals(0, HomesPlugin.getInstance().getLimitService().getExtraSlots(steve));
    }

    @Test
    void configSettingsAndMessagesAreReadAtStart() throws Exception {
        // The config sets a limit of one, a five-character name cap, no warm-up and a custom
        // home-created text with a <name> placeholder whose tags are stripped in the output.
        start("""
                limits:
                  default-limit: 1
                  max-name-length: 5
                teleport:
                  warmup-seconds: 0
                messages:
                  home-created: "<green>Made <name>!</green>"
                """, false, true);
        // abcdef has six characters and is refused; a is saved with the custom message; b hits the
        // limit of one; /home a teleports at once.
        List<String> out = run("join Steve", "cmd Steve /sethome abcdef", "cmd Steve /sethome a", "wait 3",
                "cmd Steve /sethome b", "cmd Steve /home a");
        assertShown(out, "[Steve] Home name cannot exceed 5 characters.", "[Steve] Made a!",
                "[Steve] You have reached your home limit of 1.", "[Steve] teleported to world 0.5 64.0 0.5");
        // With a zero warm-up the countdown message is never printed.
        assertNotShown(out, "Teleporting to");
    }
}
