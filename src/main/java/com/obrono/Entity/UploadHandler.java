/*
 * Runs one backup pass on the device: it holds a partial wake lock, prepares the account, fills
 * the upload store by scanning when nothing is queued, sends each pending file, and finalizes by
 * uploading local databases and processing deletions. startBackUp is the entry point, and its
 * finally block ends every pass through handleFinallyBackup and vKillUploadService. startUpload
 * walks a sorted pending list. Ordinary files go up in 5 MB chunks that resume from the chunk
 * count and upload ID kept in the store, while small app data files of one package are batched
 * into sets of at most 50 files under 2 MB through GenerateXmlAndUpload and CheckAfterUploadSet.
 * Those methods share nStartIndex, fileIndex, the current set, isNewPackage and the pending and
 * uploaded counters, which are mirrored into shared preferences for the UI. As listener of its
 * scanner and upload managers, the class also keeps per-category progress in mapUploadedFiles and
 * sends throttled status broadcasts.
 */
package com.obrono.Entity;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.os.StatFs;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.Log;

import com.aos.aosboxpro.R;
import com.funambol.storage.CustomExceptions;
import com.obrono.GService.BackupService;
import com.obrono.GService.UiBroadcastReceiver;
import com.obrono.Managers.BackUpManager;
import com.obrono.Managers.CacheManager;
import com.obrono.Managers.DeleteFilesManager;
import com.obrono.Managers.ExportedDataManager;
import com.obrono.Managers.G9NotificationManager;
import com.obrono.Managers.ScannerManager;
import com.obrono.Managers.UploadManager;
import com.obrono.Managers.UserManager;
import com.obrono.Utility.BackupServiceUtil;
import com.obrono.Utility.BackupSettingUtil;
import com.obrono.Utility.CacheUtil;
import com.obrono.Utility.DataBaseHandler;
import com.obrono.Utility.DataBaseHandler.TableType;
import com.obrono.Utility.DataStorage;
import com.obrono.Utility.DeviceInfoUtil;
import com.obrono.Utility.Enumeration;
import com.obrono.Utility.G9Constant;
import com.obrono.Utility.G9Log;
import com.obrono.Utility.G9SharedPreferences;
import com.obrono.Utility.G9Utility;
import com.obrono.Utility.GSUtilities;
import com.obrono.Utility.ListUtil;
import com.obrono.Utility.MediaScanner;
import com.obrono.Utility.PermissionsUtil;
import com.obrono.Utility.SharedPrefUtil;
import com.obrono.Utility.StorageUtil;
import com.obrono.Utility.UserExtensionsUtil;
import com.obrono.Utility.UserUtil;
import com.obrono.interfaces.UploadDataChangedListener;
import com.obrono.subscribtion.PurchaseCheck;
import com.obrono.timeline.BusProvider;
import com.obrono.timeline.LocationSetEvent;
import com.obrono.timeline.LocationStopEvent;
import com.stericson.RootTools.RootTools;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.commons.io.FileUtils;

/**
 * Passes itself to UploadManager, ScannerManager and ExportedDataManager as their
 * UploadDataChangedListener. Progress and status reported by those managers land in the On...
 * callbacks at the end of the class, which update DataUploading entries and send UI broadcasts.
 */
public class UploadHandler implements UploadDataChangedListener {

    public static final String UPDATE_UI_BROADCAST_ACTION = "com.aos.aosboxpro.UpdateUI";

    /**
     * Set for an app or smart-app file that has zero chunks, so the chunk loop still makes one
     * request for it; the loop clears it on its first pass.
     */
    private boolean emptyFile;
    private final String TAG = "UploadHandler";
    public UploadManager oUploadManager;
    public static boolean bterminateInstantUpload = false;
    /**
     * Tells CheckPackageFinished whether the file at nStartIndex is already inside the set just
     * sent (1) or not yet (0). That decides which pending entry it compares packages against.
     */
    public int fileIndex = 0;
    /**
     * Index of the last pending file covered by the sent set, as CheckPackageFinished works it out
     * from nStartIndex and fileIndex.
     */
    public int FileIndexPreviosAdd = 0;
    /**
     * When true, the chunk loop abandons the current file on its next pass and resets the flag.
     */
    private boolean bCancelFileUploading = false;
    private String sFileCurrentlyUploading = "";
    private UserManager oUserManager;
    private Context mContext;
    private G9SharedPreferences mSharedPreferences;
    private G9Log oG9Log;
    private G9Utility oUtility;
    private DataStorage mDataStorage;
    /**
     * Pending files in upload order, built from the store by vSortFiles. nStartIndex walks it, and
     * the package checks look one entry ahead or behind.
     */
    public ArrayList<G9File> mPendingFilesList;
    private DataBaseHandler oDBHandler;
    /**
     * Record of the package being uploaded, in the layout handleNewApp builds: app name, package
     * size, a flag that is "true" while the package is in progress and "false" once its last file
     * is done, and whether its icon was uploaded. It is written into myApps under the package
     * name.
     */
    private ArrayList<String> AppsDetails = new ArrayList<String>();
    /**
     * Maps a package name to a record in the layout above, read from and written back to
     * DataStorage. Index 2 equal to "false" marks a package that numOfAppsAndAppFiles counts as
     * uploaded.
     */
    private HashMap<String, ArrayList<String>> myApps;
    /**
     * Starts true, so the first app file opens a package. handleNewApp clears it. The main loop or
     * CheckPackageFinished sets it again when the next pending file belongs to another package or
     * the list ends.
     */
    private boolean isNewPackage = true;
    /**
     * Byte counter handed to uploadBulkOfFiles. It is set back to 0 when a package starts and
     * after each set is reported, so it covers one set of one package.
     */
    private AtomicLong currentAppUploadedSize = new AtomicLong(0);
    /**
     * Package names of the neighbouring pending files. Each is refreshed only when that neighbour
     * exists, so at the ends of the list they keep earlier values.
     */
    private String previousPckg = "";
    private String nextPckg = "";
    /**
     * Maps a package name to its size as a decimal string. Progress reporting parses it with
     * Long.parseLong, so a package missing here makes that call throw.
     */
    private HashMap<String, String> packagesSizes;
    /**
     * Sent as oldSize when UPLOADEDFILES has no earlier version of the file.
     */
    private String firstOldSize = "-1";
    /**
     * Root of the per-app data directories; CheckDeletedFiles and AllowDeleteApp append a package
     * name to it.
     */
    private final String sDataPath = "/data/data/";
    private HashMap<String, String> SmartApps_packagesSizes;
    /**
     * Pending counts count app and smart-app files once per package, so mPendingFiles is the store
     * size, minus all app files, plus the number of packages. numOfAppsAndAppFiles resets the two
     * app counters and numOfSmartAppsFiles adds to them, so they must run in that order.
     */
    private int mPendingAppsFilesCounts = 0;
    private int mPendingAppsCounts = 0;
    private int mPendingFiles = 0;
    private int mTotalUploadedFiles = 0;
    private CacheManager mCacheManager;
    /**
     * Files completed this pass. vKillUploadService shows the count in the completion
     * notification, and the expiry notifications repeat it.
     */
    private int uploadedFilesCount;
    public G9NotificationManager oNotificationManager;
    private PowerManager.WakeLock oWakeLock;
    private PermissionsUtil permissionsUtil;

    /**
     * Files collected for the current bulk set. CheckAfterUploadSet empties it after every send
     * and refills it only with files to retry.
     */
    private ArrayList<G9File> totalfilesCountToUpload;
    /**
     * Index of the pending file being handled. It is a field because CheckPackageFinished reads it
     * while a set is being checked.
     */
    private int nStartIndex = 0;
    /**
     * Attempt counters for bulk sets, each capped at five. nSetAttemptsNumber counts re-sends of
     * files that failed inside a successful request; nReqSetAttemptsNumber counts re-sends after
     * the whole request failed.
     */
    private int nSetAttemptsNumber = 1;
    private int nReqSetAttemptsNumber = 1;
    /**
     * Raised by CheckAfterUploadSet on an authentication or device error, so the main loop stops
     * before its next file; the loop resets it when it stops.
     */
    private Boolean StopBackup = false;

    /**
     * Bytes in the current set, compared against MAX_FILES_SET_SIZE_PER_CHUNK before each file is
     * added.
     */
    private long totalFilesSizeToUpload;
    /**
     * Set when a bulk set's finalization found the store empty and finished the backup, so
     * startUpload does not finalize a second time.
     */
    private boolean isSetChecked;
    /**
     * Cleared before each scan and set by vLocationReceived; waitForGettingLoaction polls it.
     */
    private boolean bIsLocationSet;

    /**
     * Record whether this pass sent app or smart-app data. doFinalizeBackup uploads the matching
     * databases and XML only then, and clears the flags.
     */
    private boolean isUploadContainingAppFile;
    private boolean isUploadContainingSmartAppFile;
    /**
     * Packages already fully uploaded, rebuilt by numOfAppsAndAppFiles and numOfSmartAppsFiles. A
     * package in these lists is not counted again in TotalUploaded when it finishes again.
     */
    private ArrayList<String> smartAppsPackagesUploaded;
    private ArrayList<String> AllpackagesUploaded;
    /**
     * Maps a smart-app package to its uploaded record; the chunk path adds an entry only after the
     * package's icon upload succeeds.
     */
    private HashMap<String, UploadedSmartApp> mapUploadedSmartApps;
    private MediaScanner mScanner;
    /**
     * Set when allowBackup refuses to run, which stops handleFinallyBackup from refreshing the
     * dashboard; vKillUploadService clears it.
     */
    private boolean bUploadSkipped;

    private ExportedDataManager oExportedDataManager;

    /**
     * Guards access to mapUploadedFiles entries; the callbacks and generateExportedFile hold its
     * read lock while they change a DataUploading.
     */
    ReadWriteLock rwl = new ReentrantReadWriteLock();
    /**
     * Per-category progress for the UI, keyed by folder type in selection order. Only types
     * selected when the map was built have entries.
     */
    private LinkedHashMap<Enumeration.FolderType, DataUploading> mapUploadedFiles;

    /**
     * Uploaded-file count per selected type for this pass. startUpload starts each at 0, and each
     * count is passed to OnUploadingCountChanged.
     */
    private HashMap<Enumeration.FolderType, Integer> mNumberOfUploadedFiles;

    /**
     * Bulk set limits: a set is sent once it holds 50 files, or once adding the next file would
     * reach 2,097,152 bytes. An app file of that size or more goes through the chunked path
     * instead.
     */
    private static final int MAX_FILES_SET_COUNT_PER_CHUNK = 50;
    private static final long MAX_FILES_SET_SIZE_PER_CHUNK = 2 * 1024 * 1024;
    /**
     * Chunk size for chunked uploads, 5,242,880 bytes; chunk i starts at offset i times this
     * value.
     */
    private static final long MAX_BUFFER_SIZE = 5 * 1024 * 1024;

    private static boolean bDoInstantUpload = false;
    /**
     * Time of the last UI broadcast, used to send at most one unforced broadcast every 300 ms.
     */
    private long lastTimeBroadcastSent = 0;

    /**
     * Builds every collaborator the pass uses and opens the DataStorage connection before any
     * store read. The wake lock is only created here; startBackUp acquires it. The progress map is
     * filled from the folder types selected at construction time.
     */
    public UploadHandler(Context _oContext) {

        mContext = _oContext;

        permissionsUtil = new PermissionsUtil(mContext);
        oUploadManager = new UploadManager(mContext, this);
        mCacheManager = CacheManager.getInstatance(mContext);

        mSharedPreferences = G9SharedPreferences.getInstance(mContext);
        oNotificationManager = new G9NotificationManager(mContext);

        mDataStorage = new DataStorage(mContext);

        oUtility = new G9Utility(mContext);

        oG9Log = new G9Log();
        oG9Log.prepareLogSession(getClass());

        PowerManager powerManager = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
        // A partial wake lock keeps the CPU running with the screen off, so chunk loops and waits
        // continue while the device sleeps.
        oWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "UploadHandler");
        oDBHandler = new DataBaseHandler(mContext, "AOSBOX_DB");

        mDataStorage.openDBConnection();

        emptyFile = false;

        uploadedFilesCount = 0;
        totalfilesCountToUpload = new ArrayList<>();

        bUploadSkipped = false;

        mScanner = new MediaScanner(mContext);

        oExportedDataManager = new ExportedDataManager(mContext, this);

        initMapUploadedFiles();

