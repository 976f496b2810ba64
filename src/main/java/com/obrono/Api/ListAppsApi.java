/*
 * Lists the backed-up apps of one device as a background task and reports them through
 * ListAppsApiCallBack. For a device other than the main one, it first deletes the local myapps
 * file and downloads the apps database. It then asks FileListingManager for the app files and
 * sorts them. It keeps only the apps found in the apps database, with their stored name and size
 * and their local installed state, and fetches icon links for apps not installed here. On the main
 * device the matched database entries are written back through DataStorage. A volatile flag set by
 * cancel suppresses the result callbacks in onPostExecute.
 */
package com.obrono.Api;

import android.content.Context;

import com.funambol.storage.CustomExceptions;
import com.obrono.Entity.CustomAsyncTask;
import com.obrono.Entity.FileInfo;
import com.obrono.Managers.FileListingManager;
import com.obrono.Managers.RestoreFilesManager;
import com.obrono.Utility.AppsUtil;
import com.obrono.Utility.DataStorage;
import com.obrono.Utility.DeviceInfoUtil;
import com.obrono.Utility.Enumeration;
import com.obrono.Utility.G9Log;
import com.obrono.Utility.GSUtilities;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class ListAppsApi extends CustomAsyncTask {
    private Context mContext;
    private G9Log mLog;
    private FileListingManager mFileListingManager;
    private String mDeviceId;
    private ArrayList<FileInfo> mAppsFilesList;
    private boolean mIsSuccess;
    private DataStorage mDataStorage;
    /**
     * Volatile so a cancel from another thread is seen by doInBackground and onPostExecute.
     */
    private volatile boolean mIsCanceled;
    private boolean mIsMainDevice;
    private ListAppsApiCallBack mCallBack;

    /**
     * Configures and starts a task in one call; the device id must not be null, because
     * setDeviceId calls equals on it.
     */
    public static ListAppsApi startInstance(Context context, String deviceId, ListAppsApiCallBack listener) {
        ListAppsApi inst = newInstance(context).setDeviceId(deviceId).setCallBack(listener);
        inst.start();
        return inst;
    }

    public static ListAppsApi newInstance(Context context) {
        return new ListAppsApi(context);
    }

    public ListAppsApi(Context context) {
        mContext = context;
        mLog = new G9Log().prepareLogSession(getClass());
        mFileListingManager = new FileListingManager(mContext);
        mDataStorage = new DataStorage(mContext);
    }

    public ListAppsApi setDeviceId(String deviceId) {
        mDeviceId = deviceId;
        // Decides whether the apps database is downloaded (other devices) or the local copy is
        // rewritten (main device).
        mIsMainDevice = deviceId.equals(DeviceInfoUtil.getMainDeviceId(mContext));
        return this;
    }

    public ListAppsApi setCallBack(ListAppsApiCallBack callBack) {
        mCallBack = callBack;
        return this;
    }

    @Override
    protected void onPreExecute() {
        mCallBack.onStartLoading();
    }

    @Override
    protected void doInBackground() {
        if (!mIsMainDevice) {
            getAppsDatabase();
        }

        // Cancellation is checked only here, after the database step; a cancel during the listing
        // still lets the work finish, but onPostExecute drops the result.
        if (mIsCanceled) return;

        mFileListingManager.enumListingFileType = Enumeration.ListingFileType.ListByLevel;
        mFileListingManager.sFilePath = "3";
        mFileListingManager.bGetLatestVersion = false;
        mFileListingManager.ignoreCaseSensitive = true;
        mFileListingManager.sNextMarker = null;
        mFileListingManager.mDeviceID = mDeviceId;

        try {
            // A throw here returns with mIsSuccess false, so onPostExecute reports the manager's
            // current enumListingFileError.
            mAppsFilesList = mFileListingManager.arListFiles(false);
        } catch (Exception e) {
            mLog.e("RestoreAppsFrag : getAppsFromServer : ", e);
            return;
        }
        mIsSuccess = mFileListingManager.enumListingFileError.isSuccess();
        // A main device with no backup gets its local apps copy cleared by writing an empty map.
        if (mFileListingManager.enumListingFileError.isNotBackedUp() && mIsMainDevice) {
            mDataStorage.writeMyApps(new HashMap<String, ArrayList<String>>());
        }

        if (!mIsSuccess) return;
        handleOnSuccess();
    }

    @Override
    public void cancel() {
        mIsCanceled = true;
    }

    @Override
    protected void onPostExecute() {
        if (mIsCanceled) return;
        if (mIsSuccess) {
            mCallBack.onSuccessListApps(mAppsFilesList);
        } else if (mFileListingManager == null) {
            mCallBack.onFailureListApps(Enumeration.ListingFileError.UserCancelled);
        } else {
            // NotAuthorized and NotLatestDevice end the session instead of reporting a listing
            // failure.
            switch (mFileListingManager.enumListingFileError) {
                case NotAuthorized:
                case NotLatestDevice:
                    mCallBack.onLogoutUserSession();
                    break;
                default:
                    mCallBack.onFailureListApps(mFileListingManager.enumListingFileError);
                    break;
            }
        }
    }

    private void getAppsDatabase() {
        // Any delete or download error is only printed, and the listing continues with whatever
        // apps database readUnCorruptedApps then finds.
        try {
            // delete database if exist
            File myApplication = new File(mContext.getExternalFilesDir(null) + "/" + "myapps");
            if (myApplication.exists()) {
                myApplication.delete();
            }
            mDataStorage.vGetAppsDatabaseLink(mDeviceId, "myapps.db");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handleOnSuccess() {
        // Sorting happens before verifiedAppData replaces names from the database, so the order
        // follows the names returned by the listing.
        sortAppFilesList();

        verifiedAppData();

        // An empty list is reported by onPostExecute as NotBackedUp.
        if (mAppsFilesList.isEmpty()) {
            mIsSuccess = false;
            mFileListingManager.enumListingFileError = Enumeration.ListingFileError.NotBackedUp;
        }

        try {
            setIconUninstalledApps();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sortAppFilesList() {
        //Sort List By App Name
        Collections.sort(mAppsFilesList, new Comparator<FileInfo>() {
            @Override
            public int compare(FileInfo eachApp, FileInfo currentApp) {
                // Case-insensitive order by app name; a null app name on either side throws a
                // NullPointerException.
                return eachApp.getAppName().compareToIgnoreCase(currentApp.getAppName());
            }
        });
    }

    /*
    * read myApps database, update name, size and installed state of each listed app
      and drop the apps that are missing from the database.
    */
    private void verifiedAppData() {
        // apps database for myAppsDevice \main device if selected
        HashMap<String, ArrayList<String>> listMyApps = mDataStorage.readUnCorruptedApps(mIsMainDevice);

        // list of all installed apps
        ArrayList<String> packageNamesInstalled = AppsUtil.getPackagesAppsInstalled(mContext);

        // apps data to be saved locally
        HashMap<String, ArrayList<String>> backIntoSharedPreferences = new HashMap<>();

        // file list to show in list view files
        ArrayList<FileInfo> appsFilesUpdatedList = new ArrayList<>();

        // Apps missing from the database are skipped, so they neither appear in the result nor get
        // written back.
        for (FileInfo fileInfo : mAppsFilesList) {
            String fileNameNotExt = fileInfo.getPackageName();

            // check to add apps
            ArrayList<String> appsDatabasePackage = listMyApps.get(fileNameNotExt);

            // Get updated app data
            if (appsDatabasePackage == null) continue;

            // Each database value is read as name then size: for example ["Maps", "2048"] sets the
            // name to Maps and the size to 2048, while an empty or null size becomes 0; a value
            // with fewer than two elements throws.
            fileInfo.setAppName(appsDatabasePackage.get(0));

            if (appsDatabasePackage.get(1) != null && !appsDatabasePackage.get(1).isEmpty())
                fileInfo.setFileSize(Long.parseLong(appsDatabasePackage.get(1)));
            else
                fileInfo.setFileSize(0L);

            // Installed state is a linear contains check of the package name against the list from
            // AppsUtil.
            fileInfo.setIsAppInstalled(packageNamesInstalled.contains(fileNameNotExt));

            // apps file list to show in listView
            appsFilesUpdatedList.add(fileInfo);

            // apps file list to be backUp list
            backIntoSharedPreferences.put(fileNameNotExt, listMyApps.get(fileNameNotExt));
        }

        // Keep only the apps found in the database.
        mAppsFilesList = appsFilesUpdatedList;


        // Save backup list(local copy) if it's main device.
        if (mIsMainDevice)
            mDataStorage.writeMyApps(backIntoSharedPreferences);
    }

    private void setIconUninstalledApps() throws Exception {
        // Get all Uninstalled apps icon link filepath = "4/packageName";
        ArrayList<FileInfo> filesInfoList = new ArrayList<>();
        for (FileInfo fileInfo : mAppsFilesList) {
            if (fileInfo.isAppInstalled()) continue;

            // Cloned so the original entry keeps its package name; for package com.example.app the
            // clone gets path 4/com.example.app, its Base64 form, file name com.example.app and
            // package name icon.
            FileInfo supportedFile = fileInfo.clone();
            supportedFile.setFilePath("4/" + supportedFile.getPackageName());
            supportedFile.setFilePathBase64(GSUtilities.sEncBase64(supportedFile.getFilePath()));
            supportedFile.setFileName(supportedFile.getPackageName());
            supportedFile.setPackageName("icon");
            filesInfoList.add(supportedFile);
        }
        try {
            RestoreFilesManager restoreFilesManager = new RestoreFilesManager(mContext, mDeviceId);
            // The requests are both added to the manager's alFileInfo and passed to
            // alGetExpiryDownloadLinks.
            restoreFilesManager.alFileInfo.addAll(filesInfoList);
            ArrayList<FileInfo> supportList = restoreFilesManager.alGetExpiryDownloadLinks(filesInfoList);

            HashMap<String, String> fileNameLinkPair = new HashMap<>();
            for (FileInfo fileInfo : supportList)
                fileNameLinkPair.put(fileInfo.getFileName(), fileInfo.getExpiryLink());

            // Links are keyed by the clone's file name, which equals the original package name, so
            // each uninstalled app finds its own; an app with no returned link gets a null thumb
            // URL.
            for (FileInfo fileInfo : mAppsFilesList) {
                if (fileInfo.isAppInstalled()) continue;
                fileInfo.setThumbURL(fileNameLinkPair.get(fileInfo.getPackageName()));
            }
        } catch (CustomExceptions exceptions) {
            // A link failure leaves the icon links unset and the list is still reported. Other
            // exceptions reach handleOnSuccess, which prints them and still reports the list.
            exceptions.printStackTrace();
        }
    }

    /**
     * onStartLoading is always called from onPreExecute; after cancel, onPostExecute makes none of
     * the other three calls.
     */
    public interface ListAppsApiCallBack {

        void onStartLoading();

        void onSuccessListApps(ArrayList<FileInfo> filesInfoList);

        void onFailureListApps(Enumeration.ListingFileError fileError);

        void onLogoutUserSession();

    }
}
