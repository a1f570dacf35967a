/*
 * Manages player homes over SQLite storage, with a per-player in-memory cache keyed by lowercased
 * name. loadPlayer fills a player's cache and unloadPlayer drops it. Reads use the cache when
 * present and fall back to storage. Writes go to storage first, and the cache is changed in the
 * completion callback only when storage reports success. Names are sanitized and then validated
 * for length, characters and reserved words. setHome also checks the limit through LimitService,
 * and renameHome checks for duplicates.
 */
package com.calrodor.homes.service;

import com.calrodor.homes.config.ConfigManager;
import com.calrodor.homes.model.Home;
import com.calrodor.homes.model.HomeLimit;
import com.calrodor.homes.storage.SQLiteStorage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

import org.bukkit.Material;
import org.bukkit.entity.Player;

public class HomeService {

    /**
     * Allows letters, digits, underscore, space and hyphen. Since sanitizing collapses whitespace,
     * only single spaces can reach this check.
     */
    private static final Pattern VALID_NAME_PATTERN = Pattern.compile("^[a-zA-Z0-9_ -]+$");
    /**
     * Compared in lowercase, so "List" and "HELP" are rejected as well.
     */
    private static final Set<String> RESERVED_NAMES = Set.of("add", "remove", "set", "tp", "gui", "list", "help");

    private final ConfigManager configManager;
    private final SQLiteStorage storage;
    private final LimitService limitService;

    // In-memory cache: PlayerUUID -> (HomeNameLower -> Home)
    private final Map<UUID, Map<String, Home>> cache = new ConcurrentHashMap<>();

    public HomeService(ConfigManager configManager, SQLiteStorage storage, LimitService limitService) {
        this.configManager = configManager;
        this.storage = storage;
        this.limitService = limitService;
    }

    /**
     * Utility Methods for Sanitization and Search filtering
     */
    public static String sanitizeName(String raw) {
        if (raw == null) return "";
        return raw.trim().replaceAll("\\s+", " ");
    }

    /**
     * Matches a case-insensitive substring of either the home name or its icon material name, so
     * "bed" matches every home with a RED_BED icon. A null or blank query returns a copy of the
     * whole list.
     */
    public static List<Home> filterHomes(List<Home> homes, String query) {
        if (homes == null) return Collections.emptyList();
        if (query == null || query.trim().isEmpty()) return new ArrayList<>(homes);
        String lowerQuery = query.trim().toLowerCase();
        List<Home> matched = new ArrayList<>();
        for (Home home : homes) {
            String nameLower = home.getName().toLowerCase();
            String matLower = home.getIconMaterial().name().toLowerCase();
            if (nameLower.contains(lowerQuery) || matLower.contains(lowerQuery)) {
                matched.add(home);
            }
        }
        return matched;
    }

    /**
     * Load homes for player asynchronously
     */
    public CompletableFuture<List<Home>> loadPlayer(UUID playerUuid) {
        // Replaces the player's whole cached map. The returned list keeps storage order and is not
        // sorted.
        return storage.getHomes(playerUuid).thenApply(homes -> {
            Map<String, Home> map = new ConcurrentHashMap<>();
            for (Home h : homes) {
                map.put(h.getName().toLowerCase(), h);
            }
            cache.put(playerUuid, map);
            return homes;
        });
    }

    /**
     * Unload player home cache
     */
    public void unloadPlayer(UUID playerUuid) {
        cache.remove(playerUuid);
    }

    /**
     * Get homes from cache safely
     */
    public List<Home> getCachedHomes(UUID playerUuid) {
        // Builds a new list, sorted case-insensitively by name, on each call, so changing the
        // result does not alter the cache.
        Map<String, Home> map = cache.get(playerUuid);
        if (map == null) return Collections.emptyList();
        List<Home> list = new ArrayList<>(map.values());
        list.sort(Comparator.comparing(Home::getName, String.CASE_INSENSITIVE_ORDER));
        return list;
    }

    public Optional<Home> getCachedHome(UUID playerUuid, String name) {
        if (name == null) return Optional.empty();
        String clean = sanitizeName(name);
        Map<String, Home> map = cache.get(playerUuid);
        if (map == null) return Optional.empty();
        return Optional.ofNullable(map.get(clean.toLowerCase()));
    }

    /**
     * Get homes, either from cache or asynchronous storage
     */
    public CompletableFuture<List<Home>> getHomes(UUID playerUuid) {
        // Loads and caches the player only when nothing is cached yet.
        if (cache.containsKey(playerUuid)) {
            return CompletableFuture.completedFuture(getCachedHomes(playerUuid));
        }
        return loadPlayer(playerUuid);
    }

    public CompletableFuture<Optional<Home>> getHome(UUID playerUuid, String name) {
        if (name == null) return CompletableFuture.completedFuture(Optional.empty());
        String clean = sanitizeName(name);
        if (cache.containsKey(playerUuid)) {
            return CompletableFuture.completedFuture(getCachedHome(playerUuid, clean));
        }
        // For an uncached player, reads straight from storage without filling the cache.
        return storage.getHome(playerUuid, clean);
    }

    public enum ValidationResult {
        VALID,
        EMPTY,
        TOO_LONG,
        INVALID_CHARACTERS,
        RESERVED_KEYWORD,
        LIMIT_REACHED,
        ALREADY_EXISTS
    }

