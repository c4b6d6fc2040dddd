// Stand-in for an HMS product query (com.huawei.hms.support.api.entity.pay.ProductDetailRequest);
// productNos lists product numbers separated by "|".
package com.huawei.hms.support.api.entity.pay;

public class ProductDetailRequest {

    public String merchantId;
    public String applicationID;
    public String requestId;
    public String productNos;
}
