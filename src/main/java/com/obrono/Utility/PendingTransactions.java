/*
 * Replays requests that were saved to storage because they could not be finished earlier: account
 * upgrades, bonus space updates, rooted-flag updates and unhandled purchases. The constructor
 * builds its helpers from the application context. HandlePendingTransactions reads the stored map
 * once and, if the map holds anything, starts a background task that dispatches each entry by its
 * key. Entries under the fixed keys go straight to UserManager or CheckRootKeyUtil. Any other
 * entry is treated as a Purchase and added to one batch, which PurchaseManager handles only when
 * billing is reported as supported.
 */
package com.obrono.Utility;

import android.content.Context;

import com.obrono.Entity.CustomAsyncTask;
import com.obrono.Managers.UserManager;
import com.obrono.subscribtion.Purchase;
import com.obrono.subscribtion.PurchaseCheck;
import com.obrono.subscribtion.PurchaseManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PendingTransactions  {

    private Context mContext;
    private DataStorage oDataStorage;
    /**
     * Created inside the background task, and only when at least one Purchase entry was collected;
     * its mHelper is what gets handed to PurchaseManager.
     */
    private PurchaseCheck check;
    private UserManager oUserManager;
    private G9Utility oUtility;
    private G9SharedPreferences oG9SharedPreferences;
    private G9Log oG9Log;

    /**
     * The application context is kept instead of the one passed in, so an Activity handed to this
     * constructor is not held by the helpers built here or by the background task.
     */
    public PendingTransactions(Context pContext) {
        mContext = pContext.getApplicationContext();
        oDataStorage = new DataStorage(mContext);
        oUserManager = new UserManager(mContext);
        oUtility = new G9Utility(mContext);
        oG9SharedPreferences = G9SharedPreferences.getInstance(mContext);
        oG9Log = new G9Log();
        oG9Log.prepareLogSession(getClass());
    }
    /**
     * Method that checks if there are pending transactions and processes them.
     */
    public void HandlePendingTransactions() {
        oG9Log.Log("PendingTransactions:: HandlePendingTransactions ::Checking for Pending Purchase Requests ");
        // The map is read once here, and the background task iterates this same map; keys are
        // fixed request names or purchase ids, and the value's type depends on the key.
        final HashMap<String, Object> PendingRequests = oDataStorage.sReadPendingRequestsHash();
        // With an empty map no background task is started at all.
        if (PendingRequests.size() > 0) {
            CustomAsyncTask oAsyncTask = new CustomAsyncTask() {
                @Override
                protected void doInBackground() {
                    List<Purchase> listPurchase = new ArrayList<Purchase>();
                    for (final String PurchaseID : PendingRequests.keySet()) {
                        try {
                            // Both upgrade keys hold a PendingUpdateUserTransaction; the two
                            // branches differ only in which UserManager upgrade method receives
                            // the stored fields.
                            if (PurchaseID.equals("vUpdateUserTransactionStatus")) {
                                PendingUpdateUserTransaction PurchaseInfo = (PendingUpdateUserTransaction) PendingRequests.get(PurchaseID);
                                oG9Log.Log("PendingTransactions:: HandlePendingTransactions ::vUpdateUserTransactionStatus:: PurchaseInfo:: purchaseState = " + PurchaseInfo.GetPurchaseState() + " productId =" + PurchaseInfo.sGetProductID() +
                                        " orderId =" + PurchaseInfo.sGetOrderID() + " purchaseTime =" + PurchaseInfo.lGetPurchaseTime() + " Account Email =" + PurchaseInfo.sGetAccountEmail());
                                oUserManager.UpgradeUserAccount(PurchaseInfo.sGetOrderID(), PurchaseInfo.sGetProductID(), PurchaseInfo.lGetPurchaseTime(), PurchaseInfo.GetPurchaseState(), PurchaseInfo.sGetAccountEmail(), PurchaseInfo.sGetPurchaseToken(), PurchaseInfo.GetRequestProductType(), PurchaseInfo.GetIsAmazon());
                            } else if (PurchaseID.equals("UpgradeUserAccountGiftPlan")) {
                                PendingUpdateUserTransaction PurchaseInfoGiftPlan = (PendingUpdateUserTransaction) PendingRequests.get(PurchaseID);
                                oG9Log.Log("PendingTransactions:: HandlePendingTransactions ::vUpdateUserTransactionStatus:: PurchaseInfo:: purchaseState = " + PurchaseInfoGiftPlan.GetPurchaseState() + " productId =" + PurchaseInfoGiftPlan.sGetProductID() +
                                        " orderId =" + PurchaseInfoGiftPlan.sGetOrderID() + " purchaseTime =" + PurchaseInfoGiftPlan.lGetPurchaseTime() + " Account Email =" + PurchaseInfoGiftPlan.sGetAccountEmail());
                                oUserManager.UpgradeUserAccountGiftPlan(PurchaseInfoGiftPlan.sGetOrderID(), PurchaseInfoGiftPlan.sGetProductID(), PurchaseInfoGiftPlan.lGetPurchaseTime(), PurchaseInfoGiftPlan.GetPurchaseState(), PurchaseInfoGiftPlan.sGetAccountEmail(), PurchaseInfoGiftPlan.sGetPurchaseToken(), PurchaseInfoGiftPlan.GetRequestProductType(), PurchaseInfoGiftPlan.GetIsAmazon());
                            } else if (PurchaseID.equals("TapJoyPendingTransaction")) {
                                // The Object is unboxed as a Long; a value stored as any other
                                // type throws ClassCastException, and the catch below skips the
                                // entry.
                                long lAdSpace = (long) PendingRequests.get(PurchaseID);
                                oUserManager.UpdateTapjoyBonusSpace(lAdSpace);
                            } else if (PurchaseID.equals("vUpdateUserRootedFlag") || PurchaseID.equals(String.valueOf(G9Constant.STORE_APPS_BAKUP))) {
                                boolean isRooted = (boolean) PendingRequests.get(PurchaseID);
                                CheckRootKeyUtil.getInstance(mContext).vUpdateUserRootedFlag(isRooted);
                                if (PurchaseID.equals("vUpdateUserRootedFlag")) {
                                    // The removal rereads and rewrites the stored map instead of
                                    // removing from PendingRequests; removing from that HashMap
                                    // while this loop iterates its keys would throw
                                    // ConcurrentModificationException.
                                    HashMap<String, Object> sPendingRequests = oDataStorage.sReadPendingRequestsHash();
                                    sPendingRequests.remove(PurchaseID);
                                    oDataStorage.vWritePendingRequestsHash(sPendingRequests);
                                }
                            } else {
                                // Any other key is taken as a purchase id with a Purchase value;
                                // null values are dropped, and a value of another type fails the
                                // cast and is skipped by the catch.
                                Purchase purchases = (Purchase) PendingRequests.get(PurchaseID);
                                if (purchases != null) {
                                    listPurchase.add(purchases);
                                }
                            }
                        } catch (Exception e) {
                            // skip this request and continue with the next one
                        }
                    }
                    // Purchases are handled as one batch after the loop ends; if billing is not
                    // supported, nothing further is done with them here.
                    if (listPurchase.size() > 0) {
                        check = new PurchaseCheck(mContext);
                        if (check.CheckBillingSupported()) {
                            PurchaseManager purchaseTask = new PurchaseManager(mContext);
                            purchaseTask.ManagePurchases(check.mHelper, listPurchase);
                        }
                    }
                }
            };
            oAsyncTask.start();
        }
    }
}
