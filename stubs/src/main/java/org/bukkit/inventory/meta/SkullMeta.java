// Stand-in for the Paper server API (stubs/, see README): only what the Homes plugin calls.
package org.bukkit.inventory.meta;

import org.bukkit.OfflinePlayer;

public class SkullMeta extends ItemMeta {
    private OfflinePlayer owner;

    public void setOwningPlayer(OfflinePlayer owner) { this.owner = owner; }
}
