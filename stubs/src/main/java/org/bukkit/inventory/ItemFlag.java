// Stand-in for the Paper server API (stubs/, see README): only what the Homes plugin calls.
package org.bukkit.inventory;

public enum ItemFlag {
    HIDE_ENCHANTS
}
