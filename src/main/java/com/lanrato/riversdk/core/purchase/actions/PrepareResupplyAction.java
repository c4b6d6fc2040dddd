/*
 * Turns purchases into resupply records for the next action. For each purchase it takes the
 * delivery request parameters from the presenter, moves the url entry out of them and pairs them
 * with a generated id. Null or empty input ends the flow with the network-error callback.
 */
package com.lanrato.riversdk.core.purchase.actions;

import com.lanrato.riversdk.common.encrypt.MD5Util;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.resupply.model.ResupplyPurchaseInfo;
import com.lanrato.riversdk.functions.googleplay.billing.lib.Purchase;

import java.util.ArrayList;
import java.util.List;

public class PrepareResupplyAction extends NameAction<List<Purchase>> {

    public static final String TAG = "PrepareResupplyAction";

    public PrepareResupplyAction(String name) {
        super(name);
    }

    @Override
    public void run(Chain actionChain, List<Purchase> purchases) {
        PurchaseActionChain realChain = (PurchaseActionChain)actionChain;

        if((purchases == null || purchases.size() == 0)) {
            LogHelper.e(TAG,"the purchases is empty!");
            netErrorCallback(realChain.activity.getApplicationContext(), realChain.purchaseCallback);
            return;
        }
        List<ResupplyPurchaseInfo> resupplyInfos = new ArrayList<>();
        for (int i = 0; i < purchases.size(); i++) {
            Purchase purchase = purchases.get(i);
            RequestEntity requestEntity = realChain.purchasePresenter.getDeliverParams(purchase);

            // remove takes the url out of the parameter set, so the stored parameters no longer
            // contain it and the url is kept apart.
            String url = requestEntity.remove("url");
            String orderId = purchase.getDeveloperPayload();
            // The id is the MD5 of the current time followed by the developer payload; for time
            // 1000 and payload A1, the hashed text is 1000A1.
            String guidStr = MD5Util.getMd5(CommonUtils.getSystemTimeMillis() + orderId);
            ResupplyPurchaseInfo resupplyPrInfo = new ResupplyPurchaseInfo(url, guidStr, requestEntity);
            resupplyInfos.add(resupplyPrInfo);
        }
        realChain.proceed(resupplyInfos);
    }
}
