/*
 * Fills the per-player caches when a player joins and drops the home and slot caches when they
 * leave. Each join hands the player's name to the tab-completion cache and their UUID to the home,
 * limit and UI services.
 */
package com.calrodor.homes.listener;

import com.calrodor.homes.HomesPlugin;

import java.util.UUID;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * Loads a player's caches on join, as onEnable does for players already online, and drops them
 * on quit.
 */
public class PlayerListener implements Listener {

    private final HomesPlugin plugin;

    public PlayerListener(HomesPlugin plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        UUID uuid = event.getPlayer().getUniqueId();
        plugin.getTabCompletionCache().addPlayer(event.getPlayer().getName());
        plugin.getHomeService().loadPlayer(uuid);
        plugin.getLimitService().loadPlayerSlots(uuid);
        // The future from loadPreference is not waited on, so until it completes getUI falls back
        // to the configured default mode.
        plugin.getUIManager().loadPreference(uuid);
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        UUID uuid = event.getPlayer().getUniqueId();
        // The UI preference and the tab-completion name are left in place on quit.
        plugin.getHomeService().unloadPlayer(uuid);
        plugin.getLimitService().unloadPlayer(uuid);
    }
}
