/*
 * Handles the /home command and its tab completion. With no arguments it opens the player's homes
 * UI. The word "mode" reads or stores the caller's UI type, and nine admin words go to
 * handleAdminSubcommand behind the homes.admin permission. Any other input is joined into a home
 * name, looked up in the cached homes and teleported to. Admin actions that name a player go
 * through resolvePlayer, and several of them reply from callbacks on futures from the UI manager,
 * limit service or home service, so their messages arrive after onCommand has already returned
 * true.
 */
package com.calrodor.homes.command;

import com.calrodor.homes.HomesPlugin;
import com.calrodor.homes.model.Home;
import com.calrodor.homes.model.UIType;
import com.calrodor.homes.service.HomeService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import net.kyori.adventure.text.minimessage.tag.resolver.Placeholder;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class HomeCommand implements CommandExecutor, TabCompleter {

    /**
     * Entry point to the config, UI, home, limit, teleport and tab-completion services used by
     * every branch.
     */
    private final HomesPlugin plugin;

    public HomeCommand(HomesPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        // With no arguments, players open the homes UI after the homes.user.home check, while the
        // console only gets a usage line.
        if (args.length == 0) {
            if (sender instanceof Player player) {
                if (!player.hasPermission("homes.user.home")) {
                    player.sendMessage(plugin.getConfigManager().getMessage("no-permission"));
                    return true;
                }
                // Open UI
                plugin.getUIManager().openHomes(player);
                return true;
            } else {
                sender.sendMessage("Usage: /home [name] or /home <add|remove|set|setdefault|setmax|setmode|tp|gui|mode>");
                return true;
            }
        }

        // Only the subcommand word is lower-cased, so "MODE" or "Tp" still match; home names are
        // normalised later by sanitizeName instead.
        String sub = args[0].toLowerCase();

        // Handle /home mode <dialog|legacy>
        if (sub.equals("mode")) {
            if (sender instanceof Player player) {
                // Without a second argument the current preference is shown and nothing is
                // changed.
                if (args.length < 2) {
                    // Show current mode
                    UIType current = plugin.getUIManager().getPreference(player.getUniqueId());
                    player.sendMessage(plugin.getConfigManager().getRawMessage(
                            "<gray>Current GUI mode: <white>" + current.name() + "</white>. Use <white>/home mode <dialog|legacy></white> to switch.</gray>"));
                    return true;
                }
                UIType chosen = UIType.fromString(args[1]);
                // The preference is stored through a future, and the confirmation is sent only
                // once it completes; the command returns true immediately.
                plugin.getUIManager().setPreference(player.getUniqueId(), chosen).thenRun(() -> {
                    player.sendMessage(plugin.getConfigManager().getRawMessage(
                            "<gray>GUI mode changed to <white>" + chosen.name() + "</white>.</gray>"));
                });
                return true;
            } else {
                sender.sendMessage("This command can only be executed by players.");
                return true;
            }
        }

        // Admin command parsing
        if (sub.equals("add") || sub.equals("remove") || sub.equals("set") ||
                sub.equals("setdefault") || sub.equals("setmax") || sub.equals("setcap") ||
                sub.equals("setmode") || sub.equals("tp") || sub.equals("gui")) {
            // These words are checked before any home lookup, so "/home tp" always takes the admin
            // path, even for a player who owns a home with that name. setcap is accepted here as a
            // second spelling of setmax.
            return handleAdminSubcommand(sender, sub, args);
        }

        // Normal user behavior: /home [name]
        if (sender instanceof Player player) {
            if (!player.hasPermission("homes.user.home")) {
                player.sendMessage(plugin.getConfigManager().getMessage("no-permission"));
                return true;
            }

            // The arguments are rejoined with single spaces so multi-word names work: "/home my
            // base" looks up the sanitized form of "my base", just as SetHomeCommand builds names.
            String rawHomeName = String.join(" ", args);
            String homeName = HomeService.sanitizeName(rawHomeName);

            // Only the in-memory cache is consulted, so the lookup is synchronous, and a home
            // missing from the cache is reported as home-not-found.
            Optional<Home> homeOpt = plugin.getHomeService().getCachedHome(player.getUniqueId(), homeName);
            if (homeOpt.isEmpty()) {
                player.sendMessage(plugin.getConfigManager().getMessage("home-not-found", Placeholder.unparsed("name", homeName)));
                return true;
            }

            plugin.getTeleportService().teleport(player, homeOpt.get());
            return true;
        } else {
            sender.sendMessage("This command can only be executed by players.");
            return true;
        }
    }

    /**
     * The homes.admin permission is checked once for every admin word. Each branch returns true,
     * so Bukkit never prints the registered usage, and bad input is answered with a message
     * instead.
     */
    private boolean handleAdminSubcommand(CommandSender sender, String sub, String[] args) {
        if (!sender.hasPermission("homes.admin")) {
            sender.sendMessage(plugin.getConfigManager().getMessage("no-permission"));
            return true;
        }

        switch (sub) {
            case "setdefault" -> {
                if (args.length < 2) {
                    sender.sendMessage("Usage: /home setdefault <amount>");
                    return true;
                }
                try {
                    // Integer.parseInt throws NumberFormatException for text such as "ten" or for
                    // values beyond the int range such as 3000000000, and that is reported as
                    // invalid-number. Negative numbers parse and are passed on unchanged.
                    int limit = Integer.parseInt(args[1]);
                    plugin.getLimitService().setDefaultHomeLimit(limit);
                    sender.sendMessage(plugin.getConfigManager().getRawMessage("<gray>Default home limit set to <white>" + limit + "</white>.</gray>"));
                } catch (NumberFormatException e) {
                    sender.sendMessage(plugin.getConfigManager().getMessage("invalid-number", Placeholder.unparsed("input", args[1])));
                }
                return true;
            }
            // Both spellings share one branch, and the usage line echoes whichever word was typed.
            case "setmax", "setcap" -> {
                if (args.length < 2) {
                    sender.sendMessage("Usage: /home " + sub + " <amount>");
                    return true;
                }
                try {
                    int cap = Integer.parseInt(args[1]);
                    plugin.getLimitService().setHardCap(cap);
                    sender.sendMessage(plugin.getConfigManager().getRawMessage("<gray>Max home cap set to <white>" + cap + "</white>.</gray>"));
                } catch (NumberFormatException e) {
                    sender.sendMessage(plugin.getConfigManager().getMessage("invalid-number", Placeholder.unparsed("input", args[1])));
                }
                return true;
            }
            case "setmode" -> {
                if (args.length < 3) {
                    sender.sendMessage("Usage: /home setmode <player> <dialog|legacy>");
                    return true;
                }
                OfflinePlayer target = resolvePlayer(args[1]);
                if (target == null) {
                    sender.sendMessage(plugin.getConfigManager().getMessage("player-not-found", Placeholder.unparsed("player", args[1])));
                    return true;
                }
                // The mode is applied to the target's UUID, so it works for offline players found
                // by resolvePlayer.
                UIType mode = UIType.fromString(args[2]);
                plugin.getUIManager().setPreference(target.getUniqueId(), mode).thenRun(() -> {
                    sender.sendMessage(plugin.getConfigManager().getRawMessage("<gray>Set GUI mode for <white>"
                            + (target.getName() != null ? target.getName() : args[1]) + "</white> to <white>" + mode.name() + "</white>.</gray>"));
                });
                return true;
            }
            case "gui" -> {
                if (sender instanceof Player admin) {
                    // With a player argument the admin UI opens on that player's UUID; without one
                    // it is opened with null.
                    if (args.length > 1) {
                        OfflinePlayer target = resolvePlayer(args[1]);
                        if (target != null) {
                            plugin.getUIManager().openAdmin(admin, target.getUniqueId());
                        } else {
                            admin.sendMessage(plugin.getConfigManager().getMessage("player-not-found", Placeholder.unparsed("player", args[1])));
                        }
                    } else {
                        plugin.getUIManager().openAdmin(admin, null);
                    }
                    return true;
                } else {
                    sender.sendMessage("Only in-game players can open the Admin GUI.");
                    return true;
                }
            }
            case "add" -> {
                if (args.length < 3) {
                    sender.sendMessage("Usage: /home add <user> <amount>");
                    return true;
                }
                OfflinePlayer target = resolvePlayer(args[1]);
                if (target == null) {
                    sender.sendMessage(plugin.getConfigManager().getMessage("player-not-found", Placeholder.unparsed("player", args[1])));
                    return true;
                }
                // The target is resolved before the number is parsed, so an unknown player is
                // reported even when the amount is also invalid.
                int amount;
                try {
                    amount = Integer.parseInt(args[2]);
                } catch (NumberFormatException e) {
                    sender.sendMessage(plugin.getConfigManager().getMessage("invalid-number", Placeholder.unparsed("input", args[2])));
                    return true;
                }
                // The future yields the new total, which is shown together with the amount that
                // was added.
                plugin.getLimitService().addExtraSlots(target.getUniqueId(), amount).thenAccept(total -> {
                    sender.sendMessage(plugin.getConfigManager().getMessage("admin-slots-added",
                            Placeholder.unparsed("amount", String.valueOf(amount)),
                            Placeholder.unparsed("player", target.getName() != null ? target.getName() : args[1]),
                            Placeholder.unparsed("total", String.valueOf(total))));
                });
                return true;
            }
            case "remove" -> {
                if (args.length < 3) {
                    sender.sendMessage("Usage: /home remove <user> <amount>");
                    return true;
                }
                OfflinePlayer target = resolvePlayer(args[1]);
                if (target == null) {
                    sender.sendMessage(plugin.getConfigManager().getMessage("player-not-found", Placeholder.unparsed("player", args[1])));
                    return true;
                }
                int amount;
                try {
                    amount = Integer.parseInt(args[2]);
                } catch (NumberFormatException e) {
                    sender.sendMessage(plugin.getConfigManager().getMessage("invalid-number", Placeholder.unparsed("input", args[2])));
                    return true;
                }
                // Same flow as add, but the reply reports the total after removal.
                plugin.getLimitService().removeExtraSlots(target.getUniqueId(), amount).thenAccept(total -> {
                    sender.sendMessage(plugin.getConfigManager().getMessage("admin-slots-removed",
                            Placeholder.unparsed("amount", String.valueOf(amount)),
                            Placeholder.unparsed("player", target.getName() != null ? target.getName() : args[1]),
                            Placeholder.unparsed("total", String.valueOf(total))));
                });
                return true;
            }
            case "set" -> {
                if (args.length < 3) {
                    sender.sendMessage("Usage: /home set <user> <amount>");
                    return true;
                }
                OfflinePlayer target = resolvePlayer(args[1]);
                if (target == null) {
                    sender.sendMessage(plugin.getConfigManager().getMessage("player-not-found", Placeholder.unparsed("player", args[1])));
                    return true;
                }
                int amount;
                try {
                    amount = Integer.parseInt(args[2]);
                } catch (NumberFormatException e) {
                    sender.sendMessage(plugin.getConfigManager().getMessage("invalid-number", Placeholder.unparsed("input", args[2])));
                    return true;
                }
                // The completed value is received but not placed in the reply, which names only
                // the amount and the player.
                plugin.getLimitService().setExtraSlots(target.getUniqueId(), amount).thenAccept(total -> {
                    sender.sendMessage(plugin.getConfigManager().getMessage("admin-slots-set",
                            Placeholder.unparsed("amount", String.valueOf(amount)),
                            Placeholder.unparsed("player", target.getName() != null ? target.getName() : args[1])));
                });
                return true;
            }
            case "tp" -> {
                if (sender instanceof Player admin) {
                    if (args.length < 2) {
                        admin.sendMessage("Usage: /home tp <user> [homename]");
                        return true;
                    }
                    OfflinePlayer target = resolvePlayer(args[1]);
                    if (target == null) {
                        admin.sendMessage(plugin.getConfigManager().getMessage("player-not-found", Placeholder.unparsed("player", args[1])));
                        return true;
                    }
                    // Words from the third argument onward form the home name, joined and
                    // sanitized like a normal /home lookup. A null value means no name was given,
                    // and the first home is used.
                    String targetHomeName = args.length >= 3 ? HomeService.sanitizeName(String.join(" ", Arrays.copyOfRange(args, 2, args.length))) : null;
                    
                    // getHomes returns a future, and runTask moves the rest onto the server main
                    // thread before teleporting and sending messages.
                    plugin.getHomeService().getHomes(target.getUniqueId()).thenAccept(homes -> {
                        Bukkit.getScheduler().runTask(plugin, () -> {
                            if (homes.isEmpty()) {
                                admin.sendMessage(plugin.getConfigManager().getRawMessage("<gray>Player <white>"
                                        + (target.getName() != null ? target.getName() : args[1]) + "</white> has no homes.</gray>"));
                                return;
                            }
                            
                            Home targetHome = null;
                            if (targetHomeName != null) {
                                // Matching ignores case against the sanitized name, and the first
                                // matching home wins.
                                for (Home h : homes) {
                                    if (h.getName().equalsIgnoreCase(targetHomeName)) {
                                        targetHome = h;
                                        break;
                                    }
                                }
                            } else {
                                // The first entry of the list from getHomes, in whatever order the
                                // home service returns it.
                                targetHome = homes.get(0);
                            }
                            
                            // This is reachable only when a name was given, so targetHomeName is
                            // never null in the message.
                            if (targetHome == null) {
                                admin.sendMessage(plugin.getConfigManager().getMessage("home-not-found", Placeholder.unparsed("name", targetHomeName)));
                                return;
                            }
                            
                            plugin.getTeleportService().teleport(admin, targetHome);
                            admin.sendMessage(plugin.getConfigManager().getMessage("admin-teleported",
                                    Placeholder.unparsed("player", target.getName() != null ? target.getName() : args[1]),
                                    Placeholder.unparsed("name", targetHome.getName())));
                        });
                    });
                    return true;
                } else {
                    sender.sendMessage("Only in-game players can teleport to homes.");
                    return true;
                }
            }
        }
        return true;
    }

    /**
     * An exact online name is tried first. Otherwise the offline lookup is accepted only for
     * players who have joined before or are online, and null is returned for unknown names.
     */
    private OfflinePlayer resolvePlayer(String name) {
        // Null or empty input returns null without asking the server.
        if (name == null || name.isEmpty()) return null;
        Player online = Bukkit.getPlayerExact(name);
        if (online != null) return online;
        // offline fallback
        OfflinePlayer offline = Bukkit.getOfflinePlayer(name);
        // getOfflinePlayer(String) returns an object, with the typed name, even for names never
        // seen, so the result is accepted only if this check shows it is a known player.
        if (offline.hasPlayedBefore() || offline.isOnline()) {
            return offline;
        }
        return null;
    }

    @Override
    public @Nullable List<String> onTabComplete(@NotNull CommandSender sender, @NotNull Command command, @NotNull String alias, @NotNull String[] args) {
        // The admin flag is computed once per keystroke and gates every admin suggestion below.
        boolean isAdmin = sender.hasPermission("homes.admin");
        
        // For the first word, players get their cached home names plus "mode", and admins also get
        // the admin words. filterPrefix then keeps only the entries that start with the typed
        // text.
        if (args.length == 1) {
            List<String> suggestions = new ArrayList<>();
            if (sender instanceof Player player) {
                for (Home h : plugin.getHomeService().getCachedHomes(player.getUniqueId())) {
                    suggestions.add(h.getName());
                }
                suggestions.add("mode");
            }
            if (isAdmin) {
                suggestions.addAll(List.of("add", "remove", "set", "setdefault", "setmax", "setmode", "tp", "gui"));
            }
            return TabCompletionCache.filterPrefix(suggestions, args[0]);
        }

        if (args.length == 2) {
            String sub = args[0].toLowerCase();
            if (sub.equals("mode")) {
                return TabCompletionCache.filterPrefix(List.of("dialog", "legacy"), args[1]);
            }
            // Player-name arguments complete from the shared name cache, matched
            // case-insensitively by prefix.
            if (isAdmin && (sub.equals("add") || sub.equals("remove") || sub.equals("set") || sub.equals("setmode") || sub.equals("tp") || sub.equals("gui"))) {
                return plugin.getTabCompletionCache().matchPlayers(args[1]);
            }
            if (isAdmin && (sub.equals("setdefault") || sub.equals("setmax") || sub.equals("setcap"))) {
                // Fixed sample amounts are returned without filtering by what has been typed.
                return List.of("1", "3", "5", "10");
            }
        }
        
        if (args.length == 3 && isAdmin && args[0].equalsIgnoreCase("setmode")) {
            return TabCompletionCache.filterPrefix(List.of("dialog", "legacy"), args[2]);
        }
        
        // For tp, every word after the player name is joined into one prefix, so multi-word homes
        // complete word by word: "tp Alex my b" filters on "my b", matches "my base" and suggests
        // "base".
        if (args.length >= 3 && isAdmin && args[0].equalsIgnoreCase("tp")) {
            OfflinePlayer target = resolvePlayer(args[1]);
            if (target != null) {
                List<Home> homes = plugin.getHomeService().getCachedHomes(target.getUniqueId());
                List<String> names = homes.stream().map(Home::getName).collect(Collectors.toList());
                String prefix = String.join(" ", Arrays.copyOfRange(args, 2, args.length));
                return TabCompletionCache.filterPrefix(names, prefix);
            }
        }

        return Collections.emptyList();
    }
}
