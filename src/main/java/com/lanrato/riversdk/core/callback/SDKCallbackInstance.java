package com.lanrato.riversdk.core.callback;

import java.util.EnumMap;
import java.util.Map;

/**
 * Keeps the latest callback of each type, for the screens that answer it later: the purchase
 * views (PURCHASE), the account page's account switch (SWITCH) and the web view (WEBVIEW).
 */
public class SDKCallbackInstance {

    public enum SDKCallbackType {
        PURCHASE, SWITCH, WEBVIEW
    }

    private static volatile SDKCallbackInstance instance;

    private final Map<SDKCallbackType, BaseCallback> mCallbacks = new EnumMap<>(SDKCallbackType.class);

    private SDKCallbackInstance() {
    }

    public static SDKCallbackInstance getInstance() {
        if (instance == null) {
            synchronized (SDKCallbackInstance.class) {
                if (instance == null) {
                    instance = new SDKCallbackInstance();
                }
            }
        }
        return instance;
    }

    /**
     * Replaces the callback held for the type.
     */
    public synchronized void setCallback(SDKCallbackType type, BaseCallback callback) {
        mCallbacks.put(type, callback);
    }

    /**
     * The callback held for the type, or null.
     */
    public synchronized BaseCallback getCallback(SDKCallbackType type) {
        return mCallbacks.get(type);
    }
}
