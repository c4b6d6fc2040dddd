/*
 * Web content view that, on create, passes purchase info from its data bundle to the JS bridge and
 * ties the extend view's visibility to the keyboard and to scrolling. The layout listener hides
 * the extend view while the keyboard shows. When the keyboard closes, it shows the view again, but
 * only if no scroll has occurred since the keyboard last opened. The isScrollVisibilityChange flag
 * is shared between the listener and the scroll callbacks: scrolling sets it, and opening the
 * keyboard clears it.
 */
package com.lanrato.riversdk.games37.webview;

import android.app.Activity;
import android.view.View;
import android.view.ViewTreeObserver;

import com.lanrato.riversdk.common.utils.KeyboardUtil;
import com.lanrato.riversdk.core.model.DataBundle;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.webveiew.view.DefaultWebContentView;
import com.lanrato.riversdk.games37.model.Games37JSMethod;

import java.io.Serializable;

public class Games37WebContentView extends DefaultWebContentView {

    public static final String PURCHASE_INFO = "purchase_info";

    private PurchaseInfo purchaseInfo;

    private boolean isScrollVisibilityChange;

    public Games37WebContentView(Activity activity, DataBundle dataBundle) {
        super(activity, dataBundle);

    }

    @Override
    public void onCreate(Activity activity) {
        super.onCreate(activity);

        // Runs after super.onCreate, which the later calls rely on for sdkJSMethod and extendView.
        initPurchaseInfo();
        controlExtendView();
    }

    private void initPurchaseInfo() {
        if (null != dataBundle) {
            Serializable serializable = dataBundle.getSerializableData(PURCHASE_INFO);
            // Anything stored under PURCHASE_INFO that is not a PurchaseInfo is ignored. The info
            // also reaches the bridge only when that bridge is a Games37JSMethod.
            if (serializable != null && serializable instanceof PurchaseInfo) {
                purchaseInfo = (PurchaseInfo) serializable;

                if (null != purchaseInfo) {
                    if (sdkJSMethod instanceof Games37JSMethod) {
                        ((Games37JSMethod) sdkJSMethod).setPurchaseInfo(purchaseInfo);
                    }
                }
            }
        }
    }

    private void controlExtendView() {
        // With no extend view, no layout listener is registered at all.
        if (null != extendView) {
            final View rootView = getActivity().getWindow().getDecorView();
            rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Checked on every global layout pass of the decor view, so the visibility
                    // checks stop repeated show or hide calls.
                    if (KeyboardUtil.isKeyboardShow(rootView)) {
                        //键盘打开
                        isScrollVisibilityChange = false;

                        if (extendView.getVisibility() == View.VISIBLE && !isScrollVisibilityChange) {
                            extendView.hide();
                        }
                    } else {
                        //键盘关闭
                        if (extendView.getVisibility() != View.VISIBLE && !isScrollVisibilityChange) {
                            extendView.show();
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onScrollDown() {
        //隐藏
        if (null != extendView) {
            extendView.hide();
        }

        // Marks the scroll as the latest visibility change, so a later keyboard-closed layout
        // leaves the toolbar as the scroll set it.
        isScrollVisibilityChange = true;
    }

    @Override
    public void onScrollUp() {
        //显示
        if (null != extendView) {
            extendView.show();
        }

        isScrollVisibilityChange = true;
    }
}
