/*
 * Signs a user in with email or phone and password, or with a social account id, as a background
 * task behind a blocking progress dialog. The static signIn helpers normalize the input, build an
 * instance through the chained setters and start it. doInBackground copies credentials and device
 * details into a UserManager and runs authentication, possibly adding a user or registering this
 * device and authenticating again. onPostExecute then branches on nErrorCode: success stores
 * preferences and moves on, some codes open retry dialogs that report through SignInCallBack, and
 * any other code shows a generic error dialog.
 */
package com.obrono.Api;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;

import androidx.fragment.app.FragmentActivity;

import com.aos.aosboxpro.R;
import com.funambol.storage.CustomExceptions;
import com.obrono.Entity.CustomAsyncTask;
import com.obrono.Managers.UserManager;
import com.obrono.UI.Dialog.ErrorDialog;
import com.obrono.UI.Dialog.MaterialDialog;
import com.obrono.Utility.AppsUtil;
import com.obrono.Utility.CheckRootKeyUtil;
import com.obrono.Utility.CountryUtils;
import com.obrono.Utility.Enumeration;
import com.obrono.Utility.G9Log;
import com.obrono.Utility.G9SharedPreferences;
import com.obrono.Utility.G9Utility;
import com.obrono.Utility.GSUtilities;
import com.obrono.Utility.PhoneNumberUtil;
import com.obrono.Utility.SharedPrefUtil;
import com.obrono.Utility.WebViewUtil;
import com.obrono.subscribtion.PurchaseCheck;
import com.obrono.timeline.IntentUtils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.Locale;

