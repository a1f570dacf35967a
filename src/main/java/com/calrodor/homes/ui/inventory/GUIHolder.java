/*
 * Holds a screen id, the inventory it belongs to and a map from slot to callback, so a click on an
 * inventory held here can be turned into the callback set for that slot.
 */
package com.calrodor.homes.ui.inventory;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.jetbrains.annotations.NotNull;

/**
 * Tags an inventory with its type and stores click handlers.
 */
public class GUIHolder implements InventoryHolder {
    private final String id;
    private Inventory inventory;
    /**
     * Keyed by raw slot index; setting a slot again replaces its callback, and getHandler returns
     * null for a slot with none.
     */
    private final Map<Integer, Consumer<InventoryClickEvent>> handlers = new HashMap<>();

    public GUIHolder(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setInventory(Inventory inventory) {
        this.inventory = inventory;
    }

    public void setHandler(int slot, Consumer<InventoryClickEvent> handler) {
        handlers.put(slot, handler);
    }

    public Consumer<InventoryClickEvent> getHandler(int slot) {
        return handlers.get(slot);
    }

    @Override
    public @NotNull Inventory getInventory() {
        return inventory;
    }
}
