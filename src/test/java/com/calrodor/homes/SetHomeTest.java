/*
 * Checks /sethome through player commands: creating a home, updating one by name in any case,
 * refusals, and persistence across a restart.
 */
package com.calrodor.homes;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Job 2: /sethome.
 */
class SetHomeTest extends ServerTest {

    @Test
    void setHomeCreatesMovesInAnyCaseAndSurvivesARestart() throws Exception {
        start();
        // A bare /sethome names the home home, so /sethome HOME then updates that same home at the
        // new position instead of adding one.
        List<String> out = run("join Steve", "cmd Steve /sethome", "move Steve 10 70 10", "cmd Steve /sethome HOME", "wait 3");
        assertShown(out, "[Steve] Home home has been set.", "[Steve] sound ENTITY_PLAYER_LEVELUP",
                "[Steve] Home HOME location has been updated.");
        restart();
        // wait 62 covers the 3-second warm-up, and the 10 70 10 position comes back from storage
        // after the restart.
        assertShown(run("join Steve", "cmd Steve /home home", "wait 62"), "[Steve] teleported to world 10.0 70.0 10.0");
    }

    @Test
    void setHomeRefusesBadNamesAndNewHomesOverTheLimit() throws Exception {
        start();
        // Twenty-five a's break the 24 cap, bad!name has a bad character, and Help is refused. a,
        // b and c then fill the limit of 3, so d is refused while A updates a.
        List<String> out = run("join Steve", "cmd Steve /sethome " + "a".repeat(25), "cmd Steve /sethome bad!name",
                "cmd Steve /sethome Help", "cmd Steve /sethome a", "cmd Steve /sethome b", "cmd Steve /sethome c",
                "wait 3", "cmd Steve /sethome d", "cmd Steve /sethome A");
        assertShown(out, "[Steve] Home name cannot exceed 24 characters.",
                "[Steve] Invalid home name. Names can only contain letters, numbers, hyphens, and spaces.",
                "[Steve] You have reached your home limit of 3.", "[Steve] sound BLOCK_NOTE_BLOCK_BASS",
                "[Steve] Home A location has been updated.");
        assertNotShown(out, "Home Help has been set");

        // A /sethome in the tick of the join, before the homes are loaded, still counts them.
        run("quit Steve");
        // The join and the command run in one sync block, so /sethome d arrives before the join
        // has loaded the homes.
        server.sync(() -> {
            server.join("Steve");
            server.getCommand("sethome").getExecutor().onCommand(server.getPlayerExact("Steve"),
                    server.getCommand("sethome"), "sethome", new String[] {"d"});
        });
        assertShown(run("wait 3"), "[Steve] You have reached your home limit of 3.");
    }
}
