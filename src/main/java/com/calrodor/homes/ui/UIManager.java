package com.calrodor.homes.ui;

import com.calrodor.homes.HomesPlugin;
import com.calrodor.homes.model.PlayerPreference;
import com.calrodor.homes.model.UIType;
import com.calrodor.homes.storage.SQLiteStorage;
import com.calrodor.homes.ui.dialog.DialogCapability;
import com.calrodor.homes.ui.dialog.NativeDialogUI;
import com.calrodor.homes.ui.inventory.LegacyInventoryUI;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.entity.Player;

/**
 * Picks each player's UI from the mode they chose, or the configured default when they never
 * chose one.
 */
public class UIManager {

    private final HomesPlugin plugin;
    private final SQLiteStorage storage;
    private final LegacyInventoryUI legacyUI;
    /**
     * Null when the server has no dialog API, so the inventory UI serves everyone.
     */
    private final NativeDialogUI dialogUI;

    // In-memory preference cache: PlayerUUID -> PlayerPreference
    private final Map<UUID, PlayerPreference> preferences = new ConcurrentHashMap<>();

    public UIManager(HomesPlugin plugin, SQLiteStorage storage) {
        this.plugin = plugin;
        this.storage = storage;
        this.legacyUI = new LegacyInventoryUI(plugin);
        this.dialogUI = DialogCapability.isAvailable() ? new NativeDialogUI(plugin, legacyUI) : null;
    }

    public LegacyInventoryUI getLegacyUI() {
        return legacyUI;
    }

    /**
     * The dialog UI, or the inventory UI when the server has no dialog API.
     */
    public HomeUI getDialogUI() {
        return dialogUI != null ? dialogUI : legacyUI;
    }

    public UIType getPreference(UUID playerUuid) {
        PlayerPreference preference = preferences.get(playerUuid);
        return preference != null ? preference.getUiType() : UIType.fromString(plugin.getConfigManager().getDefaultUIMode());
    }

    public CompletableFuture<Void> setPreference(UUID playerUuid, UIType type) {
        PlayerPreference preference = new PlayerPreference(playerUuid, type);
        preferences.put(playerUuid, preference);
        return storage.savePreference(preference);
    }

    /**
     * A player with nothing stored keeps following the configured default.
     */
    public CompletableFuture<Void> loadPreference(UUID playerUuid) {
        return storage.getPreference(playerUuid).thenAccept(preference -> {
            if (preference != null) {
                preferences.put(playerUuid, preference);
            }
        });
    }

    public HomeUI getUI(Player player) {
        return getPreference(player.getUniqueId()) == UIType.DIALOG ? getDialogUI() : legacyUI;
    }

    public void openHomes(Player player) {
        getUI(player).openMainHomes(player, 0, null);
    }

    public void openAdmin(Player admin, UUID target) {
        getUI(admin).openAdminPanel(admin, target);
    }
}
