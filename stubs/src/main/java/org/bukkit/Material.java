// Stand-in for the Paper server API (stubs/, see README): only what the Homes plugin calls.
package org.bukkit;

/**
 * The materials the plugin names, AIR, WATER (no item), one legacy constant and enough other
 * items that the icon selector has two pages.
 */
public enum Material {
    AIR, WATER, LEGACY_BED,
    ANVIL, APPLE, ARROW, BARRIER, BLUE_BED, BOOK, BREAD, CAKE, CHEST, CLOCK, COAL, COBBLESTONE,
    COMPASS, CRAFTING_TABLE, DIAMOND, DIAMOND_SWORD, DIRT, EMERALD, ENDER_PEARL, FURNACE, GLASS,
    GOLD_INGOT, GRASS_BLOCK, GRAY_STAINED_GLASS_PANE, HOPPER, IRON_INGOT, ITEM_FRAME, LIME_BED,
    LIME_DYE, NAME_TAG, OAK_LOG, OAK_PLANKS, ORANGE_DYE, PAPER, PLAYER_HEAD, RED_BED, RED_CONCRETE,
    REDSTONE, REDSTONE_BLOCK, SAND, SPYGLASS, STONE, TORCH, WHITE_BED, WHITE_CONCRETE;

    public boolean isItem() { return this != WATER; }
    public boolean isAir() { return this == AIR; }
    public boolean isLegacy() { return name().startsWith("LEGACY_"); }
}
