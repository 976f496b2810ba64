/*
 * Restores backed-up files from the cloud onto the device as a background IntentService. It reads
 * the pending list from local storage, fetches expiring download links in pages, downloads each
 * file into a cache folder, and moves it to its original path, a document tree or the downloads
 * folder. Exported items are handed to the contact, SMS, calendar, call log, bookmark and settings
 * importers. App data files are staged per package and copied into the app's data folder through a
 * root shell once that package's last file has arrived. Each file's result flows through the
 * shared eDownloadStatus field, which the download methods set and the restore loop reads to
 * retry, skip or stop. Progress reaches the caller as Messenger messages, and the static forceStop
 * flag halts both the loop and the messaging.
 */
package com.obrono.gcloudbackup;

import SystemBackup.SettingsBackup;

import android.app.ActivityManager;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.PowerManager;
import android.os.RemoteException;

import androidx.core.app.NotificationCompat;
import androidx.documentfile.provider.DocumentFile;

import com.funambol.storage.CustomExceptions;
import com.obrono.Entity.FileInfo;
import com.obrono.Entity.G9File;
import com.obrono.Entity.RestoreFileInfo;
import com.obrono.Managers.DeleteFilesManager;
import com.obrono.Managers.G9NotificationManager;
import com.obrono.Managers.RestoreFilesManager;
import com.obrono.Managers.UserManager;
import com.obrono.Utility.BackupServiceUtil;
import com.obrono.Utility.DataBaseHandler.TableType;
import com.obrono.Utility.DataStorage;
import com.obrono.Utility.DeviceInfoUtil;
import com.obrono.Utility.DocumentPikerUtil;
import com.obrono.Utility.Enumeration;
import com.obrono.Utility.Enumeration.DownloadStatus;
import com.obrono.Utility.Enumeration.ServiceHandlerMessage;
import com.obrono.Utility.G9Log;
import com.obrono.Utility.G9SharedPreferences;
import com.obrono.Utility.G9Utility;
import com.obrono.Utility.GSUtilities;
import com.obrono.Utility.MatcherUtil;
import com.obrono.Utility.StorageUtil;
import com.obrono.Utility.UserExtensionsUtil;
import com.obrono.timeline.BusProvider;
import com.obrono.timeline.EventGeneralError;
import com.stericson.RootTools.CommandCapture;
import com.stericson.RootTools.RootTools;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import vcard.io.ContactBackUp;

public class RestoreFilesService extends IntentService {

    /**
     * Pending restore list loaded from DataStorage. vStartRestoringFiles sorts it and fills in the
     * links, and after that it is indexed by position for the rest of the run, so its order must
     * not change while the loop runs.
     */
    private ArrayList<FileInfo> arListToRestore;
    /**
     * Key under which the caller puts the Messenger that receives every status message; without it
     * each send fails inside vInitiateHandlerMessage and the message is dropped.
     */
    public static final String EXTRA_MESSENGER = "com.aos.aosboxpro.EXTRA_MESSENGER";
    /**
     * When false, files go to the downloads folder instead of their original paths, the
     * already-on-device check is skipped, and moved files are not recorded in the uploaded-files
     * table.
     */
    public static final String EXTRA_DOWNLOAD_TO_ORGINAL = "extra_download_to_orginal";
    /**
     * When true, the migration service is started after the restore loop ends, instead of the
     * first-time backup.
     */
    public static final String EXTRA_IS_MIGRATION = "RestoreFilesService.EXTRA_IS_MIGRATION";
    /**
     * Subfolder name under the cache directory where app data files are staged per package before
     * copyAppData moves them.
     */
    private final static String APPS_FOLDER = "APPS_DATA";
    /**
     * Extras of the intent being handled. The field is static so UpdateProgress can replace it,
     * and vInitiateHandlerMessage reads the Messenger from it; a null value makes the next message
     * set forceStop instead of sending.
     */
    public static Bundle bundle = null;
    /**
     * Static stop flag. Once true, vStartRestoringFiles returns at once or leaves its loop, no
     * further messages are sent, and a finished download is not moved out of the cache.
     */
    public static Boolean forceStop = false;

    ContactBackUp oContactBackUp = null;
    SettingsBackup oSettingsBackup = null;
    RestoreFilesManager oRestoreFilesManager;
    /**
     * Connection for the file being downloaded. initConnection opens it, downloadFile reads from
     * it, and downloadFile or onDestroy disconnects it.
     */
    HttpURLConnection oConnection = null;
    /**
     * Read buffer size for downloads: 32 × 1024 = 32768 bytes per read.
     */
    final int BUFFER_SIZE = 32 * 1024;
    Context mContext;
    DataStorage oDataStorage;
    PowerManager.WakeLock oWakeLock;
    PowerManager oPowerManager;
    G9SharedPreferences oSharedPreferences;
    G9NotificationManager oNotificationManager;
    RestoreFileInfo oRestoreFileInfo;
    G9Log oG9Log;
    G9Utility oUtility;
    /**
     * True from the start of onHandleIntent until onDestroy.
     */
    public static Boolean isRunning = false;
    private static final String TAG = "RestoreFilesService";

    /**
     * Uploaded-files table keyed by Base64 file name. updateOrAddFileToDB loads it on demand and
     * keeps it in step with the table rows it changes.
     */
    private HashMap<String, G9File> mapUploadedFile;
    /**
     * Position in the sorted list where the loop starts. It is non-zero on a resumed restore,
     * which also skips the start notification and re-authentication.
     */
    private int nStartIndex;
    int nTotalFilesCountToRestore = 0;
    /**
     * Running byte total used for progress. It is seeded from the TotalDownloaded extra, so a
     * resumed run continues its percentage instead of starting at 0.
     */
    long lTotalSizeDownloaded;
    /**
     * Sum of the listed sizes of all files. It is the divisor of every percentage, and it grows
     * when getSizeFromExpiryLink reads a size from a link.
     */
    long lTotalFileSizeToRestore = 0;
    String sDeviceID;
    private String internalSdCardPath;
    private String externalSdCardPath;
    /**
     * Final on-device path of the current file. It is cleared at the start of each file and, when
     * set, the loop media-scans it after a success.
     */
    private String restoredFilePhysicalPath = "";
    private boolean bRetry;
    /**
     * Set for migration restores. It hides the start notification, makes a failed send stop the
     * run, and signs the user out once the loop ends.
     */
    private boolean FromReviving = false;
    /**
     * Staging root for app data files, set in onCreate to the cache directory plus APPS_FOLDER.
     */
    private String APPS_CACHE_FOLDER = "";
    /**
     * Paths of restored app data files, filled only inside the restore loop.
     */
    ArrayList<String> packageFilesList;

    /**
     * Outcome of the current file. The download methods set it and the loop reads it; NotSet means
     * no method reached a result.
     */
    public Enumeration.DownloadStatus eDownloadStatus;

    private boolean isDownloadToOrignal = true;
    private boolean changePathToDownloadsFolder = false;

