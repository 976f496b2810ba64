/*
 * Measures and scans device data before a backup. setCount runs each exporter in counting mode,
 * with the flag true and no listener, to fill the public count fields, and reports which runtime
 * permissions were granted. scan asks each data type whether it changed since the last backup and
 * queues a G9File for each changed type in mMapPendingFiles. If BackupService is still running at
 * the end, it writes those files to the STOREDB table in one bulk insert. All six temporary paths
 * are fixed in the constructor from one timestamp and are shared by the count and scan methods.
 * setCount casts the context to BaseActivity, so it must be given an activity of that type.
 */
package com.obrono.Managers;

import SystemBackup.SettingsBackup;

import android.content.Context;
import android.database.Cursor;

import com.obrono.Entity.BackupStatus;
import com.obrono.Entity.G9File;
import com.obrono.GService.BackupService;
import com.obrono.Utility.CacheUtil;
import com.obrono.Utility.CursorToMessage;
import com.obrono.Utility.DataBaseHandler;
import com.obrono.Utility.DataStorage;
import com.obrono.Utility.Enumeration;
import com.obrono.Utility.G9Log;
import com.obrono.Utility.G9SharedPreferences;
import com.obrono.Utility.GSUtilities;
import com.obrono.Utility.PermissionsUtil;
import com.obrono.Utility.PermissionsUtil.GPermissions;
import com.obrono.gcloudbackup.BaseActivity;
import com.obrono.interfaces.UploadDataChangedListener;

import java.util.HashMap;

import vcard.io.ContactBackUp;

