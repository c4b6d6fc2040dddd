package com.lanrato.riversdk.core.facebook.social.model;

/**
 * A Facebook friend who plays the game, as sent to the game in JSON (Gson field names).
 */
public class Friend {
    private String token;
    private String name;
    private String picture;
    private String fbId;

    public void setToken(String token) {
        this.token = token;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public void setFbId(String fbId) {
        this.fbId = fbId;
    }
}
