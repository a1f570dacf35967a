/*
 * Detects LuckPerms at startup and reads a per-player "extra_slots" meta value as bonus home
 * slots. init() must run first; until then available is false and every bonus lookup returns 0.
 * All direct LuckPerms API references sit in the nested handler class, so those classes are only
 * touched after init has succeeded. Any failure during a lookup becomes a bonus of 0.
 */
package com.calrodor.homes.hook;

import java.util.UUID;
import java.util.logging.Logger;

import net.luckperms.api.LuckPerms;
import net.luckperms.api.LuckPermsProvider;
import net.luckperms.api.model.user.User;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class LuckPermsHook {

    private final Logger logger;
    private boolean available = false;
    private Object luckPermsInstance = null;

    public LuckPermsHook(Logger logger) {
        this.logger = logger;
    }

    /**
     * The provider is looked up by reflection, and any Throwable is caught, such as the class
     * being absent or the provider not being registered yet. In that case the hook stays
     * unavailable and logs a warning instead of stopping plugin startup.
     */
    public void init() {
        if (Bukkit.getPluginManager().isPluginEnabled("LuckPerms")) {
            try {
                // Use Class.forName lookup dynamically to safely load LuckPerms classes
                Class<?> providerClass = Class.forName("net.luckperms.api.LuckPermsProvider");
                this.luckPermsInstance = providerClass.getMethod("get").invoke(null);
                this.available = true;
                logger.info("LuckPerms hooked successfully.");
            } catch (Throwable t) {
                this.available = false;
                logger.warning("LuckPerms found but could not initialize: " + t.getMessage());
            }
        } else {
            this.available = false;
            logger.info("LuckPerms not found. Using native Bukkit permissions and SQLite extra slots.");
        }
    }

    public boolean isAvailable() {
        return available;
    }

    /**
     * If LuckPerms is active, returns the 'extra_slots' meta value for the player.
     * Returns 0 if not found or not available.
     */
    public int getMetaBonus(Player player) {
        // Both overloads check availability and null input first, and turn any error from
        // LuckPerms into 0.
        if (!available || player == null) return 0;
        try {
            return LuckPermsHandlerImpl.getMetaBonus(player.getUniqueId());
        } catch (Throwable ignored) {
            return 0;
        }
    }

    public int getMetaBonus(UUID playerUuid) {
        if (!available || playerUuid == null) return 0;
        try {
            return LuckPermsHandlerImpl.getMetaBonus(playerUuid);
        } catch (Throwable ignored) {
            return 0;
        }
    }

    /**
     * Inner class to isolate LuckPerms direct class references, preventing NoClassDefFoundError.
     */
    private static class LuckPermsHandlerImpl {
        /**
         * Uses the cached user when there is one. Otherwise it loads the user from LuckPerms
         * storage. The meta text is parsed as an int: "5" gives 5, "-2" gives -2 unchanged, and
         * "five" or a missing value gives 0.
         */
        static int getMetaBonus(UUID uuid) {
            LuckPerms lp = LuckPermsProvider.get();
            User user = lp.getUserManager().getUser(uuid);
            if (user == null) {
                // join() blocks the calling thread until LuckPerms finishes loading the user.
                user = lp.getUserManager().loadUser(uuid).join();
            }
            if (user != null) {
                String meta = user.getCachedData().getMetaData().getMetaValue("extra_slots");
                if (meta != null) {
                    try {
                        return Integer.parseInt(meta);
                    } catch (NumberFormatException e) {
                        return 0;
                    }
                }
            }
            return 0;
        }
    }
}
