/*
 * Checks admin and limit commands by running scripted server steps and comparing the output lines.
 * start and run come from ServerTest; each test sets up a config, issues joins, commands, clicks
 * and waits, then asserts on the printed chat, inventory and dialog lines. restart checks that
 * settings and stored slots survive a server reload.
 */
package com.calrodor.homes;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import standin.StandInServer;

/**
 * Jobs 10, 11 and 12: limits, other players' modes and the admin screens.
 */
class AdminTest extends ServerTest {

    /**
     * Makes the inventory UI the default, so screens print as inventory lines.
     */
    private static final String LEGACY = "ui:\n  default-mode: LEGACY\n";

    /**
     * Checks that a non-op is refused, that bad numbers and missing arguments produce usage
     * errors, and that slot changes add up.
     */
    @Test
    void limitCommandsSaveToConfigAndStoreExtraSlots() throws Exception {
        start(LEGACY, false, true);
        List<String> out = run("join Steve", "cmd Steve /home setdefault 5", "cmd console /home setdefault 5",
                "cmd console /home setmax 7", "cmd console /home setcap x", "cmd console /home setmax",
                "cmd console /home add Steve 2", "cmd console /home remove Steve 1", "cmd console /home add Nobody 2",
                "cmd console /home remove Steve y", "cmd console /home set Steve", "cmd console /home set Steve 4", "wait 3");
        // Extra slots for Steve go 0 + 2 = 2, then 2 - 1 = 1, and finally are set to 4.
        assertShown(out, "[Steve] You do not have permission to execute this command.",
                "[console] Default home limit set to 5.", "[console] Max home cap set to 7.",
                "[console] Invalid number specified: x", "[console] Usage: /home setmax <amount>",
                "[console] Added 2 slots to Steve (Total: 2).", "[console] Removed 1 slots from Steve (Total: 1).",
                "[console] Player Nobody was not found.", "[console] Invalid number specified: y",
                "[console] Usage: /home set <user> <amount>", "[console] Set extra slots for Steve to 4.");
        // The new default limit and hard cap must be written to config.yml, not only kept in
        // memory.
        String config = Files.readString(folder.resolve("plugins/Homes/config.yml"));
        assertTrue(config.contains("default-limit: 5") && config.contains("hard-cap: 7"), config);
        restart();
        // After the restart the limit shows 7, the hard cap, not the default of 5 plus Steve's 4
        // extra slots.
        assertShown(run("join Steve", "wait 3", "cmd Steve /home"), "  31: BOOK \"Info\" | Homes: 0 / 7 | Max Cap: 7");
    }

    @Test
    void setModeChangesAnotherPlayersMode() throws Exception {
        start();
        List<String> out = run("join Steve", "cmd console /home setmode Steve legacy", "cmd console /home setmode Steve",
                "cmd console /home setmode Nobody legacy", "wait 3", "cmd Steve /home");
        assertShown(out, "[console] Set GUI mode for Steve to LEGACY.",
                "[console] Usage: /home setmode <player> <dialog|legacy>", "[console] Player Nobody was not found.",
                "[Steve] inventory \"HOMES\" 36 slots");
    }

    @Test
    void playerSelectorPagesSearchesAndOpensTheControlPanel() throws Exception {
        // Forty names P00 to P39 fill more than one selector page.
        List<String> names = new ArrayList<>();
        for (int i = 0; i < 40; i++) names.add(String.format("P%02d", i));
        Files.write(folder.resolve("players.txt"), names);
        start(LEGACY + "teleport:\n  warmup-seconds: 0\n", false, true);
        for (String name : names) {
            // Each gets one stored extra slot, so it is listed by getAllUniquePlayers without
            // having a home.
            HomesPlugin.getInstance().getLimitService().setExtraSlots(StandInServer.uuidOf(name), 1).join();
        }
        run("join Alex", "cmd Alex /sethome alexhome", "join Steve", "op Steve");
        List<String> out = run("cmd Steve /home gui", "wait 3", "click Steve 53", "wait 3", "click Steve 45", "wait 3");
        // Page 1 starts with Alex at slot 9; page 2 starts with P34.
        assertShown(out, "[Steve] inventory \"Select Player (1/2)\" 54 slots",
                "  9: PLAYER_HEAD \"Alex\" | Status: Online | Homes: 1 | Extra Slots: 0 | Click to manage",
                "  11: PLAYER_HEAD \"P00\" | Status: Offline | Homes: 0 | Extra Slots: 1 | Click to manage",
                "[Steve] inventory \"Select Player (2/2)\" 54 slots", "  9: PLAYER_HEAD \"P34\" | Status: Offline | Homes: 0 | Extra Slots: 1 | Click to manage");
        out = run("click Steve 8", "rename Steve p3", "click Steve 2", "wait 3", "click Steve 8 right", "wait 3");
        // The filter "p3" matches P30 to P39 regardless of case; ten matches from slot 9 put P39
        // at slot 18.
        assertShown(out, "[Steve] anvil \"Search Players\" text \"\"", "  8: HOPPER \"Filter: p3\" | Left-Click to change search | Right-Click to clear filter",
                "  18: PLAYER_HEAD \"P39\" | Status: Offline | Homes: 0 | Extra Slots: 1 | Click to manage");
        // Only the output after the right-click is searched, to show that clearing the filter
        // restores both pages.
        assertShown(out.subList(out.indexOf("> click Steve 8 right"), out.size()), "[Steve] inventory \"Select Player (1/2)\" 54 slots");

        out = run("click Steve 9", "wait 3", "click Steve 1", "wait 3", "click Steve 2", "wait 3", "click Steve 4", "wait 3",
                "click Steve 5", "wait 3", "click Steve 3", "rename Steve 3", "click Steve 2", "wait 3");
        // Alex's extra slots go 0 + 1 = 1, 1 + 5 = 6, 6 - 1 = 5, 5 - 5 = 0, then are set to 3.
        assertShown(out, "[Steve] inventory \"Admin: Alex\" 54 slots", "[Steve] Added 1 slots to Alex (Total: 1).",
                "[Steve] Added 5 slots to Alex (Total: 6).", "[Steve] Removed 1 slots from Alex (Total: 5).",
                "[Steve] Removed 5 slots from Alex (Total: 0).", "[Steve] Set extra slots for Alex to 3.",
                "  0: PLAYER_HEAD \"Alex's Homes\" | Player: Alex | Active Homes: 1 | Extra Slots: 3");
    }

