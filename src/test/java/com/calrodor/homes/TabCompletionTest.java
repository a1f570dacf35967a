/*
 * Checks the suggestions the three commands give to a player and the console, before and after
 * Steve is made op.
 */
package com.calrodor.homes;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Job 14: tab completion of /home, /sethome and /delhome.
 */
class TabCompletionTest extends ServerTest {

    @Test
    void completesHomesSubcommandsPlayersModesAndAmounts() throws Exception {
        start();
        run("join Alex", "cmd Alex /sethome alexhome", "join Steve", "cmd Steve /sethome base", "cmd Steve /sethome my base", "wait 3");
        // Before op, /home offers only Steve's own homes and mode, and add A gives nothing. After
        // op it offers admin subcommands, player names, modes, setmax amounts and another player's
        // homes.
        List<String> out = run("tab Steve /home ", "tab Steve /home m", "tab Steve /sethome my", "tab Steve /delhome B",
                "tab Steve /home add A", "op Steve", "tab Steve /home s", "tab Steve /home mode ", "tab Steve /home add A",
                "tab Steve /home setmode Alex l", "tab Steve /home setmax 7", "tab Steve /home tp Alex a", "tab console /home ");
        assertShown(out, "[Steve] tab: base, my base, mode", "[Steve] tab: mode, my base", "[Steve] tab: my base",
                "[Steve] tab: base", "[Steve] tab: ", "[Steve] tab: set, setdefault, setmax, setmode",
                "[Steve] tab: dialog, legacy", "[Steve] tab: Alex", "[Steve] tab: legacy", "[Steve] tab: 1, 3, 5, 10",
                "[Steve] tab: alexhome", "[console] tab: add, remove, set, setdefault, setmax, setmode, tp, gui");
    }
}
