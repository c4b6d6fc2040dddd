package com.lanrato.riversdk.core.webveiew;

import android.app.Activity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The SDK's web view: JavaScript on, links open inside it, and the toolbar's page actions.
 */
public class SDKWebView extends WebView {

    private Activity mActivity;

    public SDKWebView(Activity activity) {
        super(activity);
        mActivity = activity;
        getSettings().setJavaScriptEnabled(true);
        setWebViewClient(new WebViewClient());
    }

    public void goBackPage() {
        goBack();
    }

    public void goForwardPage() {
        goForward();
    }

    public void reloadPage() {
        reload();
    }

    /**
     * Closes the activity showing the page.
     */
    public void closePage() {
        mActivity.finish();
    }
}
