package com.lanrato.riversdk.core.login.model;

/**
 * The kind of account a user is logged in with; NULL_TYPE when there is none. The name is what
 * gets stored and sent.
 */
public enum UserType {
    FACEBOOK_TYPE, GOOGLE_TYPE, HUAWEI_TYPE, ANYNOMOUS_TYPE, NULL_TYPE;

    /**
     * The type with that name; NULL_TYPE for any other text or null.
     */
    public static UserType toUserType(String name) {
        for (UserType type : values()) {
            if (type.name().equals(name)) {
                return type;
            }
        }
        return NULL_TYPE;
    }
}
