/*
 * Drives in-app billing through an IabHelper for the Google store: it checks that billing is set
 * up, queries owned purchases and launches a purchase. Each helper call is asynchronous. Each
 * purchase callback hands purchases to a new PurchaseManager, then polls its SendingTransactions
 * flag in 100 ms steps until the flag clears or a step limit is hit. Results leave through the
 * SubscriptionChecked and done_checking shared preferences or through
 * G9Utility.SendPurchaseIntent, so callers watch those rather than return values.
 * CheckPurchaseAvailability may start setup itself; QueryPurchases and PurchaseItem call the
 * helper without doing so.
 */
package com.obrono.subscribtion;

import android.app.Activity;
import android.content.Context;

import com.obrono.Utility.G9Log;
import com.obrono.Utility.G9SharedPreferences;
import com.obrono.Utility.G9Utility;
import com.obrono.Utility.GSUtilities;
import com.obrono.Utility.gaTracker;

import java.util.ArrayList;
import java.util.List;

/**
 * The constructor fills in the logger, preferences, utility, context, helper and store flag, which
 * are fields of the base class; every method here reads them from there.
 */
public class GooglePurchaseHandler extends PurchaseHandler
{
    /**
     * Request code handed to launchPurchaseFlow with each purchase launched from this class.
     */
    private final int           RC_REQUEST = 4791;
    private final String        Payload = "";
    /**
     * Tag for the step-by-step purchase log; most steps also write a second, untagged line through
     * the same logger.
     */
    private static final String PURCHASE_LOG_TAG = "PURCHASE_FLOW";

    /**
     * Builds the collaborators in order: first the log session, then the shared preferences
     * instance and G9Utility from the same context. The helper is stored as given and is not set
     * up here; setup is started later by CheckPurchaseAvailability.
     */
    public GooglePurchaseHandler(Context context, IabHelper helper, boolean IsAmazon) throws Exception {
        this.mContext = context;
        this.oG9Log   = new G9Log();
        this.oG9Log.prepareLogSession(GooglePurchaseHandler.class);
        this.oG9SharedPreferences = G9SharedPreferences.getInstance(this.mContext);
        this.oUtility             = new G9Utility(this.mContext);

        this.mHelper    = helper;
        this.mIsAmazon = IsAmazon;
    }

    @Override
    public boolean CheckPurchaseAvailability() {
        // Stays false unless a non-null helper reports subscription support at the end.
        boolean subscriptionsSupported = false;

        // Setup runs only when there is no helper or its mSetupDone flag is still false; a helper
        // that is already set up skips straight to the support check.
        if (this.mHelper == null || !this.mHelper.mSetupDone) {
            // Clears the flag before setup starts, so the wait loop below cannot end early on a
            // value left over from an earlier check.
            this.oG9SharedPreferences.setPreferences("SubscriptionChecked", false);
            try {
                this.mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                    @Override
                    public void onIabSetupFinished(IabResult result) {
                        // Every branch of this callback ends by setting SubscriptionChecked to
                        // true, whether setup succeeded or not; the flag marks that the callback
                        // ran, not that billing works.
                        if (!result.isSuccess())
                            oG9Log.Log("GooglePurchaseHandler :: PurchaseCheck :: Setup Failed, " + result);
                        else if (mHelper != null)
                            oG9Log.Log("GooglePurchaseHandler :: PurchaseCheck :: Setup Finished successfully, "
                                    + "subscriptionsSupported = " + String.valueOf(mHelper.subscriptionsSupported()));
                        else
                            oG9Log.Log("GooglePurchaseHandler :: PurchaseCheck :: Setup Failed, mHelper = null, subscriptionsSupported = false");
                        oG9SharedPreferences.setPreferences("SubscriptionChecked", true);
                    }
                });
            } catch (IllegalStateException iSE) {
                // An IllegalStateException is only logged; the method still falls through to the
                // wait loop and the final support check.
                this.oG9Log.Log("GooglePurchaseHandler :: PurchaseCheck :: Setup Failed, Exception =" + iSE.getMessage());
            }

