/*
 * Drives each HomesAPI method against a started plugin with one joined player. It checks the
 * results through the API itself, the written config.yml and the server's output log. Each future
 * the API returns is joined, so every step sees the effect of the one before it.
 */
package com.calrodor.homes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calrodor.homes.api.HomesAPI;
import com.calrodor.homes.model.Home;
import com.calrodor.homes.model.UIType;
import com.calrodor.homes.service.HomeService;

import java.nio.file.Files;
import java.util.UUID;

import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

/**
 * Job 16: HomesAPI acts on the running plugin.
 */
class ApiTest extends ServerTest {

    @Test
    void everyApiMethodActsOnTheRunningPlugin() throws Exception {
        // A zero warm-up makes api.teleport move the player at once, so the arrival line is
        // already in the output after the short wait.
        start("teleport:\n  warmup-seconds: 0\n", false, true);
        run("join Steve");
        Player steve = server.getPlayerExact("Steve");
        UUID uuid = steve.getUniqueId();
        HomesAPI api = HomesPlugin.getAPI();

        assertEquals(HomeService.ValidationResult.VALID, api.setHome(steve, "api home").join().status());
        // The lookup by "API HOME" finds the home saved as "api home", so names match in any case,
        // while the cached copy keeps the spelling it was set with.
        Home home = api.getHome(uuid, "API HOME").join().orElseThrow();
        assertEquals("api home", api.getCachedHomes(uuid).get(0).getName());
        assertEquals(1, api.getHomes(uuid).join().size());

        api.setDefaultHomeLimit(4);
        api.setHardCap(8);
        assertEquals(4, api.getDefaultHomeLimit());
        assertEquals(8, api.getHardCap());
        // DIALOG is what a player gets before any mode is stored, since this config sets no
        // default-mode.
        assertEquals(UIType.DIALOG, api.getPlayerUIMode(uuid));
        api.setPlayerUIMode(uuid, UIType.LEGACY).join();
        assertEquals(UIType.LEGACY, api.getPlayerUIMode(uuid));
        api.setDefaultUIMode(UIType.LEGACY);
        assertTrue(Files.readString(folder.resolve("plugins/Homes/config.yml")).contains("default-mode: LEGACY"));

        // The UI and teleport calls go through server.sync, and the wait 3 afterwards gives their
        // output time to reach the log before it is checked.
        server.sync(() -> {
            api.openHomes(steve, UIType.DIALOG);
            api.teleport(steve, home);
            steve.setOp(true);
            api.openAdminGUI(steve, uuid);
        });
        run("wait 3");
        assertShown(server.output(), "[Steve] dialog \"Homes\"", "[Steve] teleported to world 0.5 64.0 0.5",
                "[Steve] inventory \"Admin: Steve\" 54 slots");

        // Deleting by "Api Home" again matches in any case; the list read back afterwards is
        // empty.
        assertTrue(api.deleteHome(uuid, "Api Home").join());
        assertTrue(api.getHomes(uuid).join().isEmpty());
    }
}
