package com.lanrato.riversdk.core.webveiew.view;

import android.app.Activity;
import android.view.View;

import com.lanrato.riversdk.core.view.IView;
import com.lanrato.riversdk.core.webveiew.SDKWebView;

/**
 * View laid over the web page (e.g. a toolbar) that acts on the web view and can be shown or
 * hidden.
 */
public abstract class IExtendView extends IView implements View.OnClickListener {

    protected SDKWebView mSDKWebview;

    /**
     * When true, show() keeps the view hidden.
     */
    protected boolean isNeverShow;

    public IExtendView(Activity activity, SDKWebView webView) {
        super(activity, null);
        mSDKWebview = webView;
    }

    public abstract void show();

    public abstract void hide();
}
