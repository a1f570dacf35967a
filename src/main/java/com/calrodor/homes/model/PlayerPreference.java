/*
 * Pairs a player UUID with their chosen menu style. Null is always replaced by DIALOG, in the
 * constructor and in the setter, so getUiType never returns null.
 */
package com.calrodor.homes.model;

import java.util.UUID;

public class PlayerPreference {

    private final UUID playerUuid;
    private UIType uiType;

    public PlayerPreference(UUID playerUuid, UIType uiType) {
        this.playerUuid = playerUuid;
        this.uiType = uiType != null ? uiType : UIType.DIALOG;
    }

    public UUID getPlayerUuid() {
        return playerUuid;
    }

    public UIType getUiType() {
        return uiType;
    }

    public void setUiType(UIType uiType) {
        this.uiType = uiType != null ? uiType : UIType.DIALOG;
    }
}
