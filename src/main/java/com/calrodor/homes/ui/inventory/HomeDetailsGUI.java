/*
 * Shows a five-row screen for one home, with its icon, creation time and icon name at the top and
 * buttons to teleport, change the icon, rename, delete or go back. Each button's action is a
 * lambda stored on the GUIHolder for its slot. The rename path collects text through
 * AnvilInputHelper and calls the home service asynchronously. It then returns to the server thread
 * to report the result and reopen this screen.
 */
package com.calrodor.homes.ui.inventory;

import com.calrodor.homes.HomesPlugin;
import com.calrodor.homes.model.Home;
import com.calrodor.homes.service.HomeService;

import java.text.SimpleDateFormat;
import java.util.Date;

import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.text.minimessage.tag.resolver.Placeholder;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;

public class HomeDetailsGUI {

    /**
     * Formats the creation time, read as epoch milliseconds through new Date(long), as
     * year-month-day hour:minute.
     */
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    private static final MiniMessage MM = MiniMessage.miniMessage();

    public static void open(HomesPlugin plugin, Player player, Home home) {
        GUIHolder holder = new GUIHolder("HOME_DETAILS");
        Inventory inv = Bukkit.createInventory(holder, 45, MM.deserialize("<gray>" + home.getName() + "</gray>"));
        holder.setInventory(inv);

        // Background
        for (int i = 0; i < 45; i++) {
            // All 45 slots are filled first, so slots without a button show a pane with a blank
            // name.
            inv.setItem(i, ItemBuilder.of(Material.GRAY_STAINED_GLASS_PANE).name("<gray>").build());
        }

        // Home info
        inv.setItem(4, ItemBuilder.of(home.getIconMaterial())
                .name("<white>" + home.getName() + "</white>")
                .lore("<gray>Created: <white>" + DATE_FORMAT.format(new Date(home.getCreatedAt())) + "</white></gray>",
                        "<gray>Icon: <white>" + home.getIconMaterial().name() + "</white></gray>")
                .persistentData(plugin.getHomeKey(), home.getName())
                .hideFlags()
                .build());

        // Teleport
        inv.setItem(20, ItemBuilder.of(Material.ENDER_PEARL)
                .name("<white>Teleport</white>")
                .lore("<gray>Teleport to this home</gray>")
                .build());
        // The screen closes before teleporting, and the teleport service receives the same Home
        // object that built this screen.
        holder.setHandler(20, e -> {
            player.closeInventory();
            plugin.getTeleportService().teleport(player, home);
        });

        // Change Icon
        inv.setItem(22, ItemBuilder.of(Material.ITEM_FRAME)
                .name("<white>Change Icon</white>")
                .lore("<gray>Select a new icon</gray>")
                .build());
        // Starts the icon selector at its first page with no search filter.
        holder.setHandler(22, e -> IconSelectorGUI.open(plugin, player, home, 0, null));

        // Rename
        inv.setItem(24, ItemBuilder.of(Material.NAME_TAG)
                .name("<white>Rename</white>")
                .lore("<gray>Change home name</gray>")
                .build());
        // Cancelling the text prompt reopens this screen on the main thread; finishing it runs the
        // rename below.
        holder.setHandler(24, e -> {
            AnvilInputHelper.open(plugin, player, "Rename: " + home.getName(),
                    home.getName(),
                    newName -> {
                        // The typed name is cleaned before use, and that cleaned value is both
                        // sent to renameHome and shown in the messages.
                        String cleanNew = HomeService.sanitizeName(newName);
                        // Read before the rename, which renames the cached Home object too.
                        String oldName = home.getName();
                        plugin.getHomeService().renameHome(player.getUniqueId(), home.getName(), cleanNew)
                                .thenAccept(res -> {
                                    // The rename future may finish off the main thread, so the
                                    // messages and screen reopening are scheduled back onto it.
                                    Bukkit.getScheduler().runTask(plugin, () -> {
                                        // Success needs both a VALID status and a true success
                                        // flag; a VALID status with a false flag falls through to
                                        // the invalid-name branch.
                                        if (res.status() == HomeService.ValidationResult.VALID && res.success()) {
                                            player.sendMessage(plugin.getConfigManager().getMessage(
                                                    "home-renamed",
                                                    Placeholder.unparsed("old_name", oldName),
                                                    Placeholder.unparsed("new_name", cleanNew)
                                            ));
                                            try {
                                                player.playSound(player.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1f, 1.5f);
                                            } catch (Throwable ignored) {
                                            }
                                            // Reopens with the Home cached under the new name; if
                                            // none is found, no screen is reopened.
                                            plugin.getHomeService().getCachedHome(player.getUniqueId(), cleanNew)
                                                    .ifPresent(updated -> open(plugin, player, updated));
                                        } else if (res.status() == HomeService.ValidationResult.ALREADY_EXISTS) {
                                            player.sendMessage(plugin.getConfigManager().getMessage(
                                                    "home-already-exists",
                                                    Placeholder.unparsed("name", cleanNew)
                                            ));
                                            // On a name clash the screen reopens with the
                                            // unchanged Home.
                                            open(plugin, player, home);
                                        } else {
                                            player.sendMessage(plugin.getConfigManager().getMessage("invalid-name"));
                                            open(plugin, player, home);
                                        }
                                    });
                                });
                    },
                    () -> Bukkit.getScheduler().runTask(plugin, () -> open(plugin, player, home))
            );
        });

        // Delete
        inv.setItem(40, ItemBuilder.of(Material.REDSTONE_BLOCK)
                .name("<red>Delete</red>")
                .lore("<gray>Delete this home</gray>")
                .build());
        // Deletion always goes through the confirmation screen rather than removing the home
        // directly.
        holder.setHandler(40, e -> DeleteConfirmGUI.open(plugin, player, home));

        // Back
        inv.setItem(36, ItemBuilder.of(Material.ARROW)
                .name("<white>Back</white>")
                .lore("<gray>Return to homes list</gray>")
                .build());
        // Back always lands on the first page of the homes list with no filter.
        holder.setHandler(36, e -> MainHomesGUI.open(plugin, player, 0, null));

        player.openInventory(inv);
    }
}
