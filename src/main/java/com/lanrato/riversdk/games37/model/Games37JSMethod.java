/*
 * Bridges calls from a WebView page's JavaScript to Games37JSPresenter. Each method first checks
 * that an activity is attached, then posts the presenter call onto that activity's UI thread with
 * runOnUiThread. setPurchaseInfo must run before the page starts an in-app purchase, because that
 * call passes the stored field to the presenter as it is. Methods that take a JSON string forward
 * it unchanged. Where the presenter answers through a BusinessCallback, the reply goes back into
 * the page through the inherited invokeJSMethod, using the callback name the presenter read from
 * the JSON.
 */
package com.lanrato.riversdk.games37.model;

import android.webkit.JavascriptInterface;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.presenter.IJSBusinessPresenter;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.webveiew.model.SDKJSMethod;
import com.lanrato.riversdk.games37.presenter.Games37JSPresenter;

/**
 * 提供给webView中的JS（Java Script）调用的方法类
 * <p/>
 * 注意：方法需要用注解，来表明Java方法可调用的调用JS，需要添加注解
 */
public class Games37JSMethod extends SDKJSMethod {

    public static final String TAG = "Games37JSMethod";
    //webView Presenter

    private Games37JSPresenter mPresenter = new Games37JSPresenter();
    /**
     * Read only when RvSDKInAppPurchase runs. If setPurchaseInfo was never called it is null; the
     * presenter then logs "null" and still passes it to the purchase flow.
     */
    private PurchaseInfo purchaseInfo;

    public void setPurchaseInfo(PurchaseInfo purchaseInfo) {
        this.purchaseInfo = purchaseInfo;
    }

    /**
     * 应用内支付
     */
    @JavascriptInterface
    public void RvSDKInAppPurchase() {
        LogHelper.i(TAG, "-----------RvSDKInAppPurchase---------");
        // When no activity is attached the request is dropped without a word, and the page gets no
        // reply.
        if (getActivity() != null) {
            // Android runs JavaScript interface methods on a WebView background thread, so
            // presenter work that starts activities or touches views is posted to the UI thread.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mPresenter.RvSDKInAppPurchase(getActivity(), purchaseInfo);
                }
            });
        }
    }

    /**
     * 第三方支付
     */
    @JavascriptInterface
    public void RvSDKOtherPay() {
        LogHelper.i(TAG, "-----------RvSDKOtherPay---------");
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mPresenter.openThirdPayment(getActivity());
                }
            });
        }
    }

    /**
     * 返回游戏
     */
    @JavascriptInterface
    public void RvSDKBackToGame() {
        LogHelper.i(TAG, "-----------RvSDKBackToGame---------");
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Takes the same close path as closeWebview; only the log line differs.
                    mPresenter.closeWebView(getActivity());
                }
            });
        }
    }

    /**
     * 关闭webview
     */
    @JavascriptInterface
    public void closeWebview() {
        if (getActivity() != null && mPresenter != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mPresenter.closeWebView(getActivity());
                }
            });
        }
    }

    /**
     * 初始化绑定页面
     *
     * @param jsonParams 参数（callback）
     */
    public void initPageInfo(final String jsonParams) {
        if (getActivity() != null && mPresenter != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The presenter builds the page data and calls onFinished before it returns,
                    // so the reply reaches the page while still on the UI thread. If the
                    // parameters are empty or not valid JSON, no reply is sent.
                    mPresenter.initPageInfo(getActivity(), jsonParams, new IJSBusinessPresenter.BusinessCallback() {
                        @Override
                        public void onFinished(String callbackMethod, String jsParams) {
                            invokeJSMethod(callbackMethod, jsParams);
                        }
                    });
                }
            });
        }
    }

    /**
     * 绑定账号
     *
     * @param jsonParams
     */
    public void bindAccount(final String jsonParams) {
        if (getActivity() != null && mPresenter != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The reply is sent only when the bind flow reports back. If the parameters
                    // are malformed or lack "type", the page never hears back.
                    mPresenter.bindAccount(getActivity(), jsonParams, new IJSBusinessPresenter.BusinessCallback() {
                        @Override
                        public void onFinished(String callbackMethod, String jsParams) {
                            invokeJSMethod(callbackMethod, jsParams);
                        }
                    });
                }
            });
        }
    }

    /**
     * 打开客服浏览器
     *
     * @param jsonParams 参数（包含客服中心URL）
     */
    public void openBrowser(final String jsonParams) {
        if (getActivity() != null && mPresenter != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // No callback is passed, so the presenter only opens the browser and nothing
                    // is returned to the page.
                    mPresenter.openBrowser(getActivity(), jsonParams);
                }
            });
        }
    }

    /**
     * 切换账号
     *
     * @param jsonParams
     */
    public void switchAccount(final String jsonParams) {
        if (getActivity() != null && mPresenter != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // On success the presenter also tells the game about the switch and finishes
                    // the WebView activity after this callback has run.
                    mPresenter.switchAccount(getActivity(), jsonParams, new IJSBusinessPresenter.BusinessCallback() {
                        @Override
                        public void onFinished(String callbackMethod, String jsParams) {
                            LogHelper.i(TAG, "switchAccount result=" + jsParams);
                            invokeJSMethod(callbackMethod, jsParams);
                        }
                    });
                }
            });
        }
    }
}
