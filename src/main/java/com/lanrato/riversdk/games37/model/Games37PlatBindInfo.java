/*
 * is_bind is text, not a boolean; the example shows "1" for bound. There are no getters.
 */
package com.lanrato.riversdk.games37.model;

/**
 * One platform's bind state: {"type":"gp","is_bind":"1","nick_name":"..."}.
 */
public class Games37PlatBindInfo {

    private String type;
    private String is_bind;
    private String nick_name;

    public Games37PlatBindInfo(String type, String isBind, String nickName) {
        this.type = type;
        this.is_bind = isBind;
        this.nick_name = nickName;
    }
}
