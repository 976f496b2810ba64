/*
 * Runs subscription billing checks through an IabHelper and a PurchaseHandler built from it, and
 * keeps the results in G9SharedPreferences. QueryPurchases runs only when no license key is
 * stored. It clears the "done_checking" flag, starts the handler's query, and then polls that flag
 * every 100 ms until code outside this class sets it or the wait limit is reached. On that path it
 * then disposes the helper. PurchaseItem checks billing support and launches the purchase on a new
 * thread. When billing is unavailable, it reports the failure through G9Utility instead.
 */
package com.obrono.subscribtion;

import android.app.Activity;
import android.content.Context;

import com.obrono.Utility.G9Log;
import com.obrono.Utility.G9SharedPreferences;
import com.obrono.Utility.G9Utility;
import com.obrono.Utility.GSUtilities;

import java.util.List;

public class PurchaseCheck {

	private Context mContext;

	public IabHelper mHelper ;

	private PurchaseHandler mPurchaseHandler;

	private G9SharedPreferences oG9SharedPreferences;

	private G9Utility oUtility;
	
	private G9Log oG9Log;
	
	// request code for the purchase flow
	private static final int RC_REQUEST = 4791;

	static final String Payload = "";

	public static final String Google_Store = "Google Store";

	public static final String Amazon_Store = "Amazon Store";

	private static final String PURCHASE_LOG_TAG = "PURCHASE_FLOW";

	/**
	 * PurchaseCheck constructor
	 * Initializes the purchase handling system
	 * 
	 * @param pContext - The application context used for initialization
	 */
	public PurchaseCheck(Context pContext) {

		mContext = pContext;


		oG9Log = new G9Log().initilizeLogFile();
		oG9Log.prepareLogSession(PurchaseCheck.class);
		oG9SharedPreferences = G9SharedPreferences.getInstance(mContext);

		// The helper is created before the handler because the handler factory receives it.
		mHelper = new IabHelper(mContext);

		oUtility = new G9Utility(mContext);
		
		// Always uses the Google Play handler
		boolean isAmazonDevice = false;
		// The flag is fixed at false, so InitPurchaseHandler picks GooglePurchaseHandler. If that
		// constructor throws, the factory returns null instead of a handler.
		mPurchaseHandler = PurchaseHandler.InitPurchaseHandler(pContext, mHelper, isAmazonDevice);

		oG9Log.Log(PURCHASE_LOG_TAG, "PurchaseCheck initialized");

	}

	/**
	 * Check if billing is supported on the device
	 * @return true if billing is supported, false otherwise
	 */
	public boolean CheckBillingSupported() {
		oG9Log.Log(PURCHASE_LOG_TAG, "=== CheckBillingSupported STARTED ===");
		oG9Log.Log("PurchaseCheck :: Start Setup");

		// Check if purchase is available using PurchaseHandler
		oG9Log.Log(PURCHASE_LOG_TAG, "Checking purchase availability via PurchaseHandler...");
		// The answer comes from the handler subclass; the base PurchaseHandler always returns
		// false.
		boolean supported = mPurchaseHandler.CheckPurchaseAvailability();
		oG9Log.Log(PURCHASE_LOG_TAG, "Billing supported result: " + supported);
		// Stores the latest result so other code can read it without repeating the check.
		oG9SharedPreferences.setPreferences("Subscriptionsupported", supported);
		return supported;		
	}

