/*
 * Handles /delhome for players with homes.user.delhome. The arguments are joined into one name,
 * sanitized and looked up among the player's cached homes. If the home is found, the player's
 * chosen UI opens a delete confirmation instead of deleting at once. Tab completion offers the
 * cached home names that match the typed prefix. Both paths read only the in-memory cache, so a
 * home that is not yet loaded counts as absent.
 */
package com.calrodor.homes.command;

import com.calrodor.homes.HomesPlugin;
import com.calrodor.homes.model.Home;
import com.calrodor.homes.service.HomeService;

import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import net.kyori.adventure.text.minimessage.tag.resolver.Placeholder;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DelHomeCommand implements CommandExecutor, TabCompleter {

    private final HomesPlugin plugin;

    public DelHomeCommand(HomesPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage("This command can only be executed by players.");
            // Returning true stops Bukkit from printing the plugin.yml usage text.
            return true;
        }

        if (!player.hasPermission("homes.user.delhome")) {
            player.sendMessage(plugin.getConfigManager().getMessage("no-permission"));
            return true;
        }

        // Extract and sanitize the multi-word home name
        String rawName = args.length > 0 ? String.join(" ", args) : "home";
        String name = HomeService.sanitizeName(rawName);

        // Verify home exists
        Optional<Home> homeOpt = plugin.getHomeService().getCachedHome(player.getUniqueId(), name);
        if (homeOpt.isEmpty()) {
            player.sendMessage(plugin.getConfigManager().getMessage("home-not-found",
                    Placeholder.unparsed("name", name)));
            return true;
        }

        // Open confirmation UI
        plugin.getUIManager().getUI(player).openDeleteConfirmation(player, homeOpt.get());
        return true;
    }

    @Override
    public @Nullable List<String> onTabComplete(@NotNull CommandSender sender, @NotNull Command command, @NotNull String alias, @NotNull String[] args) {
        // Returns an empty list rather than null, because null would make Bukkit fall back to
        // suggesting player names.
        if (!(sender instanceof Player player) || args.length == 0) {
            return Collections.emptyList();
        }

        // All arguments are joined so a multi-word name is matched against the whole typed input,
        // not just the last word.
        String currentInput = String.join(" ", args);
        List<String> homeNames = plugin.getHomeService().getCachedHomes(player.getUniqueId()).stream()
                .map(Home::getName)
                .collect(Collectors.toList());

        return TabCompletionCache.filterPrefix(homeNames, currentInput);
    }
}
