package com.lanrato.riversdk.core.presenter;

import android.app.Activity;

/**
 * Business side of the methods a web page calls through the injected JS object.
 */
public abstract class IJSBusinessPresenter {

    /**
     * Closes the web page: the activity is the one showing it.
     */
    public void closeWebView(Activity activity) {
        activity.finish();
    }

    /**
     * Hands a result back to the page: the JS function name and its JSON argument.
     */
    public interface BusinessCallback {
        void onFinished(String callbackMethod, String jsParams);
    }
}
