/*
 * Shows a list of tasks that award extra storage, launches the external action for the tapped task
 * and grants the bonus when the user comes back. onItemClick, or the plus-one listener, stores the
 * task's code under the "pendingItem" preference and usually marks the task 2 in hmMoreSpaceItems.
 * The next handleOnResume reads that code, starts a background server update, shows the added size
 * at once through vUpdateCapacity and clears the preference. vUpdateCapacity broadcasts the
 * change. While registered, between onResume and onStop, this fragment's own receiver adds that
 * change to the stored "Capacity". A failed server call sends hUiHandler message 4, which
 * broadcasts the negative amount and stores the pending code again.
 */
package com.obrono.gcloudbackup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.funambol.storage.CustomExceptions;
import com.obrono.Adapter.EarnMoreAdapter;
import com.obrono.Managers.TapJoyManager;
import com.obrono.Managers.UserManager;
import com.obrono.UI.Activity.DashboardContainerActivity;
import com.obrono.UI.Dialog.MaterialDialog;
import com.obrono.UI.Util.ToastUtil;
import com.obrono.Utility.DeviceInfoUtil;
import com.obrono.Utility.G9Log;
import com.obrono.Utility.GSUtilities;
import com.obrono.Utility.WebViewUtil;
import com.obrono.Utility.gaTracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.PlusOneButton;
import com.tapjoy.TapjoyConnect;
import com.tapjoy.TapjoyConnectNotifier;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

/**
 * Through EarnMoreAdapter.CustomHandler, initializePlusOneButton receives a button from the
 * adapter. The Google API connection callbacks are implemented with empty bodies.
 */
