package com.obrono.subscribtion;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.obrono.Utility.G9Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Talks to the Google Play store through a BillingClient. Every call except startSetup, dispose
 * and handleActivityResult needs a finished setup and throws IllegalStateException without one.
 * Results arrive in the listeners; only consume blocks, so it must not run on the main thread.
 */
public class IabHelper implements PurchasesUpdatedListener {

    public enum PurchaseState {
        PURCHASED, CANCELED, REFUNDED
    }

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface QueryItemsDetailsFinishedListener {
        void onQueryItemsDetailsFinishedListener(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE = 4;
    public static final int BILLING_RESPONSE_RESULT_ERROR = 6;

    public boolean mSetupDone = false;

    private Context mContext;
    private BillingClient mBillingClient;
    private OnIabPurchaseFinishedListener mPurchaseListener;
    private String mPurchaseItemType;
    private G9Log oG9Log;

    public IabHelper(Context context) {
        mContext = context.getApplicationContext();
        oG9Log = new G9Log();
        oG9Log.prepareLogSession(IabHelper.class);
        mBillingClient = BillingClient.newBuilder(mContext).setListener(this).enablePendingPurchases().build();
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        oG9Log.Log("IabHelper :: startSetup :: Connecting to the store");
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                mSetupDone = billingResult.getResponseCode() == BILLING_RESPONSE_RESULT_OK;
                if (listener != null)
                    listener.onIabSetupFinished(new IabResult(billingResult.getResponseCode(), billingResult.getDebugMessage()));
            }

            @Override
            public void onBillingServiceDisconnected() {
                mSetupDone = false;
            }
        });
    }

    /**
     * The Play store sells subscriptions wherever its billing service is reachable.
     */
    public boolean subscriptionsSupported() {
        return mSetupDone;
    }

    /**
     * Lists the purchases the user owns, in-app items first, then subscriptions. Pending purchases
     * are left out, since they are not paid yet.
     */
    public void queryInventoryAsync(boolean querySkuDetails, final QueryInventoryFinishedListener listener) {
        checkSetupDone("queryInventory");
        final Inventory inventory = new Inventory();
        mBillingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(), new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<com.android.billingclient.api.Purchase> purchases) {
                if (billingResult.getResponseCode() != BILLING_RESPONSE_RESULT_OK) {
                    listener.onQueryInventoryFinished(new IabResult(billingResult.getResponseCode(), billingResult.getDebugMessage()), null);
                    return;
                }
                vAddPurchases(inventory, BillingClient.ProductType.INAPP, purchases);
                mBillingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build(), new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult billingResult, List<com.android.billingclient.api.Purchase> purchases) {
                        if (billingResult.getResponseCode() != BILLING_RESPONSE_RESULT_OK) {
                            listener.onQueryInventoryFinished(new IabResult(billingResult.getResponseCode(), billingResult.getDebugMessage()), null);
                            return;
                        }
                        vAddPurchases(inventory, BillingClient.ProductType.SUBS, purchases);
                        listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inventory);
                    }
                });
            }
        });
    }

    /**
     * Asks the store for the details of the given in-app items, then of the given subscriptions.
     */
    public void queryItemsDetailsAsync(final List<String> itemSkus, final List<String> subscriptionSkus, final QueryItemsDetailsFinishedListener listener) {
        checkSetupDone("queryItemsDetails");
        final Inventory inventory = new Inventory();
        vQueryProductDetails(itemSkus, BillingClient.ProductType.INAPP, inventory, new OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                if (result.isFailure()) {
                    listener.onQueryItemsDetailsFinishedListener(result, null);
                    return;
                }
                vQueryProductDetails(subscriptionSkus, BillingClient.ProductType.SUBS, inventory, new OnIabSetupFinishedListener() {
                    @Override
                    public void onIabSetupFinished(IabResult result) {
                        listener.onQueryItemsDetailsFinishedListener(result, result.isFailure() ? null : inventory);
                    }
                });
            }
        });
    }

    /**
     * Opens the store's purchase screen for sku. The outcome reaches listener once, from
     * onPurchasesUpdated, or at once when the screen cannot be opened.
     */
    public void launchPurchaseFlow(final Activity activity, final String sku, final String itemType, int requestCode,
                                   final OnIabPurchaseFinishedListener listener, String extraData) {
        checkSetupDone("launchPurchaseFlow");
        oG9Log.Log("IabHelper :: launchPurchaseFlow :: sku = " + sku + ", itemType = " + itemType);
        final Inventory inventory = new Inventory();
        vQueryProductDetails(Collections.singletonList(sku), itemType, inventory, new OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                ProductDetails productDetails = inventory.getProductDetails(sku);
                if (result.isFailure() || productDetails == null) {
                    listener.onIabPurchaseFinished(result.isFailure() ? result
                            : new IabResult(BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE, "Item unavailable: " + sku), null);
                    return;
                }
                BillingFlowParams.ProductDetailsParams.Builder oParams = BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(productDetails);
                if (productDetails.getSubscriptionOfferDetails() != null && !productDetails.getSubscriptionOfferDetails().isEmpty())
                    oParams.setOfferToken(productDetails.getSubscriptionOfferDetails().get(0).getOfferToken());
                mPurchaseListener = listener;
                mPurchaseItemType = itemType;
                BillingResult billingResult = mBillingClient.launchBillingFlow(activity,
                        BillingFlowParams.newBuilder().setProductDetailsParamsList(Collections.singletonList(oParams.build())).build());
                if (billingResult.getResponseCode() != BILLING_RESPONSE_RESULT_OK) {
                    mPurchaseListener = null;
                    listener.onIabPurchaseFinished(new IabResult(billingResult.getResponseCode(), billingResult.getDebugMessage()), null);
                }
            }
        });
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<com.android.billingclient.api.Purchase> purchases) {
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        mPurchaseListener = null;
        if (listener == null)
            return;
        Inventory inventory = new Inventory();
        if (billingResult.getResponseCode() == BILLING_RESPONSE_RESULT_OK)
            vAddPurchases(inventory, mPurchaseItemType, purchases);
        List<Purchase> oPurchases = inventory.getAllPurchases();
        if (oPurchases.isEmpty()) {
            int nResponse = billingResult.getResponseCode() == BILLING_RESPONSE_RESULT_OK ? BILLING_RESPONSE_RESULT_ERROR : billingResult.getResponseCode();
            listener.onIabPurchaseFinished(new IabResult(nResponse, billingResult.getDebugMessage()), null);
        } else {
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), oPurchases.get(0));
        }
    }

    /**
     * The store starts no activity for a result, so none is handled here.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /**
     * Uses up an in-app purchase so it can be bought again. Blocks until the store answers, for at
     * most 30 seconds.
     */
    public void consume(Purchase purchase) throws IabException {
        checkSetupDone("consume");
        final int[] nResponse = {BILLING_RESPONSE_RESULT_ERROR};
        final CountDownLatch oLatch = new CountDownLatch(1);
        mBillingClient.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(purchase.getToken()).build(), new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                nResponse[0] = billingResult.getResponseCode();
                oLatch.countDown();
            }
        });
        try {
            oLatch.await(30, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            throw new IabException(BILLING_RESPONSE_RESULT_ERROR, "Interrupted while consuming sku " + purchase.getSku(), e);
        }
        if (nResponse[0] != BILLING_RESPONSE_RESULT_OK)
            throw new IabException(nResponse[0], "Error consuming sku " + purchase.getSku());
    }

    public void dispose() {
        oG9Log.Log("IabHelper :: dispose");
        mSetupDone = false;
        mPurchaseListener = null;
        mBillingClient.endConnection();
    }

    private void checkSetupDone(String operation) {
        if (!mSetupDone)
            throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
    }

    private void vQueryProductDetails(List<String> skus, String productType, final Inventory inventory, final OnIabSetupFinishedListener listener) {
        if (skus == null || skus.isEmpty()) {
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "No products to query."));
            return;
        }
        List<QueryProductDetailsParams.Product> oProducts = new ArrayList<QueryProductDetailsParams.Product>();
        for (String sku : skus)
            oProducts.add(QueryProductDetailsParams.Product.newBuilder().setProductId(sku).setProductType(productType).build());
        mBillingClient.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder().setProductList(oProducts).build(), new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {
                if (billingResult.getResponseCode() == BILLING_RESPONSE_RESULT_OK)
                    for (ProductDetails productDetails : productDetailsList)
                        inventory.addProductDetails(productDetails);
                listener.onIabSetupFinished(new IabResult(billingResult.getResponseCode(), billingResult.getDebugMessage()));
            }
        });
    }

    private void vAddPurchases(Inventory inventory, String itemType, List<com.android.billingclient.api.Purchase> purchases) {
        if (purchases == null)
            return;
        for (com.android.billingclient.api.Purchase purchase : purchases) {
            if (purchase.getPurchaseState() != com.android.billingclient.api.Purchase.PurchaseState.PURCHASED)
                continue;
            inventory.addPurchase(new Purchase(itemType, purchase.getOrderId(), purchase.getPackageName(), purchase.getProducts().get(0),
                    purchase.getPurchaseTime(), PurchaseState.PURCHASED, "", purchase.getPurchaseToken(),
                    purchase.getOriginalJson(), purchase.getSignature(), false));
        }
    }
}
