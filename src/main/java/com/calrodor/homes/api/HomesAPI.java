package com.calrodor.homes.api;

import com.calrodor.homes.HomesPlugin;
import com.calrodor.homes.model.Home;
import com.calrodor.homes.model.UIType;
import com.calrodor.homes.service.HomeService;

import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import org.bukkit.entity.Player;

/**
 * Static API for third-party plugin integrations.
 */
public class HomesAPI {

    /**
     * Set by every HomesAPI constructor, so the most recently constructed instance wins.
     */
    private static HomesAPI instance;
    private final HomesPlugin plugin;

    public HomesAPI(HomesPlugin plugin) {
        this.plugin = plugin;
        instance = this;
    }

    /**
     * Builds the API on demand from the running plugin. It returns null when none exists and the
     * plugin is not enabled.
     */
    public static HomesAPI getInstance() {
        if (instance == null && HomesPlugin.getInstance() != null) {
            instance = new HomesAPI(HomesPlugin.getInstance());
        }
        return instance;
    }

    /**
     * Sets a player's UI interface mode.
     */
    public CompletableFuture<Void> setPlayerUIMode(UUID playerUuid, UIType mode) {
        // All delegates below call plugin services directly and need a fully enabled plugin.
        return plugin.getUIManager().setPreference(playerUuid, mode);
    }

    /**
     * Gets a player's custom/default UI interface mode.
     */
    public UIType getPlayerUIMode(UUID playerUuid) {
        return plugin.getUIManager().getPreference(playerUuid);
    }

    /**
     * Sets the global default UI mode.
     */
    public void setDefaultUIMode(UIType mode) {
        // This stores the enum constant's name, for example "LEGACY".
        plugin.getConfigManager().setDefaultUIMode(mode.name());
    }

    /**
     * Opens the player's chosen preferred Homes interface.
     */
    public void openHomes(Player player) {
        plugin.getUIManager().openHomes(player);
    }

    /**
     * Opens a specific interface mode for a player.
     */
    public void openHomes(Player player, UIType mode) {
        // Every value other than LEGACY opens the dialog UI, which is the inventory UI when the
        // server has no dialog API.
        if (mode == UIType.LEGACY) {
            // Opens the first page (0) with a null third argument.
            plugin.getUIManager().getLegacyUI().openMainHomes(player, 0, null);
        } else {
            plugin.getUIManager().getDialogUI().openMainHomes(player, 0, null);
        }
    }

    /**
     * Opens the admin control panel for another player's homes.
     */
    public void openAdminGUI(Player admin, UUID targetPlayer) {
        plugin.getUIManager().openAdmin(admin, targetPlayer);
    }

    /**
     * Sets the default starting home limit.
     */
    public void setDefaultHomeLimit(int defaultLimit) {
        plugin.getLimitService().setDefaultHomeLimit(defaultLimit);
    }

    /**
     * Gets the default home limit.
     */
    public int getDefaultHomeLimit() {
        return plugin.getLimitService().getDefaultHomeLimit();
    }

    /**
     * Sets the hard cap of maximum homes allowed globally.
     */
    public void setHardCap(int hardCap) {
        plugin.getLimitService().setHardCap(hardCap);
    }

    /**
     * Gets the hard cap of maximum homes.
     */
    public int getHardCap() {
        return plugin.getLimitService().getHardCap();
    }

    /**
     * Retrieves a list of cached Homes for a player.
     */
    public List<Home> getCachedHomes(UUID playerUuid) {
        return plugin.getHomeService().getCachedHomes(playerUuid);
    }

    /**
     * Retrieves all homes of a player as a future list.
     */
    public CompletableFuture<List<Home>> getHomes(UUID playerUuid) {
        return plugin.getHomeService().getHomes(playerUuid);
    }

    /**
     * Retrieves a specific Home of a player.
     */
    public CompletableFuture<Optional<Home>> getHome(UUID playerUuid, String name) {
        return plugin.getHomeService().getHome(playerUuid, name);
    }

    /**
     * Sets a home for a player asynchronously.
     */
    public CompletableFuture<HomeService.SetHomeResult> setHome(Player player, String name) {
        return plugin.getHomeService().setHome(player, name);
    }

    /**
     * Deletes a home for a player asynchronously.
     */
    public CompletableFuture<Boolean> deleteHome(UUID playerUuid, String name) {
        return plugin.getHomeService().deleteHome(playerUuid, name);
    }

    /**
     * Teleports a player to a home.
     */
    public void teleport(Player player, Home home) {
        plugin.getTeleportService().teleport(player, home);
    }
}
