package com.obrono.Api;

import android.content.Context;
import android.util.Log;

import com.funambol.storage.CustomExceptions;
import com.obrono.Entity.CustomAsyncTask;
import com.obrono.Entity.DeviceInfo;
import com.obrono.Entity.FileInfo;
import com.obrono.Entity.RestoreNavigation;
import com.obrono.Managers.FileListingManager;
import com.obrono.Managers.UserManager;
import com.obrono.UI.Fragment.MyCloudFrag;
import com.obrono.Utility.DataStorage;
import com.obrono.Utility.Enumeration.ListingFileError;
import com.obrono.Utility.Enumeration.ListingFileType;
import com.obrono.Utility.G9SharedPreferences;
import com.obrono.Utility.GSUtilities;
import com.obrono.Utility.MatcherUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Re-lists a cached level in one request sized to the cached entry. It reports only items that
 * were not already cached.
 */
public class RefreshSilentlyApi extends CustomAsyncTask {

    private ArrayList<FileInfo> mTempList;

    private Context mContext;
    private DataStorage mDataStorage;
    private FileListingManager mFileListingManager;
    private G9SharedPreferences mSharedPreferences;
    private UserManager mUserManager;
    private boolean isIOS;
    private boolean fromCache;
    private String mDeviceId;
    private boolean mIsRootPath;
    public String mLevelID;
    private int retryCount;
    private ListFilesApi.ListFilesApiCallBack mCallBack;
    private HashMap<String, ArrayList<FileInfo>> mMultipleDeviceDeleteList;
    private ArrayList<DeviceInfo> mDevicesList;


    public RefreshSilentlyApi(Context context) {
        mContext = context;
        mUserManager = new UserManager(mContext);
        mFileListingManager = new FileListingManager(mContext);
        mDataStorage = new DataStorage(mContext);
        mSharedPreferences = G9SharedPreferences.getInstance(mContext);
        mMultipleDeviceDeleteList = mDataStorage.vReadMulipleDeviceDeleteCacheFile();
        mDataStorage.openDBConnection();
    }

    public RefreshSilentlyApi setIsIOSDevice(boolean isIos) {
        isIOS = isIos;
        return this;
    }

    public RefreshSilentlyApi setDeviceId(String deviceId) {
        mDeviceId = deviceId;
        return this;
    }

    public RefreshSilentlyApi setLevelId(String levelId) {
        mLevelID = levelId;
        mIsRootPath = GSUtilities.isNullOrEmpty(mLevelID);
        return this;
    }

    public RefreshSilentlyApi setCallBack(ListFilesApi.ListFilesApiCallBack callBack) {
        mCallBack = callBack;
        return this;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        retryCount = 0;
        // mCallBack must be set before start, or this throws.
        mCallBack.onStartLoadingSilently();
    }

    @Override
    protected void doInBackground() {
        try {
            doInBackgroundRefresh();
        } catch (CustomExceptions error) {
            if (isCanceled()) {
                return;
            }
            // Any failure is reported as NotConnected, whatever its cause.
            mFileListingManager.enumListingFileError = ListingFileError.NotConnected;
        }
    }

