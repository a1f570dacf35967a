/*
 * Shows a player's homes list: a four-row screen with up to ten home buttons in two rows and an
 * info book with the home count and limits. Homes come from the service cache and limits from the
 * limit service. Each of the ten slots becomes a home, a new-home button or a locked slot,
 * depending on how many homes exist and on the limits. Home buttons teleport or open details, and
 * new-home buttons ask for a name, create the home asynchronously and then reopen this list.
 */
package com.calrodor.homes.ui.inventory;

import com.calrodor.homes.HomesPlugin;
import com.calrodor.homes.model.Home;
import com.calrodor.homes.model.HomeLimit;
import com.calrodor.homes.service.HomeService;

import java.util.List;

import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.text.minimessage.tag.resolver.Placeholder;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;

public class MainHomesGUI {

    /**
     * Two rows of five, covering columns 2 to 6 of rows 1 and 2; at most ten homes are shown, in
     * the order the cache returns them.
     */
    private static final int[] HOME_SLOTS = {11, 12, 13, 14, 15, 20, 21, 22, 23, 24};
    private static final MiniMessage MM = MiniMessage.miniMessage();

    public static void open(HomesPlugin plugin, Player player, int page, String filter) {
        // Logs every open at info level.
        plugin.getLogger().info("[UI] opened LEGACY homes-list for " + player.getName());

        List<Home> homes = plugin.getHomeService().getCachedHomes(player.getUniqueId());
        // The limit is computed from the player and their current home count; its effective limit
        // and the separate hard cap together decide which empty slots are offered.
        HomeLimit limit = plugin.getLimitService().getHomeLimit(player, homes.size());
        int hardCap = plugin.getLimitService().getHardCap();
        int effectiveLimit = limit.getEffectiveLimit();

        GUIHolder holder = new GUIHolder("MAIN_HOMES");
        Inventory inv = Bukkit.createInventory(holder, 36, MM.deserialize("<gray>HOMES</gray>"));
        holder.setInventory(inv);

        // Background
        for (int i = 0; i < 36; i++) {
            inv.setItem(i, ItemBuilder.of(Material.GRAY_STAINED_GLASS_PANE).name("<gray>").build());
        }

        // Info item
        inv.setItem(31, ItemBuilder.of(Material.BOOK)
                .name("<white>Info</white>")
                .lore("<gray>Homes: <white>" + homes.size() + "</white> / <white>" + effectiveLimit + "</white></gray>",
                        "<gray>Max Cap: <white>" + hardCap + "</white></gray>")
                .build());

        // Fill home slots
        for (int i = 0; i < HOME_SLOTS.length; i++) {
            int slot = HOME_SLOTS[i];
            // With 3 homes, an effective limit of 5 and a hard cap of 10, indexes 0 to 2 (slots 11
            // to 13) show homes and 3 and 4 (slots 14 and 15) offer new homes. Indexes 5 to 9
            // (slots 20 to 24) are locked. Existing homes are shown even past the limits, because
            // this check comes first.
            if (i < homes.size()) {
                Home home = homes.get(i);
                Material mat = home.getIconMaterial();
                // RED_BED, the default icon, is shown here as LIME_BED, which keeps it apart from
                // the red locked-slot bed.
                if (mat == Material.RED_BED) mat = Material.LIME_BED;

                inv.setItem(slot, ItemBuilder.of(mat)
                        .name("<white>" + home.getName() + "</white>")
                        .lore("<gray>World: <white>" + home.getWorldName() + "</white></gray>",
                                "<gray>X: <white>" + String.format("%.1f", home.getX()) + "</white> " +
                                        "Y: <white>" + String.format("%.1f", home.getY()) + "</white> " +
                                        "Z: <white>" + String.format("%.1f", home.getZ()) + "</white></gray>",
                                "<dark_gray>Left-Click to Teleport</dark_gray>",
                                "<dark_gray>Right-Click to Manage</dark_gray>")
                        .persistentData(plugin.getHomeKey(), home.getName())
                        .hideFlags()
                        .build());

                holder.setHandler(slot, e -> {
                    // isLeftClick and isRightClick also cover their shift variants; other click
                    // types do nothing.
                    if (e.isLeftClick()) {
                        player.closeInventory();
                        plugin.getTeleportService().teleport(player, home);
                    } else if (e.isRightClick()) {
                        HomeDetailsGUI.open(plugin, player, home);
                    }
                });
            } else if (i < effectiveLimit && i < hardCap) {
                // Empty slot (available)
                inv.setItem(slot, ItemBuilder.of(Material.WHITE_BED)
                        .name("<white>New Home</white>")
                        .lore("<gray>Click to set a home here</gray>")
                        .build());
                holder.setHandler(slot, e -> {
                    AnvilInputHelper.open(
                            plugin, player, "Home Name", "home",
                            typedName -> {
                                // The typed name is cleaned first, and that cleaned name is what
                                // gets saved and shown.
                                String name = HomeService.sanitizeName(typedName);
                                plugin.getHomeService().setHome(player, name)
                                        .thenAccept(res -> {
                                            // The future from setHome may complete off the main
                                            // thread, so the message, sound and reopening run
                                            // through runTask.
                                            Bukkit.getScheduler().runTask(plugin, () -> {
                                                // Only a VALID status counts as created; every other
                                                // status shows the invalid-name message.
                                                if (res.status() == HomeService.ValidationResult.VALID) {
                                                    player.sendMessage(plugin.getConfigManager().getMessage(
                                                            "home-created",
                                                            Placeholder.unparsed("name", name)
                                                    ));
                                                    try {
                                                        player.playSound(player.getLocation(),
                                                                Sound.ENTITY_PLAYER_LEVELUP, 1f, 1.5f);
                                                    } catch (Throwable ignored) {
                                                    }
                                                } else {
                                                    player.sendMessage(plugin.getConfigManager().getMessage("invalid-name"));
                                                }
                                                // The list reopens at page 0 after both success and
                                                // failure.
                                                open(plugin, player, 0, null);
                                            });
                                        });
                            },
                            () -> Bukkit.getScheduler().runTask(plugin, () -> open(plugin, player, 0, null))
                    );
                });
            } else {
                // Locked slot
                inv.setItem(slot, ItemBuilder.of(Material.RED_BED)
                        .name("<gray>Locked</gray>")
                        .lore("<dark_gray>Slot locked</dark_gray>")
                        .build());
                // Clicking a locked slot only sends a chat message.
                holder.setHandler(slot, e -> {
                    player.sendMessage(plugin.getConfigManager().getRawMessage(
                            "<gray>This home slot is locked.</gray>"
                    ));
                });
            }
        }

        player.openInventory(inv);
    }
}
