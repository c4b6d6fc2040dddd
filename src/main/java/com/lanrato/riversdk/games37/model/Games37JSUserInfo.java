/*
 * Set once in the constructor and never exposed through getters. The snake_case field names are
 * the JSON keys, each fed by the matching camelCase constructor argument.
 */
package com.lanrato.riversdk.games37.model;

/**
 * The player shown on the account page.
 */
public class Games37JSUserInfo {

    private String nick_name;
    private String server_id;
    private String server_name;
    private String role_name;
    private String user_id;
    private String login_account;

    public Games37JSUserInfo(String nickName, String serverId, String serverName, String roleName,
                             String userId, String loginAccount) {
        this.nick_name = nickName;
        this.server_id = serverId;
        this.server_name = serverName;
        this.role_name = roleName;
        this.user_id = userId;
        this.login_account = loginAccount;
    }
}
