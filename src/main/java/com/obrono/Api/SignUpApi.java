/*
 * Runs one account sign-up as a CustomAsyncTask. A static signUp* factory normalizes the inputs,
 * sets up a fresh instance through chained setters and starts it. The progress dialog opens in
 * onPreExecute. doInBackground copies the credentials and device details into a UserManager and
 * calls vAddUser. onPostExecute then closes the dialog and routes on UserManager.nErrorCode:
 * success writes login details to shared preferences and opens data selection, some codes open a
 * referral dialog whose callback re-enters the same routing, and the rest show an error dialog.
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
import com.obrono.Entity.DeviceInfo;
import com.obrono.Managers.UserManager;
import com.obrono.UI.Dialog.ErrorDialog;
import com.obrono.UI.Dialog.MaterialDialog;
import com.obrono.UI.Dialog.SendReferralDialog;
import com.obrono.Utility.AppsUtil;
import com.obrono.Utility.CheckRootKeyUtil;
import com.obrono.Utility.DeviceInfoUtil;
import com.obrono.Utility.Enumeration;
import com.obrono.Utility.G9Log;
import com.obrono.Utility.G9SharedPreferences;
import com.obrono.Utility.G9Utility;
import com.obrono.Utility.GSUtilities;
import com.obrono.Utility.SharedPrefUtil;
import com.obrono.subscribtion.PurchaseCheck;
import com.obrono.timeline.IntentUtils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Holds one sign-up attempt; each factory call builds a new instance, so the UserManager, the
 * dialogs and the stored inputs belong to that attempt only.
 */
