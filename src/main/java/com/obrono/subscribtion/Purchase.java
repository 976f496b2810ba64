package com.obrono.subscribtion;

import java.io.Serializable;

/**
 * One purchase as a store reported it. Serializable, because pending purchases are kept in the
 * pending-requests file until the server has accepted them.
 */
public class Purchase implements Serializable {

    private static final long serialVersionUID = 1L;

    String mItemType;
    String mOrderId;
    String mPackageName;
    String mSku;
    long mPurchaseTime;
    IabHelper.PurchaseState mPurchaseState;
    String mDeveloperPayload;
    String mToken;
    String mOriginalJson;
    String mSignature;
    boolean mIsAmazon;

    public Purchase(String itemType, String orderId, String packageName, String sku, long purchaseTime, IabHelper.PurchaseState purchaseState,
                    String developerPayload, String token, String originalJson, String signature, boolean isAmazon) {
        mItemType = itemType;
        mOrderId = orderId;
        mPackageName = packageName;
        mSku = sku;
        mPurchaseTime = purchaseTime;
        mPurchaseState = purchaseState;
        mDeveloperPayload = developerPayload;
        mToken = token;
        mOriginalJson = originalJson;
        mSignature = signature;
        mIsAmazon = isAmazon;
    }

    public String getItemType() {
        return mItemType;
    }

    public String getOrderId() {
        return mOrderId;
    }

    public String getSku() {
        return mSku;
    }

    public long getPurchaseTime() {
        return mPurchaseTime;
    }

    public IabHelper.PurchaseState getPurchaseState() {
        return mPurchaseState;
    }

    public String getDeveloperPayload() {
        return mDeveloperPayload;
    }

    public String getToken() {
        return mToken;
    }

    public boolean getIsAmazon() {
        return mIsAmazon;
    }
}
