package com.calrodor.homes.ui;

import com.calrodor.homes.model.Home;

import java.util.UUID;

import org.bukkit.entity.Player;

/**
 * The screens every UI mode offers. A null filter shows everything.
 */
public interface HomeUI {

    void openMainHomes(Player player, int page, String filter);

    void openHomeDetails(Player player, Home home);

    void openIconSelector(Player player, Home home, int page, String filter);

    void openDeleteConfirmation(Player player, Home home);

    /**
     * A null target opens the player selector.
     */
    void openAdminPanel(Player player, UUID targetPlayer);
}
