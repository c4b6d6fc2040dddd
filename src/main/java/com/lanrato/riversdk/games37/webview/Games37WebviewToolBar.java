/*
 * Toolbar extend view, built from the d1_sdk_webview_tool_bar layout, that has four image buttons.
 * Each button forwards to one SDKWebView action: back, forward, reload or close. The toolbar is
 * anchored to the bottom at full width and wraps its own height. show and hide are the methods the
 * web content code calls on keyboard and scroll events. The lifecycle callbacks do nothing.
 */
package com.lanrato.riversdk.games37.webview;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.webveiew.SDKWebView;
import com.lanrato.riversdk.core.webveiew.view.IExtendView;

public class Games37WebviewToolBar extends IExtendView {

    /**
     * Log tag built from the simple class name.
     */
    private static final String TAG = Games37WebviewToolBar.class.getSimpleName();

    private ImageView mIvBackward;
    private ImageView mIvForward;
    private ImageView mIvReload;
    private ImageView mIvClose;

    public Games37WebviewToolBar(Activity activity, SDKWebView view) {
        super(activity, view);

        init(activity);
    }

    private void init(Activity activity) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        // Inflated with no parent, so the layout's root parameters are not applied. The toolbar's
        // own parameters are set below instead.
        View rootView = inflater.inflate(ResourceUtils.getLayoutId(activity, "d1_sdk_webview_tool_bar"), null);

        mIvBackward = (ImageView) rootView.findViewById(ResourceUtils.getResourceId(activity, "iv_backward"));
        mIvForward = (ImageView) rootView.findViewById(ResourceUtils.getResourceId(activity, "iv_forward"));
        mIvReload = (ImageView) rootView.findViewById(ResourceUtils.getResourceId(activity, "iv_reload"));
        mIvClose = (ImageView) rootView.findViewById(ResourceUtils.getResourceId(activity, "iv_close"));

        // This view is the listener for all four buttons, and onClick tells them apart by
        // reference.
        mIvBackward.setOnClickListener(this);
        mIvForward.setOnClickListener(this);
        mIvReload.setOnClickListener(this);
        mIvClose.setOnClickListener(this);

        addView(rootView);

        // BOTTOM gravity takes effect when the parent is a FrameLayout, which pins the bar to the
        // bottom edge.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.BOTTOM;

        setLayoutParams(params);
    }

    @Override
    public void onClick(View v) {
        // A click with no web view only logs a warning and does nothing.
        if (null != mSDKWebview) {
            // Compared against the stored ImageView instances, so a view without a matching branch
            // falls through silently.
            if (v.equals(mIvBackward)) {
                //返回
                LogHelper.w(TAG, "onClick goBackPage");
                mSDKWebview.goBackPage();

            } else if (v.equals(mIvForward)) {
                //前进
                LogHelper.w(TAG, "onClick goForwardPage");
                mSDKWebview.goForwardPage();
            } else if (v.equals(mIvReload)) {
                //刷新
                LogHelper.w(TAG, "onClick reloadPage");
                mSDKWebview.reloadPage();
            } else if (v.equals(mIvClose)) {
                //关闭
                LogHelper.w(TAG, "onClick closePage");
                mSDKWebview.closePage();
            }
        } else {
            LogHelper.w(TAG, "onClick webview is null!");
        }
    }

    @Override
    public void show() {
        // When isNeverShow is set, show behaves like hide, so the toolbar cannot become visible.
        if (isNeverShow) {
            hide();
        } else {
            LogHelper.i(TAG, "webview toolbar show");
            setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void hide() {
        LogHelper.i(TAG, "webview toolbar hide");
        // GONE rather than INVISIBLE, so the hidden bar frees its layout space for the page.
        setVisibility(View.GONE);
    }

    /**
     * The lifecycle hooks are empty because the toolbar keeps no state that needs them.
     */
    @Override
    public void onCreate(Activity activity) {

    }

    @Override
    public void onResume(Activity activity) {

    }

    @Override
    public void onPause(Activity activity) {

    }

    @Override
    public void onStart(Activity activity) {

    }

    @Override
    public void onStop(Activity activity) {

    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int result, Intent data) {

    }

    @Override
    public void onDestroy(Activity activity) {

    }

    @Override
    public void onRestart(Activity activity) {

    }
}
