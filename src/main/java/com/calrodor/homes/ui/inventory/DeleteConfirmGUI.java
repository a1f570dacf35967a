/*
 * Builds a three-row confirmation screen for removing one home: a red button that deletes it, the
 * home's icon in the middle, and a white button that returns to its details. Clicks go through the
 * per-slot handlers stored on the GUIHolder. The delete runs asynchronously, then comes back to
 * the server thread to report the result and reopen the homes list.
 */
package com.calrodor.homes.ui.inventory;

import com.calrodor.homes.HomesPlugin;
import com.calrodor.homes.model.Home;

import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.text.minimessage.tag.resolver.Placeholder;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;

public class DeleteConfirmGUI {

    private static final MiniMessage MM = MiniMessage.miniMessage();

    public static void open(HomesPlugin plugin, Player player, Home home) {
        GUIHolder holder = new GUIHolder("DELETE_CONFIRM");
        Inventory inv = Bukkit.createInventory(holder, 27, MM.deserialize(
                "<red>Delete " + home.getName() + "?</red>"));
        // The holder has to be passed into createInventory before the inventory exists, so the
        // link back from the holder is set only now.
        holder.setInventory(inv);

        // Background
        for (int i = 0; i < 27; i++) {
            // All 27 slots get filler panes first; the confirm, info and cancel slots are
            // overwritten below.
            inv.setItem(i, ItemBuilder.of(Material.GRAY_STAINED_GLASS_PANE).name("<gray>").build());
        }

        // Confirm
        inv.setItem(11, ItemBuilder.of(Material.RED_CONCRETE)
                .name("<red>Delete</red>")
                .lore("<gray>Permanently delete <white>" + home.getName() + "</white>.</gray>",
                      "<dark_gray>This cannot be undone!</dark_gray>")
                .build());
        holder.setHandler(11, e -> {
            player.closeInventory();
            // deleteHome returns a future whose callback may run off the main thread, so the
            // message, sound and reopening are scheduled back with runTask.
            plugin.getHomeService().deleteHome(player.getUniqueId(), home.getName())
                    .thenAccept(success -> {
                        Bukkit.getScheduler().runTask(plugin, () -> {
                            // The homes list reopens at page 0 whether or not the delete
                            // succeeded; only the message and sound depend on success.
                            if (success) {
                                player.sendMessage(plugin.getConfigManager().getMessage(
                                        "home-deleted",
                                        Placeholder.unparsed("name", home.getName())));
                                // Any failure from playing the sound is swallowed so the list
                                // still reopens.
                                try {
                                    player.playSound(player.getLocation(),
                                            Sound.ENTITY_ITEM_BREAK, 1f, 0.8f);
                                } catch (Throwable ignored) {}
                            }
                            MainHomesGUI.open(plugin, player, 0, null);
                        });
                    });
        });

        // Info
        inv.setItem(13, ItemBuilder.of(home.getIconMaterial())
                .name("<white>" + home.getName() + "</white>")
                .persistentData(plugin.getHomeKey(), home.getName())
                .hideFlags()
                .build());

        // Cancel
        inv.setItem(15, ItemBuilder.of(Material.WHITE_CONCRETE)
                .name("<white>Cancel</white>")
                .lore("<gray>Keep this home and return.</gray>")
                .build());
        holder.setHandler(15, e -> HomeDetailsGUI.open(plugin, player, home));

        player.openInventory(inv);
    }
}