public class EarnMoreSpaceFrag extends BaseFragment implements AdapterView.OnItemClickListener,
        			EarnMoreAdapter.CustomHandler, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener{

    /**
     * Replaced on each handleOnResume call with a new adapter built from the pending code read at
     * that moment.
     */
    private EarnMoreAdapter oEarnMoreAdapter;

    private ListView purchaseList;
    private G9Log mLog;
    private TextView txtCapacityAnim, txtEarn;
    /**
     * Analytics category passed to tracker.ButtonPressed with each recorded click; taken from a
     * string resource in onCreate.
     */
    private String Category = "";
    private AnimationSet animSet;

    private MaterialDialog mProgressMaterial;
    private PlusOneButton mPlusOneButton;

    private gaTracker tracker;

    /**
     * Together with a nonzero pending code, decides whether handleOnResume tries an interstitial
     * before granting.
     */
    private boolean ShowInterAds = false;
    /**
     * Amount last passed to vUpdateCapacity(Long); message 4 broadcasts its negative to take a
     * failed grant back.
     */
    private long lAddedCapacity;
    
    /**
     * Static, so one map is shared by every instance. It maps item codes to a state; this class
     * writes 2 once an item's action is launched and 0 in the reinstall check, and loads and saves
     * it through mDataStorage.
     */
    public static HashMap<Integer, Integer> hmMoreSpaceItems;

    /**
     * Login values read in onActivityCreated and handed to the background update runnables.
     */
    private String sDeviceID;
    private String sEmail;
    private String sPassword;
    
    /**
     * Parallel lists given to the adapter, filled by setDataAndImages.
     */
    private ArrayList<Drawable> images;
    private ArrayList<String> data;

	/**
	 * Read both by the click handler and by the polling thread in WaitUntilVideoReady; when true,
	 * the video item is only tracked and no wait starts.
	 */
	private Boolean VideoAdAvailable = false;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	mLog = new G9Log().prepareLogSession(this.getClass());
    	tracker = new gaTracker(mContext);
    	Category = getString(R.string.EarnMoreSpace);  	
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.earnspace_activity, container, false);
		
		txtCapacityAnim = (TextView) rootView.findViewById(R.id.txtCapacityAnim);
        purchaseList = (ListView) rootView.findViewById(R.id.listView);
        
        txtEarn = (TextView) rootView.findViewById(R.id.txtEarn);
        mContext.mUtility.handleTextSize(mContext, 14, txtEarn);
        
        // Clicks arrive in onItemClick, which switches on the clicked row view's id rather than on
        // its position.
        purchaseList.setOnItemClickListener(this);

		return rootView;
	}
	
    @Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		sEmail = mContext.mSharedPreferences.getPreferences("userName", "");
        sPassword = mContext.mSharedPreferences.getPreferences("password", "");
        sDeviceID = DeviceInfoUtil.getMainDeviceId(mContext);
        
        // Built here, before onResume runs, because handleOnResume passes these lists to the new
        // adapter.
        setDataAndImages();
        hmMoreSpaceItems = mContext.mDataStorage.sReadMoreSpaceItemHash();
      
        // Kept hidden until a grant plays the capacity animation.
        txtCapacityAnim.setVisibility(View.INVISIBLE);
	}

    @Override
    public void onResume() {
        super.onResume();
		try
		{
			// From API 33, a receiver registered at runtime must state whether other apps may
			// reach it; RECEIVER_NOT_EXPORTED limits it to broadcasts from this app. A failure to
			// register is swallowed.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
				mContext.registerReceiver(updateCapacityReceiver, new IntentFilter("update_capacity_action"), Context.RECEIVER_NOT_EXPORTED);
			else
				mContext.registerReceiver(updateCapacityReceiver, new IntentFilter("update_capacity_action"));
		}
		catch(Exception ex)
		{
			
		}   
		
		startTrack(getResources().getString(R.string.Analytics_EarnMoreSpace));
		// Grants any pending bonus each time the fragment becomes visible again, for example on
		// return from the launched app.
		handleOnResume();
    }

    @Override
    public void onPause()
    {
        super.onPause();
    
    }

	private void handleOnResume(){
			// Zero means nothing is pending. Other values are the item codes stored by onItemClick
			// or by the plus-one listener.
			int pendingItem = mContext.mSharedPreferences.getPreferences("pendingItem", 0);
			oEarnMoreAdapter = new EarnMoreAdapter(mContext, this, data, images,pendingItem);
	        purchaseList.setAdapter(oEarnMoreAdapter);
	        
	        try
	        {
		        // Hides the earn prompt when either mUtility check returns true; an exception from
		        // the checks is only logged.
		        if(mContext.mUtility.IsUnlimitedUser() || mContext.mUtility.IsMaxFreeSpace())
		        	txtEarn.setVisibility(View.GONE);        	
	        }
	        catch (Exception e) {
				e.printStackTrace();
			}
			
	        // Reloads the item states so the branches below change and save the latest stored map.
	        hmMoreSpaceItems = mContext.mDataStorage.sReadMoreSpaceItemHash();
	        
	        if(mContext instanceof DashboardContainerActivity)
	        {
	        	// Returning after an interstitial is shown skips both the grant and the clear at
	        	// the end. The pending code stays stored and is handled on a later resume.
	        	if(ShowInterstitialAds(pendingItem))
	        	{
	        		boolean ShowAds = ((DashboardContainerActivity) mContext).ShowInterstitialAds(getString(R.string.InterstitialAdsEarnMore));
	        		ShowInterAds = false;
	        		if(ShowAds)
	        			return;
	        	}
	        }

	        oEarnMoreAdapter.notifyDataSetChanged();

		// Grant the bonus for the item the user acted on before coming back
		if(pendingItem == 1)
		{
			// Each branch starts the server update on its own thread, then shows the added size
			// right away without waiting. The runnable reads pendingItem in its constructor,
			// before the clear at the end of this method, so a failure can restore that code.
			UpdateUserSpaceStatus oUpdateStatus = new UpdateUserSpaceStatus(pendingItem, mContext,sEmail,sPassword,sDeviceID);
			new Thread(oUpdateStatus).start();
			vUpdateCapacity(GSUtilities.lGetaddedCapacity(mContext,107374182L,1));
		}
		else if(pendingItem == 2)
		{
			UpdateUserSpaceStatus oUpdateStatus = new UpdateUserSpaceStatus(pendingItem, mContext,sEmail,sPassword,sDeviceID);
			new Thread(oUpdateStatus).start();
			// Same flow as item 1, but with a different base amount passed to lGetaddedCapacity.
			vUpdateCapacity(GSUtilities.lGetaddedCapacity(mContext,322122547L,2));
		}
		else if(pendingItem == 512)
		{
			// The plus-one listener only stores the pending code, so this item's state is marked 2
			// and saved here.
			hmMoreSpaceItems.put(512, 2);
			mContext.mDataStorage.vWriteMoreSpaceItemHash(hmMoreSpaceItems);
			// For this item the server receives an index different from the pending code. Items 4,
			// 8, 16, 32 and 4096 below do the same; the other branches pass a value equal to the
			// pending code.
			UpdateUserSpaceStatus oUpdateStatus = new UpdateUserSpaceStatus(524288, mContext,sEmail,sPassword,sDeviceID);
			new Thread(oUpdateStatus).start();
			vUpdateCapacity(GSUtilities.lGetaddedCapacity(mContext,107374182L,512));
		}
		else if(pendingItem == 4)
		{
			// For example, pending code 4 sends index 32768 to the server and passes 4, with base
			// 107374182, to lGetaddedCapacity for the shown amount.
			UpdateUserSpaceStatus oUpdateStatus = new UpdateUserSpaceStatus(32768, mContext,sEmail,sPassword,sDeviceID);
			new Thread(oUpdateStatus).start();
			vUpdateCapacity(GSUtilities.lGetaddedCapacity(mContext,107374182L,4));			
		}
		else if(pendingItem == 16)
		{
			UpdateUserSpaceStatus oUpdateStatus = new UpdateUserSpaceStatus(131072, mContext,sEmail,sPassword,sDeviceID);
			new Thread(oUpdateStatus).start();
			vUpdateCapacity(GSUtilities.lGetaddedCapacity(mContext,107374182L,16));
		}
		else if(pendingItem == 8)
		{
			UpdateUserSpaceStatus oUpdateStatus = new UpdateUserSpaceStatus(65536, mContext,sEmail,sPassword,sDeviceID);
			new Thread(oUpdateStatus).start();
			vUpdateCapacity(GSUtilities.lGetaddedCapacity(mContext,107374182L,8));			
		}
		else if(pendingItem == 32)
		{
			UpdateUserSpaceStatus oUpdateStatus = new UpdateUserSpaceStatus(262144, mContext,sEmail,sPassword,sDeviceID);
			new Thread(oUpdateStatus).start();
			vUpdateCapacity(GSUtilities.lGetaddedCapacity(mContext,107374182L,32));			
		}
		else if(pendingItem == 4096)
		{
			UpdateUserSpaceStatus oUpdateStatus = new UpdateUserSpaceStatus(1048576, mContext,sEmail,sPassword,sDeviceID);
			new Thread(oUpdateStatus).start();
			vUpdateCapacity(GSUtilities.lGetaddedCapacity(mContext,107374182L,4096));			
		}
		else if(pendingItem == 8192)
		{
			// The video item's state is marked here, since its click case in onItemClick does not
			// write the map.
			hmMoreSpaceItems.put(8192, 2);
			mContext.mDataStorage.vWriteMoreSpaceItemHash(hmMoreSpaceItems);
			// Uses the video bonus call instead of the general bonus call.
			UpdateVedioBonusSpace oUpdateStatus = new UpdateVedioBonusSpace(pendingItem, mContext,sEmail,sPassword,sDeviceID);
			new Thread(oUpdateStatus).start();
			// The base amount comes from the stored "AdVedioCapacity" preference, defaulting to
			// the same 107374182 the other branches use.
			vUpdateCapacity(GSUtilities.lGetaddedCapacity(mContext,mContext.mSharedPreferences.getPreferences("AdVedioCapacity", 107374182L),8192));			
		}
		else if(pendingItem == 16384)
		{
			// Tapjoy points are fetched and converted instead of a fixed amount being granted; no
			// server runnable is started for this code.
			TapJoyRefresh();
		}
		else if(pendingItem == 2097152)
		{
			UpdateUserSpaceStatus oUpdateStatus = new UpdateUserSpaceStatus(2097152, mContext,sEmail,sPassword,sDeviceID);
			new Thread(oUpdateStatus).start();
			vUpdateCapacity(GSUtilities.lGetaddedCapacity(mContext,107374182L,2097152));			
		}
		else if(pendingItem == 4194304)
		{
			UpdateUserSpaceStatus oUpdateStatus = new UpdateUserSpaceStatus(4194304, mContext,sEmail,sPassword,sDeviceID);
			new Thread(oUpdateStatus).start();
			vUpdateCapacity(GSUtilities.lGetaddedCapacity(mContext,107374182L,4194304));
		}
		else if(pendingItem == 16777216)
		{
			UpdateUserSpaceStatus oUpdateStatus = new UpdateUserSpaceStatus(pendingItem, mContext,sEmail,sPassword,sDeviceID);
			new Thread(oUpdateStatus).start();
			vUpdateCapacity(GSUtilities.lGetaddedCapacity(mContext,107374182L,16777216));			
		}
		else if(pendingItem == 33554432)
		{
			UpdateUserSpaceStatus oUpdateStatus = new UpdateUserSpaceStatus(pendingItem, mContext,sEmail,sPassword,sDeviceID);
			new Thread(oUpdateStatus).start();
			vUpdateCapacity(GSUtilities.lGetaddedCapacity(mContext,107374182L,33554432));			
		}
		else if(pendingItem == 134217728)
		{
			// The grant depends on the package being installed on return. Otherwise the state goes
			// back to 0, the value case 1 of onItemClick requires before acting.
			if(GSUtilities.isPackageInstalled(mContext, "com.obrono.glock"))
			{
				UpdateUserSpaceStatus oUpdateStatus = new UpdateUserSpaceStatus(pendingItem, mContext,sEmail,sPassword,sDeviceID);						
				new Thread(oUpdateStatus).start();
				vUpdateCapacity(GSUtilities.lGetaddedCapacity(mContext,
		        			107374182L,134217728));			
			}
			else
			{
				hmMoreSpaceItems.put(134217728, 0);
				mContext.mDataStorage.vWriteMoreSpaceItemHash(hmMoreSpaceItems);					
			}
		}
		else if(pendingItem == 268435456)
		{
			UpdateUserSpaceStatus oUpdateStatus = new UpdateUserSpaceStatus(pendingItem, mContext,sEmail,sPassword,sDeviceID);						
			new Thread(oUpdateStatus).start();
			vUpdateCapacity(GSUtilities.lGetaddedCapacity(mContext,
			        			107374182L,268435456));
		}
		else if(pendingItem == 536870912)
		{
			UpdateUserSpaceStatus oUpdateStatus = new UpdateUserSpaceStatus(pendingItem, mContext,sEmail,sPassword,sDeviceID);						
			new Thread(oUpdateStatus).start();
			vUpdateCapacity(GSUtilities.lGetaddedCapacity(mContext,
			        			322122547L,536870912));			
		}
		
		// Cleared on every path that reaches here, so a code is granted once per store. Message 4
		// from a failed update can store it again.
		mContext.mSharedPreferences.setPreferences("pendingItem", 0);
	}	


    /***
     * ON BUTTON CLICK
     */
    @Override
    public void onItemClick(AdapterView<?> arg0, View v, int pos, long arg3) {
    	// Stays as initialized when a case sets no action, and is still passed to the tracker.
    	String Action = "";
    	// Without a connection nothing is launched, saved or tracked; only the network dialog is
    	// shown.
    	if(GSUtilities.isInternetConnectionsAvialble(mContext))
    	{
        	// Reloaded so the write after the switch starts from the stored map, not from a copy
        	// left by an earlier call.
        	hmMoreSpaceItems = mContext.mDataStorage.sReadMoreSpaceItemHash();
			// Cases are item codes matched against the clicked view's id; handleOnResume uses the
			// same codes. Most cases store the code as pending and mark the item 2 only after the
			// launch call returns, so a thrown exception leaves both untouched.
			int id = v.getId();
	        switch (id) {

	        case 0:
	        	// Opens an in-app screen and stores no pending code, so nothing is granted on
	        	// return; case 64 works the same way.
	        	startActivity(new Intent(mContext,ReferralsActivity.class));	            
	        	Action = getString(R.string.INVITE);
	        	break;
	        case 1: 
	        	// Acts only while the stored state is 0. It grants at once by calling
	        	// handleOnResume directly, because no other app is opened.
	        	if(hmMoreSpaceItems.get(1)==0)
	        	{
	                mContext.mSharedPreferences.setPreferences("pendingItem", 1);
	                hmMoreSpaceItems.put(1, 2);
					mContext.mDataStorage.vWriteMoreSpaceItemHash(hmMoreSpaceItems);
					Action = getString(R.string.CLICK);
					handleOnResume();
	        	}
	        	break;
	        case 2:        		
        		try
        		{
        			WebViewUtil.rate(mContext);
	                mContext.mSharedPreferences.setPreferences("pendingItem", 2);
					hmMoreSpaceItems.put(2, 2);
        		}
        		catch(Exception ex)
        		{
        			vShowDialog(getString(R.string.cannot_connect_title), getString(R.string.cannot_connect_title) + 
        					getString(R.string.error_TryAgain));
        		}
				Action = getString(R.string.RATE);
	            break;
	        case 4:
	        	try
	        	{		        		
	        		// Sends the share text to one specific app package; if that app is missing,
	        		// startActivity throws and the app-not-found dialog is shown.
	        		Intent intent = new Intent(Intent.ACTION_SEND);
	        	    intent.setType("text/plain");
	        	    intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.setting_TellFriendsFacebookBody));
	        	    intent.setPackage("com.facebook.katana");
	        	    startActivity(intent);
	        	    
	        	    mContext.mSharedPreferences.setPreferences("pendingItem", 4);
					hmMoreSpaceItems.put(4, 2);	        	    
	        	}
	        	catch(Exception ex)
	        	{
	        		vShowDialog(getString(R.string.error_AppNotFound_Title),String.format(getString(R.string.error_AppNotFound_Msg), "Facebook"));        		
	        	}
				Action = getString(R.string.FACEBOOK);
	        	break;
	        case 8:
	        	try
	        	{		        		
	        		WebViewUtil.show(mContext,"https://twitter.com/examplebackup1?lang=en ");
	        		mContext.mSharedPreferences.setPreferences("pendingItem", 8);
					hmMoreSpaceItems.put(8, 2);	        		
	        	}
	        	catch(Exception e)
	        	{
	        		vShowDialog(getString(R.string.error_AppNotFound_Title), String.format(getString(R.string.error_AppNotFound_Msg), "Twitter"));         		
	        	}
				Action = getString(R.string.TWITTER);
	        	break;
	        case 16:
	        	try
	        	{	     
	        		Intent web = new Intent(Intent.ACTION_VIEW);
	        		web.setData(Uri.parse("fb://page/100000000000001"));
	        		startActivity(web);
	                mContext.mSharedPreferences.setPreferences("pendingItem", 16);
					hmMoreSpaceItems.put(16, 2);	        		
	        	}
	        	catch(Exception e)
	        	{
	        		vShowDialog(getString(R.string.error_AppNotFound_Title), String.format(getString(R.string.error_AppNotFound_Msg), "Facebook"));        		
	        	}    
				Action = getString(R.string.FACEBOOKLike);
	            break;	            
	        case 32:
	        	// Checks the package before trying the app-specific link. A missing app and a
	        	// failed launch both show the same dialog.
	        	if(bCheckifAppInstalled("com.twitter.android"))
	        	{
		        	try
		        	{		        		
		        		Intent web = new Intent(Intent.ACTION_VIEW);	        			
		        		web.setData(Uri.parse("twitter://user?user_id=100000000000000001"));
		        		startActivity(web); 
		        		mContext.mSharedPreferences.setPreferences("pendingItem", 32);
						hmMoreSpaceItems.put(32, 2);	        		
		        	}
		        	catch(Exception e)
		        	{
		        		vShowDialog(getString(R.string.error_AppNotFound_Title),String.format(getString(R.string.error_AppNotFound_Msg), "Twitter"));      		
		        	}
	        	}
	        	else
	        	{
	        		vShowDialog(getString(R.string.error_AppNotFound_Title),
	        				String.format(getString(R.string.error_AppNotFound_Msg), "Twitter"));
	        	}	
				Action = getString(R.string.FollowUsOnTwitter);
	            break;
	        case 64:
	        	startActivity(new Intent(mContext,InviteZoolzActivity.class));
	        	Action = getString(R.string.Zoolz);
	        	break;
	        case 4096:
	        	try
	        	{    	        		
	        		WebViewUtil.showZoolzIntelligentLinkedIn(mContext);
	                mContext.mSharedPreferences.setPreferences("pendingItem", 4096);
					hmMoreSpaceItems.put(4096, 2);	
	        	}
	        	catch(Exception e)
	        	{
	        		vShowDialog(getString(R.string.cannot_connect_title), getString(R.string.cannot_connect_title) + 
        					getString(R.string.error_TryAgain));
	        	}
				Action = getString(R.string.LinkedInFollow);
	        	break;
	        case 8192:
	        	// Nothing is launched here. When no video is flagged ready, it waits for one in
	        	// the background. Neither path stores a pending code.
	        	if(VideoAdAvailable)
	        	{
	        		Action = getString(R.string.AdColony);
	        	}
	        	else
	        	{
	        		WaitUntilVideoReady();
	        	}
	        	break;
			case 16384:
				// Ignores the click while the progress dialog from an earlier click is still
				// showing, so connect attempts do not stack.
				if (mProgressMaterial == null || !mProgressMaterial.getDialog().isShowing()) {
					mProgressMaterial = MaterialDialog.getProgressDialog(mContext);
					mProgressMaterial.show();					
					// Created on the UI thread, so its posts dismiss the dialog there whatever
					// thread the connect callbacks run on.
					final Handler mHandler = new Handler();
					Thread connectionThread = new Thread(new Runnable() {
						
						@Override
						public void run() {
							// The connect runs off the UI thread. Success opens the offer list;
							// failure shows an error dialog.
							TapjoyConnect.requestTapjoyConnect(mContext, getString(R.string.tapjoy_app_id),
									getString(R.string.tapjoy_security_key), new Hashtable<String, String>(),
									new TapjoyConnectNotifier() {

										@Override
										public void connectSuccess() {
											// Offers open only if the progress dialog is still
											// showing when the connect succeeds.
											if (mProgressMaterial.getDialog().isShowing()) {
												mHandler.post(new Runnable() {

													@Override
													public void run() {
														mProgressMaterial.dismiss();
													}
												});
												TapjoyConnect.getTapjoyConnectInstance().showOffers();
												TapjoyConnect.getTapjoyConnectInstance();
											}
										}

										@Override
										public void connectFail() {
											mHandler.post(new Runnable() {

												@Override
												public void run() {
													mProgressMaterial.dismiss();
													vShowDialog(getString(R.string.error_AppError_Title), String.format(
															getString(R.string.error_AppError_Msg), "Tapjoy"));
												}
											});
										}

									});
						}
					});
					connectionThread.start();
					// Stored right after the thread starts, without waiting for the connect, so
					// the next resume refreshes points. The item's map state is not written here.
					mContext.mSharedPreferences.setPreferences("pendingItem", 16384);
					Action = getString(R.string.Tapjoy);

				}
				break;
	        case 2097152:
	        	
	        	// Unlike the other app cases, Action is set only when the launch succeeds.
	        	if(bCheckifAppInstalled("com.instagram.android"))
	        	{
	        		try
	        		{	
	        			Intent i = new Intent(Intent.ACTION_VIEW);
	        		    i.setData(Uri.parse("http://instagram.com/_u/ExampleAccount"));
	        		    i.setPackage("com.instagram.android");	        		    
	        		    startActivity(i);
	        		    mContext.mSharedPreferences.setPreferences("pendingItem", 2097152);
						hmMoreSpaceItems.put(2097152, 2);	        		    
						Action = getString(R.string.INSTAGRAM);
	        		}
		        	catch(Exception e)
		        	{		        		
		        		vShowDialog(getString(R.string.error_AppNotFound_Title),String.format(getString(R.string.error_AppNotFound_Msg), "Instagram"));        		
		        	}	
	        	}
	        	else
	        	{
		        	vShowDialog(getString(R.string.error_AppNotFound_Title),String.format(getString(R.string.error_AppNotFound_Msg), "Instagram"));        		
            	}	
	        	break;
	        case 4194304:
	        	try
	        	{		        		
	        		Intent web = new Intent(Intent.ACTION_VIEW);	        			
	        		web.setData(Uri.parse("fb://page/100000000000002"));
	        		startActivity(web);                
	                mContext.mSharedPreferences.setPreferences("pendingItem", 4194304);
					hmMoreSpaceItems.put(4194304, 2);
	        	}
	        	catch(Exception ex)
	        	{   	        		
	        		vShowDialog(getString(R.string.error_AppNotFound_Title),String.format(getString(R.string.error_AppNotFound_Msg), "Facebook")); 
	        	}
				Action = getString(R.string.ZOOLZFACEBOOKLike);
	        	break;         	
	        case 16777216:
	        	try
	        	{		        		
	        		WebViewUtil.show(mContext, "https://www.facebook.com/examplebackup/");
	        		mContext.mSharedPreferences.setPreferences("pendingItem", 16777216);
					hmMoreSpaceItems.put(16777216, 2);	        		
	        	}
	        	catch(Exception ex)
	        	{
	        		vShowDialog(getString(R.string.error_AppNotFound_Title),String.format(getString(R.string.error_AppNotFound_Msg), "Facebook")); 
	        	}	
				Action = getString(R.string.CLOUDGALLERYINSTALL);
	            break;
	        case 33554432:
	        	 try {
	        		// A market link opens a store listing. With no app to handle it, startActivity
	        		// throws and the connect dialog is shown.
	        		Intent intent = new Intent(Intent.ACTION_VIEW,
		        		     Uri.parse("market://details?id=" + mContext.getString(R.string.CloudGalleryPkgName)));
                  mContext.startActivity(intent);
                  mContext.mSharedPreferences.setPreferences("pendingItem", 33554432);
                  hmMoreSpaceItems.put(33554432, 2);
	        	     } catch (Exception anfe) {
	        	    	 	vShowDialog(getString(R.string.cannot_connect_title), getString(R.string.cannot_connect_title) + 
        					getString(R.string.error_TryAgain));
	        	    }
				Action = getString(R.string.CLOUDGALLERYRATE);	        	
	        	break;
	        case 134217728:	        	
	        	try {
	        		Intent intent = new Intent(Intent.ACTION_VIEW,
		        		     Uri.parse("market://details?id=com.obrono.glock"));
	                mContext.startActivity(intent);
	                mContext.mSharedPreferences.setPreferences("pendingItem", 134217728);
                    hmMoreSpaceItems.put(134217728, 2);
	        	}
	        	catch (Exception anfe) {
	        	    
	        		vShowDialog(getString(R.string.cannot_connect_title), getString(R.string.cannot_connect_title) + 
        					getString(R.string.error_TryAgain));
	        	}
				Action = getString(R.string.GLOCKINSTALL);
	        	break;
	        case 268435456:	        	
	        	 try {
	        		Intent intent = new Intent(Intent.ACTION_VIEW,
		        		     Uri.parse("market://details?id=com.obrono.glock"));
	                  mContext.startActivity(intent);
	                  mContext.mSharedPreferences.setPreferences("pendingItem", 268435456);
	                  hmMoreSpaceItems.put(268435456, 2);
	        	     } catch (Exception anfe) {
	        	    	 vShowDialog(getString(R.string.cannot_connect_title), getString(R.string.cannot_connect_title) + 
        					getString(R.string.error_TryAgain));
	        	    }
				Action = getString(R.string.GLOCKRATE);
	        	break;	        	
	        case 536870912:
            	try
            	{    	        		
            		WebViewUtil.showZoolzIntelligentReview(mContext);
            		mContext.mSharedPreferences.setPreferences("pendingItem", 536870912);
					hmMoreSpaceItems.put(536870912, 2);
            	}
            	catch(Exception e)
            	{
            		vShowDialog(getString(R.string.cannot_connect_title), getString(R.string.cannot_connect_title) + 
        					getString(R.string.error_TryAgain));
            	}
				Action = getString(R.string.ZOOLZ_REVIEW);
            	break;
	        case 1073741824:
	        	try {
	        		Intent intent = new Intent(Intent.ACTION_VIEW,
		        		     Uri.parse("market://details?id=uhiveapp.uhive.com.uhive"));
	                mContext.startActivity(intent);
	                mContext.mSharedPreferences.setPreferences("pendingItem", 1073741824);
                    hmMoreSpaceItems.put(1073741824, 2);
	        	}
	        	catch (Exception anfe) {
	        		vShowDialog(getString(R.string.cannot_connect_title), getString(R.string.cannot_connect_title) + 
        					getString(R.string.error_TryAgain));
	        	}
				Action = getString(R.string.Uhive_Install);
	        	break;
	        default:
	        	break;
	        }
	        
			// Saved once after the switch, so every case's change to the map is persisted
			// together.
			mContext.mDataStorage.vWriteMoreSpaceItemHash(hmMoreSpaceItems);
			tracker.ButtonPressed(Category,Action);
 	
    	}
    	else
    		vShowDialog(getString(R.string.error_NetworkErorrDescription), getString(R.string.error_NetworkErorrDescription) + 
    				getString(R.string.error_TryAgain)); 
	}
    
	@Override
	public void initializePlusOneButton(PlusOneButton pPlusOneButton) {
		if(pPlusOneButton != null){
			pPlusOneButton.initialize("http://play.google.com/store/apps/details?id=com.aos.aosboxpro", 111);
			mPlusOneButton = pPlusOneButton;
			mPlusOneButton.setOnPlusOneClickListener(new PlusOneButton.OnPlusOneClickListener() 
			{
				@Override
			    public void onPlusOneClick(Intent intent) {
					if(GSUtilities.isInternetConnectionsAvialble(mContext))
					{
						try
						{
						    // The pending code is stored only if the launch does not throw; the
						    // click is tracked in both cases.
						    startActivityForResult(intent, 111);
						    mContext.mSharedPreferences.setPreferences("pendingItem", 512);
						}
						catch(Exception e)
						{
							ToastUtil.show(mContext, R.string.Toast_GPlusFailed);
						}
						tracker.ButtonPressed(Category,getString(R.string.GPlusLike));
					}
					else
		    		{
		    			vShowDialog(getString(R.string.error_NetworkErorrDescription),
		    					getString(R.string.error_NetworkErorrDescription) + getString(R.string.error_TryAgain));
		    		}
					 
			    };
			});
		}
	}
	
	/**
	 * Shows a granted amount and announces it. The broadcast carries the amount under
	 * "extra_extra". While registered, this fragment's own receiver gets it and adds it to the
	 * stored capacity. The amount is kept in lAddedCapacity for a later rollback. Any exception is
	 * only logged.
	 */
	private void vUpdateCapacity(Long lChange)
	{
		try
		{
            Intent i = new Intent("update_capacity_action");
            i.putExtra("extra_extra", lChange); 
            mContext.sendBroadcast(i);
            lAddedCapacity = lChange;
            
            String sChange = GSUtilities.formatSize(lChange);
			
			txtCapacityAnim.setText(sChange);
			startAnimation();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
    

    /***
     * STARTS CHANGE CAPACITY ANIMATION
     */
    private void startAnimation() {
    	// Makes the label visible before the set starts, since it is left INVISIBLE between
    	// grants.
    	txtCapacityAnim.setVisibility(View.VISIBLE);
    	// The set is built on the first call only. Its move offsets use the positions measured
    	// then, and later calls replay the same path.
    	if (animSet == null) {
    	     animSet = new AnimationSet(true);
    	     animSet.setInterpolator(mContext, android.R.anim.accelerate_decelerate_interpolator);
    	     
    	     // The sums use integer division before widening to float; for example, left 100 and
    	     // right 301 give a center of 200.
    	     float Xcenter = (txtEarn.getRight() + txtEarn.getLeft())/2;
    	     float Ycenter = (txtEarn.getBottom() + txtEarn.getTop())/2; 
    	     
    	     float Xcenter1 = (txtCapacityAnim.getRight() + txtCapacityAnim.getLeft())/2;
    	     float Ycenter1 = (txtCapacityAnim.getBottom() + txtCapacityAnim.getTop())/2; 
    	     
    	     // Xchang is never negative and Ychang is never positive, so the label moves right and
    	     // up or not at all. For example, centers at y 400 and y 100 give a Ychang of -300, an
    	     // upward move of 300 pixels.
    	     float Xchang = Math.abs(Xcenter1 - Xcenter);
    	     float Ychang = -Math.abs(Ycenter1 - Ycenter);

    	     // Shrinks from 1.5 to 0.35 times around the label's own center from 500 to 750 ms.
    	     // The move uses the same window, and the fade covers 0 to 750 ms.
    	     ScaleAnimation offs2 = new ScaleAnimation(1.5f, 0.35f, 1.5f, 0.35f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
    	     offs2.setDuration(250);
    	     offs2.setStartOffset(500);
    	     
    	     TranslateAnimation offs1 = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.ABSOLUTE, Xchang, TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.ABSOLUTE, Ychang);
    	     offs1.setDuration(250);
    	     offs1.setStartOffset(500);

    	     AlphaAnimation offs = new AlphaAnimation(1f, 0.1f);
    	     offs.setDuration(750);
 
    	     animSet.addAnimation(offs2);
    	     animSet.addAnimation(offs1);
    	     animSet.addAnimation(offs);
    	}
    	// Rewinds the shared set so each replay starts from the beginning.
    	animSet.reset();
    	txtCapacityAnim.startAnimation(animSet);
    	// Hides the label 200 ms after the start, well before the 750 ms set ends.
    	txtCapacityAnim.postDelayed(new Runnable() {
    		public void run() {
    			txtCapacityAnim.setVisibility(View.INVISIBLE);
    		}
    	       }, 200);
    }
    
    private void vShowDialog(String title, String msg)
   	{
   		MaterialDialog.showInfoDialog(mContext, title, msg);
   	}
    
    /**
     * Reports whether a package is installed, relying on the NameNotFoundException that
     * getApplicationInfo throws for unknown packages.
     */
    private Boolean bCheckifAppInstalled(String BundleID)
    {
    	try
    	{
    	    mContext.getPackageManager().getApplicationInfo(BundleID, 0 );
    	}
    	catch(PackageManager.NameNotFoundException nf)
    	{
    	    return false;
    	}
    	return true;
    }
    
    /**
     * Fills the parallel lists in display order: ten image and text pairs, then one extra drawable
     * with no matching text.
     */
    private void setDataAndImages()
    {
    	images = new ArrayList<Drawable>();
    	data = new ArrayList<String>();
    	
    	Resources resources = getResources();
    	
    	Drawable drawable = resources.getDrawable(R.drawable.ic_uhive);
    	images.add(drawable); 
    	data.add(getString(R.string.EarnMoreSpace_install_uhive));

    	drawable = resources.getDrawable(R.drawable.fb_like);
    	images.add(drawable); 
    	data.add(getString(R.string.EarnMoreSpace_FacebookLikeButton));

    	drawable = resources.getDrawable(R.drawable.twitter_follow);
    	images.add(drawable); 
    	data.add(getString(R.string.EarnMoreSpace_TwitterFollowButton));
    	
    	drawable = resources.getDrawable(R.drawable.linkedin_icon);
    	images.add(drawable); 
    	data.add(getString(R.string.EarnMoreSpace_FOLLOW_UHIVE_LINKEDIN));
    	
    	drawable = resources.getDrawable(R.drawable.tap_free);
    	images.add(drawable); 
    	data.add(getString(R.string.EarnMoreSpace_ClickMeButton));

    	drawable = resources.getDrawable(R.drawable.review);
    	images.add(drawable); 
    	data.add(getString(R.string.EarnMoreSpace_RateButton));
    	
    	drawable = resources.getDrawable(R.drawable.invite_friends);
    	images.add(drawable); 
    	data.add(getString(R.string.EarnMoreSpace_InviteButton));
    	
    	drawable = getResources().getDrawable(R.drawable.facebook);
    	images.add(drawable); 
    	data.add(getResources().getString(R.string.EarnMoreSpace_LIKE_POLARBACKUP_FACEBOOK));

    	drawable = resources.getDrawable(R.drawable.facebook);
    	images.add(drawable); 
    	data.add(getString(R.string.EarnMoreSpace_FacebookButton));

    	drawable = resources.getDrawable(R.drawable.twitter_follow);
    	images.add(drawable); 
    	data.add(getString(R.string.EarnMoreSpace_FOLLOW_POLARBACKUP_TWITTER));
    	
    	drawable = resources.getDrawable(R.drawable.done_check);
    	images.add(drawable); 
    }
    
    /**
     * Shows a wait dialog, then polls on a new thread every 100 ms. It stops when VideoAdAvailable
     * is true or after 50 checks, about five seconds, and posts message 3 with the final flag to
     * the UI handler.
     */
    private void WaitUntilVideoReady()
	{
		vShowProgressDialog(getString(R.string.dataSelection_RestartServiceWait), true);
		new Thread(new Runnable() {

			int Counter = 0;
			Boolean Wait = true;

			@Override
			public void run() {
				while (Wait) {
					try {
						Thread.sleep(100);
						Counter++;
						if (VideoAdAvailable || Counter >= 50) {
							Wait = false;
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				Message msg = new Message();
				msg.what = 3;
				// The flag is read again when the message is built, so a value that turns true on
				// the last tick still counts.
				msg.obj = VideoAdAvailable;
				hUiHandler.sendMessage(msg);
			}

		}).start();
	}
	
    @Override
    public void onDestroy()
    {
    	super.onDestroy();
    	// Drops the static map on destroy. handleOnResume and onItemClick reload it from storage
    	// before they use it.
    	this.hmMoreSpaceItems = null;
    }

	@Override
	public void onStop() {
		super.onStop();
		try {
			// Pairs with the registration in onResume. An exception, such as the one thrown for a
			// receiver that was never registered, is ignored.
			mContext.unregisterReceiver(updateCapacityReceiver);
		} catch (Exception e) {
		}
	}


	/**
	 * Bound to the looper of the thread that constructs the fragment. Background work reports back
	 * through it with message codes 0, 3 and 4.
	 */
	private Handler hUiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {//Tapjoy points refreshed
				// Asks the adapter to reload its Tapjoy data before the list redraws.
				oEarnMoreAdapter.UpdateTapjoyData();
				oEarnMoreAdapter.notifyDataSetChanged();
			}
			
			if (msg.what == 3) {//Check Video Ready
				vRemoveProgressDialog();
				// A ready video only records the analytics event, matching the click path.
				Boolean VideoReady = (Boolean) msg.obj;
				if (VideoReady) {
					String action = getString(R.string.AdColony);
					tracker.ButtonPressed(Category, action);
				} else {
					vShowDialog(getString(R.string.VedioAdNotAvailable_title), getString(R.string.VedioAdNotAvailable_msg));
				}
			}

			if (msg.what == 4) {//Bonus not granted: take back its capacity, grant it again on the next resume
				// The negative amount goes through the receiver. It lowers the stored capacity
				// without animating, because only positive changes animate. arg1 carries the
				// pending code captured by the runnable.
				mContext.sendBroadcast(new Intent("update_capacity_action").putExtra("extra_extra", -lAddedCapacity));
				mContext.mSharedPreferences.setPreferences("pendingItem", msg.arg1);
			}
		}
	};

	/**
	 * Runs the general bonus update for one server index off the UI thread. The pending code is
	 * read in the constructor, which runs before handleOnResume clears the preference. On a
	 * nonzero error code, that code is sent back as message 4.
	 */
	private class UpdateUserSpaceStatus  implements Runnable 
	{
		int CategoryIndex, PendingItem;
		UserManager oUserManager;
		public UpdateUserSpaceStatus(int Index, Context context, String sEmail, String sPassword, String sDevice){
			CategoryIndex = Index;
			PendingItem = mContext.mSharedPreferences.getPreferences("pendingItem", 0);
			oUserManager = new UserManager(context);
		}
		
		@Override
		public void run() {
        	try {
				// A thrown CustomExceptions is only logged; the error code check below still
				// decides whether to roll back.
				oUserManager.UpdateBonusSpace(CategoryIndex);
			} catch (CustomExceptions e) {
				e.printStackTrace();
			}
			if (oUserManager.nErrorCode != 0)
				hUiHandler.obtainMessage(4, PendingItem, 0).sendToTarget();
		}
	}
	
	/**
	 * Same flow as UpdateUserSpaceStatus, but calls the video bonus update.
	 */
	private class UpdateVedioBonusSpace  implements Runnable 
	{
		int CategoryIndex, PendingItem;
		UserManager oUserManager;
		public UpdateVedioBonusSpace(int Index, Context context, String sEmail, String sPassword, String sDevice){
			CategoryIndex = Index;
			PendingItem = mContext.mSharedPreferences.getPreferences("pendingItem", 0);
			oUserManager = new UserManager(context);
		}
		
		@Override
		public void run() {
        	try {
        		oUserManager.UpdateVideosBonus(CategoryIndex);
			} catch (CustomExceptions e) {
				e.printStackTrace();
			}
			if (oUserManager.nErrorCode != 0)
				hUiHandler.obtainMessage(4, PendingItem, 0).sendToTarget();
		}
	}
    
    private BroadcastReceiver updateCapacityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        	// The amount defaults to 0 and the flag defaults to true. Senders that omit the flag,
        	// like vUpdateCapacity and message 4, therefore get the stored capacity adjusted.
        	long extra_extra = intent.getLongExtra("extra_extra", 0);
        	boolean change = intent.getBooleanExtra("change_user_capacity", true);
            vUpdateCapacity(extra_extra, change);
        }
    };

	/**
	 * Asks TapJoyManager to settle points. Result code 0 with positive points is converted to
	 * capacity and shown. Message 0 refreshes the list whatever the result. Exceptions during
	 * setup are ignored.
	 */
	private void TapJoyRefresh() {
			try {
				TapJoyManager oTapJoyManager = new TapJoyManager(mContext);
				oTapJoyManager.ManageTapjoyPoints(new TapJoyManager.OnFinishedListener() {
					
					@Override
					public void onFinished(int ResultCode, long TapPoints) {
						if (ResultCode == 0 && TapPoints > 0) {
							vUpdateCapacity(GSUtilities.lGetaddedCapacity(mContext, TapPoints, 16384));
						}
						
						hUiHandler.sendEmptyMessage(0);
					}

				});
			} catch (Exception ex) {
			}
		
	}

	@Override
	public void updateView(Bundle bundle) {
		// Resets the ad gate and restarts analytics tracking whenever the container calls
		// updateView.
		ShowInterAds = false;
		startTrack(getResources().getString(R.string.Analytics_EarnMoreSpace));
	}
	
	/**
	 * True only when something is pending and the gate flag is set.
	 */
	private boolean ShowInterstitialAds(int pendingItem) {
		boolean ShowAds = false;
		if(pendingItem != 0 && ShowInterAds)
		{
			ShowAds = true;
		}
		return ShowAds;
	}
	
	/**
	 * Applies a received change to the stored capacity and is skipped entirely for unlimited
	 * users. The capacity is kept as a decimal string; for example, "1000" with a change of 200 is
	 * stored as "1200". Only positive changes animate, so a rollback lowers the value silently.
	 */
	private void vUpdateCapacity(Long lChange, boolean change)
	{
		if (!mContext.mUtility.IsUnlimitedUser()) { 
			if (change){
				long sCapacity = Long.parseLong(mContext.mSharedPreferences.getPreferences("Capacity", "0"));
				sCapacity= sCapacity + lChange;
				mContext.mSharedPreferences.setPreferences("Capacity", String.valueOf(sCapacity));
			}

			if(lChange > 0){
				String sChange = GSUtilities.formatSize(lChange);
				txtCapacityAnim.setText(sChange);
				startAnimation();
			}
		}
	}
	
	/**
	 * These connection callbacks have empty bodies, so connection events cause no action here.
	 */
	@Override
	public void onConnectionSuspended(int cause) {
		
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		
	}

	public void onDisconnected(){
		
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		
	}

}
