/*
 * Loads either the user's device list or one folder level of a device's backed-up files in the
 * background, then reports the outcome to a ListFilesApiCallBack once the task finishes. Callers
 * configure the task through chained setters and then start it. doInBackground picks the Retrieve
 * or Refresh path from browseType, and an empty device id means the device list is wanted. Folder
 * listings go through FileListingManager, whose enumListingFileError carries the result to
 * onPostExecute. Retrieve serves levels already held in the shared MyCloudFrag.mCachedList map,
 * while Refresh always asks FileListingManager; fetched pages are added to that map, written to
 * disk per device, and stripped of items pending deletion before delivery.
 */
package com.obrono.Api;

import android.content.Context;
import android.util.Log;

import com.funambol.storage.CustomExceptions;
import com.obrono.Entity.CustomAsyncTask;
import com.obrono.Entity.DeviceInfo;
import com.obrono.Entity.FileInfo;
import com.obrono.Entity.RestoreNavigation;
import com.obrono.GService.BackupService;
import com.obrono.Managers.FileListingManager;
import com.obrono.Managers.UserManager;
import com.obrono.UI.Fragment.MyCloudFrag;
import com.obrono.Utility.DataStorage;
import com.obrono.Utility.DeviceInfoUtil;
import com.obrono.Utility.Enumeration.BrowseRequestType;
import com.obrono.Utility.Enumeration.ListingFileError;
import com.obrono.Utility.Enumeration.ListingFileType;
import com.obrono.Utility.G9SharedPreferences;
import com.obrono.Utility.GSUtilities;
import com.obrono.Utility.MatcherUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class ListFilesApi extends CustomAsyncTask {

    private ArrayList<FileInfo> mTempList;
    /**
     * Filled only when the device list is requested, and handed to onSuccessListDevices when the
     * level id is empty.
     */
    private ArrayList<DeviceInfo> mDevicesList;

    private Context mContext;
    private DataStorage mDataStorage;
    private FileListingManager mFileListingManager;
    private G9SharedPreferences mSharedPreferences;
    private RefreshSilentlyApi mRefreshSilentlyApi;
    private UserManager mUserManager;

    /**
     * Set to true when Retrieve finds the level in the cache. onPostExecute then reads the next
     * marker from the cache entry and does not write the cache again.
     */
    private boolean isIOS;
    private boolean fromCache;
    private boolean resetCache;
    /**
     * Copied into FileListingManager.sNextMarker before a listing, so a non-null value asks for
     * the page after that marker.
     */
    private String mNextMarker;
    private BrowseRequestType browseType;
    private String mDeviceId;
    private boolean mIsRootPath;
    /**
     * An empty or null value marks the root level, and setLevelId derives mIsRootPath from it.
     */
    public String mLevelID;
    /**
     * Static, so one count is shared by every ListFilesApi instance.
     */
    private static int retryCount;
    private ListFilesApiCallBack mCallBack;
    /**
     * Pending multi-device deletions keyed by device id. It is read once in the constructor, so
     * later changes to the stored list are not seen by this instance.
     */
    private HashMap<String, ArrayList<FileInfo>> mMultipleDeviceDeleteList;

    /**
     * This class calls none of the silent methods itself. It passes the same callback to the
     * RefreshSilentlyApi it starts.
     */
    public interface ListFilesApiCallBack {
        void onStartLoading(boolean inProgress);

        void onStartLoadingSilently();

        void onSuccessSilentlyListFiles(ArrayList<FileInfo> arrayList);

        void onFailureSilentlyListFiles();

        void onSuccessListFiles(ArrayList<FileInfo> arrayList, String nextMarker, boolean isEndlessScrollEnable);

        void onFailureListFiles(ListingFileError listingFileError);

        void onSuccessListDevices(ArrayList<DeviceInfo> arrayList);

        void onFailureListDevices();

        void onLogoutUserSession();

        void refreshFiles();
    }

    public ListFilesApi(Context context) {
        mContext = context;
        mUserManager = new UserManager(mContext);
        mFileListingManager = new FileListingManager(mContext);
        mDataStorage = new DataStorage(mContext);
        mSharedPreferences = G9SharedPreferences.getInstance(mContext);
        // The delete cache is read before the DB connection is opened; only the later
        // deleted-files lookup uses that connection.
        mMultipleDeviceDeleteList = mDataStorage.vReadMulipleDeviceDeleteCacheFile();
        mDataStorage.openDBConnection();
    }

    public ListFilesApi setIsIOSDevice(boolean isIos) {
        isIOS = isIos;
        return this;
    }

    public ListFilesApi setNextMarker(String nextMarker) {
        mNextMarker = nextMarker;
        return this;
    }

    public ListFilesApi isResetCache(boolean isResetCache) {
        resetCache = isResetCache;
        return this;
    }

    public ListFilesApi setBrowseType(BrowseRequestType browseType) {
        this.browseType = browseType;
        return this;
    }

    public ListFilesApi setDeviceId(String deviceId) {
        mDeviceId = deviceId;
        return this;
    }

    public ListFilesApi setLevelId(String levelId) {
        mLevelID = levelId;
        // Root status depends only on the level id, not on whether a device id was set.
        mIsRootPath = GSUtilities.isNullOrEmpty(mLevelID);
        return this;
    }

    public ListFilesApi setCallBack(ListFilesApiCallBack callBack) {
        mCallBack = callBack;
        return this;
    }

    private void resetParameters() {
        mTempList = new ArrayList<>();
        resetCache = false;
        browseType = null;
        mDeviceId = "";
        mLevelID = "";
        mIsRootPath = false;
        mCallBack = null;
        mDataStorage.openDBConnection();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // mCallBack must be set before the task starts, because it is dereferenced here. The flag
        // is true only when this level is cached with a non-empty next marker; for example, marker
        // "abc" gives true, while "", null or no cache entry gives false.
        mCallBack.onStartLoading(MyCloudFrag.mCachedList.get(mLevelID) != null && MyCloudFrag.mCachedList.get(mLevelID).getNextMarker() != null && !MyCloudFrag.mCachedList.get(mLevelID).getNextMarker().equals(""));
    }

    @Override
    protected void doInBackground() {
        try {
            // browseType must be set before running, because switching on a null enum reference
            // throws a NullPointerException.
            switch (browseType) {

                case RETRIVE:
                    doInBackgroundRetrieve();
                    break;

                case Refresh:
                    doInBackgroundRefresh();
                    if (resetCache) {
                        // With resetCache, the in-memory cache is persisted for this device right
                        // after the refresh. onPostExecute then adds the new page and writes it
                        // again.
                        mDataStorage.vWriteCacheFile(MyCloudFrag.mCachedList, mDeviceId);
                    }
                    break;
            }
        } catch (CustomExceptions error) {
            // A cancelled task leaves enumListingFileError untouched, and onPostExecute returns
            // early anyway.
            if (isCanceled()) {
                return;
            }
            switch (browseType) {

                case RETRIVE:
                    // If the server can't be reached, the locally stored device list is shown
                    // instead. The result is NotConnected when files were asked for or no device
                    // is known.
                    mDevicesList = DeviceInfoUtil.getDevicesList(mContext);
                    mFileListingManager.enumListingFileError = (!GSUtilities.isNullOrEmpty(mDeviceId) || mDevicesList.isEmpty()) ? ListingFileError.NotConnected : ListingFileError.Success;
                    break;

                case Refresh:
                    mFileListingManager.enumListingFileError = ListingFileError.NotConnected;
                    break;
            }
        }
    }

    private void doInBackgroundRefresh() throws CustomExceptions {
        if (GSUtilities.isNullOrEmpty(mDeviceId)) {
            // Without a device id, the user is authenticated (passing true, unlike Retrieve) and
            // devices are read locally. If authentication throws, the Success result and device
            // list are skipped and the catch sets the error.
            mUserManager.authenticateUser(true);
            mFileListingManager.enumListingFileError = ListingFileError.Success;
            mDevicesList = DeviceInfoUtil.getDevicesList(mContext);
        } else {
            // arListFiles is driven by these manager fields. Afterwards onPostExecute reads
            // sNextMarker back as the marker for the following page.
            mFileListingManager.mDeviceID = mDeviceId;
            mFileListingManager.sFilePath = mLevelID;
            mFileListingManager.enumListingFileType = ListingFileType.ListByLevel;
            mFileListingManager.bGetLatestVersion = false;
            mFileListingManager.sNextMarker = mNextMarker;
            // On iOS a second argument is added, true only when the level is a photo path.
            if (isIOS)
                mTempList = mFileListingManager.arListFiles(MatcherUtil.isPhotoPathNotRoot(mLevelID), MatcherUtil.isPhotoPath(mLevelID) && isIOS);
            else
                mTempList = mFileListingManager.arListFiles(MatcherUtil.isPhotoPathNotRoot(mLevelID));
            // The partial result is dropped; onPostExecute returns at once for a cancelled task.
            if (isCanceled()) {
                mTempList = null;
                return;
            }
            // Filtering runs only on a Success result, so other results keep the raw list.
            if (mFileListingManager.enumListingFileError == ListingFileError.Success) {
                mTempList = alFilterDeleteditems(mTempList);
            }
        }
    }

    private void doInBackgroundRetrieve() throws CustomExceptions {
        if (GSUtilities.isNullOrEmpty(mDeviceId)) {
            mUserManager.authenticateUser();
            mFileListingManager.enumListingFileError = ListingFileError.Success;
            mDevicesList = DeviceInfoUtil.getDevicesList(mContext);
        } else if (isCanceled()) {
            return;
        } else {

            // reset Cache
            if (resetCache) {
                // Replaces the whole shared in-memory cache with the copy stored on disk for this
                // device, discarding entries for any other device.
                MyCloudFrag.mCachedList = mDataStorage.vReadCacheFile(mDeviceId);
            }

            // Delete cached lists except photo paths
            boolean serviceIsRunning = !BackupService.isServiceRunning();
            boolean deleteCachedFileExceptPhoto = mSharedPreferences.getPreferences("DeleteCachedFileExceptPhoto", false);
            // The local flag is true when isServiceRunning returns false, so the cleanup runs only
            // while the backup service is not running. It also needs the main device and a
            // non-photo level. The preference is cleared only inside this branch, so the cleanup
            // happens once per setting of the flag.
            if (deleteCachedFileExceptPhoto && serviceIsRunning && DeviceInfoUtil.getMainDeviceId(mContext).equals(mDeviceId) && !MatcherUtil.isPhotoPath(mLevelID)) {
                boolean writeCacheFile = false;
                // Iterates over a copy of the keys, because removing from the map while iterating
                // its key set would throw a ConcurrentModificationException.
                ArrayList<String> removeKey = new ArrayList<>(MyCloudFrag.mCachedList.keySet());
                for (String key : removeKey) {
                    if (MatcherUtil.isPhotoPath(key))
                        continue;
                    MyCloudFrag.mCachedList.remove(key);
                    writeCacheFile = true;
                }
                if (writeCacheFile) {
                    mDataStorage.vWriteCacheFile(MyCloudFrag.mCachedList, mDeviceId);
                }
                mSharedPreferences.setPreferences("DeleteCachedFileExceptPhoto", false);
            }

            // A cached level is served without a network call, even when mNextMarker is set.
            if (MyCloudFrag.mCachedList.containsKey(mLevelID)) {
                mTempList = getFromCache(mLevelID).getListFiles();
                mFileListingManager.enumListingFileError = ListingFileError.Success;
                fromCache = true;
            } else {
                mFileListingManager.mDeviceID = mDeviceId;
                mFileListingManager.sFilePath = mLevelID;
                mFileListingManager.enumListingFileType = ListingFileType.ListByLevel;
                mFileListingManager.bGetLatestVersion = false;
                mFileListingManager.sNextMarker = mNextMarker;
                if (isIOS)
                    mTempList = mFileListingManager.arListFiles(MatcherUtil.isPhotoPathNotRoot(mLevelID), MatcherUtil.isPhotoPath(mLevelID) && isIOS);
                else
                    mTempList = mFileListingManager.arListFiles(MatcherUtil.isPhotoPathNotRoot(mLevelID));
                if (isCanceled()) {
                    mTempList = null;
                    return;
                }
            }
                // Runs for both cached and fetched lists, so items marked deleted after caching
                // are still hidden.
                if (mFileListingManager.enumListingFileError == ListingFileError.Success) {
                    mTempList = alFilterDeleteditems(mTempList);
                }
            }
    }

    @Override
    protected void onPostExecute() {
        super.onPostExecute();
        if (isCanceled()) {
            return;
        }
        try {
            switch (mFileListingManager.enumListingFileError) {
                case Success:
                case NotBackedUp:
                    // Any Success or NotBackedUp result ends a run of parse errors and restarts
                    // the retry budget.
                    retryCount = 0;
                    if (mIsRootPath) {
                        mCallBack.onSuccessListDevices(mDevicesList);
                    } else {
                        String nextMarker;
                        if(fromCache){
                            // When fromCache is set, the cache entry is known to exist, because
                            // Retrieve found it under the same key.
                            nextMarker = MyCloudFrag.mCachedList.get(mLevelID).getNextMarker();
                        } else {
                            nextMarker = mFileListingManager.sNextMarker;
                        }
                        // The callback gets a copy, so the finally block nulling mTempList and
                        // later cache appends do not affect it. Endless scroll is on only for a
                        // non-empty marker: "x" gives true, while null or "" gives false.
                        mCallBack.onSuccessListFiles(new ArrayList<>(mTempList), nextMarker, !(nextMarker == null || nextMarker.equals("")));
                        if (!fromCache) {
                            // A fresh page is appended to the cache entry if one exists; otherwise
                            // a new entry is created. The whole map is then written for this
                            // device.
                            setInCache(mLevelID, new ArrayList<>(mTempList));
                            mDataStorage.vWriteCacheFile(MyCloudFrag.mCachedList, mDeviceId);
                        } else {
                            if (MatcherUtil.isPhotoPath(mLevelID)) {
                                // Photo levels served from the cache are re-checked in the
                                // background through RefreshSilentlyApi.
                                startRefreshSilentlyTask();
                            }
                        }
                    }
                    break;
                case NotAuthorized:
                case NotLatestDevice:
                    mCallBack.onLogoutUserSession();
                    break;
                case NotConnected:
                case PendingMigration:
                    if (mIsRootPath) {
                        mCallBack.onFailureListDevices();
                    } else {
                        mCallBack.onFailureListFiles(mFileListingManager.enumListingFileError);
                    }
                    break;
                case XMLParsingError:
                    // retryCount is shared by the listings that these refreshes start and is reset
                    // by a Success or NotBackedUp result, so only the first 2 parse errors in a
                    // row request a refresh.
                    if (++retryCount < 3) {
                        mCallBack.refreshFiles();
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            if (mIsRootPath) {
                mCallBack.onFailureListDevices();
            } else {
                mCallBack.onFailureListFiles(ListingFileError.NotConnected);
            }
        } finally {
            mTempList = null;
        }
    }

    private RestoreNavigation getFromCache(String path) {
        // Returns null for an unknown path, so callers check containsKey first.
        return MyCloudFrag.mCachedList.get(path);
    }

    private void setInCache(String path, ArrayList<FileInfo> items) {
        // An existing entry grows by the new items, which is how paged results build up. For
        // example, 50 cached items plus a 50-item page leave 100, and the marker moves to the
        // newest one.
        if (MyCloudFrag.mCachedList.containsKey(path)) {
            MyCloudFrag.mCachedList.get(path).getListFiles().addAll(items);
            MyCloudFrag.mCachedList.get(path).setNextMarker(mFileListingManager.sNextMarker);
        } else {
            RestoreNavigation object = new RestoreNavigation();
            object.setListFiles(items);
            object.setNextMarker(mFileListingManager.sNextMarker);
            MyCloudFrag.mCachedList.put(path, object);
        }
    }

    private ArrayList<FileInfo> alFilterDeleteditems(ArrayList<FileInfo> arMobileAccessfiles) {
        ArrayList<FileInfo> al = new ArrayList<>();
        try {
            String sFileAndDate;
            ArrayList<String> arDeletedItems = mDataStorage.alGetDeletedFiles();

            for (FileInfo fileInfo : arMobileAccessfiles) {
                // The key has the form "D|P@T" for device id D, path value P and modified date T,
                // and must match an entry in the deleted-files store exactly.
                sFileAndDate = mDeviceId + "|" + fileInfo.getFilePathBase64WithFirstSlash() + "@" + fileInfo.getLastDateModified();
                // The multi-device check uses the plain path rather than the Base64 form, without
                // the device prefix.
                if (!arDeletedItems.contains(sFileAndDate) && !bfileExistsOnMultipleDeviceDelete(fileInfo.getFilePath() + "@" + fileInfo.getLastDateModified())) {
                    al.add(fileInfo);
                } else {
                    Log.d("cloudGallery", "File exists on pending delete  ... skip it ");
                }
            }
        } catch (Exception ex) {
            // On any failure the input is returned unfiltered, and items already copied to al are
            // discarded.
            al = arMobileAccessfiles;
        }
        return al;
    }

    private boolean bfileExistsOnMultipleDeviceDelete(String sfileAndDate) {
        // A missing map or no entry for this device means nothing is pending, so the file is kept.
        if (mMultipleDeviceDeleteList == null) {
            return false;
        }
        if (!mMultipleDeviceDeleteList.containsKey(mDeviceId)) {
            return false;
        }

        ArrayList<FileInfo> arFileItems = mMultipleDeviceDeleteList.get(mDeviceId);
        String sFileAndDate;
        for (FileInfo item : arFileItems) {
            sFileAndDate = item.getFilePath() + "@" + item.getLastDateModified();
            // The path@date comparison ignores case, unlike the deleted-files check.
            if (sFileAndDate.equalsIgnoreCase(sfileAndDate))
                return true;
        }
        return false;
    }

    private void startRefreshSilentlyTask() {
        mRefreshSilentlyApi = new RefreshSilentlyApi(mContext)
                .setDeviceId(mDeviceId)
                .setLevelId(mLevelID)
                .setIsIOSDevice(isIOS)
                .setCallBack(mCallBack);
        // The task is kept in a field so that cancel() can stop it.
        mRefreshSilentlyApi.start();
    }

    @Override
    public void cancel() {
        super.cancel();
        // Cancelling also stops any silent refresh started from this listing, then drops the
        // reference.
        if (mRefreshSilentlyApi != null) {
            mRefreshSilentlyApi.cancel();
            mRefreshSilentlyApi = null;
        }
    }
}
