/*
 * Builds the store screen as a list of purchasable entries keyed by numeric store IDs and keeps
 * that list in step with the subscription and capacity flags cached in the host context's shared
 * preferences. A refresh runs forceRefreshSubscriptionStatus, which rewrites those flags and
 * starts background refreshes, then setData rebuilds hmContent from the flags, and handleOnResume
 * creates or updates the StoreRecyclerAdapterNew that shows it. A tap comes back through
 * onItemClick into handlePurchase, which either opens another activity or starts a billing
 * purchase by SKU. The billing result arrives as a broadcast that PurchaseReceiver handles while
 * it is registered, between onResume and onPause. Special-offer state (IsOffer, specialOffer) is
 * set in onActivityCreated and read by the entry builders and by handlePurchase.
 */
package com.obrono.UI.Fragment;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.billingclient.api.ProductDetails;
import com.aos.aosboxpro.R;
import com.obrono.UI.Activity.BuyMoreSpaceActivity;
import com.obrono.UI.Activity.BuyRootActivity;
import com.obrono.UI.Adapter.StoreRecyclerAdapterNew;
import com.obrono.UI.Dialog.MaterialDialog;
import com.obrono.UI.Dialog.ZoolzPurchaseDialog;
import com.obrono.Utility.DataStorage;
import com.obrono.Utility.Enumeration;
import com.obrono.Utility.G9Constant;
import com.obrono.Utility.G9Log;
import com.obrono.Utility.GSUtilities;
import com.obrono.Utility.SpecialOffer;
import com.obrono.Utility.gaTracker;
import com.obrono.gcloudbackup.BaseFragment;
import com.obrono.gcloudbackup.BuyGiftSpaceActivity;
import com.obrono.gcloudbackup.SelectPaymentMethodActivity;
import com.obrono.subscribtion.IabResult;
import com.obrono.subscribtion.PurchaseCheck;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Implements the adapter's click listener, so the adapter built in handleOnResume calls back into
 * onItemClick with the tapped entry's store ID.
 */
public class StoreFragment extends BaseFragment implements StoreRecyclerAdapterNew.StoreOnItemClickListener {
    /**
     * Tag prefix shared by every log entry in this class, so the whole store and purchase flow can
     * be followed in the log file.
     */
    private static final String PURCHASE_LOG_TAG = "PURCHASE_FLOW";


    /**
     * Plan keys passed to BuyMoreSpaceActivity.start; handlePurchase maps store ID 100 to
     * UnlimitKey, 1300 to SUB32Key, 1800 to GB100Key and 1900 to TB1Key.
     */
    public static final String UnlimitKey = "Unlimit";
    public static final String SUB32Key = "Sub32";
    public static final String GB100Key = "GB100Key";
    public static final String TB1Key = "TB1Key";

    private RecyclerView mRecyclerView;
    /**
     * Banner image that ShowSpecialOfferBanner fills when an offer is valid.
     */
    private ImageView imgAddStorageSpecialOffer;
    private DataStorage oDataStorage;
    /**
     * Set to true only by ShowSpecialOfferBanner; once true, the builders read per-item offer data
     * from specialOffer and handlePurchase picks offer SKUs instead of the regular ones.
     */
    private boolean IsOffer;

    /**
     * Loaded in onActivityCreated only when IsOffer is true; the offer branches of the builders
     * look up their item in it by store ID.
     */
    private SpecialOffer specialOffer = null;
    private G9Log mLog;


    /**
     * Analytics category sent with every tracker.ButtonPressed call in handlePurchase; filled from
     * resources in onCreate.
     */
    private String Category="";
    private gaTracker tracker;

    /**
     * Guards against stacking error dialogs: while true, further failure broadcasts are logged but
     * show no dialog, until a 4-second timer in PurchaseReceiver clears it.
     */
    private boolean isShowingDialog = false;

    /**
     * Creates the fragment with no arguments; all state is set up later by the lifecycle
     * callbacks.
     */
    public static StoreFragment newInstance() {
        StoreFragment fragment = new StoreFragment();
        return fragment;

    }
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        
        // onCreate later replaces this logger with a fresh instance, so both paths end with a
        // usable oG9Log.
        if (oG9Log == null) {
            oG9Log = new G9Log().initilizeLogFile().prepareLogSession(getClass());
        }
        
        oG9Log.Log(PURCHASE_LOG_TAG, "=== StoreFragment setUserVisibleHint: " + isVisibleToUser + " ===");
        