    public RestoreFilesService() {
        super("RestoreFilesService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Helpers, storage paths and the DB connection are set up once per service instance;
        // onDestroy closes the DB connection again.
        mContext = this;
        oUtility = new G9Utility(mContext);
        oDataStorage = new DataStorage(mContext);
        oSharedPreferences = G9SharedPreferences.getInstance(mContext);
        oNotificationManager = new G9NotificationManager(mContext);
        oG9Log = new G9Log();
        oG9Log.prepareLogSession(getClass());
        oPowerManager = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
        oWakeLock = oPowerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
        internalSdCardPath = StorageUtil.getInternalSdcardPath();
        externalSdCardPath = StorageUtil.getExternalSdcardPath();
        APPS_CACHE_FOLDER = GSUtilities.getCacheDir(mContext) + File.separator + APPS_FOLDER;
        oDataStorage.openDBConnection();
        this.oG9Log.Log(TAG + " : ## UserInfo ## " + oUtility.getUserInfoText());
        oG9Log.Log(TAG + " : onCreate : InternalSdCardPath = " + internalSdCardPath + " : ExternalSdCardPath = " + externalSdCardPath);
        // On API 26 and later the service runs in the foreground under notification id 101, with
        // sound and vibration turned off.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForeground(101, new NotificationCompat.Builder(this, oNotificationManager.getNotificationsChannle().getId())
                    .setContentTitle(getString(R.string.notification_TitleRestore))
                    .setSmallIcon(R.drawable.notification_logo)
                    .setSound(null)
                    .setVibrate(null)
                    .build());
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Runs on the IntentService worker thread, handling one intent at a time.
        isRunning = true;
        Bundle extras = intent.getExtras();
        bundle = extras;
        // Without extras there is no Messenger, device ID or start index. A general error is
        // posted on the bus from the main thread, and nothing is restored.
        if (extras == null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    BusProvider.getInstance().post(new EventGeneralError());
                }
            });
            return;
        }
        // StartIndex and TotalDownloaded let a retry continue from the file and byte count where
        // the last run stopped.
        nStartIndex = extras.getInt("StartIndex", 0);
        lTotalSizeDownloaded = bundle.getLong("TotalDownloaded", 0L);
        bRetry = bundle.getBoolean("IsRetry", false);
        sDeviceID = bundle.getString("DeviceID");
        boolean isMigration = bundle.getBoolean(EXTRA_IS_MIGRATION);
        isDownloadToOrignal = bundle.getBoolean(EXTRA_DOWNLOAD_TO_ORGINAL, true);
        FromReviving = bundle.getBoolean("FromReviving");
        // The manager is bound to the device whose backup is being restored. It also produces the
        // expiry links and the link state that initConnection reads.
        oRestoreFilesManager = new RestoreFilesManager(mContext, sDeviceID);
        oRestoreFileInfo = new RestoreFileInfo();
        oRestoreFileInfo.setTotalDownloaded(lTotalSizeDownloaded);
        oRestoreFileInfo.setmNotificationId(bundle.getInt("NotifId"));

        // The list must be in memory before restoring, because bCheckEnvironmentStateOK rejects an
        // empty list.
        vLoadFileListIntoMemory();
        vStartRestoringFiles();

        // These steps run whatever the restore outcome, including an early return from
        // vStartRestoringFiles.
        if (FromReviving)
            oSharedPreferences.setPreferences("UserSignedIn", false);
        if (isMigration) {
            oUtility.startMigrationService(true);
        } else {
            if(oUtility.isSingIn())
                BackupServiceUtil.runFirstTimeBackup(mContext);
        }


    }

    private void vLoadFileListIntoMemory() {

        // Reads the list saved by the starter and sums the listed sizes. Items listed with size 0
        // add nothing here; getSizeFromExpiryLink may add their size later.
        arListToRestore = oDataStorage.arReadRestoreFileList();
        nTotalFilesCountToRestore = arListToRestore.size();
        packageFilesList = new ArrayList<>();

        for (FileInfo oF : arListToRestore)
            lTotalFileSizeToRestore += oF.getFileSize();
    }

    public void vStartRestoringFiles() {
        // An empty list or unmounted storage sends RestoreError and returns before the wake lock
        // is taken.
        if (!bCheckEnvironmentStateOK() || forceStop)
            return;
        // The wake lock keeps the CPU running through link fetching and the whole download loop.
        handleWakeLock(true);
        oRestoreFileInfo.setTotalFilesToSizeRestore(lTotalFileSizeToRestore);
        oRestoreFileInfo.setTotalFilesCountToRestore(nTotalFilesCountToRestore);
        int nFilesCount = nTotalFilesCountToRestore;
        // A fresh run shows the start notification and re-authenticates. If that succeeds and the
        // stored flag says the account expired, the caller gets AccountExpired and nothing is
        // restored; any exception here is ignored and the restore goes on.
        if (nStartIndex == 0) {
            vInitiateHandlerMessage(oRestoreFileInfo, ServiceHandlerMessage.PreInitiate);
            try {
                UserManager userManager = new UserManager(this);
                userManager.authenticateUser(true);
                if (userManager.nErrorCode == 0 && oSharedPreferences.getPreferences("isExpired", false)) {
                    vInitiateHandlerMessage(oRestoreFileInfo, ServiceHandlerMessage.AccountExpired);
                    return;
                }
            } catch (Exception ignored) {

            }

        } else {
            // A resume that starts at the end of the list never enters the loop, so the status is
            // set to Success here to reach the completion message.
            if (nFilesCount == nStartIndex)
                eDownloadStatus = DownloadStatus.Success;
        }

        //Sort The list according to the PackageName
        Collections.sort(arListToRestore, new Comparator<FileInfo>() {
            @Override
            public int compare(FileInfo c1, FileInfo c2) {
                // Orders the list in two bands. Items without a package (null or "-1") come first,
                // by last modified time ascending, and app items follow, grouped by package name
                // ignoring case. The grouping matters because the loop copies a package's data
                // when the next item's package differs, and copyAppData then wipes the whole
                // staging folder. Example: plain files at times 5 and 3 plus packages b.app and
                // a.app sort as 3, 5, a.app, b.app.
                if ((c1.getPackageName() == null || c1.getPackageName().equals("-1"))
                        && (c2.getPackageName() == null || c2.getPackageName().equals("-1"))) {
                    if (c1.getLastDateModified() > c2.getLastDateModified()) {
                        return 1;
                    } else if (c1.getLastDateModified() < c2.getLastDateModified()) {
                        return -1;
                    } else {
                        return 0;
                    }
                } else if (c1.getPackageName() == null || c2.getPackageName() == null || c1.getPackageName().equals("-1")
                        || c2.getPackageName().equals("-1")) {
                    // Mixed pair: the item that has a package sorts after the one without.
                    if (c1.getPackageName() != null && !c1.getPackageName().equals("-1")) {
                        return 1;
                    } else {
                        return -1;
                    }
                } else {
                    return c1.getPackageName().compareToIgnoreCase(c2.getPackageName());
                }
            }
        });

        // A fresh run wipes app data left staged by an earlier run; a retry keeps it for reuse.
        if (!bRetry) {
            vClearAppsCached();
        }
        oG9Log.Log(TAG + " : vStartRestoringFiles :: nFilesCount = " + nFilesCount);

        // Links are requested in pages of 100. Example with 250 files: pages start at 0, 100 and
        // 200, and at 200 the offset shrinks to 50 so subList ends exactly at 250.
        if(arListToRestore.size() > 100) {
            ArrayList<FileInfo> arTempArray = new ArrayList<>();
            int offset = 100;
            //Paginate request on get Expire Links
            for (int i = 0; i < arListToRestore.size(); i += 100) {

                if (i + offset > arListToRestore.size())
                    offset = arListToRestore.size() - i;

                ArrayList<FileInfo> arTemp = new ArrayList<>();

                arTemp.addAll(arListToRestore.subList(i, i + offset));

                try {
                    oRestoreFilesManager.alGetExpiryDownloadLinks(arTemp);
                } catch (CustomExceptions error) {
                    StackTraceElement[] stackTraceElements = error.getStackTrace();
                    oG9Log.Log("RestoreFileService::vStartRestoringFiles:: alGetExpiryDownloadLinks ");
                    oG9Log.Log("RestoreFileService::vStartRestoringFiles:: Exception error:" + stackTraceElements[0].toString());
                    oG9Log.Log("RestoreFileService::vStartRestoringFiles:: Exception error:" + error);
                }
                // The links are set on the page's own items, so a failed page keeps its files
                // and the list stays as long as nFilesCount.
                arTempArray.addAll(arTemp);
            }

            // The list is refilled in place with the paged items, in their sorted order.
            arListToRestore.clear();
            arListToRestore.addAll(arTempArray);
        }
        else {
            try {
                // A list of 100 or fewer items is fetched in one call, and the returned list
                // replaces the field. On an error the sorted list is kept as it is.
                arListToRestore = oRestoreFilesManager.alGetExpiryDownloadLinks(arListToRestore);
            } catch (CustomExceptions error) {
                StackTraceElement[] stackTraceElements = error.getStackTrace();
                oG9Log.Log("RestoreFileService::vStartRestoringFiles:: alGetExpiryDownloadLinks ");
                oG9Log.Log("RestoreFileService::vStartRestoringFiles:: Exception error:" + stackTraceElements[0].toString());
                oG9Log.Log("RestoreFileService::vStartRestoringFiles:: Exception error:" + error);
            }
        }

        //Iterate through files list
        int nCurrFileIndex = nStartIndex;
        int nFailedConnectionCount = 0;
        int nTryCount = 0;
        boolean isAppCopied = true;
        boolean hasExternalMedia = false;

        // Each pass handles one index. A retryable failure steps the index back, so the closing
        // increment repeats the same file; after 5 failures in a row the file is skipped and
        // nTryCount rises. The loop ends at the list end, on forceStop, after 5 skipped files
        // without a success between them, or when copyAppData returns false. Example: file 3 fails
        // 5 times, so the next pass moves to file 4 with nTryCount 1, and a success there resets
        // both counters.
        while ((nCurrFileIndex < nFilesCount) && !forceStop && nTryCount < 5 && isAppCopied) {

            if (nFailedConnectionCount == 5) {
                ++nTryCount;
                nFailedConnectionCount = 0;
                ++nCurrFileIndex;
                continue;
            }
            // Reset so that a download step which sets no status is retried like a general error.
            eDownloadStatus = DownloadStatus.NotSet;
            try {
                vStartDownloadForFile(nCurrFileIndex);
                if (eDownloadStatus == DownloadStatus.Success) {
                    nFailedConnectionCount = 0;
                    nTryCount = 0;

                    // For an app data item outside the smart-app path, copyAppData runs when it is
                    // the last item or the next item's package differs, so every file of the
                    // package is staged first. Example: packages a, a, b copy a after index 1 and
                    // b after index 2.
                    if (arListToRestore.get(nCurrFileIndex).getPackageName() != null && !arListToRestore.get(nCurrFileIndex).getPackageName().equals("-1")
                            && !MatcherUtil.isSmartAppPath(arListToRestore.get(nCurrFileIndex).getFilePath())) {
                        packageFilesList.add(arListToRestore.get(nCurrFileIndex).getFilePath());
                        if (nFilesCount == (nCurrFileIndex + 1)) {
                            isAppCopied = copyAppData(arListToRestore.get(nCurrFileIndex).getPackageName());
                        } else {
                            if (!arListToRestore.get(nCurrFileIndex).getPackageName().equals(arListToRestore.get(nCurrFileIndex + 1).getPackageName())) {
                                isAppCopied = copyAppData(arListToRestore.get(nCurrFileIndex).getPackageName());
                            }
                        }
                    }
                    // Any restored item outside phone memory makes the final message check whether
                    // external storage is writable.
                    if (!(arListToRestore.get(nCurrFileIndex).getIsPhoneMemory()))
                        hasExternalMedia = true;
                    // Scans the final path so the media store picks up the restored file; the
                    // scanner object disconnects itself when it is done.
                    if (!GSUtilities.isNullOrEmpty(restoredFilePhysicalPath))
                        new MyMediaScanner(getApplicationContext(), restoredFilePhysicalPath);

                } else if (eDownloadStatus == DownloadStatus.NotConnected) {
                    // Connection lost: wait one second and retry the same file, counting toward
                    // the skip limit.
                    --nCurrFileIndex;
                    ++nFailedConnectionCount;
                    synchronized (oRestoreFilesManager) {
                        oRestoreFilesManager.wait(1000);
                    }
                } else if (eDownloadStatus == DownloadStatus.EOF) {
                    // A truncated stream is handled like a lost connection.
                    --nCurrFileIndex;
                    ++nFailedConnectionCount;
                    synchronized (oRestoreFilesManager) {
                        oRestoreFilesManager.wait(1000);
                    }
                } else if (eDownloadStatus == DownloadStatus.Expired) {
                    // An expired link or account ends the run at once. The message is sent before
                    // forceStop is set, so it still reaches the caller.
                    vInitiateHandlerMessage(oRestoreFileInfo, ServiceHandlerMessage.AccountExpired);
                    forceStop = true;
                    break;
                } else if (eDownloadStatus == DownloadStatus.InfiniteLoop) {
                    // HTTP 418: wait one second and retry the same file. The failure count is
                    // reset, so this case never moves toward the skip limit.
                    --nCurrFileIndex;
                    nFailedConnectionCount = 0;
                    synchronized (oRestoreFilesManager) {
                        oRestoreFilesManager.wait(1000);
                    }
                } else if (eDownloadStatus == DownloadStatus.GeneralError || eDownloadStatus == DownloadStatus.NotSet) {
                    // General errors and NotSet retry like a lost connection. NotEnoughSpace has
                    // no branch, so the loop moves on to the next file, and the status left after
                    // the loop decides the final message.
                    --nCurrFileIndex;
                    ++nFailedConnectionCount;
                    synchronized (oRestoreFilesManager) {
                        oRestoreFilesManager.wait(1000);
                    }
                }
            } catch (InterruptedException ignored) {
                // Only the one-second waits throw this, and they come after the step back, so the
                // same file is retried with one more failure counted.
                ++nFailedConnectionCount;
            } catch (Exception e) {
                oG9Log.Log(TAG + " : vStartRestoringFiles : Exception= " + oUtility.getErrorMessage(getClass(), e));
                // An exception thrown before any step back counts a failure, and the closing
                // increment moves on to the next file.
                ++nFailedConnectionCount;
            }
            ++nCurrFileIndex;
        }
        // The final message follows the status of the last attempt. If some item was meant for
        // external storage that is not writable, RestoreExternalFileCompleted is sent; otherwise
        // RestoreFileCompleted is sent, but only while the last app copy succeeded.
        if (eDownloadStatus == DownloadStatus.Success) {
            if (isDownloadToOrignal) {
                if (hasExternalMedia) {
                    if (!oUtility.canWriteToExternalStorage(externalSdCardPath))
                        vInitiateHandlerMessage(oRestoreFileInfo, ServiceHandlerMessage.RestoreExternalFileCompleted);
                    else if (isAppCopied)
                        vInitiateHandlerMessage(oRestoreFileInfo, ServiceHandlerMessage.RestoreFileCompleted);
                } else if (isAppCopied) {
                    vInitiateHandlerMessage(oRestoreFileInfo, ServiceHandlerMessage.RestoreFileCompleted);
                }

            } else if (isAppCopied) {
                vInitiateHandlerMessage(oRestoreFileInfo, ServiceHandlerMessage.RestoreFileCompleted);
            }
            // Completion also removes the notification and resumes the timeline service if it was
            // paused.
            oNotificationManager.vRemoveNotification();
            //Resume Timeline Service
            startTimelineServiceIfPaused();
        } else if (eDownloadStatus == DownloadStatus.NotConnected) {
            // Each failure outcome sends its message first and then sets forceStop, which
            // suppresses any later message.
            vInitiateHandlerMessage(oRestoreFileInfo, ServiceHandlerMessage.ConnectionFailed);
            forceStop = true;
        } else if (eDownloadStatus == DownloadStatus.NotEnoughSpace) {
            vInitiateHandlerMessage(oRestoreFileInfo, ServiceHandlerMessage.NotEnoughSpace);
            forceStop = true;
        } else if (eDownloadStatus == DownloadStatus.GeneralError) {
            vInitiateHandlerMessage(oRestoreFileInfo, ServiceHandlerMessage.GeneralError);
            forceStop = true;
        }
        handleWakeLock(false);

    }

    private boolean bCheckEnvironmentStateOK() {
        // Fills the error header and text on the shared info object before sending RestoreError,
        // so the receiver gets both with the status.
        if (arListToRestore == null || arListToRestore.size() == 0) {
            oG9Log.Log(TAG + " : bCheckEnvironmentStateOK :: alFileInfo empty");
            oRestoreFileInfo.setErrorHeader("File Error");
            oRestoreFileInfo.setErrorMessage("Could not read files to prepare");
            vInitiateHandlerMessage(oRestoreFileInfo, ServiceHandlerMessage.RestoreError);
            return false;
        }
        // Only the primary external storage state is checked; the removable card path is handled
        // per file.
        String sExternalStorageState = Environment.getExternalStorageState();
        if (!sExternalStorageState.equals(Environment.MEDIA_MOUNTED)) {
            oG9Log.Log(TAG + " : bCheckEnvironmentStateOK :: MEDIA NOT MOUNTED");
            oRestoreFileInfo.setErrorHeader("SDCARD Error");
            oRestoreFileInfo.setErrorMessage("SDCARD is not mounted.");
            vInitiateHandlerMessage(oRestoreFileInfo, ServiceHandlerMessage.RestoreError);
            return false;
        }
        return true;
    }

    private void vStartDownloadForFile(int nIndex) {

        // Works out the cache path and final path for one item and reuses a cached or already
        // present copy where it can. Otherwise it opens a connection and calls downloadFile. Every
        // return leaves its outcome in eDownloadStatus for the loop.
        oG9Log.Log(TAG + " : vStartDownloadForFile :: Start File Index #" + nIndex);
        boolean isAppFile;
        boolean isSmartAppFile = false;
        boolean isPhoneMemory = true;
        String sDirectory = "", sFilePath;
        // Cleared so a failed item is not media-scanned under the previous file's path.
        restoredFilePhysicalPath = "";
        long lFileStartPos = 0;
        File destinationFile;
        FileInfo oF = null;
        try {
            oF = arListToRestore.get(nIndex);
            sFilePath = oF.getFilePath();
            // Smart-app items carry a package but match the smart-app path. They take the
            // plain-file handling with an extra folder stripped, while other packaged items count
            // as app data.
            if (oF.getPackageName() != null && !oF.getPackageName().equals("-1") && MatcherUtil.isSmartAppPath(oF.getFilePath()))
                isSmartAppFile = true;
            isAppFile = (oF.getPackageName() != null && !oF.getPackageName().equals("-1") && !isSmartAppFile) ? true : false;

            oG9Log.Log(TAG + " : vStartDownloadForFile :  Start : FilePath = " + sFilePath);
            if (!isAppFile) {
                // For plain and smart-app items the first character selects storage: 1 means phone
                // memory, 2 means external, and anything else keeps the stored flag. The first
                // five characters are dropped and everything from "*M" on is cut. Example:
                // "1abcd/DCIM/a.jpg*M9" becomes "/DCIM/a.jpg".
                if (sFilePath.startsWith("1")) {
                    oF.setIsPhoneMemory(true);
                } else if (sFilePath.startsWith("2")) {
                    oF.setIsPhoneMemory(false);
                }
                sFilePath = sFilePath.substring(5);
                int nIndx = sFilePath.indexOf("*M");
                if (nIndx != -1)
                    sFilePath = sFilePath.substring(0, nIndx);
                // Smart-app paths also lose everything up to and including the first slash, e.g.
                // "x/Media/a.jpg" becomes "Media/a.jpg".
                if (isSmartAppFile) {
                    int nIndexPos = sFilePath.indexOf("/");
                    if (nIndexPos != -1)
                        sFilePath = sFilePath.substring(nIndexPos + 1, sFilePath.length());
                }
                // A ".." segment in the path or file name would let the cache or final path leave
                // its base folder, so such an item fails as GeneralError and is retried, then
                // skipped.
                if (hasParentSegment(sFilePath) || hasParentSegment(oF.getFileName())) {
                    oG9Log.Log(TAG + " : vStartDownloadForFile :: Invalid file path " + sFilePath);
                    eDownloadStatus = DownloadStatus.GeneralError;
                    return;
                }
                oF.setPhysicalFilePath(sFilePath);
                // Plain files are staged in the external cache directory under their file name
                // only, without their folders.
                sDirectory = getCacheDirs() + File.separator + oF.getFileName();
                destinationFile = new File(sDirectory);
                destinationFile.getParentFile().mkdirs();
            } else {
                // App data paths drop their first two characters and the "*M" suffix, and are
                // staged under APPS_CACHE_FOLDER with their relative folders kept.
                sFilePath = sFilePath.substring(2);
                int nIndx = sFilePath.indexOf("*M");

                if (nIndx != -1)
                    sFilePath = sFilePath.substring(0, nIndx);

                if (hasParentSegment(sFilePath)) {
                    oG9Log.Log(TAG + " : vStartDownloadForFile :: Invalid file path " + sFilePath);
                    eDownloadStatus = DownloadStatus.GeneralError;
                    return;
                }

                oF.setPhysicalFilePath(sFilePath);
                sDirectory = APPS_CACHE_FOLDER + File.separator + oF.getPhysicalFilePath();
                destinationFile = new File(sDirectory);
                destinationFile.getParentFile().mkdirs();
                // Empty app files are created now, because no download will write them.
                if (oF.getFileSize() == 0)
                    destinationFile.createNewFile();
            }

            // A non-empty cached copy exists. A plain file is reused unless both its size and its
            // modified time differ from the listed values. In that case a shorter copy resumes
            // from its length, and a longer copy or a smart-app copy is deleted and downloaded
            // again. Example: 400 cached bytes of a 1000-byte file give lFileStartPos 400.
            if (destinationFile.exists() && destinationFile.length() != 0) {
                oG9Log.Log(TAG + " : vStartDownloadForFile " + oF.getFileName() + " :: file exist in cache of size " + destinationFile.length());
                if (!isAppFile) {
                    if (destinationFile.length() != oF.getFileSize() && destinationFile.lastModified() != oF.getLastDateModified()) {
                        if (!isSmartAppFile) {
                            if (destinationFile.length() <= oF.getFileSize()) {
                                lFileStartPos = destinationFile.length();
                                oG9Log.Log(TAG + " : vStartDownloadForFile " + oF.getFileName() + " :: file exist cache, Resume Restore at " + lFileStartPos);
                            } else {
                                lFileStartPos = 0;
                                oG9Log.Log(TAG + " : vStartDownloadForFile :: file in cache is bigger than file to download, filr in cache will be deleted");
                                vDeleteFile(destinationFile.getPath());
                            }
                        } else {
                            oG9Log.Log(TAG + " : vStartDownloadForFile :: it's Smart App File existing and the size is deifferent, Removing it from cache");
                            lFileStartPos = 0;
                            vDeleteFile(destinationFile.getPath());
                        }
                    } else {
                        oG9Log.Log(TAG + " : vStartDownloadForFile " + oF.getFileName() + " :: file exist cache, I am just moving it");
                        // A cached imported file is deleted and then downloaded again below from
                        // offset 0.
                        if (GSUtilities.isImportedFile(oF.getFileName())) {
                            vDeleteFile(destinationFile.getPath());
                        } else {
                            // When a document tree permission is held, restores to the removable
                            // card go through the storage access framework; every other case uses
                            // a plain file copy.
                            if (GSUtilities.ISAboveKitKat() && DocumentPikerUtil.isTakePermissions(mContext) && isDownloadToOrignal && !oF.getIsPhoneMemory()) {
                                bMoveDocumentToOriginalPath(destinationFile.getPath(), oF.getPhysicalFilePath(), oF.getFileSize(), oF.getIsPhoneMemory(), oF);
                            } else {
                                bMoveFileToOriginalPath(destinationFile.getPath(), oF.getPhysicalFilePath(), oF.getFileSize(), oF.getIsPhoneMemory(), oF);
                            }
                            eDownloadStatus = DownloadStatus.Success;
                            return;
                        }
                    }
                } else {
                    // Cached app data is always deleted and downloaded again.
                    oG9Log.Log(TAG + " : vStartDownloadForFile :: it's App File Removing it from cache");
                    vDeleteFile(destinationFile.getPath());
                }
            }

            // The shared info object is updated before PreDownload so the receiver shows the
            // current name and position. Smart-app items are shown under a fixed string resource
            // instead of their name.
            oRestoreFileInfo.setCurrentDownloadIndex(nIndex);
            if (isAppFile || isSmartAppFile) {
                if (isSmartAppFile)
                    oRestoreFileInfo.setFileName(getString(R.string.setting_WhatsApp));
                else
                    oRestoreFileInfo.setFileName(oF.getAppName());

                oRestoreFileInfo.setPackageName(oF.getPackageName());
            } else {
                oRestoreFileInfo.setFileName(oF.getFileName());
                oRestoreFileInfo.setPackageName("-1");
            }
            // The order is one-based: index 0 shows as file 1.
            oRestoreFileInfo.setFileOrder((nIndex + 1));
            oRestoreFileInfo.setTotalFilesCountToRestore(nTotalFilesCountToRestore);
            vInitiateHandlerMessage(oRestoreFileInfo, ServiceHandlerMessage.PreDownload);

            // Empty app data files already exist in the cache, so nothing is fetched.
            if (oF.getFileSize() == 0 && isAppFile) {
                eDownloadStatus = DownloadStatus.Success;
                return;
            }

            // App files in phone memory are checked against an empty base directory
            sDirectory = "";
            // Plain items and external app items get the base directory for their storage.
            if (!oF.getIsPhoneMemory() || !isAppFile) {
                if (oF.getIsPhoneMemory()) {
                    sDirectory = internalSdCardPath;
                    isPhoneMemory = true;
                } else {
                    sDirectory = externalSdCardPath;
                    isPhoneMemory = false;
                    // With no card path, external items go to a subfolder of internal storage, and
                    // isPhoneMemory becomes true for the database record.
                    if (GSUtilities.isNullOrEmpty(sDirectory)) {
                        isPhoneMemory = true;
                        sDirectory = internalSdCardPath + File.separator + "AOS Cloud External";
                        File oF1 = new File(sDirectory);
                        if (!oF1.exists() || !oF1.isDirectory())
                            oF1.mkdir();
                    }
                }
            }

            // If the original file already exists with the listed size, it is only recorded and
            // counted as done. Example: 100 bytes already restored plus this 200-byte file, out of
            // 1200, give progress 25.
            File file = new File(sDirectory, oF.getPhysicalFilePath());
            boolean isOriginExistInDevice = file.exists();

            if (isDownloadToOrignal && isOriginExistInDevice && file.length() == oF.getFileSize()) {
                oG9Log.Log(TAG + " : vStartDownloadForFile " + oF.getFileName() + " :: file exist in SD-CARD no need to download");

                G9File g9File;
                // Smart-app items are recorded with app name and package under the main device ID;
                // others are built as media files.
                if (isSmartAppFile)
                    g9File = new G9File(file, oF.getAppName(), oF.getPackageName(), true, file.length(), 3, isPhoneMemory, internalSdCardPath, externalSdCardPath);
                else
                    g9File = G9File.getMediaG9File(mContext,file);

                /* Set deviceID to MainID*/
                if (isSmartAppFile)
                    g9File.setDeviceId(DeviceInfoUtil.getMainDeviceId(mContext));

                updateOrAddFileToDB(g9File);

                lTotalSizeDownloaded += oF.getFileSize();
                oRestoreFileInfo.setTotalDownloaded(lTotalSizeDownloaded);
                oRestoreFileInfo.setTotalNotificationbarProgress((int) (lTotalSizeDownloaded * 100 / lTotalFileSizeToRestore));
                vInitiateHandlerMessage(oRestoreFileInfo, ServiceHandlerMessage.RestoreProgress);
                eDownloadStatus = DownloadStatus.Success;
                restoredFilePhysicalPath = file.getAbsolutePath();
                return;
            }
            // initConnection sets eDownloadStatus whenever it returns false, so this return needs
            // no status of its own.
            if (!initConnection(oF, lFileStartPos))
                return;

            //Get file size if it's zero
            if (!isAppFile && oF.getFileSize() == 0)
                getSizeFromExpiryLink(oF);

        } catch (MalformedURLException e) {
            // Caught before IOException because MalformedURLException is a subclass of it. A bad
            // link is a general error; other I/O failures count as a lost connection.
            oG9Log.Log(TAG + " : vStartDownloadForFile : MalformedURLException : " + oUtility.getErrorMessage(getClass(), e));
            eDownloadStatus = DownloadStatus.GeneralError;
            return;
        } catch (IOException e) {
            oG9Log.Log(TAG + " : vStartDownloadForFile : IOException : " + oUtility.getErrorMessage(getClass(), e));
            eDownloadStatus = DownloadStatus.NotConnected;
            return;
        }

        // The response length is converted to megabytes for the space check, e.g. 5242880 bytes
        // gives 5.0. The check uses the item's storage flag.
        double nFreeMemory = (double) oConnection.getContentLength() / (1024 * 1024);
        if (!GSUtilities.bHasAvailableSize(nFreeMemory, oF.getIsPhoneMemory())) {
            oConnection.disconnect();
            eDownloadStatus = DownloadStatus.NotEnoughSpace;
            return;
        }
        // lFileStartPos is passed so the data is appended to the cached part and the progress
        // total includes it.
        downloadFile(destinationFile, oF, isAppFile, lFileStartPos);
        oG9Log.Log(TAG + " : vStartDownloadForFile :: End");

    }

    private boolean initConnection(FileInfo oF, long lFileStartPos) throws IOException {
        // Chooses the outcome from the manager's link state first, and only opens HTTP when the
        // state matches none of the listed cases. The isFirstTime field allows one retry after a
        // 403.
        oG9Log.Log(TAG + " : initConnection : start");
        switch (oRestoreFilesManager.enumGenerateExpiryLinks) {
            case NotExist:
                // The file no longer exists remotely. It is counted as skipped and passed to
                // DeleteFilesManager, and the status is Success so the loop moves on. Example: 200
                // restored, size 300, start 100 and total 1000 give a skip progress of
                // (200+300-100)*100/1000 = 40.
                oRestoreFileInfo.setSkipNotificationbarProgress((int) ((lTotalSizeDownloaded + oF.getFileSize() - lFileStartPos) * 100 / lTotalFileSizeToRestore));
                oRestoreFileInfo.setSkipDownloaded(oF.getFileSize() - lFileStartPos);
                eDownloadStatus = DownloadStatus.Success;
                //Delete the file that no longer exists
                try {

                    DeleteFilesManager deleteFilesManager = new DeleteFilesManager(mContext);
                    deleteFilesManager.sDeviceID = sDeviceID;
                    deleteFilesManager.alFileInfo.add(oF);
                    deleteFilesManager.vDeleteFiles();

                } catch (CustomExceptions e) {
                    e.printStackTrace();
                }
                return false;
            case Expired:
                // Expired and NotConnected map to the loop's own statuses and reset isFirstTime
                // for the next file.
                eDownloadStatus = DownloadStatus.Expired;
                isFirstTime = true;
                return false;
            case NotConnected:
                eDownloadStatus = DownloadStatus.NotConnected;
                isFirstTime = true;
                return false;
            case SOAPError:
            case XMLParsingError:
            case GeneralError:
            case TargetIsEmpty:
            case Failed:
                // Link errors skip the file with the same skip progress as above, but with a
                // GeneralError status, so the loop retries it before skipping.
                eDownloadStatus = DownloadStatus.GeneralError;
                oRestoreFileInfo.setSkipNotificationbarProgress((int) ((lTotalSizeDownloaded + oF.getFileSize() - lFileStartPos) * 100 / lTotalFileSizeToRestore));
                oRestoreFileInfo.setSkipDownloaded(oF.getFileSize() - lFileStartPos);
                isFirstTime = true;
                return false;
        }
        URL url = new URL(oF.getExpiryLink());
        oConnection = (HttpURLConnection) url.openConnection();
        oConnection.setRequestMethod("GET");
        oConnection.setRequestProperty("Connection", "Keep-Alive");
        // Resuming sends a Range header, e.g. start 400 gives "bytes=400-", so the server returns
        // only the remaining bytes and downloadFile appends them.
        if (lFileStartPos != 0)
            oConnection.setRequestProperty("Range", String.format("bytes=%1$d-", lFileStartPos));
        oConnection.connect();

        int nHttpStatus = oConnection.getResponseCode();
        String sHttpStatus = oConnection.getResponseMessage();

        oG9Log.Log(TAG + " : initConnection : nHttpStatus= " + nHttpStatus + ", sHttpStatus= " + sHttpStatus);
        // A 404 on the first attempt fails the file. A 403 on the first attempt clears isFirstTime
        // and tries once more, and on that second attempt a 404 or 403 skips the file as Success.
        // A 418 becomes InfiniteLoop. Example: 403 then 200 connects, while 403 then 403 skips.
        // Any other code counts as connected.
        if (isFirstTime && nHttpStatus == 404) {
            oConnection.disconnect();
            oRestoreFileInfo.setSkipNotificationbarProgress((int) ((lTotalSizeDownloaded + oF.getFileSize() - lFileStartPos) * 100 / lTotalFileSizeToRestore));
            oRestoreFileInfo.setSkipDownloaded(oF.getFileSize() - lFileStartPos);
            eDownloadStatus = DownloadStatus.GeneralError;
            return false;
        } else if (!isFirstTime && (nHttpStatus == 404 || nHttpStatus == 403)) {
            oConnection.disconnect();
            oRestoreFileInfo.setSkipNotificationbarProgress((int) ((lTotalSizeDownloaded + oF.getFileSize() - lFileStartPos) * 100 / lTotalFileSizeToRestore));
            oRestoreFileInfo.setSkipDownloaded(oF.getFileSize() - lFileStartPos);
            eDownloadStatus = DownloadStatus.Success;
            isFirstTime = true;
            return false;
        } else if (nHttpStatus == 403) {
            oConnection.disconnect();
            isFirstTime = false;
            return initConnection(oF, lFileStartPos);
        } else if (nHttpStatus == 418) {
            oConnection.disconnect();
            eDownloadStatus = DownloadStatus.InfiniteLoop;
            return false;
        }
        // Reset so the next file gets its own 403 retry; the 418 exit leaves the flag unchanged.
        isFirstTime = true;
        return true;
    }

    private void getSizeFromExpiryLink(FileInfo oF) {
        // Reads the size carried in the link. The query string is cut off and the digits after the
        // last "%2AS" are parsed. Example: ".../a%2AS2048?x=1" gives 2048, which is added to the
        // totals and saved with the whole list. A link without these parts, or with non-digits
        // there, leaves the size at 0.
        try {
            String tempLink = oF.getExpiryLink();
            int nPos = tempLink.indexOf("?");
            if (nPos != -1) {
                tempLink = tempLink.substring(0, nPos);
                nPos = tempLink.lastIndexOf("%2AS");
                if (nPos != -1) {
                    tempLink = tempLink.substring(nPos + 4, tempLink.length());
                    long lSize = Long.valueOf(tempLink);
                    oF.setFileSize(lSize);
                    lTotalFileSizeToRestore += lSize;
                    oRestoreFileInfo.setTotalFilesToSizeRestore(lTotalFileSizeToRestore);
                    oDataStorage.vWriteRestoreFileList(arListToRestore);
                }
            }
        } catch (Exception ignored) {

        }
    }

    /**
     * Shared by initConnection calls, including its own retry; true means the next 403 may still
     * be retried once.
     */
    boolean isFirstTime = true;

    private boolean downloadFile(File destinationFile, FileInfo oF, boolean isAppFile, long lFileStartPos) {
        OutputStream fout = null;
        InputStream in = null;
        byte[] buf = new byte[BUFFER_SIZE];
        int read = 0;
        long lCurProgress = 0L;
        // Bytes already cached count as downloaded, so the percentage stays right on a resume.
        lTotalSizeDownloaded += lFileStartPos;

        oG9Log.Log(TAG + " : downloadFile : Start, FileName = " + oF.getFileName());

        try {
            // Append mode keeps the cached prefix when resuming; for a download from offset 0 the
            // cache file is empty or absent.
            fout = new FileOutputStream(destinationFile, true);
            in = new DataInputStream(oConnection.getInputStream());
            //Read Buffer
            long lCurrentTimer = 0;
            // Progress is updated for every chunk, but a message goes out at most every 500 ms.
            // lCurrentTimer starts at 0, so the first chunk always sends one. Example: 600 of 1200
            // bytes gives 50.
            while ((read = in.read(buf)) > 0) {
                lTotalSizeDownloaded += read;
                lCurProgress = lTotalSizeDownloaded * 100 / lTotalFileSizeToRestore;
                oRestoreFileInfo.setTotalDownloaded(lTotalSizeDownloaded);
                oRestoreFileInfo.setTotalNotificationbarProgress((int) lCurProgress);
                if (System.currentTimeMillis() > lCurrentTimer + 500) {
                    vInitiateHandlerMessage(oRestoreFileInfo, ServiceHandlerMessage.RestoreProgress);
                    lCurrentTimer = System.currentTimeMillis();
                }
                fout.write(buf, 0, read);

            }
            // After the loop a final progress message is sent, so the receiver sees the exact end
            // value.
            fout.flush();

            oRestoreFileInfo.setTotalDownloaded(lTotalSizeDownloaded);
            oRestoreFileInfo.setTotalNotificationbarProgress((int) (lTotalSizeDownloaded * 100 / lTotalFileSizeToRestore));
            vInitiateHandlerMessage(oRestoreFileInfo, ServiceHandlerMessage.RestoreProgress);
            eDownloadStatus = DownloadStatus.Success;
            oG9Log.Log(TAG + " : downloadFile : End : eDownloadStatus= Success, FileName = " + oF.getFileName());
            return true;
        } catch (Exception e) {

            // EOFException and FileNotFoundException are tested before IOException because both
            // are subclasses of it.
            if (e instanceof EOFException) {
                eDownloadStatus = DownloadStatus.EOF;
            } else if (e instanceof FileNotFoundException) {
                eDownloadStatus = DownloadStatus.GeneralError;
            } else if (e instanceof IOException) {
                eDownloadStatus = DownloadStatus.NotConnected;
            } else {
                eDownloadStatus = DownloadStatus.GeneralError;
            }
            oG9Log.Log(TAG + " : downloadFile : Exception : " + oUtility.getErrorMessage(getClass(), e));
            return false;
        } finally {
            GSUtilities.closeRes(in);
            GSUtilities.closeRes(fout);
            // Runs whether the download succeeded or not, but data only moves on after a success
            // with no stop request. Imported files go to the matching importer and the cache copy
            // is removed, plain files are moved to their final place, and app data stays staged
            // for copyAppData.
            if (eDownloadStatus == DownloadStatus.Success && !forceStop) {
                Boolean isImportedFile = GSUtilities.isImportedFile(oF.getFileName());
                if (isImportedFile) {
                    vManageFileTypeIsImport(oF);
                    vDeleteFile(destinationFile.getPath());
                } else {
                    if (!isAppFile) {
                        if (GSUtilities.ISAboveKitKat() && DocumentPikerUtil.isTakePermissions(mContext) && isDownloadToOrignal && !oF.getIsPhoneMemory()) {
                            bMoveDocumentToOriginalPath(destinationFile.getPath(), oF.getPhysicalFilePath(), oF.getFileSize(), oF.getIsPhoneMemory(), oF);
                        } else {
                            bMoveFileToOriginalPath(destinationFile.getPath(), oF.getPhysicalFilePath(), oF.getFileSize(), oF.getIsPhoneMemory(), oF);
                        }

                    }
                }
            }
            // The connection is always closed and cleared, so neither onDestroy nor the next file
            // reuses it.
            if (oConnection != null) {
                oConnection.disconnect();
                oConnection = null;
            }
        }
    }

    private void startTimelineServiceIfPaused() {
        BackupServiceUtil.resumeTimelineServiceIfPaused(mContext);
    }

    private void vManageFileTypeIsImport(FileInfo oFileInfo) {
        // Each type check is independent, so a name matching several types runs each matching
        // importer. Every importer reads the cached file and receives this service, the info
        // object and the bundle.
        String sFileName = oFileInfo.getFileName();
        oG9Log.Log(TAG + " : vManageFileTypeIsImport :: Exporting " + sFileName);

        if (UserExtensionsUtil.isContact(mContext, sFileName)) {
            oContactBackUp = new ContactBackUp(mContext, getCacheDirs() + File.separator + oFileInfo.getFileName());
            vInitiateHandlerMessage(oRestoreFileInfo, ServiceHandlerMessage.RestoreContact);
            oContactBackUp.vImportContact(this, oRestoreFileInfo, bundle);
        }
        if (UserExtensionsUtil.isSMS(mContext, sFileName)) {
            oContactBackUp = new ContactBackUp(mContext, getCacheDirs() + File.separator + oFileInfo.getFileName());
            vInitiateHandlerMessage(oRestoreFileInfo, ServiceHandlerMessage.RestoreSMS);
            oContactBackUp.vImportSMS(this, oRestoreFileInfo, bundle);
        }
        if (UserExtensionsUtil.isCalendars(mContext, sFileName)) {
            oContactBackUp = new ContactBackUp(mContext, getCacheDirs() + File.separator + oFileInfo.getFileName());
            vInitiateHandlerMessage(oRestoreFileInfo, ServiceHandlerMessage.RestoreCalendars);
            oContactBackUp.vImportCalendars(this, oRestoreFileInfo, bundle);
        }
        if (UserExtensionsUtil.isBookmarks(mContext, sFileName)) {
            oSettingsBackup = new SettingsBackup(mContext, getCacheDirs() + File.separator + oFileInfo.getFileName());
            vInitiateHandlerMessage(oRestoreFileInfo, ServiceHandlerMessage.RestoreBrowser);
            oSettingsBackup.vImportBrowser(this, oRestoreFileInfo, bundle);
        }
        if (UserExtensionsUtil.isSettings(mContext, sFileName)) {
            oSettingsBackup = new SettingsBackup(mContext, getCacheDirs() + File.separator + oFileInfo.getFileName());
            vInitiateHandlerMessage(oRestoreFileInfo, ServiceHandlerMessage.RestoreSettings);
            oSettingsBackup.vImportSettings(this, oRestoreFileInfo, bundle);
        }
        if (UserExtensionsUtil.isCalls(mContext, sFileName)) {
            oContactBackUp = new ContactBackUp(mContext, getCacheDirs() + File.separator + oFileInfo.getFileName());
            vInitiateHandlerMessage(oRestoreFileInfo, ServiceHandlerMessage.RestoreCallLog);
            oContactBackUp.vImportCallLog(this, bundle, oRestoreFileInfo);
        }

    }

    private String getCacheDirs() {
        // Staging folder for plain files; app data is staged under APPS_CACHE_FOLDER instead.
        return GSUtilities.getExternalCacheDir(mContext);
    }

    private void updateOrAddFileToDB(G9File oF) {
        // The table is loaded on first use, and again whenever the map is empty. A read error
        // leaves an empty map, so the next call tries again.
        if (mapUploadedFile == null || mapUploadedFile.isEmpty()) {
            try {
                oG9Log.Log(TAG + " : updateOrAddFileToDB :: try to open DB connection ");
                oDataStorage.openDBConnection();
                mapUploadedFile = oDataStorage.vReadDataBase();
                oG9Log.Log(TAG + " : updateOrAddFileToDB :: Sucess reading DB files ... count  " + mapUploadedFile.size());
            } catch (CustomExceptions e) {
                mapUploadedFile = new HashMap<>();
            }
        }

        // For a known file, the stored modified time is copied onto the new record and then
        // compared with the file's own lastModified(); only a mismatch replaces both the map entry
        // and the table row.
        if (mapUploadedFile.containsKey(oF.getFileNameBase64())) {
            oF.setLastDateModified(mapUploadedFile.get(oF.getFileNameBase64()).getLastDateModified());
            if (!mapUploadedFile.get(oF.getFileNameBase64()).getLastDateModified().equals(String.valueOf(oF.lastModified()))) {
                oG9Log.Log(TAG + " : updateOrAddFileToDB: Updating Database" + " : " + oF.getFileVirtualPath());
                mapUploadedFile.remove(oF.getFileNameBase64());
                mapUploadedFile.put(oF.getFileNameBase64(), oF);
                oDataStorage.vDeleteItem(oF, TableType.UPLOADEDFILES);
                oDataStorage.vAddItem(oF, TableType.UPLOADEDFILES, -99);
            }
        } else if (sDeviceID.equals(DeviceInfoUtil.getMainDeviceId(mContext))) {
            oG9Log.Log(TAG + " : updateOrAddFileToDB: Adding Database" + " : " + oF.getFileVirtualPath());
            mapUploadedFile.put(oF.getFileNameBase64(), oF);
            oDataStorage.vAddItem(oF, TableType.UPLOADEDFILES, -99);
        }
    }

    private void bMoveFileToOriginalPath(String sSourcePath, String sDestinationPath, long lSize, boolean isPhoneMemory, FileInfo oFile) {
        oG9Log.Log(TAG + " : bMoveFileToOriginalPath :: Start");
        // Copies a cache file to its final place and deletes the cache file whether the copy
        // happens or not. When restoring to original paths, it also records the result in the
        // uploaded-files table.
        boolean bIsCopiedDone = false;
        long downloadedSize = lSize;
        // Imported files are left to the importers and not copied.
        if (GSUtilities.isImportedFile(sSourcePath)) {
            oG9Log.Log(TAG + " : bMoveFileToOriginalPath :: its ImportedFile .. return");
            return;
        }
        String sDirectory;
        if (isPhoneMemory) {
            sDirectory = internalSdCardPath;
        } else {
            sDirectory = externalSdCardPath;
            // An unwritable card path falls back to a subfolder of internal storage, and
            // isPhoneMemory becomes true for the record.
            if (!oUtility.canWriteToExternalStorage(sDirectory)) {
                isPhoneMemory = true;
                sDirectory = internalSdCardPath + File.separator + "AOS Cloud External";
                File oF1 = new File(sDirectory);
                if (!oF1.exists() || !oF1.isDirectory())
                    oF1.mkdir();
            }
        }

        // Every lowercase "dcim" in the path is replaced with "DCIM", e.g. "/dcim/Camera/a.jpg"
        // becomes "/DCIM/Camera/a.jpg".
        File destinationFile = new File(sDirectory, sDestinationPath.replace("dcim", "DCIM"));

        // Download-folder mode keeps only the lowercased file name.
        if (!isDownloadToOrignal)
            destinationFile = StorageUtil.getDownloadFolder(destinationFile.getName().toLowerCase());

        // Recorded for the media scan that the loop runs after a success.
        restoredFilePhysicalPath = destinationFile.getPath();

        if (!destinationFile.getParentFile().exists() || !destinationFile.getParentFile().isDirectory())
            destinationFile.getParentFile().mkdirs();

        File sourceFile = new File(sSourcePath);

        /* For stored photos the expected size is taken from the expiry link */
        if (oFile.getFileStorageFlags() == 1 && UserExtensionsUtil.isPhoto(mContext, oFile.getFileName())) {
            // The size between the last "*S" and the "?" replaces the listed size for the length
            // check, and the difference is added to the total so progress still reaches the listed
            // size. Example: listed 5000 and link 3000 add 2000, and a 3000-byte cache file passes
            // the check.
            downloadedSize = Long.parseLong(oFile.getExpiryLink().substring((oFile.getExpiryLink().lastIndexOf("*S") + 2), oFile.getExpiryLink().indexOf("?")));
            lTotalSizeDownloaded += lSize - downloadedSize;
            oRestoreFileInfo.setTotalDownloaded(lTotalSizeDownloaded);
            oRestoreFileInfo.setTotalNotificationbarProgress((int) (lTotalSizeDownloaded * 100 / lTotalFileSizeToRestore));
            vInitiateHandlerMessage(oRestoreFileInfo, ServiceHandlerMessage.RestoreProgress);
        }

        // A cache file whose length differs from the expected size is discarded without being
        // copied.
        if (sourceFile.length() != downloadedSize) {
            oG9Log.Log(TAG + " : bMoveFileToOriginalPath :: Orignal file does not equal the downloaded file : deleting cache file");
            vDeleteFile(sourceFile);
        } else {
            oG9Log.Log(TAG + " : bMoveFileToOriginalPath :: Preparing copying file");
            oG9Log.Log(TAG + " : bMoveFileToOriginalPath :: sourceFile = " + sourceFile.getPath());
            oG9Log.Log(TAG + " : bMoveFileToOriginalPath :: destinationFile = " + destinationFile.getPath());
            if (oUtility.copyFile(sourceFile, destinationFile)) {
                oG9Log.Log(TAG + " : bMoveFileToOriginalPath :: copyFile :: Successful");
                bIsCopiedDone = true;
            } else {
                oG9Log.Log(TAG + " : bMoveFileToOriginalPath :: copyFile :: Failed : deleting cache file");
                vDeleteFile(sourceFile);
                bIsCopiedDone = false;
            }
        }
        if (bIsCopiedDone) {
            vDeleteFile(sourceFile);

            // Smart-app items are recorded with app name and package under the main device ID;
            // others are built as media files from the copied file.
            if (isDownloadToOrignal) {
                G9File g9File;
                if (oFile.getPackageName() != null && !oFile.getPackageName().equals("-1") && MatcherUtil.isSmartAppPath(oFile.getFilePath()))
                    g9File = new G9File(destinationFile, oFile.getAppName(), oFile.getPackageName(), true, destinationFile.length(), 3, isPhoneMemory, internalSdCardPath, externalSdCardPath);
                else
                    g9File = G9File.getMediaG9File(mContext,destinationFile);

                /* Set deviceID to MainID*/
                if (oFile.getPackageName() != null && !oFile.getPackageName().equals("-1") && MatcherUtil.isSmartAppPath(oFile.getFilePath()))
                    g9File.setDeviceId(DeviceInfoUtil.getMainDeviceId(mContext));
                updateOrAddFileToDB(g9File);
            }
        }
        oG9Log.Log(TAG + " : bMoveFileToOriginalPath :: End");
    }

    private void bMoveDocumentToOriginalPath(String sSourcePath, String sDestinationPath, long lSize, boolean isPhoneMemory, FileInfo oFile) {
        oG9Log.Log(TAG + " : bMoveDocumentToOriginalPath :: Start");
        // Copies through the document tree the user granted instead of using direct file access.
        // It applies the same length check and cache deletion as bMoveFileToOriginalPath, but
        // without the storage fallback.
        long downloadedSize = lSize;
        if (GSUtilities.isImportedFile(sSourcePath)) {
            oG9Log.Log(TAG + " : bMoveDocumentToOriginalPath :: its ImportedFile .. return");
            return;
        }

        File sourceFile = new File(sSourcePath);

        if (sourceFile.length() != downloadedSize) {
            oG9Log.Log(TAG + " : bMoveDocumentToOriginalPath :: Orignal file does not equal the downloaded file : deleting cache file");
            vDeleteFile(sourceFile);
        } else {
            oG9Log.Log(TAG + " : bMoveDocumentToOriginalPath :: Preparing copying file");
            oG9Log.Log(TAG + " : bMoveDocumentToOriginalPath :: sourceFile = " + sourceFile.getPath());
            oG9Log.Log(TAG + " : bMoveDocumentToOriginalPath :: destinationFile = " + sDestinationPath);

            try {
                String s = sDestinationPath.replace("dcim", "DCIM");
                DocumentFile tree = DocumentFile.fromTreeUri(mContext, GSUtilities.getTreeUri(mContext));
                // Walks every segment except the last, matching existing directories ignoring case
                // and creating the missing ones. Example: "DCIM/Camera/a.jpg" descends into DCIM
                // and then Camera. The file is then created under the item's file name, not the
                // last segment.
                String[] pathsegments = s.split("\\/");
                DocumentFile _file = tree;
                for (int i = 0; i < pathsegments.length - 1; i++) {
                    DocumentFile[] files = _file.listFiles();
                    boolean direxists = false;
                    for (int j = 0; j < files.length; j++) {
                        if (files[j].isDirectory() && files[j].getName().equalsIgnoreCase(pathsegments[i])) {
                            _file = files[j];
                            direxists = true;
                            break;
                        }
                    }
                    if (!direxists) {
                        _file = _file.createDirectory(pathsegments[i]);
                    }
                }

                // The file is created with a wildcard MIME type and filled from the cache file in
                // 16384-byte chunks.
                DocumentFile file_ = _file.createFile("*/*", oFile.getFileName());
                OutputStream fout = getContentResolver().openOutputStream(file_.getUri());
                InputStream fin = null;
                try {
                    fin = new FileInputStream(sSourcePath);

                    byte buffer[] = new byte[16384];
                    int len = 0;

                    while ((len = fin.read(buffer)) != -1) {
                        fout.write(buffer, 0, len);
                    }

                    fout.close();
                } finally {
                    GSUtilities.closeRes(fin);
                    GSUtilities.closeRes(fout);
                }
                oG9Log.Log(TAG + " : bMoveDocumentToOriginalPath :: copyFile :: Successful");
                vDeleteFile(sourceFile);

                if (isDownloadToOrignal) {
                    // The record uses the card or internal root plus the same relative path,
                    // because the document tree gives no file path.
                    String _externalSdCardPath_ = isPhoneMemory ? internalSdCardPath : externalSdCardPath;
                    File destinationFile = new File(_externalSdCardPath_, s);

                    G9File g9File;
                    if (oFile.getPackageName() != null && !oFile.getPackageName().equals("-1") && MatcherUtil.isSmartAppPath(oFile.getFilePath()))
                        g9File = new G9File(destinationFile, oFile.getAppName(), oFile.getPackageName(), true, destinationFile.length(), 3, isPhoneMemory, internalSdCardPath, externalSdCardPath);
                    else
                        g9File = G9File.getMediaG9File(mContext,destinationFile);

                    /* Set deviceID to MainID*/
                    if (oFile.getPackageName() != null && !oFile.getPackageName().equals("-1") && MatcherUtil.isSmartAppPath(oFile.getFilePath()))
                        g9File.setDeviceId(DeviceInfoUtil.getMainDeviceId(mContext));

                    updateOrAddFileToDB(g9File);
                }
            } catch (Exception e) {
                // Any failure in the tree walk or the copy discards the cache file, and nothing is
                // recorded.
                oG9Log.Log(TAG + " : bMoveDocumentToOriginalPath :: copyFile :: Failed : deleting cache file");
                vDeleteFile(sourceFile);
            }
        }
        oG9Log.Log(TAG + " : bMoveFileToOriginalPath :: End");
    }

    private static boolean hasParentSegment(String path) {
        if (path == null)
            return false;
        // Splits on forward and back slashes and flags only an exact ".." segment: "a/../b" and
        // "a\..\b" give true, "a/..b" gives false, and null gives false.
        for (String segment : path.split("[/\\\\]")) {
            if (segment.equals(".."))
                return true;
        }
        return false;
    }

    private void vDeleteFile(String sFilePath) {
        // Null paths are ignored, and a failed delete is not reported.
        if (sFilePath != null) {
            File file = new File(sFilePath);
            file.delete();
        }
    }

    private void vDeleteFile(File file) {
        if (file != null)
            file.delete();
    }

    /**
     * Main-thread handler, used to post bus events from the worker thread.
     */
    private static Handler mHandler = new Handler(Looper.getMainLooper());

    private void vInitiateHandlerMessage(RestoreFileInfo vData, ServiceHandlerMessage eStatus) {
        // Once forceStop is set, no message is sent and the notification is removed instead.
        if (forceStop) {
            oNotificationManager.vRemoveNotification();
            return;
        }

        // Migration restores run without the start notification.
        if (eStatus == ServiceHandlerMessage.PreInitiate) {
            if (!FromReviving)
                oNotificationManager.vShowNotification(Enumeration.NotificationType.Restore, mContext.getString(R.string.notification_TitleRestore), mContext.getString(R.string.notification_TitleRestore), false);
        }
        if (eStatus == ServiceHandlerMessage.RestoreFileCompleted || eStatus == ServiceHandlerMessage.RestoreExternalFileCompleted) {
            oNotificationManager.vRemoveNotification();
        }

        // The message carries the status as its enum ordinal and the shared info object, so sender
        // and receiver must agree on the ServiceHandlerMessage order.
        if (bundle != null) {
            try {
                Messenger messenger = (Messenger) bundle.get(EXTRA_MESSENGER);
                Message msg = new Message();
                msg.what = eStatus.ordinal();
                msg.obj = vData;
                messenger.send(msg);
            } catch (RemoteException e) {
                // A receiver that is gone stops a migration restore; for other restores the error
                // is ignored and the work goes on. Any other error, such as a missing Messenger,
                // is ignored.
                if (FromReviving)
                    forceStop = true;
            } catch (Exception ignored) {

            }
        } else {
            // With no bundle there is no receiver, so the run stops.
            forceStop = true;
        }
    }

    public void UpdateProgress(final RestoreFileInfo vData, Bundle bundle, int nCountRestored, int nTotalCount,  ServiceHandlerMessage serviceHandlerMessage) {
        // Entry point for the importers, which receive this service. It records the counts on the
        // info object, replaces the static bundle with theirs and sends the given status; a total
        // of 0 sends nothing.
        if (nTotalCount == 0)
            return;
        vData.setCountRestored(nCountRestored);
        vData.setTotalCount(nTotalCount);
        this.bundle = bundle;
        this.vInitiateHandlerMessage(vData, serviceHandlerMessage);
    }

    public boolean  copyAppData(String packageName) {
        // Restores one package's staged data with root access. It kills and clears the app, copies
        // staged internal storage items and the Android folder, copies the data folder into
        // /data/data, wipes the staging folder and then sets permissions. Returning false ends the
        // restore loop.
        try {
            // The package name is passed to a root shell
            if (!packageName.matches("[A-Za-z0-9_.]+")) {
                // Reached for names with any character outside letters, digits, underscore and
                // dot: "com.example.app" passes, "a b" does not.
                oG9Log.Log(TAG + " : copyAppData :: Invalid package name " + packageName);
                return false;
            }
            // Without root access the caller gets NoAccessGiven, the staged data is wiped, and
            // false ends the loop.
            if (!RootTools.isAccessGiven()) {
                vInitiateHandlerMessage(oRestoreFileInfo, ServiceHandlerMessage.NoAccessGiven);
                vClearAppsCached();
                return false;
            }
            oG9Log.Log(TAG + " : copyAppData :: Start clearing " + packageName);
            ((ActivityManager) getSystemService(ACTIVITY_SERVICE)).killBackgroundProcesses(packageName);
            // After the app's background processes are killed, pm clears its data and the data
            // folders are opened up for the copies below; waitForFinish blocks until the shell has
            // run the commands.
            CommandCapture command = new CommandCapture(0,
                    "pm clear " + packageName,
                    "chmod 777 /data",
                    "chmod 777 /data/data",
                    "chmod 777 \"/data/data/" + packageName + "\"");
            RootTools.getShell(true).add(command).waitForFinish();

            oG9Log.Log(TAG + " : copyAppData :: Start copying " + packageName);
            String cacheFolder = APPS_CACHE_FOLDER + File.separator + packageName;

            /* Restore internal data and Android folder */
            File oFile1 = new File(cacheFolder + File.separator + "PreInternalData");
            File oFile2 = new File(cacheFolder + File.separator + "InternalData" + "/" + "Android");

            // Only the first entry listed in PreInternalData is used. An existing item with the
            // same name at the internal root is deleted before the copy, and the staged folder is
            // removed once the copy reports success.
            if (oFile1.exists()) {
                File[] files = oFile1.listFiles();
                File File_ = new File(internalSdCardPath + File.separator + files[0].getName());
                if (File_ != null && File_.exists()) {
                    RootTools.deleteFileOrDirectory(File_.getAbsolutePath(), false, false);
                }
                boolean operation = RootTools.copyFile(files[0].getAbsolutePath(), internalSdCardPath + File.separator, true, false);
                if (operation) {
                    RootTools.deleteFileOrDirectory(oFile1.getAbsolutePath(), false, false);
                }
            }

            // This package's folder is deleted under each subfolder of the internal Android
            // folder. The staged Android tree is then copied to the internal root, and the staged
            // InternalData folder is removed on success.
            if (oFile2.exists()) {
                File dir = new File(internalSdCardPath + "/" + "Android");
                File[] files = dir.listFiles();
                for (File file : files) {
                    File dir_ = new File(file, packageName);
                    if (dir_ != null && dir_.exists()) {
                        RootTools.deleteFileOrDirectory(dir_.getAbsolutePath(), false, false);
                    }
                }
                boolean operation = RootTools.copyFile(oFile2.getAbsolutePath(), internalSdCardPath + File.separator, true, false);
                if (operation) {
                    RootTools.deleteFileOrDirectory(oFile2.getParent(), false, false);
                }
            }

            /* Restore app data in DATA folder */
            boolean moved = RootTools.copyFile(cacheFolder, "/data/data/", true, false);

            // The copy status is only logged; the method returns true whenever no exception was
            // thrown.
            oG9Log.Log(TAG + " : copyAppData :: Done copying " + packageName + " :: Status: " + moved);

            // The whole staging folder is wiped, not only this package's. This is why the sort
            // keeps each package's files together and the loop copies right after the package's
            // last file.
            vClearAppsCached();


            //Just to make permissions when file moved to right path: /data/data/*****
            oG9Log.Log(TAG + " : copyAppData :: Make Permissions for " + packageName);
            // Permissions are applied recursively to the package's data folder once the copy is
            // done.
            setPermissions("/data/data/" + packageName);

            return true;
        } catch (Exception e) {
            oG9Log.Log(TAG + " : copyAppData : Failed : " + oUtility.getErrorMessage(getClass(), e));
            return false;
        }

    }

    private void vClearAppsCached() {
        oG9Log.Log(TAG + " : vClearAppsCached :: START_SCANNER Removing APPS_CACHE_FOLDER");
        RootTools.deleteFileOrDirectory(APPS_CACHE_FOLDER, false, false);
    }


    public void setPermissions(String path) {
        File dir = new File(path);
        // get all the files from a directory
        File[] fList = dir.listFiles();
        // Depth first: each entry gets its own shell command, then directories are entered. A
        // failure on one entry is printed, and the remaining entries go on.
        for (int i = 0; i < fList.length; i++) {
            try {
                // General command, we will need one to add the read/write/execute permissions
                CommandCapture command = new CommandCapture(0, "chmod 777 \"" + fList[i].getAbsolutePath() + "\"");
                RootTools.getShell(true).add(command).waitForFinish();
                if (fList[i].isDirectory()) {
                    setPermissions(fList[i].getAbsolutePath());
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void handleWakeLock(boolean requestOnOff) {
        // Acquires only when the lock is not held and releases only when it is held, so repeating
        // a call with the same flag does nothing.
        if (oWakeLock != null) {
            synchronized (oWakeLock) {
                if (oWakeLock != null) {
                    if (requestOnOff && !oWakeLock.isHeld())
                        oWakeLock.acquire();
                    else if (!requestOnOff && oWakeLock.isHeld())
                        oWakeLock.release();
                }
            }
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (oG9Log != null)
            oG9Log.Log(TAG + " : onLowMemory");
    }

    @Override
    public void onDestroy() {
        // Clears the running flag, releases the wake lock, removes the notification, and closes
        // the DB and any open connection. Errors are swallowed so super.onDestroy always runs.
        try {
            isRunning = false;
            handleWakeLock(false);
            if (oG9Log != null)
                oG9Log.Log(TAG + " : onDestroy");
            if (oNotificationManager != null)
                oNotificationManager.vRemoveNotification();
            if (oDataStorage != null)
                oDataStorage.vCloseDBConnection();
            if (oConnection != null)
                oConnection.disconnect();
        } catch (Exception ignored) {
        }
        super.onDestroy();
    }

    public static void startRestoreServiceForMigration(Context context, ArrayList<FileInfo> arFileInfo, boolean bFromMigration, Handler handler) {
        // The list is written to DataStorage first, because onHandleIntent reads it from there and
        // not from the intent. The extras start a fresh run at index 0, not a retry, for the main
        // device and flagged FromReviving. stopService is called before startService.
        DataStorage oDataStorage = new DataStorage(context);
        oDataStorage.vWriteRestoreFileList(arFileInfo);
        Intent oIntent = new Intent(context, RestoreFilesService.class);
        oIntent.putExtra(RestoreFilesService.EXTRA_MESSENGER, new Messenger(handler));
        oIntent.putExtra(RestoreFilesService.EXTRA_IS_MIGRATION, bFromMigration);
        oIntent.putExtra("StartIndex", 0);
        oIntent.putExtra("DeviceID", DeviceInfoUtil.getMainDevice(context));
        oIntent.putExtra("IsRetry", false);
        oIntent.putExtra("FromReviving", true);
        context.stopService(oIntent);
        context.startService(oIntent);
    }

    /**
     * Scans one path. The constructor connects, the scan starts once connected with a null MIME
     * type so the type is inferred from the file, and the connection closes when the scan
     * completes.
     */
    private class MyMediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {

        Context mContext;
        String path;
        MediaScannerConnection mediaScanner;

        public MyMediaScanner(Context context, String path) {
            mContext = context;
            this.path = path;
            mediaScanner = new MediaScannerConnection(mContext, this);
            mediaScanner.connect();
        }

        @Override
        public void onMediaScannerConnected() {
            mediaScanner.scanFile(path, null);
        }

        @Override
        public void onScanCompleted(String path, Uri uri) {
            mediaScanner.disconnect();
        }

    }
}
