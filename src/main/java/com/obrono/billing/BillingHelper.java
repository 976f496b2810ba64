package com.obrono.billing;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.ProductDetails;
import com.obrono.Utility.G9Log;
import com.obrono.Utility.G9Utility;
import com.obrono.Utility.gaTracker;
import com.obrono.subscribtion.IabException;
import com.obrono.subscribtion.IabHelper;
import com.obrono.subscribtion.IabResult;
import com.obrono.subscribtion.Inventory;
import com.obrono.subscribtion.Purchase;
import com.obrono.subscribtion.PurchaseManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Google Play purchases for one screen. Every purchase outcome reaches the screens as the
 * "com.aos.aosboxpro.PurchaseDone" broadcast sent by G9Utility.SendPurchaseIntent.
 */
public class BillingHelper {

    private static final int RC_REQUEST = 4791;
    private static final String PURCHASE_LOG_TAG = "PURCHASE_FLOW";

    private Activity mActivity;
    private Context mContext;
    private IabHelper mHelper;
    private G9Utility oUtility;
    private G9Log oG9Log;
    private HashMap<String, ProductDetails> hshProductDetails = new HashMap<String, ProductDetails>();

    public BillingHelper(Activity activity) {
        mActivity = activity;
        mContext = activity.getApplicationContext();
        oUtility = new G9Utility(mContext);
        oG9Log = new G9Log();
        oG9Log.prepareLogSession(BillingHelper.class);
        mHelper = new IabHelper(mContext);
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                oG9Log.Log(PURCHASE_LOG_TAG, "BillingHelper :: Setup finished, " + result);
            }
        });
    }

    /**
     * Returns the store's details of sku, or null while the store has not given them. A miss asks
     * the store, so a later call for the same sku finds them.
     */
    public ProductDetails getProductDetails(final String sku) {
        if (!hshProductDetails.containsKey(sku) && mHelper.mSetupDone) {
            mHelper.queryItemsDetailsAsync(Collections.singletonList(sku), Collections.singletonList(sku), new IabHelper.QueryItemsDetailsFinishedListener() {
                @Override
                public void onQueryItemsDetailsFinishedListener(IabResult result, Inventory inventory) {
                    oG9Log.Log(PURCHASE_LOG_TAG, "BillingHelper :: getProductDetails :: sku = " + sku + ", " + result);
                    if (inventory != null && inventory.getProductDetails(sku) != null)
                        hshProductDetails.put(sku, inventory.getProductDetails(sku));
                }
            });
        }
        return hshProductDetails.get(sku);
    }

    /**
     * Buys the product. On success the purchase goes to the server through PurchaseManager before
     * the broadcast; a product without details fails at once.
     */
    public void purchaseItem(ProductDetails productDetails) {
        if (!mHelper.mSetupDone) {
            oUtility.SendPurchaseIntent(new IabResult(-1001, "Subscription not supported"), 0L, false);
            return;
        }
        if (productDetails == null) {
            oUtility.SendPurchaseIntent(new IabResult(IabHelper.BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE, "Item unavailable"), 0L, false);
            return;
        }
        oG9Log.Log(PURCHASE_LOG_TAG, "BillingHelper :: purchaseItem :: sku = " + productDetails.getProductId());
        mHelper.launchPurchaseFlow(mActivity, productDetails.getProductId(), productDetails.getProductType(), RC_REQUEST, new IabHelper.OnIabPurchaseFinishedListener() {
            @Override
            public void onIabPurchaseFinished(final IabResult result, final Purchase purchase) {
                oG9Log.Log(PURCHASE_LOG_TAG, "BillingHelper :: onIabPurchaseFinished :: " + result);
                if (result.isFailure()) {
                    oUtility.SendPurchaseIntent(result, 0L, false);
                    return;
                }
                new gaTracker(mContext).ItemPurchased(mContext, "Google Store", purchase);
                // The server calls and the wait for them stay off the main thread.
                new Thread(new Runnable() {
                    public void run() {
                        PurchaseManager oPurchaseManager = new PurchaseManager(mContext);
                        List<Purchase> pList = new ArrayList<Purchase>();
                        pList.add(purchase);
                        oPurchaseManager.ManagePurchases(BillingHelper.this, pList);
                        int CheckIterations = 0;
                        while (oPurchaseManager.SendingTransactions && CheckIterations++ < 40) {
                            try {
                                Thread.sleep(100L);
                            } catch (InterruptedException e) {
                                oG9Log.Log(PURCHASE_LOG_TAG, "BillingHelper :: onIabPurchaseFinished", e);
                            }
                        }
                        oUtility.SendPurchaseIntent(result, oUtility.GetPurchaseCapacity(purchase.getSku()), oPurchaseManager.PendingTransactions);
                    }
                }).start();
            }
        }, "");
    }

    /**
     * Uses up an in-app purchase so it can be bought again. A store refusal comes back as
     * IllegalStateException, which PurchaseManager reads as a failed consume.
     */
    public void consume(Purchase purchase) {
        try {
            mHelper.consume(purchase);
        } catch (IabException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }
}
