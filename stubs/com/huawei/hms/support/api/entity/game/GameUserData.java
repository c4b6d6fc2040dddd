// Stand-in for the HMS game player (com.huawei.hms.support.api.entity.game.GameUserData).
package com.huawei.hms.support.api.entity.game;

public class GameUserData {

    private final String playerId;
    private final String displayName;
    private final Integer playerLevel;
    private final String ts;
    private final String gameAuthSign;

    public GameUserData(String playerId, String displayName, Integer playerLevel, String ts, String gameAuthSign) {
        this.playerId = playerId;
        this.displayName = displayName;
        this.playerLevel = playerLevel;
        this.ts = ts;
        this.gameAuthSign = gameAuthSign;
    }

    public String getPlayerId() {
        return playerId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Integer getPlayerLevel() {
        return playerLevel;
    }

    public String getTs() {
        return ts;
    }

    /** 1 when the player is authenticated, that is when the login carries an auth sign. */
    public Integer getIsAuth() {
        return gameAuthSign != null ? 1 : 0;
    }

    public String getGameAuthSign() {
        return gameAuthSign;
    }
}