    /**
     * Checks run in order: empty, length, characters, reserved word. Length is measured after
     * sanitizing, so "  ab  " counts as 2. Existence and limits are not checked here;
     * LIMIT_REACHED and ALREADY_EXISTS come from setHome and renameHome.
     */
    public ValidationResult validateName(String name) {
        if (name == null) return ValidationResult.EMPTY;
        String clean = sanitizeName(name);
        if (clean.isEmpty()) return ValidationResult.EMPTY;
        if (clean.length() > configManager.getMaxHomeNameLength()) return ValidationResult.TOO_LONG;
        if (!VALID_NAME_PATTERN.matcher(clean).matches()) return ValidationResult.INVALID_CHARACTERS;
        if (RESERVED_NAMES.contains(clean.toLowerCase())) return ValidationResult.RESERVED_KEYWORD;
        return ValidationResult.VALID;
    }

    /**
     * Set or update home record
     */
    public record SetHomeResult(Home home, ValidationResult status, boolean updatedExisting) {}

    /**
     * An existing name only moves the home and skips the limit check, so a player over the limit
     * can still relocate homes. A new name must pass the limit check first.
     */
    public CompletableFuture<SetHomeResult> setHome(Player player, String name) {
        String cleanName = sanitizeName(name);
        ValidationResult val = validateName(cleanName);
        if (val != ValidationResult.VALID) {
            return CompletableFuture.completedFuture(new SetHomeResult(null, val, false));
        }

        UUID uuid = player.getUniqueId();
        // The callbacks below write into this same map instance. Homes not loaded yet are loaded
        // first, so the limit counts the stored ones.
        Map<String, Home> map = cache.get(uuid);
        // After loadPlayer stores the map, the recursive call finds it and continues with the same
        // sanitized name.
        if (map == null) return loadPlayer(uuid).thenCompose(homes -> setHome(player, cleanName));
        Home existing = map.get(cleanName.toLowerCase());

        if (existing != null) {
            // Update location in memory and storage
            existing.updateLocation(player.getLocation());
            return storage.saveHome(existing).thenApply(saved -> {
                // The cache keeps the object returned by storage, not the one passed in.
                map.put(cleanName.toLowerCase(), saved);
                return new SetHomeResult(saved, ValidationResult.VALID, true);
            });
        } else {
            // Check limit
            HomeLimit limit = limitService.getHomeLimit(player, map.size());
            if (!limit.canCreateMore()) {
                return CompletableFuture.completedFuture(new SetHomeResult(null, ValidationResult.LIMIT_REACHED, false));
            }

            Home newHome = new Home(uuid, cleanName, player.getLocation());
            return storage.saveHome(newHome).thenApply(saved -> {
                map.put(cleanName.toLowerCase(), saved);
                return new SetHomeResult(saved, ValidationResult.VALID, false);
            });
        }
    }

    /**
     * Delete home
     */
    public CompletableFuture<Boolean> deleteHome(UUID playerUuid, String name) {
        // Storage decides whether the name matched; the cache entry is removed only when storage
        // reports success.
        if (name == null) return CompletableFuture.completedFuture(false);
        String clean = sanitizeName(name);
        return storage.deleteHome(playerUuid, clean).thenApply(success -> {
            if (success) {
                Map<String, Home> map = cache.get(playerUuid);
                if (map != null) {
                    map.remove(clean.toLowerCase());
                }
            }
            return success;
        });
    }

    /**
     * Rename home
     */
    public record RenameResult(ValidationResult status, boolean success) {}

    public CompletableFuture<RenameResult> renameHome(UUID playerUuid, String oldName, String newName) {
        String cleanOld = sanitizeName(oldName);
        String cleanNew = sanitizeName(newName);

        ValidationResult val = validateName(cleanNew);
        if (val != ValidationResult.VALID) {
            return CompletableFuture.completedFuture(new RenameResult(val, false));
        }

        Map<String, Home> map = cache.get(playerUuid);
        // Checked only against the cache, so an uncached player relies on storage alone. A change
        // of case only, such as "base" to "Base", shares one key and is allowed.
        if (map != null && map.containsKey(cleanNew.toLowerCase()) && !cleanOld.equalsIgnoreCase(cleanNew)) {
            return CompletableFuture.completedFuture(new RenameResult(ValidationResult.ALREADY_EXISTS, false));
        }

        return storage.renameHome(playerUuid, cleanOld, cleanNew).thenApply(success -> {
            if (success && map != null) {
                // The entry is removed and put back so the key follows the new name. A change of
                // case only puts back the same key with the new display name.
                Home home = map.remove(cleanOld.toLowerCase());
                if (home != null) {
                    home.setName(cleanNew);
                    map.put(cleanNew.toLowerCase(), home);
                }
            }
            // The status is VALID even when storage reports false, for example when the old name
            // is not stored.
            return new RenameResult(ValidationResult.VALID, success);
        });
    }

    /**
     * Set custom home icon
     */
    public CompletableFuture<Boolean> updateIcon(UUID playerUuid, String name, Material material) {
        // Null, non-item or air materials fall back to RED_BED.
        String clean = sanitizeName(name);
        if (material == null || !material.isItem() || material.isAir()) {
            material = Material.RED_BED;
        }

        // Copied into a final variable so the callback can use it.
        final Material finalMat = material;
        return storage.updateHomeIcon(playerUuid, clean, finalMat).thenApply(success -> {
            if (success) {
                Map<String, Home> map = cache.get(playerUuid);
                if (map != null) {
                    Home home = map.get(clean.toLowerCase());
                    if (home != null) {
                        home.setIconMaterial(finalMat);
                    }
                }
            }
            return success;
        });
    }
}
