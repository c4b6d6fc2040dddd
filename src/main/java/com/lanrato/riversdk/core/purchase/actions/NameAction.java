/*
 * Base type for the purchase flow's steps. Each action is built with a name, runs with a chain and
 * a typed input, and continues the flow by calling the chain's proceed methods. It also offers
 * shared ways to end the flow with a network error (code 10001) or an unknown error.
 */
package com.lanrato.riversdk.core.purchase.actions;

import android.content.Context;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.purchase.presenter.BasePurchasePresenter;

public abstract class NameAction<T> {

    public final String name;

    public NameAction(String name) {
        this.name = name;
    }

    public abstract void run(Chain actionChain, T data);

    public static interface Chain {
        public void proceed(Object data);

        public void proceed(Object data, int targetIndex);
    }

    public void netErrorCallback(Context context, final BasePurchasePresenter.PurchaseCallback callback) {
        callback.onFailure(10001, context.getString(ResourceUtils.getStringId(context,"r1_network_error")));
    }

    public void unKnownErrorCallback(int code, final BasePurchasePresenter.PurchaseCallback callback) {
        callback.onFailure(code, "unknown error! please retry!");
    }
}
