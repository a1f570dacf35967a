package com.calrodor.homes.service;

import com.calrodor.homes.HomesPlugin;
import com.calrodor.homes.config.ConfigManager;
import com.calrodor.homes.model.Home;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.kyori.adventure.text.minimessage.tag.resolver.Placeholder;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.scheduler.BukkitTask;

/**
 * Teleports with a warm-up and a cool-down. A pending warm-up is cancelled by moving to another
 * block or by damage when the settings say so.
 */
public class TeleportService implements Listener {

    private final HomesPlugin plugin;
    private final ConfigManager configManager;

    // PlayerUUID -> time in milliseconds at which the player may teleport again
    private final Map<UUID, Long> cooldownEnds = new ConcurrentHashMap<>();
    // PlayerUUID -> the warm-up task that will teleport the player
    private final Map<UUID, BukkitTask> pending = new ConcurrentHashMap<>();

    public TeleportService(HomesPlugin plugin, ConfigManager configManager) {
        this.plugin = plugin;
        this.configManager = configManager;
    }

    /**
     * The cool-down is checked first, then the world. A new teleport replaces a pending one.
     */
    public void teleport(Player player, Home home) {
        UUID uuid = player.getUniqueId();
        long remainingMillis = cooldownEnds.getOrDefault(uuid, 0L) - System.currentTimeMillis();
        if (remainingMillis > 0) {
            // Rounded up, so 0.2 seconds left reads as 1.
            player.sendMessage(configManager.getMessage("cooldown-active",
                    Placeholder.unparsed("seconds", String.valueOf((remainingMillis + 999) / 1000))));
            return;
        }

        World world = Bukkit.getWorld(home.getWorldName());
        if (world == null) {
            player.sendMessage(configManager.getMessage("world-not-loaded", Placeholder.unparsed("world", home.getWorldName())));
            return;
        }

        cancelPending(uuid);
        int warmup = configManager.getTeleportWarmupSeconds();
        if (warmup <= 0) {
            complete(player, home, world);
            return;
        }
        player.sendMessage(configManager.getMessage("teleporting-warmup",
                Placeholder.unparsed("name", home.getName()),
                Placeholder.unparsed("seconds", String.valueOf(warmup))));
        pending.put(uuid, Bukkit.getScheduler().runTaskLater(plugin, () -> {
            pending.remove(uuid);
            complete(player, home, world);
        }, warmup * 20L));
    }

    private void complete(Player player, Home home, World world) {
        player.teleport(new Location(world, home.getX(), home.getY(), home.getZ(), home.getYaw(), home.getPitch()));
        player.sendMessage(configManager.getMessage("teleported", Placeholder.unparsed("name", home.getName())));
        // The cool-down starts when the teleport is done, not when it was asked for.
        cooldownEnds.put(player.getUniqueId(), System.currentTimeMillis() + configManager.getTeleportCooldownSeconds() * 1000L);
    }

    private boolean cancelPending(UUID uuid) {
        BukkitTask task = pending.remove(uuid);
        if (task != null) {
            task.cancel();
        }
        return task != null;
    }

    /**
     * Only a change of block counts, so turning the head does not cancel.
     */
    @EventHandler
    public void onMove(PlayerMoveEvent event) {
        Location from = event.getFrom();
        Location to = event.getTo();
        if (!configManager.isCancelOnMove()) return;
        if (from.getBlockX() == to.getBlockX() && from.getBlockY() == to.getBlockY()
                && from.getBlockZ() == to.getBlockZ() && from.getWorld().equals(to.getWorld())) return;
        if (cancelPending(event.getPlayer().getUniqueId())) {
            event.getPlayer().sendMessage(configManager.getMessage("teleport-cancelled"));
        }
    }

    @EventHandler
    public void onDamage(EntityDamageEvent event) {
        if (configManager.isCancelOnDamage() && event.getEntity() instanceof Player player
                && cancelPending(player.getUniqueId())) {
            player.sendMessage(configManager.getMessage("teleport-cancelled"));
        }
    }
}