        lastTimeBroadcastSent = 0;
    }

    /**
     * Entry point of a pass. Wake lock, data selection, device migration and quota cleanup run
     * before any upload. Then queued files are sent; when nothing is queued, the scanner fills the
     * store first. The finally block runs on every path, including the early returns, so
     * dashboard, notifications, wake lock and timeline service are settled each time.
     */
    public void startBackUp() {

        try {

            oG9Log.Log(TAG + " : startBackUp : ## UserInfo ## " + oUtility.getUserInfoText());

            handleWakeLock(true);

            // Resets the successful-insert markers in storage and preferences before this pass
            // writes new entries.
            mDataStorage.vResetSuessInsert();
            mSharedPreferences.setPreferences("IsSuccessInsert", false);

            handleInsertDataSelection();

            // A failed migration ends the pass here, and the finally block still releases the wake
            // lock.
            if (!handleMultipleDevicesMigration()) {
                return;
            }

            handleQuotaExceeded();

            // False means the store was empty or a timeline scan was requested, so the
            // notification and processed flags are reset and the scanner path runs. True means
            // files were handled, or were left queued because no backup is running.
            if (!handleUploadPendingFiles()) {

                oNotificationManager.clearNotification();
                restAllIsProcessedToFalse();
                mSharedPreferences.setPreferences("LastBackupResume", 0l);

                // With no backup running, the leftover store is cleared and only the dashboard
                // schedule is refreshed.
                if (!BackupServiceUtil.isBackupRunning(mContext)) {
                    vClearUploadStore();
                    updateDashboardStatusWithNextSchedule();
                    Log.d("TimelineService", " RETURN TimelineService.isScannerIsRunning(mContext)");
                    return;
                }

                handleStartBackup();
            }
        } catch (Exception ex) {
            // Any failure, including CustomExceptions from the data selection or migration steps,
            // removes the progress notification; the finally block still runs afterwards.
            oNotificationManager.vRemoveNotification();
            oG9Log.e(TAG + " : startBackUp :", ex);
            Log.d("TimelineService", " Exception :" + ex.getMessage());
        } finally {
            handleFinallyBackup();
            vKillUploadService();
        }
    }

    /**
     * Scans for changed files into the upload store and then uploads them, unless the store stays
     * empty or this pass only runs for the timeline scanner.
     */
    private void handleStartBackup() {
        ScannerManager oScanner;

        // Reset before scanning, so the location wait below ends only for a location reported
        // during this pass.
        bIsLocationSet = false;
        oScanner = new ScannerManager(mContext, this);

        // SDNotMount makes handleFinallyBackup skip the dashboard refresh at the end of the pass.
        if (!oScanner.initializeScanner()) {
            oUploadManager.eMessage = Enumeration.ErrorMessage.SDNotMount;
            return;
        }

        oScanner.scan();
        UiBroadcastReceiver.vFillIntentData(mContext, BackupStatus.PREPARING_UPLOAD);


        HashMap<String, G9File> hmFileStore = mDataStorage.readUploadStore();
        try {
            numOfAppsAndAppFiles(hmFileStore);
            numOfSmartAppsFiles(hmFileStore);
            // Counts each app or smart-app package as one item: 10 stored entries, 6 of them app
            // files from 2 packages, give 10 - 6 + 2 = 6.
            mPendingFiles = hmFileStore.size() - mPendingAppsFilesCounts
                    + mPendingAppsCounts;

            mSharedPreferences.setPreferences("PendingFile", String.valueOf(mPendingFiles));
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if (hmFileStore.size() == 0) {
            // Posts on the event bus from the main thread through a main-looper Handler, telling
            // location listeners to stop since no file needs a location.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    BusProvider.getInstance().post(new LocationStopEvent());
                }
            });
            return;
        }

        // Waits up to 60 s in 500 ms steps, at most 120 polls, for a location, so files without
        // one can take the SMS locator coordinates.
        waitForGettingLoaction();
        //Set all media files location from SMS location coordinates
        setLocationForFiles(hmFileStore);

        // A run started for the timeline scanner stops after scanning. The first time files are
        // found, it records ScanComplete and shows the first-scan notification with the pending
        // count. It then returns without uploading.
        if (SharedPrefUtil.isStartTimelineScanner(mContext)) {
            SharedPrefUtil.setStartTimelineScanner(mContext, false);

            if (mDataStorage.getUploadStoreFilesCount() != 0) {
                int firstScanComplete = mSharedPreferences.getPreferences("FirstScanCompleteState",
                        Enumeration.FirstTimeScanState.NotSet.ordinal());
                if (firstScanComplete == Enumeration.FirstTimeScanState.NotSet.ordinal()) {
                    mSharedPreferences.setPreferences("FirstScanCompleteState",
                            Enumeration.FirstTimeScanState.ScanComplete.ordinal());
                    HandleFirstScanComplete(mSharedPreferences.getPreferences("PendingFile", ""));
                }
            }
            return;
        }

        startUpload(hmFileStore);
    }

    /**
     * Checks a permission without prompting the user.
     */
    private boolean checkPermission(PermissionsUtil.GPermissions permissions) {
        return permissionsUtil.checkPermissionWithOutRequest(permissions.getPerName());
    }


    private void setPendingFilesCounts() {
        HashMap<Integer, Integer> filesCount = mDataStorage.getPendingFilesCount();
        for (Map.Entry<Integer, Integer> entry : filesCount.entrySet()) {
            // Keys of the pending-count map are FolderType ordinals.
            Enumeration.FolderType eType = Enumeration.FolderType.values()[entry.getKey()];
            if (eType == null) {
                continue;
            }
            switch (eType) {
                case Contacts:
                    SharedPrefUtil.getContactsCount(mContext);
                    break;
                case SMS:
                    SharedPrefUtil.getMessagesCount(mContext);
                    break;
                case CallLog:
                    SharedPrefUtil.getCallLogsCount(mContext);
                    break;
                case Calendars:
                    SharedPrefUtil.getCalendarsCount(mContext);
                    break;
                case BookMark:
                    SharedPrefUtil.getBrowserCount(mContext);
                    break;
                case Photos:
                case Music:
                case Documents:
                case Video:
                    entry.getValue();
                    break;
            }
        }
    }

    /**
     * Resumes files left in the upload store by an earlier pass. Returns false for an empty store
     * or a pending timeline scan, so startBackUp scans. Returns true when it uploaded, or when no
     * backup is running, which leaves the store untouched.
     */
    private boolean handleUploadPendingFiles() {
        mSharedPreferences.setPreferences("DeleteCachedFileExceptPhoto", true);
        HashMap<String, G9File> hmFileStore = mDataStorage.readUploadStore();

        if (ListUtil.isEmpty(hmFileStore)) {
            return false;
        }

        if (!BackupServiceUtil.isBackupRunning(mContext)) {
            return true;
        }

        if (SharedPrefUtil.isStartTimelineScanner(mContext)) {
            return false;
        }

        // Moves every category that still has changes to SCANNER_STARTED with a forced broadcast
        // before the upload starts.
        OnStatusChanged(BackupStatus.SCANNER_STARTED);
        startUpload(hmFileStore);
        return true;
    }

    /**
     * A quota stop in an earlier pass set the flag. The queued uploads and the cache directory
     * files are dropped and the flag is cleared, so this pass builds a fresh store.
     */
    private void handleQuotaExceeded() {
        boolean isQuotaExceeded = SharedPrefUtil.isQuotaExceeded(mContext);
        if (!isQuotaExceeded) {
            return;
        }
        vClearUploadStore();
        deleteFilesOutsidecache();
        SharedPrefUtil.setQuotaExceeded(mContext, false);
    }

    /**
     * Sends the stored data selection with the device ID and time zone when the SendDataSelection
     * preference is on and a selection is stored. A failure throws CustomExceptions out to
     * startBackUp, which ends the pass.
     */
    private void handleInsertDataSelection() throws CustomExceptions {
        boolean needSendDataSelection = mSharedPreferences.getPreferences("SendDataSelection", true);
        if (!needSendDataSelection) {
            return;
        }

        oUserManager = new UserManager(mContext);
        oUserManager.sTimeZone = String.valueOf(GSUtilities.nGetTimeZone());

        String sDataSelection = mDataStorage.vReadUserDataSelection();
        if (GSUtilities.isNullOrEmpty(sDataSelection)) {
            return;
        }

        oUserManager.vInsertDataSelections(DeviceInfoUtil.getMainDeviceId(mContext), sDataSelection);
    }

    /**
     * The pending-file count is formatted into the title string of the forced notification.
     */
    private void HandleFirstScanComplete(String filesCount) {
        oNotificationManager.vForceShowNotification(Enumeration.NotificationType.FirstScanComplete,
                mContext.getString(R.string.firstScanCompleteText),
                String.format(mContext.getString(R.string.firstScanCompleteTitle), filesCount), true);
    }

    /**
     * Bus event handler that lets waitForGettingLoaction finish.
     */
    public void vLocationReceived(LocationSetEvent objLocation) {
        bIsLocationSet = true;
    }

    /**
     * Polls every 500 ms for up to 60 s, stopping early once a location arrives or the backup
     * service stops.
     */
    private void waitForGettingLoaction() {
        final int sleepTime = 500; // in Millis
        final int maxWaitingTime = 1000 * 60; // in Millis
        int totalWaitingTime = 0;

        while (!bIsLocationSet && totalWaitingTime < maxWaitingTime && BackupService.isServiceRunning()) {
            vWaitTime(sleepTime);
            totalWaitingTime = totalWaitingTime + sleepTime;
        }
    }

    /**
     * Gives files without a location the coordinates saved by the SMS locator, both in the
     * in-memory map and, through a path-to-coordinates map, in storage. Putting an existing key
     * back is not a structural change, so the entrySet iteration is not disturbed. Nothing happens
     * when no coordinates are saved.
     */
    private void setLocationForFiles(HashMap<String, G9File> hmFileStore) {
        String smsLocatorCoord = mSharedPreferences.getPreferences("SmsLocatorCoord", "");
        if (GSUtilities.isNullOrEmpty(smsLocatorCoord)) {
            return;
        }

        HashMap<String, String> hmResultLocation = new HashMap<>();

        for (Map.Entry<String, G9File> entry: hmFileStore.entrySet()) {
            G9File file = entry.getValue();
            String fileVirtualPath = file.getPath();
            if (GSUtilities.isNullOrEmpty(file.getLocation())) {
                file.setLocation(smsLocatorCoord);
                hmFileStore.put(entry.getKey(), file);
                hmResultLocation.put(fileVirtualPath, smsLocatorCoord);
            }
        }
        mDataStorage.setLocationForFiles(hmResultLocation);
    }

    /**
     * Turns the final eMessage of the pass into a dashboard refresh, a notification or a store
     * cleanup. The first check covers the service having stopped; the chain below then acts on the
     * error itself.
     */
    private void handleFinallyBackup() {

        if (!BackupService.isServiceRunning()) {
            oG9Log.Log(TAG + " : startBackUp :: bScannerIsRunning  = false");
            if (oUploadManager != null) {
                if (oUploadManager.eMessage != Enumeration.ErrorMessage.QuotaExceeded) {
                    updateDashboardStatusWithNextSchedule();
                }
            }
        }

        // GeneralError empties the upload store, so the next pass rescans instead of resuming.
        if ((oUploadManager != null) && (oUploadManager.eMessage == Enumeration.ErrorMessage.GeneralError)) {
            oG9Log.Log(TAG + " : startBackUp :: GeneralError");
            updateDashboardStatusWithNextSchedule();
            vClearUploadStore();
        } else if ((oUploadManager != null) && (oUploadManager.eMessage == Enumeration.ErrorMessage.NoRootAccess)) {
            oG9Log.Log(TAG + " : startBackUp :: NoRootAccess");
            updateDashboardStatusWithNextSchedule();
            oNotificationManager.vShowNotification(Enumeration.NotificationType.Upload, mContext.getString(R.string.no_access_given), mContext.getString(R.string.notification_TitleUpload), true);
        } else if ((oUploadManager != null) && (oUploadManager.eMessage == Enumeration.ErrorMessage.NetworkError)) {
            oG9Log.Log(TAG + " : startBackUp :: NetworkError");
            updateDashboardStatusWithNextSchedule();
            oNotificationManager.clearNotification(101);
        } else if ((oUploadManager != null) && (oUploadManager.eMessage == Enumeration.ErrorMessage.FileRemoved)) {
            return;
        } else {
            oG9Log.Log(TAG + " : startBackUp :: CheckQouta");
            // Other outcomes refresh the dashboard unless the account expired, the quota was hit,
            // allowBackup skipped the pass, or storage was not mounted.
            if ((oUploadManager != null)
                    && (oUploadManager.eMessage != Enumeration.ErrorMessage.AccountExpired)
                    && (oUploadManager.eMessage != Enumeration.ErrorMessage.QuotaExceeded)
                    && !bUploadSkipped) {
                if (oUploadManager.eMessage != Enumeration.ErrorMessage.SDNotMount) {
                    updateDashboardStatusWithNextSchedule();
                }
            }
        }
    }

    /**
     * Uploads the given store contents in sorted order, one file per outer-loop pass. App files
     * that fit go into bulk sets handled by GenerateXmlAndUpload; every other file is sent in 5 MB
     * chunks with retries. On success a file moves from STOREDB to UPLOADEDFILES while counters,
     * preferences and progress are updated. Exceptions become GeneralError unless caused by root
     * access or the network, and the store is finalized once empty.
     */
    private void startUpload(HashMap<String, G9File> hmFileStore) {
        try {

            if (!BackupServiceUtil.isBackupRunning(mContext)) {
                return;
            }

            // LastBackupResume holds the start time of the first attempt of an unfinished backup
            // and is kept across resumed passes. doFinalizeBackup copies it to LastBackup and
            // resets it to 0.
            if (mSharedPreferences.getPreferences("LastBackupResume", 0l) == 0) {
                mSharedPreferences.setPreferences("LastBackupResume", System.currentTimeMillis());
            }

            oG9Log.Log(TAG + " : startUpload : ## UserInfo ## " + oUtility.getUserInfoText());

            // Recounts pending items and rebuilds the uploaded-package lists that the total below
            // needs.
            numOfAppsAndAppFiles(hmFileStore);
            numOfSmartAppsFiles(hmFileStore);
            mPendingFiles = hmFileStore.size() - mPendingAppsFilesCounts
                    + mPendingAppsCounts;

            mSharedPreferences.setPreferences("PendingFile", String.valueOf(mPendingFiles));
            SharedPrefUtil.setScanningFiles(mContext, false);
            oG9Log.Log(TAG + " : startUpload : PendingFilesCount= " + hmFileStore.size());

            if (!allowBackup()) {
                bUploadSkipped = true;
                oG9Log.Log(TAG + " : startUpload : not Allowed to backup");
                return;
            }

            if (!BackupServiceUtil.isBackupRunning(mContext)) {
                return;
            }

            // **************** UploadHandler is Allowed to Backup Files ********//
            oG9Log.Log(TAG + " : authenticateUser : Start");

            oUserManager = new UserManager(mContext);
            try {
                oUserManager.authenticateUser();
				if (oUtility.isNullOrEmpty(mSharedPreferences.getPreferences("name", "")) && !oUtility.isNullOrEmpty(oUtility.GetName())) {
					oUserManager.UpdateUserName(oUtility.GetName());
				}
            } catch (Exception e) {
                // Error code 100 from authentication is recorded as NetworkError before the
                // rethrow. The outer catch keeps NetworkError, so handleFinallyBackup treats the
                // pass as a network failure.
                if (oUserManager.nErrorCode == 100) {
                    oUploadManager.eMessage = Enumeration.ErrorMessage.NetworkError;
                }
                throw e;
            }

            // Total uploaded items are the fully uploaded app packages, plus the smart-app
            // packages, plus the stored UploadedFile count, e.g. 3 + 1 + 40 = 44.
            mTotalUploadedFiles = AllpackagesUploaded.size() + smartAppsPackagesUploaded.size()
                    + Integer.valueOf(mSharedPreferences.getPreferences("UploadedFile", "0"));
            mSharedPreferences.setPreferences("UploadedApps",
                    String.valueOf(AllpackagesUploaded.size()));
            mSharedPreferences.setPreferences("TotalUploaded",
                    String.valueOf(mTotalUploadedFiles));

            // The pending list takes the map's values and the caller's map is emptied.
            mPendingFilesList = new ArrayList<G9File>(hmFileStore.values());
            hmFileStore.clear();

            String sTimeStamp = String.valueOf(GSUtilities.sGetCurrentTimeStamp());
            String sUserID = oUtility.requestGuid();
            String sDeviceID = DeviceInfoUtil.getMainDeviceId(mContext);
            String sUserPassword = mSharedPreferences.getPreferences("password", "");

            // Request settings shared with UploadManager for every request in this pass.
            // GSUtilities derives the password value from the user ID, the stored password and the
            // timestamp. Per-file keys are overwritten in place for each file and chunk.
            oUploadManager.hmUploadSettings = new HashMap<String, String>();
            oUploadManager.hmUploadSettings.put("Guid", sUserID);
            oUploadManager.hmUploadSettings.put("Password", GSUtilities.sGetUserPassword(sUserID, sUserPassword, sTimeStamp));
            oUploadManager.hmUploadSettings.put("TimeStamp", sTimeStamp);
            oUploadManager.hmUploadSettings.put("DeviceID", sDeviceID);
            oUploadManager.hmUploadSettings.put("buildNumber", "6.4.6");

            // App metadata is loaded before sorting because the chunk path, handleNewApp and the
            // finishing steps read and write these maps.
            myApps = mDataStorage.readMyApps();
            mapUploadedSmartApps = mDataStorage.mapReadSmartAppsUploadedList();
            packagesSizes = mDataStorage.readPackagesSizes();
            SmartApps_packagesSizes = mDataStorage.readSmartAppsPackagesSizes();
            // vSortFiles also deletes entries of unknown type from STOREDB and fills the
            // per-category totals.
            mPendingFilesList = vSortFiles(mPendingFilesList);

            // Only the types selected now get a counter; the success path increments these.
            mNumberOfUploadedFiles = new HashMap<>();
            for (Enumeration.FolderType eType : BackUpManager.getFolderTypeSelected(mContext)) {
                mNumberOfUploadedFiles.put(eType, 0);
            }


            // The pending notification and the UPLOADING status are shown only when there is work,
            // backup is allowed and the user is logged in.
            if ((mPendingFilesList.size() > 0) && allowBackup() && oUtility.isLoggedInUser(true)) {
                oNotificationManager.vShowNotification(Enumeration.NotificationType.Upload, mContext.getString(R.string.notification_PendingFile) + mPendingFiles, mContext.getString(R.string.notification_TitleUpload), false);
                OnStatusChanged(BackupStatus.UPLOADING);
            }

            oG9Log.Log(TAG + " : startUpload : # of File To Backup = " + mPendingFilesList.size());
            // nStartIndex is a field, so it is reset before the loop rather than declared in it.
            nStartIndex = 0;

            for (; nStartIndex < mPendingFilesList.size(); nStartIndex++) {

                // Consumes the stop request from CheckAfterUploadSet, resetting it so a later pass
                // is not affected.
                if (StopBackup) {
                    StopBackup = false;
                    break;
                }

                // Charger and storage permission are re-checked for each file because they can
                // change during a long pass. Returning here skips finalization and leaves the rest
                // queued.
                if (!BackupSettingUtil.bAllowBackupOnPluggIn(mContext)) {
                    oG9Log.Log(TAG + " : startUpload : not Allowed to backup .. !bAllowBackupOnPluggIn");
                    return;
                }

                if (!checkPermissionAtAll(PermissionsUtil.GPermissions.STORAGE_PERMISSION)) {
                    return;
                }

                oNotificationManager.vShowNotification(Enumeration.NotificationType.Upload, mContext.getString(R.string.notification_PendingFile) + mPendingFiles, mContext.getString(R.string.notification_TitleUpload), false);
                G9File mFile = mPendingFilesList.get(nStartIndex);

                boolean bIsAppFile = mFile.isAppFile();
                boolean bIsSmartAppFile = mFile.isSmartAppFile();
                if (bIsAppFile) {

                    // An app file gone from disk is dropped from the store. Unless it is the last
                    // pending file, the loop moves on; as the last one, it also closes the
                    // package's pending and uploaded counts.
                    if (!mFile.exists()) {

                        mDataStorage.vDeleteItem(mFile, TableType.STOREDB);
                        // may be in the End ( Processing ) , handle it
                        if (nStartIndex != mPendingFilesList.size() - 1) {
                            continue;
                        }
                        mSharedPreferences.setPreferences("PendingFile",
                                String.valueOf(--mPendingFiles));

                        if (!AllpackagesUploaded.contains(mFile.getPackageName())) {
                            mSharedPreferences.setPreferences("TotalUploaded",
                                    String.valueOf(++mTotalUploadedFiles));
                            int nTotalUploadedApps = Integer.valueOf(mSharedPreferences.getPreferences(
                                    "UploadedApps", "0")) + 1;
                            mSharedPreferences.setPreferences("UploadedApps",
                                    String.valueOf(nTotalUploadedApps));
                        }
                    } else {

                        // Marks the pass so the apps database is uploaded at finalization.
                        isUploadContainingAppFile = true;

                        // Handle Apps Data

                        oG9Log.Log(TAG + " : startUpload : Start : Apps Data : " + mFile.getName()
                                + " :: package Name : " + mFile.getPackageName());

                        if (nStartIndex != 0) {
                            previousPckg = mPendingFilesList.get(nStartIndex - 1).getPackageName();
                        }
                        if (nStartIndex != mPendingFilesList.size() - 1) {
                            nextPckg = mPendingFilesList.get(nStartIndex + 1).getPackageName();
                        }

                        // The first file of a package records the package as in progress and
                        // uploads its icon if needed.
                        if (isNewPackage) {
                            oG9Log.Log(TAG + " : startUpload : Start New Package :: " + mFile.getPackageName());
                            handleNewApp(mFile);
                            UiBroadcastReceiver.vFillIntentData(mContext, BackupStatus.UPLOADING, mFile.getAppName());
                        }

                        // A file joins the current set when it is the first pending file, the set
                        // is empty, or it shares the previous file's package. If it does not fit,
                        // the empty branch falls through to the flush below. For example,
                        // 2,000,000 bytes already queued plus a 150,000-byte file reaches
                        // 2,097,152, so the set is sent first.
                        if ((nStartIndex == 0) || (totalfilesCountToUpload.size() == 0)
                                || previousPckg.equals(mFile.getPackageName())) {

                            if ((totalFilesSizeToUpload + mFile.length() >= MAX_FILES_SET_SIZE_PER_CHUNK)
                                    || (totalfilesCountToUpload.size() >= MAX_FILES_SET_COUNT_PER_CHUNK)) {

                            } else {
                                oG9Log.Log(TAG + " : startUpload : Start :: package Name : " + mFile.getPackageName()
                                        + "  :: Multiple Upload :: Apps Data :: " + mFile.getName());

                                totalFilesSizeToUpload = totalFilesSizeToUpload + mFile.length();
                                totalfilesCountToUpload.add(mFile);

                                // Keeps gathering while the next pending file is from the same
                                // package; the set is sent when the package changes or the list
                                // ends.
                                if ((nStartIndex != (mPendingFilesList.size() - 1)) && mFile.getPackageName().equals(nextPckg)) {
                                    continue;
                                }

                                oG9Log.Log(TAG + " : startUpload : Finish Multiple Upload " + "Chunk '1'");
                                // fileIndex 1 means the current file is inside the set, so
                                // CheckPackageFinished compares against the next pending file.
                                fileIndex = 1;
                                GenerateXmlAndUpload();

                                currentAppUploadedSize.set(0);

                                DataUploading dataUploading = mapUploadedFiles.get(Enumeration.FolderType.Apps);
                                // Reports one more finished app and adds the whole package size
                                // from packagesSizes as uploaded bytes.
                                OnUploadingCountChanged(Enumeration.FolderType.Apps, dataUploading.getNumberOfUploadedFiles() + 1,
                                        Long.parseLong(packagesSizes.get(mFile.getPackageName())));

                                continue;
                            }
                        }

                        // A file that could not join the set flushes it first. fileIndex 0 tells
                        // CheckPackageFinished that the current file is not in the sent set.
                        if (totalfilesCountToUpload.size() > 0) {

                            oG9Log.Log(TAG + " : startUpload : Finish Multiple Upload " + "Chunk '2'");

                            fileIndex = 0;
                            GenerateXmlAndUpload();

                            // If the flushed set belonged to another package, the current file
                            // starts a new package record and progress entry.
                            if (!previousPckg.equals(mFile.getPackageName())) {

                                oG9Log.Log(TAG + " : startUpload : Start New Package '2' :: "
                                        + mFile.getPackageName());
                                handleNewApp(mFile);

                                currentAppUploadedSize.set(0);
                                DataUploading dataUploading = mapUploadedFiles.get(Enumeration.FolderType.Apps);
                                OnUploadingCountChanged(Enumeration.FolderType.Apps, dataUploading.getNumberOfUploadedFiles() + 1,
                                        Long.parseLong(packagesSizes.get(mFile.getPackageName())));
                            }

                            // After the flush the set is empty and its size 0, so the file joins a
                            // new set unless it alone reaches 2,097,152 bytes. A 3,145,728-byte
                            // app file therefore skips this block and goes through the chunked
                            // upload below.
                            if (!((totalFilesSizeToUpload + mFile.length() >= MAX_FILES_SET_SIZE_PER_CHUNK)
                                    || (totalfilesCountToUpload.size() >= MAX_FILES_SET_COUNT_PER_CHUNK))) {

                                totalFilesSizeToUpload = totalFilesSizeToUpload + mFile.length();
                                totalfilesCountToUpload.add(mFile);
                                fileIndex = 1;

                                if ((nStartIndex != (mPendingFilesList.size() - 1))
                                        && mFile.getPackageName().equals(nextPckg)) {
                                    continue;
                                }

                                oG9Log.Log(TAG + " : startUpload : Finish Multiple Upload " + "Chunk '3'");
                                GenerateXmlAndUpload();

                                currentAppUploadedSize.set(0);

                                DataUploading dataUploading = mapUploadedFiles.get(Enumeration.FolderType.Apps);
                                OnUploadingCountChanged(Enumeration.FolderType.Apps, dataUploading.getNumberOfUploadedFiles() + 1,
                                        Long.parseLong(packagesSizes.get(mFile.getPackageName())));

                                continue;
                            }
                        }
                    }
                } else {
                    // Exported data files for contacts, SMS, call log, calendars, bookmarks and
                    // settings are regenerated now, so the upload carries current data.
                    if (GSUtilities.isExportedFile(mFile.getFileVirtualPath())) {
                        mFile = generateExportedFile(mFile);
                    } else {
                        oG9Log.Log(TAG + " : startUpload : Start : Normal Data : " + mFile.getName()
                                + " " + GSUtilities.sCreateUUID());
                    }
                }

                String sFileExtension = GSUtilities.sGetFileExtension(mFile.getName());
                // A contacts export reports its entry count in ContactsCount.
                if (sFileExtension.equals("contacts")) {
                    oUploadManager.hmUploadSettings.put("ContactsCount",
                            String.valueOf(mFile.getFileCount()));
                }

                // FileName and FileSize identify the file in every chunk request that follows.
                oUploadManager.hmUploadSettings.put("FileName", mFile.getFileNameBase64());
                oUploadManager.hmUploadSettings.put("FileSize", String.valueOf(mFile.getFileLength()));

                // Resumes from the chunk count stored with the file. When all chunks were already
                // sent, the file is only removed from the store.
                long i = mFile.getChunkUploaded();
                int nRetryChunkUpload = 0;

                // IsLast is not reset at the top of each pass. Once true, it stays true for the
                // rest of this file unless the MisMatchOffset or MissingChunk branch clears it.
                boolean IsLast = false;
                boolean isCaseSensitivePath = false;
                boolean isAppFile = false;

                // An app file with zero chunks still needs one request to register it.
                if (mFile.getFileChunk() == 0 && (bIsAppFile || bIsSmartAppFile)) {
                    emptyFile = true;
                }

                if ((mFile.getChunkUploaded() == mFile.getFileChunk()) && !emptyFile) {
                    mDataStorage.vDeleteItem(mFile, TableType.STOREDB);
                    oG9Log.Log(TAG + " : " + mFile.getName() + " Removed From Upload DB ");
                } else {

                    // Runs while chunks remain, or while an empty app file is still unsent. The
                    // retrying branches move i back with i--, so the loop's i++ repeats the same
                    // chunk.
                    for (; (i < mFile.getFileChunk()) || emptyFile; i++) {

                        if (bCancelFileUploading) {
                            bCancelFileUploading = false;
                            break;
                        }

                        if (!BackupSettingUtil.bAllowBackupOnPluggIn(mContext)) {
                            oG9Log.Log(TAG + " : startUpload : not Allowed to backup .. !bAllowBackupOnPluggIn");
                            return;
                        }

                        // A lost Wi-Fi connection ends the pass with NetworkError and sets
                        // ResumeBackup so the backup is picked up again.
                        if (!bConnectionAvialable()) {
                            oUploadManager.eMessage = Enumeration.ErrorMessage.NetworkError;
                            G9SharedPreferences.getInstance(mContext).setPreferences("ResumeBackup", true);
                            oG9Log.Log(TAG + " : startUpload : not Allowed to backup .. !bConnectionAvialable");
                            return;
                        }

                        // Cleared before the first request of an empty file, so the loop
                        // afterwards runs only while chunks remain.
                        emptyFile = false;

                        oG9Log.Log(TAG + " : startUpload : Start : " + mFile.getName()
                                + " Chunk: " + String.valueOf(i) + " " + GSUtilities.sCreateUUID());

                        // restart from the first chunk when no upload id is known
                        if (GSUtilities.isNullOrEmpty(mFile.getUploadID()) && i != 0) {
                            i = -1;
                            continue;
                        }

                        // Full 5 MB chunks, with the last chunk taking the remainder. A
                        // 12,582,912-byte file with 3 chunks sends 5,242,880 bytes at i = 0 and 1,
                        // then 12,582,912 - 10,485,760 = 2,097,152 at i = 2, marked last. A
                        // zero-chunk file is sent whole as the last chunk.
                        long nChunkSize = 0;
                        if (i != (mFile.getFileChunk() - 1)) {
                            if (mFile.getFileChunk() == 0) {
                                nChunkSize = mFile.length() - (i * MAX_BUFFER_SIZE);
                                IsLast = true;
                            } else {
                                nChunkSize = MAX_BUFFER_SIZE;
                            }
                        } else {
                            nChunkSize = mFile.length() - (i * MAX_BUFFER_SIZE);
                            IsLast = true;
                        }

                        if (IsLast) {
                            oUploadManager.hmUploadSettings.put("isLast", "True");

                        } else {
                            oUploadManager.hmUploadSettings.put("isLast", "False");
                        }

                        // App and smart-app data is sent with case-sensitive paths. Each package's
                        // icon is uploaded the first time one of its files is sent, as recorded in
                        // myApps or mapUploadedSmartApps.
                        if (bIsAppFile || bIsSmartAppFile) {

                            isCaseSensitivePath = true;
                            isAppFile = true;

                            if (bIsAppFile) {
                                if ((myApps.get(mFile.getPackageName()) != null)
                                        && (myApps.get(mFile.getPackageName()).get(3).equals("false"))) {
                                    boolean bUploadPhoto = GSUtilities.vUploadAppIconToCloud(mFile.getPackageName(),
                                            mContext, mDataStorage);

                                    if (bUploadPhoto) {
                                        myApps.get(mFile.getPackageName()).add(3, "true");
                                        mDataStorage.writeMyApps(myApps);
                                    } else {
                                        oG9Log.Log(TAG
                                                + " : startUpload : Failed upload app Icon = "
                                                + mFile.getPackageName());
                                    }
                                }
                            } else if (bIsSmartAppFile) {
                                if (!mapUploadedSmartApps.containsKey(mFile.getPackageName())) {

                                    boolean bUploadPhoto = GSUtilities.vUploadSmartAppIconToCloud(
                                            mFile.getPackageName(), mContext, mDataStorage);
                                    if (bUploadPhoto) {
                                        UploadedSmartApp uploadedSmartApp = new UploadedSmartApp(
                                                mFile.getPackageName(), mFile.getAppName());
                                        uploadedSmartApp.setPackageSize(SmartApps_packagesSizes
                                                .get(mFile.getPackageName()));
                                        uploadedSmartApp.setIsPhotoUploaded(bUploadPhoto);

                                        mapUploadedSmartApps.put(mFile.getPackageName(), uploadedSmartApp);
                                        mDataStorage.vWriteSmartAppsUploadedList(mapUploadedSmartApps);
                                    } else {
                                        oG9Log.Log(TAG
                                                + " : startUpload : Failed upload smart app Icon = "
                                                + mFile.getPackageName());
                                    }

                                }

                            }

                        }

                        // Byte offset of chunk i, e.g. chunk 2 starts at 10,485,760.
                        oUploadManager.hmUploadSettings.put("ChunkOffset",
                                String.valueOf(MAX_BUFFER_SIZE * i));
                        oUploadManager.hmUploadSettings.put("ChunkSize",
                                String.valueOf(nChunkSize));

                        oUploadManager.hmUploadSettings.put("ModificationDate",
                                String.valueOf(mFile.getLastDateModified()));
                        oUploadManager.hmUploadSettings.put("CreateDate ",
                                String.valueOf(mFile.getDateCreated()));
                        oUploadManager.hmUploadSettings.put("Count",
                                String.valueOf(mFile.getFileCount()));
                        oUploadManager.hmUploadSettings.put("UploadID", mFile.getUploadID());
                        oUploadManager.hmUploadSettings.put("CaseSensitive",
                                isCaseSensitivePath ? "True" : "False");
                        oUploadManager.hmUploadSettings.put("isAppFile", isAppFile ? "True"
                                : "False");
                        // oldSize gives the server the size of the last uploaded version of this
                        // app file, or -1 when there is none.
                        if (bIsAppFile || bIsSmartAppFile) {
                            oUploadManager.hmUploadSettings.put("isSmartAppFile", bIsSmartAppFile ? "true"
                                    : "false");
                            G9File oLastVersionFile = mDataStorage.oGetFileInfoFromDBLastVersion(mFile.getFileNameBase64(),
                                    TableType.UPLOADEDFILES);
                            if (oLastVersionFile != null) {
                                oUploadManager.hmUploadSettings.put("oldSize",
                                        String.valueOf(oLastVersionFile.getFileLength()));
                            } else {
                                oUploadManager.hmUploadSettings.put("oldSize",
                                        firstOldSize);
                            }
                        }

                        oG9Log.Log(TAG + " : startUpload : " + mFile.getName() + " Chunk: " + String.valueOf(i) + " FileSize : " + String.valueOf(mFile.length()));
                        oG9Log.Log(TAG + " : startUpload : " + mFile.getName() + " Chunk: " + String.valueOf(i) + " ChunkOffset : " + String.valueOf(MAX_BUFFER_SIZE * i));
                        oG9Log.Log(TAG + " : startUpload : " + mFile.getName() + " Chunk: " + String.valueOf(i) + " ChunkSize : " + String.valueOf(nChunkSize));
                        oG9Log.Log(TAG + " : startUpload : " + mFile.getName() + " Chunk: " + String.valueOf(i) + " UploadID : " + mFile.getUploadID());

                        // App data is read with root access; without it the pass stops with
                        // NoRootAccess, which the outer catch keeps.
                        if (bIsAppFile) {
                            if (!RootTools.isAccessGiven()) {
                                oUploadManager.eMessage = Enumeration.ErrorMessage.NoRootAccess;
                                throw new CustomExceptions(Enumeration.ErrorMessage.NoRootAccess.ordinal(),
                                        "No Root Access");
                            }

                            // App files pass their package name as the ID; other files pass -1, or
                            // -2 for smart-app files.
                            oUploadManager.vUploadFileAtPath(mFile.getPackageName(), mFile.getAbsolutePath(),
                                    i, nChunkSize, mFile.length(), Enumeration.FolderType.values()[mFile.getFileType()]);
                        } else {
                            String AppID = "-1";
                            if (bIsSmartAppFile) {
                                isUploadContainingSmartAppFile = true;
                                AppID = "-2";
                            }
                            sFileCurrentlyUploading = mFile.getPath();
                            oUploadManager.vUploadFileAtPath(AppID, mFile.getAbsolutePath(), i, nChunkSize,
                                    mFile.length(), Enumeration.FolderType.values()[mFile.getFileType()]);
                        }

                        // On success the stored chunk count advances. Chunk 0 adopts the server's
                        // upload ID. Later chunks must return the same ID, or the stored progress
                        // is reset to chunk 0 with no ID and the chunk loop ends. Each store
                        // update reads the old row first, so its highlight flag survives the
                        // delete and re-add.
                        if (oUploadManager.eMessage.equals(Enumeration.ErrorMessage.Success)) {
                            if (i == 0) {
                                oG9Log.Log(TAG + " : startUpload : Success : " + mFile.getName() + " Chunk: " + String.valueOf(i));
                                mFile.setUploadID(oUploadManager.sUploadID);
                                mFile.setChunkUploaded((int) i + 1);
                                G9File oOldFile = mDataStorage.oGetFileInfoFromDB(mFile.getFileNameBase64(), TableType.STOREDB);
                                mDataStorage.vDeleteItem(mFile, TableType.STOREDB);
                                oG9Log.Log(TAG + " : startUpload : " + mFile.getName() + " Removed From Upload DB");
                                mDataStorage.vAddItem(mFile, TableType.STOREDB, oOldFile.getIsHighlited() ? 1 : 0);
                            } else {
                                if (mFile.getUploadID().equals(oUploadManager.sUploadID)) {
                                    oG9Log.Log(TAG + " : startUpload : Success : " + mFile.getName() + " Chunk: " + String.valueOf(i));
                                    mFile.setChunkUploaded((int) i + 1);
                                    G9File oOldFile = mDataStorage.oGetFileInfoFromDB(mFile.getFileNameBase64(), TableType.STOREDB);
                                    mDataStorage.vDeleteItem(mFile, TableType.STOREDB);
                                    oG9Log.Log(TAG + " : startUpload : " + mFile.getName() + " Removed From Upload DB ");
                                    mDataStorage.vAddItem(mFile, TableType.STOREDB, oOldFile.getIsHighlited() ? 1 : 0);
                                } else {
                                    oG9Log.Log(TAG + " : startUpload : ERROR FILE UPLOAD ID : " + mFile.getUploadID() + " (CURRENT) " + oUploadManager.sUploadID + " (SERVER)" + " FILE NAME : " + mFile.getName());
                                    mFile.setChunkUploaded(0);
                                    mFile.setUploadID("");
                                    G9File oOldFile = mDataStorage.oGetFileInfoFromDB(mFile.getFileNameBase64(), TableType.STOREDB);
                                    mDataStorage.vDeleteItem(mFile, TableType.STOREDB);
                                    oG9Log.Log(TAG + " : startUpload : " + mFile.getName() + " Removed From Upload DB");
                                    mDataStorage.vAddItem(mFile, TableType.STOREDB, oOldFile.getIsHighlited() ? 1 : 0);
                                    break;
                                }
                            }

                            // The server's last-chunk flag ends the file.
                            if (oUploadManager.bIsLast) {
                                break;
                            }
                            nRetryChunkUpload = 0;

                        } else if (oUploadManager.eMessage.equals(Enumeration.ErrorMessage.MissingChunk)) {

                            oG9Log.Log(TAG + " : MissingChunk : " + mFile.getName() + " Chunk: " + String.valueOf(i));


                            // The server's correct offset becomes a chunk index, rounded up by
                            // getNumberOfIteration, and nChunkSize holds that index from here. An
                            // offset of 7,340,032 gives 2, so i = 1 plus the loop's i++ resumes at
                            // chunk 2.
                            nChunkSize = getNumberOfIteration(oUploadManager.nCorrectOffset);

                            oG9Log.Log(TAG + " : Correct Offset : " + mFile.getName() + " Chunk: " + String.valueOf(nChunkSize));

                            nRetryChunkUpload++;
                            // Five offset corrections in a row give up on the file.
                            if (nRetryChunkUpload >= 5) {
                                break;
                            }

                            if (oUploadManager != null) {
                                // wait needs the object's monitor, hence the synchronized block.
                                // It pauses up to 2 s and ends early on a notify on the same
                                // object.
                                synchronized (oUploadManager) {
                                    oUploadManager.wait(1000 * 2);
                                }
                            }

                            // The corrected position is saved in the store, so a later pass also
                            // resumes there.
                            mFile.setChunkUploaded((int) nChunkSize);
                            G9File oOldFile = mDataStorage.oGetFileInfoFromDB(mFile.getFileNameBase64(), TableType.STOREDB);
                            mDataStorage.vDeleteItem(mFile, TableType.STOREDB);
                            oG9Log.Log(TAG + " : " + mFile.getName() + " Removed From Upload DB");
                            mDataStorage.vAddItem(mFile, TableType.STOREDB, oOldFile.getIsHighlited() ? 1 : 0);
                            i = nChunkSize - 1;
                            IsLast = false;
                        } else if (oUploadManager.eMessage.equals(Enumeration.ErrorMessage.MisMatchOffset)) {

                            oG9Log.Log(TAG + " : MisMatchOffset : " + mFile.getName() + " Chunk: " + String.valueOf(i));

                            nChunkSize = getNumberOfIteration(oUploadManager.nCorrectOffset);

                            oG9Log.Log(TAG + " : Correct Offset : " + mFile.getName() + " Chunk: " + String.valueOf(nChunkSize));

                            nRetryChunkUpload++;
                            if (nRetryChunkUpload >= 5) {
                                break;
                            }
                            if (oUploadManager != null) {
                                synchronized (oUploadManager) {
                                    oUploadManager.wait(1000 * 2);
                                }
                            }

                            mFile.setChunkUploaded((int) nChunkSize);
                            G9File oOldFile = mDataStorage.oGetFileInfoFromDB(mFile.getFileNameBase64(), TableType.STOREDB);
                            mDataStorage.vDeleteItem(mFile, TableType.STOREDB);
                            oG9Log.Log(TAG + " : " + mFile.getName() + " Removed From Upload DB");
                            mDataStorage.vAddItem(mFile, TableType.STOREDB, oOldFile.getIsHighlited() ? 1 : 0);
                            i = nChunkSize - 1;
                            // IsLast is reset here and in the MissingChunk branch. The size calculation can raise it but
                            // never clears it, so a value left true carries into every later
                            // chunk's isLast setting for this file.
                            IsLast = false;
                        } else if (oUploadManager.eMessage.equals(Enumeration.ErrorMessage.NetworkError)) {
                            oG9Log.Log(TAG + " : NetworkError : " + mFile.getName() + " Chunk: " + String.valueOf(i));
                            // Network errors retry the same chunk after a 2 s pause, up to five
                            // times for this file.
                            nRetryChunkUpload++;
                            if (nRetryChunkUpload >= 5) {
                                oG9Log.Log(TAG + " : Could not upload file " + mFile.getName() + " After 5 attempts reason: server 5 time respond with internal exception");
                                break;
                            }
                            i--;
                            if (oUploadManager != null) {
                                synchronized (oUploadManager) {
                                    oUploadManager.wait(1000 * 2);
                                }
                            }

                        } else if (oUploadManager.eMessage.equals(Enumeration.ErrorMessage.AuthenticationError)
                                || oUploadManager.eMessage.equals(Enumeration.ErrorMessage.NotLatestDevice)) {
                            // An authentication or device error logs the user out and stops the
                            // file; the check after the loop then ends the pass.
                            UserUtil.logout(mContext);
                            break;
                        } else if (oUploadManager.eMessage.equals(Enumeration.ErrorMessage.InternalException)) {
                            i--;
                            nRetryChunkUpload++;
                            if (nRetryChunkUpload >= 5) {
                                oG9Log.Log(TAG + " : Could not upload file " + mFile.getName() + " After 5 attempts reason: server 5 time respond with internal exception");
                                break;
                            }
                            if (oUploadManager != null) {
                                synchronized (oUploadManager) {
                                    oUploadManager.wait(1000 * 2);
                                }
                            }
                        } else if (oUploadManager.eMessage.equals(Enumeration.ErrorMessage.QuotaExceeded)) {
                            // The preference makes the next pass clear the store through
                            // handleQuotaExceeded.
                            mSharedPreferences.setPreferences("QuotaExceeded", true);
                            isQuotaExceeded();
                            break;
                        } else if (oUploadManager.eMessage.equals(Enumeration.ErrorMessage.FileNotFound)) {
                            // The server reports the file as not found, so it is dropped from the
                            // store.
                            mDataStorage.vDeleteItem(mFile, TableType.STOREDB);
                            oG9Log.Log(mFile.getName() + " Removed From Upload DB ");
                            break;
                        } else if (oUploadManager.eMessage.equals(Enumeration.ErrorMessage.NoRootAccess)) {
                            oG9Log.Log(TAG + " : No Root Access " + mFile.getAppName());
                            throw new CustomExceptions(Enumeration.ErrorMessage.NoRootAccess.ordinal(),
                                    "No Root Access Line_868");
                        } else if (oUploadManager.eMessage
                                .equals(Enumeration.ErrorMessage.AccountExpired)) {
                            oG9Log.Log(TAG
                                    + " : startUpload:: AccountExpired:: oUploadManager.eMessage = AccountExpired:: Checking subscriprion");
                            PurchaseCheck oPurchaseCheck = new PurchaseCheck(mContext);

                            if (mSharedPreferences.getPreferences("isExpired",
                                    false)) {
                                try {
                                    oG9Log.Log(TAG
                                            + " : startUpload::AccountExpired = true");
                                    oNotificationManager.vShowMemoriesNotifications(
                                            Enumeration.NotificationType.AccountExpired, uploadedFilesCount);
                                    UiBroadcastReceiver.vFillIntentData(mContext,
                                            BackupStatus.ACCOUNT_EXPIRED);
                                    break;
                                } catch (Exception ex) {
                                    oG9Log.Log(TAG
                                            + " : startUpload : AccountExpired : Exception :"
                                            + oUtility.getErrorMessage(getClass(), ex));
                                    break;
                                }
                            }
                        } else if (oUploadManager.eMessage.equals(Enumeration.ErrorMessage.ForceUpdate)) {
                            break;
                        } else {

                            oG9Log.Log(TAG + " : " + oUploadManager.eMessage + " : "
                                    + mFile.getName() + " Chunk: " + String.valueOf(i));
                            // Any other code retries the chunk up to five times, and every pass
                            // through this branch pauses 2 s.
                            if (++nRetryChunkUpload < 5) {
                                i--;
                            } else {
                                oG9Log.Log(TAG
                                        + " : Could not upload file "
                                        + mFile.getName()
                                        + " After 5 attempts reason: server 5 time respond with internal exception");
                                break;
                            }

                            if (oUploadManager.eMessage
                                    .equals(Enumeration.ErrorMessage.NullResponce)
                                    || true) {
                                if (oUploadManager != null) {
                                    synchronized (oUploadManager) {
                                        oUploadManager.wait(1000 * 2);
                                    }
                                }

                            }
                        }
                    }
                }


                // if next item has different package, make isNewPackage true; I will add the new package in
                // the next iteration.
                if (mPendingFilesList.size() != (nStartIndex + 1)) {
                    if ((mFile.getPackageName() != null)
                            && !mFile.getPackageName().equalsIgnoreCase(
                            mPendingFilesList.get(nStartIndex + 1).getPackageName())) {
                        isNewPackage = true;
                    }
                } else {
                    isNewPackage = true;
                }

                // After a failed file, authentication, device, quota and forced-update errors end
                // the pass at once. Expired account, missing root and network errors are logged
                // and also end it through the break below. Any other error drops the file from the
                // store and moves on to the next one.
                if (!oUploadManager.eMessage.equals(Enumeration.ErrorMessage.Success)) {

                    if (oUploadManager.eMessage
                            .equals(Enumeration.ErrorMessage.AuthenticationError)
                            || oUploadManager.eMessage
                            .equals(Enumeration.ErrorMessage.NotLatestDevice)) {
                        break;
                    }

                    else if (oUploadManager.eMessage
                            .equals(Enumeration.ErrorMessage.QuotaExceeded)) {
                        break;
                    }

                    else if (oUploadManager.eMessage
                            .equals(Enumeration.ErrorMessage.AccountExpired)) {
                        oG9Log.Log(TAG
                                + " : CheckPurchase ::UploadHandler::AccountExpired (2)");
                    }

                    else if (oUploadManager.eMessage
                            .equals(Enumeration.ErrorMessage.NoRootAccess)) {
                        oG9Log.Log(TAG
                                + " : Uploading Apps File ::UploadHandler::No Root Access ");
                    }

                    else if (oUploadManager.eMessage
                            .equals(Enumeration.ErrorMessage.NetworkError)) {
                        oG9Log.Log(TAG
                                + " : Uploading Apps File ::UploadHandler:: Network Error");
                    } else if (oUploadManager.eMessage.equals(Enumeration.ErrorMessage.ForceUpdate)) {
                        G9NotificationManager notificationManager = new G9NotificationManager(mContext);
                        notificationManager.clearNotification();
                        notificationManager.vShowNotification(Enumeration.NotificationType.ForceUpdate, mContext.getString(R.string.Notification_ForceUpdate_msg), mContext.getString(R.string.Notification_ForceUpdate_Title));
                        oG9Log.Log(TAG + " : Uploading Apps File : UploadHandler : Force Update");
                        break;
                    } else {
                        // Counts are written back unchanged, since the dropped file was neither
                        // uploaded nor taken off the pending count.
                        mDataStorage.vDeleteItem(mFile, TableType.STOREDB);
                        oG9Log.Log(TAG + " : " + mFile.getName() + " Removed From Upload DB (494)");
                        mSharedPreferences.setPreferences("PendingFile", String.valueOf(mPendingFiles));
                        mSharedPreferences.setPreferences("TotalUploaded", String.valueOf(mTotalUploadedFiles));
                        if (!bIsAppFile) {
                            UiBroadcastReceiver.vFillIntentData(mContext, BackupStatus.UPLOADING, mFile.getName());
                        } else {
                            UiBroadcastReceiver.vFillIntentData(mContext, BackupStatus.UPLOADING, mFile.getAppName());
                        }
                        continue;
                    }
                    break;
                } else {
                    // After a successful app file, the package is finished when this is the last
                    // pending file or the next file has another package. Its record is then marked
                    // "false" and pending drops by one; TotalUploaded and UploadedApps grow only
                    // for a package not uploaded before.
                    if (mFile.isAppFile()) {
                        oG9Log.Log(TAG
                                + " : startUpload :: Check if Package Finish or Not "
                                + mFile.getPackageName());
                        if (mPendingFilesList.size() == (nStartIndex + 1)) {
                            // update xml ( PackageName -> false ).
                            oG9Log.Log(TAG
                                    + " : startUpload :: finish package name corrupted ==> false Normal upload:: "
                                    + mFile.getPackageName());
                            AppsDetails.set(2, "false");
                            myApps.put(mFile.getPackageName(), AppsDetails);
                            mDataStorage.writeMyApps(myApps);
                            isNewPackage = true;

                            mSharedPreferences.setPreferences("PendingFile",
                                    String.valueOf(--mPendingFiles));
                            if (!AllpackagesUploaded.contains(mFile.getPackageName())) {
                                mSharedPreferences.setPreferences("TotalUploaded",
                                        String.valueOf(++mTotalUploadedFiles));
                                int nTotalUploadedApps = Integer.valueOf(mSharedPreferences
                                        .getPreferences("UploadedApps", "0")) + 1;
                                mSharedPreferences.setPreferences("UploadedApps",
                                        String.valueOf(nTotalUploadedApps));
                            }

                            oNotificationManager.vShowNotification(Enumeration.NotificationType.Upload, mContext.getString(R.string.notification_PendingFile)
                                    + mPendingFiles, mContext.getString(R.string.notification_TitleUpload), false);
                            UiBroadcastReceiver.vFillIntentData(mContext, BackupStatus.UPLOADING, mFile.getAppName());
                        } else if (mFile.getPackageName() != null
                                && !mFile.getPackageName().equalsIgnoreCase(
                                mPendingFilesList.get(nStartIndex + 1).getPackageName())) {

                            // update xml ( PackageName -> false ).
                            oG9Log.Log(TAG
                                    + " : startUpload :: finish package name corrupted ==> false Normal upload:: "
                                    + mFile.getPackageName());
                            AppsDetails.set(2, "false");
                            myApps.put(mFile.getPackageName(), AppsDetails);
                            mDataStorage.writeMyApps(myApps);
                            isNewPackage = true;

                            mSharedPreferences.setPreferences("PendingFile",
                                    String.valueOf(--mPendingFiles));
                            if (!AllpackagesUploaded.contains(mFile.getPackageName())) {
                                mSharedPreferences.setPreferences("TotalUploaded",
                                        String.valueOf(++mTotalUploadedFiles));
                                int nTotalUploadedApps = Integer.valueOf(mSharedPreferences
                                        .getPreferences("UploadedApps", "0")) + 1;
                                mSharedPreferences.setPreferences("UploadedApps",
                                        String.valueOf(nTotalUploadedApps));
                            }

                            oNotificationManager.vShowNotification(Enumeration.NotificationType.Upload, mContext.getString(R.string.notification_PendingFile)
                                    + mPendingFiles, mContext.getString(R.string.notification_TitleUpload), false);
                            UiBroadcastReceiver.vFillIntentData(mContext, BackupStatus.UPLOADING, mFile.getAppName());
                        }
                    }

                    // Smart-app packages finish the same way. The package is marked not corrupted
                    // once its last file is sent. Packages missing from mapUploadedSmartApps,
                    // as after a failed icon upload, are skipped.
                    if (bIsSmartAppFile) {
                        oG9Log.Log(TAG + " : startUpload :: Check if Smart App Package Finish or Not " + mFile.getPackageName());
                        if (nStartIndex == mPendingFilesList.size() - 1) {
                            // update xml ( PackageName -> false ).
                            oG9Log.Log(TAG + " : startUpload :: finish All files, Smart App package name corrupted ==> false Normal upload:: "
                                    + mFile.getPackageName());

                            mSharedPreferences.setPreferences("PendingFile", String.valueOf(--mPendingFiles));
                            if (!smartAppsPackagesUploaded.contains(mFile.getPackageName())) {
                                mSharedPreferences.setPreferences("TotalUploaded",
                                        String.valueOf(++mTotalUploadedFiles));
                            }

                            if (mapUploadedSmartApps.get(mFile.getPackageName()) != null) {
                                mapUploadedSmartApps.get(mFile.getPackageName())
                                        .setIsCorrupted(false);
                            }
                            mDataStorage.vWriteSmartAppsUploadedList(mapUploadedSmartApps);

                        } else if (mFile.getPackageName() != null
                                && !mFile.getPackageName().equalsIgnoreCase(
                                mPendingFilesList.get(nStartIndex + 1).getPackageName())) {

                            // update xml ( PackageName -> false ).
                            oG9Log.Log(TAG + " : startUpload :: finish Smart App package name corrupted ==> false Normal upload:: "
                                    + mFile.getPackageName());

                            mSharedPreferences.setPreferences("PendingFile", String.valueOf(--mPendingFiles));
                            if (!smartAppsPackagesUploaded.contains(mFile.getPackageName())) {
                                mSharedPreferences.setPreferences("TotalUploaded",
                                        String.valueOf(++mTotalUploadedFiles));
                            }

                            if (mapUploadedSmartApps.get(mFile.getPackageName()) != null) {
                                mapUploadedSmartApps.get(mFile.getPackageName())
                                        .setIsCorrupted(false);
                            }
                            mDataStorage.vWriteSmartAppsUploadedList(mapUploadedSmartApps);

                        }
                    }

                    // Reads the highlight flag before the row is deleted, so it can move with the
                    // file into UPLOADEDFILES.
                    G9File oOldFile = null;
                    try {
                        oOldFile = mDataStorage.oGetFileInfoFromDB(mFile.getFileNameBase64(), TableType.STOREDB);
                    } catch (Exception e1) {
                        oG9Log.Log("UploadHandler::oGetFileInfoFromDB:: Getting pending file Exception:: " + e1.getMessage());
                    }
                    int oldIsHighlighted = 0;
                    if (oOldFile != null) {
                        oG9Log.Log("UploadHandler::oGetFileInfoFromDB:: Got File:: " + oOldFile.getFileVirtualPath());
                        oldIsHighlighted = oOldFile.getIsHighlited() ? 1 : 0;
                    }

                    mDataStorage.vDeleteItem(mFile, TableType.STOREDB);
                    oG9Log.Log(TAG + " : " + mFile.getName() + " Removed From Upload DB");
                    // A completed ordinary file counts toward the completion notification and gets
                    // its backup time. An app file counts only when its package record is marked
                    // finished, and a smart-app file only when its record is not corrupted.
                    if (!(bIsAppFile || bIsSmartAppFile)
                            || ((myApps.get(mFile.getPackageName()) != null) && (myApps.get(
                                    mFile.getPackageName()).get(2).equals("false")))) {
                        uploadedFilesCount++;
                        mFile.setBackupDate(new Date().getTime());
                    }

                    if (bIsSmartAppFile) {
                        if ((mapUploadedSmartApps.get(mFile.getPackageName()) != null)
                                && !mapUploadedSmartApps.get(mFile.getPackageName()).getIsCorrupted()) {
                            uploadedFilesCount++;
                        }
                    }

                    // Media files keep one UPLOADEDFILES row per file. Exported data files are
                    // stored with their extension as the name, replacing the previous row of that
                    // kind, so one row per data kind remains. TotalUploaded grows only the first
                    // time a kind is uploaded.
                    if (bIsMediaFile(mFile)) {
                        mDataStorage.vAddItem(mFile, TableType.UPLOADEDFILES, oldIsHighlighted);
                        if (!bIsAppFile && !bIsSmartAppFile) {
                            mSharedPreferences.setPreferences("TotalUploaded",
                                    String.valueOf(++mTotalUploadedFiles));
                            mSharedPreferences.setPreferences("PendingFile",
                                    String.valueOf(--mPendingFiles));
                        }
                    } else {
                        if (!isNonMediaUploaded(mFile)) {
                            mSharedPreferences.setPreferences("TotalUploaded",
                                    String.valueOf(++mTotalUploadedFiles));
                        }
                        mSharedPreferences.setPreferences("PendingFile",
                                String.valueOf(--mPendingFiles));
                        mFile.setFileNameBase64(GSUtilities.sGetFileExtension(mFile.getName()));
                        mDataStorage.vDeleteItem(mFile, TableType.UPLOADEDFILES);
                        mDataStorage.vAddItem(mFile, TableType.UPLOADEDFILES, -99); // -99 means no highlighted
                        // Commits the export markers; for non-app files, the local exported file
                        // is then deleted.
                        vManageNonMediaFile(mFile);
                        if (!bIsAppFile) {
                            vDeletePersonalFilesAfterUpload(mFile);
                        }
                    }

                    Enumeration.FolderType eType = Enumeration.FolderType.values()[mFile.getFileType()];

                    // Exported files are left out here because generateExportedFile already set
                    // their progress.
                    if (!GSUtilities.isExportedFile(mFile.getFileVirtualPath())) {
                        mNumberOfUploadedFiles.put(eType, mNumberOfUploadedFiles.get(eType) + 1);
                        OnUploadingCountChanged(eType, mNumberOfUploadedFiles.get(eType), mFile.length());
                    }
                }
            }

            // Main Upload Finished, Finalize Backup.
            if (!isSetChecked) {
                doFinalizeBackup(false);
            }
        } catch (Exception ex) {

            // Any other failure becomes GeneralError, so handleFinallyBackup clears the store;
            // root and network errors keep their own handling.
            if ((oUploadManager != null) && (oUploadManager.eMessage != Enumeration.ErrorMessage.NoRootAccess) && (oUploadManager.eMessage != Enumeration.ErrorMessage.NetworkError)) {
                oUploadManager.eMessage = Enumeration.ErrorMessage.GeneralError;
            }

            oG9Log.Log(TAG + " : startUpload : " + oUtility.getErrorMessage(getClass(), ex));
        }
    }

    /**
     * Orders pending files: photos, videos, music and documents newest first, then one file each
     * for contacts, SMS, call log, calendars, bookmarks and settings, then smart-app and app files
     * grouped by package. If several files share one of those six types, the last one seen is
     * kept. Files of other types are deleted from the store. It also fills each category's scanned
     * count and size, or marks it NO_BACKUP_CHANGE.
     */
    private ArrayList<G9File> vSortFiles(ArrayList<G9File> hmFileStore) {
        ArrayList<G9File> arlMedia = new ArrayList<G9File>();
        ArrayList<G9File> photos = new ArrayList<G9File>();
        ArrayList<G9File> video = new ArrayList<G9File>();
        ArrayList<G9File> music = new ArrayList<G9File>();
        ArrayList<G9File> docs = new ArrayList<G9File>();
        ArrayList<G9File> appsFiles = new ArrayList<G9File>();
        ArrayList<G9File> smartAppsFiles = new ArrayList<G9File>();
        ArrayList<String> appsPackages = new ArrayList<String>();

        long videoSize = 0;
        long docsSize = 0;
        long photoSize = 0;
        long musicSize = 0;
        long smartAppSize = 0;
        long appSize = 0;

        G9File contactsFile = null, messagesFile = null, callLogFile = null, calendarsFile = null, browserFile = null, settingsFile = null;

        for (G9File mFile : hmFileStore) {
            Enumeration.FolderType eType = Enumeration.FolderType.values()[mFile.getFileType()];
            switch (eType) {
                case Contacts: {
                    contactsFile = mFile;
                    break;
                }
                case SMS: {
                    messagesFile = mFile;
                    break;
                }
                case CallLog: {
                    callLogFile = mFile;
                    break;
                }
                case Calendars: {
                    calendarsFile = mFile;
                    break;
                }
                case BookMark: {
                    browserFile = mFile;
                    break;
                }
                case Settings: {
                    settingsFile = mFile;
                    break;
                }
                case Photos: {
                    photos.add(mFile);
                    photoSize += mFile.length();
                    break;
                }
                case Music: {
                    music.add(mFile);
                    musicSize += mFile.length();
                    break;
                }
                case Documents: {
                    docs.add(mFile);
                    docsSize += mFile.length();
                    break;
                }
                case Video: {
                    video.add(mFile);
                    videoSize += mFile.length();
                    break;
                }
                case SmartApps: {
                    smartAppsFiles.add(mFile);
                    smartAppSize += mFile.length();
                    break;
                }
                case Apps: {
                    appsFiles.add(mFile);
                    appSize += mFile.length();
                    if (!appsPackages.contains(mFile.getPackageName())) {
                        appsPackages.add(mFile.getPackageName());
                    }
                    break;
                }
                default: {
                    oG9Log.Log(TAG + " : vSortFiles : File type = " + mFile.getFileType() + "File Path = " + mFile.getPath() + " , Type = " + eType);
                    mDataStorage.vDeleteItem(mFile, TableType.STOREDB);
                }
            }
        }

        // Only categories selected when mapUploadedFiles was built are updated.
        for (Enumeration.FolderType eType : mapUploadedFiles.keySet()) {
            DataUploading dataUploading = mapUploadedFiles.get(eType);
            switch (eType) {
                case Contacts: {
                    if (contactsFile == null) {
                        dataUploading.setStatus(BackupStatus.NO_BACKUP_CHANGE);
                    }
                    break;
                }
                case SMS: {
                    if (messagesFile == null) {
                        dataUploading.setStatus(BackupStatus.NO_BACKUP_CHANGE);
                    }
                    break;
                }
                case CallLog: {
                    if (callLogFile == null) {
                        dataUploading.setStatus(BackupStatus.NO_BACKUP_CHANGE);
                    }
                    break;
                }
                case Calendars: {
                    if (calendarsFile == null) {
                        dataUploading.setStatus(BackupStatus.NO_BACKUP_CHANGE);
                    }
                    break;
                }
                case BookMark: {
                    if (browserFile == null) {
                        dataUploading.setStatus(BackupStatus.NO_BACKUP_CHANGE);
                    }
                    break;
                }
                case Settings: {
                    if (settingsFile == null) {
                        dataUploading.setStatus(BackupStatus.NO_BACKUP_CHANGE);
                    }
                    break;
                }
                case Photos: {
                    if (photos.size() > 0) {
                        dataUploading.setNumberOfScannedFiles(photos.size());
                        dataUploading.setTotalCategorySize(photoSize);
                    } else {
                        dataUploading.setStatus(BackupStatus.NO_BACKUP_CHANGE);
                    }
                    break;
                }
                case Music: {
                    if (music.size() > 0) {
                        dataUploading.setNumberOfScannedFiles(music.size());
                        dataUploading.setTotalCategorySize(musicSize);
                    } else {
                        dataUploading.setStatus(BackupStatus.NO_BACKUP_CHANGE);
                    }
                    break;
                }
                case Documents: {
                    if (docs.size() > 0) {
                        dataUploading.setNumberOfScannedFiles(docs.size());
                        dataUploading.setTotalCategorySize(docsSize);
                    } else {
                        dataUploading.setStatus(BackupStatus.NO_BACKUP_CHANGE);
                    }
                    break;
                }
                case Video: {
                    if (video.size() > 0) {
                        dataUploading.setNumberOfScannedFiles(video.size());
                        dataUploading.setTotalCategorySize(videoSize);
                    } else {
                        dataUploading.setStatus(BackupStatus.NO_BACKUP_CHANGE);
                    }
                    break;
                }
                case SmartApps: {
                    if (smartAppsFiles.size() > 0) {
                        // Smart apps show as one item however many files they have.
                        dataUploading.setNumberOfScannedFiles(1);
                        dataUploading.setTotalCategorySize(smartAppSize);
                    } else {
                        dataUploading.setStatus(BackupStatus.NO_BACKUP_CHANGE);
                    }
                    break;
                }
                case Apps: {
                    if (appsFiles.size() > 0) {
                        // Apps are counted by distinct package, e.g. 5 files from 2 packages show
                        // as 2.
                        dataUploading.setNumberOfScannedFiles(appsPackages.size());
                        dataUploading.setTotalCategorySize(appSize);
                    } else {
                        dataUploading.setStatus(BackupStatus.NO_BACKUP_CHANGE);
                    }
                    break;
                }
            }
        }

        // Collections.sort is stable, so files the comparator ranks equal keep their store order.
        Collections.sort(photos, new CustomComparatorDate());
        Collections.sort(video, new CustomComparatorDate());
        Collections.sort(music, new CustomComparatorDate());
        Collections.sort(docs, new CustomComparatorDate());
        Collections.sort(appsFiles, new CustomComparatorDate());
        Collections.sort(smartAppsFiles, new CustomComparatorDate());

        arlMedia.addAll(photos);
        arlMedia.addAll(video);
        arlMedia.addAll(music);
        arlMedia.addAll(docs);

        if (contactsFile != null)
            arlMedia.add(contactsFile);

        if (messagesFile != null)
            arlMedia.add(messagesFile);

        if (callLogFile != null)
            arlMedia.add(callLogFile);

        if (calendarsFile != null)
            arlMedia.add(calendarsFile);

        if (browserFile != null)
            arlMedia.add(browserFile);

        if (settingsFile != null)
            arlMedia.add(settingsFile);

        arlMedia.addAll(smartAppsFiles);
        arlMedia.addAll(appsFiles);

        return arlMedia;
    }

    /**
     * Completes a backup only when the upload store is empty; otherwise it does nothing and the
     * rest waits for a later pass. It processes deletions, uploads the local databases, commits
     * the backup times and checks internal storage.
     */
    private void doFinalizeBackup(boolean isSetChecked) {
        if (mDataStorage.vReadUploadStoreCount() == 0) {

            mPendingFilesList.clear();
            // The parameter hides the field; only a call from a bulk set records that finalization
            // happened.
            if (isSetChecked)
                this.isSetChecked = true;

            oG9Log.Log(TAG + " : doFinalizeBackup : Start ");
            UiBroadcastReceiver.vFillIntentData(mContext, BackupStatus.BACKUP_FINISH_COMPLETE);
            oNotificationManager.vShowNotification(Enumeration.NotificationType.Upload, mContext.getString(R.string.finalizing), mContext.getString(R.string.notification_TitleUpload), false);
            // Deletion processing runs before the uploaded-files database is sent, so the sent
            // copy already lacks the rows removed there.
            CheckDeletedFiles();

            oG9Log.Log(TAG
                    + " : doFinalizeBackup : Upload Main Database ");
            mDataStorage.vUploadStoreToCloud("uploadedfile", "upload_version5.db");
            oG9Log.Log(TAG + " : doFinalizeBackup : Upload Filetypes file ");
            mDataStorage.vUploadStoreToCloud("filetypes", "filetypes.db");

            // The exported-data database is sent only after the first call log or SMS backup, and
            // both flags are then cleared.
            boolean bFirstCallLogBackup = mSharedPreferences.getPreferences("first_backup_CallLog", false);
            boolean bFirstSMSBackup = mSharedPreferences.getPreferences("first_backup_sms", false);
            if (bFirstCallLogBackup || bFirstSMSBackup) {
                oG9Log.Log(TAG
                        + " : doFinalizeBackup : Upload ExportedFiles Database");
                mDataStorage.vUploadStoreToCloud("GCloudDB_ExportedData",
                        "dataexported.db");
                mSharedPreferences.setPreferences("first_backup_CallLog", false);
                mSharedPreferences.setPreferences("first_backup_sms", false);
            }
            // Runs on its own thread, so finalization continues without waiting for the difference
            // files.
            vUploadFilesDifference();
            mDataStorage.vUploadContactsInfo();

            // Cache directory files are removed after the databases have been sent.
            deleteFilesOutsidecache();

            if (isUploadContainingAppFile) {
                oG9Log.Log(TAG + " : doFinalizeBackup : Upload Apps Database ");
                mDataStorage.vUploadStoreToCloud("myapps", "myapps.db");
                mDataStorage.vUploadMyAppsXMLToCloud("myapps.xml");
                isUploadContainingAppFile = false;
            }
            if (isUploadContainingSmartAppFile) {
                oG9Log.Log(TAG + " : doFinalizeBackup : Upload Smart Apps Database ");
                mDataStorage.vUploadStoreToCloud("smartappsuploaded", "smtartapps.db");
                mDataStorage.vUploadStoreToCloud("smartappsselected", "selectedsmtartapps.db");
                mDataStorage.vUploadSmartAppsXMLToCloud("smartapps.xml");
                isUploadContainingSmartAppFile = false;
            }

            // LastBackup gets the pass start kept in LastBackupResume, or the current time when
            // none is stored.
            mSharedPreferences.setPreferences("LastBackup", mSharedPreferences.getPreferences("LastBackupResume",
                    System.currentTimeMillis()));
            mSharedPreferences.setPreferences("LastBackupComplete", System.currentTimeMillis());
            mSharedPreferences.setPreferences("LastBackupResume", 0l);

            mSharedPreferences.setPreferences("server_database_corrupted", false);

            if ((oUploadManager != null) && (oUploadManager.eMessage != Enumeration.ErrorMessage.AccountExpired)
                    && (oUploadManager.eMessage != Enumeration.ErrorMessage.QuotaExceeded)
                    && (oUploadManager.eMessage != Enumeration.ErrorMessage.SDNotMount)) {
                updateDashboardStatusWithNextSchedule();
            }

            CheckAlmostFullInternalStorage();

            oG9Log.Log(TAG + " : doFinalizeBackup : End ");
        }
    }


    /**
     * Uploads each changed path reported by storage on a background thread with its own DB
     * connection. A failing path is logged and skipped, and the cache data is rescanned
     * afterwards.
     */
    private void vUploadFilesDifference() {
        new Thread() {
            public void run() {
                mDataStorage.openDBConnection();
                for (String path : mDataStorage.getDifferentFiles()) {
                    try {
                        mDataStorage.vUploadDifferenceFiles(path);
                        mDataStorage.setFileBackItemUploaded(path);
                    } catch (Exception e) {
                        oG9Log.Log(TAG + " : vUploadFilesDifference " + e.getMessage());
                    }
                }
                mCacheManager.reScanFolderData();
            }
        }.start();
    }

    /**
     * Deletes the plain files directly inside the cache directory; a null extension filter matches
     * every file and recursion is off, so subdirectories stay.
     */
    private void deleteFilesOutsidecache() {
        List<File> filesOutsidecache = (List<File>) FileUtils.listFiles(new File(CacheUtil.getCacheDirectory()), null, false);
        for (File file : filesOutsidecache) {
            file.delete();
        }
    }

    /**
     * Walks every row of the database cursor. It deletes old local photos and videos when
     * automatic cleanup applies, collects rows flagged PendingDeleted for deletion on the server,
     * and collects app files of checked, installed apps. It then asks the server to delete them,
     * updates storage from the responses, and retries deletions cached for other devices. Errors
     * are logged and end the check.
     */
    private void CheckDeletedFiles() {

        try {
            oG9Log.Log(TAG + " : AppData :: Checking deleted files ");
            DeleteFilesManager oDeleteFilesManager = new DeleteFilesManager(mContext);

            HashMap<String, ArrayList<FileInfo>> hmReadMulipleDeviceDeleteCacheFile;

            HashMap<String, String> myinstalledapps = mDataStorage.readCheckedApps();
            Cursor cursor = null;
            boolean bdeleted = false;

            boolean bAutoDeletePhotos = oDeleteFilesManager.bShouldDeleteFromLocalPath();
            int autoDeletionTimePeriod = oUtility.getCleanUpMyAndroidPeriod();
            try {
                // Without a cursor the row walk is skipped, but the cached deletions for other
                // devices still run.
                cursor = mDataStorage.vGetDataBaseCursor();
            } catch (CustomExceptions e) {
                // no cursor, nothing to check locally
            }
            G9File file = null;

            boolean backupPhotos = SharedPrefUtil.isBackupPhoto(mContext);
            boolean backupVideos = SharedPrefUtil.isBackupVideo(mContext);

            ArrayList<String> listOfDeletedAutoDeleteFromLocal = new ArrayList<String>();
            try {
            if (cursor != null) {
                // On an empty cursor the body still runs once. getFileFromCursor then returns
                // null, and continue jumps to the moveToNext test, which ends the loop.
                cursor.moveToFirst();
                do {
                    file = getFileFromCursor(cursor);


                    if (file == null) {
                        continue;
                    }

                    // Automatic cleanup only touches photos and videos of categories the user
                    // backs up.
                    if ((!file.isAppFile()) && (!file.isSmartAppFile()) && bAutoDeletePhotos) {
                        if ((file.getFileType() == Enumeration.FolderType.Photos.ordinal()) ||
                                (file.getFileType() == Enumeration.FolderType.Video.ordinal())) {

                            if ((backupPhotos == false) && (file.getFileType() == Enumeration.FolderType.Photos.ordinal())) {
                                continue;
                            }

                            if ((backupVideos == false) && (file.getFileType() == Enumeration.FolderType.Video.ordinal())) {
                                continue;
                            }

                            // Age in days. A file modified 45 days ago gives 45 and is deleted
                            // when the cleanup period is 30; the absolute value makes future dates
                            // count the same way.
                            long diff = System.currentTimeMillis() - Long.parseLong(file.getLastDateModified());

                            if (Math.abs((float) diff / (1000 * 60 * 60 * 24)) > autoDeletionTimePeriod) {
                                if (file.exists()) {
                                    try {
                                        oG9Log.Log(TAG + " : TRY Delete the photo from physical location   path :  " + file.getAbsolutePath() + "ModDate : " + file.getLastDateModified());
                                        // bdeleted becomes true once any delete succeeds and then
                                        // stays true. The path is listed even if the delete
                                        // failed.
                                        if (!bdeleted) {
                                            bdeleted = file.delete();
                                        } else {
                                            file.delete();
                                        }
                                        listOfDeletedAutoDeleteFromLocal.add(file.getPath());
                                        oG9Log.Log(TAG + " : SUCCESS Delete the photo from physical location   path :  " + file.getAbsolutePath() + "ModDate : " + file.getLastDateModified());
                                    } catch (Exception ex) {
                                        oG9Log.Log(TAG + " : Delete the photo from physical location  Exception .....  path :  " + file.getAbsolutePath() + "ModDate : " + file.getLastDateModified());
                                    }
                                }
                            }
                        }
                    }

                    // Multiple Device Delete
                    if (file.getFileFlags() == Enumeration.FileFlags.PendingDeleted.ordinal()) {
                        // Rows flagged PendingDeleted are queued for the server with the path
                        // decoded from the Base64 name, minus its first character.
                        FileInfo oFileInfo = new FileInfo();
                        String sFilePath = GSUtilities.sDecodeBase64(file.getFileNameBase64()).substring(1);
                        oFileInfo.setFilePath(sFilePath);
                        oFileInfo.getFilePathBase64();
                        oFileInfo.setLastDateModified(Long.parseLong(file.getLastDateModified()));
                        long length = file.getFileLength();
                        oFileInfo.setFileSize(length);
                        oFileInfo.setIsFolder(false);
                        oFileInfo.setPackageName("-1");
                        oFileInfo.setDeviceId(file.getDeviceId());
                        oDeleteFilesManager.alFileInfo.add(oFileInfo);
                    }

                    String packageName = file.getPackageName();
                    boolean bExistFlage = file.getIsProcessed();
                    // An app file is queued when it is not processed, has a package name other
                    // than -1 whose data directory exists, the app is among the checked apps, and
                    // that directory holds more than one entry.
                    if (!bExistFlage && packageName != null && !packageName.equals("-1")
                            && new File(sDataPath + packageName).exists()
                            && myinstalledapps.containsKey(packageName)
                            && AllowDeleteApp(file.getPackageName())) {

                        // The Base64 name is rebuilt from the virtual path without its first
                        // character for the delete request.
                        String strNewNameFileDecoded = GSUtilities.sEncBase64(file.getFileVirtualPath().substring(1));
                        file.setFileNameBase64(strNewNameFileDecoded);
                        oDeleteFilesManager.alFileInfoApp.add(file);
                    }
                } while (cursor.moveToNext());

            }
            } finally {
                GSUtilities.closeRes(cursor);
            }

            // After local deletions, the first-cleanup notification is shown once, the MediaStore
            // rows of deleted images and videos are removed, and the paths are rescanned. Failures
            // for a single path are ignored.
            if (bdeleted) {

                if (!mSharedPreferences.getPreferences("isFirstCleanupDone", false)) {
                    oNotificationManager.vForceShowNotification(Enumeration.NotificationType.FirstCleanUpComplete,
                            mContext.getString(R.string.cmaFirstTimeNotificationText),
                            mContext.getString(R.string.cmaFirstTimeNotificationTitle), true);
                    mSharedPreferences.setPreferences("isFirstCleanupDone", true);
                }

                for (String filePath : listOfDeletedAutoDeleteFromLocal
                        ) {
                    try {
                        String fileExtension = GSUtilities.sGetFileExtension(filePath);

                        if (UserExtensionsUtil.getImageExtensions(mContext).contains(fileExtension.toLowerCase(Locale.ROOT))) {
                            long id = getMediaItemIdFromProvider(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, mContext, filePath);
                            if (id != -1) {
                                Uri fileUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + id);
                                mContext.getContentResolver().delete(fileUri, null, null);
                            }
                        }

                        if (UserExtensionsUtil.getVideoExtensions(mContext).contains(fileExtension.toLowerCase(Locale.ROOT))) {
                            long id = getMediaItemIdFromProvider(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, mContext, filePath);
                            if (id != -1) {
                                Uri fileUri = Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "" + id);
                                mContext.getContentResolver().delete(fileUri, null, null);
                            }
                        }
                    } catch (Exception ex) {
                    }
                }

                mScanner.scan(listOfDeletedAutoDeleteFromLocal);
            }

            if (oDeleteFilesManager.alFileInfoApp.isEmpty()
                    && oDeleteFilesManager.alFileInfo.isEmpty()) {
                // nothing to delete on the server
            } else {
                oDeleteFilesManager.vDeleteFiles();
                switch (oDeleteFilesManager.enumDeleteFiles) {
                    case Success:
                        for (G9File fileInfo : oDeleteFilesManager.alFileInfoApp) {
                            oG9Log.Log(TAG + " :: AppData :: Checking deleted files :: " + fileInfo.getPath() + " was deleted");
                            // The Base64 name is rebuilt from the full virtual path before the row
                            // is deleted from UPLOADEDFILES.
                            String fileNameBase64 = GSUtilities.sEncBase64(fileInfo.getFileVirtualPath());
                            fileInfo.setFileNameBase64(fileNameBase64);
                            // Delete response 0 or 1000 is taken as removed on the server.
                            if ((fileInfo.getDeleteResponse() == 0) || (fileInfo.getDeleteResponse() == 1000)) {
                                mDataStorage.vDeleteItem(fileInfo, TableType.UPLOADEDFILES);
                            }
                        }

                        for (FileInfo mFileInfoItem : oDeleteFilesManager.alFileInfo) {
                            oG9Log.Log(TAG
                                    + " :: Checking deleted files :: " + mFileInfoItem.getFilePath() + " was deleted");
                            if ((mFileInfoItem.getDeleteResponse() == 0) || (mFileInfoItem.getDeleteResponse() == 1000)) {
                                mDataStorage.nUpdateDeletedItem(mFileInfoItem.getDeviceId(), mFileInfoItem, Enumeration.FileFlags.Deleted, TableType.UPLOADEDFILES,false);
                            }
                        }
                        break;

                    default:
                        break;
                }
            }

            // Handle Multiple Device Deleted files ---------------------

            hmReadMulipleDeviceDeleteCacheFile = mDataStorage.vReadMulipleDeviceDeleteCacheFile();

            // Deletions cached for each other device are retried with that device's ID.
            for (String referDeviceID : hmReadMulipleDeviceDeleteCacheFile.keySet()) {
                if (referDeviceID == null)
                    continue;

                try {
                    ArrayList<FileInfo> list = hmReadMulipleDeviceDeleteCacheFile.get(referDeviceID);
                    if (list.size() > 0) {
                        DeleteFilesManager deleteFileManager = new DeleteFilesManager(mContext);
                        deleteFileManager.alFileInfo.addAll(list);

                        deleteFileManager.sDeviceID = referDeviceID;
                        deleteFileManager.sCurruntDeviceID = referDeviceID;
                        deleteFileManager.vDeleteFiles();

                        switch (deleteFileManager.enumDeleteFiles) {
                            case Success: {
                                boolean isFileCacheClean = true;
                                for (int i = 0; i < deleteFileManager.alFileInfo.size(); i++) {
                                    if ((deleteFileManager.alFileInfo.get(i)
                                            .getDeleteResponse() == 0)
                                            || (deleteFileManager.alFileInfo
                                            .get(i).getDeleteResponse() == 1000)) {

                                        oG9Log.Log(TAG +
                                                " : Checking deleted files :: " + deleteFileManager.alFileInfo.get(i).getFilePath() + " was deleted");
                                        // Removal is from the cached list, not from alFileInfo, so
                                        // the index loop is not shifted.
                                        list.remove(deleteFileManager.alFileInfo.get(i));
                                    } else {
                                        isFileCacheClean = false;
                                    }
                                }

                                // The device entry is emptied only when every file was deleted;
                                // otherwise the failed ones remain in the list for the next pass.
                                if (isFileCacheClean) {
                                    hmReadMulipleDeviceDeleteCacheFile
                                            .get(referDeviceID).clear();
                                }
                                break;

                            } // Success

                            default:
                                break;

                        }

                    }
                } catch (Exception ex) {
                    // skip this device
                }
            }
            // The whole cache is written back, including the emptied or trimmed lists.
            mDataStorage.vWriteMulipleDeviceDeleteCacheFile(hmReadMulipleDeviceDeleteCacheFile);

        } catch (Exception ex) {
            oG9Log.Log(TAG + " : AppData :: Checking deleted files :: " + ex.getMessage());
        }
    }

    /**
     * Maps one row by fixed column positions. A missing or unparsable value stops the filling and
     * is logged, returning a partly filled file, or null if creating it failed.
     */
    private G9File getFileFromCursor(Cursor cursor) {
        String FileName = "";
        G9File file = null;
        try {
            FileName = cursor.getString(2);
            String sFileNameBase64 = cursor.getString(0);
            file = new G9File(FileName);
            file.setChunkUploaded(Integer.parseInt(cursor.getString(1)));
            file.setFileNameBase64(sFileNameBase64);
            file.setFileVirtualPath(cursor.getString(15));
            file.setFileChunk(Integer.parseInt(cursor.getString(3)));
            file.setFileCount(Integer.parseInt(cursor.getString(4)));
            file.setUploadID(cursor.getString(5));
            file.setLastDateModified(cursor.getString(6));
            file.setFileMD5(cursor.getString(8));
            file.setFileLength(Long.parseLong(cursor.getString(9)));
            file.setAppName(cursor.getString(10));
            file.setPackageName(cursor.getString(11));
            file.setIsProcessed(Boolean.parseBoolean(cursor.getString(12)));
            file.setIsFolder(Boolean.parseBoolean(cursor.getString(13)));
            file.setBackupDate(Long.valueOf(cursor.getString(16)));
            file.setFileType(Integer.parseInt(cursor.getString(17)));
            file.setFileFlags(Integer.parseInt(cursor.getString(19)));
            file.setDateCreated(Long.valueOf(cursor.getString(20)));
            file.setDuration(Long.valueOf(cursor.getString(21)));
            file.setIsCamera(cursor.getInt(22) == 1 ? true : false);
            file.setLocation(cursor.getString(23));
            file.setIsHighlited(cursor.getInt(24) == 1 ? true : false);
            file.setDeviceId(cursor.getString(25));
            if (G9Constant.arlNonMediaType.contains(sFileNameBase64)) {
                String lastModDate = cursor.getString(6);
            }
        } catch (Exception ex) {
            oG9Log.Log("DataBaseHandler::lstGetAllFiles:: Ex:" + ex.getMessage());
            oG9Log.Log("DataBaseHandler::FileName::" + FileName);
        }
        return file;
    }

    /**
     * Looks up the MediaStore _ID of the row whose DATA column equals the path; returns -1 when
     * there is no match, no cursor, or any error.
     */
    private long getMediaItemIdFromProvider(Uri uri, Context context, String fileRealPath) {
        try {
            String[] columns = {MediaStore.Files.FileColumns._ID,
                    MediaStore.Files.FileColumns.DATA};
            String selection = MediaStore.Files.FileColumns.DATA + "=?";
            String[] selectionArgs = new String[]{fileRealPath};
            long result = -1;

            Cursor cursor = context.getContentResolver().query(uri, columns, selection, selectionArgs, null);

            if (cursor == null) {
                return -1;
            }

            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                result = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns._ID));
            }

            cursor.close();
            cursor = null;

            return result;
        } catch (Exception ex) {
            return -1;
        }
    }


    public void restAllIsProcessedToFalse() {
        oG9Log.Log(TAG + " : restAllIsProcessedToFalse :: start");
        mDataStorage.vResetAllProcessdToFalse();
    }

    /**
     * Ends a pass. The completion notification appears only if files were uploaded and nothing is
     * left queued. The wake lock is released and the field cleared, so later handleWakeLock calls
     * return at once; then the timeline service is stopped.
     */
    public void vKillUploadService() {

        bUploadSkipped = false;

        if (uploadedFilesCount > 0) {
            if (mDataStorage.vReadUploadStoreCount() == 0) {
                oNotificationManager.vShowMemoriesNotifications(Enumeration.NotificationType.UploadCompleted, uploadedFilesCount);
            }
        }

        handleWakeLock(false);
        oWakeLock = null;

        BackupServiceUtil.stopTimelineService(mContext);
    }

    public void vClearUploadStore() {
        mDataStorage.cleanUploadStore();
    }

    /**
     * Turns a byte offset into a chunk count, rounding up: 10,485,760 gives exactly 2, and
     * 7,340,032 gives 1 + 1 = 2.
     */
    private int getNumberOfIteration(long nCorrectOffse) {
        long nIterationNumber = nCorrectOffse;
        return ((nIterationNumber % MAX_BUFFER_SIZE) == 0) ? (int) (nCorrectOffse / MAX_BUFFER_SIZE)
                : ((int) (nCorrectOffse / MAX_BUFFER_SIZE)) + 1;
    }

    /**
     * Removes the local copy of an uploaded exported file.
     */
    private void vDeletePersonalFilesAfterUpload(File mFile) {

        if (mFile.exists()) {
            mFile.delete();
        }
    }

    /**
     * Backup may proceed when the Wi-Fi setting checked by BackupSettingUtil allows it.
     */
    private boolean bConnectionAvialable() {
        return BackupSettingUtil.bAllowBackupOnWifi(mContext);
    }

    /**
     * Closes the streams and connection UploadManager keeps in static fields, breaking off the
     * request that uses them; failures are logged.
     */
    public void killConnection() {
        try {
            GSUtilities.closeRes(UploadManager.oInputStream);
            GSUtilities.closeRes(UploadManager.oOutputStream);
            if (UploadManager.connection != null) {
                UploadManager.connection.disconnect();
            }
        } catch (Exception ex) {
            oG9Log.Log(TAG + " : killConnection : " + ex.toString());
        }
    }

    /**
     * Percent of nChunkSize with the division done on longs before rounding: 3 of 8 gives 300 / 8
     * = 37. A zero nChunkSize throws ArithmeticException.
     */
    private float getFilePercentage(long nChunkSize, long totalUploaded) {
        return Math.round((totalUploaded * 100) / nChunkSize);
    }

    /**
     * Runs after an exported data file is uploaded. The values held as temporary during export
     * (contacts version, message dates, call log last ID), or the file's checksum, become the
     * committed ones, and the export time for that kind is recorded.
     */
    private void vManageNonMediaFile(G9File file) {
        String extention = GSUtilities.sGetFileExtension(file.getName());
        if (extention.equals("contacts")) {
            // update version
            mDataStorage.vWriteContatcsVersions(mDataStorage.sReadTempContatcsVersions());

            // update checksum
            mDataStorage.vWriteMD5FileChecksum(file.getFileMD5());
            oUtility.SetExportingContactTime();
        } else if (extention.equals("messages") || extention.equals("jsonmessages")) {
            mDataStorage.vWriteMessagesDates(mDataStorage.sReadTempMessagesDates());
            oUtility.SetExportingSMSTime();
        } else if (extention.equals("calendars")) {
            mSharedPreferences.setPreferences("CalendarsChanged", false);
            oUtility.SetExportingCalendarTime();
        } else if (extention.equals("bookmarks")) {
            mSharedPreferences.setPreferences("BookMarkChanged", false);
            oUtility.SetExportingBookmarksTime();
        } else if (extention.equals("settings")) {
            mDataStorage.vWriteSettingsMD5FileChecksum(file.getFileMD5());
            oUtility.SetExportingSettingsTime();
        } else if (extention.equals("calllog") || extention.equals("jsoncalllog")) {
            mDataStorage.vWriteCallLogLastID(mDataStorage.sReadTempCallLogLastID());
            oUtility.SetExportingCallLogsTime();
        }
    }

    /**
     * True only for a data-kind extension that already has a row in UPLOADEDFILES; media files
     * give false.
     */
    private boolean isNonMediaUploaded(G9File mFile) {
        String sFileExtension = GSUtilities.sGetFileExtension(mFile.getName());
        return G9Constant.arlNonMediaType.contains(sFileExtension) ?
                ((mDataStorage.oGetFileInfoFromDB(sFileExtension, TableType.UPLOADEDFILES)) != null) : false;
    }

    /**
     * Anything whose extension is not a known data kind counts as media.
     */
    private boolean bIsMediaFile(File mFile) {
        String sFileExtension = GSUtilities.sGetFileExtension(mFile.getName());
        return !G9Constant.arlNonMediaType.contains(sFileExtension);
    }

    /**
     * Resets the app counters, then counts app files and distinct packages: 3 files of one package
     * and 2 of another give 2 packages and 5 files. It also rebuilds AllpackagesUploaded from the
     * stored app records whose in-progress flag is "false".
     */
    public void numOfAppsAndAppFiles(HashMap<String, G9File> hmMediaStore) {
        mPendingAppsCounts = 0;
        mPendingAppsFilesCounts = 0;
        // get Pending Files Counts
        ArrayList<String> pendingAppNames = new ArrayList<String>();

        Object[] pendingAppsFile = hmMediaStore.keySet().toArray();
        for (int i = 0; i < pendingAppsFile.length; i++) {
            if (hmMediaStore.get(pendingAppsFile[i]).isAppFile()) {
                if (!pendingAppNames.contains(hmMediaStore.get(pendingAppsFile[i]).getPackageName())) {
                    pendingAppNames.add(hmMediaStore.get(pendingAppsFile[i]).getPackageName());
                    mPendingAppsCounts++;
                }
                mPendingAppsFilesCounts++;
            }
        }

        AllpackagesUploaded = new ArrayList<String>();
        HashMap<String, ArrayList<String>> hmMyApps_Local = mDataStorage.readMyApps();
        Set<String> uploadedAppNames = hmMyApps_Local.keySet();

        for (String uploadedApp : uploadedAppNames) {
            ArrayList<String> subMyApp = hmMyApps_Local.get(uploadedApp);
            if (subMyApp.get(2).equalsIgnoreCase("false")) {
                AllpackagesUploaded.add(uploadedApp);
            }
        }
    }

    /**
     * Adds smart-app files and packages to the counters without resetting them, so it must follow
     * numOfAppsAndAppFiles. It rebuilds smartAppsPackagesUploaded from records not marked
     * corrupted.
     */
    public void numOfSmartAppsFiles(HashMap<String, G9File> hmMediaStore) {
        // get Pending Files Counts
        ArrayList<String> pendingSmartAppsNames = new ArrayList<String>();

        Object[] pendingSmartAppsFiles = hmMediaStore.keySet().toArray();
        for (int i = 0; i < pendingSmartAppsFiles.length; i++) {
            if (hmMediaStore.get(pendingSmartAppsFiles[i]).isSmartAppFile()) {
                if (!pendingSmartAppsNames.contains(hmMediaStore.get(
                        pendingSmartAppsFiles[i]).getPackageName())) {
                    pendingSmartAppsNames.add(hmMediaStore.get(pendingSmartAppsFiles[i])
                            .getPackageName());
                    mPendingAppsCounts++;
                }
                mPendingAppsFilesCounts++;
            }
        }
        smartAppsPackagesUploaded = new ArrayList<String>();
        HashMap<String, UploadedSmartApp> hmMyApps_Local = mDataStorage.mapReadSmartAppsUploadedList();
        Set<String> uploadedSmartAppsNames = hmMyApps_Local.keySet();
        for (String uploadedSmartApp : uploadedSmartAppsNames) {
            UploadedSmartApp upldatedSmartApp = hmMyApps_Local.get(uploadedSmartApp);
            if (!upldatedSmartApp.getIsCorrupted()) {
                smartAppsPackagesUploaded.add(uploadedSmartApp);
            }
        }
    }

    /**
     * True when the app's data directory lists more than one entry.
     */
    public boolean AllowDeleteApp(String packageName) {
        File file = new File(sDataPath + packageName);
        return (file.listFiles().length > 1);
    }

    /**
     * Sends the current set in one request, with each file's last uploaded size or -1, then lets
     * CheckAfterUploadSet handle the result. Retries call back into this method, so the
     * five-attempt counters bound the nesting depth.
     */
    public void GenerateXmlAndUpload() {

        String[] xmlOldSizes = new String[totalfilesCountToUpload.size()];
        for (int i = 0; i < totalfilesCountToUpload.size(); i++) {
            G9File thisFile = totalfilesCountToUpload.get(i);
            G9File prevFile = mDataStorage.oGetFileInfoFromDBLastVersion(thisFile.getFileNameBase64(),
                    TableType.UPLOADEDFILES);
            xmlOldSizes[i] = (prevFile != null) ? String.valueOf(prevFile.getFileLength()) : firstOldSize;
        }

        oUploadManager.uploadBulkOfFiles(totalfilesCountToUpload, xmlOldSizes, currentAppUploadedSize);
        CheckAfterUploadSet();
    }

    /**
     * Applies the result of a bulk request. On a successful request, each file's code decides
     * whether it moves to UPLOADEDFILES, is dropped, is queued for a retry, or stops the pass. A
     * request that failed with a network or internal error is resent up to five times. The set is
     * then cleared, failed files are resent up to five times, and finalization is attempted.
     */
    private void CheckAfterUploadSet() {
        G9File mFile;
        ArrayList<G9File> failedUploadFiles = new ArrayList<G9File>();
        int nCheckAfterSizeUpload = totalfilesCountToUpload.size();
        try {
            if (oUploadManager == null) {
                oG9Log.Log(TAG + " : oUploadManager is Null backed up stopped ");
                throw new Exception("oUploadManager is Null");
            }

            if (oUploadManager.eMessage.equals(Enumeration.ErrorMessage.Success)) {
                nReqSetAttemptsNumber = 1;
                for (int i = 0; i < nCheckAfterSizeUpload; i++) {
                    mFile = totalfilesCountToUpload.get(i);

                    // a file missing from the server response is treated as -1000
                    int FileErrorCode = -1000;
                    String CheckErrorCode = oUploadManager.filesErrorCodeMap.get(mFile.getFileNameBase64());
                    if (!GSUtilities.isNullOrEmpty(CheckErrorCode))
                        FileErrorCode = Integer.valueOf(CheckErrorCode);
                    Enumeration.ErrorMessage FileEMessage = CheckErrorMessage(FileErrorCode);
                    oG9Log.Log(TAG + " : CheckAfterUploadSet: FileName" + mFile.getAbsolutePath() + "  ErrorCode:  " + FileErrorCode);

                    if (FileEMessage.equals(Enumeration.ErrorMessage.Success)) {
                        // The last file of the set triggers the package-finished check.
                        if (i == totalfilesCountToUpload.size() - 1) {
                            CheckPackageFinished(mFile.getPackageName(), mFile.getAppName());
                        }

                        mDataStorage.vDeleteItem(mFile, TableType.STOREDB);
                        oG9Log.Log((TAG + " : CheckAfterUploadSet : " + mFile.getName() + " Removed From Upload DB (393)"));

                        // A file counts toward the completion count only when its package is
                        // already marked finished.
                        if ((myApps.get(mFile.getPackageName()) != null) && myApps.get(mFile.getPackageName()).get(2).equals("false")) {
                            uploadedFilesCount++;
                            mFile.setBackupDate(new Date().getTime());
                        }

                        mDataStorage.vAddItem(mFile, TableType.UPLOADEDFILES, -99);
                        UiBroadcastReceiver.vFillIntentData(mContext, BackupStatus.UPLOADING, mFile.getAppName());
                    } else if (FileEMessage.equals(Enumeration.ErrorMessage.AuthenticationError) || FileEMessage.equals(Enumeration.ErrorMessage.NotLatestDevice)) {
                        // StopBackup makes the main loop stop before its next file.
                        StopBackup = true;
                        UserUtil.logout(mContext);
                        break;
                    } else if (FileEMessage.equals(Enumeration.ErrorMessage.QuotaExceeded)) {
                        mSharedPreferences.setPreferences("QuotaExceeded", true);
                        isQuotaExceeded();
                        break;
                    } else if (FileEMessage.equals(Enumeration.ErrorMessage.FileNotFound)) {
                        mDataStorage.vDeleteItem(mFile, TableType.STOREDB);
                        oG9Log.Log(TAG + " : CheckAfterUploadSet : " + mFile.getName() + " Removed From Upload DB (371)");
                    } else if (FileEMessage.equals(Enumeration.ErrorMessage.AccountExpired)) {
                        oG9Log.Log(TAG + " : CheckAfterUploadSet:: AccountExpired:: FileEMessage = AccountExpired:: Checking subscriprion");

                        PurchaseCheck oPurchaseCheck = new PurchaseCheck(mContext);
                        if (mSharedPreferences.getPreferences("isExpired", false)) {
                            try {
                                oG9Log.Log(TAG + " : CheckAfterUploadSet::AccountExpired = true");
                                oNotificationManager.vShowMemoriesNotifications(Enumeration.NotificationType.AccountExpired, uploadedFilesCount);
                                UiBroadcastReceiver.vFillIntentData(mContext, BackupStatus.ACCOUNT_EXPIRED);
                                break;
                            } catch (Exception ex) {
                                oG9Log.Log(TAG + " : CheckAfterUploadSet : AccountExpired : Exception : " + oUtility.getErrorMessage(getClass(), ex));
                                break;
                            }
                        }

                    } else if (FileEMessage.equals(Enumeration.ErrorMessage.NoRootAccess)) {
                        oG9Log.Log(TAG + " : CheckAfterUploadSet : No Root Access " + mFile.getAppName());
                        throw new CustomExceptions(Enumeration.ErrorMessage.NoRootAccess.ordinal(),
                                "No Root Access Line_1868");
                    } else if (FileEMessage.equals(Enumeration.ErrorMessage.NetworkError)) {
                        oG9Log.Log(TAG + " : CheckAfterUploadSet : NetworkError : " + mFile.getName());
                        failedUploadFiles.add(mFile);
                        oG9Log.Log(TAG + " : CheckAfterUploadSet : Could not upload file " + mFile.getName() + " with Network Exception");
                    } else if (FileEMessage.equals(Enumeration.ErrorMessage.InternalException)) {
                        failedUploadFiles.add(mFile);
                        oG9Log.Log(TAG + " : CheckAfterUploadSet : Could not upload file " + mFile.getName() + " Internal Exception");
                    } else if (FileEMessage.equals(Enumeration.ErrorMessage.FileNotFoundAccess)) {
                        mDataStorage.vDeleteItem(mFile, TableType.STOREDB);
                        oG9Log.Log(TAG + " : CheckAfterUploadSet : " + mFile.getName() + " Removed From UploadStore DB");
                        if (i == totalfilesCountToUpload.size() - 1) {
                            CheckPackageFinished(mFile.getPackageName(), mFile.getAppName());
                        }
                    } else {
                        mDataStorage.vDeleteItem(mFile, TableType.STOREDB);
                        oG9Log.Log(TAG + " : CheckAfterUploadSet : " + mFile.getName() + " Removed From Upload DB (494)");
                        mSharedPreferences.setPreferences("PendingFile", String.valueOf(mPendingFiles));
                        mSharedPreferences.setPreferences("TotalUploaded", String.valueOf(mTotalUploadedFiles));
                    }
                }
                // A set with no failed files resets the per-file retry counter.
                if (failedUploadFiles.size() == 0) {
                    nSetAttemptsNumber = 1;
                }
            } else if ((oUploadManager.eMessage.equals(Enumeration.ErrorMessage.AuthenticationError))
                    || (oUploadManager.eMessage.equals(Enumeration.ErrorMessage.NotLatestDevice))) {
                StopBackup = true;
                UserUtil.logout(mContext);
            } else if (oUploadManager.eMessage.equals(Enumeration.ErrorMessage.QuotaExceeded)) {
                mSharedPreferences.setPreferences("QuotaExceeded", true);
                isQuotaExceeded();
            } else if ((oUploadManager.eMessage.equals(Enumeration.ErrorMessage.AccountExpired))) {
                oG9Log.Log(TAG + " : CheckAfterUploadSet : AccountExpired MultipleFiles:: oUploadManager.eMessage = AccountExpired:: Checking subscriprion");
                PurchaseCheck oPurchaseCheck = new PurchaseCheck(mContext);
                if (mSharedPreferences.getPreferences("isExpired", false)) {
                    try {
                        oG9Log.Log(TAG + " : CheckAfterUploadSet : AccountExpired = true");
                        oNotificationManager.vShowMemoriesNotifications(Enumeration.NotificationType.AccountExpired, uploadedFilesCount);
                        UiBroadcastReceiver.vFillIntentData(mContext, BackupStatus.ACCOUNT_EXPIRED);
                    } catch (Exception ex) {
                        oG9Log.Log(TAG + " : CheckAfterUploadSet : AccountExpired : Exception :" + oUtility.getErrorMessage(getClass(), ex));
                    }
                }
            } else if (oUploadManager.eMessage.equals(Enumeration.ErrorMessage.NetworkError)) {
                oG9Log.Log(TAG + " : CheckAfterUploadSet : NetworkError : Multiple Files request ");
                // The same set is resent after 1 s. The counter persists across the nested call
                // and is reset once a request succeeds or five attempts are used.
                if (nReqSetAttemptsNumber < 5) {
                    nReqSetAttemptsNumber++;
                    if (oUploadManager != null) {
                        synchronized (oUploadManager) {
                            oUploadManager.wait(1000 * 1);
                            GenerateXmlAndUpload();
                        }
                    }
                } else {
                    // After five failed requests the set is abandoned; its files stay in the store
                    // for a later pass.
                    oG9Log.Log(TAG + " : CheckAfterUploadSet : Request not success After 5 attempts reason: server 5 time respond with internal exception");
                    totalfilesCountToUpload.clear();
                    nReqSetAttemptsNumber = 1;
                }
            } else if (oUploadManager.eMessage.equals(Enumeration.ErrorMessage.InternalException)) {
                oG9Log.Log(TAG + " : CheckAfterUploadSet : Internal Exception : Multiple Files request ");
                if (nReqSetAttemptsNumber < 5) {
                    nReqSetAttemptsNumber++;
                    if (oUploadManager != null) {
                        synchronized (oUploadManager) {
                            oUploadManager.wait(1000 * 1);
                            GenerateXmlAndUpload();
                        }
                    }
                } else {
                    oG9Log.Log(TAG + " : CheckAfterUploadSet : Request not success After 5 attempts reason: server 5 time respond with internal exception");
                    totalfilesCountToUpload.clear();
                    nReqSetAttemptsNumber = 1;
                }
            }

            // The set is cleared after the result is applied; only files that failed are put back
            // for a resend.
            totalfilesCountToUpload.clear();
            totalFilesSizeToUpload = 0;
            if (failedUploadFiles.size() > 0) {
                if (nSetAttemptsNumber < 5) {
                    totalfilesCountToUpload.addAll(failedUploadFiles);
                    nSetAttemptsNumber++;
                    if (oUploadManager != null) {
                        synchronized (oUploadManager) {
                            oUploadManager.wait(1000 * 1);
                            GenerateXmlAndUpload();
                        }
                    }
                } else {
                    oG9Log.Log(TAG + " : CheckAfterUploadSet : Could not upload file Set After 5 attempts reason: server 5 time respond with internal exception");
                    totalfilesCountToUpload.clear();
                    nSetAttemptsNumber = 1;
                }
            }
            // Finalization happens only if the store is now empty.
            doFinalizeBackup(true);
        } catch (Exception ex) {
            // Failures become GeneralError unless root access was missing.
            if (oUploadManager.eMessage != Enumeration.ErrorMessage.NoRootAccess) {
                oUploadManager.eMessage = Enumeration.ErrorMessage.GeneralError;
            }
            oG9Log.Log(TAG + " : CheckAfterUploadSet :  : " + oUtility.getErrorMessage(getClass(), ex));

        }
    }

    /**
     * Decides whether the package of the set just sent is complete by comparing it with the next
     * pending file. With fileIndex 1 the current file was in the set, so at nStartIndex 7 the file
     * at index 8 is checked. With fileIndex 0 it was not, so file 7 is itself the next one. At the
     * list end or on a package change, the package is marked finished and counters updated.
     */
    private void CheckPackageFinished(String currntPackageName, String curName) {
        oG9Log.Log(TAG + " : CheckPackageFinished :: Check if Package Finish or Not " + currntPackageName);
        if (fileIndex == 0) {
            FileIndexPreviosAdd = nStartIndex - 1;
        } else {
            FileIndexPreviosAdd = nStartIndex;
        }
        if (FileIndexPreviosAdd != mPendingFilesList.size() - 1) {
            if (!currntPackageName.equals(mPendingFilesList.get(nStartIndex + fileIndex).getPackageName())) {
                oG9Log.Log(TAG + " : CheckPackageFinished :: finish package name corrupted ==> false Multiple upload :: " + currntPackageName);
                // update xml ( PackageName -> false ).
                AppsDetails.set(2, "false");
                myApps.put(currntPackageName, AppsDetails);
                mDataStorage.writeMyApps(myApps);
                isNewPackage = true;

                mSharedPreferences.setPreferences("PendingFile", String.valueOf(--mPendingFiles));
                if (!AllpackagesUploaded.contains(currntPackageName)) {
                    mSharedPreferences.setPreferences("TotalUploaded", String.valueOf(++mTotalUploadedFiles));
                    int nTotalUploadedApps = Integer.valueOf(mSharedPreferences.getPreferences("UploadedApps", "0")) + 1;
                    mSharedPreferences.setPreferences("UploadedApps", String.valueOf(nTotalUploadedApps));
                }
                oNotificationManager.vShowNotification(Enumeration.NotificationType.Upload, mContext.getString(R.string.notification_PendingFile) + mPendingFiles, mContext.getString(R.string.notification_TitleUpload), false);
                UiBroadcastReceiver.vFillIntentData(mContext, BackupStatus.UPLOADING, curName);
            }
        } else {
            oG9Log.Log(TAG + " : CheckPackageFinished :: finish package name corrupted ==> false Multiple upload :: " + currntPackageName);
            // update xml ( PackageName -> false ).
            AppsDetails.set(2, "false");
            myApps.put(currntPackageName, AppsDetails);
            mDataStorage.writeMyApps(myApps);
            isNewPackage = true;

            mSharedPreferences.setPreferences("PendingFile", String.valueOf(--mPendingFiles));
            if (!AllpackagesUploaded.contains(currntPackageName)) {
                mSharedPreferences.setPreferences("TotalUploaded", String.valueOf(++mTotalUploadedFiles));
                int nTotalUploadedApps = Integer.valueOf(mSharedPreferences.getPreferences("UploadedApps", "0")) + 1;
                mSharedPreferences.setPreferences("UploadedApps", String.valueOf(nTotalUploadedApps));
            }
            oNotificationManager.vShowNotification(Enumeration.NotificationType.Upload, mContext.getString(R.string.notification_PendingFile) + mPendingFiles, mContext.getString(R.string.notification_TitleUpload), false);
            UiBroadcastReceiver.vFillIntentData(mContext, BackupStatus.UPLOADING, curName);
        }
    }

    /**
     * Maps a server code to an ErrorMessage. -1000, used when a file is missing from the response,
     * means FileNotFoundAccess. Unknown codes give NotSet, and CheckAfterUploadSet drops files
     * with that result.
     */
    private Enumeration.ErrorMessage CheckErrorMessage(int nErrorCode) {
        Enumeration.ErrorMessage eMessage = Enumeration.ErrorMessage.NotSet;
        switch (nErrorCode) {
            case 0:
                eMessage = Enumeration.ErrorMessage.Success;
                break;
            case 1000:
                eMessage = Enumeration.ErrorMessage.IoError;
                break;
            case 1001:
                eMessage = Enumeration.ErrorMessage.MisMatchOffset;
                break;
            case 1002:
                eMessage = Enumeration.ErrorMessage.AccountProblem;
                break;
            case 1003:
                eMessage = Enumeration.ErrorMessage.ServiceError;
                break;
            case 1004:
                eMessage = Enumeration.ErrorMessage.QuotaExceeded;
                break;
            case 1005:
                eMessage = Enumeration.ErrorMessage.ConnectionError;
                break;
            case 1006:
                eMessage = Enumeration.ErrorMessage.InternalException;
                break;
            case 1007:
            case 1014:
            case 1015:
                eMessage = Enumeration.ErrorMessage.AuthenticationError;
                break;
            case 1008:
                eMessage = Enumeration.ErrorMessage.InvalidXml;
                break;
            case 1009:
                eMessage = Enumeration.ErrorMessage.DBError;
                break;
            case 1010:
                eMessage = Enumeration.ErrorMessage.LogError;
                break;
            case 1011:
                eMessage = Enumeration.ErrorMessage.InvalidDataType;
                break;
            case 1012:
                eMessage = Enumeration.ErrorMessage.DangerousRquest;
                break;
            case 1013:
                eMessage = Enumeration.ErrorMessage.AmazonException;
                break;
            case 1016:
                eMessage = Enumeration.ErrorMessage.AccountQuotaExceeded;
                break;
            case 1017:
                eMessage = Enumeration.ErrorMessage.AccountDeleted;
                break;
            case 1018:
                eMessage = Enumeration.ErrorMessage.MisMatchChunkSize;
                break;
            case 1019:
                eMessage = Enumeration.ErrorMessage.InvalidTimeStamp;
                break;
            case 1020:
                eMessage = Enumeration.ErrorMessage.AccountExpired;
                break;
            case 1021:
                eMessage = Enumeration.ErrorMessage.RequiredMemberNotSent;
                break;
            case 1022:
                eMessage = Enumeration.ErrorMessage.MissingChunk;
                break;
            case 1023:
                eMessage = Enumeration.ErrorMessage.NotLatestDevice;
                break;
            case -1000:
                eMessage = Enumeration.ErrorMessage.FileNotFoundAccess;
                break;
            default:
                eMessage = Enumeration.ErrorMessage.NotSet;
                break;
        }
        return eMessage;
    }

    /**
     * Shows the storage-full notification, choosing the trial variant when the user is on trial
     * with no store flags, and broadcasts STORAGE_FULL. A PlanCapacity of "0" returns false
     * without any notification.
     */
    private boolean isQuotaExceeded() {
        String remainingStorage = mSharedPreferences.getPreferences("PlanCapacity", "");
        if (remainingStorage.equals("0"))
            return false;
        oNotificationManager.clearNotification(101);
        oNotificationManager.clearNotification(102);

        if (mSharedPreferences.getPreferences("isTrail", true) && (oUtility.getStoreFlags() == 0))
            oNotificationManager.vShowMemoriesNotifications(Enumeration.NotificationType.QuotaExceeded, 0);
        else
            oNotificationManager.vShowMemoriesNotifications(Enumeration.NotificationType.QuotaExceededPurchased, 0);

        UiBroadcastReceiver.vFillIntentData(mContext, BackupStatus.STORAGE_FULL);
        oG9Log.Log(TAG + " : isQuotaExceeded :: Storage is full");
        return true;
    }

    /**
     * SystemClock.sleep ignores interrupts, so the wait lasts its full time.
     */
    private void vWaitTime(long nTime) {
        SystemClock.sleep(nTime);
    }

    /**
     * Migrates the device until that succeeds once. Code 0 marks it done and authenticates. Code
     * 1008 fills the login details and copies the device, retrying once after 5 s when the copy
     * throws error 1011. Every other result returns false, which ends the pass in startBackUp.
     */
    private boolean handleMultipleDevicesMigration() {
        if (mSharedPreferences.getPreferences("MultipleDeviceMigration", false)) {
            return true;
        }

        oG9Log.Log(TAG + " : handleMultipleDevicesMigration : start ");

        UserManager oUserManager = new UserManager(mContext);
        oUserManager.vMigrateUser();
        if (oUserManager.nErrorCode == 0) {
            mSharedPreferences.setPreferences("MultipleDeviceMigration", true);
            oUserManager.vAuthenticateChart();
            return true;
        } else if (oUserManager.nErrorCode == 1008) {
            try {
                vPrepareLogin(oUserManager);
                return copyDeviceAndAuthenticate(oUserManager);
            } catch (CustomExceptions ex) {
                if (ex.getErrorCode() == 1011) {
                    try {
                        vWaitTime(5 * 1000);
                        return copyDeviceAndAuthenticate(oUserManager);
                    } catch (CustomExceptions ex2) {
                        return false;
                    }
                }
            }

        }
        return false;
    }

    /**
     * Copies the device record and authenticates only when the copy reports code 0.
     */
    private boolean copyDeviceAndAuthenticate(UserManager oUserManager) throws CustomExceptions {
        oUserManager.vCopyDevice();
        if (oUserManager.nErrorCode != 0) {
            return false;
        }
        oUserManager.vAuthenticateChart();
        return true;
    }

    /**
     * Fills the device details sent by the copy request; battery level is -1 when none is stored.
     */
    private void vPrepareLogin(UserManager oUserManager) {
        oUserManager.sManufacturer = Build.BRAND;
        oUserManager.sModelNumber = Build.MODEL;
        oUserManager.sAndroidVersion = Build.VERSION.RELEASE;
        oUserManager.sSerialNumber = oUtility.sGetPhoneSerialNumber();
        oUserManager.sIMEI = oUtility.sGetPhoneIMEI(mContext);
        oUserManager.sConnectionType = oUtility.sGetConnectionType();
        oUserManager.sTimeZone = String.valueOf(GSUtilities.nGetTimeZone());
        oUserManager.sBatteryLevel = String.valueOf(mSharedPreferences.getPreferences("BatteryLevel", -1));
        oUserManager.sDeviceLanguage = Locale.getDefault().getDisplayName();
    }

    /**
     * Acquires or releases the wake lock. The local copy and the null check inside the lock cover
     * vKillUploadService clearing the field; the isHeld checks keep acquire and release paired.
     */
    private void handleWakeLock(boolean bTurnOn) {

        PowerManager.WakeLock temp = oWakeLock;
        if (temp == null) {
            return;
        }

        synchronized (temp) {

            if (oWakeLock == null) {
                // Already finalized
                return;
            }

            if (bTurnOn && !oWakeLock.isHeld()) {
                oWakeLock.acquire();
            } else if (!bTurnOn && oWakeLock.isHeld()) {
                oWakeLock.release();
            }
        }
    }

    private void updateDashboardStatusWithNextSchedule() {
        oUtility.handleDahsboardStatusfinally(mContext);
    }

    /**
     * A running scanner allows the backup without the Wi-Fi and charger checks. Without allowed
     * Wi-Fi, it broadcasts WAITING_FOR_WIFI_CONNECTION and sets ResumeBackup. Without a required
     * charger, it broadcasts PLUG_CHARGER and marks the pass skipped.
     */
    private boolean allowBackup() {
        if (BackupServiceUtil.isScannerRunning(mContext)) {
            return true;
        }

        if (!bConnectionAvialable()) {

            UiBroadcastReceiver.vFillIntentData(mContext, BackupStatus.WAITING_FOR_WIFI_CONNECTION);
            G9SharedPreferences.getInstance(mContext).setPreferences("ResumeBackup", true);
            return false;

        }

        if (!BackupSettingUtil.bAllowBackupOnPluggIn(mContext)) {
            UiBroadcastReceiver.vFillIntentData(mContext, BackupStatus.PLUG_CHARGER);
            bUploadSkipped = true;
            return false;
        }
        return true;

    }

    /**
     * Builds the record for a package starting upload: name, size, in-progress flag "true", and
     * icon flag. The icon is uploaded only when myApps does not already record it, and the
     * upload's result is stored. The record is saved at once and the package byte counter reset.
     */
    private void handleNewApp(G9File mFile) {
        UiBroadcastReceiver.vFillIntentData(mContext, BackupStatus.UPLOADING, mFile.getAppName());

        AppsDetails = new ArrayList<String>();
        AppsDetails.add(mFile.getAppName());
        AppsDetails.add(packagesSizes.get(mFile.getPackageName()));
        AppsDetails.add("true");
        if ((myApps.get(mFile.getPackageName()) != null)
                && (myApps.get(mFile.getPackageName()).get(3).equals("true"))) {
            AppsDetails.add("true");
        } else {
            oG9Log.Log(TAG + " : handleNewApp : Start Upload App Icon :: " + mFile.getPackageName());
            boolean bUploadPhoto = GSUtilities.vUploadAppIconToCloud(mFile.getPackageName(), mContext,
                    mDataStorage);
            AppsDetails.add(String.valueOf(bUploadPhoto));
        }
        myApps.put(mFile.getPackageName(), AppsDetails);
        mDataStorage.writeMyApps(myApps);
        isNewPackage = false;
        currentAppUploadedSize.set(0);
    }

    /**
     * Shows the storage-almost-full notification only when the cleanup feature is off and its
     * wizard not done, internal storage is at least 70% used, the oldest uploaded file is at least
     * 14 days old, and photo or video backup is on.
     */
    private void CheckAlmostFullInternalStorage() {
        try {

            boolean isCleanUpMyAndroidEnabled = oUtility.isCleanUpMyAndroidEnabled();
            boolean isCmaWizardDone = mSharedPreferences.getPreferences("CmaWizardDone", false);

            if (isCleanUpMyAndroidEnabled || isCmaWizardDone) {
                return;
            }

            StatFs statFs = new StatFs(StorageUtil.getInternalSdcardPath());
            long total = (long) statFs.getBlockCount();
            long availableBlocks = (long) statFs.getAvailableBlocks();

            // Used fraction: 1,000 blocks with 250 available give 0.75, past the 0.70 threshold.
            double percentageBarPercentUsed = (total - availableBlocks) / (double) total;

            if (percentageBarPercentUsed < 0.70) {
                return;
            }

            oDBHandler.openDBConnection();
            long min = oDBHandler.getMillisDateCreated("min", "uploadedfile");
            oDBHandler.vCloseDBConnection();

            // 2 * 1000 * 60 * 60 * 24 * 7 is 1,209,600,000 ms, 14 days, which stays within int
            // range.
            if (System.currentTimeMillis() - min < 2 * 1000 * 60 * 60 * 24 * 7) {
                return;
            }

            boolean isbackupImage = SharedPrefUtil.isBackupPhoto(mContext);
            boolean isbackupVideo = SharedPrefUtil.isBackupVideo(mContext);

            if (!isbackupImage && !isbackupVideo) {
                return;
            }

            oNotificationManager.vForceShowNotification(Enumeration.NotificationType.InternalStorageAlmostFull, mContext.getString(R.string.cmaNotificationText),
                    mContext.getString(R.string.cmaNotificationTitle), true);

        } catch (Exception e) {
            oG9Log.Log(TAG + ": CheckAlmostFullInternalStorage: " + e.toString());
        }

    }

    /**
     * Checks a permission without prompting and logs a denial.
     */
    private boolean checkPermissionAtAll(PermissionsUtil.GPermissions permissionName) {
        if (!permissionsUtil.checkPermissionWithOutRequest(permissionName.getPerName())) {
            try {
                oG9Log.Log( " " + permissionName.getPerName(), "checkPermissionAtAll() Upload Handler ::: Denied");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }
        return true;
    }

    /**
     * Regenerates the data file for its type through ExportedDataManager; without the needed
     * permission the file is left as it is. A missing or empty result sets Success. Otherwise
     * progress is set so the bar shows 75%: the total is four times the file length, so 1,000,000
     * bytes gives 4,000,000 total and 3,000,000 done.
     */
    private G9File generateExportedFile(G9File file) {
        Enumeration.FolderType eType = Enumeration.FolderType.values()[file.getFileType()];
        switch (eType) {
            case Contacts: {
                if (!checkPermissionAtAll(PermissionsUtil.GPermissions.CONTACTS_PERMISSION)) {
                    break;
                }
                file = oExportedDataManager.exportContacts(file);
                break;
            }
            case SMS: {
                if (!checkPermissionAtAll(PermissionsUtil.GPermissions.SMS_PERMISSION)) {
                    break;
                }
                file = oExportedDataManager.exportSms(file);
                break;
            }
            case CallLog: {
                if (!checkPermissionAtAll(PermissionsUtil.GPermissions.CALL_LOG_PERMISSION)) {
                    break;
                }
                file = oExportedDataManager.exportCalls(file);
                break;
            }
            case Calendars: {
                if (!checkPermissionAtAll(PermissionsUtil.GPermissions.CALENDAR_PERMISSION)) {
                    break;
                }
                file = oExportedDataManager.exportCalendars(file);
                break;
            }
            case BookMark: {
                file = oExportedDataManager.exportBookmarks(file);
                break;
            }
            case Settings: {
                file = oExportedDataManager.exportSetting(file);
                break;
            }
            default:
                break;
        }


        if (!file.exists() || file.isEmpty()) {
            oUploadManager.eMessage = Enumeration.ErrorMessage.Success;
        } else {

            rwl.readLock().lock();
            try {
                DataUploading dataUploading = mapUploadedFiles.get(eType);
                long nTotalSize = (long) (file.length() / 0.25f);
                dataUploading.setTotalCategorySize(nTotalSize);
                dataUploading.setSuccessUploadedSize((long) (nTotalSize * .75f));
                dataUploading.setCurrentUploadingFileSize(0L);
                Log.e(TAG, " UploadHandler == call send refresh BackupStatus.UPLOADING  2811");
                sendRefreshBroadcast(BackupStatus.UPLOADING);

            } finally {
                rwl.readLock().unlock();
            }

        }

        return file;
    }

    /**
     * Creates one BACKUP_STARTED entry per selected folder type, in selection order.
     */
    private void initMapUploadedFiles() {

        List<Enumeration.FolderType> folderTypeSelected = BackUpManager.getFolderTypeSelected(mContext);

        mapUploadedFiles = new LinkedHashMap<>();
        for (Enumeration.FolderType eFolderType : folderTypeSelected) {
            DataUploading dataUploading = new DataUploading();
            dataUploading.setResName(eFolderType.getResStringId());
            dataUploading.setResDrawableName(eFolderType.getResImageId());
            dataUploading.setStatus(BackupStatus.BACKUP_STARTED);
            dataUploading.setSortOrder(eFolderType);
            mapUploadedFiles.put(eFolderType, dataUploading);
        }

    }

    /**
     * Builds the map on first use if needed and returns the live map, not a copy.
     */
    public LinkedHashMap<Enumeration.FolderType, DataUploading> getMapUploadedFiles() {
        if (mapUploadedFiles == null) {
            initMapUploadedFiles();
        }
        return mapUploadedFiles;
    }

    /**
     * Sets one category's status; the broadcast that follows is throttled.
     */
    @Override
    public void OnDataTypeStatusChanged(Enumeration.FolderType eType, BackupStatus eStatus) {
        rwl.readLock().lock();
        DataUploading dataUploading;
        try {
            dataUploading = mapUploadedFiles.get(eType);
            if (dataUploading != null) {
                dataUploading.setStatus(eStatus);
            }
        } finally {
            rwl.readLock().unlock();
        }
        Log.e(TAG, " UploadHandler == call send refresh OnDataTypeStatusChanged ");
        sendRefreshBroadcast(eStatus);
    }

    /**
     * Sets every category that still has changes to the new status, leaves NO_BACKUP_CHANGE ones
     * as they are, and forces a broadcast past the throttle.
     */
    @Override
    public void OnStatusChanged(BackupStatus eStatus) {

        rwl.readLock().lock();
        try {
            for (DataUploading dataUploading : mapUploadedFiles.values()) {
                if (dataUploading.getStatus() != BackupStatus.NO_BACKUP_CHANGE)
                    dataUploading.setStatus(eStatus);
            }
        } finally {
            rwl.readLock().unlock();
        }
        Log.e(TAG, " UploadHandler == call send refresh 2811");
        sendRefreshBroadcast(eStatus, true);
    }

    /**
     * Records how many files the scanner found for the type, then sends a throttled SCANNING
     * broadcast.
     */
    @Override
    public void OnScanningCountChanged(Enumeration.FolderType eType, int nCount) {

        rwl.readLock().lock();
        try {
            DataUploading dataUploading = mapUploadedFiles.get(eType);
            if (dataUploading != null) {
                dataUploading.setNumberOfScannedFiles(nCount);
            }
        } finally {
            rwl.readLock().unlock();
        }
        Log.e(TAG, " UploadHandler == call send refresh OnScanningCountChanged");
        sendRefreshBroadcast(BackupStatus.SCANNING);
    }

    /**
     * Sets the category's total bytes for the progress bar.
     */
    @Override
    public void OnTotalUploadSizeChanged(Enumeration.FolderType eType, long nSize) {
        rwl.readLock().lock();
        try {
            DataUploading dataUploading = mapUploadedFiles.get(eType);
            if (dataUploading != null) {
                dataUploading.setTotalCategorySize(nSize);
            }
        } finally {
            rwl.readLock().unlock();
        }
        Log.e(TAG, " UploadHandler == call send refresh Uploading");
        sendRefreshBroadcast(BackupStatus.UPLOADING);
    }

    /**
     * nFileCount replaces the uploaded count while nTotalSize is added to the uploaded bytes, and
     * the in-progress file size goes back to 0.
     */
    @Override
    public void OnUploadingCountChanged(Enumeration.FolderType eType, int nFileCount, long nTotalSize) {
        rwl.readLock().lock();
        try {
            DataUploading dataUploading = mapUploadedFiles.get(eType);
            if (dataUploading != null) {
                dataUploading.setNumberOfUploadedFiles(nFileCount);
                dataUploading.setSuccessUploadedSize(dataUploading.getSuccessUploadedSize() + nTotalSize);
                dataUploading.setCurrentUploadingFileSize(0L);
            }
        } finally {
            rwl.readLock().unlock();
        }
        Log.e(TAG, " UploadHandler == call send refresh OnUploadingCountChanged");
        sendRefreshBroadcast(BackupStatus.UPLOADING);
    }

    /**
     * Records the bytes of the file now uploading for the category.
     */
    @Override
    public void OnUploadingCurrentFileSizeChanged(Enumeration.FolderType eType, long nCurrentFileSize) {
        rwl.readLock().lock();
        try {
            DataUploading dataUploading = mapUploadedFiles.get(eType);
            if (dataUploading != null) {
                dataUploading.setCurrentUploadingFileSize(nCurrentFileSize);
            }
        } finally {
            rwl.readLock().unlock();
        }
        Log.e(TAG, " UploadHandler == call send refresh OnUploadingCurrentFileSizeChanged");
        sendRefreshBroadcast(BackupStatus.UPLOADING);
    }

    private void sendRefreshBroadcast(BackupStatus eStatus) {
        sendRefreshBroadcast(eStatus, false);
    }

    /**
     * Drops unforced broadcasts within 300 ms of the last one sent: calls at 0, 100 and 350 ms
     * send at 0 and 350.
     */
    private void sendRefreshBroadcast(BackupStatus eStatus, boolean bForceSend) {
        if (!bForceSend && (System.currentTimeMillis() < lastTimeBroadcastSent + 300)) {
            return;
        }
        lastTimeBroadcastSent = System.currentTimeMillis();
        UiBroadcastReceiver.vFillIntentData(mContext, eStatus);
    }

    /**
     * Orders files for vSortFiles. Non-app files come newest first by creation date. App files,
     * and likewise smart-app files, are sorted by package name ignoring case, and oldest first
     * within one package. Non-app files sort before app and smart-app files.
     */
    public class CustomComparatorDate implements Comparator<G9File> {


        @Override
        public int compare(G9File lhs, G9File rhs) {

            if ((!lhs.isAppFile() && !lhs.isSmartAppFile())
                    && (!rhs.isAppFile() && !rhs.isSmartAppFile())) {
                if (lhs.getDateCreated() < rhs.getDateCreated()) {
                    return 1;
                } else if (lhs.getDateCreated() > rhs.getDateCreated()) {
                    return -1;
                } else {
                    return 0;
                }
            }

            if (lhs.isAppFile() && rhs.isAppFile()) {
                if (lhs.getPackageName().equals(rhs.getPackageName())) {
                    if (lhs.getDateCreated() > rhs.getDateCreated()) {
                        return 1;
                    } else if (lhs.getDateCreated() < rhs.getDateCreated()) {
                        return -1;
                    } else {
                        return 0;
                    }
                } else {
                    return lhs.getPackageName().compareToIgnoreCase(rhs.getPackageName());
                }
            }

            if (lhs.isSmartAppFile() && rhs.isSmartAppFile()) {
                if (lhs.getPackageName().equals(rhs.getPackageName())) {
                    if (lhs.getDateCreated() > rhs.getDateCreated()) {
                        return 1;
                    } else if (lhs.getDateCreated() < rhs.getDateCreated()) {
                        return -1;
                    } else {
                        return 0;
                    }
                } else {
                    return lhs.getPackageName().compareToIgnoreCase(rhs.getPackageName());
                }
            }

            if (lhs.isAppFile() || lhs.isSmartAppFile()) {
                return 1;
            }
            return -1;

        }

    }

}
