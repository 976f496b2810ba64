/*
 * Replaces a chosen device record on the server as a background task behind a blocking progress
 * dialog. The setters must supply the selected device and a callback before the task runs.
 * onPreExecute shows the dialog, doInBackground copies device details into a UserManager and calls
 * its replace and re-authenticate steps, and onPostExecute dismisses the dialog and reports the
 * outcome. The phases pass results through mSuccessReplace and the UserManager's nErrorCode.
 */
package com.obrono.Api;

import android.os.Build;
import android.os.SystemClock;

import androidx.fragment.app.FragmentActivity;

import com.funambol.storage.CustomExceptions;
import com.obrono.Entity.CustomAsyncTask;
import com.obrono.Entity.DeviceInfo;
import com.obrono.Managers.UserManager;
import com.obrono.UI.Dialog.ErrorDialog;
import com.obrono.UI.Dialog.MaterialDialog;
import com.obrono.Utility.G9Log;
import com.obrono.Utility.G9Utility;

import java.util.Locale;

public class ReplaceDeviceApi extends CustomAsyncTask {

	private G9Log mLog;
	private FragmentActivity mContext;
	private UserManager mUserManager;
	private G9Utility mUtility;
	/**
	 * Set only when the replace call leaves nErrorCode at 0; a later authentication failure does
	 * not clear it.
	 */
	private boolean mSuccessReplace;
	private MaterialDialog mProgressDialog;
	private DeviceInfo mDeviceInfoSelected;
	private ReplaceDeviceApiCallBack mReplaceDeviceApiCallBack;
	/**
	 * The first 1011 sets this and retries; a second 1011 finds it set and stops, so the recursion
	 * is at most two calls deep.
	 */
	private boolean mIsXmlParsingError = false;
	private ErrorDialog mErrorDialog;

	public static ReplaceDeviceApi newInstance(FragmentActivity context){
		return new ReplaceDeviceApi(context);
	}

	private ReplaceDeviceApi(FragmentActivity context) {
		mContext = context;
		mUserManager = new UserManager(mContext);
		mUtility = new G9Utility(mContext);
		mLog = new G9Log().prepareLogSession(getClass());
	}

	public ReplaceDeviceApi setDeviceInfoSelected(DeviceInfo deviceInfoSelected) {
		mDeviceInfoSelected = deviceInfoSelected;
		return this;
	}

	public ReplaceDeviceApi setReplaceDeviceApiCallBack(ReplaceDeviceApiCallBack replaceDeviceApiCallBack){
		mReplaceDeviceApiCallBack = replaceDeviceApiCallBack;
		return this;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// Closes an error dialog left by an earlier run of this same instance before the progress
		// dialog appears.
		if (mErrorDialog != null) {
			mErrorDialog.dismiss();
		}
		mProgressDialog = MaterialDialog.getProgressDialog(mContext);
		mProgressDialog.setCancelable(false);
		mProgressDialog.show();
	}

	@Override
	protected void doInBackground() {
		prepareRequest();
		replaceDevice();
	}

	private void prepareRequest() {
		// Reads mDeviceInfoSelected with no null check, so setDeviceInfoSelected must be called
		// before the task starts.
		mUserManager.sDeviceID = mDeviceInfoSelected.getDeviceID();
		mUserManager.sIMEI = mUtility.sGetPhoneIMEI(mContext);
		mUserManager.sSerialNumber = mUtility.sGetPhoneSerialNumber();
		mUserManager.sConnectionType = mUtility.sGetConnectionType();
		mUserManager.sModelNumber = Build.MODEL;
		mUserManager.sManufacturer = Build.MANUFACTURER;
		mUserManager.sAndroidVersion = Build.VERSION.RELEASE;
		mUserManager.sBatteryLevel = String.valueOf(30);
		mUserManager.sDeviceLanguage = Locale.getDefault().getDisplayName();
	}

	private void replaceDevice() {
		try {
			mUserManager.replaceDevice(mDeviceInfoSelected);
			if (mUserManager.nErrorCode == 0) {
				mIsXmlParsingError = false;
				mSuccessReplace = true;
				try {
					// Failures here are only logged, so the replace still counts as successful.
					mUserManager.authenticateUser(true);
				} catch (Exception e) {
					mLog.e("Replace device", e);
					e.printStackTrace();
				}
			}
		} catch (CustomExceptions e) {
			mUserManager.nErrorCode = e.getErrorCode();
			// On an XML parsing error, retry once after a short delay
			if (e.getErrorCode() == 1011 && !mIsXmlParsingError) {
				// Example: the first call throws 1011, the flag becomes true, the thread sleeps
				// 5000 ms and calls again. If that call also throws 1011, nErrorCode stays 1011,
				// mSuccessReplace stays false and onPostExecute shows the error dialog for 1011.
				mIsXmlParsingError = true;
				SystemClock.sleep(5000);
				replaceDevice();
			}
		}
	}

	@Override
	protected void onPostExecute() {
		super.onPostExecute();
		mProgressDialog.dismiss();
		if (mSuccessReplace) {
			mReplaceDeviceApiCallBack.onSuccess();
		} else {
			mReplaceDeviceApiCallBack.onFailed(mDeviceInfoSelected);
			// The code shown is whatever nErrorCode held last, either set by the UserManager call
			// or copied from the caught exception.
			mErrorDialog = ErrorDialog.newInstance(mContext).setErrorCode(mUserManager.nErrorCode);
			mErrorDialog.show();
		}
	}

	public interface ReplaceDeviceApiCallBack{
		void onSuccess();
		void onFailed(DeviceInfo mDeviceInfoSelected);
	}
}