    @Test
    void controlPanelManagesAnotherPlayersHomes() throws Exception {
        // A warm-up of 0 makes the admin teleport complete at once, so its message appears without
        // waiting.
        start(LEGACY + "teleport:\n  warmup-seconds: 0\n", false, true);
        run("join Alex", "cmd Alex /sethome alexhome", "join Steve", "op Steve");
        List<String> out = run("cmd Steve /home gui Nobody", "cmd Steve /home gui Alex", "wait 3", "click Steve 9 right",
                "click Steve 24", "rename Steve cabin", "click Steve 2", "wait 3", "click Steve 9");
        assertShown(out, "[Steve] Player Nobody was not found.", "[Steve] inventory \"Admin: Alex - alexhome\" 45 slots",
                "[Steve] Home alexhome renamed to cabin.", "[Steve] teleported to world 0.5 64.0 0.5",
                "[Steve] Teleported to Alex's home cabin.");
        out = run("cmd Steve /home gui Alex", "wait 3", "click Steve 9 right", "click Steve 40", "wait 3", "click Steve 45", "wait 3",
                "click Steve 49");
        assertShown(out, "[Steve] Home cabin has been deleted.", "  0: PLAYER_HEAD \"Alex's Homes\" | Player: Alex | Active Homes: 0 | Extra Slots: 0",
                "[Steve] inventory \"Select Player (1/1)\" 54 slots", "[Steve] closed inventory");
    }

    /**
     * Steve quits before the add, so the total 2 + 1 = 3 must start from the stored count, and it
     * must still read 3 after a restart.
     */
    @Test
    void extraSlotsOfAPlayerWhoIsNotOnlineStartFromTheStoredCount() throws Exception {
        start(LEGACY, false, true);
        List<String> out = run("join Dave", "cmd console /home set Dave 2", "wait 3", "quit Dave",
                "cmd console /home add Dave 1", "wait 3");
        assertShown(out, "[console] Added 1 slots to Dave (Total: 3).");
        restart();
        assertShown(run("join Alex", "op Alex", "cmd Alex /home gui Dave", "wait 3"),
                "  0: PLAYER_HEAD \"Dave's Homes\" | Player: Dave | Active Homes: 0 | Extra Slots: 3");
    }

    /**
     * Alex deletes Steve's base from the admin details reached through the icon selector, while
     * Alex's own base stays and teleports with the 3-second warm-up.
     */
    @Test
    void iconSelectorOfAnotherPlayersHomeReturnsToTheAdminDetails() throws Exception {
        start(LEGACY, false, true);
        run("join Alex", "op Alex", "cmd Alex /sethome base", "join Steve", "cmd Steve /sethome base");
        List<String> out = run("cmd Alex /home gui Steve", "wait 3", "click Alex 9 right", "click Alex 22", "click Alex 10",
                "wait 3", "click Alex 40", "wait 3", "cmd Steve /home base", "cmd Alex /home base");
        assertShown(out, "  0: PLAYER_HEAD \"Steve's Homes\" | Player: Steve | Active Homes: 0 | Extra Slots: 0",
                "[Steve] Home base not found.", "[Alex] Teleporting to base in 3 seconds. Don't move!");
    }

    @Test
    void dialogPlayerSelectorOpensThatPlayersList() throws Exception {
        // The plain start uses the default config, so Steve gets dialog screens.
        start();
        List<String> out = run("join Alex", "cmd Alex /sethome alexhome", "join Steve", "op Steve", "cmd Steve /home gui", "wait 3",
                "button Steve 1");
        assertShown(out, "[Steve] dialog \"Admin: Select Player\"", "  button 1: Alex (Homes: 1 | Extra: 0)",
                "[Steve] dialog \"Alex's Homes\"", "  button 1: alexhome (Click to view details for alexhome)");
    }
}
