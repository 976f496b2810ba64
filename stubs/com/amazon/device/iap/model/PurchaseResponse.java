// Stand-in for the Amazon Appstore In-App Purchasing PurchaseResponse (billing service, not rebuilt): the answer to a
// purchase request; the PurchasingService stand-in answers with no receipt.
package com.amazon.device.iap.model;

public class PurchaseResponse {

    public enum RequestStatus {
        SUCCESSFUL, FAILED, INVALID_SKU, ALREADY_PURCHASED, NOT_SUPPORTED
    }

    private final RequestStatus mRequestStatus;

    public PurchaseResponse(RequestStatus requestStatus) {
        mRequestStatus = requestStatus;
    }

    public RequestStatus getRequestStatus() {
        return mRequestStatus;
    }

    public Receipt getReceipt() {
        return null;
    }
}
