/*
 * Computes home limits from the config default, numeric permission nodes, stored extra slots and
 * the LuckPerms meta bonus. Extra slot counts are cached per UUID and every change is written
 * through to storage. Changes to the hard cap and default limit are passed to ConfigManager, which
 * saves them to the config file.
 */
package com.calrodor.homes.service;

import com.calrodor.homes.config.ConfigManager;
import com.calrodor.homes.hook.LuckPermsHook;
import com.calrodor.homes.model.HomeLimit;
import com.calrodor.homes.storage.SQLiteStorage;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.entity.Player;
import org.bukkit.permissions.PermissionAttachmentInfo;

public class LimitService {

    private final ConfigManager configManager;
    private final SQLiteStorage storage;
    private final LuckPermsHook luckPermsHook;

    // In-memory extra slots cache: PlayerUUID -> SlotCount
    private final Map<UUID, Integer> extraSlotsCache = new ConcurrentHashMap<>();

    public LimitService(ConfigManager configManager, SQLiteStorage storage, LuckPermsHook luckPermsHook) {
        this.configManager = configManager;
        this.storage = storage;
        this.luckPermsHook = luckPermsHook;
    }

    /**
     * Preloads a player's custom extra slots from database
     */
    public CompletableFuture<Integer> loadPlayerSlots(UUID playerUuid) {
        return storage.getExtraSlots(playerUuid).thenApply(slots -> {
            extraSlotsCache.put(playerUuid, slots);
            return slots;
        });
    }

    public void unloadPlayer(UUID playerUuid) {
        extraSlotsCache.remove(playerUuid);
    }

    /**
     * Reads only the cache, so an unloaded player reads 0 even when slots are stored.
     */
    public int getExtraSlots(UUID playerUuid) {
        return extraSlotsCache.getOrDefault(playerUuid, 0);
    }

    /**
     * The cached count, or the stored one for a player who is not loaded.
     */
    private CompletableFuture<Integer> currentExtraSlots(UUID playerUuid) {
        // Loading on a cache miss also fills the cache, so the add and remove methods below start
        // from the stored count.
        Integer cached = extraSlotsCache.get(playerUuid);
        return cached != null ? CompletableFuture.completedFuture(cached) : loadPlayerSlots(playerUuid);
    }

    public CompletableFuture<Integer> addExtraSlots(UUID playerUuid, int amount) {
        // The cache is updated before the storage write finishes. The returned value is the new
        // total, for example 2 + 3 = 5. Nothing is clamped.
        return currentExtraSlots(playerUuid).thenCompose(current -> {
            int updated = current + amount;
            extraSlotsCache.put(playerUuid, updated);
            return storage.setExtraSlots(playerUuid, updated).thenApply(v -> updated);
        });
    }

    public CompletableFuture<Integer> removeExtraSlots(UUID playerUuid, int amount) {
        return currentExtraSlots(playerUuid).thenCompose(current -> {
            // Can go negative, for example 1 - 3 = -2, and HomeLimit then subtracts those slots
            // from the total.
            int updated = current - amount;
            extraSlotsCache.put(playerUuid, updated);
            return storage.setExtraSlots(playerUuid, updated).thenApply(v -> updated);
        });
    }

    public CompletableFuture<Integer> setExtraSlots(UUID playerUuid, int amount) {
        // Replaces the count without reading the current value.
        extraSlotsCache.put(playerUuid, amount);
        return storage.setExtraSlots(playerUuid, amount).thenApply(v -> amount);
    }

    public int getHardCap() {
        return configManager.getHardCap();
    }

    public void setHardCap(int hardCap) {
        configManager.setHardCap(hardCap);
    }

    public int getDefaultHomeLimit() {
        return configManager.getDefaultHomeLimit();
    }

    public void setDefaultHomeLimit(int defaultLimit) {
        configManager.setDefaultHomeLimit(defaultLimit);
    }

    /**
     * Calculates the maximum allowed permission bonus slots of a player.
     */
    public int getPermissionBonus(Player player) {
        // Takes the highest numeric suffix among granted permissions rather than adding them up:
        // home.addhome.2 and home.addhome.5 give 5. Nodes set to false and non-numeric suffixes
        // such as home.addhome.vip are ignored, and the lowercasing makes the prefix match
        // regardless of case.
        if (player == null) return 0;
        int maxBonus = 0;
        String prefix = "home.addhome.";
        for (PermissionAttachmentInfo pai : player.getEffectivePermissions()) {
            String perm = pai.getPermission().toLowerCase();
            if (perm.startsWith(prefix) && pai.getValue()) {
                String sub = perm.substring(prefix.length());
                try {
                    int val = Integer.parseInt(sub);
                    if (val > maxBonus) maxBonus = val;
                } catch (NumberFormatException ignored) {
                    // Skip non-numerical suffixes
                }
            }
        }
        return maxBonus;
    }

    public HomeLimit getHomeLimit(Player player, int currentHomesCount) {
        int base = configManager.getDefaultHomeLimit();
        int permBonus = getPermissionBonus(player);
        // Taken from the cache only, so the player's slots should be loaded beforehand.
        int extra = getExtraSlots(player.getUniqueId());

        if (luckPermsHook.isAvailable()) {
            // The LuckPerms bonus is added to the extra slots, which HomeLimit leaves unclamped,
            // so a negative meta value lowers the limit.
            int lpBonus = luckPermsHook.getMetaBonus(player);
            extra += lpBonus;
        }

        return new HomeLimit(base, permBonus, extra, currentHomesCount, configManager.getHardCap());
    }

    /**
     * This UUID-only version gets no permission bonus and no LuckPerms bonus: only the default
     * limit plus cached extra slots count.
     */
    public HomeLimit getHomeLimit(UUID playerUuid, int currentHomesCount) {
        int base = configManager.getDefaultHomeLimit();
        int extra = getExtraSlots(playerUuid);
        return new HomeLimit(base, 0, extra, currentHomesCount, configManager.getHardCap());
    }
}
