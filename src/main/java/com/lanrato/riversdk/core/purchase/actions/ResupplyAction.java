/*
 * Finishes the flow for resupply records, such as those built by PrepareResupplyAction. With
 * several records it stores each one through ResupplyManager and ends the flow with a network
 * error. With exactly one it shows the resupply dialog and ends the flow from the dialog's result.
 * Null or empty input ends the flow with the network-error callback.
 */
package com.lanrato.riversdk.core.purchase.actions;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.core.resupply.callback.OnContactServiceAction;
import com.lanrato.riversdk.core.resupply.manager.ResupplyManager;
import com.lanrato.riversdk.core.resupply.model.ResupplyPurchaseInfo;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class ResupplyAction extends NameAction<List<ResupplyPurchaseInfo>> {

    public static final String TAG = "ResupplyAction";

    public ResupplyAction(String name) {
        super(name);
    }

    @Override
    public void run(Chain actionChain, final List<ResupplyPurchaseInfo> resupplyPurchaseInfos) {
        final PurchaseActionChain realChain = (PurchaseActionChain)actionChain;

        if((resupplyPurchaseInfos == null) || (resupplyPurchaseInfos.size() == 0)) {
            LogHelper.w(TAG,"the resupplyPurchaseInfos is empty!");
            netErrorCallback(realChain.activity.getApplicationContext(), realChain.purchaseCallback);
            return;
        }
        LogHelper.w(TAG,"resupplyPurchaseInfos size = " + resupplyPurchaseInfos.size());
        if(resupplyPurchaseInfos.size() > 1) {
            for(int i=0; i<resupplyPurchaseInfos.size(); i++) {
                ResupplyPurchaseInfo resupplyPurchaseInfo = resupplyPurchaseInfos.get(i);
                ResupplyManager.getInstance().writePurchaseInfoInFile(realChain.activity.getApplicationContext(), resupplyPurchaseInfo);
                // The caller is told only once, after the last record has been written.
                if(i == resupplyPurchaseInfos.size() -1) {
                    String errorMsg = realChain.activity.getString(ResourceUtils.getStringId(realChain.activity, "r1_network_error"));
                    realChain.purchaseCallback.onFailure(10001, errorMsg);
                }
            }
        }else {
            ResupplyPurchaseInfo resupplyPurchaseInfo = resupplyPurchaseInfos.get(0);
            doResupply(realChain, resupplyPurchaseInfo);
        }
    }

    public synchronized void doResupply(final PurchaseActionChain realChain, ResupplyPurchaseInfo resupplyPurchaseInfo) {
        // The dialog reports back through these callbacks. Contact-service and cancel both end in
        // onResupplyFailure with no message, so the caller sees code 10001 and the network-error
        // text.
        ResupplyManager.getInstance().showPurchaseResupplyDialog(realChain.activity, resupplyPurchaseInfo, new OnContactServiceAction<JSONObject>(){

            @Override
            public void onContactService() {
                realChain.purchasePresenter.contactService(realChain.activity);
                onResupplyFailure(null);
            }

            @Override
            public void onResupplySuccess(Object data) {
                HashMap<String, Object> resData = new HashMap<>();
                // A JSON reply succeeds only when result is 1; any other value, including a
                // missing one read as 0, fails with the reply's msg. A null or non-JSON reply
                // counts as success, and either kind of success returns an empty map.
                if(data != null && data instanceof  JSONObject) {
                    JSONObject responseJson = (JSONObject)data;
                    int result = responseJson.optInt("result");
                    String errorMsg = responseJson.optString("msg");
                    if (result == 1) {
                        realChain.purchaseCallback.onSuccess(resData);
                    } else {
                        onResupplyFailure(errorMsg);
                    }
                } else {
                    realChain.purchaseCallback.onSuccess(resData);
                }
            }

            @Override
            public void onResupplyFailure(String errorMsg) {
                // An empty message, such as the empty string optString gives for a missing msg, is
                // replaced by the network-error text, and every failure path uses code 10001.
                if((StringVerifyUtil.isEmpty(errorMsg))) {
                    errorMsg = realChain.activity.getString(ResourceUtils.getStringId(realChain.activity, "r1_network_error"));
                }
                realChain.purchaseCallback.onFailure(10001, errorMsg);
            }

            @Override
            public void onResupplyCancel() {
                onResupplyFailure(null);
            }
        });
    }
}
