/*
 * Amazon Appstore version of PurchaseHandler. It registers an AmazonPurchaseListener with
 * PurchasingService, then issues purchase-update and purchase requests. Their answers arrive
 * asynchronously at that listener, not as return values here. CheckPurchaseAvailability has to run
 * before QueryPurchases or PurchaseItem so that a listener is registered to receive the responses.
 */
package com.obrono.subscribtion;

import android.app.Activity;
import android.content.Context;

import com.amazon.device.iap.PurchasingService;
import com.obrono.Utility.G9Log;
import com.obrono.Utility.G9SharedPreferences;
import com.obrono.Utility.G9Utility;

public class AmazonPurchaseHandler extends PurchaseHandler {

    public AmazonPurchaseHandler (Context mContext, boolean isAmazon) throws Exception
    {
        this.mContext = mContext;
        oG9Log = new G9Log();
        oG9Log.prepareLogSession(AmazonPurchaseHandler.class);
        oG9SharedPreferences = G9SharedPreferences.getInstance(mContext);
        oUtility = new G9Utility(this.mContext);
        mIsAmazon=isAmazon;
    }

    @Override
    public boolean CheckPurchaseAvailability() {
        //PurchaseCheck via Amazon
        AmazonPurchaseListener oPurchaseListener = new AmazonPurchaseListener(mContext);
        PurchasingService.registerListener(mContext, oPurchaseListener);
        oG9SharedPreferences.setPreferences("SubscriptionChecked", false);
        oG9Log.Log("AmazonPurchaseHandler :: PurchaseCheck :: Checked successfully , Is SandBox ="+PurchasingService.IS_SANDBOX_MODE);
        // This returns true regardless, because registration itself has no result to check.
        return true;
    }

    @Override
    public void QueryPurchases() {
        oG9Log.Log("AmazonPurchaseHandler ::QueryPurchases:: Get Purchased Items");
        // Passing true asks Amazon for all receipts from the start, not only changes since the
        // last call. The answer lands in onPurchaseUpdatesResponse.
        PurchasingService.getPurchaseUpdates(true);
    }

    @Override
    public void PurchaseItem(Activity mActivity, String sku, String oldSku) {
        // Amazon's call takes only the SKU, and its outcome is delivered to onPurchaseResponse.
        PurchasingService.purchase(sku);
    }

}
