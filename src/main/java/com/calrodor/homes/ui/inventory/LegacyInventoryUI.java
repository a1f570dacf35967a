/*
 * Implements the HomeUI entry points by forwarding each one to the matching static open method of
 * the inventory screens, passing along the plugin it was built with. Pages and filters are passed
 * through unchanged.
 */
package com.calrodor.homes.ui.inventory;

import com.calrodor.homes.HomesPlugin;
import com.calrodor.homes.model.Home;
import com.calrodor.homes.ui.HomeUI;

import java.util.UUID;

import org.bukkit.entity.Player;

/**
 * Inventory-based implementation of the homes UI.
 */
public class LegacyInventoryUI implements HomeUI {
    private final HomesPlugin plugin;

    public LegacyInventoryUI(HomesPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public void openMainHomes(Player player, int page, String filter) {
        MainHomesGUI.open(plugin, player, page, filter);
    }

    @Override
    public void openHomeDetails(Player player, Home home) {
        HomeDetailsGUI.open(plugin, player, home);
    }

    @Override
    public void openIconSelector(Player player, Home home, int page, String filter) {
        IconSelectorGUI.open(plugin, player, home, page, filter);
    }

    @Override
    public void openDeleteConfirmation(Player player, Home home) {
        // Goes straight to the confirmation screen, which deletes the home only after its confirm
        // button is clicked.
        DeleteConfirmGUI.open(plugin, player, home);
    }

    @Override
    public void openAdminPanel(Player player, UUID targetPlayer) {
        AdminControlGUI.open(plugin, player, targetPlayer);
    }
}
