/*
 * Builds two admin inventory screens for managing another player's homes: a paged list of that
 * player's homes with buttons that change their extra home slots, and a detail screen for one
 * home. open first loads the stored extra slots and then the homes, both asynchronously, and does
 * all inventory work back on the main thread. Each button is wired by registering a click handler
 * for its slot on the GUIHolder. Most handlers capture the current page and filter, so when an
 * asynchronous change finishes they reopen the same view and it shows the stored values.
 * openAdminHomeDetails is reached by right-clicking a home, and its actions return to the home
 * list.
 */
package com.calrodor.homes.ui.inventory;

import com.calrodor.homes.HomesPlugin;
import com.calrodor.homes.model.Home;
import com.calrodor.homes.service.HomeService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.text.minimessage.tag.resolver.Placeholder;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;

public class AdminControlGUI {

    /**
     * Four rows of home icons fill slots 9 to 44, between the control row (0 to 8) and the bottom
     * navigation row (45 to 53) of the 54-slot inventory.
     */
    private static final int PAGE_SIZE = 36;
    /**
     * SimpleDateFormat without an explicit zone formats the creation time in the JVM's default
     * time zone.
     */
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    private static final MiniMessage MM = MiniMessage.miniMessage();

    /**
     * Entry point with no page or filter: it shows the first page and passes a null filter to
     * HomeService.filterHomes.
     */
    public static void open(HomesPlugin plugin, Player admin, UUID targetUuid) {
        open(plugin, admin, targetUuid, 0, null);
    }