public class SignUpApi extends CustomAsyncTask
        implements SendReferralDialog.SendReferralDialogCallBack,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    public static final int REQUEST_SAVE_PASSWORD = 5567;
    private G9SharedPreferences mSharedPreferences;
    private FragmentActivity mContext;
    private MaterialDialog mProgressDialog;
    private MaterialDialog mErrorDialog;
    private SendReferralDialog mSendReferralDialog;
    private G9Log mLog;
    private UserManager mUserManager;
    private G9Utility mUtility;
    private Enumeration.LogInUsing mLogInUsing;
    private String mUserEmail;
    private String mUserPassword;
    private String mUserId;
    private String mUserReferral;
    /**
     * Every use is guarded by a null check; while it is null, result code 0 goes straight to
     * handleSuccessResponse and the other branches skip the stopAutoManage/disconnect step.
     */
    private GoogleApiClient mCredentialsApiClient;

    /**
     * Returns a new object on every call, not a shared instance.
     */
    public static SignUpApi getInstance(FragmentActivity context) {
        return new SignUpApi(context);
    }

    public SignUpApi(FragmentActivity context) {
        mContext = context;
        mUserManager = new UserManager(mContext);
        mSharedPreferences = G9SharedPreferences.getInstance(mContext);
        mLog = new G9Log().prepareLogSession(this.getClass());
        mUtility = new G9Utility(mContext);
        if (mCredentialsApiClient != null) {
            mCredentialsApiClient.stopAutoManage(mContext);
            mCredentialsApiClient.disconnect();
        }
    }

    /**
     * Setters only store values and return this so signUp can chain them; nothing is sent until
     * prepareSignUp copies them in doInBackground.
     */
    public SignUpApi setUserEmail(String email) {
        mUserEmail = email;
        return this;
    }

    public SignUpApi setUserPassword(String password) {
        mUserPassword = password;
        return this;
    }

    public SignUpApi setUserId(String userId) {
        mUserId = userId;
        return this;
    }

    public SignUpApi setUserReferral(String referral) {
        mUserReferral = referral;
        return this;
    }

    public SignUpApi setLogInUsing(Enumeration.LogInUsing logInUsing) {
        mLogInUsing = logInUsing;
        return this;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The dialog is not cancelable, so the user cannot dismiss it while the request runs;
        // onPostExecute or showErrorDialog closes it.
        mProgressDialog = MaterialDialog.getProgressDialog(mContext);
        mProgressDialog.setCancelable(false);
        if (!mProgressDialog.isShowing())
            mProgressDialog.show();
    }

    @Override
    protected void doInBackground() {
        SystemClock.sleep(500);
        // Order matters: prepareSignUp fills the UserManager request fields before addUser calls
        // vAddUser.
        prepareSignUp();
        addUser();
    }

    /**
     * The login method is sent as the enum ordinal in text form, so reordering the LogInUsing
     * constants changes the value sent. A missing battery preference becomes "-1", a missing
     * referral source becomes "", and the device ID is always "".
     */
    private void prepareSignUp() {
        mUserManager.LoginUserID = mUserId;
        // mLogInUsing must be non-null or ordinal() throws; every signUp* factory sets it.
        mUserManager.LoginUserMethod = String.valueOf(mLogInUsing.ordinal());
        mUserManager.sEmailAddress = mUserEmail;
        mUserManager.sFullName = mUtility.GetName();
        mUserManager.sPassword = mUserPassword;
        mUserManager.sReferralCode = mUserReferral;
        mUserManager.sReferralCodeSource = mSharedPreferences.getPreferences("G9RefSource", "");
        mUserManager.sIMEI = mUtility.sGetPhoneIMEI(mContext);
        mUserManager.sSerialNumber = mUtility.sGetPhoneSerialNumber();
        mUserManager.sConnectionType = mUtility.sGetConnectionType();
        mUserManager.sAndroidVersion = Build.VERSION.RELEASE;
        mUserManager.sManufacturer = Build.MANUFACTURER;
        mUserManager.sModelNumber = Build.MODEL;
        mUserManager.sBatteryLevel = String.valueOf(mSharedPreferences.getPreferences("BatteryLevel", -1));
        mUserManager.sTimeZone = String.valueOf(GSUtilities.nGetTimeZone());
        mUserManager.sDeviceLanguage = Locale.getDefault().getDisplayName();
        mUserManager.sDeviceID = "";
    }

    private void addUser() {
        try {
            // Stops before any request if the task was canceled.
            if (isCanceled()) return;
            mUserManager.vAddUser();
            if (mUserManager.nErrorCode == 1004) {
                // account already exists: register this device when none is linked yet
                final ArrayList<DeviceInfo> devicesList = DeviceInfoUtil.getDevicesList(mContext);
                if (devicesList == null || devicesList != null && devicesList.size() == 0) {
                    mSharedPreferences.setPreferences("password", mUserManager.sPassword);
                    mUserManager.insertDevice();
                    mUserManager.authenticateUser();
                }
            }
        } catch (CustomExceptions ex) {
            // The exception's code overwrites any code vAddUser set, so onPostExecute routes a
            // thrown failure the same way as a returned one; other exception types are not caught
            // here.
            mUserManager.nErrorCode = ex.getErrorCode();
        }
    }

    @Override
    protected void onPostExecute() {
        super.onPostExecute();
        // The dialog is dismissed before the cancel check, so it closes even for a canceled task.
        mProgressDialog.dismiss();
        if (isCanceled()) return;
        handleResponseCode();
    }

    /**
     * Routes on nErrorCode. Code 1003 shows the dialog for code 1004 and returns before the four
     * login preferences are cleared, so those keys survive. Every other code clears them first and
     * then uses the switch: 0 succeeds, 1019/1061/1050/1051/1052 go to the referral dialog,
     * 1004/1026 hand off to the same-email login, and anything else shows the error dialog.
     * handleErrorCode from the referral dialog calls this again.
     */
    private void handleResponseCode() {

        if (mUserManager.nErrorCode == 1003) {
            showErrorDupEmailDialog();
            return;
        }
        mSharedPreferences.removePref("LoginStatus");
        mSharedPreferences.removePref("login_type");
        mSharedPreferences.removePref("phone_number_temp");
        mSharedPreferences.removePref("country_code_number");

        switch (mUserManager.nErrorCode) {
            case 0: {
                if (mCredentialsApiClient != null) {
                    saveCredentialClicked();
                } else {
                    handleSuccessResponse();
                }
            }
            break;
            case 1019:
            case 1061:
            case 1050:
            case 1051:
            case 1052: {
                // Each non-success branch releases the credentials client, if present, before
                // moving on.
                if (mCredentialsApiClient != null) {
                    mCredentialsApiClient.stopAutoManage(mContext);
                    mCredentialsApiClient.disconnect();
                }
                handleReferralResponse();
            }
            break;
            case 1004:
            case 1026: {
                if (mCredentialsApiClient != null) {
                    mCredentialsApiClient.stopAutoManage(mContext);
                    mCredentialsApiClient.disconnect();
                }
                // Passes the request's email and password to G9Utility instead of finishing the
                // sign-up here.
                mUtility.handleSameEmailLogin(mUserManager.sEmailAddress, mUserManager.sPassword);
            }
            break;
            default: {
                if (mCredentialsApiClient != null) {
                    mCredentialsApiClient.stopAutoManage(mContext);
                    mCredentialsApiClient.disconnect();
                }
                showErrorDialog();
            }
            break;
        }
    }

    /**
     * For Facebook and Google sign-ups the user ID becomes the password, matching the factories
     * that pass userId in both places, while Email keeps the password given. Every path, including
     * a thrown exception, ends in handleSuccessResponse.
     */
    private void saveCredentialClicked() {
        try {
            if (mLogInUsing == Enumeration.LogInUsing.Email) {
                mContext.getString(R.string.app_name);
            } else if (mLogInUsing == Enumeration.LogInUsing.FaceBook) {
                mUserPassword = mUserId;
            } else if (mLogInUsing == Enumeration.LogInUsing.GooglePlus) {
                mUserPassword = mUserId;
            }
            // Example: a Google sign-up with an empty email goes straight to the success path
            // without showing the progress dialog again.
            if (GSUtilities.isNullOrEmpty(mUserEmail) || GSUtilities.isNullOrEmpty(mUserPassword)) {
                handleSuccessResponse();
                return;
            }
            // Shows again the progress dialog that onPostExecute dismissed.
            if (!mProgressDialog.isShowing()) mProgressDialog.show();
            mSharedPreferences.setPreferences("is_password_save_in_smart_lock", false);
            handleSuccessResponse();
        } catch (Exception e) {
            if (mCredentialsApiClient != null) {
                mCredentialsApiClient.stopAutoManage(mContext);
                mCredentialsApiClient.disconnect();
            }
            handleSuccessResponse();
        }
    }

    /**
     * Writes the login details and first-run flags (DataBaseRestored false,
     * MultipleDeviceMigration and ShowFirstTimeWizard true, tutorial on). It then registers the
     * FCM token, starts the purchase and root-key checks, and finally opens the data selection
     * screen, so the preferences are in place before that screen starts.
     */
    private void handleSuccessResponse() {
        mSharedPreferences.setPreferences("is_password_save_in_smart_lock", true);
        mSharedPreferences.setPreferences("phone_number", GSUtilities.sGetPhoneFromFullPhone(mUserManager.sPhoneNumber));
        // Reads back the value just stored, so the check applies to the output of
        // sGetPhoneFromFullPhone; only when it is empty is userName set to the email, otherwise
        // userName is left as it was.
        if (GSUtilities.isNullOrEmpty(mSharedPreferences.getPreferences("phone_number", ""))) {
            mSharedPreferences.setPreferences("userName", mUserManager.sEmailAddress);
        }
        mSharedPreferences.setPreferences("password", mUserManager.sPassword);
        mSharedPreferences.setPreferences("country_code", mUserManager.sCountryCode);
        mSharedPreferences.setPreferences("name", mUserManager.sFullName);
        mSharedPreferences.setPreferences("DataBaseRestored", false);

        mSharedPreferences.setPreferences("MultipleDeviceMigration", true);
        mSharedPreferences.setPreferences("ShowFirstTimeWizard", true);

        SharedPrefUtil.setShowTutorial(mContext, true);


        AppsUtil.registerFCMTokenOnG9ServerIfNeeded(mContext);
        mLog.Log("LoginLastPageFr:: CheckPurchase:: Checking Purchase");
        PurchaseCheck.checkPurchaseInBackground(mContext);

        CheckRootKeyUtil.getInstance(mContext).vCheckRootKey();

        IntentUtils.startDataSelection(mContext);
    }

    /**
     * Unlike the success path, this always writes userName and also stores licenseKey. It does not
     * set ShowFirstTimeWizard or open data selection; instead it shows a referral dialog carrying
     * the current code, with this object as the callback.
     */
    private void handleReferralResponse() {
        mSharedPreferences.setPreferences("userName", mUserManager.sEmailAddress);
        mSharedPreferences.setPreferences("password", mUserManager.sPassword);
        mSharedPreferences.setPreferences("country_code", mUserManager.sCountryCode);
        mSharedPreferences.setPreferences("phone_number", GSUtilities.sGetPhoneFromFullPhone(mUserManager.sPhoneNumber));
        mSharedPreferences.setPreferences("name", mUserManager.sFullName);
        mSharedPreferences.setPreferences("licenseKey", mUserManager.sLicenseKey);

        mSharedPreferences.setPreferences("DataBaseRestored", false);


        mSharedPreferences.setPreferences("MultipleDeviceMigration", true);

        SharedPrefUtil.setShowTutorial(mContext, true);

        AppsUtil.registerFCMTokenOnG9ServerIfNeeded(mContext);

        // Only one referral dialog is kept: a dialog left from an earlier response is dismissed
        // before a new one is made.
        if (mSendReferralDialog != null) {
            mSendReferralDialog.dismiss();
        }
        mSendReferralDialog = SendReferralDialog.newInstance(mContext).setErrorCode(mUserManager.nErrorCode).setCallBack(this);
        mSendReferralDialog.show();
    }

    @Override
    public void handleErrorCode(int errorCode) {
        mUserManager.nErrorCode = errorCode;
        handleResponseCode();
    }

    /**
     * Closes any earlier error dialog and the progress dialog, then shows ErrorDialog with the
     * current nErrorCode.
     */
    private void showErrorDialog() {
        if (mErrorDialog != null)
            mErrorDialog.dismiss();
        if (mProgressDialog != null)
            mProgressDialog.dismiss();
        mErrorDialog = ErrorDialog.newInstance(mContext)
                .setErrorCode(mUserManager.nErrorCode)
                .show();
    }

    /**
     * Unlike showErrorDialog, this leaves the progress dialog alone and always passes 1004,
     * whatever nErrorCode holds.
     */
    private void showErrorDupEmailDialog() {
        if (mErrorDialog != null)
            mErrorDialog.dismiss();
        mErrorDialog = ErrorDialog.newInstance(mContext)
                .setErrorCode(1004)
                .show();
    }

    /**
     * The three GoogleApiClient connection callbacks have empty bodies, so connection events cause
     * no action.
     */
    @Override
    public void onConnected(Bundle bundle) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    public static SignUpApi signUpEmail(FragmentActivity context, String userEmail, String userPassword, String userReferral) {
        // Email sign-up sends an empty user ID.
        return signUp(context, Enumeration.LogInUsing.Email, "", userEmail, userPassword, userReferral);
    }

    public static SignUpApi signUpGoogle(FragmentActivity context, String userId, String userEmail, String userReferral) {
        // Google and Facebook sign-ups pass userId as both the ID and the password.
        return signUp(context, Enumeration.LogInUsing.GooglePlus, userId, userEmail, userId, userReferral);
    }

    public static SignUpApi signUpFacebook(FragmentActivity context, String userId, String userEmail, String userReferral) {
        return signUp(context, Enumeration.LogInUsing.FaceBook, userId, userEmail, userId, userReferral);
    }

    /**
     * Null or empty email, ID and referral become "", and the ID and referral are trimmed, e.g.
     * referral " AB12 " becomes "AB12". Email and password are passed unchanged. The task starts
     * here and the instance is returned so the caller can forward onActivityResult to it.
     */
    private static SignUpApi signUp(FragmentActivity context, Enumeration.LogInUsing logInUsing, String userId, String userEmail, String userPassword, String userReferral) {

        userEmail = GSUtilities.isNullOrEmpty(userEmail) ? "" : userEmail;
        userId = GSUtilities.isNullOrEmpty(userId) ? "" : userId;
        userReferral = GSUtilities.isNullOrEmpty(userReferral) ? "" : userReferral;

        SignUpApi signUpApi = getInstance(context)
                .setLogInUsing(logInUsing)
                .setUserEmail(userEmail)
                .setUserPassword(userPassword)
                .setUserId(userId.trim())
                .setUserReferral(userReferral.trim());
        signUpApi.start();
        return signUpApi;
    }

    /**
     * Ignores the request code, result code and data: any result releases the credentials client,
     * if present, and finishes through handleSuccessResponse.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mCredentialsApiClient != null) {
            mCredentialsApiClient.stopAutoManage(mContext);
            mCredentialsApiClient.disconnect();
        }
        handleSuccessResponse();
    }
}
