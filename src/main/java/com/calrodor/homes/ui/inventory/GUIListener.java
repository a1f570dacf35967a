package com.calrodor.homes.ui.inventory;

import java.util.function.Consumer;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;

/**
 * Runs the slot handlers of the plugin's inventory screens.
 */
public class GUIListener implements Listener {

    /**
     * Every click while a GUIHolder screen is open is cancelled, so no item can be taken out. Only
     * a click on the screen itself, not on the player's own inventory, runs a handler.
     */
    @EventHandler
    public void onClick(InventoryClickEvent event) {
        if (!(event.getInventory().getHolder() instanceof GUIHolder holder)) return;
        event.setCancelled(true);
        if (event.getClickedInventory() != event.getInventory()) return;
        Consumer<InventoryClickEvent> handler = holder.getHandler(event.getSlot());
        if (handler != null) {
            handler.accept(event);
        }
    }
}
