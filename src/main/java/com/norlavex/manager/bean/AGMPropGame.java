package com.norlavex.manager.bean;

import com.norlavex.support.components.EglsBase;

/**
 * The game's properties as the game left them in its player prop file (EglsBase.gamePropData,
 * reloaded by AGMSystem.resetGamePropFile): "gameSign" and "notifyUrl".
 */
public class AGMPropGame {

    private String gameSignStr = "";
    private String notifyUrlStr = "";

    public static AGMPropGame Create() {
        AGMPropGame prop = new AGMPropGame();
        if (EglsBase.gamePropData != null) {
            prop.gameSignStr = valueOf(EglsBase.gamePropData.get("gameSign"));
            prop.notifyUrlStr = valueOf(EglsBase.gamePropData.get("notifyUrl"));
        }
        return prop;
    }

    private static String valueOf(String value) {
        return value == null ? "" : value.trim();
    }

    public String getGameSignStr() {
        return gameSignStr;
    }

    public String getNotifyUrlStr() {
        return notifyUrlStr;
    }
}
