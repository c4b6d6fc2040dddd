/*
 * One lazily created instance wraps the Facebook calls; each takes an FBCallback and answers from
 * inside the callback the Facebook call is given, so results arrive later. Login chains two calls:
 * the granted token feeds a request for the user's own profile, and only that second answer
 * reaches the caller. Results are packed into Bundles under fixed keys, with missing JSON fields
 * given as empty strings by optString. The friends listing uses the current access token rather
 * than one passed in.
 */
package com.lanrato.riversdk.functions.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.GraphRequest;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;
import com.lanrato.riversdk.core.model.SDKInformation;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Facebook for the SDK: login (with the user's profile), share, friends, invites and the purchase
 * event.
 */
public class FacebookWrapper {

    /**
     * volatile, so the unlocked null check in getInstance never sees a partly built object.
     */
    private static volatile FacebookWrapper instance;

    public static FacebookWrapper getInstance() {
        if (instance == null) {
            // The second check inside the lock stops two threads that both saw null from creating
            // two instances.
            synchronized (FacebookWrapper.class) {
                if (instance == null) {
                    instance = new FacebookWrapper();
                }
            }
        }
        return instance;
    }

    private FacebookWrapper() {
    }

    /**
     * Gives "accessToken", "businessToken", "fbid" and "name" of the signed-in user.
     */
    public void facebookLogin(Activity activity, boolean withFriends, int loginBehavior, final FBCallback<Bundle> callback) {
        // The app id is read from the SDK config map under FACEBOOK_APP_ID for each login.
        String appId = SDKInformation.getInstance().getSdkConfigMap().getStringData("FACEBOOK_APP_ID");
        LoginManager.getInstance().logIn(activity, appId, new FacebookCallback<AccessToken>() {
            @Override
            public void onSuccess(final AccessToken accessToken) {
                // The profile request uses the token just granted, so its answer describes the
                // account that logged in.
                GraphRequest.requestMe(accessToken, new FacebookCallback<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject me) {
                        Bundle data = new Bundle();
                        // Each of the four keys is always put; optString gives an empty string for
                        // any field the profile lacks.
                        data.putString("accessToken", accessToken.getToken());
                        data.putString("businessToken", me.optString("token_for_business"));
                        data.putString("fbid", me.optString("id"));
                        data.putString("name", me.optString("name"));
                        callback.onSuccess(data);
                    }
                });
            }
        });
    }

    public void logoutByFB() {
        LoginManager.getInstance().logOut();
    }

    /**
     * Login and share answer through their callbacks, not through an activity result, so there is
     * nothing to handle here.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Shares the link; gives the post id.
     */
    public void facebookShare(Activity activity, String title, String description, String imageUrl, String linkUrl,
            final FBCallback<String> callback) {
        // Only the link is passed to the dialog; the post id from its answer goes to the caller
        // unchanged.
        ShareDialog.show(linkUrl, new FacebookCallback<String>() {
            @Override
            public void onSuccess(String postId) {
                callback.onSuccess(postId);
            }
        });
    }

    public void messengerShare(Activity activity, String linkUrl, final FBCallback<String> callback) {
        // Goes through the same dialog as facebookShare, with the link as the only content given.
        facebookShare(activity, "", "", "", linkUrl, callback);
    }

    /**
     * Shares the photo file; gives "postId".
     */
    public void facebookSharePhoto(Activity activity, String imagePath, final FBCallback<Bundle> callback) {
        // The image path goes to the same dialog call as a link does; the post id comes back
        // wrapped in a Bundle rather than bare.
        ShareDialog.show(imagePath, new FacebookCallback<String>() {
            @Override
            public void onSuccess(String postId) {
                Bundle data = new Bundle();
                data.putString("postId", postId);
                callback.onSuccess(data);
            }
        });
    }

    /**
     * Gives one bundle per friend of the signed-in user who plays the game: "fbid", "name",
     * "picture", "inviteToken".
     */
    public void facebookGetInGameFriendsInfo(final FBCallback<Bundle[]> callback) {
        // Uses whatever token the current session holds, set by an earlier login.
        GraphRequest.requestMyFriends(AccessToken.getCurrentAccessToken(), new FacebookCallback<JSONArray>() {
            @Override
            public void onSuccess(JSONArray friends) {
                // One slot per array entry, in reply order: e.g. a reply with 3 friends gives
                // Bundle[3], an empty array an empty one.
                Bundle[] bundles = new Bundle[friends.length()];
                for (int i = 0; i < bundles.length; i++) {
                    JSONObject friend = friends.optJSONObject(i);
                    bundles[i] = new Bundle();
                    bundles[i].putString("fbid", friend.optString("id"));
                    bundles[i].putString("name", friend.optString("name"));
                    bundles[i].putString("picture", friend.optString("picture"));
                    bundles[i].putString("inviteToken", friend.optString("invite_token"));
                }
                callback.onSuccess(bundles);
            }
        });
    }

    /**
     * Sends a game request to the recipients; gives their ids as "friendsId".
     */
    public void facebookInviteFriends(Activity activity, String message, String title, List<String> recipients,
            final FBCallback<Bundle> callback) {
        GameRequestDialog.show(message, title, recipients, new FacebookCallback<List<String>>() {
            @Override
            public void onSuccess(List<String> sentTo) {
                Bundle data = new Bundle();
                // Copied because a Bundle stores string lists only as ArrayList.
                data.putStringArrayList("friendsId", new ArrayList<>(sentTo));
                callback.onSuccess(data);
            }
        });
    }

    public void logPurchaseEvent(Context context) {
        // Logs only the event name, with no amount, currency or parameters.
        AppEventsLogger.newLogger(context).logEvent("fb_mobile_purchase");
    }

    /**
     * Three outcomes for a caller: a result, a failure with code and message, or a cancel.
     */
    public interface FBCallback<T> {
        void onSuccess(T result);

        void onFailed(int code, String msg);

        void onCancel();
    }
}
