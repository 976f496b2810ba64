/*
 * Base activity for the app's screens. onCreate applies the stored theme before super.onCreate,
 * then builds shared helpers (utility, preferences, notifications, storage, billing) and stores
 * screen-size, tablet and text-direction flags in public fields. Subclasses and fragments read
 * those fields. Every launch through startActivity or startActivityForResult first goes through
 * GSUtilities.vHandleStartActivityIntent, which can return a different intent or null. The
 * "IslocaleResume" and "isStartActivityCalled" intent extras, together with passcode preferences,
 * drive the passcode prompt in onResume.
 */
package com.obrono.gcloudbackup;

import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;

import androidx.appcompat.app.ActionBar;

import com.obrono.Managers.G9NotificationManager;
import com.obrono.UI.Activity.CustomAppCompatActivity;
import com.obrono.UI.Activity.DashboardContainerActivity;
import com.obrono.UI.Dialog.ErrorDialog;
import com.obrono.UI.Util.TabletUtil;
import com.obrono.UI.Util.ToastUtil;
import com.obrono.Utility.DataStorage;
import com.obrono.Utility.G9SharedPreferences;
import com.obrono.Utility.G9Utility;
import com.obrono.Utility.GSUtilities;
import com.obrono.Utility.SharedPrefUtil;
import com.obrono.Utility.ThemeUtil;
import com.obrono.billing.BillingHelper;
import com.obrono.subscribtion.PurchaseCheck;
import com.obrono.timeline.BusProvider;

public class BaseActivity extends CustomAppCompatActivity
{
	protected static final int NO_THEME = -1;
	public static Typeface tFontBold, tFontRegular, tFontLight;
	public boolean bIsTablet7, bIsTabletGeneral, bIsTablet, bIsSmallScreen, bIsNormalScreen, bIsLargeScreen, isRightToLeft;
	public boolean bIsActivated, bIsActive;
	public BillingHelper billingHelper;
	public PurchaseCheck check;

	protected BaseActivity mContext = this;
	public G9Utility mUtility;
	public G9NotificationManager oNotificationManager;
	public LayoutInflater inflater;
	public G9SharedPreferences mSharedPreferences;
	public DataStorage mDataStorage;
	private ActionBar AB;
	/**
	 * Static, so any BaseActivity can finish the registered dashboard through finishDashBoard.
	 */
	private static DashboardContainerActivity dashboardContainerActivity;

	@Override
	public void onDetachedFromWindow ()
	{
		// Marks the next resume as internal, so onResume does not revoke passcode access.
		getIntent().putExtra("IslocaleResume", true);
        super.onDetachedFromWindow ();
    }

    /**
     * Start Activity For Result
     */
 	public void startActivityForResult ( Intent intent , int requestCode )
 	{
		// A null result silently drops the launch. The same handling applies to startActivity, and
		// to fragment launches that go through BaseFragment.
		Intent handledIntent = GSUtilities.vHandleStartActivityIntent(this , intent , mSharedPreferences );
 		if(handledIntent == null)
 			return;
        super.startActivityForResult ( handledIntent , requestCode );
            
    }

    /**
     * Start Activity
     */
 	public void startActivity (Intent intent)
 	{
		Intent handledIntent = GSUtilities.vHandleStartActivityIntent(this , intent , mSharedPreferences );
 		if(handledIntent == null)
 			return;
    	super.startActivity(handledIntent);
    }
	
	protected void onCreate(Bundle savedInstanceState)
	{
		// The theme must be set before super.onCreate to affect the views the activity inflates.
		ThemeUtil.loadTheme(mContext);
		setTheme(ThemeUtil.sThemeId);
		super.onCreate(savedInstanceState);
		mUtility 				= new G9Utility( mContext );
		mSharedPreferences	= G9SharedPreferences.getInstance(mContext);
		oNotificationManager = new G9NotificationManager(mContext.getApplicationContext());
		mDataStorage 		= new DataStorage(mContext);
		inflater 				= LayoutInflater.from(mContext);
		// Fonts are stored in static fields, so each file is read from assets at most once per
		// process.
		loadFontFromAsset();
		isRightToLeft = GSUtilities.isArabicOrHebrewLanguage();
		bIsTablet		= TabletUtil.isTablet ( mContext );
		bIsTablet7	= TabletUtil.isTablet7Inch( mContext );
		bIsTabletGeneral = TabletUtil.isTabletInGeneral( mContext );
		bIsSmallScreen  = mUtility.isSmallScreen();
		bIsNormalScreen = mUtility.isNormalScreen();
		bIsLargeScreen  = mUtility.isLargeScreen();
		bIsActivated  	= SharedPrefUtil.isActivated(mContext);
		check 			= new PurchaseCheck(mContext);
		billingHelper = new BillingHelper(mContext);
	}
	
	/**
	 * Fetch a color from the current theme's style attributes
	 */
	public int getColorFromTheme(int id) 
	{
		int[] attrs = new int[] { id };           
		TypedArray ta = mContext.obtainStyledAttributes(ThemeUtil.sThemeId,attrs);     
		int color = ta.getColor(0, Color.BLACK);
		ta.recycle();
		Log.e("Fetched Color","COLOR: "+color);
		return color;
	}

