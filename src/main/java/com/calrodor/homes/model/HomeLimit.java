/*
 * An immutable snapshot of one player's home allowance. The effective limit is base + permission
 * bonus + extra slots, clamped between 1 and the hard cap. The three query methods compare that
 * limit with the current home count.
 */
package com.calrodor.homes.model;

public class HomeLimit {

    private final int baseLimit;
    private final int permissionBonus;
    private final int extraSlots;
    private final int currentHomes;
    private final int hardCap;

    public HomeLimit(int baseLimit, int permissionBonus, int extraSlots, int currentHomes, int hardCap) {
        this.baseLimit = Math.max(0, baseLimit);
        this.permissionBonus = Math.max(0, permissionBonus);
        // Left unclamped, unlike the other fields, so negative extra slots lower the total.
        this.extraSlots = extraSlots;
        this.currentHomes = Math.max(0, currentHomes);
        this.hardCap = Math.max(1, hardCap);
    }

    public HomeLimit(int baseLimit, int permissionBonus, int extraSlots, int currentHomes) {
        // Uses a hard cap of 10 when the caller does not supply one.
        this(baseLimit, permissionBonus, extraSlots, currentHomes, 10);
    }

    /**
     * Examples: base 3 + bonus 2 + extra -10 = -5, which is raised to 1. Base 3 + bonus 5 + extra
     * 4 = 12, which is cut to a hard cap of 10.
     */
    public int getEffectiveLimit() {
        int calculated = baseLimit + permissionBonus + extraSlots;
        return Math.min(hardCap, Math.max(1, calculated));
    }

    public boolean canCreateMore() {
        return currentHomes < getEffectiveLimit();
    }

    /**
     * True when the player already has more homes than the current limit allows, for example after
     * the cap was lowered. Such players cannot create more, and getRemainingSlots reports 0.
     */
    public boolean isGrandfathered() {
        return currentHomes > getEffectiveLimit();
    }

    public int getRemainingSlots() {
        return Math.max(0, getEffectiveLimit() - currentHomes);
    }

    public int getBaseLimit() { return baseLimit; }
    public int getPermissionBonus() { return permissionBonus; }
    public int getExtraSlots() { return extraSlots; }
    public int getCurrentHomes() { return currentHomes; }
    public int getHardCap() { return hardCap; }
}
