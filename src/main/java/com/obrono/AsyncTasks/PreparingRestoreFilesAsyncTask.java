/*
 * Prepares a restore of selected backup items, then hands it off to either DownloadActivity or
 * DownloadService. An unconfirmed run first checks whether the selection holds a folder or reaches
 * 20 MiB. If it does, the run stops and onPostExecute asks the user through
 * RestoreOn3GConfirmationDialog, whose confirmation starts a fresh task with mIsConfirmed true.
 * Otherwise downloadSelectedItem normalizes each FileInfo, sets isThereAnyFolder and writes the
 * list to DataStorage. onPostExecute then opens DownloadActivity when isThereAnyFolder is set, or
 * else asks where to save and starts DownloadService. mListener is notified at the hand-off.
 */
package com.obrono.AsyncTasks;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.fragment.app.FragmentActivity;

import com.aos.aosboxpro.R;
import com.obrono.Entity.CustomAsyncTask;
import com.obrono.Entity.FileInfo;
import com.obrono.GService.DownloadService;
import com.obrono.UI.Dialog.MaterialDialog;
import com.obrono.UI.Dialog.RestoreOn3GConfirmationDialog;
import com.obrono.Utility.BackupServiceUtil;
import com.obrono.Utility.DataStorage;
import com.obrono.Utility.GSUtilities;
import com.obrono.Utility.PermissionsUtil;
import com.obrono.gcloudbackup.DownloadActivity;
import com.obrono.interfaces.RestorePreparingFinishedListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PreparingRestoreFilesAsyncTask extends CustomAsyncTask implements RestoreOn3GConfirmationDialog.RestoreConfirmationDialogCallback {

    /**
     * These are substrings matched against the first selected item's extension in
     * manageSelectedItems. Any match sets isThereAnyFolder, which routes the restore to
     * DownloadActivity.
     */
    interface RestoreFileType {
        String Messages = "jsonmessages";
        String Contacts = "contacts";
        String CallLog = "calllog";
        String Calendar = "calendar";
        String SysSettings = "settings";
        String Browser = "bookmarks";
    }

    /**
     * 20 × 1024 × 1024 = 20,971,520 bytes. An unconfirmed selection whose running total reaches
     * this size needs the user's confirmation.
     */
    private static final long MINIMUM_RESTORE_SIZE = 1024 * 1024 * 20; // in bytes

    private Context mContext;
    private FragmentActivity mActivity;
    private HashMap<PermissionsUtil.GPermissions, Boolean> mPermissionsMap;
    private String mCurrentLevelId;
    private String mDeviceID;
    private List<FileInfo> mFilesSelected;
    /**
     * This is set by the manage methods or copied in through setIsFolderToStartActivity. When
     * true, onPostExecute opens DownloadActivity instead of the where-to-download dialog.
     */
    private boolean isThereAnyFolder;
    private boolean mIsNeedConfirm;
    private boolean mIsConfirmed;
    private boolean mIsPreparationFailed;
    private ArrayList<FileInfo> mFilesList;
    private RestorePreparingFinishedListener mListener;
    private DataStorage mDataStorage;
    private MaterialDialog mProgressDialog;

    public static PreparingRestoreFilesAsyncTask newInstance(Context mContext, String mCurrentLevelId, String mDeviceID, List<FileInfo> mFilesSelected, boolean mIsConfirmed, RestorePreparingFinishedListener mListener) {
        return new PreparingRestoreFilesAsyncTask(mContext)
                .setCurrentLevelId(mCurrentLevelId)
                .setDeviceID(mDeviceID)
                .setFilesSelected(mFilesSelected)
                .setIsConfirmed(mIsConfirmed)
                .setListener(mListener);
    }

    /**
     * The context must be a FragmentActivity because it is cast directly. The DataStorage
     * connection is opened once here, and downloadSelectedItem later uses it to write the restore
     * list.
     */
    public PreparingRestoreFilesAsyncTask(Context mContext) {
        this.mContext = mContext;
        mActivity = (FragmentActivity) mContext;
        mDataStorage = new DataStorage(this.mContext).openDBConnection();
    }

    public PreparingRestoreFilesAsyncTask setCurrentLevelId(String mCurrentLevelId) {
        this.mCurrentLevelId = mCurrentLevelId;
        return this;
    }

    public PreparingRestoreFilesAsyncTask setDeviceID(String mDeviceID) {
        this.mDeviceID = mDeviceID;
        return this;
    }

    public PreparingRestoreFilesAsyncTask setFilesSelected(List<FileInfo> mFilesSelected) {
        this.mFilesSelected = mFilesSelected;
        return this;
    }

    public PreparingRestoreFilesAsyncTask setIsConfirmed(boolean mIsConfirmed) {
        this.mIsConfirmed = mIsConfirmed;
        return this;
    }

    public PreparingRestoreFilesAsyncTask setListener(RestorePreparingFinishedListener mListener) {
        this.mListener = mListener;
        return this;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        mProgressDialog = MaterialDialog.getProgressDialog(mActivity);
        mProgressDialog.show();
    }

    @Override
    protected void doInBackground() {
        try {
            Thread.sleep(300);
            // mIsConfirmed picks the path: a confirmed run skips the folder and size check.
            // Exceptions caught below are only printed and leave mIsPreparationFailed false.
            if (mIsConfirmed) {
                downloadSelectedItem();
            } else {
                prepare();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void prepare() {
        checkIfNeedConfirmFromUser();
        // When confirmation is needed, nothing is written yet. The list is prepared by the
        // confirmed task that onRestoreConfirmation starts.
        if (mIsNeedConfirm) {
            return;
        }
        downloadSelectedItem();
    }

    @Override
    protected void onPostExecute() {
        super.onPostExecute();
        mProgressDialog.dismiss();
        // The confirmation case takes priority over everything else. A failed preparation shows
        // nothing and never notifies mListener.
        if (mIsNeedConfirm) {
            RestoreOn3GConfirmationDialog.newInstance(mActivity)
                    .setRestoreConfirmationCallback(this)
                    .build().show();
        } else if (!mIsPreparationFailed) {
            if (isThereAnyFolder) {
                sendCompeleteListener();
                DownloadActivity.start(mContext, mDeviceID, mPermissionsMap);
            } else {
                ShowDialogWhereDownload();
            }
        }
    }


    private void ShowDialogWhereDownload() {
        // Both buttons share this intent, and each adds its own WHERE value before starting the
        // service. The timeline service is resumed while the choice is pending and paused again by
        // whichever button is clicked.
        final Intent intent = new Intent(mContext, DownloadService.class);
        intent.putExtra("DEVICE_ID", mDeviceID);
        BackupServiceUtil.resumeTimelineServiceIfPaused(mContext);
        MaterialDialog.newInstance(mActivity)
                .setTitle(R.string.where_download_title)
                .setMessage(R.string.where_download_msg)
                .setPositiveAction(R.string.where_download_positive)
                .setNegativeAction(R.string.where_download_negative)
                .setCancelable(true)
                .build()
                .setCallBack(new MaterialDialog.MaterialDialogCallBack() {

                    @Override
                    public void onPositiveActionClicked() {
                        intent.putExtra("WHERE", "DOWNLOADS");
                        BackupServiceUtil.pauseTimeLineServiceIfRunning(mActivity);
                        // Android O and later use startForegroundService; older versions use
                        // startService.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            mContext.startForegroundService(intent);
                        } else {
                            mContext.startService(intent);
                        }
                        sendCompeleteListener();
                    }

                    @Override
                    public void onNegativeActionClicked() {
                        intent.putExtra("WHERE", "ORIGINAL");
                        BackupServiceUtil.pauseTimeLineServiceIfRunning(mActivity);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            mContext.startForegroundService(intent);
                        } else {
                            mContext.startService(intent);
                        }
                        sendCompeleteListener();
                    }
                })
                .show();
    }

    @Override
    public void onRestoreConfirmation() {
        // The confirmed task carries over isThereAnyFolder and mPermissionsMap, because the
        // newInstance chain does not set them.
        newInstance(mContext, mCurrentLevelId, mDeviceID, mFilesSelected, true, mListener)
                .setIsFolderToStartActivity(isThereAnyFolder)
                .setPermissionsMap(mPermissionsMap)
                .start();
    }

    private void sendCompeleteListener() {
        if (mListener != null)
            mListener.OnRestorePreparationFinished();
    }

    /**
     * Any folder requires confirmation at once. Otherwise sizes are summed in order: for files of
     * 15 MiB and then 6 MiB, the total reaches 21 MiB at the second file, which is at least 20
     * MiB, so the loop stops and confirmation is required.
     */
    private void checkIfNeedConfirmFromUser() {
        mIsNeedConfirm = false;
        long countBytes = 0;
        for (FileInfo fileItem : mFilesSelected) {
            if (fileItem.isFolder()) {
                mIsNeedConfirm = true;
                break;
            }
            countBytes += fileItem.getFileSize();
            if (countBytes >= MINIMUM_RESTORE_SIZE) {
                mIsNeedConfirm = true;
                break;
            }
        }
    }


    private void downloadSelectedItem() {
        // Paused before the restore list is written; the catch below resumes it if preparation
        // throws, and the where-to-download dialog resumes it while waiting for a choice.
        BackupServiceUtil.pauseTimeLineServiceIfRunning(mActivity);
        try {
            // The level IDs "*", "1" and "2" select the root handling; every other level uses
            // manageSelectedItems.
            boolean isRootFolder = mCurrentLevelId.equals("*") || mCurrentLevelId.equals("1") || mCurrentLevelId.equals("2");
            mFilesList = new ArrayList<>();
            if (isRootFolder) {
                manageSelectedItemsOnRoot();
            } else {
                manageSelectedItems();
            }
            // An empty list writes nothing, but the run still counts as successful and
            // onPostExecute continues to the hand-off.
            if (!mFilesList.isEmpty()) {
                mDataStorage.vWriteRestoreList(mFilesList);
            }
        } catch (Exception e) {
            mIsPreparationFailed = true;
            BackupServiceUtil.resumeTimelineServiceIfPaused(mContext);
            e.printStackTrace();
        }
    }

    /**
     * At root level, every file entry gets its latest-version flag from GSUtilities, is marked as
     * a folder and sets isThereAnyFolder. Folder entries are added unchanged.
     */
    private void manageSelectedItemsOnRoot() throws Exception {
        FileInfo fileItem;
        for (FileInfo mFilesSelectedItem : mFilesSelected) {
            fileItem = mFilesSelectedItem;
            if (fileItem.isFile()) {
                fileItem.setIsLatestVersion(GSUtilities.bSetGetLatestVersionForPath(fileItem.getFilePath()));
                fileItem.setIsFolder(true);
                isThereAnyFolder = true;
            }
            mFilesList.add(fileItem);
        }
    }

    public PreparingRestoreFilesAsyncTask setIsFolderToStartActivity(boolean isThereAnyFolder) {
        this.isThereAnyFolder = isThereAnyFolder;
        return this;
    }

    public PreparingRestoreFilesAsyncTask setPermissionsMap(HashMap<PermissionsUtil.GPermissions, Boolean> mPermissionsMap) {
        this.mPermissionsMap = mPermissionsMap;
        return this;
    }

    private void manageSelectedItems() throws Exception {
        FileInfo fileItem;
        // Only the first item decides the type. For example, "backup.contacts" gives ".contacts",
        // which matches Contacts, while a name without a dot is used whole. A null name or an
        // empty selection throws, and downloadSelectedItem turns that into a failed preparation.
        String fileExtension = mFilesSelected.get(0).getFileName();
        if (fileExtension != null && fileExtension.contains(".")) {
            fileExtension = fileExtension.substring(fileExtension.lastIndexOf("."), fileExtension.length());
        }
        if (fileExtension.contains(RestoreFileType.Messages)
                || fileExtension.contains(RestoreFileType.Contacts)
                || fileExtension.contains(RestoreFileType.CallLog)
                || fileExtension.contains(RestoreFileType.Calendar)
                || fileExtension.contains(RestoreFileType.SysSettings)
                || fileExtension.contains(RestoreFileType.Browser)) {
            isThereAnyFolder = true;
        }
        for (FileInfo mFilesSelectedItem : mFilesSelected) {
            fileItem = mFilesSelectedItem;
            // An entry that is both a folder and a file stays a folder and sets isThereAnyFolder.
            // A plain file is marked as not a folder. Both clear the latest-version flag, and
            // folder-only entries are added untouched.
            if (fileItem.isFolder() && fileItem.isFile()) {
                fileItem.setIsFolder(true);
                fileItem.setIsLatestVersion(false);
                isThereAnyFolder = true;
            } else if (fileItem.isFile()) {
                fileItem.setIsFolder(false);
                fileItem.setIsLatestVersion(false);
            }
            mFilesList.add(fileItem);
        }
    }
}