	private void loadFontFromAsset()
	{
		if( tFontBold == null )
			tFontBold = Typeface.createFromAsset(getAssets(), "OpenSans-Bold.ttf");
		if( tFontRegular == null )
			tFontRegular = Typeface.createFromAsset(getAssets(), "OpenSans-Regular.ttf");
		if( tFontLight == null )
			tFontLight = Typeface.createFromAsset(getAssets(), "OpenSans-Light.ttf");
	}
	
	/**
	 * Hide actionbar
	 */
	private void hideActionbar() {
		if(AB != null)
			AB.hide();
	}
	
	protected void onPause()
	{
		// IslocaleResume becomes true only when isStartActivityCalled was true at pause time.
		// Otherwise the next resume is treated as a return from outside.
		Intent intent = getIntent();
		if(intent.getBooleanExtra("isStartActivityCalled", false))
			intent.putExtra("IslocaleResume", true);
		else
			intent.putExtra("IslocaleResume", false);
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		// Clears isStartActivityCalled for the next pause. When passcode use is on and the resume
		// came from outside, access is revoked. The passcode activity then opens with request code
		// 1 once 300000 ms have passed since the last input. Example: input at t and resume at
		// t+240000 gives 240000 < 300000, so there is no prompt.
		super.onResume();
		
		Intent currentIntent = getIntent();
		currentIntent.putExtra("isStartActivityCalled", false);
		boolean IsLocaleChanged = currentIntent.getBooleanExtra("IslocaleResume",false);
		boolean bPasscodeEnabled = mSharedPreferences.getPreferences("UsePasscode", false);
		if(!IsLocaleChanged)
		{
			if (bPasscodeEnabled)
				mSharedPreferences.setPreferences("PasscodeAccessGranted", false);
		}
		if (!mSharedPreferences.getPreferences("PasscodeAccessGranted", false) && bPasscodeEnabled)
		{
			long lLastPasscodeInputTime = mSharedPreferences.getPreferences("LastPasscodeInputTime", 0L);
			long lDeltaTime = System.currentTimeMillis() - lLastPasscodeInputTime;					
			// Ask for the passcode again after 5 minutes
			if(lDeltaTime >= 300000L)
			{
				// skipPasscodeCheck is used once: a prompt that would be shown is skipped and the
				// flag is reset to false. After a prompt opened from a notification click, the
				// flag is set so the following prompt is skipped.
				if(!G9NotificationManager.skipPasscodeCheck ){
					Intent intent = new Intent(getApplicationContext(), PassCodeInputActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					intent.putExtra("RequestType1", PasscodeSettingsActivity.RequestType.GrantAccess.ordinal());								
					startActivityForResult(intent, 1);		
					// After a notification click, skip the next passcode check once
					if(currentIntent.getBooleanExtra("isNotificationClicked", false)){
						G9NotificationManager.skipPasscodeCheck = true;
						currentIntent.putExtra("isNotificationClicked", false);
					}
				}else
					G9NotificationManager.skipPasscodeCheck = false;
			}
		}		
	}

	/**
	 * EventBus handling
	 */
	protected void registerEventBus() {
		try {
			BusProvider.getInstance().register(this);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	protected void unRegisterEventBus() {
		try {
			BusProvider.getInstance().unregister(this);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	private ErrorDialog				mErrorDialog;

	@Override
	protected void onStart()
	{
		super.onStart();
		bIsActive = true;
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		bIsActive = false;
	}

	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Pass on the activity result to the helper for handling
		if (check.mHelper == null || !check.mHelper.handleActivityResult(requestCode, resultCode, data)) {
			// not handled, so handle it ourselves
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	public void showToast(int msgId) {
		showToast(getString(msgId));
	}

	public void showToast(int msgId, boolean isLong) {
		showToast(getString(msgId), isLong);
	}

	public void showToast(final String sShowMessage) {
		this.showToast(sShowMessage, true);
	}

	/**
	 * Every showToast overload ends here. The message goes to ToastUtil.show, and isLong is not
	 * passed on.
	 */
	public void showToast(final String sShowMessage, boolean isLong) {
		ToastUtil.show(mContext, sShowMessage);
	}

    protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * msg.what is the error code. A Boolean true in msg.obj makes the positive button finish this
	 * activity. Any earlier error dialog is dismissed first, so only one is shown.
	 */
	public Handler	hBaseActivity	= new Handler() {
														public void handleMessage(Message msg)
														{
															if (mErrorDialog != null)
																mErrorDialog.dismiss();
															final Object oMsgObj = msg.obj;
															mErrorDialog = ErrorDialog.newInstance(mContext).setErrorCode(msg.what).setCallBack(new ErrorDialog.ErrorDialogCallBack(){

																@Override
																public void onPositiveActionClicked() {
																	Boolean bIsKill = false;
																	if(oMsgObj != null && ((oMsgObj instanceof Boolean)))
																		bIsKill = (Boolean)oMsgObj;
																	if(bIsKill) {
																		finish();
																	}
																}
															});
															mErrorDialog.show();
														}
													};

	public void finishDashBoard()
	{
		if(dashboardContainerActivity != null)
			dashboardContainerActivity.finish();
	}

	/**
	 * Writes the static field, so the dashboard stays reachable from every BaseActivity until it
	 * is replaced.
	 */
	public void setDashBoardInestance(DashboardContainerActivity dashboardContainerActivity)
	{
		BaseActivity.dashboardContainerActivity = dashboardContainerActivity;
	}
}
