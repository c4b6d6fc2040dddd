/*
 * Adapts the Huawei order request to the presenter callback. The manager's ResultCallback outcome
 * is passed on to PurchaseCallback. Success wraps the server's data object in a map under "data",
 * error passes code and message with a null extra map, and failure passes code and message.
 * Nothing is delivered when purchaseCallback is null.
 */
package com.lanrato.riversdk.games37.purchase.presenter;

import android.app.Activity;

import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.purchase.huawei.presenter.HuaweiPurchasePresenter;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.presenter.BasePurchasePresenter;
import com.lanrato.riversdk.games37.purchase.manager.Games37PurchaseManagerImpl;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class Games37HwPurchasePresenterImpl extends HuaweiPurchasePresenter {


    @Override
    public void requestServerGetHuaweiOrderId(Activity activity, PurchaseInfo pInfo, String productNo, String priceStr, final BasePurchasePresenter.PurchaseCallback purchaseCallback) {
        // When productNo or priceStr is null, getHuaweiOrderId returns without calling back, so
        // purchaseCallback never hears back in that case.
        Games37PurchaseManagerImpl.getHuaweiOrderId(activity, pInfo, productNo, priceStr,
                new ResultCallback<JSONObject>() {
                    @Override
                    public void onSuccess(int code, JSONObject result) {
                        if(null != purchaseCallback){
                            Map<String,Object> resultMap = new HashMap<>();
                            resultMap.put("data", result);
                            purchaseCallback.onSuccess(resultMap);
                        }
                    }

                    @Override
                    public void onError(int code, String errorMsg) {
                        if(null != purchaseCallback){
                            purchaseCallback.onError(code, errorMsg,null);
                        }
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        if(null != purchaseCallback){
                            purchaseCallback.onFailure(code,msg);
                        }
                    }
                });

    }
}
