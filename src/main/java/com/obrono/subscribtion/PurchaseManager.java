/*
 * Turns a list of store purchases into account updates on the server. Each purchase that is not
 * canceled is mapped by its SKU to a flag. Among plan purchases, only the one with the best
 * capacity is kept, while gift and add-on purchases each become a request of their own. A
 * background thread then works through the requests in order: it records each one in DataStorage's
 * pending-request map, reports it through UserManager and, depending on the outcome, updates
 * shared preferences, updates the gift token list or consumes the item with Google Play or Amazon.
 * The two list overloads of ManagePurchases run the same steps, and both rely on GetPurchaseFlags
 * and iPlanType to classify SKUs.
 */
package com.obrono.subscribtion;

import android.content.Context;

import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.FulfillmentResult;
import com.obrono.Managers.UserManager;
import com.obrono.Utility.DataStorage;
import com.obrono.Utility.Enumeration;
import com.obrono.Utility.G9Constant;
import com.obrono.Utility.G9Log;
import com.obrono.Utility.G9SharedPreferences;
import com.obrono.Utility.G9Utility;
import com.obrono.Utility.GSUtilities;
import com.obrono.Utility.PendingUpdateUserTransaction;
import com.obrono.Utility.UserUtil;
import com.obrono.billing.BillingHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PurchaseManager {
    private G9Log oG9Log;
    private Context mContext;
    /**
     * Supplies each SKU's capacity and the counts of extra-space items already added, which
     * GetPurchaseFlags uses to pick a flag.
     */
    private G9Utility oUtility;
    /**
     * Holds the stored capacity, plan capacity, purchase token and expiry state read when choosing
     * a plan, and the trial, gift and product values written after the server accepts a request.
     */
    private G9SharedPreferences oG9SharedPreferences;

    /**
     * Lower-case substrings matched against the lower-cased SKU of an "others" product; removeads
     * is tested first, so a SKU holding both words maps to STORE_REMOVE_ADS.
     */
    private String RemoveAds = "removeads";
    private String ProtectDevices = "protectdevices";

    private boolean IsAmazon1;

    private static final String PURCHASE_LOG_TAG = "PURCHASE_FLOW";  // Tag for purchase flow logs

    /**
     * True while purchase requests are being sent to the server
     * for authentication.
     */
    public boolean SendingTransactions = false;

    /**
     * Field used for information.
     * Showing that there are pending request if has value true.
     */
    public boolean PendingTransactions = false;

    /**
     * One unit of work for the worker thread: a purchase, the flag and capacity derived from its
     * SKU, and a Status holding a PurchaseRequestStatus ordinal (Add, Remove or Equal). The worker
     * may change Status from Add to Remove when consuming fails. Because the request list is
     * cloned shallowly, those same objects are also held by the list built on the calling thread.
     */
    private class PurchaseRequest {

        /**
         * The value of the plan
         */
        long Capacity;

        /**
         * The flags of the plan
         */
        long Flag;

        /**
         * Object of purchase.
         */
        Purchase purchase;

        /**
         * Indicates the status of request
         */
        int Status;

        /**
         * Constructor of Purchase Request.
         */
        PurchaseRequest(long flag, long capacity, int status, Purchase purchase) {
            this.Capacity = capacity;
            this.Flag = flag;
            this.purchase = purchase;
            this.Status = status;
        }
    }

    /**
     * Constructor, initialize G9Log LogFile, Context, Utility and Preferences.
     *
     * @param context Context of call Activity.
     */
    public PurchaseManager(Context context) {
        oG9Log = new G9Log().initilizeLogFile();
        oG9Log.prepareLogSession(PurchaseCheck.class);
        this.mContext = context;
        oUtility = new G9Utility(context);
        oG9SharedPreferences = G9SharedPreferences.getInstance(context);
        oG9Log.Log(PURCHASE_LOG_TAG, "PurchaseManager initialized");
    }

    /**
     * Remove Purchases that canceled then
     * verify developer Payload, and add valid
     * purchases to list.
     * Then check capacity of user and capacities of valid purchases ,
     * if capacity of purchase is larger than user capacity,
     * then add to list.
     * After initialize info object syncing with server.
     * (Start UserManager - Update.. according to request)
     *
     * @param oInventory Contains all inventory products and purchases.
     */
    public void ManagePurchases(IabHelper mHelper, Inventory oInventory) {
        // Delegates to the list overload with every purchase held in the inventory; all filtering
        // and the capacity comparison happen there.
        ManagePurchases(mHelper, oInventory.getAllPurchases());
    }

    /**
     * Classifies the purchases on the calling thread, then hands the resulting requests to a new
     * thread and returns without waiting. If no request is built, no thread starts and
     * SendingTransactions keeps its previous value. The worker uses mHelper only to consume items
     * after the server has accepted them, so the helper must still be usable when the thread
     * reaches that step.
     */
    public void ManagePurchases(IabHelper mHelper, List<Purchase> oPurchaseList) {
        // START LOGGING
        oG9Log.Log(PURCHASE_LOG_TAG, "=== PurchaseManager::ManagePurchases STARTED (Legacy Helper) ===");
        oG9Log.Log(PURCHASE_LOG_TAG, "Number of purchases to process: " + oPurchaseList.size());
        oG9Log.Log("PurchaseManager::ManagePurchases:: Start Managing Purchases");
        // Requests are added in the order they are built: gift and add-on purchases in input
        // order, then the chosen plan last.
        ArrayList<PurchaseRequest> purchaseRequests = new ArrayList<PurchaseRequest>();
        // Best plan purchase seen so far; at most one plan request is built per call, from
        // whatever vp holds after the loop.
        Purchase vp = null;

        for (Purchase purchase : oPurchaseList) {
            IabHelper.PurchaseState state = purchase.getPurchaseState();
            // Only purchases not in the CANCELED state pass, since the payload check returns true
            // for every purchase.
            if (state != IabHelper.PurchaseState.CANCELED && verifyDeveloperPayload(purchase)) {
                // An extra-space flag depends on how many items of that size the user already has,
                // so the same SKU can map to a different flag, or to STORE_NOTVALID, on a later
                // call.
                long flag = GetPurchaseFlags(purchase.getSku());
                long cap = oUtility.GetPurchaseCapacity(purchase.getSku());

                oG9Log.Log(PURCHASE_LOG_TAG, "Processing purchase - SKU: " + purchase.getSku() + ", Flag: " + flag + ", Capacity: " + cap + ", State: " + state);
                oG9Log.Log("PurchaseManager::ManagePurchases:: " + "INFO , " +
                        GSUtilities.setParameters(mContext, "Flag= " +
                                String.valueOf(flag) + " , capacity = " + String.valueOf(cap)));

                // Plan purchases are not queued here; they compete for vp, and only the winner can
                // be sent, after the loop.
                if (flag == G9Constant.STORE_PLAN) {

                    // A capacity of -1 outranks every other value: a plan with -1 replaces vp, and
                    // once vp holds -1 nothing replaces it. For plans with capacities 50, -1 and
                    // 100 in that order, vp becomes the 50 plan, then the -1 plan, and the 100
                    // plan is ignored. With equal capacities the earlier purchase is kept.
                    if (vp == null) {
                        vp = purchase;
                    } else if (oUtility.GetPurchaseCapacity(vp.getSku()) != -1
                            && (cap > oUtility.GetPurchaseCapacity(vp.getSku()) || cap == -1)) {
                        vp = purchase;
                    }
                } else if (flag == G9Constant.STORE_GIFT) {
                    // Gift purchases count only in the PURCHASED state; a refunded gift is dropped
                    // and gets no Remove request.
                    if (purchase.getPurchaseState() == IabHelper.PurchaseState.PURCHASED) {
                        int Status = Enumeration.PurchaseRequestStatus.Add.ordinal();
                        purchaseRequests.add(new PurchaseRequest(flag, cap, Status, purchase));
                    }
                } else if (flag != G9Constant.STORE_NOTVALID) {
                    int Status = Enumeration.PurchaseRequestStatus.Add.ordinal();
                    if (purchase.getPurchaseState() == IabHelper.PurchaseState.REFUNDED)
                        Status = Enumeration.PurchaseRequestStatus.Remove.ordinal();
                    purchaseRequests.add(new PurchaseRequest(flag, cap, Status, purchase));

                }
            } else {
                // CANCELED purchases or invalid payload
                oG9Log.Log(PURCHASE_LOG_TAG, "Skipping purchase - CANCELED or invalid payload: " + purchase.getSku());
            }
        }

        oG9Log.Log("PurchaseManager::ManagePurchases:: " + "vp = " + vp);
        // The plan is sent only when it would change the account and its token differs from the
        // stored PurchaseToken, so processing the same subscription again sends nothing.
        if (vp != null) {
            long capacity = oUtility.GetPurchaseCapacity(vp.getSku());
            // Stored capacities are strings parsed with Long.valueOf. A missing key parses as 0,
            // and a non-numeric value throws NumberFormatException on the calling thread before
            // any thread is started.
            long userCapacity = Long.valueOf(oG9SharedPreferences.getPreferences(
                    "Capacity", "0"));
            long planCapacity = (Long)
                    Long.valueOf(oG9SharedPreferences.getPreferences("PlanCapacity",
                            "0"));
            String oldPurchaseToken = oG9SharedPreferences.getPreferences("PurchaseToken", "");
            // Counts as expired when isExpired is set or AOS_STATUS_CODE equals 1057; the default
            // of 1056 means a missing code never counts.
            boolean isExp = oG9SharedPreferences.getPreferences("isExpired", false) ||
                    oG9SharedPreferences.getPreferences("AOS_STATUS_CODE", 1056) == 1057;

            oG9Log.Log("PurchaseManager::ManagePurchases:: " + "purchase capacity = " + String.valueOf(capacity) + " , User capacity = " + String.valueOf(userCapacity)
                    + " , purchase token = " + vp.getToken() + " , user token = " + oldPurchaseToken + " , isExpired = " + isExp);

            // Worked case: stored token "A", userCapacity 50, plan capacity 100, not expired, vp
            // token "B". The last capacity test passes and the tokens differ, so a request is
            // added. If vp's token is "A", nothing is added whatever the capacities. An empty
            // stored token alone is enough to pass, while a userCapacity of 0 only disables the
            // capacity comparison.
            if ((GSUtilities.isNullOrEmpty(oldPurchaseToken) || capacity == -1 || (isExp && capacity >= planCapacity)
                    || (userCapacity != 0 && capacity > userCapacity))
                    && !oG9SharedPreferences.getPreferences("PurchaseToken", "").equals(vp.getToken())) {
                // Equal status marks the plan request; the worker does not read Status for plans
                // and calls UpgradeUserAccount instead.
                purchaseRequests.add(new PurchaseRequest(G9Constant.STORE_PLAN, capacity, Enumeration.PurchaseRequestStatus.Equal.ordinal(), vp));
            }
        }

        final ArrayList<PurchaseRequest> requestsCopy;
        // One UserManager serves every request in the thread; each call overwrites its
        // eAuthenticateMessage, which is read right after the call.
        final UserManager oUserManager = new UserManager(mContext);
        oG9Log.Log(PURCHASE_LOG_TAG, "Total purchase requests to process: " + purchaseRequests.size());
        if (purchaseRequests.size() != 0) {
            oG9Log.Log(PURCHASE_LOG_TAG, "Starting purchase processing thread...");
            oG9Log.Log("PurchaseManager::ManagePurchases:: " + "List Size = " + String.valueOf(purchaseRequests.size()));
            // ArrayList.clone copies only the list; the PurchaseRequest and Purchase objects are
            // still shared with purchaseRequests.
            @SuppressWarnings("unchecked")
            ArrayList<PurchaseRequest> temp = (ArrayList<PurchaseRequest>) purchaseRequests.clone();
            requestsCopy = temp;
            // Set before the thread starts, so it is already true when this method returns; the
            // worker clears it after the last request.
            SendingTransactions = true;
            new Thread(new Runnable() {
                public void run() {

                    HashMap<String, Object> hshPendingRequests = null;
                    DataStorage oDataStorage = null;
                    String strEmailAddress = null;
                    Purchase purchase = null;

                    // Now get start UserManager - Update.. according to request
                    strEmailAddress = UserUtil.getAccountEmail(mContext);

                    for (PurchaseRequest request : requestsCopy) {
                        if (request.Flag == G9Constant.STORE_PLAN) {
                            purchase = request.purchase;
                            int nProductType = Enumeration.RequestProductType.Subscription.ordinal();
                            // An item type of "inapp" is reported as Managed; every other type is
                            // reported as Subscription.
                            if (purchase.getItemType().equals("inapp")) {
                                nProductType = Enumeration.RequestProductType.Managed.ordinal();
                            }
                            // The pending record is written before the server call, and this code
                            // never removes it, so it stays in storage whatever the server
                            // answers.
                            oDataStorage = new DataStorage(mContext);
                            hshPendingRequests = oDataStorage.sReadPendingRequestsHash();

                            PendingUpdateUserTransaction oPendingUpdateUserTransaction
                                    = new PendingUpdateUserTransaction(purchase.getOrderId(),
                                    purchase.getSku(),
                                    purchase.getPurchaseTime(),
                                    purchase.getPurchaseState(),
                                    strEmailAddress,
                                    purchase.getToken(),
                                    nProductType,
                                    purchase.getIsAmazon());

                            // Plan records always use the key "vUpdateUserTransactionStatus", so a
                            // new one replaces any plan record already stored.
                            hshPendingRequests.put("vUpdateUserTransactionStatus", oPendingUpdateUserTransaction);
                            oDataStorage.vWritePendingRequestsHash(hshPendingRequests);
                            oG9Log.Log("PurchaseManager::ManagePurchases:: " + "PLAN:: Pending Request Added:");


                            oUserManager.UpgradeUserAccount(purchase.getOrderId(),
                                    purchase.getSku(),
                                    purchase.getPurchaseTime(),
                                    purchase.getPurchaseState(),
                                    UserUtil.getAccountEmail(mContext),
                                    purchase.getToken(),
                                    nProductType,
                                    purchase.getIsAmazon());

                            // Only Success changes local state: the trial and expiry flags are
                            // cleared, licenseKey is emptied and the SKU is recorded. A duplicate
                            // or failed outcome leaves the preferences unchanged.
                            if (oUserManager.eAuthenticateMessage.equals(Enumeration.AuthenticateMessage.Success)) {
                                oG9SharedPreferences.setPreferences("isTrail", false);
                                oG9SharedPreferences.setPreferences("isExpired", false);
                                oG9SharedPreferences.setPreferences("licenseKey", "");
                                oG9Log.Log("PurchaseManager::ManagePurchases:: " + "IS_TRIAL = " + String.valueOf(oG9SharedPreferences.getPreferences("isTrail", true)));
                                oG9SharedPreferences.setPreferences("SubscriptionProductID", purchase.getSku());
                                // The special offer is ended only while it is still valid and the
                                // purchase is one of the three offer SKUs.
                                if (GSUtilities.IsSpecialOfferValid(mContext) && (purchase.getSku().equals(G9Constant.PRODUCTID_UNLIMITED_LIFETIME_OFFER)
                                        || purchase.getSku().equals(G9Constant.MONTHLY_PRODUCTID_OFFER)
                                        || purchase.getSku().equals(G9Constant.YEARLY_PRODUCTID_OFFER))) {
                                    GSUtilities.StopSpecialOfferValidity(mContext);
                                }
                            }
                        } else if (request.Flag == G9Constant.STORE_GIFT) {
                            purchase = request.purchase;
                            int nProductType = Enumeration.RequestProductType.Subscription.ordinal();
                            if (purchase.getItemType().equals("inapp")) {
                                nProductType = Enumeration.RequestProductType.Managed.ordinal();
                            }
                            oDataStorage = new DataStorage(mContext);
                            hshPendingRequests = oDataStorage.sReadPendingRequestsHash();
                            // Every gift record uses the single key "UpgradeUserAccountGiftPlan",
                            // so when a batch holds several gifts only the last one remains in the
                            // pending map.
                            hshPendingRequests.put("UpgradeUserAccountGiftPlan", new PendingUpdateUserTransaction(purchase.getOrderId(),
                                    purchase.getSku(),
                                    purchase.getPurchaseTime(),
                                    purchase.getPurchaseState(),
                                    strEmailAddress,
                                    purchase.getToken(),
                                    nProductType,
                                    purchase.getIsAmazon()));
                            oDataStorage.vWritePendingRequestsHash(hshPendingRequests);
                            oG9Log.Log("PurchaseManager::ManagePurchases:: " + "GIFT:: Pending Request Added:");


                            oUserManager.UpgradeUserAccountGiftPlan(purchase.getOrderId(),
                                    purchase.getSku(),
                                    purchase.getPurchaseTime(),
                                    purchase.getPurchaseState(),
                                    UserUtil.getAccountEmail(mContext),
                                    purchase.getToken(),
                                    nProductType,
                                    purchase.getIsAmazon());

                            // GiftPurchased is set only on Success, while the token list below
                            // also accepts the two duplicate outcomes, so a token the server
                            // already has is still recorded locally.
                            if (oUserManager.eAuthenticateMessage == Enumeration.AuthenticateMessage.Success) {
                                oG9SharedPreferences.setPreferences("GiftPurchased", true);
                            }
                            if (oUserManager.eAuthenticateMessage == Enumeration.AuthenticateMessage.Success
                                    || oUserManager.eAuthenticateMessage == Enumeration.AuthenticateMessage.DuplicateToken
                                    || oUserManager.eAuthenticateMessage == Enumeration.AuthenticateMessage.DuplicateTransaction) {
                                DataStorage oDataStorage2 = new DataStorage(mContext);
                                // Tokens are map keys, each stored with the value false. A token
                                // seen twice is stored once, so GiftPurchaseCount, which is the
                                // map size, does not grow for it.
                                HashMap<String, Boolean> hshGiftPurchaseTokens = oDataStorage2.ReadGiftPurchaseTokenList();
                                hshGiftPurchaseTokens.put(purchase.getToken(), false);
                                oDataStorage2.WriteGiftPurchaseTokenList(hshGiftPurchaseTokens);
                                oG9SharedPreferences.setPreferences("GiftPurchaseCount", hshGiftPurchaseTokens.size());
                            }
                        } else {
                            purchase = request.purchase;
                            int nProductType = Enumeration.RequestProductType.Subscription.ordinal();
                            if (purchase.getItemType().equals("inapp")) {
                                nProductType = Enumeration.RequestProductType.Managed.ordinal();
                            }
                            oDataStorage = new DataStorage(mContext);
                            hshPendingRequests = oDataStorage.sReadPendingRequestsHash();
                            // Add-on records are keyed by the flag value and store the Purchase
                            // itself; two requests with the same flag overwrite each other.
                            hshPendingRequests.put(String.valueOf(request.Flag), purchase);
                            oDataStorage.vWritePendingRequestsHash(hshPendingRequests);
                            oG9Log.Log("PurchaseManager::ManagePurchases:: " + String.valueOf(request.Flag) + " Pending Request Added:");


                            // Capacity and Status come from the request, so a REFUNDED purchase
                            // queued with Remove status is sent with that status for its flag.
                            oUserManager.UpgradeUserAccountFlags(request.Flag,
                                    request.Capacity,
                                    request.Status,
                                    purchase.getOrderId(),
                                    purchase.getSku(),
                                    purchase.getPurchaseTime(),
                                    purchase.getPurchaseState(),
                                    UserUtil.getAccountEmail(mContext),
                                    purchase.getToken(),
                                    nProductType,
                                    purchase.getIsAmazon());

                            if (oUserManager.eAuthenticateMessage.equals(Enumeration.AuthenticateMessage.Success) ||
                                    oUserManager.eAuthenticateMessage.equals(Enumeration.AuthenticateMessage.DuplicateToken) ||
                                    oUserManager.eAuthenticateMessage.equals(Enumeration.AuthenticateMessage.DuplicateTransaction)) {

                                // Only accepted Add requests whose flag is not in
                                // NON_CONSUMABLE_LIST are consumed; Remove requests and
                                // non-consumable items are left as they are with the store.
                                if (!G9Constant.NON_CONSUMABLE_LIST.contains(request.Flag)
                                        && request.Status == Enumeration.PurchaseRequestStatus.Add.ordinal()) {
                                    IabResult result = null;
                                    try {
                                        // consume the currently purchased item (so that user can re-purchase the item)
                                        if (!purchase.getIsAmazon()) {
                                            //PROCEED FOR GOOGLEPLAY SERVICE
                                            //consume the purchase
                                            mHelper.consume(purchase);
                                        } else {
                                            //PROCEED FOR AMAZON SERVICE
                                            PurchasingService.notifyFulfillment(purchase.getOrderId(), FulfillmentResult.FULFILLED);
                                        }

                                        // Reaching this line means neither store call threw.
                                        // Amazon's notifyFulfillment returns nothing, so for
                                        // Amazon any call that does not throw counts as success.
                                        result = new IabResult(0, "Successful consume item ");
                                    } catch (IabException e) {
                                        // An IabException carries its own IabResult, while an
                                        // IllegalStateException below becomes a result with code 6
                                        // and the exception message.
                                        result = e.getResult();
                                    } catch (IllegalStateException e) {
                                        result = new IabResult(6, e.getMessage());
                                    }

                                    oG9Log.Log("PurchaseManager::ManagePurchases:: " + "Finish consuming item, result = " + result.getMessage());
                                    // When consuming fails and the server did not report a
                                    // duplicate token, the grant is reversed: Status becomes
                                    // Remove, the purchase is marked REFUNDED, the pending record
                                    // under the flag key is overwritten, and the server is called
                                    // again with the same data. The outcome of that second call is
                                    // not checked.
                                    if (result.isFailure() && !oUserManager.eAuthenticateMessage.equals(Enumeration.AuthenticateMessage.DuplicateToken)) {
                                        request.Status = Enumeration.PurchaseRequestStatus.Remove.ordinal();
                                        purchase.mPurchaseState = IabHelper.PurchaseState.REFUNDED;
                                        HashMap<String, Object> hshPendingRequests2 = oDataStorage.sReadPendingRequestsHash();
                                        hshPendingRequests2.put(String.valueOf(request.Flag), purchase);
                                        oDataStorage.vWritePendingRequestsHash(hshPendingRequests2);
                                        oG9Log.Log("PurchaseManager::ManagePurchases:: " + String.valueOf(request.Flag) + " Pending Request Added: (Remove)");


                                        oUserManager.UpgradeUserAccountFlags(request.Flag,
                                                request.Capacity,
                                                request.Status,
                                                purchase.getOrderId(),
                                                purchase.getSku(),
                                                purchase.getPurchaseTime(),
                                                purchase.getPurchaseState(),
                                                UserUtil.getAccountEmail(mContext),
                                                purchase.getToken(),
                                                nProductType,
                                                purchase.getIsAmazon());
                                    }
                                }
                            } else {
                                // Any other server outcome leaves the item unconsumed and sets
                                // PendingTransactions; nothing in this class sets it back to
                                // false.
                                PendingTransactions = true;
                            }
                        }
                    }
                    // Reached only if no step in the loop throws; an exception ends the thread
                    // before this line, and SendingTransactions then stays true.
                    SendingTransactions = false;
                    oG9Log.Log(PURCHASE_LOG_TAG, "=== Purchase processing thread completed ===");
                }
            }).start();
        }
    }

    /**
     * Remove Purchases that canceled then
     * verify developer Payload, and add valid
     * purchases to list.
     * Then check capacity of user and capacities of valid purchases ,
     * if capacity of purchase is larger than user capacity,
     * then add to list.
     * After initialize info object syncing with server.
     * (Start UserManager - Update.. according to request)
     * Works with modern BillingHelper
     *
     * @param mHelper Modern BillingHelper instance
     * @param oPurchaseList List of purchases to manage
     */
    public void ManagePurchases(BillingHelper mHelper, List<Purchase> oPurchaseList) {
        // START LOGGING
        oG9Log.Log(PURCHASE_LOG_TAG, "=== PurchaseManager::ManagePurchases STARTED (Modern BillingHelper) ===");
        // Same classification and worker as the IabHelper overload. It differs in the helper used
        // to consume Google Play items, in catching only IllegalStateException during consumption,
        // and in not logging the request total before the size check.
        oG9Log.Log(PURCHASE_LOG_TAG, "Number of purchases to process: " + oPurchaseList.size());
        oG9Log.Log("PurchaseManager::ManagePurchases:: Start Managing Purchases");
        ArrayList<PurchaseRequest> purchaseRequests = new ArrayList<PurchaseRequest>();
        Purchase vp = null;

        for (Purchase purchase : oPurchaseList) {
            IabHelper.PurchaseState state = purchase.getPurchaseState();
            // Canceled purchases are skipped and logged; every other state goes on to SKU
            // classification.
            if (state != IabHelper.PurchaseState.CANCELED && verifyDeveloperPayload(purchase)) {
                long flag = GetPurchaseFlags(purchase.getSku());
                long cap = oUtility.GetPurchaseCapacity(purchase.getSku());

                oG9Log.Log(PURCHASE_LOG_TAG, "Processing purchase (Modern) - SKU: " + purchase.getSku() + ", Flag: " + flag + ", Capacity: " + cap + ", State: " + state);
                oG9Log.Log("PurchaseManager::ManagePurchases:: " + "INFO , " +
                        GSUtilities.setParameters(mContext, "Flag= " +
                                String.valueOf(flag) + " , capacity = " + String.valueOf(cap)));

                // As above, plan purchases only compete for vp here, and the one with the highest
                // capacity, with -1 highest of all, is sent after the loop.
                if (flag == G9Constant.STORE_PLAN) {

                    if (vp == null) {
                        vp = purchase;
                    } else if (oUtility.GetPurchaseCapacity(vp.getSku()) != -1
                            && (cap > oUtility.GetPurchaseCapacity(vp.getSku()) || cap == -1)) {
                        vp = purchase;
                    }
                } else if (flag == G9Constant.STORE_GIFT) {
                    if (purchase.getPurchaseState() == IabHelper.PurchaseState.PURCHASED) {
                        int Status = Enumeration.PurchaseRequestStatus.Add.ordinal();
                        purchaseRequests.add(new PurchaseRequest(flag, cap, Status, purchase));
                    }
                } else if (flag != G9Constant.STORE_NOTVALID) {
                    // Add by default, switched to Remove for a REFUNDED purchase, so a refund sent
                    // to the server withdraws that flag from the account.
                    int Status = Enumeration.PurchaseRequestStatus.Add.ordinal();
                    if (purchase.getPurchaseState() == IabHelper.PurchaseState.REFUNDED)
                        Status = Enumeration.PurchaseRequestStatus.Remove.ordinal();
                    purchaseRequests.add(new PurchaseRequest(flag, cap, Status, purchase));

                }
            } else {
                // CANCELED purchases or invalid payload
                oG9Log.Log(PURCHASE_LOG_TAG, "Skipping purchase - CANCELED or invalid payload: " + purchase.getSku());
            }
        }

        oG9Log.Log("PurchaseManager::ManagePurchases:: " + "vp = " + vp);
        // The stored token, capacities and expiry state decide whether the winning plan changes
        // the account; the same rules and worked case as in the other overload apply.
        if (vp != null) {
            long capacity = oUtility.GetPurchaseCapacity(vp.getSku());
            long userCapacity = Long.valueOf(oG9SharedPreferences.getPreferences(
                    "Capacity", "0"));
            long planCapacity = (Long)
                    Long.valueOf(oG9SharedPreferences.getPreferences("PlanCapacity",
                            "0"));
            String oldPurchaseToken = oG9SharedPreferences.getPreferences("PurchaseToken", "");
            boolean isExp = oG9SharedPreferences.getPreferences("isExpired", false) ||
                    oG9SharedPreferences.getPreferences("AOS_STATUS_CODE", 1056) == 1057;

            oG9Log.Log("PurchaseManager::ManagePurchases:: " + "purchase capacity = " + String.valueOf(capacity) + " , User capacity = " + String.valueOf(userCapacity)
                    + " , purchase token = " + vp.getToken() + " , user token = " + oldPurchaseToken + " , isExpired = " + isExp);

            // Requires a differing token as well as one of the four capacity or token conditions,
            // so an unchanged subscription produces no request.
            if ((GSUtilities.isNullOrEmpty(oldPurchaseToken) || capacity == -1 || (isExp && capacity >= planCapacity)
                    || (userCapacity != 0 && capacity > userCapacity))
                    && !oG9SharedPreferences.getPreferences("PurchaseToken", "").equals(vp.getToken())) {
                purchaseRequests.add(new PurchaseRequest(G9Constant.STORE_PLAN, capacity, Enumeration.PurchaseRequestStatus.Equal.ordinal(), vp));
            }
        }

        final ArrayList<PurchaseRequest> requestsCopy;
        final UserManager oUserManager = new UserManager(mContext);
        if (purchaseRequests.size() != 0) {
            oG9Log.Log("PurchaseManager::ManagePurchases:: " + "List Size = " + String.valueOf(purchaseRequests.size()));
            // The worker receives the cloned list, which holds the same request objects.
            @SuppressWarnings("unchecked")
            ArrayList<PurchaseRequest> temp = (ArrayList<PurchaseRequest>) purchaseRequests.clone();
            requestsCopy = temp;
            // Callers that check SendingTransactions after this method returns see true until the
            // loop has finished.
            SendingTransactions = true;
            new Thread(new Runnable() {
                public void run() {

                    HashMap<String, Object> hshPendingRequests = null;
                    DataStorage oDataStorage = null;
                    String strEmailAddress = null;
                    Purchase purchase = null;

                    // Now get start UserManager - Update.. according to request
                    strEmailAddress = UserUtil.getAccountEmail(mContext);

                    // Requests are handled one at a time in list order, so the plan, which is
                    // queued last, is always sent after the gifts and add-ons of the same batch.
                    for (PurchaseRequest request : requestsCopy) {
                        if (request.Flag == G9Constant.STORE_PLAN) {
                            purchase = request.purchase;
                            int nProductType = Enumeration.RequestProductType.Subscription.ordinal();
                            if (purchase.getItemType().equals("inapp")) {
                                nProductType = Enumeration.RequestProductType.Managed.ordinal();
                            }
                            // The pending map is read fresh for each request, so records written
                            // for earlier requests in the loop are kept when this one is added.
                            oDataStorage = new DataStorage(mContext);
                            hshPendingRequests = oDataStorage.sReadPendingRequestsHash();

                            PendingUpdateUserTransaction oPendingUpdateUserTransaction
                                    = new PendingUpdateUserTransaction(purchase.getOrderId(),
                                    purchase.getSku(),
                                    purchase.getPurchaseTime(),
                                    purchase.getPurchaseState(),
                                    strEmailAddress,
                                    purchase.getToken(),
                                    nProductType,
                                    purchase.getIsAmazon());

                            hshPendingRequests.put("vUpdateUserTransactionStatus", oPendingUpdateUserTransaction);
                            oDataStorage.vWritePendingRequestsHash(hshPendingRequests);
                            oG9Log.Log("PurchaseManager::ManagePurchases:: " + "PLAN:: Pending Request Added:");


                            oUserManager.UpgradeUserAccount(purchase.getOrderId(),
                                    purchase.getSku(),
                                    purchase.getPurchaseTime(),
                                    purchase.getPurchaseState(),
                                    UserUtil.getAccountEmail(mContext),
                                    purchase.getToken(),
                                    nProductType,
                                    purchase.getIsAmazon());

                            // A duplicate or failed outcome for a plan changes no preferences and
                            // does not set PendingTransactions.
                            if (oUserManager.eAuthenticateMessage.equals(Enumeration.AuthenticateMessage.Success)) {
                                oG9SharedPreferences.setPreferences("isTrail", false);
                                oG9SharedPreferences.setPreferences("isExpired", false);
                                oG9SharedPreferences.setPreferences("licenseKey", "");
                                oG9Log.Log("PurchaseManager::ManagePurchases:: " + "IS_TRIAL = " + String.valueOf(oG9SharedPreferences.getPreferences("isTrail", true)));
                                oG9SharedPreferences.setPreferences("SubscriptionProductID", purchase.getSku());
                                if (GSUtilities.IsSpecialOfferValid(mContext) && (purchase.getSku().equals(G9Constant.PRODUCTID_UNLIMITED_LIFETIME_OFFER)
                                        || purchase.getSku().equals(G9Constant.MONTHLY_PRODUCTID_OFFER)
                                        || purchase.getSku().equals(G9Constant.YEARLY_PRODUCTID_OFFER))) {
                                    GSUtilities.StopSpecialOfferValidity(mContext);
                                }
                            }
                        } else if (request.Flag == G9Constant.STORE_GIFT) {
                            purchase = request.purchase;
                            int nProductType = Enumeration.RequestProductType.Subscription.ordinal();
                            if (purchase.getItemType().equals("inapp")) {
                                nProductType = Enumeration.RequestProductType.Managed.ordinal();
                            }
                            oDataStorage = new DataStorage(mContext);
                            hshPendingRequests = oDataStorage.sReadPendingRequestsHash();
                            // A new gift record replaces any earlier one under this key in the
                            // same batch.
                            hshPendingRequests.put("UpgradeUserAccountGiftPlan", new PendingUpdateUserTransaction(purchase.getOrderId(),
                                    purchase.getSku(),
                                    purchase.getPurchaseTime(),
                                    purchase.getPurchaseState(),
                                    strEmailAddress,
                                    purchase.getToken(),
                                    nProductType,
                                    purchase.getIsAmazon()));
                            oDataStorage.vWritePendingRequestsHash(hshPendingRequests);
                            oG9Log.Log("PurchaseManager::ManagePurchases:: " + "GIFT:: Pending Request Added:");


                            oUserManager.UpgradeUserAccountGiftPlan(purchase.getOrderId(),
                                    purchase.getSku(),
                                    purchase.getPurchaseTime(),
                                    purchase.getPurchaseState(),
                                    UserUtil.getAccountEmail(mContext),
                                    purchase.getToken(),
                                    nProductType,
                                    purchase.getIsAmazon());

                            if (oUserManager.eAuthenticateMessage == Enumeration.AuthenticateMessage.Success) {
                                oG9SharedPreferences.setPreferences("GiftPurchased", true);
                            }
                            // Success and both duplicate outcomes record the token, so the gift
                            // count reflects tokens the server already knows.
                            if (oUserManager.eAuthenticateMessage == Enumeration.AuthenticateMessage.Success
                                    || oUserManager.eAuthenticateMessage == Enumeration.AuthenticateMessage.DuplicateToken
                                    || oUserManager.eAuthenticateMessage == Enumeration.AuthenticateMessage.DuplicateTransaction) {
                                DataStorage oDataStorage2 = new DataStorage(mContext);
                                HashMap<String, Boolean> hshGiftPurchaseTokens = oDataStorage2.ReadGiftPurchaseTokenList();
                                hshGiftPurchaseTokens.put(purchase.getToken(), false);
                                oDataStorage2.WriteGiftPurchaseTokenList(hshGiftPurchaseTokens);
                                oG9SharedPreferences.setPreferences("GiftPurchaseCount", hshGiftPurchaseTokens.size());
                            }
                        } else {
                            purchase = request.purchase;
                            int nProductType = Enumeration.RequestProductType.Subscription.ordinal();
                            if (purchase.getItemType().equals("inapp")) {
                                nProductType = Enumeration.RequestProductType.Managed.ordinal();
                            }
                            oDataStorage = new DataStorage(mContext);
                            hshPendingRequests = oDataStorage.sReadPendingRequestsHash();
                            // The map stores the Purchase object itself under the flag's string
                            // value.
                            hshPendingRequests.put(String.valueOf(request.Flag), purchase);
                            oDataStorage.vWritePendingRequestsHash(hshPendingRequests);
                            oG9Log.Log("PurchaseManager::ManagePurchases:: " + String.valueOf(request.Flag) + " Pending Request Added:");


                            oUserManager.UpgradeUserAccountFlags(request.Flag,
                                    request.Capacity,
                                    request.Status,
                                    purchase.getOrderId(),
                                    purchase.getSku(),
                                    purchase.getPurchaseTime(),
                                    purchase.getPurchaseState(),
                                    UserUtil.getAccountEmail(mContext),
                                    purchase.getToken(),
                                    nProductType,
                                    purchase.getIsAmazon());

                            if (oUserManager.eAuthenticateMessage.equals(Enumeration.AuthenticateMessage.Success) ||
                                    oUserManager.eAuthenticateMessage.equals(Enumeration.AuthenticateMessage.DuplicateToken) ||
                                    oUserManager.eAuthenticateMessage.equals(Enumeration.AuthenticateMessage.DuplicateTransaction)) {

                                // Items in NON_CONSUMABLE_LIST and Remove requests skip
                                // consumption, so only repeatable add-ons are released for
                                // purchase again.
                                if (!G9Constant.NON_CONSUMABLE_LIST.contains(request.Flag)
                                        && request.Status == Enumeration.PurchaseRequestStatus.Add.ordinal()) {
                                    IabResult result = null;
                                    try {
                                        // consume the currently purchased item (so that user can re-purchase the item)
                                        if (!purchase.getIsAmazon()) {
                                            //PROCEED FOR GOOGLEPLAY SERVICE
                                            //consume the purchase
                                            mHelper.consume(purchase);
                                        } else {
                                            //PROCEED FOR AMAZON SERVICE
                                            PurchasingService.notifyFulfillment(purchase.getOrderId(), FulfillmentResult.FULFILLED);
                                        }

                                        // Amazon fulfillment gives no result to check, so only an
                                        // exception marks a failure.
                                        result = new IabResult(0, "Successful consume item ");
                                    } catch (IllegalStateException e) {
                                        // A failure to consume is turned into an IabResult with
                                        // code 6 so that the check below handles both stores the
                                        // same way.
                                        result = new IabResult(6, e.getMessage());
                                    }

                                    oG9Log.Log("PurchaseManager::ManagePurchases:: " + "Finish consuming item, result = " + result.getMessage());
                                    // When the consume step fails and the token was not a
                                    // duplicate, the request is resent as Remove with the purchase
                                    // marked REFUNDED, reversing the flag that was just granted.
                                    if (result.isFailure() && !oUserManager.eAuthenticateMessage.equals(Enumeration.AuthenticateMessage.DuplicateToken)) {
                                        request.Status = Enumeration.PurchaseRequestStatus.Remove.ordinal();
                                        purchase.mPurchaseState = IabHelper.PurchaseState.REFUNDED;
                                        HashMap<String, Object> hshPendingRequests2 = oDataStorage.sReadPendingRequestsHash();
                                        hshPendingRequests2.put(String.valueOf(request.Flag), purchase);
                                        oDataStorage.vWritePendingRequestsHash(hshPendingRequests2);
                                        oG9Log.Log("PurchaseManager::ManagePurchases:: " + String.valueOf(request.Flag) + " Pending Request Added: (Remove)");


                                        oUserManager.UpgradeUserAccountFlags(request.Flag,
                                                request.Capacity,
                                                request.Status,
                                                purchase.getOrderId(),
                                                purchase.getSku(),
                                                purchase.getPurchaseTime(),
                                                purchase.getPurchaseState(),
                                                UserUtil.getAccountEmail(mContext),
                                                purchase.getToken(),
                                                nProductType,
                                                purchase.getIsAmazon());
                                    }
                                }
                            } else {
                                // Set only by add-on requests; a failed plan or gift request
                                // leaves it unchanged.
                                PendingTransactions = true;
                            }
                        }
                    }
                    // Cleared once the whole list has been handled, whatever the individual
                    // outcomes.
                    SendingTransactions = false;
                    oG9Log.Log(PURCHASE_LOG_TAG, "=== Purchase processing thread completed ===");
                }
            }).start();
        }
    }

    /**
     * Verify Developer payload.
     *
     * @param p purchase.
     * @return always true; the payload is not checked.
     */
    boolean verifyDeveloperPayload(Purchase p) {
        p.getDeveloperPayload();
		/*
		 * TODO: verify that the developer payload of the purchase is correct.
		 * It will be the same one that you sent when initiating the purchase.
		 *
		 * WARNING: Locally generating a random string when starting a purchase
		 * and verifying it here might seem like a good approach, but this will
		 * fail in the case where the user purchases an item on one device and
		 * then uses your app on a different device, because on the other device
		 * you will not have access to the random string you originally
		 * generated.
		 *
		 * So a good developer payload has these characteristics: 1. If two
		 * different users purchase an item, the payload is different between
		 * them, so that one user's purchase can't be replayed to another user.
		 *
		 * 2. The payload must be such that you can verify it even when the app
		 * wasn't the one who initiated the purchase flow (so that items
		 * purchased by the user on one device work on other devices owned by
		 * the user).
		 *
		 * Using your own server to store and verify developer payloads across
		 * app installations is recommended.
		 */
        return true;
    }

    /**
     * Given the product ID returns the planType
     *
     * @param sku The ProductID
     * @return The PurchaseType ordinal of the plan
     */
    private int iPlanType(String sku) {
        // Product IDs have six dot-separated parts
        Pattern p = Pattern.compile("(.*)\\.(.*)\\.(.*)\\.(.*)\\.(.*)\\.(.*)");
        // Six dot-separated groups with greedy matching: the first group takes any extra leading
        // parts, so groups 5 and 6 are always the last two segments. For example,
        // "a.b.c.d.extra4.monthly" gives group 5 "extra4" and group 6 "monthly", which makes the
        // type Extra4. A SKU with fewer than five dots does not match and stays Plan.
        Matcher m = p.matcher(sku);

        // Default: generic plan
        int type = Enumeration.PurchaseType.Plan.ordinal();
        if (m.matches()) {

            // "gift" anywhere in the last segment decides the type, whatever group 5 holds.
            if (m.group(6).contains("gift"))
                type = Enumeration.PurchaseType.Gift.ordinal();
            else {
                // Group 5 is compared exactly and case-sensitively; an unknown word such as
                // "Extra4" leaves the type as Plan.
                String sType = m.group(5);
                if (sType.equals("extra"))//Extra space
                    type = Enumeration.PurchaseType.Extra.ordinal();
                else if (sType.equals("once"))    //One-time purchase
                    type = Enumeration.PurchaseType.Once.ordinal();
                else if (sType.equals("extra1")) //Extra space +1GB
                    type = Enumeration.PurchaseType.Extra1.ordinal();
                else if (sType.equals("extra4")) //Extra space +4GB
                    type = Enumeration.PurchaseType.Extra4.ordinal();
                else if (sType.equals("extra10")) //Extra space +10GB
                    type = Enumeration.PurchaseType.Extra10.ordinal();
                else if (sType.equals("others")) //OTHER : PROTECT MORE DEVICES/REMOVE ADS
                    type = Enumeration.PurchaseType.Other.ordinal();
            }

        }

        // The returned value is a PurchaseType ordinal, which GetPurchaseFlags compares against
        // those same ordinals.
        return type;
    }

    /**
     * Returns the Flag value of the given SKU
     *
     * @param sku The ProductID
     * @return Purchase Flags
     */
    public long GetPurchaseFlags(String sku) {
        // Extra-space flags come from per-size lists indexed by how many items of that size were
        // already added: with getAdded1GBCount() at 2, the flag is STORE_ADD_1GB_LIST.get(2). Once
        // a count reaches its limit (5, 3 or 2), the SKU falls through to STORE_NOTVALID and
        // ManagePurchases drops it. Each list must therefore hold at least as many entries as its
        // limit.
        int type = iPlanType(sku);
        if (type == Enumeration.PurchaseType.Plan.ordinal()) return G9Constant.STORE_PLAN;
        else if (type == Enumeration.PurchaseType.Extra1.ordinal() && oUtility.getAdded1GBCount() < 5)
            return G9Constant.STORE_ADD_1GB_LIST.get(oUtility.getAdded1GBCount());
        else if (type == Enumeration.PurchaseType.Extra4.ordinal() && oUtility.getAdded4GBCount() < 3)
            return G9Constant.STORE_ADD_4GB_LIST.get(oUtility.getAdded4GBCount());
        else if (type == Enumeration.PurchaseType.Extra10.ordinal() && oUtility.getAdded10GBCount() < 2)
            return G9Constant.STORE_ADD_10GB_LIST.get(oUtility.getAdded10GBCount());
        else if (type == Enumeration.PurchaseType.Gift.ordinal()) return G9Constant.STORE_GIFT;
        else if (type == Enumeration.PurchaseType.Other.ordinal()) {
            // An "others" SKU with neither substring stays STORE_NOTVALID and is dropped by
            // ManagePurchases.
            long retVal = G9Constant.STORE_NOTVALID;
            if (sku.toLowerCase().contains(RemoveAds))
                retVal = G9Constant.STORE_REMOVE_ADS;
            else if (sku.toLowerCase().contains(ProtectDevices))
                retVal = G9Constant.STORE_PROTECT_MORE_DEVICES;
            return retVal;
        }
        // Extra, Once and extra-space purchases over their limit are not valid
        return G9Constant.STORE_NOTVALID;
    }
}
