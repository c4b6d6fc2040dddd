/*
 * Abstract base view for the purchase screen. It forwards each Activity lifecycle event, activity
 * result and back press to a presenter that a subclass supplies. It also turns resupply outcomes
 * into one result on the SDK's registered purchase callback, and then closes the host Activity.
 * Until a subclass assigns mPresenter, every forwarded event is dropped. Success reports code 1 or
 * 0 with the product id and the server message. Failure, cancel and the contact-service action all
 * report code 10001 with a message.
 */
package com.lanrato.riversdk.core.purchase.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.callback.SDKCallbackInstance;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.presenter.BasePurchasePresenter;
import com.lanrato.riversdk.core.resupply.callback.OnContactServiceAction;
import com.lanrato.riversdk.core.view.IView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * purchase 操作界面，可处理生命周期事件，显示隐藏等
 */
public abstract class PurchaseView extends IView implements OnContactServiceAction<JSONObject> {

    public static final String TAG = "PurchaseView";

    /**
     * Bundle key under which a serializable PurchaseInfo is read in onResupplySuccess, so that its
     * product id can be put into the result map.
     */
    public static final String PURCHASEINFO = "PURCHASEINFO";
    public static final String GOOGLE_API_KEY = "GOOGLE_API_KEY";

    /**
     * Set by subclasses. Every forwarding method below checks it for null, so events that arrive
     * before it is assigned are ignored rather than queued.
     */
    protected BasePurchasePresenter mPresenter;

    public PurchaseView(Activity activity, Bundle bundle) {
        super(activity, bundle);
    }

    /**
     * INVISIBLE keeps the view's layout space, unlike GONE, so the surrounding layout does not
     * shift when it is hidden and shown again.
     */
    public void hide() {
        this.setVisibility(View.INVISIBLE);
    }

    public void show() {
        this.setVisibility(View.VISIBLE);
    }

    /**
     * Each lifecycle hook passes the same Activity straight to the presenter, which holds the
     * purchase handling; the view keeps no lifecycle state of its own.
     */
    @Override
    public void onCreate(Activity activity) {
        if (mPresenter != null) {
            mPresenter.onCreate(activity);
        }
    }

    @Override
    public void onStart(Activity activity) {
        if (mPresenter != null) {
            mPresenter.onStart(activity);
        }
    }

    @Override
    public void onResume(Activity activity) {
        if (mPresenter != null) {
            mPresenter.onResume(activity);
        }
    }

    @Override
    public void onPause(Activity activity) {
        if (mPresenter != null) {
            mPresenter.onPause(activity);
        }
    }

    @Override
    public void onStop(Activity activity) {
        if (mPresenter != null) {
            mPresenter.onStop(activity);
        }
    }

    @Override
    public void onDestroy(Activity activity) {
        if (mPresenter != null) {
            mPresenter.onDestroy(activity);
        }
    }

    @Override
    public void onRestart(Activity activity) {
        if (mPresenter != null) {
            mPresenter.onRestart(activity);
        }
    }

    /**
     * Forwarded with the original request code, result code and data, so the presenter sees the
     * result exactly as the Activity received it.
     */
    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (mPresenter != null) {
            mPresenter.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        if (mPresenter != null) {
            mPresenter.onBackPressed();
        }
    }

    /**
     * Choosing contact service ends the flow as a failure. Because null is passed, the default
     * network-error message is used.
     */
    @Override
    public void onContactService() {
        onResupplyFailure(null);
    }

    /**
     * Builds a result map from the bundle's PurchaseInfo and the server reply, reports it to the
     * purchase callback, and then finishes the Activity.
     */
    @Override
    public void onResupplySuccess(Object result) {
        SDKCallback purchaseCallback = (SDKCallback) SDKCallbackInstance.getInstance()
                .getCallback(SDKCallbackInstance.SDKCallbackType.PURCHASE);

        PurchaseInfo info = null;
        // A missing PURCHASEINFO entry leaves info null, and the map is then sent without a
        // productId key.
        if (mBundle.getSerializable(PURCHASEINFO) != null) {
            info = (PurchaseInfo) mBundle.getSerializable(PURCHASEINFO);
        }
        Map<String, String> productIdMap = new HashMap<>();
        if (info != null) {
            productIdMap.put("productId", info.getProductId());
        }
        // Example: {"result":1,"msg":"ok"} gives onResult(1, {productId, msg:"ok"}). {"result":2},
        // or a reply with no result field (optInt yields 0), gives code 0 with msg set to
        // optString's fallback. A null or non-JSON result counts as success with code 1 and no msg
        // key.
        if (result != null && result instanceof JSONObject) {
            JSONObject responseJson = (JSONObject) result;
            int operationResult = responseJson.optInt("result");
            productIdMap.put("msg", responseJson.optString("msg"));
            //resupply call back
            if (operationResult == 1) {
                purchaseCallback.onResult(1, productIdMap);
            } else {
                purchaseCallback.onResult(0, productIdMap);
            }
        } else {
            purchaseCallback.onResult(1, productIdMap);
        }
        // The Activity is finished only after the callback has been notified, and only if
        // CommonUtils reports it as valid.
        if (CommonUtils.isValidActivity(mActivity)) {
            mActivity.finish();
        }
    }

    @Override
    public void onResupplyFailure(String error) {
        // A null or empty error falls back to the localized r1_network_error string. Code 10001 is
        // used for failure, cancel and contact service alike.
        errorCallback(10001, StringVerifyUtil.isEmpty(error) ?
                        mActivity.getString(ResourceUtils.getStringId(mActivity, "r1_network_error")) : error,
                (SDKCallback) SDKCallbackInstance.getInstance()
                        .getCallback(SDKCallbackInstance.SDKCallbackType.PURCHASE));
        if (CommonUtils.isValidActivity(mActivity)) {
            mActivity.finish();
        }
    }

    /**
     * Cancel is reported exactly like a failure, so callers cannot tell the two apart by code or
     * message.
     */
    @Override
    public void onResupplyCancel() {
        onResupplyFailure(null);
    }

    /**
     * Static, so subclasses can report errors without going through an instance. A null callback
     * makes it a no-op, and an empty message sends an empty map instead of a blank msg entry.
     */
    protected static void errorCallback(int errorCode, String errorMessage, SDKCallback sdkCallback) {
        if (sdkCallback != null) {
            Map<String, String> resultMap = new HashMap<>();
            if (StringVerifyUtil.isNotEmpty(errorMessage)) {
                resultMap.put("msg", errorMessage);
            }
            sdkCallback.onResult(errorCode, resultMap);
        }
    }
}
