/*
 * Registers the selected device with the account as a background task, showing a non-cancelable
 * progress dialog while it runs. prepareRequest copies the selected device id and this phone's
 * identifiers, build details and language into UserManager's public fields, and insertDevice then
 * submits them. UserManager.nErrorCode decides the outcome: zero marks success and triggers
 * re-authentication, and 1011 gets one delayed retry. onPostExecute reports the result through
 * InsertDeviceApiCallBack and, on failure, shows an error dialog chosen by the code. The device
 * and the callback must be set before the task runs.
 */
package com.obrono.Api;

import android.os.SystemClock;

import androidx.fragment.app.FragmentActivity;

import com.aos.aosboxpro.R;
import com.funambol.storage.CustomExceptions;
import com.obrono.Entity.CustomAsyncTask;
import com.obrono.Entity.DeviceInfo;
import com.obrono.Entity.ErrorCode;
import com.obrono.Managers.UserManager;
import com.obrono.UI.Dialog.ErrorDialog;
import com.obrono.UI.Dialog.MaterialDialog;
import com.obrono.Utility.G9Log;
import com.obrono.Utility.G9Utility;
import com.obrono.Utility.WebViewUtil;

import java.util.Locale;

public class InsertDeviceApi extends CustomAsyncTask {
    private FragmentActivity mContext;
    private UserManager mUserManager;
    private G9Utility mUtility;
    /**
     * Stays false unless insertDevice sees error code zero, so thrown exceptions and nonzero codes
     * both end as failure.
     */
    private boolean mSuccessInsert;
    private DeviceInfo mDeviceInfoSelected;

    private G9Log mLog;

    /**
     * Guards the 1011 retry: it is set before the single retry, so a second 1011 stops the
     * recursion, and it is cleared on success.
     */
    private boolean mIsXmlParsingError = false;

    private InsertDeviceApiCallBack mInsertDeviceApiCallBack;
    private MaterialDialog mErrorDialog;
    private MaterialDialog mProgressDialog;

    public static InsertDeviceApi newInstance(FragmentActivity context) {
        return new InsertDeviceApi(context);
    }

    private InsertDeviceApi(FragmentActivity context) {
        mContext = context;
        mUserManager = new UserManager(mContext);
        mUtility = new G9Utility(mContext);
        mLog = new G9Log().prepareLogSession(getClass());
    }

    public InsertDeviceApi setDeviceInfoSelected(DeviceInfo deviceInfoSelected) {
        this.mDeviceInfoSelected = deviceInfoSelected;
        return this;
    }

    public InsertDeviceApi setReplaceDeviceApiCallBack(InsertDeviceApiCallBack replaceDeviceApiCallBack) {
        mInsertDeviceApiCallBack = replaceDeviceApiCallBack;
        return this;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // Only an error dialog left by an earlier run of this same instance can exist here.
        if (mErrorDialog != null) mErrorDialog.dismiss();

        mProgressDialog = MaterialDialog.getProgressDialog(mContext);
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
    }

    @Override
    protected void doInBackground() {
        prepareRequest();
        insertDevice();
    }


    private void prepareRequest() {
        mUserManager.sDeviceID = mDeviceInfoSelected.getDeviceID();

        mUserManager.sIMEI = mUtility.sGetPhoneIMEI(mContext);
        mUserManager.sSerialNumber = mUtility.sGetPhoneSerialNumber();
        mUserManager.sConnectionType = mUtility.sGetConnectionType();

        mUserManager.sModelNumber = android.os.Build.MODEL;
        mUserManager.sManufacturer = android.os.Build.MANUFACTURER;
        mUserManager.sAndroidVersion = android.os.Build.VERSION.RELEASE;
        // The battery level is always sent as the fixed value 30, not read from the device.
        mUserManager.sBatteryLevel = String.valueOf(30);
        mUserManager.sDeviceLanguage = Locale.getDefault().getDisplayName();
    }

    private void insertDevice() {

        try {
            mUserManager.insertDevice();

            // nErrorCode is set by UserManager.insertDevice; only zero counts as success, and
            // onPostExecute later reads the same field to pick the failure dialog.
            if (mUserManager.nErrorCode == 0) {
                mSuccessInsert = true;
                mIsXmlParsingError = false;
                // A failed re-authentication is only printed; the insert still counts as
                // successful.
                try {
                    // re-authentication
                    mUserManager.authenticateUser(true);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (CustomExceptions e) {
            // XML parsing error: retry once after a short delay
            if (e.getErrorCode() == 1011) {
                if (!mIsXmlParsingError) {
                    mIsXmlParsingError = true;

                    // Blocks the calling thread for five seconds, then recurses once; a
                    // CustomExceptions with any other code is dropped and the task ends as
                    // failure.
                    SystemClock.sleep(5000);
                    insertDevice();
                }
            }
        }
    }

    @Override
    protected void onPostExecute() {
        super.onPostExecute();
        mProgressDialog.dismiss();

        if (mSuccessInsert) {
            mInsertDeviceApiCallBack.onSuccess();
        }else {
            // onFailed runs before any dialog is built and receives the same DeviceInfo that was
            // set for the request.
            mInsertDeviceApiCallBack.onFailed(mDeviceInfoSelected);

            // Code 1059 shows the device-limit dialog, whose positive action opens the page from
            // WebViewUtil; every other failure code goes to ErrorDialog.
            if (mUserManager.nErrorCode == 1059) {
                mErrorDialog = MaterialDialog.newInstance(mContext)
                        .setMessage(ErrorCode.DevicesLimitExceeded.getMessage())
                        .setTitle(ErrorCode.DevicesLimitExceeded.getTitle())
                        .setNegativeAction(mContext.getString(R.string.general_Cancel))
                        .setPositiveAction(mContext.getString(R.string.title_purchase))
                        .setCallBack(new MaterialDialog.MaterialDialogCallBack() {
                            @Override
                            public void onPositiveActionClicked() {
                                mErrorDialog.dismiss();
                                WebViewUtil.showAvangatePage(mContext);
                            }

                            @Override
                            public void onNegativeActionClicked() {
                                mErrorDialog.dismiss();
                            }
                        })
                        .build().show();
            } else {
                mErrorDialog = ErrorDialog.newInstance(mContext)
                        .setErrorCode(mUserManager.nErrorCode);
                mErrorDialog.show();
            }
        }
    }

    public interface InsertDeviceApiCallBack {
        void onSuccess();

        void onFailed(DeviceInfo mDeviceInfoSelected);
    }
}
