/*
 * The two menu styles. fromString maps "legacy", "chest", "inventory" and "inv" to LEGACY after
 * trimming and lowercasing, and maps any other input, null included, to DIALOG.
 */
package com.calrodor.homes.model;

public enum UIType {
    DIALOG,
    LEGACY;

    public static UIType fromString(String str) {
        if (str == null) return DIALOG;
        switch (str.trim().toLowerCase()) {
            case "legacy", "chest", "inventory", "inv" -> {
                return LEGACY;
            }
            default -> {
                return DIALOG;
            }
        }
    }
}
