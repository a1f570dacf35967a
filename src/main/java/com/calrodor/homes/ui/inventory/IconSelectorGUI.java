/*
 * Lets a player pick a new icon material for a home from a paged, searchable grid of item
 * materials. A sorted list is built once when the class loads. Each open filters that list by
 * substring, clamps the page and fills 36 slots in the four middle rows, each with its own click
 * handler. The top row holds the current icon, a reset button and a search button, and the bottom
 * row holds paging and back buttons. Saving goes through the home service asynchronously and then
 * returns to whichever details screen fits the viewer.
 */
package com.calrodor.homes.ui.inventory;

import com.calrodor.homes.HomesPlugin;
import com.calrodor.homes.model.Home;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.Inventory;

public class IconSelectorGUI {
    /**
     * Thirty-six items fill slots 9 to 44, the four rows between the top and bottom button rows.
     */
    private static final int PAGE_SIZE = 36;
    private static final MiniMessage MM = MiniMessage.miniMessage();

    // Pre-computed, name-sorted list of all non-air, non-legacy item materials
    private static final List<Material> ALL_ITEMS;

    static  {
        List<Material> list = new ArrayList<>();
        for (Material m : Material.values()) {
            // Keeps only materials that are items and are neither air nor legacy, so each entry
            // can be shown as an inventory item.
            if (m.isItem() && !m.isAir() && !m.isLegacy()) {
                list.add(m);
            }
        }
        // Sorting by enum name gives a fixed alphabetical order, so a page shows the same
        // materials each time it opens.
        list.sort(Comparator.comparing(Enum::name));
        ALL_ITEMS = Collections.unmodifiableList(list);
    }

