/*
 * Handles /sethome. After a permission check it joins the arguments into a home name, defaulting
 * to "home", sanitizes it and hands it to HomeService.setHome. The status in the returned result
 * picks the reply, and that reply runs in a main-thread task scheduled from the future's callback.
 * Tab completion suggests the player's cached home names, so an existing home can be retyped and
 * updated.
 */
package com.calrodor.homes.command;

import com.calrodor.homes.HomesPlugin;
import com.calrodor.homes.model.Home;
import com.calrodor.homes.service.HomeService;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import net.kyori.adventure.text.minimessage.tag.resolver.Placeholder;

import org.bukkit.Bukkit;
import org.bukkit.Sound;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SetHomeCommand implements CommandExecutor, TabCompleter {

    private final HomesPlugin plugin;

    public SetHomeCommand(HomesPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        if (sender instanceof Player player) {
            if (!player.hasPermission("homes.user.sethome")) {
                player.sendMessage(plugin.getConfigManager().getMessage("no-permission"));
                return true;
            }

            // join arguments for sanitization and setting
            String name = args.length > 0 ? String.join(" ", args) : "home";
            String cleanName = HomeService.sanitizeName(name);

            // The result carries a status and, for VALID, whether an existing home was
            // overwritten; runTask returns the reply to the main thread.
            plugin.getHomeService().setHome(player, cleanName).thenAccept(res -> {
                Bukkit.getScheduler().runTask(plugin, () -> {
                    switch (res.status()) {
                        case VALID -> {
                            if (res.updatedExisting()) {
                                player.sendMessage(plugin.getConfigManager().getMessage("home-updated", Placeholder.unparsed("name", cleanName)));
                            } else {
                                player.sendMessage(plugin.getConfigManager().getMessage("home-created", Placeholder.unparsed("name", cleanName)));
                            }
                            // Any error from playing the sound is swallowed, so the message
                            // already sent stands and the task ends normally.
                            try {
                                player.playSound(player.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1.0f, 1.5f);
                            } catch (Throwable ignored) {}
                        }
                        case LIMIT_REACHED -> {
                            // The limit shown is recomputed when the reply runs, from the player
                            // and the current cached home count, rather than taken from the
                            // result.
                            int effectiveLimit = plugin.getLimitService().getHomeLimit(player, plugin.getHomeService().getCachedHomes(player.getUniqueId()).size()).getEffectiveLimit();
                            player.sendMessage(plugin.getConfigManager().getMessage("limit-reached", Placeholder.unparsed("limit", String.valueOf(effectiveLimit))));
                            // Sound cue
                            try {
                                player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_BASS, 1.0f, 0.5f);
                            } catch (Throwable ignored) {}
                        }
                        case TOO_LONG -> {
                            // The maximum shown comes from the config, matching the length rule
                            // that produced TOO_LONG.
                            player.sendMessage(plugin.getConfigManager().getMessage("name-too-long", Placeholder.unparsed("max", String.valueOf(plugin.getConfigManager().getMaxHomeNameLength()))));
                        }
                        // These three rejections share one generic invalid-name message.
                        case INVALID_CHARACTERS, RESERVED_KEYWORD, EMPTY -> {
                            player.sendMessage(plugin.getConfigManager().getMessage("invalid-name"));
                        }
                    }
                });
            });
            return true;
        } else {
            sender.sendMessage("This command can only be executed by players.");
            return true;
        }
    }

    @Override
    public @Nullable List<String> onTabComplete(@NotNull CommandSender sender, @NotNull Command command, @NotNull String alias, @NotNull String[] args) {
        if (sender instanceof Player player) {
            // With no words yet typed there is nothing to match, so nothing is suggested.
            if (args.length == 0) return Collections.emptyList();
            // Arguments are rejoined so multi-word home names complete correctly, with
            // filterPrefix cutting the words already typed from each match.
            String currentInput = String.join(" ", args);
            
            List<String> homeNames = plugin.getHomeService().getCachedHomes(player.getUniqueId()).stream()
                    .map(Home::getName)
                    .collect(Collectors.toList());
            
            return TabCompletionCache.filterPrefix(homeNames, currentInput);
        }
        return Collections.emptyList();
    }
}
