/*
 * onCreate builds the page in a fixed order: a full-size SDKWebView, then, when their class names
 * are present, a JS object made with no arguments, attached and injected under INJECT_OBJECT_NAME,
 * and an extend view made with the activity and the web view. Scroll changes of the web view are
 * turned into onScrollDown and onScrollUp calls. Lifecycle calls and activity results forwarded by
 * WebViewActivity reach only the extend view and do nothing when none was configured.
 */
package com.lanrato.riversdk.core.webveiew.view;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.lanrato.riversdk.common.utils.ReflectUtil;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.core.model.DataBundle;
import com.lanrato.riversdk.core.view.IView;
import com.lanrato.riversdk.core.webveiew.SDKWebView;
import com.lanrato.riversdk.core.webveiew.WebViewActivity;
import com.lanrato.riversdk.core.webveiew.model.SDKJSMethod;

/**
 * Content of WebViewActivity: the web view loading the URL, the JS object injected into it and
 * the extend view over it, each class named in dataBundle (WebViewActivity's keys).
 */
public class DefaultWebContentView extends IView {

    /**
     * Protected so a subclass chosen through CONTENT_VIEW_PATH can read the extras and the objects
     * built from them.
     */
    protected DataBundle dataBundle;
    protected SDKJSMethod sdkJSMethod;
    protected IExtendView extendView;

    /**
     * Null until onCreate runs; onBackPressed depends on it being set.
     */
    private SDKWebView mWebView;

    public DefaultWebContentView(Activity activity, DataBundle dataBundle) {
        super(activity, null);
        this.dataBundle = dataBundle;
    }

    @Override
    public void onCreate(Activity activity) {
        mWebView = new SDKWebView(activity);
        addView(mWebView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        String jsMethodPath = dataBundle.getStringData(WebViewActivity.JS_METHOD_CLASS_PATH);
        if (StringVerifyUtil.isNotEmpty(jsMethodPath)) {
            // The named class must be SDKJSMethod or a subclass with a no-argument constructor to
            // pass this cast.
            sdkJSMethod = (SDKJSMethod) ReflectUtil.getObject(jsMethodPath, new Class[]{}, new Object[]{});
            // attach comes before injection, so the object already holds the activity and web view
            // when the page first calls it.
            sdkJSMethod.attach(activity, mWebView);
            // Injected before the loadUrl at the end of onCreate, so the object is present in the
            // page from its first load.
            mWebView.addJavascriptInterface(sdkJSMethod, dataBundle.getStringData(WebViewActivity.INJECT_OBJECT_NAME));
        }

        String extendViewPath = dataBundle.getStringData(WebViewActivity.EXTEND_VIEW_PATH);
        if (StringVerifyUtil.isNotEmpty(extendViewPath)) {
            extendView = (IExtendView) ReflectUtil.getObject(extendViewPath,
                    new Class[]{Activity.class, SDKWebView.class}, new Object[]{activity, mWebView});
            // Added after the web view, so it is drawn over it.
            addView(extendView);
            extendView.onCreate(activity);
        }

        // Reading on down the page calls onScrollDown, going back up calls onScrollUp.
        mWebView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // E.g. scrollY 400 after 250 calls onScrollDown, 250 after 400 calls onScrollUp;
                // equal values, as in a purely sideways scroll, call neither.
                if (scrollY > oldScrollY) {
                    onScrollDown();
                } else if (scrollY < oldScrollY) {
                    onScrollUp();
                }
            }
        });

        mWebView.loadUrl(dataBundle.getStringData(WebViewActivity.URL));
    }

    /**
     * Does nothing here; a subclass can override it and onScrollUp to react to the reading
     * direction.
     */
    public void onScrollDown() {
    }

    public void onScrollUp() {
    }

    public Activity getActivity() {
        return mActivity;
    }

    public SDKJSMethod getSdkJSMethod() {
        return sdkJSMethod;
    }

    public IExtendView getExtendView() {
        return extendView;
    }

    /**
     * Goes back in the page history, or closes the page at its first entry.
     */
    @Override
    public void onBackPressed() {
        // canGoBack is false on the first history entry, so a back press there finishes the
        // activity instead of leaving a blank view.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            mActivity.finish();
        }
    }

    @Override
    public void onStart(Activity activity) {
        // extendView stays null when EXTEND_VIEW_PATH was empty, which is why every forwarding
        // method checks it.
        if (extendView != null) {
            extendView.onStart(activity);
        }
    }

    @Override
    public void onResume(Activity activity) {
        if (extendView != null) {
            extendView.onResume(activity);
        }
    }

    @Override
    public void onPause(Activity activity) {
        if (extendView != null) {
            extendView.onPause(activity);
        }
    }

    @Override
    public void onStop(Activity activity) {
        if (extendView != null) {
            extendView.onStop(activity);
        }
    }

    @Override
    public void onDestroy(Activity activity) {
        if (extendView != null) {
            extendView.onDestroy(activity);
        }
    }

    @Override
    public void onRestart(Activity activity) {
        if (extendView != null) {
            extendView.onRestart(activity);
        }
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (extendView != null) {
            extendView.onActivityResult(activity, requestCode, resultCode, data);
        }
    }
}
