package com.lanrato.riversdk.core.resupply.model;

import com.lanrato.riversdk.core.model.RequestEntity;

/**
 * A delivery request kept for sending again: the deliver url, an id for this attempt and the
 * request parameters.
 */
public class ResupplyPurchaseInfo {

    private final String url;
    private final String requestId;
    private final RequestEntity requestEntity;

    public ResupplyPurchaseInfo(String url, String requestId, RequestEntity requestEntity) {
        this.url = url;
        this.requestId = requestId;
        this.requestEntity = requestEntity;
    }

    public String getUrl() {
        return url;
    }

    public String getRequestId() {
        return requestId;
    }

    public RequestEntity getRequestEntity() {
        return requestEntity;
    }
}
