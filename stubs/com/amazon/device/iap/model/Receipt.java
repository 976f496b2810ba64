// Stand-in for the Amazon Appstore In-App Purchasing Receipt (billing service, not rebuilt): a purchase the Appstore
// reports. The PurchasingService stand-in never reports one, since there is no Appstore on this machine.
package com.amazon.device.iap.model;

import java.util.Date;

public class Receipt {

    private final String mReceiptId;
    private final String mSku;
    private final ProductType mProductType;
    private final Date mPurchaseDate;
    private final boolean mCanceled;

    public Receipt(String receiptId, String sku, ProductType productType, Date purchaseDate, boolean canceled) {
        mReceiptId = receiptId;
        mSku = sku;
        mProductType = productType;
        mPurchaseDate = purchaseDate;
        mCanceled = canceled;
    }

    public String getReceiptId() {
        return mReceiptId;
    }

    public String getSku() {
        return mSku;
    }

    public ProductType getProductType() {
        return mProductType;
    }

    public Date getPurchaseDate() {
        return mPurchaseDate;
    }

    public boolean isCanceled() {
        return mCanceled;
    }
}