    public static void open(HomesPlugin plugin, Player player, Home home, int page, String filter) {
        List<Material> filtered = new ArrayList<>();
        // A null or whitespace-only filter shows every material; otherwise the trimmed filter is
        // matched case-insensitively as a substring of the enum name.
        if (filter == null || filter.trim().isEmpty()) {
            filtered.addAll(ALL_ITEMS);
        } else {
            String lower = filter.trim().toLowerCase();
            for (Material m : ALL_ITEMS) {
                if (m.name().toLowerCase().contains(lower)) {
                    filtered.add(m);
                }
            }
        }

        // For example, 100 matches give ceil(100/36) = 3 pages, and a requested page of 5 is
        // clamped to index 2, shown as 3/3; no matches still give one empty page.
        int totalPages = Math.max(1, (int) Math.ceil(filtered.size() / (double) PAGE_SIZE));
        int currentPage = Math.max(0, Math.min(page, totalPages - 1));

        GUIHolder holder = new GUIHolder("ICON_SELECTOR");
        Inventory inv = Bukkit.createInventory(holder, 54,
                MM.deserialize("<gray>Choose Icon (" + (currentPage + 1) + "/" + totalPages + ")</gray>"));
        holder.setInventory(inv);

        // Fill row 0 with panes, except the button slots
        for (int i = 0; i < 9; i++) {
            if (i != 0 && i != 4 && i != 8) {
                inv.setItem(i, ItemBuilder.of(Material.GRAY_STAINED_GLASS_PANE).name("<gray>").build());
            }
        }

        // Current Icon (Slot 0)
        inv.setItem(0, ItemBuilder.of(home.getIconMaterial())
                .name("<white>Current Icon: " + home.getIconMaterial().name() + "</white>")
                .hideFlags()
                .build());

        // Default Icon Button (Slot 4)
        inv.setItem(4, ItemBuilder.of(Material.RED_BED)
                .name("<white>Default Icon</white>")
                .lore("<gray>Reset to default Bed</gray>")
                .build());
        // Resets the icon to RED_BED; the details screen reopens even when the update fails, and
        // the in-memory icon changes only on success.
        holder.setHandler(4, e -> {
            plugin.getHomeService().updateIcon(home.getPlayerUuid(), home.getName(), Material.RED_BED)
                    .thenAccept(success -> {
                        Bukkit.getScheduler().runTask(plugin, () -> {
                            if (success) home.setIconMaterial(Material.RED_BED);
                            openDetails(plugin, player, home);
                        });
                    });
        });

        // Search Button (Slot 8)
        if (filter != null && !filter.trim().isEmpty()) {
            inv.setItem(8, ItemBuilder.of(Material.HOPPER)
                    .name("<white>Filter: " + MM.escapeTags(filter) + "</white>")
                    .lore("<gray>Left-Click to change search</gray>", "<red>Right-Click to clear filter</red>")
                    .build());
        } else {
            inv.setItem(8, ItemBuilder.of(Material.SPYGLASS)
                    .name("<white>Search</white>")
                    .lore("<gray>Search by item name</gray>")
                    .build());
        }
        holder.setHandler(8, e -> {
            // A right-click clears the filter only when one is present; any other click opens the
            // search prompt, prefilled with the current filter.
            if (e.getClick() == ClickType.RIGHT && filter != null) {
                open(plugin, player, home, 0, null);
            } else {
                AnvilInputHelper.open(
                        plugin, player, "Search Icons", filter != null ? filter : "",
                        query -> Bukkit.getScheduler().runTask(plugin, () -> open(plugin, player, home, 0, query)),
                        () -> Bukkit.getScheduler().runTask(plugin, () -> open(plugin, player, home, currentPage, filter))
                );
            }
        });

        // Render items
        int startIndex = currentPage * PAGE_SIZE;
        // Page items go into consecutive slots from 9. For example, the second page (currentPage
        // 1) puts materials 36 to 71 into slots 9 to 44, and a short last page stops at the end of
        // the list.
        int slot = 9;
        for (int i = 0; i < PAGE_SIZE; i++) {
            int itemIdx = startIndex + i;
            if (itemIdx >= filtered.size()) break;
            
            Material mat = filtered.get(itemIdx);
            boolean isCurrent = mat == home.getIconMaterial();

            inv.setItem(slot, ItemBuilder.of(mat)
                    .name(isCurrent ? "<white>" + mat.name() + " (Selected)</white>" : "<gray>" + mat.name() + "</gray>")
                    .lore("<dark_gray>Click to select</dark_gray>")
                    .hideFlags()
                    .build());
            
            // Each handler captures its own mat, so a click saves the material shown in that slot;
            // if the update fails, no screen is reopened.
            holder.setHandler(slot, e -> {
                plugin.getHomeService().updateIcon(home.getPlayerUuid(), home.getName(), mat)
                        .thenAccept(success -> {
                            Bukkit.getScheduler().runTask(plugin, () -> {
                                if (success) {
                                    home.setIconMaterial(mat);
                                    openDetails(plugin, player, home);
                                }
                            });
                        });
            });

            slot++;
        }

        // Fill bottom row with panes, except the button slots
        for (int i = 45; i < 54; i++) {
            // Slots 45, 49 and 53 are kept for the previous, back and next buttons; when previous
            // or next is not shown, its slot stays empty.
            if (i != 45 && i != 49 && i != 53) {
                inv.setItem(i, ItemBuilder.of(Material.GRAY_STAINED_GLASS_PANE).name("<gray>").build());
            }
        }

        // Pagination buttons
        if (currentPage > 0) {
            // currentPage is zero-based, so it already equals the one-based number of the previous
            // page; likewise currentPage + 2 below names the next page.
            inv.setItem(45, ItemBuilder.of(Material.ARROW).name("<white>« Previous</white>")
                    .lore("<gray>Page " + currentPage + " of " + totalPages + "</gray>").build());
            holder.setHandler(45, e -> open(plugin, player, home, currentPage - 1, filter));
        }

        // Back button
        inv.setItem(49, ItemBuilder.of(Material.BARRIER)
                .name("<white>Back</white>")
                .lore("<gray>Return to home details</gray>")
                .build());
        holder.setHandler(49, e -> openDetails(plugin, player, home));

        // Next page
        if (currentPage < totalPages - 1) {
            inv.setItem(53, ItemBuilder.of(Material.ARROW).name("<white>Next »</white>")
                    .lore("<gray>Page " + (currentPage + 2) + " of " + totalPages + "</gray>").build());
            holder.setHandler(53, e -> open(plugin, player, home, currentPage + 1, filter));
        }

        player.openInventory(inv);
    }

    /**
     * Returns to the details the selector came from: the admin details when the viewer does not
     * own the home.
     */
    private static void openDetails(HomesPlugin plugin, Player player, Home home) {
        // Compares the viewer's id with the home owner's to choose between the player's own
        // details screen and the admin one, built from the owner's offline-player record.
        if (player.getUniqueId().equals(home.getPlayerUuid())) {
            HomeDetailsGUI.open(plugin, player, home);
        } else {
            AdminControlGUI.openAdminHomeDetails(plugin, player, Bukkit.getOfflinePlayer(home.getPlayerUuid()), home);
        }
    }
}
