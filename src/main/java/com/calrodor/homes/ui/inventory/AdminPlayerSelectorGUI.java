/*
 * Lists every known player in a paged 54-slot admin inventory, and clicking one opens
 * AdminControlGUI for that player. The stored player UUIDs arrive asynchronously and are merged
 * with the online players, trimmed to players who have a name or are online, filtered by name and
 * sorted. The rendering is then scheduled on the main thread. Search, pagination and cancel all
 * call open again with the page and filter they should show, so the screen holds no state between
 * opens.
 */
package com.calrodor.homes.ui.inventory;

import com.calrodor.homes.HomesPlugin;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.Inventory;

public class AdminPlayerSelectorGUI {

    private static final int PAGE_SIZE = 36; // Matches AdminControlGUI
    private static final MiniMessage MM = MiniMessage.miniMessage();

    /**
     * Permission is checked before the storage lookup and again on every reopen from a button.
     */
    public static void open(HomesPlugin plugin, Player admin, int page, String filter) {
        if (!admin.hasPermission("homes.admin")) {
            admin.sendMessage(plugin.getConfigManager().getMessage("no-permission"));
            return;
        }

        // The online players are read on the main thread, where the stored list is handed back.
        plugin.getStorage().getAllUniquePlayers().thenAcceptAsync(dbPlayers -> {
            // Online players are added first, and the LinkedHashSet drops stored UUIDs that are
            // already present, so each player appears once.
            Set<UUID> allUuids = new LinkedHashSet<>();

            for (Player p : Bukkit.getOnlinePlayers()) {
                allUuids.add(p.getUniqueId());
            }
            allUuids.addAll(dbPlayers);

            List<OfflinePlayer> playerList = new ArrayList<>();
            for (UUID uuid : allUuids) {
                OfflinePlayer op = Bukkit.getOfflinePlayer(uuid);
                // A UUID with no known name is kept only while that player is online; offline
                // players without a name are left out.
                if (op.getName() != null || op.isOnline()) {
                    playerList.add(op);
                }
            }

            // The filter is a case-insensitive substring match on the trimmed text. Example: " ali
            // " matches "Alice" and "Kalif". Players whose name is null are dropped whenever a
            // filter is set.
            if (filter != null && !filter.trim().isEmpty()) {
                String lower = filter.trim().toLowerCase();
                playerList = playerList.stream()
                        .filter(p -> p.getName() != null && p.getName().toLowerCase().contains(lower))
                        .collect(Collectors.toList());
            }

            // Online players sort before offline ones, and each group is then ordered by name
            // ignoring case, with null names as "". Example: online "zed" comes before offline
            // "Amy".
            playerList.sort((a, b) -> {
                if (a.isOnline() && !b.isOnline())
                    return -1;
                if (!a.isOnline() && b.isOnline())
                    return 1;
                String nameA = a.getName() != null ? a.getName() : "";
                String nameB = b.getName() != null ? b.getName() : "";
                return nameA.compareToIgnoreCase(nameB);
            });

            // playerList may be reassigned by the filter step, so this final copy lets the render
            // lambda capture it.
            List<OfflinePlayer> finalPlayers = playerList;

            // The list above is already built on the main thread through the executor passed to
            // thenAcceptAsync; this runTask delays the rendering by one more scheduler task.
            Bukkit.getScheduler().runTask(plugin, () -> {
                int totalPages = Math.max(1, (int) Math.ceil((double) finalPlayers.size() / PAGE_SIZE));
                int currentPage = Math.max(0, Math.min(page, totalPages - 1));

                GUIHolder holder = new GUIHolder("ADMIN_PLAYER_SELECTOR");
                Inventory inv = Bukkit.createInventory(holder, 54,
                        MM.deserialize("<gray>Select Player (" + (currentPage + 1) + "/" + totalPages + ")</gray>"));
                holder.setInventory(inv);

                // Slots 1 to 7 get panes, while 0 and 8 are left for the admin's head and the
                // search button.
                for (int i = 0; i < 9; i++) {
                    if (i == 0 || i == 8)
                        continue;
                    inv.setItem(i, ItemBuilder.of(Material.GRAY_STAINED_GLASS_PANE).name("<gray>").build());
                }

                inv.setItem(0, ItemBuilder.playerHead(admin)
                        .name("<white>" + admin.getName() + " (Admin)</white>")
                        .lore("<gray>Viewing player database</gray>")
                        .build());

                if (filter != null && !filter.trim().isEmpty()) {
                    inv.setItem(8, ItemBuilder.of(Material.HOPPER)
                            .name("<white>Filter: " + MM.escapeTags(filter) + "</white>")
                            .lore("<gray>Left-Click to change search</gray>", "<red>Right-Click to clear filter</red>")
                            .build());
                } else {
                    inv.setItem(8, ItemBuilder.of(Material.SPYGLASS)
                            .name("<white>Search</white>")
                            .lore("<gray>Filter player list</gray>")
                            .build());
                }
                holder.setHandler(8, e -> {
                    // Only a right-click with a non-null filter clears it; any other click opens
                    // the anvil prefilled with the current filter. Submitting reopens at page 0
                    // with the new text, and cancelling reopens the same page and filter, both
                    // through runTask.
                    if (e.getClick() == ClickType.RIGHT && filter != null) {
                        open(plugin, admin, 0, null); // Clear filter
                    } else {
                        // Open Anvil Input GUI
                        AnvilInputHelper.open(plugin, admin, "Search Players", filter != null ? filter : "",
                                (newFilter) -> {
                                    Bukkit.getScheduler().runTask(plugin, () -> open(plugin, admin, 0, newFilter));
                                }, () -> {
                                    Bukkit.getScheduler().runTask(plugin, () -> open(plugin, admin, currentPage, filter));
                                });
                    }
                });

                int startIndex = currentPage * PAGE_SIZE;
                int slot = 9;
                for (int i = 0; i < PAGE_SIZE; i++) {
                    int idx = startIndex + i;
                    if (idx >= finalPlayers.size())
                        break;

                    OfflinePlayer target = finalPlayers.get(idx);
                    String targetName = target.getName() != null ? target.getName() : "Unknown";
                    boolean isOnline = target.isOnline();

                    // Counts shown here come from getCachedHomes and getExtraSlots read directly,
                    // not from the asynchronous loads that AdminControlGUI waits for.
                    int homeCount = plugin.getHomeService().getCachedHomes(target.getUniqueId()).size();
                    int extraSlots = plugin.getLimitService().getExtraSlots(target.getUniqueId());

                    List<String> lore = new ArrayList<>();
                    lore.add("<gray>Status: " + (isOnline ? "<white>Online</white>" : "<dark_gray>Offline</dark_gray>")
                            + "</gray>");
                    lore.add("<gray>Homes: <white>" + homeCount + "</white></gray>");
                    lore.add("<gray>Extra Slots: <white>" + extraSlots + "</white></gray>");
                    lore.add("<dark_gray>Click to manage</dark_gray>");

                    inv.setItem(slot, ItemBuilder.playerHead(target.isOnline() ? target.getPlayer() : null)
                            .name("<white>" + targetName + "</white>")
                            .lore(lore)
                            .build());

                    // Copying the UUID into a local gives each slot's handler the player drawn in
                    // that slot.
                    UUID targetUuid = target.getUniqueId();
                    holder.setHandler(slot, e -> AdminControlGUI.open(plugin, admin, targetUuid));
                    slot++;
                }

                // Bottom Row
                for (int i = 45; i < 54; i++) {
                    if (i != 45 && i != 49 && i != 53) {
                        inv.setItem(i, ItemBuilder.of(Material.GRAY_STAINED_GLASS_PANE).name("<gray>").build());
                    }
                }

                // The Previous label shows currentPage, which is the earlier page's 1-based
                // number. Example: on page index 2 it reads "Page 2 of N" and reopens index 1 with
                // the same filter.
                if (currentPage > 0) {
                    inv.setItem(45, ItemBuilder.of(Material.ARROW)
                            .name("<white>« Previous</white>")
                            .lore("<gray>Page " + currentPage + " of " + totalPages + "</gray>")
                            .build());
                    holder.setHandler(45, e -> open(plugin, admin, currentPage - 1, filter));
                }

                inv.setItem(49, ItemBuilder.of(Material.BARRIER).name("<white>Close</white>").build());
                holder.setHandler(49, e -> admin.closeInventory());

                // Next appears only before the last page, and its label shows the following page
                // as 1-based (currentPage + 2).
                if (currentPage < totalPages - 1) {
                    inv.setItem(53, ItemBuilder.of(Material.ARROW)
                            .name("<white>Next »</white>")
                            .lore("<gray>Page " + (currentPage + 2) + " of " + totalPages + "</gray>")
                            .build());
                    holder.setHandler(53, e -> open(plugin, admin, currentPage + 1, filter));
                }

                admin.openInventory(inv);
            });
        }, task -> Bukkit.getScheduler().runTask(plugin, task));
    }
}
