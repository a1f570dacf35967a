/*
 * Plays through the dialog screens as a player would, using console lines that run commands, press
 * numbered buttons and fill named inputs. It then checks the dialog titles, buttons and chat
 * messages printed. Each step relies on the dialog the previous step left open, so the order of
 * the run lines matters.
 */
package com.calrodor.homes;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Jobs 4, 5, 6 and 8 in the dialog UI, the default mode.
 */
class DialogUITest extends ServerTest {

    @Test
    void listShowsHomesNewAndLockedSlotsAndCreatesAHome() throws Exception {
        start();
        // With the default limit of three and one home, buttons 1 to 3 fall within the limit and
        // button 4 is a locked slot, so pressing it only prints the locked message.
        List<String> out = run("join Steve", "cmd Steve /sethome base", "cmd Steve /home", "button Steve 4");
        assertShown(out, "[Steve] dialog \"Homes\"", "  body item RED_BED", "  button 1: base (Click to view details for base)",
                "  button 2: New Home (Click to create a new home)", "  button 4: Locked (Slot locked)",
                "[Steve] This home slot is locked.");
        // Button 2 opens the create form; the name goes into input create_name before button 1
        // submits it. The wait lets the save finish, so the refreshed list shows cabin as button
        // 2.
        out = run("cmd Steve /home", "button Steve 2", "input Steve create_name cabin", "button Steve 1", "wait 3");
        assertShown(out, "[Steve] dialog \"Create New Home\"", "  input create_name \"Home Name:\"",
                "[Steve] Home cabin has been set.", "  button 2: cabin (Click to view details for cabin)");
    }

    @Test
    void detailsChangeIconRenameDeleteAndTeleport() throws Exception {
        start();
        run("join Steve", "cmd Steve /sethome base", "cmd Steve /home", "button Steve 1");
        // Button 2 of base's details opens the icon picker; typing bed into icon_search and
        // pressing button 1 filters the list. That is why button 4 turns from Anvil into Clear
        // Search and Blue Bed moves to button 5.
        List<String> out = run("button Steve 2", "input Steve icon_search bed", "button Steve 1");
        assertShown(out, "[Steve] dialog \"Choose Icon\"", "  input icon_search \"Search\"", "  button 4: Anvil (Select Anvil)",
                "  button 4: Clear Search (Reset material filter)", "  button 5: Blue Bed (Select Blue Bed)");
        // The first button 4 is Clear Search, which restores the unfiltered list, where button 4
        // is Anvil again, so the details come back with an anvil icon.
        out = run("button Steve 4", "button Steve 4", "wait 3");
        assertShown(out, "[Steve] dialog \"base\"", "  body item ANVIL");
        assertShown(run("button Steve 2", "button Steve 2", "wait 3"), "  body item RED_BED");

        out = run("button Steve 3", "input Steve rename_input castle", "button Steve 1", "wait 3");
        assertShown(out, "[Steve] dialog \"Rename base\"", "[Steve] Home base renamed to castle.", "[Steve] dialog \"castle\"");
        // These presses walk from castle's details through the delete prompt, whose button 2 is
        // Cancel, back to the Homes list and on to a teleport. The warm-up message proves castle
        // survived the cancelled delete.
        out = run("button Steve 4", "button Steve 2", "button Steve 5", "button Steve 1", "button Steve 1");
        assertShown(out, "[Steve] dialog \"Delete castle?\"", "  button 2: Cancel (Keep castle)", "[Steve] dialog \"Homes\"",
                "[Steve] Teleporting to castle in 3 seconds. Don't move!");
        // /delhome in dialog mode asks through the same confirmation dialog, and its button 1
        // deletes.
        out = run("cmd Steve /delhome castle", "button Steve 1", "wait 3");
        assertShown(out, "[Steve] dialog \"Delete castle?\"", "[Steve] Home castle has been deleted.");
    }

    @Test
    void modeIsShownSwitchedAndKeptAcrossARestart() throws Exception {
        start();
        List<String> out = run("join Steve", "cmd Steve /home mode", "cmd Steve /home mode legacy", "wait 3", "cmd Steve /home");
        assertShown(out, "[Steve] Current GUI mode: DIALOG. Use /home mode <dialog|legacy> to switch.",
                "[Steve] GUI mode changed to LEGACY.", "[Steve] inventory \"HOMES\" 36 slots");
        // restart keeps the temporary folder, so LEGACY must come back from storage; the wait
        // after the join gives that load time to finish.
        restart();
        out = run("join Steve", "wait 3", "cmd Steve /home mode", "cmd Steve /home mode dialog", "cmd Steve /home");
        assertShown(out, "[Steve] Current GUI mode: LEGACY. Use /home mode <dialog|legacy> to switch.", "[Steve] dialog \"Homes\"");
    }
}