    public static void open(HomesPlugin plugin, Player admin, UUID targetUuid, int page, String filter) {
        // The permission is checked on every open, including each reopen triggered by a button, so
        // an admin whose permission is removed gets the no-permission message on the next refresh.
        if (!admin.hasPermission("homes.admin")) {
            admin.sendMessage(plugin.getConfigManager().getMessage("no-permission"));
            return;
        }
        // A null target falls back to the player selector on its first page with no filter,
        // instead of building an empty screen.
        if (targetUuid == null) {
            AdminPlayerSelectorGUI.open(plugin, admin, 0, null);
            return;
        }

        OfflinePlayer target = Bukkit.getOfflinePlayer(targetUuid);
        // An OfflinePlayer that has no known name is shown by its UUID string in the title, the
        // head and the messages.
        String targetName = target.getName() != null ? target.getName() : targetUuid.toString();

        // The stored extra slots and the homes arrive asynchronously, so all inventory work is
        // moved back onto the main server thread with runTask.
        plugin.getLimitService().loadPlayerSlots(targetUuid)
                .thenCompose(slots -> plugin.getHomeService().getHomes(targetUuid)).thenAccept(allHomes -> {
            // The slot count loaded first is not read from the lambda argument; chaining only
            // makes sure the load has finished before the homes are fetched and before
            // getExtraSlots is read below.
            Bukkit.getScheduler().runTask(plugin, () -> {
                List<Home> filteredHomes = HomeService.filterHomes(allHomes, filter);
                // The page count comes from the filtered list and is at least 1, and the requested
                // page is clamped into range. Example: 40 matching homes gives ceil(40/36) = 2
                // pages, so a requested page 5 becomes page 1 and page -1 becomes 0; with no homes
                // there is one empty page.
                int totalPages = Math.max(1, (int) Math.ceil((double) filteredHomes.size() / PAGE_SIZE));
                int currentPage = Math.max(0, Math.min(page, totalPages - 1));
                // Read once per render, for the head and the Set Slots prefill. The handlers below
                // report the total that the change returns.
                int extraSlots = plugin.getLimitService().getExtraSlots(targetUuid);

                // The holder is created before the inventory because createInventory needs it, and
                // it gets the inventory back afterwards. The string passed to the holder names
                // this screen.
                GUIHolder holder = new GUIHolder("ADMIN_PLAYER_HOMES_REPLICA");
                Inventory inv = Bukkit.createInventory(holder, 54,
                        MM.deserialize("<gray>Admin: " + targetName + "</gray>"));
                holder.setInventory(inv);

                List<String> skullLore = new ArrayList<>();
                skullLore.add("<gray>Player: <white>" + targetName + "</white></gray>");
                // This counts every home the player has, not just the ones matching the filter
                // that the pages show.
                skullLore.add("<gray>Active Homes: <white>" + allHomes.size() + "</white></gray>");
                skullLore.add("<gray>Extra Slots: <white>" + extraSlots + "</white></gray>");

                inv.setItem(0, ItemBuilder.playerHead(target.isOnline() ? target.getPlayer() : null)
                        .name("<white>" + targetName + "'s Homes</white>")
                        .lore(skullLore).build());

                inv.setItem(1, ItemBuilder.of(Material.LIME_DYE)
                        .name("<white>+1 Slot</white>")
                        .lore("<gray>Add 1 extra slot</gray>").build());
                // After storage finishes, the page is reopened on the same page and filter, so the
                // header shows the stored count. The message's total is the stored count after the
                // change. For example, 3 extra becomes "4".
                holder.setHandler(1, e -> plugin.getLimitService().addExtraSlots(targetUuid, 1).thenAccept(total -> {
                    Bukkit.getScheduler().runTask(plugin, () -> {
                        admin.sendMessage(plugin.getConfigManager().getMessage("admin-slots-added",
                                Placeholder.unparsed("amount", "1"),
                                Placeholder.unparsed("player", targetName),
                                Placeholder.unparsed("total", String.valueOf(total))));
                        open(plugin, admin, targetUuid, currentPage, filter);
                    });
                }));

                inv.setItem(2, ItemBuilder.of(Material.EMERALD)
                        .name("<white>+5 Slots</white>")
                        .lore("<gray>Add 5 extra slots</gray>").build());
                // Same flow as the +1 button with an amount of 5; for example, 3 extra slots are
                // reported as a total of "8".
                holder.setHandler(2, e -> plugin.getLimitService().addExtraSlots(targetUuid, 5).thenAccept(total -> {
                    Bukkit.getScheduler().runTask(plugin, () -> {
                        admin.sendMessage(plugin.getConfigManager().getMessage("admin-slots-added",
                                Placeholder.unparsed("amount", "5"),
                                Placeholder.unparsed("player", targetName),
                                Placeholder.unparsed("total", String.valueOf(total))));
                        open(plugin, admin, targetUuid, currentPage, filter);
                    });
                }));

                inv.setItem(3, ItemBuilder.of(Material.ANVIL)
                        .name("<white>Set Slots</white>")
                        .lore("<gray>Set exact extra slots</gray>").build());
                // The anvil text is prefilled with the extra-slot count read when this screen was
                // rendered. The trimmed input is parsed with Integer.parseInt: " 7 " becomes 7,
                // while "abc" or a number outside int range raises NumberFormatException, which
                // sends the invalid-number message and reopens the view. Cancelling the anvil also
                // reopens the same page and filter.
                holder.setHandler(3, e -> AnvilInputHelper.open(plugin, admin, "Set Extra Slots",
                        String.valueOf(extraSlots), input -> {
                            try {
                                int amount = Integer.parseInt(input.trim());
                                // thenRun ignores the stored result, so the message repeats the
                                // requested amount rather than a total read back from storage.
                                plugin.getLimitService().setExtraSlots(targetUuid, amount).thenRun(() -> {
                                    Bukkit.getScheduler().runTask(plugin, () -> {
                                        admin.sendMessage(plugin.getConfigManager().getMessage("admin-slots-set",
                                                Placeholder.unparsed("amount", String.valueOf(amount)),
                                                Placeholder.unparsed("player", targetName)));
                                        open(plugin, admin, targetUuid, currentPage, filter);
                                    });
                                });
                            } catch (NumberFormatException ex) {
                                admin.sendMessage(plugin.getConfigManager().getMessage("invalid-number",
                                        Placeholder.unparsed("input", input)));
                                open(plugin, admin, targetUuid, currentPage, filter);
                            }
                        }, () -> open(plugin, admin, targetUuid, currentPage, filter)));

                inv.setItem(4, ItemBuilder.of(Material.ORANGE_DYE)
                        .name("<white>-1 Slot</white>")
                        .lore("<gray>Remove 1 extra slot</gray>").build());
                // The total is the stored count minus the amount. For example, 3 extra is reported
                // as "2".
                holder.setHandler(4, e -> plugin.getLimitService().removeExtraSlots(targetUuid, 1).thenAccept(total -> {
                    Bukkit.getScheduler().runTask(plugin, () -> {
                        admin.sendMessage(plugin.getConfigManager().getMessage("admin-slots-removed",
                                Placeholder.unparsed("amount", "1"),
                                Placeholder.unparsed("player", targetName),
                                Placeholder.unparsed("total", String.valueOf(total))));
                        open(plugin, admin, targetUuid, currentPage, filter);
                    });
                }));

                inv.setItem(5, ItemBuilder.of(Material.REDSTONE)
                        .name("<white>-5 Slots</white>")
                        .lore("<gray>Remove 5 extra slots</gray>").build());
                // Same flow as the -1 button with an amount of 5; for example, 7 extra slots are
                // reported as "2".
                holder.setHandler(5, e -> plugin.getLimitService().removeExtraSlots(targetUuid, 5).thenAccept(total -> {
                    Bukkit.getScheduler().runTask(plugin, () -> {
                        admin.sendMessage(plugin.getConfigManager().getMessage("admin-slots-removed",
                                Placeholder.unparsed("amount", "5"),
                                Placeholder.unparsed("player", targetName),
                                Placeholder.unparsed("total", String.valueOf(total))));
                        open(plugin, admin, targetUuid, currentPage, filter);
                    });
                }));

                // The blank-named panes fill the rest of the top row so those slots show no text.
                inv.setItem(6, ItemBuilder.of(Material.GRAY_STAINED_GLASS_PANE).name("<gray>").build());
                inv.setItem(7, ItemBuilder.of(Material.GRAY_STAINED_GLASS_PANE).name("<gray>").build());
                inv.setItem(8, ItemBuilder.of(Material.GRAY_STAINED_GLASS_PANE).name("<gray>").build());

                // Homes for the page are taken from the filtered list in order and placed from
                // slot 9 onward. Example: page 1 starts at index 36 and fills slots 9 to 44 with
                // homes 36 to 71, stopping early when the list runs out.
                int startIndex = currentPage * PAGE_SIZE;
                int slot = 9;
                for (int i = 0; i < PAGE_SIZE; i++) {
                    int homeIdx = startIndex + i;
                    if (homeIdx >= filteredHomes.size())
                        break;

                    Home home = filteredHomes.get(homeIdx);
                    // The home's name is also stored in the item's persistent data under the
                    // plugin's home key.
                    inv.setItem(slot, ItemBuilder.of(home.getIconMaterial())
                            .name("<white>" + home.getName() + "</white>")
                            .lore("<gray>World: <white>" + home.getWorldName() + "</white></gray>",
                                    "<gray>Coords: <white>" + String.format("%.1f", home.getX()) + " "
                                            + String.format("%.1f", home.getY()) + " "
                                            + String.format("%.1f", home.getZ()) + "</white></gray>",
                                    "<dark_gray>Left-Click to Teleport</dark_gray>",
                                    "<dark_gray>Right-Click to Manage</dark_gray>")
                            .persistentData(plugin.getHomeKey(), home.getName())
                            .hideFlags()
                            .build());

                    // Each slot's handler captures its own Home, so a click acts on the home drawn
                    // in that slot even though the loop variable changes.
                    holder.setHandler(slot, e -> {
                        if (e.isLeftClick()) {
                            // Live Teleport
                            admin.closeInventory();
                            // The inventory is closed before teleporting, and the confirmation
                            // message is sent right after the teleport call returns.
                            plugin.getTeleportService().teleport(admin, home);
                            admin.sendMessage(plugin.getConfigManager().getMessage("admin-teleported",
                                    Placeholder.unparsed("player", targetName),
                                    Placeholder.unparsed("name", home.getName())));
                        } else if (e.isRightClick()) {
                            // A right-click opens the single-home screen, which carries the
                            // OfflinePlayer instead of the page or filter.
                            openAdminHomeDetails(plugin, admin, target, home);
                        }
                    });
                    slot++;
                }

                // Panes fill the bottom row except slots 45, 49 and 53, which take the back, close
                // and next buttons; slot 53 stays empty on the last page.
                for (int i = 45; i < 54; i++) {
                    if (i != 45 && i != 49 && i != 53)
                        inv.setItem(i, ItemBuilder.of(Material.GRAY_STAINED_GLASS_PANE).name("<gray>").build());
                }

                inv.setItem(45, ItemBuilder.of(Material.PLAYER_HEAD)
                        .name("<white>« Back to Players</white>")
                        .lore("<gray>Return to player list</gray>")
                        .build());
                // Back always goes to the player selector's first page with no filter.
                holder.setHandler(45, e -> AdminPlayerSelectorGUI.open(plugin, admin, 0, null));

                inv.setItem(49, ItemBuilder.of(Material.BARRIER).name("<white>Close</white>").build());
                holder.setHandler(49, e -> admin.closeInventory());

                // Next appears only when a later page exists; its lore shows the next page as
                // 1-based. Example: page index 0 of 2 reads "Page 2 of 2", and clicking it reopens
                // at index 1 with the same filter.
                if (currentPage < totalPages - 1) {
                    inv.setItem(53, ItemBuilder.of(Material.ARROW)
                            .name("<white>Next »</white>")
                            .lore("<gray>Page " + (currentPage + 2) + " of " + totalPages + "</gray>").build());
                    holder.setHandler(53, e -> open(plugin, admin, targetUuid, currentPage + 1, filter));
                }

                // The inventory is opened only after every item and handler has been registered.
                admin.openInventory(inv);
            });
        });
    }

