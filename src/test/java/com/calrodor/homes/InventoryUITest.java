/*
 * Drives the chest-inventory screens by clicking numbered slots, typing into anvil prompts or
 * chat, and reading the printed slot contents. config.yml sets LEGACY as the default mode for
 * every test here. The tests cover the list, details, rename, icon picker, delete confirmation and
 * the chat prompt used when no anvil can open, and check that edits outlast a restart.
 */
package com.calrodor.homes;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Jobs 4, 5, 7 and 9 in the inventory UI, which config.yml makes the default here.
 */
class InventoryUITest extends ServerTest {

    /**
     * This YAML text is written to config.yml by start before the plugin loads.
     */
    private static final String LEGACY = "ui:\n  default-mode: LEGACY\n";

    @Test
    void mainListTeleportsOpensDetailsCreatesHomesAndKeepsItemsIn() throws Exception {
        start(LEGACY, false, true);
        List<String> out = run("join Steve", "cmd Steve /sethome base", "cmd Steve /home");
        // In the 36-slot list homes start at slot 11, so with a limit of three, slots 11 to 13 are
        // usable and 14 is locked. The book at 31 shows homes held against the limit and the hard
        // cap.
        assertShown(out, "[Steve] inventory \"HOMES\" 36 slots",
                "  11: LIME_BED \"base\" | World: world | X: 0.5 Y: 64.0 Z: 0.5 | Left-Click to Teleport | Right-Click to Manage",
                "  12: WHITE_BED \"New Home\" | Click to set a home here", "  14: RED_BED \"Locked\" | Slot locked",
                "  31: BOOK \"Info\" | Homes: 1 / 3 | Max Cap: 10");
        // After a click on slot 0 the open view still holds an item there, so a click does not
        // take the item out of the menu.
        run("click Steve 0");
        assertNotNull(server.getPlayerExact("Steve").getOpenInventory().getItem(0));

        // Slot 14 is refused; slot 12 opens an anvil prefilled with home, rename types cabin, and
        // clicking slot 2, the anvil's result slot, submits it.
        out = run("click Steve 14", "click Steve 12", "rename Steve cabin", "click Steve 2", "wait 3");
        assertShown(out, "[Steve] This home slot is locked.", "[Steve] anvil \"Home Name\" text \"home\"",
                "[Steve] Home cabin has been set.");
        // A right-click on cabin at slot 12 opens its 45-slot details; slot 36 there closes the
        // inventory, and a left-click on base at slot 11 starts the warm-up.
        out = run("click Steve 12 right", "click Steve 36", "click Steve 11");
        assertShown(out, "[Steve] inventory \"cabin\" 45 slots", "[Steve] closed inventory",
                "[Steve] Teleporting to base in 3 seconds. Don't move!");
    }

