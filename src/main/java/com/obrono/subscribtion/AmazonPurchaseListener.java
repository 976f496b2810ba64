/*
 * Receives Amazon Appstore IAP callbacks and turns receipts into the app's Purchase objects.
 * Purchase-update results are collected into an Inventory and handed to a PurchaseManager. The
 * callback then polls that manager until it stops sending transactions, or until a retry limit,
 * and sets done_checking in shared preferences. A direct purchase result is converted, reported to
 * gaTracker and forwarded through G9Utility.SendPurchaseIntent with an IabResult; failures are
 * mapped to IabResult codes too. The user-data and product-data callbacks only write to logcat.
 */
package com.obrono.subscribtion;

import android.content.Context;
import android.util.Log;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserDataResponse;
import com.obrono.Utility.G9Log;
import com.obrono.Utility.G9SharedPreferences;
import com.obrono.Utility.G9Utility;
import com.obrono.Utility.GSUtilities;
import com.obrono.Utility.gaTracker;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class AmazonPurchaseListener implements PurchasingListener
{
	/**
	 * Used only for the logcat lines of the user-data and product-data callbacks.
	 */
	private static final String TAG = "SampleIAPConsumablesApp";
	private Context mContext;
	private G9Log oG9Log;
	private G9SharedPreferences oG9SharedPreferences;
	private G9Utility oUtility; 
	
	public AmazonPurchaseListener(Context context) 
	{
		mContext = context;
		oG9Log = new G9Log();
		oG9Log.prepareLogSession(AmazonPurchaseListener.class);
		oG9SharedPreferences = G9SharedPreferences.getInstance(mContext);
		oUtility = new G9Utility(mContext);
	}

	@Override
	public void onUserDataResponse(UserDataResponse response) 
	{
        final UserDataResponse.RequestStatus status = response.getRequestStatus();

        Log.d(TAG, "onGetUserDataResponse: requestId (" + response.getRequestId()
                        + ") userIdRequestStatus: " + response.getRequestStatus() + ")");

        switch (status) 
        {
	        case SUCCESSFUL:
	            // User data is read only in the SUCCESSFUL case, and is logged, not stored.
	            Log.d(TAG, "onUserDataResponse: get user id (" + response.getUserData().getUserId()
	                    + ", marketplace (" + response.getUserData().getMarketplace() + ") ");
	            break;
	
	        case FAILED:
	        case NOT_SUPPORTED:
	            Log.d(TAG, "onUserDataResponse failed, status code is " + status);
	            break;

        }	
        
      
	}

	@Override
	public void onProductDataResponse(final ProductDataResponse response) 
	{
        final ProductDataResponse.RequestStatus status = response.getRequestStatus();
        Log.d(TAG, "onProductDataResponse: RequestStatus (" + status + ")");

        switch (status) 
        {
        	case SUCCESSFUL:
        		Log.d(TAG, "onProductDataResponse: successful.  The item data map in this response includes the valid SKUs");
        	    
        	    // Only the count of SKUs Amazon could not resolve is logged; the product data
        	    // itself is not kept.
        	    final Set<String> unavailableSkus = response.getUnavailableSkus();
        	    Log.d(TAG, "onProductDataResponse: " + unavailableSkus.size() + " unavailable skus");
        	    break;

        	case FAILED:
        	case NOT_SUPPORTED:
	            Log.d(TAG, "onProductDataResponse: failed, should retry request");
	            break;

        }	        
		
	}

	@Override
	public void onPurchaseUpdatesResponse(final PurchaseUpdatesResponse response) 
	{
		final PurchaseUpdatesResponse.RequestStatus status = response.getRequestStatus();
		
		oG9Log.Log("AmazonPurchaseListener ::onPurchaseUpdatesResponse:: Status = "+status);
		
        switch (status) 
        {
        	case SUCCESSFUL:
        		
        			// A new Inventory is built for each callback, so each page of receipts is
        			// managed on its own when hasMore triggers another request.
        			Inventory oInventory = new Inventory();
        		    for (final Receipt receipt : response.getReceipts()) 
        		    {	    
        		    	
        		    	oG9Log.Log("AmazonPurchaseListener :: onPurchaseUpdatesResponse:: Purchased items = "+GSUtilities.setParameters(mContext,String.valueOf(receipt)));
        		    	
						Purchase oPurchase;
						switch (receipt.getProductType()) 
						{
							// Cancelled subscription receipts jump past addPurchase and are left
							// out of the inventory. Every other product type is recorded as
							// "inapp".
							case SUBSCRIPTION:
								
	        		    		//cancelled subscriptions are skipped
	        		    		if(receipt.isCanceled())
	        		    			continue;
	        		    		else
	        		    			oPurchase = new Purchase("subs", receipt.getReceiptId(),mContext.getPackageName(),receipt.getSku(),receipt.getPurchaseDate().getTime(), IabHelper.PurchaseState.PURCHASED,"",receipt.getReceiptId(),"","",false);
								
								break;

						default:
							
							oPurchase = new Purchase("inapp", receipt.getReceiptId(),mContext.getPackageName(),receipt.getSku(),receipt.getPurchaseDate().getTime(), IabHelper.PurchaseState.PURCHASED,"",receipt.getReceiptId(),"","",false);
							
							break;
						}
        		    	
        		    	oInventory.addPurchase(oPurchase);
        		    }	

        		    oG9Log.Log("IabHelper :: queryPurchases:: Purchased items count= "+String.valueOf(oInventory.getAllPurchases().size()));
        		    PurchaseManager oPurchaseManager = new PurchaseManager(mContext);
        		    // No activity is passed; the manager works only from the inventory.
        		    oPurchaseManager.ManagePurchases(null,oInventory);
        		    
        		    //wait for the purchase manager to finish sending transactions
	        		int iCheckIterations = 0;
	        		oG9Log.Log("AmazonPurchaseListener ::onPurchaseUpdatesResponse:: Waiting to finish Sending Transactions");
	        		// This polls every 100 ms and blocks the thread that delivered the callback.
	        		// The limit check comes before the sleep, so at most 99 sleeps (about 9.9 s)
	        		// happen before it moves on, even if the manager is still sending.
	        		while(oPurchaseManager.SendingTransactions)
	        		{
	        			iCheckIterations++;
	        			oG9Log.Log("AmazonPurchaseListener :: onPurchaseUpdatesResponse ::Sending Transactions "+String.valueOf(iCheckIterations));
	        			
	        			if(iCheckIterations>=100) //break if is stuck at 10 second loop iteration
	        				break;
	        			
	        			try
	        			{
	        				Thread.sleep(100);
	        			}
	        			catch(InterruptedException ie)
	        			{
	        				// An interrupt is only logged, and the loop goes on to its next check.
	        				StackTraceElement[] traceElement = ie.getStackTrace();
	        				oG9Log.Log("AmazonPurchaseListener ::onPurchaseUpdatesResponse:: Exception error:"+traceElement[0].toString());
	        				oG9Log.Log("AmazonPurchaseListener ::onPurchaseUpdatesResponse:: Exception error:"+ie);
	        			}
					}

        		    //finished checking purchases
        		    oG9SharedPreferences.setPreferences("done_checking", true);
        		    // done_checking is already true before the next page is requested, so it can
        		    // be set while receipts remain. Passing false then fetches only the following
        		    // page, which comes back through this method.
        		    if (response.hasMore()) 
        		    {
        		    	PurchasingService.getPurchaseUpdates(false);
        		    }

                break;

            case FAILED:
            case NOT_SUPPORTED:
        		oG9Log.Log("AmazonPurchaseListener :: onPurchaseUpdatesResponse : Unable to get purchase updates");
        		// This is set on failure too, so code waiting on done_checking is released even
        		// when no receipts were read.
        		oG9SharedPreferences.setPreferences("done_checking", true);
                break;
        }  
	}

	@Override
	public void onPurchaseResponse(final PurchaseResponse response) 
	{
		final PurchaseResponse.RequestStatus status = response.getRequestStatus();
		oG9Log.Log("PurchaseCheck :: AmazonPurchaseListener:: onPurchaseResponse :: status ="+status);
		
		if (status == PurchaseResponse.RequestStatus.SUCCESSFUL) 
		{
			final Receipt receipt = response.getReceipt();
			// The purchase stays null for a cancelled subscription. That skips tracking but still
			// reaches SendPurchaseIntent with a success result.
			Purchase oPurchase = null;
			// A new manager that is never given this purchase; only its SendingTransactions and
			// PendingTransactions fields are read below.
			PurchaseManager oPurchaseManager = new PurchaseManager(mContext);
			List<Purchase> oPurchases = new ArrayList<Purchase>();
			
    		 switch (receipt.getProductType()) 
			{
			 
				case SUBSCRIPTION: {
					if(receipt.isCanceled())
						oPurchase = null;
					else
					{
						oPurchase = new Purchase("subs", receipt.getReceiptId(),mContext.getPackageName(),receipt.getSku(),receipt.getPurchaseDate().getTime(), IabHelper.PurchaseState.PURCHASED,"",receipt.getReceiptId(),"","",false);
					}

					break;
				}

				default: 
					oPurchase = new Purchase("inapp", receipt.getReceiptId(),mContext.getPackageName(),receipt.getSku(),receipt.getPurchaseDate().getTime(), IabHelper.PurchaseState.PURCHASED,"",receipt.getReceiptId(),"","",false);
					break;
			}
			if (oPurchase != null) 
			{
				oPurchases.add(oPurchase);
				new gaTracker(mContext).ItemPurchased(mContext, "Amazon Store", oPurchase);
			}
			
			oG9Log.Log("PurchaseCheck :: AmazonPurchaseListener:: onPurchaseResponse :: Waiting to finish Sending Transactions");
			int iCheckIterations = 0;
    		while(oPurchaseManager.SendingTransactions)
    		{
    			iCheckIterations++;
    			
    			oG9Log.Log("PurchaseCheck :: AmazonPurchaseListener:: onPurchaseResponse :: CheckIterations = "+String.valueOf(iCheckIterations));
    			
    			// At most 40 checks, meaning 39 sleeps of 100 ms (about 3.9 s), before the intent
    			// is sent anyway.
    			if(iCheckIterations>=40)
    				break;
    			
    			try
    			{
    				Thread.sleep(100);
    			}
    			catch(InterruptedException ie)
    			{
    				StackTraceElement[] traceElement = ie.getStackTrace();
    				oG9Log.Log("PurchaseCheck :: AmazonPurchaseListener:: onPurchaseResponse :: Exception error:"+traceElement[0].toString());
    				oG9Log.Log("PurchaseCheck :: AmazonPurchaseListener:: onPurchaseResponse :: Exception error:"+ie);
    			}
			}
    		
    		IabResult result = new IabResult(0, null);
			// On success, code 0 goes out together with the capacity looked up for the bought SKU
			// and the manager's pending flag.
			oUtility.SendPurchaseIntent(result,oUtility.GetPurchaseCapacity(receipt.getSku()), oPurchaseManager.PendingTransactions);

		} 
		else 
		{
			// ALREADY_PURCHASED becomes 7, FAILED 6 and INVALID_SKU 4. Any other status, such as
			// NOT_SUPPORTED, leaves the result null.
			IabResult oHelperResult = null;
			if(status == PurchaseResponse.RequestStatus.ALREADY_PURCHASED)
			{
				oHelperResult = new IabResult(7, null);
			}
			else if(status == PurchaseResponse.RequestStatus.FAILED)
			{
				oHelperResult = new IabResult(6, null);
			}
			else if(status == PurchaseResponse.RequestStatus.INVALID_SKU)
			{
				oHelperResult = new IabResult(4, null);
			}
			else
			{
				oHelperResult = null;
			}
			
			
			// Every failure path reports capacity 0 and no pending transactions, and the result
			// may be null.
			oUtility.SendPurchaseIntent(oHelperResult, 0, false);
		}
	}

}
