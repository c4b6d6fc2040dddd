/*
 * Abstract base for Huawei purchase views that forwards every activity lifecycle event and each
 * activity result to its HuaweiPurchasePresenter, and lets the view hide or show itself. A
 * subclass must assign mPresenter; until it does, every forwarded call is skipped.
 */
package com.lanrato.riversdk.core.purchase.huawei.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lanrato.riversdk.core.purchase.huawei.presenter.HuaweiPurchasePresenter;
import com.lanrato.riversdk.core.view.IView;

public abstract class HuaweiPurchaseView extends IView {

    /**
     * Same string value as the extra key PurchaseManager uses when it puts a PurchaseInfo into the
     * purchase activity's intent.
     */
    public static final String PURCHASEINFO = "PURCHASEINFO";

    /**
     * Null until a subclass assigns it; each forwarding method checks for null, so events that
     * arrive earlier are dropped without error.
     */
    protected HuaweiPurchasePresenter mPresenter;

    public HuaweiPurchaseView(Activity activity, Bundle bundle) {
        super(activity, bundle);
    }

    public void hide() {
        // INVISIBLE keeps the view's layout space, unlike GONE, so hiding does not move the
        // surrounding layout.
        this.setVisibility(View.INVISIBLE);
    }

    public void show() {
        this.setVisibility(View.VISIBLE);
    }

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

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (mPresenter != null) {
            mPresenter.onActivityResult(activity, requestCode, resultCode, data);
        }
    }
}
