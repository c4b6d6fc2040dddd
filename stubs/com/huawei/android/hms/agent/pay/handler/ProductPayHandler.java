// Stand-in for the HMS agent's pay callback (com.huawei.android.hms.agent.pay.handler.ProductPayHandler).
package com.huawei.android.hms.agent.pay.handler;

import com.huawei.hms.support.api.pay.ProductPayResultInfo;

public interface ProductPayHandler {

    void onResult(int retCode, ProductPayResultInfo payInfo);
}
