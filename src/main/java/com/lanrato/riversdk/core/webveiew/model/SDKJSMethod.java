package com.lanrato.riversdk.core.webveiew.model;

import android.app.Activity;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.lanrato.riversdk.common.log.LogHelper;

/**
 * Base of the object injected into the web page. Annotated methods of a subclass are called by
 * the page directly; its other public methods taking one JSON string are reached through
 * callSDKMethod.
 */
public abstract class SDKJSMethod {

    private static final String TAG = "SDKJSMethod";

    private Activity mActivity;
    private WebView mWebView;

    /**
     * Binds this object to the activity and the web view it is injected into.
     */
    public void attach(Activity activity, WebView webView) {
        mActivity = activity;
        mWebView = webView;
    }

    public Activity getActivity() {
        return mActivity;
    }

    /**
     * Calls the page's JS function with the JSON text as its argument, e.g. onBind({"result":"1"}).
     */
    public void invokeJSMethod(String method, String jsonParams) {
        mWebView.loadUrl("javascript:" + method + "(" + jsonParams + ")");
    }

    /**
     * Page entry for the public methods that take one JSON string, e.g.
     * sdkCtrl.callSDKMethod("bindAccount", '{"type":"gp","callback":"onBind"}').
     */
    @JavascriptInterface
    public void callSDKMethod(String methodName, String jsonParams) {
        try {
            getClass().getMethod(methodName, String.class).invoke(this, jsonParams);
        } catch (Exception e) {
            LogHelper.e(TAG, "callSDKMethod " + methodName + " failed: " + e);
        }
    }
}
