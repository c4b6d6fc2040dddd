package com.lanrato.riversdk.core.model;

import com.lanrato.riversdk.core.login.model.UserType;

import java.util.Locale;

/**
 * The logged-in user as this process knows it: login state, account, token, account type, and
 * the server and role the game reported.
 */
public class UserInformation {
    private static volatile UserInformation instance;

    private boolean loginStatus;
    private String userId = "";
    private String loginAccount = "";
    private String loginToken = "";
    private UserType curUserType = UserType.NULL_TYPE;
    private String thirdPlatform = "";
    private String serverId = "";
    private String roleId = "";
    private String roleName = "";

    private UserInformation() {
    }

    public static UserInformation getInstance() {
        if (instance == null) {
            synchronized (UserInformation.class) {
                if (instance == null) {
                    instance = new UserInformation();
                }
            }
        }
        return instance;
    }

    /**
     * Back to the logged-out state.
     */
    public void resetUserInformation() {
        loginStatus = false;
        userId = "";
        loginAccount = "";
        loginToken = "";
        curUserType = UserType.NULL_TYPE;
        thirdPlatform = "";
        serverId = "";
        roleId = "";
        roleName = "";
    }

    public boolean getLoginStatus() {
        return loginStatus;
    }

    public void setLoginStatus(boolean loginStatus) {
        this.loginStatus = loginStatus;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getLoginAccount() {
        return loginAccount;
    }

    public void setLoginAccount(String loginAccount) {
        this.loginAccount = loginAccount;
    }

    public String getLoginToken() {
        return loginToken;
    }

    public void setLoginToken(String loginToken) {
        this.loginToken = loginToken;
    }

    public UserType getCurUserType() {
        return curUserType;
    }

    public void setCurUserType(UserType curUserType) {
        this.curUserType = curUserType;
    }

    /**
     * The platform of the login or bind in progress ("mac", "fb", "google", "huawei").
     */
    public void setThirdPlatform(String thirdPlatform) {
        this.thirdPlatform = thirdPlatform;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    /**
     * The game reports no role level, so there is none.
     */
    public String getRoleLevel() {
        return "";
    }

    /**
     * The device's language, e.g. "en".
     */
    public String getAppLanguage() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * Nothing records a deep link, so there is none.
     */
    public String getDeepLinkURL() {
        return "";
    }
}
