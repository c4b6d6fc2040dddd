/*
 * Shows a pulsing loading image while a purchase presenter runs and reports results to the
 * registered purchase SDKCallback. It reads an optional "GOOGLE_API_KEY" string and a serializable
 * "PURCHASEINFO" from the constructor's bundle. An error that carries a data map is not final: it
 * hides this view and hands the map, with this view, to the presenter's doResupply. Success
 * results may arrive more than once, and the activity finishes only after the one flagged as last,
 * or when no flag is given. The contact-service action opens the FAQ web page.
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
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.presenter.BasePurchasePresenter;
import com.lanrato.riversdk.core.purchase.view.PurchaseView;
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil;
import com.lanrato.riversdk.games37.purchase.presenter.Games37PurchasePresenterImpl;
import com.lanrato.riversdk.games37.utils.Games37WebViewUtils;

import java.util.HashMap;
import java.util.Map;

public class Games37PurchaseView extends PurchaseView {
    public static final String TAG = "Games37PurchaseView";

    private AnimatorSet animatorSet;

    public Games37PurchaseView(Activity activity, Bundle bundle) {
        super(activity, bundle);
        // Assigned after super(...) returns, so startPurchase and doResupply both go to this
        // implementation.
        mPresenter = new Games37PurchasePresenterImpl();
    }

    @Override
    public void onCreate(final Activity activity) {
        super.onCreate(activity);

        initView(activity);

        purchase(activity);
    }

    private void initView(Activity activity) {
        inflate(activity, ResourceUtils.getLayoutId(activity, "d1_sdk_activity_googlepay"), this);
        ImageView loadingImgView = (ImageView)findViewById(ResourceUtils.getResourceId(activity,
                "iv_pay_loading"));
        animatorSet = new AnimatorSet();
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(loadingImgView, "alpha", 1.0f, 0.0f);
        alphaAnimator.setRepeatMode(ValueAnimator.REVERSE);
        alphaAnimator.setRepeatCount(ValueAnimator.INFINITE);
        animatorSet.play(alphaAnimator);
        // The set's duration is applied to its child animator, so each fade takes 800 ms and a
        // full out-and-back cycle takes 1600 ms. The infinite repeat keeps it going until
        // onDestroy cancels it.
        animatorSet.setDuration(800);
        animatorSet.start();
    }

    @Override
    public void onDestroy(Activity activity) {
        super.onDestroy(activity);
        animatorSet.cancel();
    }

    private void purchase(final Activity activity) {
        final SDKCallback purchaseCallback = (SDKCallback) SDKCallbackInstance.getInstance().getCallback(SDKCallbackInstance.SDKCallbackType.PURCHASE);

        // Defaults to the empty string when the key is absent; otherwise the stored string is
        // passed to startPurchase as is.
        String googleApiKey = "";
        if(mBundle.containsKey("GOOGLE_API_KEY")) {
            googleApiKey = mBundle.getString("GOOGLE_API_KEY");
        }
        PurchaseInfo purchaseInfo = null;
        if (mBundle.getSerializable("PURCHASEINFO") != null) {
            purchaseInfo = (PurchaseInfo) mBundle.getSerializable("PURCHASEINFO");
        }
        if (mPresenter != null) {
            mPresenter.startPurchase(activity, googleApiKey, purchaseInfo, new BasePurchasePresenter.PurchaseCallback() {
                @Override
                public void onFailure(int errCode, String errMsg) {
                    // The message is logged here, and errorCallback then receives the raw code and
                    // message.
                    String msg = "[ code = " + errCode + " ] " + errMsg;
                    LogHelper.w(TAG, "purchase onFailure msg = " + msg);
                    errorCallback(errCode, errMsg, purchaseCallback);
                    if (CommonUtils.isValidActivity(activity)) {
                        activity.finish();
                    }
                }

                @Override
                public void onError(int errCode, String errMsg, Map<String, Object> map) {
                    // A non-null map switches to the resupply path: the view is hidden and the
                    // activity stays open for doResupply. Only a null map is treated as a final
                    // error that notifies the callback and finishes.
                    if (map != null) {
                        hide();
                        mPresenter.doResupply(activity, map, Games37PurchaseView.this);
                    } else {
                        String msg = "[ code = " + errCode + " ] " + errMsg;
                        LogHelper.w(TAG, "purchase onError msg = " + msg);
                        errorCallback(errCode, errMsg, purchaseCallback);
                        if (CommonUtils.isValidActivity(activity)) {
                            activity.finish();
                        }
                    }
                }

                @Override
                public void onSuccess(Map<String, Object> map) {
                    // With no callback or a null map, nothing is reported and the activity is not
                    // finished here.
                    if (purchaseCallback != null && map != null) {
                        //判断是否是最后一个
                        boolean isLast = true;
                        Object isLastValue = map.get("ISLAST");
                        // The value is cast to boolean, so it must hold a Boolean, and an absent
                        // value counts as last. For example, two results flagged false then true
                        // give two onResult(1, ...) calls and one finish.
                        if (isLastValue != null) {
                            isLast = (boolean)isLastValue;
                        }

                        // Only productId is forwarded, and an absent value becomes the empty
                        // string.
                        Map<String, String> purchaseResultParam = new HashMap();
                        Object productId = map.get("productId");
                        if (productId != null) {
                            purchaseResultParam.put("productId", productId.toString());
                        } else {
                            purchaseResultParam.put("productId", "");
                        }
                        purchaseCallback.onResult(1, purchaseResultParam);
                        if (isLast && CommonUtils.isValidActivity(activity)) {
                            activity.finish();
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onContactService() {
        super.onContactService();
        // After the superclass handling, opens the FAQ page in a web view over the stored
        // activity, with no extra parameters.
        Games37WebViewUtils.openWebView(mActivity, WebViewUtil.WebType.FAQ, null);
    }
}