    private void doInBackgroundRefresh() throws CustomExceptions {
        try {
            mFileListingManager.mDeviceID = mDeviceId;
            mFileListingManager.sFilePath = mLevelID;
            mFileListingManager.enumListingFileType = ListingFileType.ListByLevel;
            mFileListingManager.bGetLatestVersion = false;
            // Requests as many items as are cached for this level. With no cache entry this
            // throws, and the catch below reports NotConnected.
            mFileListingManager.DEFAULT_REQUEST_LIMIT = MyCloudFrag.mCachedList.get(mLevelID).getListFiles().size();
            // A null marker makes the request start from the first item.
            mFileListingManager.sNextMarker = null;

            HashMap<String, FileInfo> hashMap = mFileListingManager.arMapListFiles(MatcherUtil.isPhotoPathNotRoot(mLevelID), isIOS);
            if (isCanceled()) {
                return;
            }
            if (mFileListingManager.enumListingFileError == ListingFileError.Success) {
                mTempList = new ArrayList<>(hashMap.values());
                mTempList = alFilterDeleteditems(mTempList);
                // The old cached list is kept here before the entry is emptied. It is needed for
                // the comparison below.
                ArrayList<FileInfo> mWebTempList = getFromCache(mLevelID).getListFiles();
                // The entry is emptied first, so setInCache's append replaces its contents with
                // the fresh list.
                MyCloudFrag.mCachedList.get(mLevelID).setListFiles(new ArrayList<FileInfo>());
                setInCache(mLevelID, new ArrayList<>(mTempList));
                mDataStorage.vWriteCacheFile(MyCloudFrag.mCachedList, mDeviceId);
                mTempList = new ArrayList<>();

                for (int i = 0; i < mWebTempList.size(); i++) {
                    // A cancel stops the comparison early. The check after the loop then leaves
                    // mTempList empty.
                    if (isCanceled()) {
                        break;
                    }
                    FileInfo file = mWebTempList.get(i);
                    // Keys are Base64 paths. Removing every cached path leaves only items new
                    // since the cache was built.
                    if (hashMap.get(file.getFilePathBase64()) != null) {
                        hashMap.remove(file.getFilePathBase64());
                    }
                }
                if (!isCanceled()) {
                    // mTempList ends up holding only the new items, not the full listing.
                    mTempList.addAll(hashMap.values());
                }
            }
        } catch (Exception e) {
            mFileListingManager.enumListingFileError = ListingFileError.NotConnected;
        }

    }

    @Override
    protected void onPostExecute() {
        super.onPostExecute();
        if (isCanceled()) {
            // A cancelled refresh still reports failure so the caller can leave its silent-loading
            // state.
            mCallBack.onFailureSilentlyListFiles();
            return;
        }
        try {
            switch (mFileListingManager.enumListingFileError) {
                case Success:
                    mCallBack.onSuccessSilentlyListFiles(mTempList);
                    break;
                default:
                    mCallBack.onFailureSilentlyListFiles();
                    break;
            }
        } catch (Exception ignored) {

        } finally {
            mTempList = null;
        }
    }

    private RestoreNavigation getFromCache(String path) {
        return MyCloudFrag.mCachedList.get(path);
    }

    private void setInCache(String path, ArrayList<FileInfo> items) {
        if (MyCloudFrag.mCachedList.containsKey(path)) {
            // After the reset above, this append repopulates the emptied list. The next marker
            // comes from the manager after the request.
            MyCloudFrag.mCachedList.get(path).getListFiles().addAll(items);
            MyCloudFrag.mCachedList.get(path).setNextMarker(mFileListingManager.sNextMarker);
        } else {
            RestoreNavigation object = new RestoreNavigation();
            object.setListFiles(items);
            // A new entry starts with an empty marker, so endless scroll is off for it.
            object.setNextMarker("");
            MyCloudFrag.mCachedList.put(path, object);
        }
    }

    private ArrayList<FileInfo> alFilterDeleteditems(ArrayList<FileInfo> arMobileAccessfiles) {
        ArrayList<FileInfo> al = new ArrayList<>();
        try {
            ArrayList<String> arDeletedItems = mDataStorage.alGetDeletedFiles();

            String sFileAndDate;
            for (FileInfo fileInfo : arMobileAccessfiles) {
                // The key matches the deleted-files store format: device id, "|", Base64 path with
                // leading slash, "@", last modified date.
                sFileAndDate = mDeviceId + "|" + fileInfo.getFilePathBase64WithFirstSlash() + "@" + fileInfo.getLastDateModified();
                if (!arDeletedItems.contains(sFileAndDate) && !bfileExistsOnMultipleDeviceDelete(fileInfo.getFilePath() + "@" + fileInfo.getLastDateModified())) {
                    al.add(fileInfo);
                } else {
                    Log.d("cloudGallery", "File exists on pending delete  ... skip it ");
                }
            }
        } catch (Exception ex) {

        }
        return al;
    }

    private boolean bfileExistsOnMultipleDeviceDelete(String sfileAndDate) {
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
            // Path and date are compared case-insensitively against this device's entries only.
            if (sFileAndDate.equalsIgnoreCase(sfileAndDate)) {
                return true;
            }
        }
        return false;
    }
}