        // Refreshes only when the fragment is also resumed, because handleOnResume needs the
        // RecyclerView from onCreateView and the receiver registered in onResume.
        if (isVisibleToUser && isResumed()) {
            // Fragment became visible in ViewPager - refresh data
            oG9Log.Log(PURCHASE_LOG_TAG, "Store fragment became visible in ViewPager - refreshing data");
            forceRefreshSubscriptionStatus();
            handleOnResume();
        } else if (isVisibleToUser) {
            oG9Log.Log(PURCHASE_LOG_TAG, "Store fragment visible but not resumed yet");
        } else {
            oG9Log.Log(PURCHASE_LOG_TAG, "Store fragment no longer visible");
        }
    }

    /**
     * Logger shared by the lifecycle methods, PurchaseReceiver and the background threads started
     * by forceRefreshSubscriptionStatus.
     */
    private G9Log oG9Log;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Initialises the objects used by the later callbacks: the purchase filter, offer storage,
        // analytics tracker and category must exist before onResume, onActivityCreated and
        // handlePurchase run.
        super.onCreate(savedInstanceState);
        mLog = new G9Log().initilizeLogFile().prepareLogSession(getClass());
        oG9Log = new G9Log().initilizeLogFile().prepareLogSession(getClass());
        oG9Log.Log(PURCHASE_LOG_TAG, "=== StoreFragment onCreate ===");
        
        // Only broadcasts with this action reach PurchaseReceiver; the filter is registered in
        // onResume and released in onPause.
        PurchaseFilter = new IntentFilter("com.aos.aosboxpro.PurchaseDone");
        // Offer storage read in onActivityCreated once ShowSpecialOfferBanner has set IsOffer.
        oDataStorage = new DataStorage(mContext);
        tracker = new gaTracker(mContext);
        Category = getString(R.string.StoreCategory);
        
        oG9Log.Log(PURCHASE_LOG_TAG, "StoreFragment initialized with category: " + Category);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Sets mRecyclerView and tv_store_noItems, which handleOnResume and setData use, so
        // neither may run before this method has returned.
        oG9Log.Log(PURCHASE_LOG_TAG, "=== StoreFragment onCreateView ===");
        
        // Inflate the layout for this fragment
        View oView = inflater.inflate(R.layout.store_layout_frag, container, false);
        mRecyclerView = (RecyclerView) oView.findViewById(R.id.listView);
        swipeRefreshLayout = oView.findViewById(R.id.swipeRefreshLayout);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        imgAddStorageSpecialOffer = (ImageView) oView.findViewById(R.id.imgAddStorageSpecialOffer);
        tv_store_noItems = (TextView) oView.findViewById(R.id.tv_store_noItems);

        // A pull-to-refresh rebuilds the list on the main thread, then stops the spinner at once;
        // the background status checks started by forceRefreshSubscriptionStatus are not awaited,
        // so changes they bring show up only on a later refresh.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                oG9Log.Log(PURCHASE_LOG_TAG, "=== PULL TO REFRESH TRIGGERED ===");
                oG9Log.Log(PURCHASE_LOG_TAG, "User pulled to refresh store - forcing data refresh");

                forceRefreshSubscriptionStatus();
                handleOnResume();

                swipeRefreshLayout.setRefreshing(false);
                oG9Log.Log(PURCHASE_LOG_TAG, "Pull to refresh completed");
            }
        });
        
        oG9Log.Log(PURCHASE_LOG_TAG, "Store UI components initialized with pull-to-refresh");
        return oView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The banner check must run first because it is the only place IsOffer becomes true, and
        // the offer data it gates must be in place before setData reads it.
        super.onActivityCreated(savedInstanceState);
        oG9Log.Log(PURCHASE_LOG_TAG, "=== StoreFragment onActivityCreated ===");
        
        ShowSpecialOfferBanner();
        if (IsOffer) {
            oG9Log.Log(PURCHASE_LOG_TAG, "Special offer is active, reading offer data");
            specialOffer = oDataStorage.ReadSpecialOffer();
            if (specialOffer != null) {
                oG9Log.Log(PURCHASE_LOG_TAG, "Special offer loaded successfully");
            } else {
                oG9Log.Log(PURCHASE_LOG_TAG, "WARNING: Special offer is null");
            }
        } else {
            oG9Log.Log(PURCHASE_LOG_TAG, "No special offer active");
        }
    }

    @Override
    public void loadData() {
        super.loadData();
        oG9Log.Log(PURCHASE_LOG_TAG, "=== StoreFragment loadData ===");
        
        // Analytics are tracked only while the fragment is attached, since getResources would fail
        // otherwise.
        if (isAdded()) {
            oG9Log.Log(PURCHASE_LOG_TAG, "Fragment is added, starting analytics tracking");
            startTrack(getResources().getString(R.string.Analytics_Store));
        } else {
            oG9Log.Log(PURCHASE_LOG_TAG, "WARNING: Fragment not added, skipping analytics");
        }

        if (adapter == null) {
            oG9Log.Log(PURCHASE_LOG_TAG, "Loading store data for first time");
            handleOnResume();
        } else {
            oG9Log.Log(PURCHASE_LOG_TAG, "Adapter already exists, skipping data reload");
        }
    }

    /**
     * Shared refresh path: normalises the cached subscription flags, rebuilds hmContent, then
     * either creates the adapter on first use or hands the rebuilt map to the existing one.
     */
    private void handleOnResume() {
        oG9Log.Log(PURCHASE_LOG_TAG, "=== handleOnResume: Refreshing store data ===");
        forceRefreshSubscriptionStatus();
        setData();
        // Logs the entry count, headers included, or 0 if the map was never built.
        oG9Log.Log(PURCHASE_LOG_TAG, "Store data set completed, items count: " + (hmContent != null ? hmContent.size() : 0));
        
        if (adapter == null) {
            oG9Log.Log(PURCHASE_LOG_TAG, "Creating new StoreRecyclerAdapterNew with IsOffer: " + IsOffer);
            // The adapter gets the same hmContent instance that setData clears and refills, and
            // the IsOffer value as it stands when the adapter is first created.
            adapter = new StoreRecyclerAdapterNew(mContext, this, hmContent, IsOffer);
            mRecyclerView.setAdapter(adapter);
            oG9Log.Log(PURCHASE_LOG_TAG, "New adapter created and set to RecyclerView");
        } else {
            oG9Log.Log(PURCHASE_LOG_TAG, "Updating existing adapter with new data");
            // Existing adapter is given the refilled map so it can redraw without being replaced;
            // the RecyclerView keeps the same adapter instance.
            adapter.updateData(hmContent);
            oG9Log.Log(PURCHASE_LOG_TAG, "Adapter data updated successfully");
        }
    }


    /**
     * Matches the purchase-done action; built in onCreate and used for registration in onResume.
     */
    private IntentFilter PurchaseFilter;

    /**
     * Receives billing results. ResponseCode defaults to 6 when the extra is missing, AddSpace to
     * false and AddedCapacity to 0, and IabResult decides from the code whether the purchase
     * counts as success or failure.
     */
    BroadcastReceiver PurchaseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            oG9Log.Log(PURCHASE_LOG_TAG, "=== PURCHASE BROADCAST RECEIVED ===");
            oG9Log.Log(PURCHASE_LOG_TAG, "Intent action: " + intent.getAction());


            // The wait dialog shown by handlePurchase is removed first, whatever the outcome.
            vRemoveProgressDialog();
            
            int responseCode = intent.getIntExtra("ResponseCode", 6);
            String responseMessage = intent.getStringExtra("ResponseMessage");
            boolean changeStorage = intent.getBooleanExtra("AddSpace", false);
            long addValue = intent.getLongExtra("AddedCapacity", 0);
            
            oG9Log.Log(PURCHASE_LOG_TAG, "Purchase result details:");
            oG9Log.Log(PURCHASE_LOG_TAG, "Response Code: " + responseCode);
            oG9Log.Log(PURCHASE_LOG_TAG, "Response Message: " + responseMessage);
            oG9Log.Log(PURCHASE_LOG_TAG, "Add Space: " + changeStorage);
            oG9Log.Log(PURCHASE_LOG_TAG, "Added Capacity: " + addValue);
            
            IabResult result = new IabResult(responseCode, responseMessage);
            
            oG9Log.Log(PURCHASE_LOG_TAG, "Is Success: " + result.isSuccess() + ", Is Failure: " + result.isFailure());

            // A result that arrives while the fragment is detached is only logged, because both
            // branches need the fragment's context and views.
            if (isAdded()) {
            if (result.isFailure()) {
                oG9Log.Log(PURCHASE_LOG_TAG, "=== PURCHASE FAILED ===");
                oG9Log.Log(PURCHASE_LOG_TAG, "Failure reason: " + responseMessage + " (Code: " + responseCode + ")");
                


                // First failure shows the dialog with the response code formatted into the
                // message; any further failure before the timer fires is only logged.
                if (!isShowingDialog) {
                    oG9Log.Log(PURCHASE_LOG_TAG, "Showing error dialog to user");
                    MaterialDialog.showInfoDialog(mContext, mContext.getResources().getString(R.string.billing_not_supported_title),
                            String.format(mContext.getResources().getString(R.string.PurchaseError_msg), String.valueOf(result.getResponse())));
                    isShowingDialog = true;
                } else {
                    oG9Log.Log(PURCHASE_LOG_TAG, "Error dialog already showing, skipping");
                }
                
                // Every failure schedules a reset, whether or not it showed a dialog, and the
                // first timer to fire clears the flag; for example, failures at 0 s and 3 s both
                // fall within the dialog window, and the flag clears at 4 s.
                new android.os.Handler().postDelayed(() -> {
                    isShowingDialog = false;
                    oG9Log.Log(PURCHASE_LOG_TAG, "Error dialog timeout - can show new dialogs");
                }, 4000);
            } else {
                oG9Log.Log(PURCHASE_LOG_TAG, "=== PURCHASE SUCCESS ===");
                oG9Log.Log(PURCHASE_LOG_TAG, "Updating capacity and refreshing store view");
                
                // Tells other components about the added capacity before the store itself is
                // redrawn.
                vUpdateCapacity(addValue, changeStorage);
                

                oG9Log.Log(PURCHASE_LOG_TAG, "Adding 2-second delay before UI refresh to ensure server data is updated");
                
                // The store is redrawn 2000 ms after a success instead of at once; the no-argument
                // Handler uses the looper of the thread running onReceive.
                new android.os.Handler().postDelayed(() -> {
                    oG9Log.Log(PURCHASE_LOG_TAG, "Delay completed - forcing fresh user data and refreshing store UI");

                    oG9Log.Log(PURCHASE_LOG_TAG, "Clearing cached user data to force refresh from server");
                    

                    try {
                        // Flag values before and after the rewrite are read only for the log, to
                        // show what the rewrite changed.
                        boolean beforeUnlimited = mContext.mUtility.IsUnlimitedUser();
                        boolean beforeExpired = mContext.mSharedPreferences.getPreferences("isExpired", false);
                        oG9Log.Log(PURCHASE_LOG_TAG, "Before refresh - Unlimited: " + beforeUnlimited + ", Expired: " + beforeExpired);
                        

                        // Marks the user as a paying subscriber locally: trial and expired are
                        // cleared, and IsSubscribe is set when a product ID is stored. Example:
                        // with a stored product ID, setData then sees hasActiveSubscription true
                        // and leaves out the subscription offers.
                        mContext.mSharedPreferences.setPreferences("isTrail", false);
                        mContext.mSharedPreferences.setPreferences("isExpired", false);
                        String subscriptionProductId = mContext.mSharedPreferences.getPreferences("SubscriptionProductID", "");
                        if (!GSUtilities.isNullOrEmpty(subscriptionProductId)) {
                            oG9Log.Log(PURCHASE_LOG_TAG, "Found subscription product ID: " + subscriptionProductId + " - setting IS_SUBSCRIBE to true");
                            mContext.mSharedPreferences.setPreferences("IsSubscribe", true);
                        }
                        
                        // Check the flags after clearing cache
                        boolean afterUnlimited = mContext.mUtility.IsUnlimitedUser();
                        boolean afterExpired = mContext.mSharedPreferences.getPreferences("isExpired", false);
                        boolean afterSubscribed = mContext.mSharedPreferences.getPreferences("IsSubscribe", false);
                        String finalProductId = mContext.mSharedPreferences.getPreferences("SubscriptionProductID", "");
                        oG9Log.Log(PURCHASE_LOG_TAG, "After refresh - Unlimited: " + afterUnlimited + ", Expired: " + afterExpired + ", Subscribed: " + afterSubscribed + ", ProductID: " + finalProductId);
                        
                        oG9Log.Log(PURCHASE_LOG_TAG, "Cached user flags updated successfully");
                        
                    } catch (Exception e) {
                        oG9Log.Log(PURCHASE_LOG_TAG, "Error clearing cached user data: " + e.getMessage());
                    }
                    

                    // Rebuilds the list from the rewritten flags; this also calls
                    // forceRefreshSubscriptionStatus again before setData.
                    handleOnResume();

                    
                    oG9Log.Log(PURCHASE_LOG_TAG, "Store view refreshed after successful purchase with fresh data");
                }, 2000); 
            }
            } else {
                oG9Log.Log(PURCHASE_LOG_TAG, "WARNING: Fragment not added, ignoring purchase result");
            }
        }
    };

    private ContentValues content;
    private HashMap<Integer, ContentValues> hmContent;
    private StoreRecyclerAdapterNew adapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private TextView tv_store_noItems;


    /**
     * Sends a capacity-change broadcast with the added amount and a flag for changing the user's
     * capacity; whatever listens for that action applies it.
     */
    private void vUpdateCapacity(long AddedValue, boolean ChangeCapacity) {
        oG9Log.Log(PURCHASE_LOG_TAG, "=== vUpdateCapacity ===");
        oG9Log.Log(PURCHASE_LOG_TAG, "Added Value: " + AddedValue + ", Change Capacity: " + ChangeCapacity);
        
        Intent intent = new Intent("update_capacity_action");
        intent.putExtra("extra_extra", AddedValue);
        intent.putExtra("change_user_capacity", ChangeCapacity);
        
        oG9Log.Log(PURCHASE_LOG_TAG, "Broadcasting capacity update intent");
        mContext.sendBroadcast(intent);
        oG9Log.Log(PURCHASE_LOG_TAG, "Capacity update broadcast sent");
    }

      /**
       * Runs in three stages: it first rewrites the stored flags at once from what is already
       * cached, then starts a server refresh and a purchase query on background threads, and
       * finally logs the flags as they stand. Every error is caught and logged, so callers always
       * go on to setData.
       */
      private void forceRefreshSubscriptionStatus() {
          oG9Log.Log(PURCHASE_LOG_TAG, "=== FORCE REFRESH: Aggressive subscription status check ===");

          try {
              String productId = mContext.mSharedPreferences.getPreferences("SubscriptionProductID", "");
              boolean isSubscribed = mContext.mSharedPreferences.getPreferences("IsSubscribe", false);
              boolean isUnlimited = mContext.mUtility.IsUnlimitedUser();
              boolean isExpired = mContext.mSharedPreferences.getPreferences("isExpired", false);
              boolean isTrial = mContext.mSharedPreferences.getPreferences("isTrail", false);

              oG9Log.Log(PURCHASE_LOG_TAG, "Before force refresh - ProductID: [" + productId + "], IS_SUBSCRIBE: " + isSubscribed
                     + ", Unlimited: " + isUnlimited + ", Expired: " + isExpired + ", Trial: " + isTrial);

              // Any stored product ID counts as an active subscription: IsSubscribe is set and
              // trial and expired are both cleared.
              if (!GSUtilities.isNullOrEmpty(productId)) {
                  oG9Log.Log(PURCHASE_LOG_TAG, "AGGRESSIVE FIX: Found ProductID [" + productId + "] - forcing all subscription flags to active state");

                  mContext.mSharedPreferences.setPreferences("IsSubscribe", true);
                  mContext.mSharedPreferences.setPreferences("isTrail", false);
                  mContext.mSharedPreferences.setPreferences("isExpired", false);
                  oG9Log.Log(PURCHASE_LOG_TAG, "AGGRESSIVE FIX: Set IS_SUBSCRIBE=true, IS_TRIAL=false, IS_EXPIRED=false");
              }

              // Uses the values read before the product-ID rule ran, so isExpired here is the old
              // value. Example: no product ID, unlimited true, expired false gives IsSubscribe
              // true and isTrail false, with isExpired unchanged.
              if (isUnlimited && !isExpired) {
                  oG9Log.Log(PURCHASE_LOG_TAG, "AGGRESSIVE FIX: User is unlimited and not expired - forcing subscription status");
                  mContext.mSharedPreferences.setPreferences("IsSubscribe", true);
                  mContext.mSharedPreferences.setPreferences("isTrail", false);
                  oG9Log.Log(PURCHASE_LOG_TAG, "AGGRESSIVE FIX: Set IS_SUBSCRIBE=true, IS_TRIAL=false for unlimited user");
              }

              oG9Log.Log(PURCHASE_LOG_TAG, "AGGRESSIVE FIX: Triggering server data refresh");
              // The server refresh runs only for a logged-in user, checked without forcing a
              // login.
              if (mContext.mUtility.isLoggedInUser(false)) {
                  oG9Log.Log(PURCHASE_LOG_TAG, "User is logged in - triggering background server refresh");
                  // Background thread: waits 300 ms, asks the server for a fresh GUID (logged as
                  // success when the result is non-empty), then posts a consistency check back to
                  // the main thread.
                  new Thread(() -> {
                      try {
                          oG9Log.Log(PURCHASE_LOG_TAG, "Background: Refreshing user data from server");
                          Thread.sleep(300);
                          
                          String guidResult = mContext.mUtility.requestGuid(false);
                          oG9Log.Log(PURCHASE_LOG_TAG, "Background: Server data refresh result: " + (!GSUtilities.isNullOrEmpty(guidResult) ? "SUCCESS" : "FAILED"));
                          // The check runs on the activity's main looper, so the preference reads
                          // and writes happen on the UI thread.
                          new Handler(getActivity().getMainLooper()).post(() -> {
                              try {
                                  boolean finalIsSubscribed = mContext.mSharedPreferences.getPreferences("IsSubscribe", false);
                                  String finalProductId = mContext.mSharedPreferences.getPreferences("SubscriptionProductID", "");
                                  boolean finalIsUnlimited = mContext.mUtility.IsUnlimitedUser();
                                  boolean finalIsExpired = mContext.mSharedPreferences.getPreferences("isExpired", false);

                                  oG9Log.Log(PURCHASE_LOG_TAG, "After server refresh - ProductID: [" + finalProductId + "], IS_SUBSCRIBE: " + finalIsSubscribed
                                         + ", Unlimited: " + finalIsUnlimited + ", Expired: " + finalIsExpired);

                                  // Applies the product-ID rule again after the server refresh, in
                                  // case that refresh stored a product ID without setting
                                  // IsSubscribe.
                                  if (!GSUtilities.isNullOrEmpty(finalProductId) && !finalIsSubscribed) {
                                      oG9Log.Log(PURCHASE_LOG_TAG, "FINAL FIX: Server returned ProductID but IS_SUBSCRIBE still false - forcing to true");
                                      mContext.mSharedPreferences.setPreferences("IsSubscribe", true);
                                  }
                              } catch (Exception e) {
                                  oG9Log.Log(PURCHASE_LOG_TAG, "Error in final consistency check: " + e.getMessage());
                              }
                          });
                          
                      } catch (Exception e) {
                          oG9Log.Log(PURCHASE_LOG_TAG, "Background server refresh failed: " + e.getMessage());
                      }
                  }).start();
              }

              // Starts another background thread; the reads that follow run without waiting for it
              // or for the server refresh.
              checkGooglePlaySubscriptionStatus();
              boolean finalCheck = mContext.mSharedPreferences.getPreferences("IsSubscribe", false);
              String finalProductIdCheck = mContext.mSharedPreferences.getPreferences("SubscriptionProductID", "");
              boolean finalUnlimitedCheck = mContext.mUtility.IsUnlimitedUser();
              boolean finalExpiredCheck = mContext.mSharedPreferences.getPreferences("isExpired", false);

              oG9Log.Log(PURCHASE_LOG_TAG, "After aggressive fixes - ProductID: [" + finalProductIdCheck + "], IS_SUBSCRIBE: " + finalCheck
                     + ", Unlimited: " + finalUnlimitedCheck + ", Expired: " + finalExpiredCheck);

              oG9Log.Log(PURCHASE_LOG_TAG, "Force refresh completed successfully");

          } catch (Exception e) {
              oG9Log.Log(PURCHASE_LOG_TAG, "ERROR during aggressive force refresh: " + e.getMessage(), e);
          }
      }

      /**
       * Runs a purchase query off the main thread: after a 500 ms wait it creates a PurchaseCheck
       * and queries current purchases only if billing is supported. Nothing is started when the
       * context or its utility object is null.
       */
      private void checkGooglePlaySubscriptionStatus() {
            oG9Log.Log(PURCHASE_LOG_TAG, "=== Checking Google Play subscription status ===");

            try {
                if (mContext != null && mContext.mUtility != null) {
                    oG9Log.Log(PURCHASE_LOG_TAG, "Triggering background subscription check...");
                    new Thread(() -> {
                        try {
                            Thread.sleep(500);
                            oG9Log.Log(PURCHASE_LOG_TAG, "Background check: Creating PurchaseCheck to verify subscriptions");
                            PurchaseCheck purchaseCheck = new PurchaseCheck(mContext);
                            if (purchaseCheck.CheckBillingSupported()) {
                                oG9Log.Log(PURCHASE_LOG_TAG, "Background check: Billing supported, querying current purchases");
                                purchaseCheck.QueryPurchases(false);
                            } else {
                                oG9Log.Log(PURCHASE_LOG_TAG, "Background check: Billing not supported");
                            }
                        } catch (Exception e) {
                            oG9Log.Log(PURCHASE_LOG_TAG, "Background subscription check failed: " + e.getMessage());
                        }
                    }).start();
                }
            } catch (Exception e) {
                oG9Log.Log(PURCHASE_LOG_TAG, "ERROR in Google Play subscription check: " + e.getMessage());
            }
        }

    /**
     * Rebuilds the whole store list from the stored flags. Keys are store IDs and the map is
     * insertion-ordered, so the order of the builder calls sets the order of the entries; putting
     * an ID that is already present replaces its values but keeps its first position.
     */
    private void setData() {
        oG9Log.Log(PURCHASE_LOG_TAG, "=== setData: Building store items list ===");
        
        // The same map instance is reused across rebuilds because the adapter holds a reference to
        // it.
        if (hmContent == null)
            hmContent = new LinkedHashMap<>();
        else
            hmContent.clear();


        boolean isUnlimitedUser = mContext.mUtility.IsUnlimitedUser();
        boolean isExpired = mContext.mSharedPreferences.getPreferences("isExpired", false);
        boolean isSubscribed = mContext.mSharedPreferences.getPreferences("IsSubscribe",false);
        String capacityString = mContext.mSharedPreferences.getPreferences("Capacity", "0");
        long userCapacity = 0;
        
        // A non-numeric stored capacity falls back to 0 instead of throwing.
        try {
            userCapacity = Long.parseLong(capacityString);
        } catch (NumberFormatException e) {
            oG9Log.Log(PURCHASE_LOG_TAG, "ERROR: Invalid USER_CAPACITY format: " + capacityString + ", using default 0");
            userCapacity = 0;
        }
        
        String currentSubscriptionId = mContext.mSharedPreferences.getPreferences("SubscriptionProductID", "");
        boolean isAOSFlavor = GSUtilities.isAOSFlavor();
        
        oG9Log.Log(PURCHASE_LOG_TAG, "User state - Unlimited: " + isUnlimitedUser + ", Expired: " + isExpired + ", Subscribed: " + isSubscribed + ", Capacity: " + userCapacity);
        oG9Log.Log(PURCHASE_LOG_TAG, "Current subscription ID: " + currentSubscriptionId + ", AOS Flavor: " + isAOSFlavor);
        
        // Check if user has an active subscription
        // If IS_SUBSCRIBE is true OR SUBSCRIPTION_PRODUCT_ID exists, user has active subscription
        boolean hasActiveSubscription = isSubscribed || !GSUtilities.isNullOrEmpty(currentSubscriptionId);
        
        oG9Log.Log(PURCHASE_LOG_TAG, "Active subscription check: IS_SUBSCRIBE=" + isSubscribed + ", ProductID_EXISTS=" + !GSUtilities.isNullOrEmpty(currentSubscriptionId) + ", RESULT=" + hasActiveSubscription);


        // Earn-more-space header (1600) and entry (1700) are shown only outside the AOS flavor,
        // and they always come first.
        if (!isAOSFlavor) {
            oG9Log.Log(PURCHASE_LOG_TAG, "Adding Earn More Space section (non-AOS flavor)");
            setHeaderData(1600, getString(R.string.status_EarnSpace));
            setEarnMoreSpaceData();
        } else {
            oG9Log.Log(PURCHASE_LOG_TAG, "Skipping Earn More Space section (AOS flavor)");
        }


        // Full offer list only for a user who is not unlimited, not expired and not subscribed.
        // Example, non-AOS with under 100GB: 1600, 1700, 1400, 1800, 1900, 100, 2, then 700 and
        // 800 if not already owned, 900 and 1100.
        if (!isUnlimitedUser && !isExpired && !hasActiveSubscription){
            oG9Log.Log(PURCHASE_LOG_TAG, "User is not unlimited, not expired, and has no active subscription - showing subscription options");
            setHeaderData(1400, getString(R.string.sub_heder_title));
            
            // Check user's storage capacity to determine available subscription options
            boolean isLessThan100GB = mContext.mUtility.isLessThan100GBUser(false);
            boolean is100GBUser = mContext.mUtility.is100GBUser();
            
            oG9Log.Log(PURCHASE_LOG_TAG, "User capacity check - Less than 100GB: " + isLessThan100GB + ", Is 100GB user: " + is100GBUser);
            
            // For users with less than 100GB, show 100GB and 1TB subscription options (non-AOS flavors only)
            if (!isAOSFlavor && isLessThan100GB) {
                oG9Log.Log(PURCHASE_LOG_TAG, "Adding 100GB and 1TB subscription options for <100GB user");
                set100GBSubscribtionData();
                set1TBSubscribtionData();
            }
            // For users with exactly 100GB, show only 1TB subscription option
            else if (is100GBUser) {
                oG9Log.Log(PURCHASE_LOG_TAG, "Adding 1TB subscription option for 100GB user");
                set1TBSubscribtionData();
            }
            // Otherwise don't show 100GB or 1TB options
            else {
                oG9Log.Log(PURCHASE_LOG_TAG, "User capacity above 100GB or AOS flavor - limited subscription options");
            }

            oG9Log.Log(PURCHASE_LOG_TAG, "Adding unlimited subscription option");
            // The unlimited entry is added whatever the capacity result.
            setUnlimitedSubscribtionData();

            // Extras for new users: remove-ads and protect-devices add themselves only if not
            // already bought, followed by pay-for-friends and alternative payment.
            if (!GSUtilities.isAOSFlavor()) {
                setHeaderData(2,getString(R.string.general_extras));
                setRemoveAdsData();
                setProtectMoreDevicesData();
                setPayForFriendData();
                setAlternativePaymentData();
            }
        }
        else{
            // User is unlimited, expired, or has an active subscription

            oG9Log.Log(PURCHASE_LOG_TAG, "NOT showing subscription options because:");
            oG9Log.Log(PURCHASE_LOG_TAG, "  - Is Unlimited User: " + isUnlimitedUser);
            oG9Log.Log(PURCHASE_LOG_TAG, "  - Is Expired: " + isExpired);
            oG9Log.Log(PURCHASE_LOG_TAG, "  - Has Active Subscription: " + hasActiveSubscription);
            
            // If user has active subscription but no unlimited flag, still don't show subscription options
            if (hasActiveSubscription && !isExpired) {
                oG9Log.Log(PURCHASE_LOG_TAG, "User has active subscription and is not expired - hiding all subscription options");
            }
            else if (isExpired){
                oG9Log.Log(PURCHASE_LOG_TAG, "User subscription is expired - showing renewal options");
                setHeaderData(1400,getString(R.string.sub_heder_title));


                if (!isAOSFlavor && mContext.mUtility.isLessThan100GBUser(true)) {
                    oG9Log.Log(PURCHASE_LOG_TAG, "Adding 100GB option for expired <100GB user");
                    set100GBSubscribtionData();
                } else {
                    oG9Log.Log(PURCHASE_LOG_TAG, "Expired user above 100GB or AOS flavor - no 100GB option");
                }


                oG9Log.Log(PURCHASE_LOG_TAG, "Adding unlimited renewal option for expired user");
                setUnlimitedSubscribtionData();
                
                // Add alternative payment method for expired users (except AOS flavor)
                if (!GSUtilities.isAOSFlavor()) {
                    setAlternativePaymentData();
                }
            }


            // Extras section for every user who reaches this branch, outside the AOS flavor:
            // unlimited users get the discounted pay-for-friends entry (1000), all others the
            // regular one (900).
            if (!isAOSFlavor) {
                oG9Log.Log(PURCHASE_LOG_TAG, "Adding extras section for unlimited/expired user (non-AOS)");
                setHeaderData(2,getString(R.string.general_extras));

                if(isUnlimitedUser){
                    oG9Log.Log(PURCHASE_LOG_TAG, "Adding discounted Pay For Friends option for unlimited user");
                    setPayForFriendDiscountData();
                }
                else{
                    oG9Log.Log(PURCHASE_LOG_TAG, "Adding regular Pay For Friends option");
                    setPayForFriendData();
                }
            }
        }


        // Shows the empty-state text when no entry was added. Example: AOS flavor with an active,
        // unexpired subscription adds nothing, so the text is shown.
        if (hmContent.size() == 0) {
            tv_store_noItems.setVisibility(View.VISIBLE);
        } else {
            tv_store_noItems.setVisibility(View.GONE);
        }

        // content is only a scratch reference used by the builders; it is cleared once the map
        // holds every entry.
        content = null;
    }

    /**
     * Each builder creates a new ContentValues, points the shared content field at it and stores
     * it under its own store ID; the keys used here are the ones the adapter reads.
     */
    private void set1TBSubscribtionData() {
        Integer storeID = 1900;

        content = new ContentValues();
        content.put("StoreID", storeID);
        content.put("Title", getString(R.string.new_1tb_title));
        content.put("PriceKey", getString(R.string.price_4_dolar_mo, getString(R.string.unit_price)));

        content.put("Icon", R.drawable.g1tb_store_icon_xhd);
        content.put("SummaryExtra", getString(R.string.unlimited_monthly_store_page_sammary_expand));
        hmContent.put(storeID, content);

    }

    /**
     * This entry carries only its StoreID, with no title, price or icon.
     */
    private void setEarnMoreSpaceData() {
        Integer storeID = 1700;
        content = new ContentValues();
        content.put("StoreID", storeID);

        hmContent.put(storeID, content);

    }

    /**
     * Offer branch looks up this ID in specialOffer and writes its monthly and yearly SKUs into
     * the global G9Constant offer fields shared with the other subscription builders.
     */
    private void set32GBSubscribtionData(){
        int storeID = 1300;

        content = new ContentValues();
        content.put("StoreID",storeID);
        content.put("Title",getString(R.string.sub_32gb_title));
        content.put("PriceKey",getString(R.string.price_2_dolar_mo, getString(R.string.unit_price)));

        //Offer
        if(IsOffer)
        {
            SpecialOffer.SpecialOfferItem item= specialOffer.getProducts().get(storeID);
            G9Constant.MONTHLY_PRODUCTID_OFFER = item.getmSku_Monthly();
            G9Constant.YEARLY_PRODUCTID_OFFER = item.getmSku();

            content.put("OfferIcon",true);
            content.put("PriceExtraKey",item.getOfferDescription());
        }

        content.put("Icon", R.drawable.g32gb_store_icon_xhd);
        content.put("SummaryExtra", getString(R.string.unlimited_monthly_store_page_sammary_expand));
        hmContent.put(storeID, content);
    }


    /**
     * Writes the same two global offer SKU fields as the unlimited builder; setData calls this one
     * first, so when both run the unlimited item's SKUs are what remain.
     */
    private void set100GBSubscribtionData(){
        int storeID = 1800;

        content = new ContentValues();
        content.put("StoreID",storeID);
        content.put("Title",getString(R.string.new_100gb_title));
        content.put("PriceKey",getString(R.string.price_2_dolar_mo, getString(R.string.unit_price)));

        //Offer
        if(IsOffer)
        {
            SpecialOffer.SpecialOfferItem item= specialOffer.getProducts().get(storeID);
            G9Constant.MONTHLY_PRODUCTID_OFFER = item.getmSku_Monthly();
            G9Constant.YEARLY_PRODUCTID_OFFER = item.getmSku();

            content.put("OfferIcon",true);
            content.put("PriceExtraKey",item.getOfferDescription());
        }

        content.put("Icon", R.drawable.g100gb_store_icon_xhd);
        content.put("SummaryExtra", getString(R.string.unlimited_monthly_store_page_sammary_expand));
        hmContent.put(storeID, content);
    }

    /**
     * Price text depends on the flavor; with an offer, this builder also stores the offer
     * description and marks the entry with the offer icon.
     */
    private void setUnlimitedSubscribtionData() {
        Integer storeID = 100;
        content = new ContentValues();
        content.put("StoreID", storeID);
        content.put("Title", getString(R.string.unlimited_monthly_store_page_title));
        if (GSUtilities.isAOSFlavor()) {
            content.put("PriceKey", getString(R.string.price_500_dolar_mo, getString(R.string.unit_price)));
        } else {
            content.put("PriceKey", getString(R.string.price_6_dolar_mo, getString(R.string.unit_price)));

        }
        if (IsOffer) {
            SpecialOffer.SpecialOfferItem item = specialOffer.getProducts().get(storeID);
            G9Constant.MONTHLY_PRODUCTID_OFFER = item.getmSku_Monthly();
            G9Constant.YEARLY_PRODUCTID_OFFER = item.getmSku();
            content.put("OfferIcon", true);
            content.put("PriceExtraKey", item.getOfferDescription());
        }

        content.put("Icon", R.drawable.store_monthly_icon_xhd);
        content.put("SummaryExtra", getString(R.string.unlimited_monthly_store_page_sammary_expand));
        hmContent.put(storeID, content);
    }

    /**
     * Header rows carry only an ID and a title; setData uses 1600, 1400 and 2 as header IDs, which
     * cannot collide with the product IDs.
     */
    private void setHeaderData(int storID, String name){
        content = new ContentValues();
        content.put("StoreID", storID);
        content.put("Title", name);
        hmContent.put(storID, content);
    }

    /**
     * ProgressCount carries how many 1GB additions the utility object reports for this user.
     */
    private void set1GBData() {
        int count = mContext.mUtility.getAdded1GBCount();
        Integer storeID = 200;
        content = new ContentValues();
        content.put("StoreID", storeID);
        content.put("Title", getString(R.string.general_add));
        content.put("storage_key", getString(R.string.storage_1gb));
        content.put("PriceKey", getString(R.string.price_1_dolar, getString(R.string.unit_price)));
        content.put("Icon", R.drawable.g1gb_store_icon_xhd);
        content.put("ProgressCount", count);
        hmContent.put(storeID, content);
    }

    private void set4GBData() {
        int count = mContext.mUtility.getAdded4GBCount();
        Integer storeID = 300;
        content = new ContentValues();
        content.put("StoreID", storeID);
        content.put("Title", getString(R.string.general_add));
        content.put("storage_key", getString(R.string.storage_4gb));
        content.put("PriceKey", getString(R.string.price_3_dolar, getString(R.string.unit_price)));
        if (IsOffer) {
            // Stores this item's offer SKU in G9Constant, where handlePurchase reads it for ID 300
            // while IsOffer is true.
            SpecialOffer.SpecialOfferItem item = specialOffer.getProducts().get(storeID);
            G9Constant.PRODUCTID_EARN4GB_OFFER = item.getmSku();
            content.put("storage_extra_key", item.getOfferDescription());
            content.put("OfferIcon", true);

        }
        content.put("Icon", R.drawable.g4gb_store_icon_xhd);
        content.put("ProgressCount", count);
        hmContent.put(storeID, content);
    }

    private void set10GBData() {
        int count = mContext.mUtility.getAdded10GBCount();
        Integer storeID = 400;
        content = new ContentValues();
        content.put("StoreID", storeID);
        content.put("Title", getString(R.string.general_add));
        content.put("storage_key", getString(R.string.storage_10gb));
        content.put("PriceKey", getString(R.string.price_8_dolar, getString(R.string.unit_price)));
        if (IsOffer) {
            // Same pattern as the 4GB entry: the offer SKU goes to G9Constant for handlePurchase
            // to read for ID 400.
            SpecialOffer.SpecialOfferItem item = specialOffer.getProducts().get(storeID);
            G9Constant.PRODUCTID_EARN10GB_OFFER = item.getmSku();
            content.put("storage_extra_key", item.getOfferDescription());
            content.put("OfferIcon", true);
        }
        content.put("Icon", R.drawable.g10gb_store_icon_xhd);
        content.put("ProgressCount", count);

        hmContent.put(storeID, content);
    }



    /**
     * Added only while the utility object reports the feature as not activated, so an owned
     * feature never appears.
     */
    private void setAppsBackupData() {
        if (!mContext.mUtility.bIsActivated()) {
            Integer storeID = 600;
            content = new ContentValues();
            content.put("StoreID", storeID);
            content.put("Title", getString(R.string.add_apps_backup_store_page_title));
            content.put("PriceKey", getString(R.string.price_5_dolar, getString(R.string.unit_price)));
            content.put("Icon", R.drawable.apps_backup_store_icon_xhd);
            content.put("Summary", getString(R.string.add_apps_backup_store_page_sammary));
            hmContent.put(storeID, content);
        }
    }

    private void setRemoveAdsData() {

        // Left out once ad removal is already owned; the check passes false to bIsRemovingAds.
        if (!mContext.mUtility.bIsRemovingAds(false)) {
            Integer storeID = 700;
            content = new ContentValues();
            content.put("StoreID", storeID);
            content.put("Title", getString(R.string.remove_ads_store_page_title));
            content.put("PriceKey", getString(R.string.price_1_dolar, getString(R.string.unit_price)));
            content.put("Icon", R.drawable.remove_ads_store_icon_xhd);
            content.put("Summary", getString(R.string.remove_all_ads));
            hmContent.put(storeID, content);
        }
    }

    private void setProtectMoreDevicesData() {
        // Left out once the extra-devices feature is already owned.
        if (!mContext.mUtility.bIsProtectingMoreDevice()) {
            Integer storeID = 800;
            content = new ContentValues();
            content.put("StoreID", storeID);
            content.put("Title", getString(R.string.protect_more_title));
            content.put("PriceKey", getString(R.string.price_5_dolar, getString(R.string.unit_price)));
            content.put("Icon", R.drawable.devices_store_icon_xhd);
            content.put("Summary", getString(R.string.protect_more_devices_store_page_title));
            hmContent.put(storeID, content);
        }
    }

    private void setPayForFriendData() {
        Integer storeID = 900;
        content = new ContentValues();
        content.put("StoreID", storeID);
        // Title ends with a trailing space after the slider title text.
        String Title = getString(R.string.BuyGiftSlider_Title1) + " ";
        content.put("Title", Title);
        content.put("PriceKey", getString(R.string.price_2_dolar_mo, getString(R.string.unit_price)));
        content.put("Icon", R.drawable.friend_gift_store_icon_xhd);
        content.put("Summary", getString(R.string.pay_for_friends_store_page_sammary));
        hmContent.put(storeID, content);

    }

    /**
     * Same title and icon as the regular pay-for-friends entry, but with the discounted price and
     * a different summary; handlePurchase opens the gift screen in discount mode for it.
     */
    private void setPayForFriendDiscountData() {
        Integer storeID = 1000;
        content = new ContentValues();
        content.put("StoreID", storeID);
        String Title = getString(R.string.BuyGiftSlider_Title1) + " ";
        content.put("Title", Title);
        content.put("PriceKey", getString(R.string.price_2_dolar_mo_disc, getString(R.string.unit_price)));
        content.put("Icon", R.drawable.friend_gift_store_icon_xhd);
        content.put("Summary", getString(R.string.pay_for_friends_store_page_sammary1));
        hmContent.put(storeID, content);

    }

    private void setAlternativePaymentData() {

        // Payment labels are joined with "/" in reading order: credit first in a right-to-left
        // context, the other order otherwise, and Arabic or Hebrew forces credit first whatever
        // the layout; the yearly summary text is then added at the end.
        String Title = getString(R.string.unlimited_lifetime_store_page_title) + " ("+getString(R.string.Yearly)+")";
        String txtPrice = "";
        if (mContext.isRightToLeft) {
            txtPrice = String.format("%s/%s", getString(R.string.Credittxt), getString(R.string.paypaltxt));
        } else {
            txtPrice = String.format("%s/%s",  getString(R.string.paypaltxt),getString(R.string.Credittxt));
        }

        if (GSUtilities.isArabicOrHebrewLanguage()) {
            txtPrice = getString(R.string.Credittxt)+"/"+getString(R.string.paypaltxt);
        }
        txtPrice += getString(R.string.unlimited_yearly_store_page_sammary_expand);
        Integer storeID = 1100;
        content = new ContentValues();
        content.put("StoreID", storeID);
        content.put("Title", Title);
        content.put("Summary", txtPrice);
        content.put("Icon", R.drawable.other_paymnet_store_icon_xhd);
        hmContent.put(storeID, content);

    }



    @Override
    public void onItemClick(int pos, int position) {
        oG9Log.Log(PURCHASE_LOG_TAG, "=== STORE ITEM CLICKED ===");
        oG9Log.Log(PURCHASE_LOG_TAG, "Position: " + pos + ", Store ID: " + position);
        oG9Log.Log(PURCHASE_LOG_TAG, "Store ID Name: " + getStoreIdName(position));
        
        handlePurchase(position);
    }

    /**
     * Helper method to get human-readable store ID names for logging
     */
    private String getStoreIdName(int storeId) {
        // Unlisted IDs, such as the header IDs 2, 1400 and 1600, are logged as UNKNOWN_ followed
        // by the number.
        switch (storeId) {
            case 100: return "UNLIMITED_PURCHASED";
            case 200: return "ADD_1GB";
            case 300: return "ADD_4GB";
            case 400: return "ADD_10GB";
            case 500: return "UNLIMITED_LIFETIME";
            case 600: return "ADD_APPS_BACKUP";
            case 700: return "REMOVE_ADs";
            case 800: return "PROTECT_MORE_DEVICEs";
            case 900: return "PAY_FOR_FRIENDs";
            case 1000: return "PAY_FOR_FRIENDs_DISCOUNT";
            case 1100: return "ALTERNATIVE_PAYMENT_METHOD";
            case 1200: return "ZOOLZ_STORE_ID";
            case 1300: return "SUBSCRIPTION_32GB";
            case 1800: return "SUBSCRIPTION_100GB";
            case 1900: return "SUBSCRIPTION_1TB";
            default: return "UNKNOWN_" + storeId;
        }
    }

    /**
     * Each store ID takes one of two paths: it opens another screen or dialog and leaves sku
     * empty, or it sets a SKU that is then bought through the host's billing helper. Every call,
     * an unknown ID included, is recorded in analytics, with an empty button name when the ID is
     * unknown.
     */
    public void handlePurchase(int storeID) {
        oG9Log.Log(PURCHASE_LOG_TAG, "=== handlePurchase STARTED ===");
        oG9Log.Log(PURCHASE_LOG_TAG, "Processing store ID: " + storeID + " (" + getStoreIdName(storeID) + ")");

        // The purchase type is only logged and is not passed to billing.
        final String purchasy = "inapp";
        oG9Log.Log(PURCHASE_LOG_TAG, "Default purchase type: " + purchasy);

        String buttonName = "";
        String sku = "";
        switch (storeID) {
            case 100:
                oG9Log.Log(PURCHASE_LOG_TAG, "Unlimited Subscription selected - launching BuyMoreSpaceActivity");
                BuyMoreSpaceActivity.start(mContext,UnlimitKey);
                buttonName = getString(R.string.Store_Unlimited);
                break;
            case 200:
                sku = "com.aos.aosboxpro.1gb.extra1.6";
                oG9Log.Log(PURCHASE_LOG_TAG, "Add 1GB selected - SKU: " + sku);
                buttonName = getString(R.string.Store_1GB);
                break;
            case 300:
                // Under an offer the SKU comes from the G9Constant field that set4GBData fills;
                // otherwise the fixed regular SKU is used.
                sku = IsOffer ? G9Constant.PRODUCTID_EARN4GB_OFFER : "com.aos.aosboxpro.4gb.extra4.6";
                oG9Log.Log(PURCHASE_LOG_TAG, "Add 4GB selected - SKU: " + sku + ", IsOffer: " + IsOffer);

                buttonName = getString(R.string.Store_4GB);
                break;
            case 400:
                sku = IsOffer ? G9Constant.PRODUCTID_EARN10GB_OFFER : "com.aos.aosboxpro.10gb.extra10.6";
                oG9Log.Log(PURCHASE_LOG_TAG, "Add 10GB selected - SKU: " + sku + ", IsOffer: " + IsOffer);

                buttonName = getString(R.string.Store_10GB);
                break;
            case 500:
                // The offer SKU for ID 500 is read from G9Constant; no builder here sets it.
                sku = IsOffer ? G9Constant.PRODUCTID_UNLIMITED_LIFETIME_OFFER : "com.aos.aosboxpro.unlimited.unlimited.6";
                oG9Log.Log(PURCHASE_LOG_TAG, "Unlimited Lifetime selected - SKU: " + sku + ", IsOffer: " + IsOffer);

                buttonName = getString(R.string.Store_UnlimitedLiftime);
                break;
            case 600:
                oG9Log.Log(PURCHASE_LOG_TAG, "Apps Backup selected - launching BuyRootActivity");
                BuyRootActivity.start(mContext);
                buttonName = getString(R.string.Store_AppsBackup);
                break;
            case 700:
                sku = "com.aos.aosboxpro.removeads.others.6";
                oG9Log.Log(PURCHASE_LOG_TAG, "Remove Ads selected - SKU: " + sku);
                buttonName = getString(R.string.Store_RemoveAds);
                break;
            case 800:
                sku = "com.aos.aosboxpro.protectdevices.others.6";
                oG9Log.Log(PURCHASE_LOG_TAG, "Protect More Devices selected - SKU: " + sku);
                buttonName = getString(R.string.Store_ProtectDevices);
                break;
            case 900:
                oG9Log.Log(PURCHASE_LOG_TAG, "Pay For Friends selected - launching BuyGiftSpaceActivity");
                BuyGiftSpaceActivity.start(mContext);
                buttonName = getString(R.string.Store_PayForFriend);
                break;
            case 1000:
                oG9Log.Log(PURCHASE_LOG_TAG, "Pay For Friends Discount selected - launching BuyGiftSpaceActivity with discount");
                BuyGiftSpaceActivity.start(mContext,true);
                buttonName = getString(R.string.Store_PayForFriend_Discount);
                break;
            case 1100:
                oG9Log.Log(PURCHASE_LOG_TAG, "Alternative Payment Method selected - launching SelectPaymentMethodActivity");
                Bundle bundle = new Bundle();
                bundle.putString("mSku", "com.aos.aosboxpro.unlimited.yearly.x10");
                // The product type goes out as an enum ordinal, so the receiving screen must
                // decode it with the same ProductType order.
                bundle.putInt("ProductType", Enumeration.ProductType.Subscription.ordinal());
                bundle.putBoolean("IsGift", false);
                oG9Log.Log(PURCHASE_LOG_TAG, "Alternative payment bundle - SKU: com.aos.aosboxpro.unlimited.yearly.x10, ProductType: Subscription, IsGift: false");
                startActivity(SelectPaymentMethodActivity.class, bundle);
                buttonName = getString(R.string.Store_AlternativePayments);
                break;
            case 1200:
                oG9Log.Log(PURCHASE_LOG_TAG, "Zoolz selected - showing ZoolzPurchaseDialog");
                ZoolzPurchaseDialog.newInstance(mContext).build().show();
                buttonName = getString(R.string.Store_Zoolz);
                break;
            case 1300:
                oG9Log.Log(PURCHASE_LOG_TAG, "32GB Subscription selected - launching BuyMoreSpaceActivity");
                BuyMoreSpaceActivity.start(mContext,SUB32Key);
                buttonName = getString(R.string.Store_Unlimited);
                break;
            case 1800:
                oG9Log.Log(PURCHASE_LOG_TAG, "100GB Subscription selected - launching BuyMoreSpaceActivity");
                BuyMoreSpaceActivity.start(mContext,GB100Key);
                buttonName = getString(R.string.Yearly_100gb_plan);
                break;
            case 1900:
                oG9Log.Log(PURCHASE_LOG_TAG, "1TB Subscription selected - launching BuyMoreSpaceActivity");
                BuyMoreSpaceActivity.start(mContext,TB1Key);
                // IDs 1800 and 1900 record the same analytics button name.
                buttonName = getString(R.string.Yearly_100gb_plan);
                break;
            default:
                oG9Log.Log(PURCHASE_LOG_TAG, "WARNING: Unknown store ID: " + storeID);
                break;
        }

        oG9Log.Log(PURCHASE_LOG_TAG, "Purchase decision - SKU: " + sku + ", Button Name: " + buttonName + ", Purchase Type: " + purchasy);
        tracker.ButtonPressed(Category, buttonName);

        if (!GSUtilities.isNullOrEmpty(sku)) {
            oG9Log.Log(PURCHASE_LOG_TAG, "=== INITIATING DIRECT PURCHASE ===");
            oG9Log.Log(PURCHASE_LOG_TAG, "Final SKU: " + sku);

            // The wait dialog stays up until PurchaseReceiver removes it or the product lookup
            // below fails.
            vShowProgressDialog(getString(R.string.dataSelection_RestartServiceWait),false);

            // Get product details from billing helper
            ProductDetails productDetails = mContext.billingHelper.getProductDetails(sku);
            if (productDetails != null) {
                oG9Log.Log(PURCHASE_LOG_TAG, "Product details found, launching purchase");
                oG9Log.Log(PURCHASE_LOG_TAG, "Product Name: " + productDetails.getName());
                oG9Log.Log(PURCHASE_LOG_TAG, "Product Type: " + productDetails.getProductType());
                mContext.billingHelper.purchaseItem(productDetails);
            } else {
                oG9Log.Log(PURCHASE_LOG_TAG, "ERROR: No product details found for SKU: " + sku);
                vRemoveProgressDialog();
            }
        } else {
            oG9Log.Log(PURCHASE_LOG_TAG, "No direct purchase needed - launching external activity");
        }
    }

    // Helper method to start activity with activity class and bundle
    private void startActivity(Class<?> activityClass, android.os.Bundle bundle) {
        Intent intent = new Intent(mContext, activityClass);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

    @Override
    public void onResume() throws IllegalArgumentException {
        super.onResume();
        oG9Log.Log(PURCHASE_LOG_TAG, "=== StoreFragment onResume ===");
        
        try {
            oG9Log.Log(PURCHASE_LOG_TAG, "Registering purchase broadcast receiver");
            if (Build.VERSION.SDK_INT >= 33) {
                oG9Log.Log(PURCHASE_LOG_TAG, "Using Android 13+ compatible receiver registration");
                mContext.registerReceiver(PurchaseReceiver, PurchaseFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                oG9Log.Log(PURCHASE_LOG_TAG, "Using legacy receiver registration");
                mContext.registerReceiver(PurchaseReceiver, PurchaseFilter);
            }
            oG9Log.Log(PURCHASE_LOG_TAG, "Purchase receiver registered successfully");
            

            // Refreshes only when this page is the visible one. The list rebuild waits 500 ms and
            // checks again that the fragment is still attached, since it may detach in the
            // meantime.
            if (getUserVisibleHint() && isAdded()) {
                oG9Log.Log(PURCHASE_LOG_TAG, "Fragment is visible and added - triggering data refresh on resume");
                forceRefreshSubscriptionStatus();
                new android.os.Handler().postDelayed(() -> {
                    if (isAdded()) {
                        handleOnResume();
                    }
                }, 500);
            }
            
        } catch (Exception ex) {
            oG9Log.Log(PURCHASE_LOG_TAG, "ERROR: Failed to register purchase receiver: " + ex.getMessage(), ex);
            ex.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        oG9Log.Log(PURCHASE_LOG_TAG, "=== StoreFragment onPause ===");
        
        try {
            oG9Log.Log(PURCHASE_LOG_TAG, "Unregistering purchase broadcast receiver");
            mContext.unregisterReceiver(PurchaseReceiver);
            oG9Log.Log(PURCHASE_LOG_TAG, "Purchase receiver unregistered successfully");

        } catch (Exception ex) {
            oG9Log.Log(PURCHASE_LOG_TAG, "ERROR: Failed to unregister purchase receiver: " + ex.getMessage(), ex);
        }


    }

    @Override
    public void updateView(Bundle extras) {
        oG9Log.Log(PURCHASE_LOG_TAG, "=== updateView called ===");
        if (extras != null) {
            oG9Log.Log(PURCHASE_LOG_TAG, "Update view with extras: " + extras.toString());
        } else {
            oG9Log.Log(PURCHASE_LOG_TAG, "Update view with no extras");
        }
        
        startTrack(getResources().getString(R.string.Analytics_Store));
        handleOnResume();
        oG9Log.Log(PURCHASE_LOG_TAG, "Store view update completed");
    }

    /**
     * method to show special offer banner
     */
    private void ShowSpecialOfferBanner() {
        try {
            // Runs only when the offer is still valid and offer data is stored; otherwise IsOffer
            // stays false and the banner is left as it is.
            if (GSUtilities.IsSpecialOfferValid(mContext) && mContext.mDataStorage.ReadSpecialOffer() != null) {
                imgAddStorageSpecialOffer.setBackgroundResource(R.color.Transparent);
                File file;
                // Banner file is picked by landscape first, then tablet, then the default portrait
                // image, all from the app's files directory.
                if (mContext.mUtility.isLandscape(getActivity())) {
                    file = new File(mContext.getFilesDir() + "/Special offer Images/store_banner_land.png");
                } else if (mContext.mUtility.bIsTablet()) {

                    file = new File(mContext.getFilesDir() + "/Special offer Images/store_banner_xlarge.png");
                } else {

                    file = new File(mContext.getFilesDir() + "/Special offer Images/store_banner.png");
                }

                // A missing image file leaves the banner unchanged but still switches on offer
                // mode below.
                if (file.exists()) {
                    Bitmap profileImage = BitmapFactory.decodeFile(file.getAbsolutePath());
                    imgAddStorageSpecialOffer.setImageBitmap(profileImage);
                }
                // Any exception thrown earlier skips this line and is swallowed, so offer mode
                // stays off.
                IsOffer = true;
            }
        } catch (Exception e) {
        }

    }
}