            // Wait up to about 5 seconds for the setup callback
            int CheckIterations = 0;
            // Polls the flag every 100 ms. The counter rises before the limit test, so the 50th
            // pass breaks without sleeping: at most 49 sleeps, about 4.9 seconds, before giving
            // up.
            while (!this.oG9SharedPreferences.getPreferences("SubscriptionChecked", false)) {
                CheckIterations++;
                if (CheckIterations >= 50)
                    break;
                this.oG9Log.Log("GooglePurchaseHandler :: PurchaseCheck :: CheckBillingSupported, CheckIterations =" + String.valueOf(CheckIterations));
                // An interrupt only cuts this sleep short; the loop keeps counting and rechecks
                // the flag.
                try {
                    Thread.sleep(100L);
                }
                catch (InterruptedException e) {}
            }
        }

        // Read after the wait whether or not setup finished, so a timed-out setup yields whatever
        // the helper reports at that moment.
        if (this.mHelper != null)
            subscriptionsSupported = this.mHelper.subscriptionsSupported();

        return subscriptionsSupported;
    }

    @Override
    public void QueryPurchases() {
        this.oG9Log.Log(PURCHASE_LOG_TAG, "=== GooglePurchaseHandler::QueryPurchases STARTED ===");
        try {
            this.oG9Log.Log(PURCHASE_LOG_TAG, "Querying Google Play inventory for purchased items...");
            this.oG9Log.Log("GooglePurchaseHandler ::QueryPurchases:: Get Purchased Items");
            this.oG9Log.Log(PURCHASE_LOG_TAG, "Initiating async inventory query with includeSkuDetails=false");

            // Asks for owned items without SKU details (first argument false). This method returns
            // once the query has started; all processing happens in the callback.
            this.mHelper.queryInventoryAsync(false, new IabHelper.QueryInventoryFinishedListener() {
                @Override
                public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                    oG9Log.Log(PURCHASE_LOG_TAG, "=== Google Play Inventory Query Callback ===");
                    oG9Log.Log(PURCHASE_LOG_TAG, "Helper status: " + (mHelper == null ? "NULL" : "AVAILABLE"));
                    oG9Log.Log(PURCHASE_LOG_TAG, "Result success: " + !result.isFailure() + ", Message: " + result.getMessage());
                    oG9Log.Log(PURCHASE_LOG_TAG, "Inventory: " + (inventory != null ? "AVAILABLE" : "NULL"));

                    oG9Log.Log("PurchaseCheck :: onQueryInventoryFinished :: "
                            + "mHelper = " + mHelper + ", Result =" + result.getMessage());
                    // Purchases are handed on only when the helper still exists and the query did
                    // not fail. Both branches end by setting done_checking, so a caller waiting on
                    // that flag is released either way.
                    if (mHelper != null && !result.isFailure()) {
                        oG9Log.Log(PURCHASE_LOG_TAG, "Query successful - creating PurchaseManager to process purchases");
                        // A fresh PurchaseManager is made for each query; its SendingTransactions
                        // flag is what the loop below polls.
                        PurchaseManager oPurchaseManager = new PurchaseManager(mContext);

                        oG9Log.Log(PURCHASE_LOG_TAG, "Calling PurchaseManager.ManagePurchases...");
                        // Takes the whole inventory. If SendingTransactions is already false when
                        // this returns, the loop below never runs.
                        oPurchaseManager.ManagePurchases(mHelper, inventory);

                        oG9Log.Log(PURCHASE_LOG_TAG, "Waiting for PurchaseManager to finish sending transactions to server...");
                        oG9Log.Log("PurchaseCheck ::onQueryInventoryFinished:: Waiting to finish Sending Transactions");

                        int CheckIterations = 0;
                        // Same polling shape as the setup wait, with the counter checked before
                        // sleeping: at most 99 sleeps of 100 ms, about 9.9 seconds, then it stops
                        // waiting even if sending continues. The sleeps block whichever thread
                        // runs this callback.
                        while (oPurchaseManager.SendingTransactions) {
                            CheckIterations++;
                            oG9Log.Log(PURCHASE_LOG_TAG, "Waiting for transaction completion, iteration: " + CheckIterations + "/100");
                            oG9Log.Log("PurchaseCheck ::Sending Transactions " + String.valueOf(CheckIterations));

                            if (CheckIterations >= 100) {
                                oG9Log.Log(PURCHASE_LOG_TAG, "TIMEOUT: Transaction processing took too long (10 seconds)");
                                break;
                            }

                            try {
                                Thread.sleep(100L);
                            } catch (InterruptedException e) {
                                // An interrupt is logged and the loop continues; it does not end
                                // the wait.
                                StackTraceElement[] stackElements = e.getStackTrace();
                                oG9Log.Log(PURCHASE_LOG_TAG, "InterruptedException during transaction wait: " + e.getMessage(), e);
                                oG9Log.Log("PurchaseCheck ::onQueryInventoryFinished:: Exception error:" + stackElements[0].toString());
                                oG9Log.Log("PurchaseCheck ::onQueryInventoryFinished:: Exception error:" + e);
                            }
                        }

                        oG9Log.Log(PURCHASE_LOG_TAG, "Transaction processing completed or timed out");
                        oG9Log.Log(PURCHASE_LOG_TAG, "Setting DONE_CHECKING to true");
                        // Set even after a timeout, so done_checking means the check ended, not
                        // that every transaction was sent.
                        oG9SharedPreferences.setPreferences("done_checking", true);
                    } else {
                        oG9Log.Log(PURCHASE_LOG_TAG, "ERROR: Query failed - helper null or result failure");
                        oG9Log.Log(PURCHASE_LOG_TAG, "Setting DONE_CHECKING to true and exiting");
                        oG9SharedPreferences.setPreferences("done_checking", true);
                    }
                }
            });

            this.oG9Log.Log(PURCHASE_LOG_TAG, "Async inventory query initiated successfully");
        }
        catch (IllegalStateException iSE) {
            // On this path the error is only logged, and this method leaves done_checking as it
            // was.
            this.oG9Log.Log(PURCHASE_LOG_TAG, "ILLEGAL STATE EXCEPTION: Helper not properly initialized");
            this.oG9Log.Log(PURCHASE_LOG_TAG, "IllegalStateException details: " + iSE.getMessage());
            this.oG9Log.Log("PurchaseCheck :: QueryPurchases Failed, IllegalStateException =" + iSE.getMessage());
        }
        catch (Exception e) {
            this.oG9Log.Log(PURCHASE_LOG_TAG, "GENERAL EXCEPTION: Unexpected error during inventory query");
            this.oG9Log.Log(PURCHASE_LOG_TAG, "Exception type: " + e.getClass().getSimpleName() + ", Message: " + e.getMessage());
            this.oG9Log.Log("PurchaseCheck :: QueryPurchases Failed, Exception =" + e.getMessage());
        }

        this.oG9Log.Log(PURCHASE_LOG_TAG, "=== GooglePurchaseHandler::QueryPurchases COMPLETED ===");
    }

    @Override
    public void PurchaseItem(Activity activity, String ItemSKU, String ItemType) {
        this.oG9Log.Log(PURCHASE_LOG_TAG, "=== GooglePurchaseHandler::PurchaseItem STARTED ===");
        this.oG9Log.Log(PURCHASE_LOG_TAG, "Purchase parameters: SKU=[" + ItemSKU + "], Type=[" + ItemType + "], Activity=[" + (activity == null ? "NULL" : activity.getClass().getSimpleName()) + "]");

        try {
            this.oG9Log.Log(PURCHASE_LOG_TAG, "Launching Google Play purchase flow...");
            this.oG9Log.Log(PURCHASE_LOG_TAG, "Request code: " + RC_REQUEST + ", Payload: [" + (GSUtilities.isNullOrEmpty(Payload) ? "EMPTY" : Payload) + "]");

            // Starts the purchase flow on the given activity. The result arrives in the listener,
            // so this method returns before the user has finished.
            this.mHelper.launchPurchaseFlow(activity, ItemSKU, ItemType, RC_REQUEST, new IabHelper.OnIabPurchaseFinishedListener() {
                @Override
                public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
                    oG9Log.Log(PURCHASE_LOG_TAG, "=== Google Play Purchase Flow Callback ===");
                    oG9Log.Log(PURCHASE_LOG_TAG, "Helper status: " + (mHelper == null ? "NULL" : "AVAILABLE"));
                    oG9Log.Log(PURCHASE_LOG_TAG, "Result success: " + !result.isFailure() + ", Message: " + result.getMessage());
                    oG9Log.Log(PURCHASE_LOG_TAG, "Purchase object: " + (purchase != null ? "AVAILABLE" : "NULL"));

                    if (purchase != null) {
                        // Only whether a token exists is logged, never the token itself.
                        oG9Log.Log(PURCHASE_LOG_TAG, "Purchase details: SKU=[" + purchase.getSku() +
                                "], OrderId=[" + purchase.getOrderId() +
                                "], Token=[" + (GSUtilities.isNullOrEmpty(purchase.getToken()) ? "EMPTY" : "EXISTS") +
                                "], State=[" + purchase.getPurchaseState() + "]");
                    }

                    oG9Log.Log("PurchaseCheck :: purchaseItem:: onIabPurchaseFinished :: "
                            + "mHelper = " + mHelper + ", Result =" + result.getMessage());
                    // The success path needs both a live helper and a non-failing result; anything
                    // else reports failure with zero capacity.
                    if (mHelper != null && !result.isFailure()) {
                        oG9Log.Log(PURCHASE_LOG_TAG, "Purchase successful - processing purchase data...");

                        oG9Log.Log(PURCHASE_LOG_TAG, "Tracking purchase in Google Analytics...");
                        // The purchase is tracked before it is sent on, so the analytics event is
                        // recorded even if sending later times out.
                        gaTracker trackingHelper = new gaTracker(mContext);
                        trackingHelper.ItemPurchased(mContext, "Google Store", purchase);

                        oG9Log.Log(PURCHASE_LOG_TAG, "Creating PurchaseManager to handle purchase...");
                        PurchaseManager oPurchaseManager = new PurchaseManager(mContext);

                        // ManagePurchases gets a one-item list here rather than an inventory, so
                        // only this purchase is processed.
                        List<Purchase> pList = new ArrayList<Purchase>();
                        pList.add(purchase);

                        oG9Log.Log(PURCHASE_LOG_TAG, "Calling PurchaseManager.ManagePurchases with single purchase...");
                        oPurchaseManager.ManagePurchases(mHelper, pList);

                        oG9Log.Log(PURCHASE_LOG_TAG, "Waiting for PurchaseManager to finish sending transaction to server...");
                        oG9Log.Log("PurchaseCheck ::purchaseItem:: onIabPurchaseFinished :: Waiting to finish Sending Transactions");

                        int CheckIterations = 0;
                        // A shorter limit than the inventory query: the 40th pass breaks before
                        // sleeping, so at most 39 sleeps, about 3.9 seconds. The result intent is
                        // sent afterwards even if sending has not finished.
                        while (oPurchaseManager.SendingTransactions) {
                            CheckIterations++;
                            oG9Log.Log(PURCHASE_LOG_TAG, "Waiting for transaction completion, iteration: " + CheckIterations + "/40");
                            oG9Log.Log("PurchaseCheck ::purchaseItem:: onIabPurchaseFinished:: CheckIterations = " + String.valueOf(CheckIterations));

                            if (CheckIterations >= 40) {
                                oG9Log.Log(PURCHASE_LOG_TAG, "TIMEOUT: Transaction processing took too long (4 seconds)");
                                break;
                            }

                            try {
                                Thread.sleep(100L);
                            } catch (InterruptedException e) {
                                // An interrupt is logged and the loop keeps waiting rather than
                                // ending.
                                StackTraceElement[] stackElements = e.getStackTrace();
                                oG9Log.Log(PURCHASE_LOG_TAG, "InterruptedException during transaction wait: " + e.getMessage(), e);
                                oG9Log.Log("PurchaseCheck ::purchaseItem:: onIabPurchaseFinished:: Exception error:" + stackElements[0].toString());
                                oG9Log.Log("PurchaseCheck ::purchaseItem:: onIabPurchaseFinished:: Exception error:" + e);
                            }
                        }

                        oG9Log.Log(PURCHASE_LOG_TAG, "Transaction processing completed - preparing purchase result intent");

                        boolean AddSpace;
                        // AddSpace copies the manager's PendingTransactions flag as it stands
                        // after the wait, and it travels with the result intent.
                        if (oPurchaseManager.PendingTransactions) {
                            AddSpace = true;
                            oG9Log.Log(PURCHASE_LOG_TAG, "Pending transactions detected - will add space");
                        } else {
                            AddSpace = false;
                            oG9Log.Log(PURCHASE_LOG_TAG, "No pending transactions");
                        }

                        // Capacity is looked up from the purchased SKU and passed to
                        // SendPurchaseIntent together with the result and AddSpace.
                        long purchaseCapacity = oUtility.GetPurchaseCapacity(purchase.getSku());
                        oG9Log.Log(PURCHASE_LOG_TAG, "Purchase capacity for SKU [" + purchase.getSku() + "]: " + purchaseCapacity + " bytes, AddSpace: " + AddSpace);
                        oG9Log.Log(PURCHASE_LOG_TAG, "Sending purchase success intent to UI...");

                        oUtility.SendPurchaseIntent(result, purchaseCapacity, AddSpace);
                    } else {
                        oG9Log.Log(PURCHASE_LOG_TAG, "ERROR: Purchase failed or helper is null - sending failure intent");
                        // The failure path reports a capacity of 0 and no added space; the
                        // IabResult carries the reason.
                        oUtility.SendPurchaseIntent(result, 0L, false);
                    }
                }
            }, Payload);

            this.oG9Log.Log(PURCHASE_LOG_TAG, "Purchase flow launched successfully");

        } catch (IllegalStateException iSE) {
            // Launch errors are only logged; this path sends no result intent, so the UI hears
            // nothing from it.
            this.oG9Log.Log(PURCHASE_LOG_TAG, "ILLEGAL STATE EXCEPTION: Failed to launch purchase flow");
            this.oG9Log.Log(PURCHASE_LOG_TAG, "IllegalStateException details: " + iSE.getMessage());
            this.oG9Log.Log("PurchaseCheck :: purchaseItem, Exception =" + iSE.getMessage());
        } catch (Exception e) {
            this.oG9Log.Log(PURCHASE_LOG_TAG, "GENERAL EXCEPTION: Unexpected error during purchase launch");
            this.oG9Log.Log(PURCHASE_LOG_TAG, "Exception type: " + e.getClass().getSimpleName() + ", Message: " + e.getMessage());
        }

        this.oG9Log.Log(PURCHASE_LOG_TAG, "=== GooglePurchaseHandler::PurchaseItem COMPLETED ===");
    }

}
