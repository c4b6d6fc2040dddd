/*
 * Shows a pulsing loading image while a Huawei purchase presenter runs one purchase, then reports
 * the outcome to the globally registered purchase SDKCallback and closes the host activity. The
 * constructor installs the presenter into the inherited mPresenter. onCreate inflates the layout
 * and starts the animation before calling purchase, and onDestroy cancels the animation. The
 * purchase data comes from the serializable "PURCHASEINFO" entry of the bundle given to the
 * constructor. Success, failure and error each end by finishing the activity if it is still valid.
 */
package com.lanrato.riversdk.games37.purchase.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.callback.SDKCallbackInstance;
import com.lanrato.riversdk.core.purchase.huawei.view.HuaweiPurchaseView;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.presenter.BasePurchasePresenter;
import com.lanrato.riversdk.games37.purchase.presenter.Games37HwPurchasePresenterImpl;

import java.util.HashMap;
import java.util.Map;

public class Games37HuaweiPurchaseView extends HuaweiPurchaseView {
    public static final String TAG = "Games37PurchaseView";

    private AnimatorSet animatorSet;

    public Games37HuaweiPurchaseView(Activity activity, Bundle bundle) {
        super(activity, bundle);
        // Assigned after super(...) returns, so each later startPurchase call made from purchase
        // goes to this implementation.
        mPresenter = new Games37HwPurchasePresenterImpl();
    }

    @Override
    public void onCreate(final Activity activity) {
        // The superclass runs first. initView then inflates into this view and starts the
        // animation before the purchase begins, so the loading image shows while the presenter
        // works.
        super.onCreate(activity);

        initView(activity);

        purchase(activity);
    }

    private void initView(Activity activity) {
        inflate(activity, ResourceUtils.getLayoutId(activity, "d1_sdk_activity_huaweipay"), this);
        ImageView loadingImgView = (ImageView)findViewById(ResourceUtils.getResourceId(activity,
                "iv_pay_loading"));
        animatorSet = new AnimatorSet();
        // Fades alpha from 1 to 0 and back, 800 ms each way, and repeats until onDestroy.
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(loadingImgView, "alpha", 1.0f, 0.0f);
        alphaAnimator.setRepeatMode(ValueAnimator.REVERSE);
        alphaAnimator.setRepeatCount(ValueAnimator.INFINITE);
        animatorSet.play(alphaAnimator);
        animatorSet.setDuration(800);
        animatorSet.start();
    }

    @Override
    public void onDestroy(Activity activity) {
        super.onDestroy(activity);
        // Stops the infinitely repeating animator, which would otherwise keep running after the
        // view is gone; animatorSet exists only once initView has run.
        animatorSet.cancel();
    }

    private void purchase(final Activity activity) {
        // Fetched once and captured by the anonymous callback. It may be null, and callbackError
        // and onSuccess both check for that before reporting.
        final SDKCallback purchaseCallback = (SDKCallback) SDKCallbackInstance.getInstance().getCallback(SDKCallbackInstance.SDKCallbackType.PURCHASE);
        PurchaseInfo purchaseInfo = null;
        // A missing entry leaves purchaseInfo null, and that null is passed to startPurchase
        // unchanged.
        if (mBundle.getSerializable("PURCHASEINFO") != null) {
            purchaseInfo = (PurchaseInfo) mBundle.getSerializable("PURCHASEINFO");
        }
        if (mPresenter != null) {
            mPresenter.startPurchase(activity, purchaseInfo, new BasePurchasePresenter.PurchaseCallback() {
                @Override
                public void onFailure(int errCode, String errMsg) {
                    callbackError(errCode, errMsg, purchaseCallback);
                    if (CommonUtils.isValidActivity(activity)) {
                        activity.finish();
                    }
                }

                @Override
                public void onError(int errCode, String errMsg, Map<String, Object> map) {
                    callbackError(errCode, errMsg, purchaseCallback);
                    if (CommonUtils.isValidActivity(activity)) {
                        activity.finish();
                    }                }

                @Override
                public void onSuccess(Map<String, Object> map) {
                    // Only productId is reported, and an absent value becomes the empty string.
                    // For example, map {productId=42} yields {productId="42"} with result code 1.
                    Map<String, String> purchaseResultParam = new HashMap();
                    Object productId = map.get("productId");
                    if (productId != null) {
                        purchaseResultParam.put("productId", productId.toString());
                    } else {
                        purchaseResultParam.put("productId", "");
                    }
                    if (purchaseCallback != null) {
                        purchaseCallback.onResult(1, purchaseResultParam);
                    }
                    if (CommonUtils.isValidActivity(activity)) {
                        activity.finish();
                    }
                }
            });
        }
    }

    /**
     * Logs code and message together, e.g. code 3 with "cancelled" logs "[ code = 3 ] cancelled".
     * It then forwards the raw error code as the result code, with only the message under "msg".
     * Nothing is logged or sent when no callback is registered.
     */
    private void callbackError(int errCode, String errMsg, SDKCallback callback) {
        if (callback != null) {
            String msg = "[ code = " + errCode + " ] " + errMsg;
            LogHelper.w(TAG, "purchase onFailure msg = " + msg);
            Map<String, String> purchaseResultParam = new HashMap();
            purchaseResultParam.put("msg", errMsg);
            callback.onResult(errCode, purchaseResultParam);
        }
    }

}
