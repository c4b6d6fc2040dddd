/*
 * Reads and writes single string, int and boolean values in a named SharedPreferences file that is
 * private to the app.
 */
package com.lanrato.riversdk.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Values kept in the named SharedPreferences file of the application.
 */
public class ApplicationPrefUtils {

    private static SharedPreferences prefs(Context context, String spName) {
        // Each call looks the file up by name. A getter returns defValue when the key has never
        // been written.
        return context.getSharedPreferences(spName, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String spName, String key, String defValue) {
        return prefs(context, spName).getString(key, defValue);
    }

    public static void setString(Context context, String spName, String key, String value) {
        // apply writes to disk in the background, but the new value is already visible to the next
        // get in this process.
        prefs(context, spName).edit().putString(key, value).apply();
    }

    public static int getInt(Context context, String spName, String key, int defValue) {
        return prefs(context, spName).getInt(key, defValue);
    }

    public static void setInt(Context context, String spName, String key, int value) {
        prefs(context, spName).edit().putInt(key, value).apply();
    }

    public static boolean getBoolean(Context context, String spName, String key, boolean defValue) {
        return prefs(context, spName).getBoolean(key, defValue);
    }

    public static void setBoolean(Context context, String spName, String key, boolean value) {
        prefs(context, spName).edit().putBoolean(key, value).apply();
    }
}
