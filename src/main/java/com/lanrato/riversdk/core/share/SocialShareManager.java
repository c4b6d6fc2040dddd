/*
 * Lazily created singleton that routes social actions to FacebookWrapper or LineWrapper and turns
 * their asynchronous callbacks into SDKCallback.onResult(code, map) calls. The actions are sharing
 * through Messenger, LINE or Facebook, fetching Facebook friend data, inviting Facebook friends
 * and reading a deep link. In the wrapper callbacks, success is code 1 and cancel is -1. Share and
 * invite failures pass on the wrapper's error code, while login and friend-list failures become 0.
 * Input checks fail synchronously with 0 and a localized message. Each successful share or invite,
 * and each deep link handed back, is reported to AppsFlyer under custom_sdk_social, with a
 * parameter key chosen by platform.
 */
package com.lanrato.riversdk.core.share;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.facebook.social.model.Friend;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.functions.facebook.FacebookWrapper;
import com.lanrato.riversdk.functions.line.LineWrapper;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SocialShareManager {
    private static final String TAG = "SocialShareManager";

    /**
     * AppsFlyer event name used by both reportSocialEvent and reportTeamMatchEvent; only the
     * parameter key tells the two apart.
     */
    public static final String EVENT_SOCIAL = "custom_sdk_social";
    //sdk统计 分享社交平台key
    public static final String KEY_INVITE = "invite";
    /**
     * Parameter key for Messenger and LINE shares; Facebook shares and invites use KEY_INVITE
     * instead.
     */
    public static final String KEY_INVITE_PLAY = "inviteplay";
    //team match
    public static final String KEY_TEAMMATCH = "teammatch";

    // Singleton instance
    private static volatile SocialShareManager instance;

    /**
     * Private, so getInstance is the only way to obtain the manager.
     */
    private SocialShareManager() {
    }


    /**
     * Double-checked locking. The volatile field lets the unsynchronized first read see a fully
     * built instance. The second check inside the lock stops two threads that both saw null from
     * each creating a manager.
     */
    public static SocialShareManager getInstance() {
        if (null == instance) {
            synchronized (SocialShareManager.class) {
                if (null == instance) {
                    instance = new SocialShareManager();
                }
            }
        }
        return instance;
    }

    /**
     * share to social platform
     *
     * @param activity  activity
     * @param type      social platform
     * @param text      text
     * @param shareUrl  url
     * @param imagePath photo path
     * @param callback  sdk callback
     */
    public void shareToSocialApp(final Activity activity, SocialType type, final String text,
                                 final String shareUrl, final String imagePath, final SDKCallback callback) {
        // Dispatch by platform. Any other SocialType, null included, falls to the else branch and
        // gets code 0 with r1_social_invalid_type. Only the LINE path uses text, and Messenger
        // ignores imagePath.
        if (type == SocialType.MESSENGER_TYPE) {
            shareToMessenger(activity, shareUrl, callback);
        } else if (type == SocialType.LINE_TYPE) {
            shareToLine(activity, text, shareUrl, imagePath, callback);
        } else if (type == SocialType.FACEBOOK_TYPE) {
            shareToFacebook(activity, shareUrl, imagePath, callback);
        } else {
            Map<String, String> resultMessage = new HashMap<>();
            resultMessage.put("msg", activity.getString(ResourceUtils.getStringId(activity, "r1_social_invalid_type")));
            // callback is invoked without a null check here and in every branch below, so callers
            // must pass a non-null one.
            callback.onResult(0, resultMessage);
        }
    }

    private void shareToMessenger(final Activity activity, String shareUrl, final SDKCallback callback) {
        // Messenger can only share a link, so a null or empty shareUrl fails synchronously with
        // code 0 before any wrapper call.
        if (TextUtils.isEmpty(shareUrl)) {
            Map<String, String> resultMessage = new HashMap<>();
            resultMessage.put("msg", activity.getString(ResourceUtils.getStringId(activity, "r1_social_share_link_is_empty")));
            callback.onResult(0, resultMessage);
        } else {
            FacebookWrapper.getInstance()
                    .messengerShare(activity, shareUrl, new FacebookWrapper.FBCallback<String>() {
                        @Override
                        public void onSuccess(String message) {
                            // The analytics event is sent before the caller is notified; the
                            // wrapper's own message is passed through as msg.
                            reportSocialEvent(activity, SocialType.MESSENGER_TYPE);
                            Map<String, String> resultMessage = new HashMap<>();
                            resultMessage.put("msg", message);
                            callback.onResult(1, resultMessage);
                        }

                        @Override
                        public void onFailed(int errorCode, String errorMsg) {
                            Map<String, String> errorMessage = new HashMap<>();
                            errorMessage.put("msg", errorMsg);
                            callback.onResult(errorCode, errorMessage);
                        }

                        @Override
                        public void onCancel() {
                            // Cancel returns -1 with an empty map and no msg key, the same on
                            // every platform in this class.
                            Map<String, String> errorMessage = new HashMap<>();
                            callback.onResult(-1, errorMessage);
                        }
                    });
        }
    }

    /**
     * The caller's text is only used with the link share. A non-empty
     * shareUrl takes priority; imagePath is used only when there is no link. If both are empty,
     * the result is 0 with r1_social_invalid_params.
     */
    private void shareToLine(final Activity activity, String text, String shareUrl, String imagePath, final SDKCallback callback) {
        if (!TextUtils.isEmpty(shareUrl)) {
            LineWrapper.getInstance().lineShare(activity, text, shareUrl, new LineWrapper.LineCallback<Boolean>() {
                @Override
                public void onSuccess(Boolean aBoolean) {
                    reportSocialEvent(activity, SocialType.LINE_TYPE);
                    Map<String, String> resultMessage = new HashMap<>();
                    resultMessage.put("msg", activity.getString(ResourceUtils.getStringId(activity, "r1_social_share_success")));
                    callback.onResult(1, resultMessage);
                }

                @Override
                public void onCancel() {
                    Map<String, String> errorMessage = new HashMap<>();
                    callback.onResult(-1, errorMessage);
                }

                @Override
                public void onFailed(int errorCode, String errorMsg) {
                    Map<String, String> errorMessage = new HashMap<>();
                    errorMessage.put("msg", errorMsg);
                    callback.onResult(errorCode, errorMessage);
                }
            });
        } else if (!TextUtils.isEmpty(imagePath)) {
            // Reached only when shareUrl is empty. It reports the same localized success message
            // as the link branch; the wrapper's Boolean is not read in either branch.
            LineWrapper.getInstance().lineSharePhoto(activity, imagePath, new LineWrapper.LineCallback<Boolean>() {
                @Override
                public void onSuccess(Boolean aBoolean) {
                    reportSocialEvent(activity, SocialType.LINE_TYPE);
                    Map<String, String> resultMessage = new HashMap<>();
                    resultMessage.put("msg", activity.getString(ResourceUtils.getStringId(activity, "r1_social_share_success")));
                    callback.onResult(1, resultMessage);
                }

                @Override
                public void onCancel() {
                    Map<String, String> errorMessage = new HashMap<>();
                    callback.onResult(-1, errorMessage);
                }

                @Override
                public void onFailed(int errorCode, String errorMsg) {
                    Map<String, String> errorMessage = new HashMap<>();
                    errorMessage.put("msg", errorMsg);
                    callback.onResult(errorCode, errorMessage);
                }
            });
        } else {
            Map<String, String> resultMessage = new HashMap<>();
            resultMessage.put("msg", activity.getString(ResourceUtils.getStringId(activity, "r1_social_invalid_params")));
            callback.onResult(0, resultMessage);
        }
    }

    private void shareToFacebook(final Activity activity, String shareUrl, String imagePath, final SDKCallback callback) {
        // The link is tried first, as with LINE. The three empty strings fill the wrapper's
        // leading parameters, which this method never supplies.
        if (!TextUtils.isEmpty(shareUrl)) {
            FacebookWrapper.getInstance()
                    .facebookShare(activity, "", "", "", shareUrl, new FacebookWrapper.FBCallback<String>() {
                        @Override
                        public void onSuccess(String message) {
                            reportSocialEvent(activity, SocialType.FACEBOOK_TYPE);
                            Map<String, String> resultMessage = new HashMap<>();
                            resultMessage.put("msg", message);
                            callback.onResult(1, resultMessage);
                        }

                        @Override
                        public void onFailed(int errorCode, String errorMsg) {
                            Map<String, String> errorMessage = new HashMap<>();
                            errorMessage.put("msg", errorMsg);
                            callback.onResult(errorCode, errorMessage);
                        }

                        @Override
                        public void onCancel() {
                            Map<String, String> errorMessage = new HashMap<>();
                            callback.onResult(-1, errorMessage);
                        }
                    });
        } else if (!TextUtils.isEmpty(imagePath)) {
            FacebookWrapper.getInstance().facebookSharePhoto(activity, imagePath, new FacebookWrapper.FBCallback<Bundle>() {
                @Override
                public void onSuccess(Bundle bundle) {
                    reportSocialEvent(activity, SocialType.FACEBOOK_TYPE);
                    Map<String, String> resultMessage = new HashMap<>();
                    // Photo success returns postId from the wrapper's Bundle instead of a msg, so
                    // callers read a different key than for a link share.
                    resultMessage.put("postId", bundle.getString("postId"));
                    callback.onResult(1, resultMessage);
                }

                @Override
                public void onFailed(int errorCode, String errorMsg) {
                    Map<String, String> errorMessage = new HashMap<>();
                    errorMessage.put("msg", errorMsg);
                    callback.onResult(errorCode, errorMessage);
                }

                @Override
                public void onCancel() {
                    Map<String, String> errorMessage = new HashMap<>();
                    callback.onResult(-1, errorMessage);
                }
            });
        } else {
            // With neither a link nor a photo path, the result is code 0 with
            // r1_social_invalid_params, matching the LINE path.
            Map<String, String> resultMessage = new HashMap<>();
            resultMessage.put("msg", activity.getString(ResourceUtils.getStringId(activity, "r1_social_invalid_params")));
            callback.onResult(0, resultMessage);
        }
    }

    /**
     * Two-step flow: a Facebook login, then on success a request for in-game friends. A login
     * failure maps to code 0 whatever the wrapper's code, and cancel maps to -1 with
     * r1_user_cancel.
     */
    public void getFBFriendInfo(final Activity activity, final SDKCallback callback) {
        FacebookWrapper.getInstance().facebookLogin(activity, true, 1, new FacebookWrapper.FBCallback<Bundle>() {
            @Override
            public void onSuccess(Bundle bundle) {
                facebookLoginSuccess(activity, bundle, callback);
            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {
                Map<String, String> resultMessage = new HashMap<>();
                resultMessage.put("msg", errorMsg);
                callback.onResult(0, resultMessage);
            }

            @Override
            public void onCancel() {
                Map<String, String> resultMessage = new HashMap<>();
                String errorMsg = activity.getString(ResourceUtils.getStringId(activity, "r1_user_cancel"));
                resultMessage.put("msg", errorMsg);
                callback.onResult(-1, resultMessage);
            }
        });

    }

    /**
     * Holds the login Bundle in the closure so that the friends request can merge the user's own
     * fields with the friend list into a single onResult.
     */
    private void facebookLoginSuccess(final Activity activity, final Bundle bundle, final SDKCallback callback) {
        FacebookWrapper.getInstance().facebookGetInGameFriendsInfo(new FacebookWrapper.FBCallback<Bundle[]>() {
            @Override
            public void onSuccess(Bundle[] bundles) {
                Map<String, String> resultMessage = new HashMap<>();
                resultMessage.put("fbid", bundle.getString("fbid"));
                resultMessage.put("accessToken", bundle.getString("accessToken"));
                resultMessage.put("picture", bundle.getString("picture"));
                // The login Bundle's name value is returned under the fb_name key.
                resultMessage.put("fb_name", bundle.getString("name"));

                // A null or empty friend list is still a success with code 1, sent with
                // r1_sdk_fb_friendinfo_empty and no friendsInfo key. Otherwise each friend
                // Bundle's inviteToken, name, picture and fbid fill one Friend, and Gson
                // serializes the list to a single JSON string. Example: two friend Bundles give
                // one friendsInfo string holding a two-element array.
                if (bundles != null && bundles.length > 0) {
                    List<Friend> friendsInfoList = new ArrayList<>();
                    for (Bundle friendInfo : bundles) {
                        Friend friend = new Friend();
                        friend.setToken(friendInfo.getString("inviteToken"));
                        friend.setName(friendInfo.getString("name"));
                        friend.setPicture(friendInfo.getString("picture"));
                        friend.setFbId(friendInfo.getString("fbid"));
                        friendsInfoList.add(friend);
                    }

                    String jsonFriendsInfo = new Gson().toJson(friendsInfoList);
                    resultMessage.put("friendsInfo", jsonFriendsInfo);
                    resultMessage.put("msg", activity.getString(ResourceUtils.getStringId(activity, "r1_sdk_get_fb_friendinfo_success")));
                    callback.onResult(1, resultMessage);
                } else {
                    resultMessage.put("msg", activity.getString(ResourceUtils.getStringId(activity, "r1_sdk_fb_friendinfo_empty")));
                    callback.onResult(1, resultMessage);
                }
            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {
                // A friend-list failure also reports 0 and drops the wrapper's code. The login
                // fields read so far are not returned.
                Map<String, String> resultMessage = new HashMap<>();
                resultMessage.put("msg", errorMsg);
                callback.onResult(0, resultMessage);
            }

            @Override
            public void onCancel() {
                Map<String, String> resultMessage = new HashMap<>();
                String errorMsg = activity.getString(ResourceUtils.getStringId(activity, "r1_user_cancel"));
                resultMessage.put("msg", errorMsg);
                callback.onResult(-1, resultMessage);
            }
        });
    }

    /**
     * returns the deep link from the intent, or the stored deep link url
     *
     * @param activity activity
     * @param intent   intent
     * @param callback callback
     */
    public void getDeepLinkData(final Activity activity, Intent intent, final ResultCallback<Map<String, String>> callback) {
        // With no intent there is nothing to inspect, so failure is reported at once with code 0
        // and r1_get_deeplink_fail.
        if (intent == null) {
            callback.onFailure(0, activity.getString(ResourceUtils.getStringId(activity, "r1_get_deeplink_fail")));
            return;
        }

        Uri uri = intent.getData();
        // When the intent carries no data URI, the deep link stored in UserInformation is parsed
        // instead.
        if (uri == null) {
            uri = Uri.parse(UserInformation.getInstance().getDeepLinkURL());
        }
        // On success the map holds msg and deeplink_url, and the team-match event is reported
        // after the callback has run.
        if (uri != null) {
            Map<String, String> resultMap = new HashMap<>();
            resultMap.put("msg", activity.getString(ResourceUtils.getStringId(activity, "r1_get_deepklink_success")));
            resultMap.put("deeplink_url", uri.toString());
            callback.onSuccess(1, resultMap);
            reportTeamMatchEvent(activity);
        } else {
            callback.onFailure(0, activity.getString(ResourceUtils.getStringId(activity, "r1_get_deeplink_fail")));
        }
    }

    /**
     * 用于facebook邀请好友
     *
     * @param activity activity
     * @param title    title
     * @param message  message
     * @param callback sdk callback
     */
    public void inviteFBFriends(final Activity activity, String title, String message, final SDKCallback callback) {
        FacebookWrapper.getInstance().facebookInviteFriends(activity, message, title, null,
                new FacebookWrapper.FBCallback<Bundle>() {
                    @Override
                    public void onSuccess(Bundle bundle) {
                        reportSocialEvent(activity, SocialType.FACEBOOK_TYPE);
                        Map<String, String> resultMessage = new HashMap<>();
                        resultMessage.put("msg", activity.getString(ResourceUtils.getStringId(activity, "r1_social_share_success")));
                        // Friend ids, when the wrapper returns any, are added as a JSON array
                        // string under friendsId; a null or empty list just leaves the key out.
                        ArrayList<String> friendsId = bundle.getStringArrayList("friendsId");
                        if (friendsId != null && friendsId.size() > 0) {
                            String jsonFriendsInfo = new Gson().toJson(friendsId);
                            resultMessage.put("friendsId", jsonFriendsInfo);
                        }
                        callback.onResult(1, resultMessage);
                    }

                    @Override
                    public void onFailed(int errorCode, String errorMsg) {
                        Map<String, String> errorMessage = new HashMap<>();
                        errorMessage.put("msg", errorMsg);
                        callback.onResult(errorCode, errorMessage);
                    }

                    @Override
                    public void onCancel() {
                        Map<String, String> errorMessage = new HashMap<>();
                        callback.onResult(-1, errorMessage);
                    }
                });
    }

    /**
     * Maps the platform to an AppsFlyer parameter. Messenger and LINE set inviteplay to messenger
     * or line, and Facebook sets invite to facebook. Any other type still sends the event, with an
     * empty parameter map.
     */
    private void reportSocialEvent(Activity activity, SocialType socialType) {
        Log.i(TAG, "reportSocialEvent: socialType=" + socialType);
        Map<String, Object> eventParams = new HashMap<>();
        if (socialType == SocialType.MESSENGER_TYPE) {
            eventParams.put(KEY_INVITE_PLAY, "messenger");
        } else if (socialType == SocialType.LINE_TYPE) {
            eventParams.put(KEY_INVITE_PLAY, "line");
        } else if (socialType == SocialType.FACEBOOK_TYPE) {
            eventParams.put(KEY_INVITE, "facebook");
        }
        AppsFlyerLib.getInstance().trackEvent(activity, EVENT_SOCIAL, eventParams);
    }

    /**
     * Sends custom_sdk_social with teammatch set to the integer 1. getDeepLinkData calls it only
     * after a deep link is returned.
     */
    private void reportTeamMatchEvent(Activity activity) {
        Log.i(TAG, "reportTeamMatchEvent");
        Map<String, Object> eventParams = new HashMap<>();
        eventParams.put(KEY_TEAMMATCH, 1);
        AppsFlyerLib.getInstance().trackEvent(activity, EVENT_SOCIAL, eventParams);
    }
}
