package com.lanrato.riversdk.core.callback;

import java.util.Map;

/**
 * The game's callback: a code (1 for success) and a map of result values, "msg" among them.
 */
public abstract class SDKCallback implements BaseCallback {

    @Override
    public abstract void onResult(int code, Map<String, String> result);
}
