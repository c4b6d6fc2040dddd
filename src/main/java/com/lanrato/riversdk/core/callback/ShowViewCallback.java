package com.lanrato.riversdk.core.callback;

import java.util.Map;

/**
 * Told when an SDK view is shown and when it is dismissed.
 */
public abstract class ShowViewCallback implements BaseCallback {

    public abstract void onViewShow();

    public abstract void onViewDismiss();

    /**
     * A view callback has no result to take.
     */
    @Override
    public void onResult(int code, Map<String, String> result) {
    }
}
