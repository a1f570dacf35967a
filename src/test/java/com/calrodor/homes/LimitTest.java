/*
 * Checks how the home limit is added up with LuckPerms present, reading the result from the Info
 * book in the legacy list.
 */
package com.calrodor.homes;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Job 15: the home limit, with LuckPerms running.
 */
class LimitTest extends ServerTest {

    @Test
    void limitAddsDefaultHighestPermissionStoredSlotsAndLuckPermsMetaWithAFloorOfOne() throws Exception {
        start("limits:\n  default-limit: 2\nui:\n  default-mode: LEGACY\n", true, true);
        assertShown(server.output(), "[INFO] [Homes] LuckPerms hooked successfully.");
        // The limit here is the default 2, plus the highest granted home.addhome number 3 (the
        // false 9 does not count), plus meta 1 and stored 1: 2+3+1+1 = 7, under the cap of 10.
        List<String> out = run("join Steve", "perm Steve home.addhome.1 true", "perm Steve home.addhome.3 true",
                "perm Steve home.addhome.9 false", "meta Steve extra_slots 1", "cmd console /home set Steve 1", "wait 3",
                "cmd Steve /home");
        assertShown(out, "  31: BOOK \"Info\" | Homes: 0 / 7 | Max Cap: 10");

        // Stored slots of -20 give 2+3+1-20 = -14, which is raised to the floor of 1. Existing
        // homes stay and can still be moved, but a new one is refused, and the book shows 2 / 1.
        run("cmd Steve /sethome a", "cmd Steve /sethome b", "cmd console /home set Steve -20", "wait 3");
        out = run("cmd Steve /sethome c", "cmd Steve /sethome a", "cmd Steve /home");
        assertShown(out, "[Steve] You have reached your home limit of 1.", "[Steve] Home a location has been updated.",
                "  12: LIME_BED \"b\" | World: world | X: 0.5 Y: 64.0 Z: 0.5 | Left-Click to Teleport | Right-Click to Manage",
                "  31: BOOK \"Info\" | Homes: 2 / 1 | Max Cap: 10");
    }
}
