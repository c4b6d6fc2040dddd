/*
 * Turns the launching intent's extras into a DataBundle, builds the content view from them and
 * makes it the whole screen, then passes each lifecycle step, the back key and activity results on
 * to it. The WEBVIEW callback is looked up again at dismissal rather than kept from the show.
 * Every forwarding method uses mContentView without a null check, so it must have been built in
 * onCreate.
 */
package com.lanrato.riversdk.core.webveiew;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.lanrato.riversdk.common.utils.ReflectUtil;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.core.activity.BaseActivity;
import com.lanrato.riversdk.core.callback.BaseCallback;
import com.lanrato.riversdk.core.callback.SDKCallbackInstance;
import com.lanrato.riversdk.core.callback.ShowViewCallback;
import com.lanrato.riversdk.core.model.DataBundle;
import com.lanrato.riversdk.core.webveiew.view.DefaultWebContentView;

/**
 * Shows a web page in the content view named by CONTENT_VIEW_PATH (DefaultWebContentView when
 * none), built from the intent's extras, and tells the WEBVIEW ShowViewCallback when the page is
 * shown and when it is closed.
 */
public class WebViewActivity extends BaseActivity {

    /**
     * Extra keys also read by DefaultWebContentView: the page address, the class names of the
     * content view, the injected JS object and the extend view, and the name the JS object gets in
     * the page.
     */
    public static final String URL = "URL";
    public static final String CONTENT_VIEW_PATH = "CONTENT_VIEW_PATH";
    public static final String JS_METHOD_CLASS_PATH = "JS_METHOD_CLASS_PATH";
    public static final String INJECT_OBJECT_NAME = "INJECT_OBJECT_NAME";
    public static final String EXTEND_VIEW_PATH = "EXTEND_VIEW_PATH";

    private DefaultWebContentView mContentView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since a window feature can't be requested once content
        // has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        DataBundle dataBundle = new DataBundle(getIntent().getExtras());
        String contentViewPath = getIntent().getStringExtra(CONTENT_VIEW_PATH);
        if (StringVerifyUtil.isNotEmpty(contentViewPath)) {
            // The named class has to be DefaultWebContentView or a subclass with an (Activity,
            // DataBundle) constructor; any other class fails this cast.
            mContentView = (DefaultWebContentView) ReflectUtil.getObject(contentViewPath,
                    new Class[]{Activity.class, DataBundle.class}, new Object[]{this, dataBundle});
        } else {
            mContentView = new DefaultWebContentView(this, dataBundle);
        }
        // The view is attached first and filled afterwards: its onCreate adds the web view and
        // starts loading the URL.
        setContentView(mContentView);
        mContentView.onCreate(this);

        ShowViewCallback callback = getShowViewCallback();
        if (callback != null) {
            callback.onViewShow();
        }
    }

    public DefaultWebContentView getContentView() {
        return mContentView;
    }

    private static ShowViewCallback getShowViewCallback() {
        BaseCallback callback = SDKCallbackInstance.getInstance().getCallback(SDKCallbackInstance.SDKCallbackType.WEBVIEW);
        // Gives null both when nothing is registered for WEBVIEW and when the registered callback
        // is another kind, so callers need only the null check.
        return callback instanceof ShowViewCallback ? (ShowViewCallback) callback : null;
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the content view alone decides between going back in the page
        // history and finishing.
        mContentView.onBackPressed();
    }

    @Override
    protected void onStart() {
        super.onStart();
        mContentView.onStart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mContentView.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mContentView.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        mContentView.onStop(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        mContentView.onRestart(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mContentView.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The dismiss callback comes last, after the extend view has been torn down.
        mContentView.onDestroy(this);
        ShowViewCallback callback = getShowViewCallback();
        if (callback != null) {
            callback.onViewDismiss();
        }
    }
}
