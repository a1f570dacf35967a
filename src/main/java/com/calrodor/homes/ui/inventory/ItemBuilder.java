/*
 * Builds inventory menu items fluently: a factory makes the stack, each setter changes one shared
 * ItemMeta, and build writes that meta back to the stack.
 */
package com.calrodor.homes.ui.inventory;

import java.util.List;
import java.util.stream.Collectors;

import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.persistence.PersistentDataType;

/**
 * Builds menu items. Names and lore are MiniMessage text.
 */
public class ItemBuilder {

    private static final MiniMessage MM = MiniMessage.miniMessage();

    private final ItemStack item;
    /**
     * Taken once from the stack; changes reach the item only when build runs.
     */
    private final ItemMeta meta;

    private ItemBuilder(Material material) {
        this.item = new ItemStack(material);
        this.meta = item.getItemMeta();
    }

    public static ItemBuilder of(Material material) {
        return new ItemBuilder(material);
    }

    /**
     * A null owner gives a plain head.
     */
    public static ItemBuilder playerHead(Player owner) {
        ItemBuilder builder = new ItemBuilder(Material.PLAYER_HEAD);
        // A null owner or a meta that is not SkullMeta leaves the head without an owner.
        if (owner != null && builder.meta instanceof SkullMeta skull) {
            skull.setOwningPlayer(owner);
        }
        return builder;
    }

    public ItemBuilder name(String name) {
        meta.displayName(MM.deserialize(name));
        return this;
    }

    public ItemBuilder lore(String... lines) {
        return lore(List.of(lines));
    }

    public ItemBuilder lore(List<String> lines) {
        // Replaces any lore set before rather than appending to it.
        meta.lore(lines.stream().map(MM::deserialize).collect(Collectors.toList()));
        return this;
    }

    public ItemBuilder persistentData(NamespacedKey key, String value) {
        // Stored as a string under the given key, so it travels with the built item.
        meta.getPersistentDataContainer().set(key, PersistentDataType.STRING, value);
        return this;
    }

    public ItemBuilder hideFlags() {
        // Adds every ItemFlag value at once.
        meta.addItemFlags(ItemFlag.values());
        return this;
    }

    /**
     * Returns the same stack on every call rather than a copy.
     */
    public ItemStack build() {
        item.setItemMeta(meta);
        return item;
    }
}