@SuppressWarnings("UnusedReturnValue")
public class ExportedDataScannerManager {
    /**
     * Eleven slots, each tied to a data type by position. setCount writes index 0 (contacts), 1
     * (call log), 2 (SMS), 8 (calendars) and 10 (browser); the other slots stay 0. This class
     * doesn't write arFileSize.
     */
    public Integer[] arFileCount = new Integer[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    public Long[] arFileSize = new Long[]{0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L};
    public int nContactEmailCount = 0;
    private Context mContext;
    private DataStorage mDataStorage;
    private UploadDataChangedListener mListener;
    /**
     * Null until scan() creates it, so the private scan methods must only run from scan(). Keys
     * are each file's base64 file name, so a second file with the same name would replace the
     * first.
     */
    private HashMap<String, G9File> mMapPendingFiles;
    private G9Log oG9Log;
    /**
     * These six cache paths are filled by createTempFiles during construction and stay the same
     * for the object's lifetime.
     */
    private String mPathContactFile = "";
    private String mPathSmsFile = "";
    private String mPathFileCallLog = "";
    private String mPathFileBookmarks = "";
    private String mPathFileSettings = "";
    private String mPathFileCalendars = "";
    private G9SharedPreferences mSharedPreferences;

    public ExportedDataScannerManager(Context oContext) {
        this(oContext, null);
    }

    public ExportedDataScannerManager(Context oContext, UploadDataChangedListener listener) {
        this.mContext = oContext;
        this.mListener = listener;

        this.mDataStorage = new DataStorage(mContext);
        mSharedPreferences = G9SharedPreferences.getInstance(mContext);
        oG9Log = new G9Log();
        oG9Log.prepareLogSession(this.getClass());
        createTempFiles();
    }


    private void createTempFiles() {
        // One timestamp is shared by all six paths, so every data type's cache file belongs to the
        // same run.
        long sTStamp = GSUtilities.sGetCurrentTimeStamp();

        mPathContactFile = CacheUtil.getFolderTypeCacheDir(mContext, Enumeration.FolderType.Contacts, sTStamp).getPath();
        mPathSmsFile = CacheUtil.getFolderTypeCacheDir(mContext, Enumeration.FolderType.SMS, sTStamp).getPath();
        mPathFileCallLog = CacheUtil.getFolderTypeCacheDir(mContext, Enumeration.FolderType.CallLog, sTStamp).getPath();
        mPathFileCalendars = CacheUtil.getFolderTypeCacheDir(mContext, Enumeration.FolderType.Calendars, sTStamp).getPath();
        mPathFileBookmarks = CacheUtil.getFolderTypeCacheDir(mContext, Enumeration.FolderType.BookMark, sTStamp).getPath();
        mPathFileSettings = CacheUtil.getFolderTypeCacheDir(mContext, Enumeration.FolderType.Settings, sTStamp).getPath();

    }

    /**
     * Returns a map from permission to whether it is granted. Permissions are checked without
     * prompting the user. A denied type keeps its previous count in arFileCount instead of being
     * reset.
     */
    public HashMap<GPermissions, Boolean> setCount() {
        HashMap<GPermissions, Boolean> mPermissionsCheck = new HashMap<>();
        oG9Log.Log("SDCardManager::vCalculateExportedData:: Start");
        ContactBackUp oBackUp;
        SettingsBackup oSettingsBackup;
        oG9Log.Log("SDCardManager::vCalculateFileCounts:: Calculating Contacts");
        ((BaseActivity) mContext).permissionsUtil = new PermissionsUtil(mContext);
        if (((BaseActivity) mContext).permissionsUtil.checkPermissionWithOutRequest(GPermissions.CONTACTS_PERMISSION.getPerName())) {
            mPermissionsCheck.put(GPermissions.CONTACTS_PERMISSION, true);
            oBackUp = countContacts();
            arFileCount[0] = oBackUp.nContactsCount;
            // The email count is only updated when the contacts permission is granted, alongside
            // the contact count.
            nContactEmailCount = oBackUp.GetEmailsCount(mContext);
        } else {
            mPermissionsCheck.put(GPermissions.CONTACTS_PERMISSION, false);
            oG9Log.Log("Contacts CallLog ::::: Permission Denied");
        }
        oG9Log.Log("SDCardManager::vCalculateFileCounts:: Calculating BookMarks");
        // Counting for this type runs without any permission check, so it is attempted on every
        // call.
        oSettingsBackup = countSetting();
        arFileCount[10] = oSettingsBackup.nBrowserCount;
        boolean isPermissionGranted = ((BaseActivity) mContext).permissionsUtil.checkPermissionWithOutRequest(GPermissions.CALENDAR_PERMISSION.getPerName());
        if (isPermissionGranted) {
            oG9Log.Log("SDCardManager::vCalculateFileCounts:: Calculating Calendars");
            oBackUp = countCalendars();
            arFileCount[8] = oBackUp.calendarsCount;
            mPermissionsCheck.put(GPermissions.CALENDAR_PERMISSION, true);
        } else {
            mPermissionsCheck.put(GPermissions.CALENDAR_PERMISSION, false);
            oG9Log.Log("Calendar CallLog ::::: Permission Denied");
        }
        // SMS and call-log permissions are only checked when GSUtilities reports an IMEI code.
        // Otherwise both permissions are left out of the returned map rather than stored as false.
        if (GSUtilities.bDeviceHasIMEICode(mContext.getApplicationContext())) {

            isPermissionGranted = ((BaseActivity) mContext).permissionsUtil.checkPermissionWithOutRequest(GPermissions.SMS_PERMISSION.getPerName());
            if (isPermissionGranted) {
                oG9Log.Log("SDCardManager::vCalculateFileCounts:: Calculating SMS");
                oBackUp = countSms();
                arFileCount[2] = oBackUp.nCountSMS;
                mPermissionsCheck.put(GPermissions.SMS_PERMISSION, true);
            } else {
                mPermissionsCheck.put(GPermissions.SMS_PERMISSION, false);
                oG9Log.Log("SMS CallLog ::::: Permission Denied");
            }
            isPermissionGranted = ((BaseActivity) mContext).permissionsUtil.checkPermissionWithOutRequest(GPermissions.CALL_LOG_PERMISSION.getPerName());
            if (isPermissionGranted) {
                oG9Log.Log("SDCardManager::vCalculateFileCounts:: Calculating CallLog");
                oBackUp = countCalls();
                arFileCount[1] = oBackUp.nCountLog;
                mPermissionsCheck.put(GPermissions.CALL_LOG_PERMISSION, true);
            } else {
                mPermissionsCheck.put(GPermissions.CALL_LOG_PERMISSION, false);
                oG9Log.Log("Calculating CallLog ::::: Permission Denied");
            }
        }

        oG9Log.Log("SDCardManager::vCalculateExportedData:: End ");
        return mPermissionsCheck;
    }

    /**
     * Each flag is reset to false and becomes true only when that type's scan throws
     * SecurityException, so after a call a true value marks a permission failure in this scan.
     */
    public void scan(boolean bInContacts, boolean bInCallLog, boolean bInCalendar, boolean bInSms) {
        mSharedPreferences.setPreferences("isReadContactsPermissionGranted",false);
        mSharedPreferences.setPreferences("isReadSMSPermissionGranted",false);
        mSharedPreferences.setPreferences("isReadCallLogPermissionGranted",false);
        // A new map for each call keeps files from an earlier scan from being inserted again.
        mMapPendingFiles = new HashMap<String, G9File>();
        if (bInContacts) {
            try {
                scanContacts();
            } catch (SecurityException e) {
                mSharedPreferences.setPreferences("isReadContactsPermissionGranted",true);
            }
        }
        if (bInSms) {
            try {
                scanSMS();
            } catch (SecurityException e) {
                mSharedPreferences.setPreferences("isReadSMSPermissionGranted",true);
            }
        }
        if (bInCallLog) {
            try {
                scanCallLogs();
            } catch (SecurityException e) {
                mSharedPreferences.setPreferences("isReadCallLogPermissionGranted",true);
            }
        }

        // Calendar, bookmark and settings scans are not wrapped in a try block, so a
        // SecurityException from them propagates to the caller and skips the database insert.
        if (bInCalendar) {
            scanCalendars();
        }
        // Bookmarks and settings are always attempted; their own selected-folder and service
        // checks decide whether they do any work.
        scanBookmarks();
        scanSetting();

        // If the service stopped during scanning, the queued files are dropped and nothing reaches
        // the database.
        if (!BackupService.isServiceRunning()) {
            return;
        }

        if (mMapPendingFiles != null && !mMapPendingFiles.isEmpty()) {
            // All changed files go into the STOREDB table in one bulk call, and the map is then
            // emptied.
            mDataStorage.openDBConnection().bAddBulkFiles(mMapPendingFiles,
                    DataBaseHandler.TableType.STOREDB);
            mMapPendingFiles.clear();
        }

    }

    /**
     * Reports SCANNING, then either SCANNER_FINISHED after queuing the contacts cache file or
     * NO_BACKUP_CHANGE. It only decides whether contacts changed and does not run an export
     * itself. A SecurityException from contactsChanged is caught in scan().
     */
    private void scanContacts() throws SecurityException {

        G9File oFile;
        if (BackUpManager.isFolderTypeSelected(mContext, Enumeration.FolderType.Contacts) && BackupService.isServiceRunning()) {

            if (mListener != null)
                mListener.OnDataTypeStatusChanged(Enumeration.FolderType.Contacts, BackupStatus.SCANNING);

            ContactBackUp oBackUpContact = new ContactBackUp(mContext, mPathContactFile);

            if (oBackUpContact.contactsChanged()) {

                oFile = G9File.getExportedG9File(mContext, mPathContactFile);

                mMapPendingFiles.put(oFile.getFileNameBase64(), oFile);
                if (mListener != null)
                    mListener.OnDataTypeStatusChanged(Enumeration.FolderType.Contacts, BackupStatus.SCANNER_FINISHED);

            } else {

                if (mListener != null)
                    mListener.OnDataTypeStatusChanged(Enumeration.FolderType.Contacts, BackupStatus.NO_BACKUP_CHANGE);

            }

        }

    }

    /**
     * Runs the contacts exporter with true and a null listener; setCount reads only the returned
     * counts.
     */
    private ContactBackUp countContacts() {

        ContactBackUp oBackUpContact = new ContactBackUp(mContext, mPathContactFile);
        oBackUpContact = oBackUpContact.vExportContact(true, null);

        return oBackUpContact;

    }

    /**
     * Follows the same SCANNING to SCANNER_FINISHED or NO_BACKUP_CHANGE flow as contacts, using
     * smsChanged and the SMS cache path.
     */
    private void scanSMS() throws SecurityException {
        G9File oFile;
        if (BackUpManager.isFolderTypeSelected(mContext, Enumeration.FolderType.SMS) && BackupService.isServiceRunning()) {

            if (mListener != null)
                mListener.OnDataTypeStatusChanged(Enumeration.FolderType.SMS, BackupStatus.SCANNING);

            ContactBackUp oBackUpContact = new ContactBackUp(mContext, mPathSmsFile);

            if (oBackUpContact.smsChanged()) {

                oFile = G9File.getExportedG9File(mContext, mPathSmsFile);

                mMapPendingFiles.put(oFile.getFileNameBase64(), oFile);
                if (mListener != null)
                    mListener.OnDataTypeStatusChanged(Enumeration.FolderType.SMS, BackupStatus.SCANNER_FINISHED);

            } else {

                if (mListener != null)
                    mListener.OnDataTypeStatusChanged(Enumeration.FolderType.SMS, BackupStatus.NO_BACKUP_CHANGE);

            }

        }

    }

    /**
     * Runs the SMS exporter in counting mode; setCount uses only nCountSMS.
     */
    private ContactBackUp countSms() {
        ContactBackUp oBackUp = new ContactBackUp(mContext, mPathSmsFile);
        oBackUp = oBackUp.vExportSMS(true, null);
        return oBackUp;
    }

    private void scanCallLogs() throws SecurityException {

        if (BackUpManager.isFolderTypeSelected(mContext, Enumeration.FolderType.CallLog) && BackupService.isServiceRunning()) {

            if (mListener != null)
                mListener.OnDataTypeStatusChanged(Enumeration.FolderType.CallLog, BackupStatus.SCANNING);

            // The cursor is closed in the finally block below even if callLogsChanged throws.
            Cursor mObjToSync = new CursorToMessage(mContext).getCallLogItemsToSync(-1);
            try {
            G9File oFile;

            ContactBackUp oBackUpContact = new ContactBackUp(mContext, mPathFileCallLog);

            // A null or empty cursor short-circuits to NO_BACKUP_CHANGE without calling
            // callLogsChanged. For example, a cursor with 0 rows reports no change.
            if (mObjToSync != null && mObjToSync.getCount() > 0 && oBackUpContact.callLogsChanged(mObjToSync)) {

                oFile = G9File.getExportedG9File(mContext, mPathFileCallLog);

                mMapPendingFiles.put(oFile.getFileNameBase64(), oFile);

                if (mListener != null)
                    mListener.OnDataTypeStatusChanged(Enumeration.FolderType.CallLog, BackupStatus.SCANNER_FINISHED);

            } else {

                if (mListener != null) {
                    mListener.OnDataTypeStatusChanged(Enumeration.FolderType.CallLog, BackupStatus.NO_BACKUP_CHANGE);
                }

            }
            } finally {
                if (mObjToSync != null)
                    mObjToSync.close();
            }

        }

    }

    /**
     * Runs the call-log exporter in counting mode; setCount uses only nCountLog.
     */
    private ContactBackUp countCalls() {
        ContactBackUp oBackUpContact = new ContactBackUp(mContext, mPathFileCallLog);
        oBackUpContact = oBackUpContact.exportCallLog(true, null);
        return oBackUpContact;
    }

    /**
     * Same change-detection flow as the other types, using calendarChanged. It is called only when
     * scan's bInCalendar flag is true.
     */
    private void scanCalendars() {

        if (BackUpManager.isFolderTypeSelected(mContext, Enumeration.FolderType.Calendars) && BackupService.isServiceRunning()) {

            if (mListener != null)
                mListener.OnDataTypeStatusChanged(Enumeration.FolderType.Calendars, BackupStatus.SCANNING);

            G9File oFile;

            ContactBackUp oBackUpContact = new ContactBackUp(mContext, mPathFileCalendars);

            if (oBackUpContact.calendarChanged()) {

                oFile = G9File.getExportedG9File(mContext, mPathFileCalendars);

                mMapPendingFiles.put(oFile.getFileNameBase64(), oFile);
                if (mListener != null)
                    mListener.OnDataTypeStatusChanged(Enumeration.FolderType.Calendars, BackupStatus.SCANNER_FINISHED);

            } else {

                if (mListener != null)
                    mListener.OnDataTypeStatusChanged(Enumeration.FolderType.Calendars, BackupStatus.NO_BACKUP_CHANGE);

            }

        }
    }

    /**
     * Runs the calendar exporter in counting mode; setCount reads calendarsCount.
     */
    private ContactBackUp countCalendars() {

        ContactBackUp oBackUp = new ContactBackUp(mContext, mPathFileCalendars);
        oBackUp = oBackUp.exportCalender(true, null);
        return oBackUp;
    }

    /**
     * Uses SettingsBackup.settingsChanged to decide whether the settings cache file is queued.
     */
    private void scanSetting() {
        if (BackUpManager.isFolderTypeSelected(mContext, Enumeration.FolderType.Settings) && BackupService.isServiceRunning()) {

            if (mListener != null)
                mListener.OnDataTypeStatusChanged(Enumeration.FolderType.Settings, BackupStatus.SCANNING);

            G9File oFile;

            SettingsBackup oBackUpSettings = new SettingsBackup(mContext, mPathFileSettings);

            if (oBackUpSettings.settingsChanged()) {

                oFile = G9File.getExportedG9File(mContext, mPathFileSettings);

                mMapPendingFiles.put(oFile.getFileNameBase64(), oFile);
                if (mListener != null)
                    mListener.OnDataTypeStatusChanged(Enumeration.FolderType.Settings, BackupStatus.SCANNER_FINISHED);

            } else {

                if (mListener != null) {
                    mListener.OnDataTypeStatusChanged(Enumeration.FolderType.Settings, BackupStatus.NO_BACKUP_CHANGE);
                }

            }

        }

    }

    /**
     * setCount reads nBrowserCount from this settings export result for the browser slot, index
     * 10.
     */
    private SettingsBackup countSetting() {

        SettingsBackup oBackUp = new SettingsBackup(mContext, mPathFileSettings);
        oBackUp = oBackUp.exportSettings(true, null);
        return oBackUp;
    }

    /**
     * Uses SettingsBackup.browserDataChanged to decide whether the bookmarks cache file is queued.
     */
    private void scanBookmarks() {

        if (BackUpManager.isFolderTypeSelected(mContext, Enumeration.FolderType.BookMark) && BackupService.isServiceRunning()) {

            if (mListener != null)
                mListener.OnDataTypeStatusChanged(Enumeration.FolderType.BookMark, BackupStatus.SCANNING);

            G9File oFile;

            SettingsBackup oBackUpBrowser = new SettingsBackup(mContext, mPathFileBookmarks);

            if (oBackUpBrowser.browserDataChanged()) {

                oFile = G9File.getExportedG9File(mContext, mPathFileBookmarks);

                mMapPendingFiles.put(oFile.getFileNameBase64(), oFile);
                if (mListener != null)
                    mListener.OnDataTypeStatusChanged(Enumeration.FolderType.BookMark, BackupStatus.SCANNER_FINISHED);

            } else {

                if (mListener != null) {
                    mListener.OnDataTypeStatusChanged(Enumeration.FolderType.BookMark, BackupStatus.NO_BACKUP_CHANGE);
                }

            }

        }

    }

    private SettingsBackup countBookmarks() {

        SettingsBackup oBackUp = new SettingsBackup(mContext, mPathFileBookmarks);
        oBackUp = oBackUp.vExportBrowser(true, null);
        return oBackUp;
    }

    private void showPermissionNotification(GPermissions permission) {

    }
}
