// Stand-in for Facebook Graph API requests (com.facebook.GraphRequest): the signed-in user's
// profile, built from the token, and the user's friends, of whom the stand-in knows none.
// Answers come on the main looper.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class GraphRequest {

    /** Answers {"id", "name", "token_for_business"} of the token's user. */
    public static void requestMe(AccessToken token, final FacebookCallback<JSONObject> callback) {
        Map<String, String> fields = new HashMap<>();
        fields.put("id", token.getUserId());
        fields.put("name", "Facebook user " + token.getUserId());
        fields.put("token_for_business", UUID.nameUUIDFromBytes(("business/" + token.getUserId()).getBytes()).toString());
        final JSONObject me = new JSONObject(fields);
        new Handler(Looper.getMainLooper()).post(() -> callback.onSuccess(me));
    }

    public static void requestMyFriends(AccessToken token, final FacebookCallback<JSONArray> callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onSuccess(new JSONArray()));
    }
}