public class SignInApi extends CustomAsyncTask implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

	public static final int REQUEST_SAVE_PASSWORD = 5567;
	private G9Log mLog;
	private FragmentActivity mContext;
	private UserManager mUserManager;
	private G9Utility mUtility;
	private MaterialDialog mProgressDialog;
	private String mUserEmail;
	private String mUserPhone;
	private String mUserPassword;
	private String mUserId;
	private Enumeration.LogInUsing mLogInUsing;
	private SignInCallBack mSignInCallBack;
	private G9SharedPreferences mSharedPreferences;
	private MaterialDialog mErrorDialog;
	/**
	 * Counts invalid-email dialogs shown by this instance; from the third one on, the negative
	 * button can become a help action.
	 */
	private int mInvalidEmailRetries;
	/**
	 * Set only by the invalid-email escalation; the negative button of both dialogs opens the
	 * forgot-password page only while this is true.
	 */
	private boolean mShowForgetPassword;
	/**
	 * When true, every nonzero code goes to the generic error dialog instead of the interactive
	 * retry dialogs.
	 */
	private boolean isCredentailsLogin = false;
	/**
	 * Records that vAddUser ran during authentication, which switches the success path to
	 * handleAOSSignupSuccess.
	 */
	private boolean bIsAOSAddUser = false;

	private SignInApi(FragmentActivity context) {
		mContext = context;
		mUserManager = new UserManager(mContext);
		mSharedPreferences = G9SharedPreferences.getInstance(mContext);
		mUtility = new G9Utility(mContext);
		mLog = new G9Log().prepareLogSession(getClass());
		buildCredentialApiClient();
	}

	public static SignInApi newInstance(FragmentActivity context) {
		return new SignInApi(context);
	}

	public SignInApi setUserEmail(String userEmail) {
		mUserEmail = userEmail;
		return this;
	}

	public SignInApi setUserPhone(String userPhone) {
		mUserPhone = userPhone;
		return this;
	}

	public SignInApi setUserPassword(String userPassword) {
		mUserPassword = userPassword;
		return this;
	}

	public SignInApi setUserId(String userId) {
		mUserId = userId;
		return this;
	}

	public SignInApi setLogInUsing(Enumeration.LogInUsing logInUsing) {
		mLogInUsing = logInUsing;
		return this;
	}

	public SignInApi setCallBack(SignInCallBack callBack) {
		mSignInCallBack = callBack;
		return this;
	}

	public SignInApi setIsCredentialLogin(boolean isCredentailsLogin) {
		this.isCredentailsLogin = isCredentailsLogin;
		return this;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		mProgressDialog = MaterialDialog.getProgressDialog(mContext);
		mProgressDialog.setCancelable(false);
		mProgressDialog.show();
	}

	@Override
	protected void doInBackground() {
		SystemClock.sleep(500);
		prepareLogin();
		authenticateUser();
	}

	private void prepareLogin() {
		mUserManager.LoginUserID = mUserId;
		// Sends the enum ordinal as a string, so reordering the LogInUsing constants changes the
		// value sent.
		mUserManager.LoginUserMethod = String.valueOf(mLogInUsing.ordinal());
		mUserManager.sEmailAddress = mUserEmail;
		mUserManager.sPhoneNumber = mUserPhone;
		mUserManager.sPassword = mUserPassword;
		mUserManager.sIMEI = mUtility.sGetPhoneIMEI(mContext);
		mUserManager.sSerialNumber = mUtility.sGetPhoneSerialNumber();
		mUserManager.sConnectionType = mUtility.sGetConnectionType();
		mUserManager.sManufacturer = Build.BRAND;
		mUserManager.sModelNumber = Build.MODEL;
		mUserManager.sAndroidVersion = Build.VERSION.RELEASE;
		mUserManager.sDeviceLanguage = Locale.getDefault().getDisplayName();
		mUserManager.sTimeZone = String.valueOf(GSUtilities.nGetTimeZone());
		// Falls back to -1, sent as "-1", when no battery level has been stored.
		mUserManager.sBatteryLevel = String.valueOf(mSharedPreferences.getPreferences("BatteryLevel", -1));
	}

	private void authenticateUser() {
		try {
			mUserManager.authenticateAccount();
			// The default 1024 differs from 1055, so an absent preference never triggers vAddUser.
			if (mSharedPreferences.getPreferences("AOS_STATUS_CODE", 1024) == 1055) {
				mUserManager.vAddUser();
				bIsAOSAddUser = true;
			}
			// Code 1008 leads to registering this device and then running authentication again
			// through copyDeviceAndAuthenticate.
			if (mUserManager.nErrorCode == 1008) {
				copyDeviceAndAuthenticate();
			}
		} catch (CustomExceptions e) {
			// Exceptions are not rethrown; their code is copied into nErrorCode so onPostExecute
			// routes it like any other result.
			mUserManager.nErrorCode = e.getErrorCode();
		}

	}


	private void copyDeviceAndAuthenticate() throws CustomExceptions {
		// The password is written before insertDevice runs, so it stays stored whether or not the
		// insert succeeds.
		mSharedPreferences.setPreferences("password", mUserManager.sPassword);
		mUserManager.insertDevice();
		// Only an insert that leaves code 0 re-enters authenticateUser, which comes back here if
		// nErrorCode is again 1008.
		if (mUserManager.nErrorCode == 0) {
			authenticateUser();
		}
	}

	@Override
	protected void onPostExecute() {
		super.onPostExecute();
		mProgressDialog.dismiss();
		if (mErrorDialog != null) {
			mErrorDialog.dismiss();
		}
		handleResponseCode();
	}

	private void handleResponseCode() {
		// Example: code 1003 with isCredentailsLogin false opens the invalid-password dialog,
		// while the same code with it true shows the generic ErrorDialog.
		switch (mUserManager.nErrorCode) {
			case 0:
				handleSuccessResponse();
				break;
			case 1002:
			case 1030:
				if (isCredentailsLogin) {
					showErrorDialog();
				} else {
					handleInvalidEmailResponse();
				}
				break;
			case 1003:
				if (isCredentailsLogin) {
					showErrorDialog();
				} else {
					handleInvalidPasswordResponse();
				}
				break;
			default:
				showErrorDialog();
				break;
		}
	}

	private void deleteCredentials() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	private void saveCredentialClicked() {
		try {
			mSharedPreferences.setPreferences("is_password_save_in_smart_lock", false);
			handleSuccessResponse();
		} catch (Exception e) {
			handleSuccessResponse();
		}
	}

	private void showErrorDialog() {
		if (mErrorDialog != null) {
			mErrorDialog.dismiss();
		}
		// Any dialog already held in mErrorDialog is dismissed first, so only one error dialog is
		// kept.
		mErrorDialog = ErrorDialog.newInstance(mContext).setErrorCode(mUserManager.nErrorCode).show();
	}

	private void handleSuccessResponse() {
		if (bIsAOSAddUser) {
			handleAOSSignupSuccess();
		} else {
			mSharedPreferences.setPreferences("is_password_save_in_smart_lock", true);
			mUtility.handleSameEmailLogin(mUserManager.sEmailAddress, mUserManager.sPassword);
		}
	}

	private void handleAOSSignupSuccess() {
		mSharedPreferences.setPreferences("is_password_save_in_smart_lock", true);
		// The stored phone is the value GSUtilities derives from the full number; when that comes
		// out empty, the email is saved as the user name instead.
		mSharedPreferences.setPreferences("phone_number", GSUtilities.sGetPhoneFromFullPhone(mUserManager.sPhoneNumber));
		if (GSUtilities.isNullOrEmpty(mSharedPreferences.getPreferences("phone_number", ""))) {
			mSharedPreferences.setPreferences("userName", mUserManager.sEmailAddress);
		}
		mSharedPreferences.setPreferences("password", mUserManager.sPassword);
		mSharedPreferences.setPreferences("country_code", mUserManager.sCountryCode);
		mSharedPreferences.setPreferences("DataBaseRestored", false);
		mSharedPreferences.setPreferences("MultipleDeviceMigration", true);
		mSharedPreferences.setPreferences("ShowFirstTimeWizard", true);
		SharedPrefUtil.setShowTutorial(mContext, true);
		// After the preferences are written, it starts the purchase check, the root key check, the
		// data selection screen and FCM token registration, in that order.
		mLog.Log("LoginLastPageFr:: CheckPurchase:: Checking Purchase");
		PurchaseCheck.checkPurchaseInBackground(mContext);
		CheckRootKeyUtil.getInstance(mContext).vCheckRootKey();
		IntentUtils.startDataSelection(mContext);
		AppsUtil.registerFCMTokenOnG9ServerIfNeeded(mContext);
	}

	private void handleInvalidPasswordResponse() {
		// Retry and Cancel appear unless isAOSFlavor is true, in which case only OK is shown.
		mErrorDialog = MaterialDialog.newInstance(mContext).fillWidth().setTitle(R.string.error_InvalidPasswordTitle).setMessage(R.string.error_InvalidPasswordMsg);

		if (GSUtilities.isAOSFlavor()) {
			mErrorDialog.setPositiveAction(R.string.general_OK);
		} else {
			mErrorDialog.setPositiveAction(R.string.general_Retry).setNegativeAction(R.string.general_Cancel);
		}
		mErrorDialog.setCallBack(new MaterialDialog.MaterialDialogCallBack() {

			@Override
			public void onPositiveActionClicked() {
				// The Facebook and Google entry points pass a null callback, hence this check.
				if (mSignInCallBack != null) {
					mSignInCallBack.onInvalidPasswordResponse();
				}
			}

			@Override
			public void onNegativeActionClicked() {
				// mShowForgetPassword is set only by the invalid-email dialog, so this opens the
				// page only after that escalation on this instance.
				if (mShowForgetPassword) {
					WebViewUtil.showForgetPassword(mContext);
				}
			}
		});

		mErrorDialog.build().show();
	}

	private void handleInvalidEmailResponse() {
		mInvalidEmailRetries++;
		mErrorDialog = MaterialDialog.newInstance(mContext).fillWidth().setTitle(GSUtilities.isAOSFlavor() ? R.string.error_title : R.string.error_InvalidEmailTitle).setMessage(R.string.error_InvalidEmailDescription);

		if (GSUtilities.isAOSFlavor()) {
			mErrorDialog.setPositiveAction(R.string.general_OK);
		} else {
			mErrorDialog.setPositiveAction(R.string.general_Retry).setNegativeAction(R.string.general_Cancel);
		}

		mErrorDialog.setCallBack(new MaterialDialog.MaterialDialogCallBack() {

			@Override
			public void onPositiveActionClicked() {
				if (mSignInCallBack != null) {
					mSignInCallBack.onInvalidEmailResponse();
				}
			}

			@Override
			public void onNegativeActionClicked() {
				if (mShowForgetPassword) {
					WebViewUtil.showForgetPassword(mContext);
				}
			}
		});

		// After repeated failures offer the help action instead of cancel
		if (mInvalidEmailRetries >= 3 && mUserManager.nErrorCode != 1030) {
			// Example: on the third invalid-email dialog with code 1002, the negative action is
			// set to the help label and later opens the forgot-password page; with code 1030
			// nothing changes. This runs after setCallBack but before build, so it also adds a
			// negative action when isAOSFlavor is true.
			mErrorDialog.setNegativeAction(R.string.help_title);
			mShowForgetPassword = true;
		}
		mErrorDialog.build().show();
	}

	private static SignInApi signIn(FragmentActivity activity, Enumeration.LogInUsing logInUsing, String userId, String userEmail, String userPhone, String userPassword, boolean isCredentailsLogin, SignInCallBack signInCallBack) {
		// Null or empty values become "" so the trim calls below cannot throw; the password is
		// passed on as given.
		if (GSUtilities.isNullOrEmpty(userEmail)) {
			userEmail = "";
		}
		if (GSUtilities.isNullOrEmpty(userPhone)) {
			userPhone = "";
		}
		if (GSUtilities.isNullOrEmpty(userId)) {
			userId = "";
		}
		SignInApi signInApi = SignInApi.newInstance(activity).setLogInUsing(logInUsing).setUserEmail(userEmail.trim()).setUserPassword(userPassword).setUserId(userId.trim()).setUserPhone(userPhone).setIsCredentialLogin(isCredentailsLogin).setCallBack(signInCallBack);

		// The started instance is returned so a caller can forward onActivityResult to it.
		signInApi.start();
		return signInApi;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Ignores the request code, result code and data and always runs the success path.
		handleSuccessResponse();
	}

	/**
	 * Call this method to get sign in with facebook.
	 */
	public static SignInApi signInWithFacebook(FragmentActivity context, String userId, String email, boolean isCredentailsLogin) {
		// Passes the social account id in the password slot and no callback, so the retry dialogs
		// notify no one.
		return signIn(context, Enumeration.LogInUsing.FaceBook, userId, email, "", userId, isCredentailsLogin, null);
	}

	/**
	 * Call this method to get sign in with google.
	 */
	public static SignInApi signInWithGoogle(FragmentActivity context, String userId, String email, boolean isCredentailsLogin) {
		return signIn(context, Enumeration.LogInUsing.GooglePlus, userId, email, "", userId, isCredentailsLogin, null);
	}

	/**
	 * Call this method to get sign in with email, you have to must pass server email or phone number.
	 */
	public static SignInApi signInWithEmail(FragmentActivity mContext, String emailOrPhone, String userPassword, boolean isCredentialLogin, SignInCallBack signInCallBack) {
		String email = "";
		String phone = "";
		// Input whose trimmed phone form is empty is taken as an email; otherwise it is expanded
		// with the country code, so one of email or phone is always "".
		if (GSUtilities.isNullOrEmpty(PhoneNumberUtil.getTrimmedPhone(emailOrPhone))) {
			email = emailOrPhone;
		} else {
			phone = CountryUtils.getFullPhoneNumberWithCountryCode(mContext, emailOrPhone);
		}

		return signIn(mContext, Enumeration.LogInUsing.Email, "", email, phone, userPassword, isCredentialLogin, signInCallBack);
	}

	public interface SignInCallBack {

		void onInvalidEmailResponse();

		void onInvalidPasswordResponse();
	}

	@SuppressWarnings("ResourceType")
	private void buildCredentialApiClient() {

	}

	@Override
	public void onConnected(Bundle bundle) {

	}

	@Override
	public void onConnectionSuspended(int i) {

	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {

	}
}
