/*
 * Base type for store-specific billing handlers, created through the static InitPurchaseHandler
 * factory. The constructor throws unless the static isInitialized flag is set. The factory sets
 * that flag just before building a subclass, whose constructor must call this one, and the flag is
 * then cleared, so each set allows one construction. The base billing methods do nothing or report
 * billing unavailable.
 */
package com.obrono.subscribtion;

import android.app.Activity;
import android.content.Context;

import com.obrono.Utility.G9Log;
import com.obrono.Utility.G9SharedPreferences;
import com.obrono.Utility.G9Utility;

public class PurchaseHandler {

	public static boolean isInitialized;

	public Context mContext;

	public IabHelper mHelper;
	
	public G9Utility oUtility;

	public G9SharedPreferences oG9SharedPreferences;

	public G9Log oG9Log;

	public boolean mIsAmazon;

	public PurchaseHandler()  throws Exception {
		if (!isInitialized)
			throw new Exception("Instantiating class is not allowed, use InitPurchaseHandler instead.");
		
		isInitialized = false;
	}
	
	public static PurchaseHandler InitPurchaseHandler(Context pContext, IabHelper helper, boolean isAmazon) {
		isInitialized = true;
		PurchaseHandler mPurchaseHandler = null;
		try {
			mPurchaseHandler = (isAmazon ? new AmazonPurchaseHandler(pContext, isAmazon) : new GooglePurchaseHandler(pContext, helper, isAmazon));
		}
		catch (Exception ex) { }
		return mPurchaseHandler;
	}
	
	public boolean CheckPurchaseAvailability(){ return false; }

	public void QueryPurchases(){
	}

	public void PurchaseItem(final Activity mActivity, final String Sku, final String Type){
	}
	
	public enum SdkType {
		GooglePlay, Amazon;
	}
}
