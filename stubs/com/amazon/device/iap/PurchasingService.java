// Stand-in for the Amazon Appstore In-App Purchasing PurchasingService (billing service, not rebuilt): there is no
// Appstore on this machine, so every request is answered FAILED through the registered listener. Nothing is paid.
package com.amazon.device.iap;

import android.content.Context;

import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;

public class PurchasingService {

    public static final boolean IS_SANDBOX_MODE = false;

    private static PurchasingListener sListener;

    public static void registerListener(Context context, PurchasingListener listener) {
        sListener = listener;
    }

    public static void getPurchaseUpdates(boolean reset) {
        if (sListener != null)
            sListener.onPurchaseUpdatesResponse(new PurchaseUpdatesResponse(PurchaseUpdatesResponse.RequestStatus.FAILED));
    }

    public static void purchase(String sku) {
        if (sListener != null)
            sListener.onPurchaseResponse(new PurchaseResponse(PurchaseResponse.RequestStatus.FAILED));
    }

    public static void notifyFulfillment(String receiptId, FulfillmentResult fulfillmentResult) {
    }
}
