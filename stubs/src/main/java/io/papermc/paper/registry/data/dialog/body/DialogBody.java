// Stand-in for the Paper server API (stubs/, see README): only what the Homes plugin calls.
package io.papermc.paper.registry.data.dialog.body;

import org.bukkit.inventory.ItemStack;

public record DialogBody(ItemStack item) {
    public static DialogBody item(ItemStack item) { return new DialogBody(item); }
    public DialogBody build() { return this; }
}
