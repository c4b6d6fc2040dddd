/*
 * The no-argument constructor leaves both fields null. setBind_info fills only the list, and
 * user_info can be set only through the two-argument constructor.
 */
package com.lanrato.riversdk.games37.model;

import java.util.List;

/**
 * The account page's data: {"bind_info":[...],"user_info":{...}}.
 */
public class Games37PageInfo {

    private List<Games37PlatBindInfo> bind_info;
    private Games37JSUserInfo user_info;

    public Games37PageInfo() {
    }

    public Games37PageInfo(List<Games37PlatBindInfo> bindInfo, Games37JSUserInfo userInfo) {
        this.bind_info = bindInfo;
        this.user_info = userInfo;
    }

    public void setBind_info(List<Games37PlatBindInfo> bindInfo) {
        this.bind_info = bindInfo;
    }
}
