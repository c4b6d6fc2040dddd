package com.lanrato.riversdk.core.webveiew.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * The kinds of web page the SDK opens, URL building and the system browser.
 */
public class WebViewUtil {

    public enum WebType {
        FAQ, RECHARGE, SELECT_RECHARGE, BBS, ACCOUNT, NOTIFICATION_FUNCTION
    }

    /**
     * Appends the params as a URL-encoded query, e.g. ("https://a.example/p", {k: "x y"}) gives
     * "https://a.example/p?k=x+y".
     */
    public static String parseMap2URL(String url, Map<String, Object> params) {
        StringBuilder builder = new StringBuilder(url);
        char separator = '?';
        try {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                builder.append(separator).append(entry.getKey()).append('=')
                        .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
                separator = '&';
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return builder.toString();
    }

    public static void openBrowser(Activity activity, String url) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
