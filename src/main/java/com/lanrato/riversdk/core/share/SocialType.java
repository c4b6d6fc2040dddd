package com.lanrato.riversdk.core.share;

/**
 * The platforms SocialShareManager shares to.
 */
public enum SocialType {
    FACEBOOK_TYPE, MESSENGER_TYPE, LINE_TYPE
}
