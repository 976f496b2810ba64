// Stand-in for Google Play Billing's Purchase (billing service, not rebuilt): a purchase the store reports. The
// BillingClient stand-in never reports one, since there is no store on this machine.
package com.android.billingclient.api;

import java.util.List;

public class Purchase {

    public interface PurchaseState {
        int PURCHASED = 1;
        int PENDING = 2;
    }

    private final String mOrderId;
    private final String mPackageName;
    private final List<String> mProducts;
    private final long mPurchaseTime;
    private final int mPurchaseState;
    private final String mPurchaseToken;
    private final String mOriginalJson;
    private final String mSignature;

    Purchase(String orderId, String packageName, List<String> products, long purchaseTime, int purchaseState,
             String purchaseToken, String originalJson, String signature) {
        mOrderId = orderId;
        mPackageName = packageName;
        mProducts = products;
        mPurchaseTime = purchaseTime;
        mPurchaseState = purchaseState;
        mPurchaseToken = purchaseToken;
        mOriginalJson = originalJson;
        mSignature = signature;
    }

    public String getOrderId() {
        return mOrderId;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public List<String> getProducts() {
        return mProducts;
    }

    public long getPurchaseTime() {
        return mPurchaseTime;
    }

    public int getPurchaseState() {
        return mPurchaseState;
    }

    public String getPurchaseToken() {
        return mPurchaseToken;
    }

    public String getOriginalJson() {
        return mOriginalJson;
    }

    public String getSignature() {
        return mSignature;
    }
}
