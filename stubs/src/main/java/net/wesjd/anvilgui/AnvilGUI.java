// Stand-in for AnvilGUI (stubs/, see README): only what the Homes plugin calls.
package net.wesjd.anvilgui;

import java.util.List;
import java.util.function.BiFunction;
import java.util.function.Consumer;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.Plugin;

import standin.StandInServer;

/**
 * An anvil whose left item is named by the text. A click on a slot goes to onClick, whose
 * actions are carried out; every close goes to onClose.
 */
public class AnvilGUI implements InventoryHolder, Listener {

    public static final class Slot {
        public static final int INPUT_LEFT = 0;
        public static final int OUTPUT = 2;

        private Slot() {}
    }

    public interface ResponseAction {
        void accept(AnvilGUI gui, Player player);

        static ResponseAction close() {
            return (gui, player) -> player.closeInventory();
        }
    }

    public record StateSnapshot(String getText) {}

    private final Inventory inventory;
    private final Player player;
    private final Builder builder;
    private boolean closed;

    private AnvilGUI(Builder builder, Player player) {
        this.builder = builder;
        this.player = player;
        // A plain three-slot inventory stands in for the anvil container the library opens, so the
        // player cannot type here; the text changes only through setText.
        this.inventory = new Inventory(this, 3, Component.text(builder.title));
        ItemStack left = builder.itemLeft != null ? builder.itemLeft : new ItemStack(Material.PAPER);
        inventory.setItem(Slot.INPUT_LEFT, left);
        setText(builder.text);
    }

    @Override
    public Inventory getInventory() { return inventory; }

    public String getText() {
        return StandInServer.plain(inventory.getItem(Slot.INPUT_LEFT).getItemMeta().displayName());
    }

    public void setText(String text) {
        ItemMeta meta = inventory.getItem(Slot.INPUT_LEFT).getItemMeta();
        meta.displayName(Component.text(text));
        inventory.getItem(Slot.INPUT_LEFT).setItemMeta(meta);
    }

    @EventHandler
    public void onClick(InventoryClickEvent event) {
        if (closed || event.getInventory() != inventory) return;
        event.setCancelled(true);
        List<ResponseAction> actions = builder.onClick.apply(event.getSlot(), new StateSnapshot(getText()));
        for (ResponseAction action : actions) action.accept(this, player);
    }

    @EventHandler
    public void onClose(InventoryCloseEvent event) {
        if (closed || event.getInventory() != inventory) return;
        // The listener stays registered after the close; the library unregisters its listener when
        // the GUI closes.
        closed = true;
        if (builder.onClose != null) builder.onClose.accept(new StateSnapshot(getText()));
    }

    public static class Builder {
        private Plugin plugin;
        private String title = "";
        private String text = "";
        private ItemStack itemLeft;
        private BiFunction<Integer, StateSnapshot, List<ResponseAction>> onClick = (slot, state) -> List.of();
        private Consumer<StateSnapshot> onClose;

        public Builder plugin(Plugin plugin) { this.plugin = plugin; return this; }
        public Builder title(String title) { this.title = title; return this; }
        public Builder text(String text) { this.text = text; return this; }
        public Builder itemLeft(ItemStack itemLeft) { this.itemLeft = itemLeft; return this; }
        public Builder onClick(BiFunction<Integer, StateSnapshot, List<ResponseAction>> onClick) { this.onClick = onClick; return this; }
        public Builder onClose(Consumer<StateSnapshot> onClose) { this.onClose = onClose; return this; }

        /** Throws where the server has no anvil support (the --no-anvil option). */
        public AnvilGUI open(Player player) {
            if (!StandInServer.anvilSupported()) {
                throw new IllegalStateException("AnvilGUI does not support this server version");
            }
            AnvilGUI gui = new AnvilGUI(this, player);
            Bukkit.getPluginManager().registerEvents(gui, plugin);
            player.openInventory(gui.inventory);
            return gui;
        }
    }
}
