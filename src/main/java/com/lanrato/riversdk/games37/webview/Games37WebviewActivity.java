/*
 * Activity form of Games37WebContentView's behaviour. It reads purchase info from the intent extra
 * PURCHASE_INFO and gives it to the content view's JS bridge when that bridge is a
 * Games37JSMethod. It then hides the extend view while the keyboard shows and re-shows it when the
 * keyboard closes, unless isScrollVisibilityChange is set. Nothing in this class sets that flag to
 * true, so here it is only cleared.
 */
package com.lanrato.riversdk.games37.webview;

import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;

import com.lanrato.riversdk.common.utils.KeyboardUtil;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.webveiew.WebViewActivity;
import com.lanrato.riversdk.games37.model.Games37JSMethod;

/**
 * H5界面
 * 监听键盘弹出情况，并控制ExtendView的显示和隐藏
 * 将传入的支付信息交给Games37JSMethod
 */
@Deprecated
public class Games37WebviewActivity extends WebViewActivity {

    public static final String PURCHASE_INFO = "purchase_info";

    private PurchaseInfo purchaseInfo;

    private boolean isScrollVisibilityChange;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both helpers call getContentView(), so they must run after super.onCreate.
        super.onCreate(savedInstanceState);

        initPurchaseInfo();
        controlExtendView();
    }

    private void initPurchaseInfo() {

        // A missing extra gives null, which skips the bridge hand-off.
        purchaseInfo = (PurchaseInfo) getIntent().getSerializableExtra(PURCHASE_INFO);
        if (null != purchaseInfo) {
            if (getContentView().getSdkJSMethod() instanceof Games37JSMethod) {
                ((Games37JSMethod) getContentView().getSdkJSMethod()).setPurchaseInfo(purchaseInfo);
            }
        }
    }

    private void controlExtendView() {
        // The extend view is fetched again inside the listener on each layout pass rather than
        // cached.
        if (null != getContentView().getExtendView()) {
            final View rootView = getWindow().getDecorView();
            rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (KeyboardUtil.isKeyboardShow(rootView)) {
                        //键盘打开
                        isScrollVisibilityChange = false;

                        if (getContentView().getExtendView().getVisibility() == View.VISIBLE && !isScrollVisibilityChange) {
                            getContentView().getExtendView().hide();
                        }
                    } else {
                        //键盘关闭
                        if (getContentView().getExtendView().getVisibility() != View.VISIBLE && !isScrollVisibilityChange) {
                            getContentView().getExtendView().show();
                        }
                    }
                }
            });
        }

    }
}
