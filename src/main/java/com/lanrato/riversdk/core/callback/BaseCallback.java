package com.lanrato.riversdk.core.callback;

import java.util.Map;

/**
 * A callback the SDK keeps for the game (see SDKCallbackInstance).
 */
public interface BaseCallback {

    void onResult(int code, Map<String, String> result);
}
