/*
 * Checks /home <name> and /home tp: the warm-up before a teleport and the cooldown after it. It
 * also covers cancellation by movement or damage as configured, unloaded worlds, and an op
 * reaching another player's homes.
 */
package com.calrodor.homes;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Jobs 3 and 13: /home <name> and /home tp.
 */
class TeleportTest extends ServerTest {

    /**
     * A one-second warm-up and no cooldown let each teleport land within wait 22 and be repeated
     * at once.
     */
    private static final String QUICK = "teleport:\n  warmup-seconds: 1\n  cooldown-seconds: 0\n";

    @Test
    void homeTeleportsAfterTheWarmUpThenTheCoolDownRefuses() throws Exception {
        start();
        // The move comes before /home, so it does not cancel anything. "my  base" with two spaces
        // still finds my base once the name is sanitized. After 40 waits of a 3-second warm-up
        // nothing has arrived.
        List<String> out = run("join Steve", "cmd Steve /sethome my base", "move Steve 5 64 5",
                "cmd Steve /home my  base", "wait 40");
        assertShown(out, "[Steve] Teleporting to my base in 3 seconds. Don't move!");
        assertNotShown(out, "teleported to");
        // After 62 waits in all the teleport has landed; an immediate second /home runs into the
        // default cooldown of 5 seconds.
        out = run("wait 22", "cmd Steve /home my base", "cmd Steve /home nowhere");
        assertShown(out, "[Steve] teleported to world 0.5 64.0 0.5", "[Steve] Teleported to my base.",
                "[Steve] You must wait 5s before teleporting again.", "[Steve] Home nowhere not found.");
    }

    @Test
    void warmUpIsCancelledByABlockChangeOrDamageOnlyWhenTheSettingsSaySo() throws Exception {
        start(QUICK, false, true);
        // A move within the same block, from 0.5 to 0.9 and 0.1, keeps the warm-up going. A move
        // into another block or damage cancels it, giving one arrival and two cancellations.
        List<String> out = run("join Steve", "cmd Steve /sethome base",
                "cmd Steve /home base", "move Steve 0.9 64 0.1", "wait 22",
                "cmd Steve /home base", "move Steve 2 64 0", "wait 22",
                "cmd Steve /home base", "damage Steve 1", "wait 22");
        assertShown(out, "[Steve] teleported to world 0.5 64.0 0.5", "[Steve] Teleport cancelled due to movement or damage.");
        assertEquals(1, out.stream().filter(l -> l.startsWith("[Steve] teleported")).count());
        assertEquals(2, out.stream().filter(l -> l.contains("Teleport cancelled")).count());

        // The server is stopped before config.yml is rewritten, so the restart reads the new
        // settings.
        server.stop();
        Files.writeString(folder.resolve("plugins/Homes/config.yml"),
                QUICK + "  cancel-on-move: false\n  cancel-on-damage: false\n");
        restart();
        out = run("join Steve", "cmd Steve /home base", "move Steve 9 64 9", "damage Steve 1", "wait 22");
        assertShown(out, "[Steve] teleported to world 0.5 64.0 0.5");
        assertNotShown(out, "cancelled");
    }

    @Test
    void aHomeInAWorldThatIsNotLoadedIsRefused() throws Exception {
        start(QUICK, false, true);
        // The home is set in nether while that world is loaded, and the world is unloaded before
        // /home.
        List<String> out = run("join Steve", "world load nether", "move Steve 1 70 1 nether", "cmd Steve /sethome deep",
                "world unload nether", "cmd Steve /home deep");
        assertShown(out, "[Steve] The world nether is not currently loaded.");
    }

    @Test
    void adminTeleportsToAnotherPlayersHome() throws Exception {
        start(QUICK, false, true);
        // Alex sets zeta and then alpha, and the plain tp goes to alpha, the first by alphabet
        // rather than the first set. Zeta finds zeta in any case. Bob joined and quit without
        // homes, while Nobody never joined.
        List<String> out = run("join Alex", "join Bob", "join Steve", "cmd Alex /sethome zeta", "cmd Alex /sethome alpha",
                "quit Bob", "cmd Steve /home tp Alex", "op Steve", "cmd Steve /home tp Alex", "wait 22",
                "cmd Steve /home tp Alex Zeta", "cmd Steve /home tp Alex nope", "cmd Steve /home tp Bob",
                "cmd Steve /home tp Nobody", "cmd Steve /home tp");
        assertShown(out, "[Steve] You do not have permission to execute this command.",
                "[Steve] Teleported to Alex's home alpha.", "[Steve] Teleported to Alex's home zeta.",
                "[Steve] Home nope not found.", "[Steve] Player Bob has no homes.",
                "[Steve] Player Nobody was not found.", "[Steve] Usage: /home tp <user> [homename]");
    }
}
