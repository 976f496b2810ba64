/*
 * Restores the account's stored database as a background task and reports the outcome through
 * DownloadDatabaseApiCallBack. Build it with newInstance, set the callback and optionally a device
 * id, then run it. The callback is required, since onPreExecute and onPostExecute call it
 * unconditionally. doInBackground fetches the bulk listing link through DataStorage, choosing the
 * overload by whether a device id was set, and on success records restore state in shared
 * preferences. onPostExecute then reads the resulting mIsSuccess flag to choose onSuccess or
 * onFailure.
 */
package com.obrono.Api;

import android.content.Context;

import com.obrono.Entity.CustomAsyncTask;
import com.obrono.Utility.DataStorage;
import com.obrono.Utility.Enumeration;
import com.obrono.Utility.G9Log;
import com.obrono.Utility.G9SharedPreferences;
import com.obrono.Utility.GSUtilities;
import com.obrono.subscribtion.PurchaseCheck;

public class DownloadDatabaseApi extends CustomAsyncTask {
    private DownloadDatabaseApiCallBack mDownloadDatabaseApiCallBack;
    private Context mContext;
    private DataStorage mDataStorage;
    /**
     * Written only in doInBackground and read in onPostExecute; it stays false when the fetch
     * throws, so any exception is reported as onFailure.
     */
    private boolean mIsSuccess;
    private G9SharedPreferences mSharedPreferences;
    private G9Log mLog;

    /**
     * Optional; null or empty selects the DataStorage overload that takes no device id.
     */
    private String mDeviceId;

    public static DownloadDatabaseApi newInstance(Context context) {
        return new DownloadDatabaseApi(context);
    }

    private DownloadDatabaseApi(Context context) {
        mContext = context;
        mDataStorage = new DataStorage(mContext);
        mSharedPreferences = G9SharedPreferences.getInstance(mContext);
        mLog = new G9Log().prepareLogSession(getClass());
    }

    public DownloadDatabaseApi setCallBack(DownloadDatabaseApiCallBack callBack) {
        mDownloadDatabaseApiCallBack = callBack;
        return this;
    }

    public DownloadDatabaseApi setDeviceId(String deviceID) {
        mDeviceId = deviceID;
        return this;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        mDownloadDatabaseApiCallBack.oStart();
    }

    @Override
    protected void doInBackground() {
        try {
            if (GSUtilities.isNullOrEmpty(mDeviceId)) {
                mIsSuccess = mDataStorage.vGetUploadedStoreLink("100", Enumeration.ListingFileType.BulkListing, false);
            } else {
                mIsSuccess = mDataStorage.vGetUploadedStoreLink(mDeviceId, null, "100", Enumeration.ListingFileType.BulkListing, false);
            }

            if (mIsSuccess) {
                mLog.Log("DatabaseRestore:: hSignInHandler::Checking Purchase");
                // Constructed only for what its constructor does; the instance is not kept.
                new PurchaseCheck(mContext);

                mSharedPreferences.setPreferences("TotalUploaded", GSUtilities.numOfAppsAndAppFilesUploaded(mContext));
                // Both preferences are set only after a successful fetch, so a failed restore
                // leaves them untouched.
                mSharedPreferences.setPreferences("DataBaseRestored", true);
                mLog.Log("DatabaseRestore::hSignInHandler:: Starting DashBoard Activity");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPostExecute() {
        super.onPostExecute();
        if (mIsSuccess) {
            mDownloadDatabaseApiCallBack.onSuccess();
        } else {
            mDownloadDatabaseApiCallBack.onFailure();
        }
    }

    public interface DownloadDatabaseApiCallBack {
        void oStart();

        void onSuccess();

        void onFailure();
    }
}
