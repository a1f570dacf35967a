package com.calrodor.homes.ui.dialog;

import java.util.logging.Logger;

/**
 * Whether the server has Paper's dialog API. Without it every player gets the inventory UI.
 */
public final class DialogCapability {

    private static boolean available;

    private DialogCapability() {}

    public static void initialize(Logger logger) {
        try {
            Class.forName("io.papermc.paper.dialog.Dialog");
            available = true;
            logger.info("Paper dialog API found. Players get the dialog UI or the inventory UI, as they choose.");
        } catch (ClassNotFoundException e) {
            available = false;
            logger.info("Paper dialog API not found. All players get the inventory UI.");
        }
    }

    public static boolean isAvailable() {
        return available;
    }
}
