// Stand-in for the HMS pay result (com.huawei.hms.support.api.pay.ProductPayResultInfo). A paid
// result would carry HMS's signature; the stand-in's results (never paid) carry none.
package com.huawei.hms.support.api.pay;

public class ProductPayResultInfo {

    private final int returnCode;
    private final String requestId;
    private final String errMsg;
    private final String sign;

    public ProductPayResultInfo(int returnCode, String requestId, String errMsg, String sign) {
        this.returnCode = returnCode;
        this.requestId = requestId;
        this.errMsg = errMsg;
        this.sign = sign;
    }

    public int getReturnCode() {
        return returnCode;
    }

    public String getRequestId() {
        return requestId;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public String getSign() {
        return sign;
    }
}
