package com.lanrato.riversdk.common.utils;

import com.lanrato.riversdk.common.log.LogHelper;

public class ReflectUtil {
    private static final String TAG = "ReflectUtil";

    /**
     * A new instance of the named class, made with its public constructor taking the given
     * parameter types. Returns null, logged, when the class or constructor cannot be used.
     */
    public static Object getObject(String classPath, Class<?>[] paramTypes, Object[] params) {
        try {
            return Class.forName(classPath).getConstructor(paramTypes).newInstance(params);
        } catch (Exception e) {
            LogHelper.e(TAG, "getObject " + classPath + " failed: " + e);
            return null;
        }
    }
}