	/**
	 * Query purchase details for the user
	 * @param isExpiryCheck - Whether this is an explicit expiry check
	 */
	public void QueryPurchases(Boolean isExpiryCheck) {
		oG9Log.Log(PURCHASE_LOG_TAG, "=== QueryPurchases STARTED ===");
		oG9Log.Log(PURCHASE_LOG_TAG, "IsExpiryCheck: " + isExpiryCheck);
		oG9Log.Log("PurchaseCheck :: QueryPurchases:: Start");

		// Counts 100 ms waits while polling "done_checking" below.
		int checkIterations = 0;
		// Resetting the flag first stops a true value left over from an earlier run from ending
		// the wait loop at once.
		oG9SharedPreferences.setPreferences("done_checking", false);
		String licenseKey = oG9SharedPreferences.getPreferences("licenseKey", "");
		boolean isExpired = oG9SharedPreferences.getPreferences("isExpired", false);
		
		oG9Log.Log(PURCHASE_LOG_TAG, "Current state - License Key: " + (GSUtilities.isNullOrEmpty(licenseKey) ? "EMPTY" : "EXISTS") + ", Is Expired: " + isExpired);
		
		oG9Log.Log("PurchaseCheck :: CheckPurchase:: Checking Purchase:: IsExpiryCheck = " + isExpiryCheck + ", LICENSE_KEY = " + (GSUtilities.isNullOrEmpty(licenseKey) ? "EMPTY" : "EXISTS"));

		// check only if license key empty. no need to validate purchase if key is exist.
		if(GSUtilities.isNullOrEmpty(licenseKey))
		{
			oG9Log.Log(PURCHASE_LOG_TAG, "License key is empty, proceeding with purchase check");
			oG9Log.Log("PurchaseCheck :: CheckPurchase:: Checking Purchase:: IS_EXPIRED = " + String.valueOf(isExpired));
			// On an expiry check, the account is marked expired and the product id is cleared
			// before querying. These values remain unless the query path rewrites them.
			if(isExpiryCheck){
				oG9Log.Log(PURCHASE_LOG_TAG, "Setting account as expired due to expiry check");
				oG9SharedPreferences.setPreferences("isExpired", true);
				oG9SharedPreferences.setPreferences("SubscriptionProductID", "");
			}
			if (CheckBillingSupported()){
				oG9Log.Log(PURCHASE_LOG_TAG, "Billing is supported, querying purchases...");
				// Completion is signalled only through the "done_checking" preference, which this
				// method never sets to true itself.
				mPurchaseHandler.QueryPurchases();
				// Blocks the calling thread until the flag turns true or the limit below is hit.
				while(!oG9SharedPreferences.getPreferences("done_checking", false)){
					checkIterations = checkIterations + 1;
					oG9Log.Log(PURCHASE_LOG_TAG, "Waiting for purchase query completion, iteration: " + checkIterations);
					oG9Log.Log("PurchaseCheck ::queryPurchases:: CheckIterations = " + String.valueOf(checkIterations));
					// The limit check runs before the sleep, so the loop ends after 109 sleeps,
					// about 10.9 s. For example, iteration 110 breaks without sleeping.
					if (checkIterations >= 110){
						oG9Log.Log(PURCHASE_LOG_TAG, "TIMEOUT: Purchase query took too long (11 seconds)");
						break;
					}
					try
					{
						Thread.sleep(100);
					}
					catch(InterruptedException ex){
						StackTraceElement[] stackTraceElements = ex.getStackTrace();
						oG9Log.Log(PURCHASE_LOG_TAG, "InterruptedException during purchase query wait: " + ex.getMessage(), ex);
						oG9Log.Log("PurchaseCheck ::QueryPurchases:: Exception error:" + stackTraceElements[0].toString());
						oG9Log.Log("PurchaseCheck ::QueryPurchases:: Exception error:" + ex);
					}
				}
				oG9Log.Log(PURCHASE_LOG_TAG, "Purchase query completed or timed out");
			}else{
				oG9Log.Log(PURCHASE_LOG_TAG, "ERROR: Billing not supported, skipping purchase query");
			}
			oG9Log.Log(PURCHASE_LOG_TAG, "Destroying PurchaseCheck helper");
			// Runs whether the wait finished, timed out, or billing was unsupported, so the helper
			// is always disposed on this path.
			Distroy();
		}else{
			oG9Log.Log(PURCHASE_LOG_TAG, "License key exists, skipping purchase query");
			// With a key present no query is made. An expiry check then only sets "isExpired" and
			// leaves the product id as it is.
			if(isExpiryCheck){
				oG9Log.Log(PURCHASE_LOG_TAG, "Setting account as expired (license key exists but expiry check requested)");
				oG9SharedPreferences.setPreferences("isExpired", true);
			}
		}
		oG9Log.Log(PURCHASE_LOG_TAG, "=== QueryPurchases COMPLETED ===");
		oG9Log.Log("PurchaseCheck :: QueryPurchases:: End");
	}

	/**
	 * Initiate purchase flow for the selected item
	 * @param mActivity - Activity context for the purchase flow
	 * @param Sku - Product SKU identifier
	 * @param Type - Product type
	 */
	public void PurchaseItem(final Activity mActivity, final String Sku, final String Type) {
		oG9Log.Log(PURCHASE_LOG_TAG, "=== PurchaseItem INITIATED ===");
		oG9Log.Log(PURCHASE_LOG_TAG, "SKU: " + Sku + ", Type: " + Type);
		// The billing check and launch run on a new thread, so this method returns before the
		// purchase starts.
		Thread purchase = new Thread(new Runnable() {
			public void run() {
				oG9Log.Log(PURCHASE_LOG_TAG, "Purchase thread started");
				oG9Log.Log("PurchaseCheck :: PurchaseItem:: Start Purchase, Sku = " + Sku + " , Type = " + Type);
				if (CheckBillingSupported())
				{
					oG9Log.Log(PURCHASE_LOG_TAG, "Billing supported, launching purchase via PurchaseHandler");
					mPurchaseHandler.PurchaseItem(mActivity, Sku, Type);
				}
				else
				{
					oG9Log.Log(PURCHASE_LOG_TAG, "ERROR: Billing not supported, sending failure intent");
					// Reports the failure with result code -1001.
					oUtility.SendPurchaseIntent(new IabResult(-1001, "Subscription not supported"), 0L, false);
				}
			}			
		});
		purchase.start();
	}

