/*
 * Checks for null or empty text using TextUtils.isEmpty. Text made only of whitespace counts as
 * not empty.
 */
package com.lanrato.riversdk.common.utils;

import android.text.TextUtils;

public class StringVerifyUtil {

    /**
     * True for null or "".
     */
    public static boolean isEmpty(String text) {
        return TextUtils.isEmpty(text);
    }

    public static boolean isNotEmpty(String text) {
        return !TextUtils.isEmpty(text);
    }
}