    /**
     * Shows one home in a 45-slot inventory: every slot is first filled with blank panes, and then
     * the info icon (4), teleport (20), icon change (22), rename (24), back (36) and delete (40)
     * overwrite their slots. This screen is built synchronously from the given Home, with no
     * permission check or reload of its own. Rename, delete and back return to the home list
     * through the three-argument open, which resets it to the first page with no filter.
     */
    public static void openAdminHomeDetails(HomesPlugin plugin, Player admin, OfflinePlayer target, Home home) {
        String targetName = target.getName() != null ? target.getName() : target.getUniqueId().toString();

        GUIHolder holder = new GUIHolder("ADMIN_HOME_DETAILS");
        Inventory inv = Bukkit.createInventory(holder, 45,
                MM.deserialize("<gray>Admin: " + targetName + " - " + home.getName() + "</gray>"));
        holder.setInventory(inv);

        for (int i = 0; i < 45; i++) {
            inv.setItem(i, ItemBuilder.of(Material.GRAY_STAINED_GLASS_PANE).name("<gray>").build());
        }

        // The info item repeats the list entry's world and coordinates and adds the owner and the
        // creation time formatted with DATE_FORMAT.
        inv.setItem(4, ItemBuilder.of(home.getIconMaterial())
                .name("<white>" + home.getName() + "</white>")
                .lore("<gray>Owner: <white>" + targetName + "</white></gray>",
                        "<gray>World: <white>" + home.getWorldName() + "</white></gray>",
                        "<gray>Coords: <white>" + String.format("%.1f", home.getX()) + " "
                                + String.format("%.1f", home.getY()) + " "
                                + String.format("%.1f", home.getZ()) + "</white></gray>",
                        "<gray>Created: <white>" + DATE_FORMAT.format(new Date(home.getCreatedAt())) + "</white></gray>")
                .persistentData(plugin.getHomeKey(), home.getName())
                .hideFlags()
                .build());

        inv.setItem(20, ItemBuilder.of(Material.ENDER_PEARL)
                .name("<white>Teleport</white>")
                .lore("<gray>Teleport to this home</gray>").build());
        holder.setHandler(20, e -> {
            admin.closeInventory();
            plugin.getTeleportService().teleport(admin, home);
            admin.sendMessage(plugin.getConfigManager().getMessage("admin-teleported",
                    Placeholder.unparsed("player", targetName),
                    Placeholder.unparsed("name", home.getName())));
        });

        inv.setItem(22, ItemBuilder.of(Material.ITEM_FRAME)
                .name("<white>Change Icon</white>")
                .lore("<gray>Change icon</gray>").build());
        // The icon selector opens on its first page with no filter, for this Home object.
        holder.setHandler(22, e -> IconSelectorGUI.open(plugin, admin, home, 0, null));

        inv.setItem(24, ItemBuilder.of(Material.NAME_TAG)
                .name("<white>Rename</white>")
                .lore("<gray>Rename home</gray>").build());
        // The new name is passed through HomeService.sanitizeName before renameHome is called with
        // the home's current name. Any unsuccessful result sends invalid-name, and the list
        // reopens in both cases. Cancelling the anvil rebuilds this details screen instead.
        holder.setHandler(24, e -> AnvilInputHelper.open(plugin, admin, "Rename: " + home.getName(), home.getName(),
                newName -> {
                    String cleanNew = HomeService.sanitizeName(newName);
                    // Read before the rename, which renames the cached Home object too.
                    String oldName = home.getName();
                    plugin.getHomeService().renameHome(target.getUniqueId(), home.getName(), cleanNew)
                            .thenAccept(res -> {
                                Bukkit.getScheduler().runTask(plugin, () -> {
                                    if (res.success()) {
                                        admin.sendMessage(plugin.getConfigManager().getMessage("home-renamed",
                                                Placeholder.unparsed("old_name", oldName),
                                                Placeholder.unparsed("new_name", cleanNew)));
                                        // A Throwable thrown while playing the sound is swallowed,
                                        // so the reopen below still runs.
                                        try {
                                            admin.playSound(admin.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1, 1.5f);
                                        } catch (Throwable ignored) {
                                        }
                                    } else {
                                        admin.sendMessage(plugin.getConfigManager().getMessage("invalid-name"));
                                    }
                                    open(plugin, admin, target.getUniqueId());
                                });
                            });
                }, () -> openAdminHomeDetails(plugin, admin, target, home)));

        inv.setItem(40, ItemBuilder.of(Material.REDSTONE_BLOCK)
                .name("<red>Delete</red>")
                .lore("<gray>Delete this home</gray>").build());
        // If deleteHome reports false, no message is sent, but the list is still reopened, so the
        // home stays visible there.
        holder.setHandler(40, e -> plugin.getHomeService().deleteHome(target.getUniqueId(), home.getName()).thenAccept(
                success -> {
                    Bukkit.getScheduler().runTask(plugin, () -> {
                        if (success) {
                            admin.sendMessage(plugin.getConfigManager().getMessage("home-deleted",
                                    Placeholder.unparsed("name", home.getName())));
                            try {
                                admin.playSound(admin.getLocation(), Sound.ENTITY_ITEM_BREAK, 1, 0.8f);
                            } catch (Throwable ignored) {
                            }
                        }
                        open(plugin, admin, target.getUniqueId());
                    });
                }));

        inv.setItem(36, ItemBuilder.of(Material.ARROW)
                .name("<white>Back</white>")
                .lore("<gray>Return to player's homes</gray>").build());
        // Back returns to the first page of the home list with no filter, because this screen
        // keeps no page or filter.
        holder.setHandler(36, e -> open(plugin, admin, target.getUniqueId()));

        admin.openInventory(inv);
    }
}
