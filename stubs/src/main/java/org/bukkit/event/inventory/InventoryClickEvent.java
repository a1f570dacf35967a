// Stand-in for the Paper server API (stubs/, see README): only what the Homes plugin calls.
package org.bukkit.event.inventory;

import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.inventory.Inventory;

/**
 * A click on a slot of the open (top) inventory; the stand-in player has no inventory of its own.
 */
public class InventoryClickEvent extends Event implements Cancellable {
    private final Inventory inventory;
    private final int slot;
    private final ClickType click;

    public InventoryClickEvent(Inventory inventory, int slot, ClickType click) {
        this.inventory = inventory;
        this.slot = slot;
        this.click = click;
    }

    public Inventory getInventory() { return inventory; }
    public Inventory getClickedInventory() { return slot >= 0 && slot < inventory.getSize() ? inventory : null; }
    public int getSlot() { return slot; }
    public ClickType getClick() { return click; }
    public boolean isLeftClick() { return click.isLeftClick(); }
    public boolean isRightClick() { return click.isRightClick(); }
}