    @Test
    void detailsRenameChangeIconAndDeleteAndTheChangesSurviveARestart() throws Exception {
        start(LEGACY, false, true);
        // Two homes are made so that the first rename can collide; the right-click on slot 11
        // opens base's details.
        run("join Steve", "cmd Steve /sethome base", "cmd Steve /sethome other", "cmd Steve /home", "click Steve 11 right");
        // Slot 24 is rename; renaming base to other, a name already taken, is refused with a
        // message.
        List<String> out = run("click Steve 24", "rename Steve other", "click Steve 2", "wait 3");
        assertShown(out, "[Steve] anvil \"Rename: base\" text \"base\"", "[Steve] A home named other already exists.");
        out = run("click Steve 24", "rename Steve castle", "click Steve 2", "wait 3");
        assertShown(out, "[Steve] Home base renamed to castle.", "[Steve] inventory \"castle\" 45 slots");

        // Slot 22 opens the two-page picker, and slots 53 and 45 page forward and back. Slot 8,
        // the hopper, opens the search anvil; searching bed leaves one page with BLUE_BED at slot
        // 9.
        out = run("click Steve 22", "click Steve 53", "click Steve 45", "click Steve 8", "rename Steve bed", "click Steve 2", "wait 3");
        assertShown(out, "[Steve] inventory \"Choose Icon (1/2)\" 54 slots", "[Steve] inventory \"Choose Icon (2/2)\" 54 slots",
                "[Steve] anvil \"Search Icons\" text \"\"", "[Steve] inventory \"Choose Icon (1/1)\" 54 slots",
                "  8: HOPPER \"Filter: bed\" | Left-Click to change search | Right-Click to clear filter",
                "  9: BLUE_BED \"BLUE_BED\" | Click to select");
        // A right-click on the hopper clears the filter, which puts ANVIL at slot 9; choosing it
        // returns to the details, whose slot 4 shows the icon. The creation time varies, so only
        // the start of the line is compared.
        out = run("click Steve 8 right", "click Steve 9", "wait 3");
        assertShown(out, "  9: ANVIL \"ANVIL\" | Click to select");
        assertTrue(out.stream().anyMatch(l -> l.startsWith("  4: ANVIL \"castle\" | Created: ")));
        out = run("click Steve 22", "click Steve 4", "wait 3");
        assertTrue(out.stream().anyMatch(l -> l.startsWith("  4: RED_BED \"castle\" | Created: ")));

        // Slot 40 opens the delete prompt and slot 15 declines, back to the details; slot 40 again
        // and then slot 11 confirm, playing the break sound.
        out = run("click Steve 40", "click Steve 15", "click Steve 40", "click Steve 11", "wait 3");
        assertShown(out, "[Steve] inventory \"Delete castle?\" 27 slots", "[Steve] inventory \"castle\" 45 slots");
        assertShown(out, "[Steve] Home castle has been deleted.", "[Steve] sound ENTITY_ITEM_BREAK");

        // A fresh base gets ANVIL from picker slot 9 before the restart, so the list after the
        // restart must read the icon from storage.
        run("cmd Steve /sethome base", "cmd Steve /home", "click Steve 11 right", "click Steve 22", "click Steve 9", "wait 3");
        restart();
        assertShown(run("join Steve", "wait 3", "cmd Steve /home"),
                "  11: ANVIL \"base\" | World: world | X: 0.5 Y: 64.0 Z: 0.5 | Left-Click to Teleport | Right-Click to Manage");
    }

    @Test
    void delHomeAsksInTheInventoryUI() throws Exception {
        start(LEGACY, false, true);
        // /delhome answers in chat for an unknown name; for an existing home it opens the 27-slot
        // confirmation instead of deleting at once.
        List<String> out = run("join Steve", "cmd Steve /sethome base", "cmd Steve /delhome nothere", "cmd Steve /delhome base");
        assertShown(out, "[Steve] Home nothere not found.", "[Steve] inventory \"Delete base?\" 27 slots");
    }

    @Test
    void chatPromptTakesTextWhereTheAnvilCannotOpenAndCancelsOrTimesOut() throws Exception {
        // withAnvil false leaves no anvil to open, so text is asked for in chat instead.
        start(LEGACY, false, false);
        // With no homes yet, slot 11 is the first New Home slot; the prompt consumes the typed
        // cabin, so it is not broadcast as chat.
        List<String> out = run("join Steve", "cmd Steve /home", "click Steve 11", "chat Steve cabin", "wait 3");
        assertShown(out, "[Steve] closed inventory", "[Steve] Home Name (Type cancel to abort)", "[Steve] Home cabin has been set.");
        assertNotShown(out, "<Steve> cabin");

        // Cancel with a capital still aborts, and the list reopens.
        out = run("click Steve 12", "chat Steve Cancel", "wait 3");
        assertShown(out, "[Steve] Input cancelled.", "[Steve] inventory \"HOMES\" 36 slots");

        // Quitting drops the pending prompt, so after rejoining hello is ordinary chat.
        out = run("click Steve 12", "quit Steve", "join Steve", "chat Steve hello");
        assertShown(out, "<Steve> hello");

        // The prompt has not expired after 590 waits but has after 15 more, so its timeout lies
        // between 590 and 605.
        out = run("cmd Steve /home", "click Steve 12", "wait 590");
        assertNotShown(out, "timed out");
        assertShown(run("wait 15"), "[Steve] Input prompt timed out.", "[Steve] inventory \"HOMES\" 36 slots");
    }
}
