/*
 * Activity for a third-party web payment page. After creation it passes the intent's purchase info
 * to the JS bridge when both are present and the bridge is a Games37JSMethod. Back closes the
 * activity directly.
 */
package com.lanrato.riversdk.games37.webview;

import android.os.Bundle;

import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.webveiew.WebViewActivity;
import com.lanrato.riversdk.core.webveiew.model.SDKJSMethod;
import com.lanrato.riversdk.games37.model.Games37JSMethod;

/**
 * 第三方js支付界面
 * 将传入的支付信息交给Games37JSMethod，按返回键直接关闭页面
 */
@Deprecated
public class ThirdPayWebiewActivity extends WebViewActivity {

    public static final String PURCHASE_INFO = "purchase_info";

    private PurchaseInfo purchaseInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        purchaseInfo = (PurchaseInfo) getIntent().getSerializableExtra(PURCHASE_INFO);
        SDKJSMethod sdkJsMethod = getContentView().getSdkJSMethod();
        // The instanceof check already excludes null, and any missing part skips the hand-off.
        if (null != purchaseInfo && null != sdkJsMethod && sdkJsMethod instanceof Games37JSMethod) {
            ((Games37JSMethod) sdkJsMethod).setPurchaseInfo(purchaseInfo);
        }
    }

    @Override
    public void onBackPressed(){
        // Does not call super, so back finishes the activity immediately without any history
        // navigation the base class may do.
        finish();
    }
}
