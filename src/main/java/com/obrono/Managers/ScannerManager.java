package com.obrono.Managers;

import android.content.Context;
import android.os.Environment;
import android.os.SystemClock;

import com.funambol.storage.CustomExceptions;
import com.obrono.Entity.BackupStatus;
import com.obrono.Entity.G9File;
import com.obrono.GService.UiBroadcastReceiver;
import com.obrono.Utility.DataStorage;
import com.obrono.Utility.Enumeration;
import com.obrono.Utility.G9Log;
import com.obrono.Utility.PermissionsUtil;
import com.obrono.Utility.SharedPrefUtil;
import com.obrono.interfaces.UploadDataChangedListener;

import java.util.HashMap;
import java.util.List;

/**
 * Coordinates one backup scan. Media scanning runs on the caller's thread while the apps,
 * exported-data and smart-apps scanners share a second thread.
 */
public class ScannerManager {

    private Context mContext;
    private AppsScannerManager mAppsScanner;
    private SmartAppsScannerManager mSmartAppsScanner;
    private MediaScannerManager mMediaScannerManager;
    private ExportedDataScannerManager mExportedScanner;
    private PermissionsUtil permissionsUtil;
    private Thread mThreadExportedData;
    private DataStorage mDataStorage;
    private G9Log mLog;
    private UploadDataChangedListener mListener;

    public ScannerManager(Context mContext, UploadDataChangedListener listener) {
        this.mContext = mContext;
        permissionsUtil = new PermissionsUtil(this.mContext);
        mDataStorage = new DataStorage(this.mContext);
        mLog = new G9Log().prepareLogSession(getClass());
        mListener = listener;
    }

    /**
     * Must return true before scan() is called, since the scanners are created here. Returns false
     * without touching the database when external storage is not mounted.
     */
    public boolean initializeScanner() {
        String strStatus = Environment.getExternalStorageState();

        if (!strStatus.equals(Environment.MEDIA_MOUNTED)) {
            UiBroadcastReceiver.vFillIntentData(mContext, BackupStatus.MEDIA_NOT_MOUNTED);
            return false;
        }

        mDataStorage.openDBConnection();
        // The upload store is cleaned before the uploaded-files map is read. A CustomExceptions
        // below leaves the maps unset but still returns true.
        mDataStorage.cleanUploadStore();

        mAppsScanner = new AppsScannerManager(mContext, mListener);
        mExportedScanner = new ExportedDataScannerManager(mContext, mListener);
        mSmartAppsScanner = new SmartAppsScannerManager(mContext, mListener);
        mMediaScannerManager = new MediaScannerManager(mContext, mListener);

        try {
            final HashMap mMapAlreadyUploadedFiles = mDataStorage.vReadDataBase();
            final List<G9File> deletedFiles = mDataStorage.getDeleteFilesList();
            mAppsScanner.setMapUploadedFile(mMapAlreadyUploadedFiles);
            mSmartAppsScanner.setMapUploadedFile(mMapAlreadyUploadedFiles);
            mMediaScannerManager.setMapUploadedFile(mMapAlreadyUploadedFiles);
            mMediaScannerManager.setMapDeletedFiles(deletedFiles);
            mLog.Log("ScannerManager:alGetFilesRecursiveInDirectory : UploadedFiles=" + mMapAlreadyUploadedFiles.size());
        } catch (CustomExceptions e) {
            e.printStackTrace();
        }

        return true;
    }

    /**
     * Counts only the selected folder types handled by the exported-data and smart-apps scanners.
     * Media and app folder types add nothing.
     */
    public int getTotalItemsToBeScannedCount() {

        List<Enumeration.FolderType> selectedFoldersList = BackUpManager.getFolderTypeSelected(mContext);

        int selectedFoldersCount = 0;

        for (Enumeration.FolderType folder : selectedFoldersList) {

            switch (folder) {
                case SMS:
                case CallLog:
                case Calendars:
                case BookMark:
                case Settings:
                case SmartApps:
                    selectedFoldersCount++;
                    break;
            }
        }
        return selectedFoldersCount;
    }

    public void scan() {

        SharedPrefUtil.setScanningFiles(mContext, true);
        UiBroadcastReceiver.vFillIntentData(mContext, BackupStatus.SCANNER_STARTED);
        startOtherDataScanner();
        mMediaScannerManager.scan();

        // Polls every 500 ms so scan() returns only after the second thread has finished, not just
        // the media scan.
        while (mThreadExportedData.isAlive()) {
            SystemClock.sleep(500);
        }
    }

   private void startOtherDataScanner() {
        mThreadExportedData = new Thread() {
            @Override
            public void run() {
                mAppsScanner.scan();
                // Permissions are checked without prompting. Only the results are passed on as
                // flags to the exported-data scanner.
                boolean contacts = checkPermission(PermissionsUtil.GPermissions.CONTACTS_PERMISSION);
                boolean callLog = checkPermission(PermissionsUtil.GPermissions.CALL_LOG_PERMISSION);
                boolean calendar = checkPermission(PermissionsUtil.GPermissions.CALENDAR_PERMISSION);
                boolean sms = checkPermission(PermissionsUtil.GPermissions.SMS_PERMISSION);

                mExportedScanner.scan(contacts, callLog, calendar, sms);
                mSmartAppsScanner.scan();
            }
        };
        mThreadExportedData.start();
    }

    private boolean checkPermission(PermissionsUtil.GPermissions gPermission) {
        return permissionsUtil.checkPermissionWithOutRequest(gPermission.getPerName());
    }

}