	/**
	 * Query details for available items and subscriptions
	 * @param mItemSkus - List of item SKUs to query
	 * @param mSubscriptionSkus - List of subscription SKUs to query
	 */
	public void QueryItemsDetails(List<String> mItemSkus, List<String> mSubscriptionSkus) {
		try {
			oG9Log.Log(PURCHASE_LOG_TAG, "=== QueryItemsDetails STARTED ===");
			oG9Log.Log(PURCHASE_LOG_TAG, "Items SKUs count: " + (mItemSkus != null ? mItemSkus.size() : 0));
			oG9Log.Log(PURCHASE_LOG_TAG, "Subscriptions SKUs count: " + (mSubscriptionSkus != null ? mSubscriptionSkus.size() : 0));
			oG9Log.Log("PurchaseCheck :: QueryItemsDetails:: Start");
			// The query is asynchronous, and its outcome reaches QueryDetailsFinishedListener.
			// Only IllegalStateException thrown while starting the query is caught here.
			mHelper.queryItemsDetailsAsync(mItemSkus, mSubscriptionSkus, QueryDetailsFinishedListener);
		} catch (IllegalStateException e) {
			oG9Log.Log(PURCHASE_LOG_TAG, "ERROR: QueryItemsDetails failed with IllegalStateException: " + e.getMessage(), e);
			oG9Log.Log("PurchaseCheck :: QueryItemsDetails Failed, Exception =" + e.getMessage());
		}
	}

	//listener for Query details finished event
	IabHelper.QueryItemsDetailsFinishedListener QueryDetailsFinishedListener = new IabHelper.QueryItemsDetailsFinishedListener() {
		public void onQueryItemsDetailsFinishedListener(IabResult result, Inventory inventory)  {
			oG9Log.Log(PURCHASE_LOG_TAG, "QueryItemsDetails callback - Result: " + result.getResponse() + ", Message: " + result.getMessage());
			oG9Log.Log("PurchaseCheck :: onQueryDetailsFinished ::, Result =" + result.getMessage());
			// The helper may already have been disposed by Distroy before this callback arrives.
			if (mHelper == null) {
				oG9Log.Log(PURCHASE_LOG_TAG, "WARNING: mHelper is null in QueryItemsDetails callback");
				return;
			}
			if (result.isFailure()) {
				oG9Log.Log(PURCHASE_LOG_TAG, "ERROR: QueryItemsDetails failed: " + result.getMessage());
				return;
			}
			oG9Log.Log(PURCHASE_LOG_TAG, "QueryItemsDetails successful");
		}
	};

	/**
	 * Clear all purchase-related fields and reset to default state
	 */
	public void vClearPurchaseFields() {
		oG9Log.Log(PURCHASE_LOG_TAG, "=== CLEARING ALL PURCHASE FIELDS ===");
		// Resets to the trial state with an empty license key, so the next QueryPurchases takes
		// the query path again.
		oG9SharedPreferences.setPreferences("isTrail", true);
		oG9SharedPreferences.setPreferences("isExpired", false);
		oG9SharedPreferences.setPreferences("SubscriptionProductID", "");
		oG9SharedPreferences.setPreferences("licenseKey", "");
		oG9SharedPreferences.setPreferences("PurchaseToken", "");
		oG9SharedPreferences.setPreferences("Subscriptionsupported", false);
 		oG9SharedPreferences.setPreferences("SubscriptionChecked", false);
 		oG9SharedPreferences.setPreferences("done_checking", false);
		oG9Log.Log(PURCHASE_LOG_TAG, "Purchase fields cleared successfully");
	}


	/**
	 * Destroy the billing helper instance
	 */
	public void Distroy() {
		oG9Log.Log(PURCHASE_LOG_TAG, "=== DESTROYING PurchaseCheck ===");
		{
			oG9Log.Log("PurchaseCheck :: Distroy:: IABhelper distroyed");
			try {
				// Setting the field to null after dispose makes a second call a logged no-op
				// instead of a second dispose.
				if (mHelper != null) {
					oG9Log.Log(PURCHASE_LOG_TAG, "Disposing IabHelper");
					mHelper.dispose();
					mHelper = null;
					oG9Log.Log(PURCHASE_LOG_TAG, "IabHelper disposed successfully");
				} else {
					oG9Log.Log(PURCHASE_LOG_TAG, "IabHelper was already null");
				}
			} catch (IllegalArgumentException ilex) {
				oG9Log.Log(PURCHASE_LOG_TAG, "IabHelper already destroyed: " + ilex.getMessage());
			}
		}
	}

	/**
	 * Static utility method that creates a PurchaseCheck on a background thread
	 * @param mContext - Application context for purchase checking
	 */
	public static void checkPurchaseInBackground(final Context mContext) {
		// The log session is prepared on the calling thread and shared with the background thread.
		final G9Log backgroundLog = new G9Log().initilizeLogFile().prepareLogSession(PurchaseCheck.class);
		backgroundLog.Log(PURCHASE_LOG_TAG, "=== Starting background purchase check ===");
		
		new Thread(new Runnable() {
			public void run() {
				// Only the constructor's work runs, which sets up the helper and handler. The
				// instance is then dropped, and no purchase query is made before "completed" is
				// logged.
				new PurchaseCheck(mContext);
				backgroundLog.Log(PURCHASE_LOG_TAG, "Background purchase check completed");
			}
		}).start();
	}
}
