// Stand-in for the Paper server API (stubs/, see README): only what the Homes plugin calls.
package org.bukkit.entity;

import io.papermc.paper.dialog.Dialog;
import io.papermc.paper.registry.data.dialog.ActionButton;
import io.papermc.paper.registry.data.dialog.body.DialogBody;
import io.papermc.paper.registry.data.dialog.input.DialogInput;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import net.kyori.adventure.dialog.DialogLike;
import net.kyori.adventure.text.Component;

import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.permissions.PermissionAttachmentInfo;

import net.wesjd.anvilgui.AnvilGUI;
import standin.StandInServer;

/**
 * An online player. What the player is shown is printed in the forms README describes.
 */
public class Player implements Entity, OfflinePlayer, CommandSender {
    private final StandInServer server;
    private final String name;
    private final UUID uuid;
    private final Map<String, Boolean> permissions = new ConcurrentHashMap<>();
    private final Map<String, String> dialogInputs = new ConcurrentHashMap<>();
    private volatile Location location;
    private volatile boolean op;
    private volatile boolean online = true;
    private volatile Inventory openInventory;
    private volatile Dialog dialog;

    public Player(StandInServer server, String name, Location location) {
        this.server = server;
        this.name = name;
        this.uuid = StandInServer.uuidOf(name);
        this.location = location;
    }

    @Override public String getName() { return name; }
    @Override public UUID getUniqueId() { return uuid; }
    @Override public boolean isOnline() { return online; }
    /**
     * Fixed at true; on Paper this is false while a player joins for the first time.
     */
    @Override public boolean hasPlayedBefore() { return true; }
    @Override public Player getPlayer() { return online ? this : null; }

    @Override
    public void sendMessage(String message) {
        server.print("[" + name + "] " + message);
    }

    /** An explicit value first, then the default from plugin.yml, then op. */
    @Override
    public boolean hasPermission(String permission) {
        Boolean value = permissions.get(permission);
        return value != null ? value : server.permissionDefault(permission, op);
    }

    /**
     * Lists only the permissions set through setPermission; on Paper the set also holds those
     * granted by op and by plugin defaults.
     */
    public Set<PermissionAttachmentInfo> getEffectivePermissions() {
        return permissions.entrySet().stream()
                .map(e -> new PermissionAttachmentInfo(e.getKey(), e.getValue()))
                .collect(Collectors.toSet());
    }

    public Location getLocation() { return location; }

    /**
     * Always succeeds and fires no event, where Paper fires PlayerTeleportEvent and returns false
     * when it is cancelled.
     */
    public boolean teleport(Location to) {
        location = to;
        sendMessage("teleported to " + to.getWorld().getName() + " " + to.getX() + " " + to.getY() + " " + to.getZ());
        return true;
    }

    /**
     * The location, volume and pitch are ignored; only the sound's name is printed.
     */
    public void playSound(Location at, Sound sound, float volume, float pitch) {
        sendMessage("sound " + sound);
    }

    /** A screen that was open is closed first, as its close event says. */
    public void openInventory(Inventory inventory) {
        // No InventoryOpenEvent is fired, so unlike Paper no listener can cancel the opening.
        Inventory old = openInventory;
        openInventory = null;
        if (old != null) server.getPluginManager().callEvent(new InventoryCloseEvent(this, old));
        openInventory = inventory;
        if (inventory.getHolder() instanceof AnvilGUI anvil) {
            sendMessage(anvilLine(anvil));
            return;
        }
        StringBuilder shown = new StringBuilder("inventory \"" + StandInServer.plain(inventory.title()) + "\" " + inventory.getSize() + " slots");
        int filler = 0;
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            ItemStack item = inventory.getItem(slot);
            if (item == null) continue;
            String itemName = StandInServer.plain(item.getItemMeta().displayName());
            if (itemName.isBlank()) {
                filler++;
                continue;
            }
            shown.append("\n  ").append(slot).append(": ").append(item.getType()).append(" \"").append(itemName).append('"');
            for (Component line : item.getItemMeta().lore()) shown.append(" | ").append(StandInServer.plain(line));
        }
        if (filler > 0) shown.append("\n  ").append(filler).append(" filler slots");
        sendMessage(shown.toString());
    }

    public void closeInventory() {
        Inventory old = openInventory;
        if (old == null) return;
        openInventory = null;
        sendMessage("closed inventory");
        server.getPluginManager().callEvent(new InventoryCloseEvent(this, old));
    }

    @Override
    public void showDialog(DialogLike shown) {
        dialog = (Dialog) shown;
        dialogInputs.clear();
        StringBuilder out = new StringBuilder("dialog \"" + StandInServer.plain(dialog.base().title()) + "\"");
        for (DialogBody body : dialog.base().body()) out.append("\n  body item ").append(body.item().getType());
        for (DialogInput input : dialog.base().inputs()) {
            out.append("\n  input ").append(input.key()).append(" \"").append(StandInServer.plain(input.label())).append('"');
        }
        int n = 1;
        for (ActionButton button : dialog.type().buttons()) {
            out.append("\n  button ").append(n++).append(": ").append(StandInServer.plain(button.label()))
                    .append(" (").append(StandInServer.plain(button.tooltip())).append(')');
        }
        sendMessage(out.toString());
    }

    // --- What the stand-in server does to the player ---

    public Inventory getOpenInventory() { return openInventory; }
    public void setOp(boolean op) { this.op = op; }
    public void setPermission(String permission, boolean value) { permissions.put(permission, value); }
    public void setLocation(Location location) { this.location = location; }
    public void setOnline(boolean online) { this.online = online; }

    /** The item is taken out of the slot unless a listener cancels the click. */
    public void click(int slot, ClickType type) {
        Inventory inventory = openInventory;
        if (inventory == null) {
            sendMessage("has no open inventory");
            return;
        }
        if (server.getPluginManager().allows(new InventoryClickEvent(inventory, slot, type)) && slot < inventory.getSize()) {
            inventory.setItem(slot, null);
        }
    }

    public void typeInput(String key, String text) {
        dialogInputs.put(key, text);
    }

    /** The dialog closes and the button's action gets what was typed into its inputs. */
    public void pressButton(int number) {
        Dialog shown = dialog;
        if (shown == null || number < 1 || number > shown.type().buttons().size()) {
            sendMessage("has no button " + number);
            return;
        }
        dialog = null;
        Map<String, String> typed = Map.copyOf(dialogInputs);
        Set<String> keys = shown.base().inputs().stream().map(DialogInput::key).collect(Collectors.toSet());
        shown.type().buttons().get(number - 1).action().callback()
                .accept(key -> keys.contains(key) ? typed.getOrDefault(key, "") : null, this);
    }

    public void typeAnvilText(String text) {
        if (!(openInventory != null && openInventory.getHolder() instanceof AnvilGUI anvil)) {
            sendMessage("has no open anvil");
            return;
        }
        anvil.setText(text);
        sendMessage(anvilLine(anvil));
    }

    private String anvilLine(AnvilGUI anvil) {
        return "anvil \"" + StandInServer.plain(anvil.getInventory().title()) + "\" text \"" + anvil.getText() + "\"";
    }
}
