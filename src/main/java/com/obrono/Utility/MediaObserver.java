/*
 * Watches the media store for new photos and videos under the internal and external DCIM paths and
 * queues them for backup. onChange reads the newest image row and the newest video row. It keeps
 * each one only if backup of that type is enabled, its extension is allowed, its folder is not
 * skipped and the database has no copy of the same length. Kept files go on a shared blocking
 * queue, with their media row IDs stored in mapMedia. The nested service's onCreate builds the
 * static database, preferences, log, media-details and queue objects that every other method uses,
 * so it must run before any change is handled. onStartCommand then starts the single polling
 * thread and, if asked, a catch-up scan; the polling thread moves each queued file into the upload
 * store, records the last captured ID and increments the pending-file count.
 */
package com.obrono.Utility;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;

import com.obrono.Entity.G9File;
import com.obrono.GService.BackupService;
import com.obrono.timeline.G9MediaDetails;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class MediaObserver extends ContentObserver {

    private static Handler mHandler;
    private static G9SharedPreferences oSharedPreferences;
    private static G9Log oG9Log;
    static Context mContext;
    static DataStorage oDataStorage;

    private static G9MediaDetails oMediaDetails;
    /**
     * Counters that deleteFileFromPendingTable resets and the two counting methods add to, while
     * holding the MediaObserver.class lock.
     */
    private int pending_apps_files_counts = 0;
    private int pending_apps_counts = 0;
    private int pending_files = 0;
    /**
     * Maps each queued file to its media-store row ID so the polling thread can save it as the
     * last captured ID. onChange, the catch-up scan and the polling thread all use it, so every
     * access synchronizes on the map itself.
     */
    public static HashMap<G9File, Long> mapMedia = new HashMap<G9File, Long>();
    /**
     * Prefixes for the SQL LIKE filter on _data. setPathsMount sets them in onStartCommand, so
     * queries made before that use whatever value was set earlier.
     */
    private static String sPathDcimInternal;
    private static String sPathDcimExternal;
    /**
     * Milliseconds counted by the polling loop: it starts at 30000 and grows by 3000 per poll.
     * vStartAddedToUploadStore resets it to 0 after an add, so it takes ten more polls (3000 × 10)
     * to reach 30000 again.
     */
    private static int lSleepTime;
    /**
     * Unbounded queue written by onChange and the catch-up scan and drained by the polling thread;
     * onCreate replaces it each time the service is created.
     */
    private static BlockingQueue<G9File> queue;
    private static InstantBackupManager oInstManager;
    static {
        mHandler = new Handler(Looper.getMainLooper());
    }

    public MediaObserver(Context context) {
        // With a null Handler, onChange runs directly on the thread that delivers the notification
        // instead of being posted to a looper.
        super(null);
        // Static, so each new observer overwrites the context that the service and all static
        // helpers use.
        mContext = context;
    }

    @Override
    public boolean deliverSelfNotifications() {
        return true;
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        oG9Log.Log("MediaObserver :: onChange : selfChange = " + selfChange);
        // Self-notifications are delivered (see deliverSelfNotifications) but ignored here.
        if (selfChange) {
            return;
        }
        boolean bEventDetected = false;
        // Each read returns only the newest matching row, so one notification can queue at most
        // one image and one video.
        Media imageMedia = this.readFromMediaStore(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        Media videoMedia = this.readFromMediaStore(MediaStore.Video.Media.EXTERNAL_CONTENT_URI);

        // Lowercased with Locale.ROOT so it can be compared with the configured extension lists;
        // empty when no row was found.
        String extensionImage = imageMedia != null ? GSUtilities.sGetFileExtension(imageMedia.file.getName()).toLowerCase(Locale.ROOT) : "";
        String extensionVideo = videoMedia != null ? GSUtilities.sGetFileExtension(videoMedia.file.getName()).toLowerCase(Locale.ROOT) : "";
        try {
            // Cheap checks come first: a file already waiting in the queue, or already stored with
            // the same length, is not queued twice.
            if (imageMedia != null && !queue.contains(imageMedia.file) && bIsFileNotExistInDataStorge(imageMedia.file) && SharedPrefUtil.isBackupPhoto(mContext))
                if (!isSkippedFile(imageMedia.file.getPath())) {
                    if (UserExtensionsUtil.getImageExtensions(mContext).contains(extensionImage)) {
                        bEventDetected = true;
                        // put never waits on an unbounded LinkedBlockingQueue; an
                        // InterruptedException would still go to the catch below.
                        queue.put(imageMedia.file);
                        synchronized (mapMedia) {
                            mapMedia.put(imageMedia.file, imageMedia.ID);
                        }
						oG9Log.Log("INSTANT :: detected picture : " + imageMedia.file + " : length ::: " + imageMedia.file.length());
                    }
                }
            if (videoMedia != null && !queue.contains(videoMedia.file) && bIsFileNotExistInDataStorge(videoMedia.file) && SharedPrefUtil.isBackupVideo(mContext))
                if (!isSkippedFile(videoMedia.file.getPath())) {
                    if (UserExtensionsUtil.getVideoExtensions(mContext).contains(extensionVideo)) {
                        bEventDetected = true;
                        queue.put(videoMedia.file);
                        synchronized (mapMedia) {
                            mapMedia.put(videoMedia.file, videoMedia.ID);
                        }
						oG9Log.Log("INSTANT :: detected Video : " + videoMedia.file + " : length ::: " + videoMedia.file.length());
                    }
                }
        } catch (Exception ex) {
            oG9Log.Log("INSTANT ... InstantBackupService ... onChange ... Ex: " + ex.getMessage());
        }
        // When nothing new was queued, the store is pruned and the pending count recalculated
        // instead.
        if (bEventDetected == false) {
            oG9Log.Log("INSTANT :: NOT detected any thing ");
            deleteFileFromPendingTable();
        }
    }

    /**
     * Matches the folder name anywhere in the path, case-insensitively, so any file under such a
     * folder at any depth is left out.
     */
    private static boolean isSkippedFile(String sFilePath) {
        boolean isAOSCloudFolder = sFilePath.toLowerCase(Locale.getDefault()).contains("AOS Cloud".toLowerCase(Locale.getDefault()));
        boolean isAOSCloudExternalFolder = sFilePath.toLowerCase(Locale.getDefault()).contains("AOS Cloud External".toLowerCase(Locale.getDefault()));
        return isAOSCloudFolder || isAOSCloudExternalFolder;
    }

    private void deleteFileFromPendingTable() {
        {
            // Removes STOREDB records for image or video files that no longer exist on disk;
            // records with other extensions are kept even if their file is gone.
            HashMap<String, G9File> hsUploaded = oDataStorage.lstGetAllFiles(DataBaseHandler.TableType.STOREDB);
            Iterator<Map.Entry<String, G9File>> it = hsUploaded.entrySet().iterator();
            while (it.hasNext()) {
                G9File f = it.next().getValue();
                String fe = GSUtilities.sGetFileExtension(f.getName()).toLowerCase(Locale.ROOT);
                if (UserExtensionsUtil.getImageExtensions(mContext).contains(fe) || UserExtensionsUtil.getVideoExtensions(mContext).contains(fe)) {
                    if (!f.exists()) {
                        oDataStorage.vDeleteItem(f, DataBaseHandler.TableType.STOREDB);
                    }
                }
            }
        }
        // Shares the lock with the +1 in vStartAddedToUploadStore, so the recount and an increment
        // cannot interleave on "PendingFile".
        synchronized (MediaObserver.class) {
        try {
            // Reset first, because both counting methods only add to these fields.
            pending_apps_files_counts = 0;
            pending_apps_counts = 0;
            HashMap<String, G9File> lstUnzip = oDataStorage.readUploadStore();
            numOfAppsAndAppFiles(lstUnzip);
            numOfSmartAppsFiles(lstUnzip);
            // Each app counts as one pending item no matter how many files it has. Example: 10
            // entries, 4 of them app files from 2 packages, gives (10 - 4) + 2 = 8.
            pending_files = (lstUnzip.size() - pending_apps_files_counts) + pending_apps_counts;
            oSharedPreferences.setPreferences("PendingFile", "" + (pending_files));
        } catch (Exception e) {
            // If counting fails, the raw number of files in the upload store is stored instead.
            oSharedPreferences.setPreferences("PendingFile", "" + oDataStorage.getUploadStoreFilesCount());
        }
        }
    }

    /**
     * Adds to the instance counters without resetting them, so the caller must zero them first.
     * Packages are deduplicated by a linear search in a local list.
     */
    public void numOfAppsAndAppFiles(HashMap<String, G9File> lstUndeleted) {
        List<String> apps_list_temp = new ArrayList<String>();
        Object[] keys = lstUndeleted.keySet().toArray();

        for (int i = 0; i < keys.length; i++) {
            if (lstUndeleted.get(keys[i]).isAppFile()) {
                if (!apps_list_temp.contains(lstUndeleted.get(keys[i]).getPackageName())) {
                    apps_list_temp.add(lstUndeleted.get(keys[i]).getPackageName());
                    pending_apps_counts += 1;
                }
                pending_apps_files_counts += 1;
            }
        }
    }

    /**
     * Same counting as numOfAppsAndAppFiles but for smart-app files, with its own dedupe list, so
     * a package seen by both methods is counted once in each.
     */
    public void numOfSmartAppsFiles(HashMap<String, G9File> lstUndeleted) {
        List<String> apps_list_temp = new ArrayList<String>();
        Object[] keys = lstUndeleted.keySet().toArray();
        for (int i = 0; i < keys.length; i++) {
            if (lstUndeleted.get(keys[i]).isSmartAppFile()) {
                if (!apps_list_temp.contains(lstUndeleted.get(keys[i]).getPackageName())) {
                    apps_list_temp.add(lstUndeleted.get(keys[i]).getPackageName());
                    pending_apps_counts += 1;
                }
                pending_apps_files_counts += 1;
            }
        }
    }

    /**
     * Returns the newest row (date_added DESC) under either DCIM prefix whose date_modified is not
     * later than now. Returns null on an empty cursor, an unresolvable path or any exception.
     */
    private Media readFromMediaStore(Uri uri) {
		
		Media oEvent = null;
        // MediaStore dates are in seconds, so milliseconds are divided by 1000; for example 5500
        // ms becomes 5.
        long lCurrrentTimeStamp = new Date().getTime() / 1000;
        String sLiveTimestamp = String.valueOf(lCurrrentTimeStamp);
		
		Cursor cursor = mContext.getContentResolver().query(uri, null, "( _data LIKE ? OR _data LIKE ? )  AND date_modified <= ?", new String[]{sPathDcimInternal + "%",sPathDcimExternal + "%" , sLiveTimestamp}, "date_added DESC");
		try {
            if (CursorUtil.isEmpty(cursor)) {
                return null;
            }
            String data = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            // The Images column names _data and _id are the same for video rows, so this also
            // works for the video URI.
            long id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
            G9File file = G9File.getMediaG9File(mContext, data);
            if (file == null) {
                return null;
            }
            // The shared media-details object is pointed at this file before its duration and
            // location are read.
            oMediaDetails.setFile(file);
            file.setDuration(oMediaDetails.getDuration());
            // A last-modified value that can't be parsed throws here; the catch then leaves oEvent
            // null.
            file.setDateCreated(Long.parseLong(file.getLastDateModified()));
            file.setIsCamera(StorageUtil.isCameraFile(file.getPath()));
            file.setLocation(SharedPrefUtil.getLastValidLocation(mContext));
            file.setDeviceId(DeviceInfoUtil.getMainDeviceId(mContext));

            // Photos get the location stored with the image when one exists; otherwise they keep
            // the last valid location set above.
            if (UserExtensionsUtil.isPhoto(mContext, file.getName())) {
                String location = oMediaDetails.getLocation();
                if (location != null) {
                    file.setLocation(location);
                }
            }
            oEvent = new Media(file, id);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // Runs on every path, including the early returns, so the cursor is always closed.
            CursorUtil.close(cursor);
        }
        return oEvent;
    }

    /**
     * Pairs a resolved file with its media-store row ID.
     */
    private class Media {
        private G9File file;
        private long ID;

        public Media(G9File file, long ID) {
            this.file = file;
            this.ID = ID;
        }
    }

    /**
     * Service that owns the static setup in onCreate and starts the polling and catch-up threads.
     */
    public static class InstantBackupService extends Service {

        /**
         * When the extra is missing it defaults to true, so the catch-up scan runs unless a caller
         * passes false.
         */
        public static String EXTRA_START_UNDETECTED = "extra_start_undetected";
        private static Thread oPollingThread;
        @Override
        public IBinder onBind(Intent arg0) {
            return null;
        }

        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            // Uses the static context set by the observer's constructor, so an observer must
            // already have been created.
            boolean bIsPhotoEnabled = SharedPrefUtil.isBackupPhoto(mContext);
            boolean bIsVideoEnabled = SharedPrefUtil.isBackupVideo(mContext);
            this.setPathsMount();

            // With both backup types off, the observer is closed and no threads are started.
            if (!bIsPhotoEnabled && !bIsVideoEnabled)
                oInstManager.closePhotoesObserver();
            else {
                if (oG9Log != null)
                    oG9Log.Log("INSTANT ...  InstantBackupService ...  Handle Intent");
                // Only one endless polling thread runs at a time, and it reads the one queue.
                if (oPollingThread == null || !oPollingThread.isAlive()) {
                oPollingThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            MediaObserver.vExcuteEvent();
                        } catch (InterruptedException e) {
                            if (oG9Log != null)
                                oG9Log.Log("INSTANT ...  InstantBackupService ... onStartCommand ... Ex: " + e.getMessage());
                        }
                    }
                });
                oPollingThread.start();
                }
                // A null intent, as delivered when a sticky service is restarted, also triggers
                // the catch-up scan.
                if ((intent == null) || intent.getBooleanExtra(EXTRA_START_UNDETECTED, true)) {
                    // Copied into final locals so the anonymous Runnable can capture them.
                    final boolean bScanPhotos = bIsPhotoEnabled;
                    final boolean bScanVideos = bIsVideoEnabled;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            if (bScanPhotos)
                                vFilleUnDetectedMediaStoreFiles(mContext, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, oDataStorage.nReadLastImageCapturedID());
                            if (bScanVideos)
                                vFilleUnDetectedMediaStoreFiles(mContext, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, oDataStorage.nReadLastVideoCapturedID());
                        }
                    }).start();
                }
            }
            // START_STICKY makes the system restart the service with a null intent after it is
            // killed, which runs the catch-up scan again.
            return Service.START_STICKY;
        }

        private void setPathsMount() {
            MediaObserver.sPathDcimInternal = StorageUtil.getInternalDCIMPath();
            MediaObserver.sPathDcimExternal = StorageUtil.getExternalDCIMPath();
        }

        @Override
        public void onCreate() {
            super.onCreate();
            // All static state is created here, before the first onStartCommand uses it.
            oInstManager = new InstantBackupManager(this.getApplicationContext());
            oInstManager.vStartPhotoesObserver();
            oDataStorage = new DataStorage(this.getApplicationContext());
            oDataStorage.openDBConnection();
            oSharedPreferences = G9SharedPreferences.getInstance(this.getApplicationContext());
            oMediaDetails = G9MediaDetails.getInstance(this);
            oG9Log = new G9Log();
            oG9Log.prepareLogSession(MediaObserver.class);
            queue = new LinkedBlockingQueue<G9File>();
        }

        @Override
        public void onDestroy() {
            Log.d("InstantBackupService", "onDestroy");
            super.onDestroy();
        }

        @Override
        public void onLowMemory() {
            Log.d("InstantBackupService", "onLowMemory");
            super.onLowMemory();
        }
    }

    /**
     * Queues rows the observer missed. With no stored last ID it takes rows added after the stored
     * service start time; otherwise it takes rows whose _id is greater than the last ID, for
     * example 121 and up after 120.
     */
    private static void vFilleUnDetectedMediaStoreFiles(Context ctx, Uri contentUri, long nLastID) {
        try {
            Log.d("INSTANT", "InstantBackupService ...  nLastID ::: " + nLastID);
            if (oG9Log != null)
                oG9Log.Log("INSTANT ... InstantBackupService ...  nLastID ::: " + nLastID);

            Cursor oCursor = null;
            if (nLastID == 0) {
                long nInstantServiceStartDuration = oDataStorage.nReadInstantServiceStartTime();
                // Without a stored start time there is no lower bound, so nothing is scanned.
                if (nInstantServiceStartDuration <= 0) return;
                oCursor = ctx.getContentResolver().query(contentUri, null, "( _data LIKE ? OR _data LIKE ? )  AND date_added > ?", new String[]{sPathDcimInternal + "%",sPathDcimExternal + "%", nInstantServiceStartDuration + ""}, " date_added DESC");
            } else
                oCursor = ctx.getContentResolver().query(contentUri, null, "( _data LIKE ? OR _data LIKE ? )  AND _id > ?", new String[]{sPathDcimInternal + "%",sPathDcimExternal + "%", nLastID + ""}, " date_added DESC");

            try {
            // Unlike onChange, every matching row is processed, not just the newest.
            while (oCursor.moveToNext()) {
                String data = oCursor.getString(oCursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                long id = oCursor.getLong(oCursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
                G9File file = G9File.getMediaG9File(mContext, data);
                if (file == null) {
                    continue;
                }
                oMediaDetails.setFile(file);
                file.setDuration(oMediaDetails.getDuration());
                file.setDateCreated(Long.parseLong(file.getLastDateModified()));
                file.setIsCamera(StorageUtil.isCameraFile(file.getPath()));
                file.setLocation(oSharedPreferences.getPreferences("LastValidLocation", ""));
                file.setDeviceId(DeviceInfoUtil.getMainDeviceId(mContext));

                if (UserExtensionsUtil.isPhoto(mContext, file.getName())) {
                    String location = oMediaDetails.getLocation();
                    if (location != null) {
                        file.setLocation(location);
                    }
                }
                try {
                    // The backup setting checked depends on the URI: video for the video URI,
                    // photo for anything else. No extension filter applies here, unlike onChange.
                    if (file != null)
                        if (!queue.contains(file) && bIsFileNotExistInDataStorge(file) && (MediaStore.Video.Media.EXTERNAL_CONTENT_URI.equals(contentUri) ? SharedPrefUtil.isBackupVideo(mContext) : SharedPrefUtil.isBackupPhoto(mContext)))
                            if (!isSkippedFile(file.getPath())) {
                                queue.put(file);
                                synchronized (mapMedia) {
                                    mapMedia.put(file, id);
                                }
                                Log.d("INSTANT", "InstantBackupService ...  Adding to Queue  ::: " + data);
                                if (oG9Log != null)
                                    oG9Log.Log("INSTANT ... InstantBackupService ...  Adding to Queue  ::: " + data);
                            }
                } catch (InterruptedException e) {
                    if (oG9Log != null)
                        oG9Log.Log("INSTANT ... InstantBackupService ... vFilleUnDetectedMediaStoreFiles ... Ex: " + e.getMessage());
                }
            }
            } finally {
                oCursor.close();
            }
        } catch (Exception ey) {
            if (oG9Log != null)
                oG9Log.Log("INSTANT ... vFilleUnDetectedMediaStoreFiles ... Ex: " + ey.getMessage());
        }
    }

    // Polls the queue every 3 seconds and moves detected files to the upload store.
    private static void vExcuteEvent() throws InterruptedException {
        // Starting at 30000 means the first added file already meets the 30-second condition in
        // vStartAddedToUploadStore.
        lSleepTime = 30 * 1000;
        // Never returns. An interrupted sleep is caught by the handler inside the loop, so the
        // loop keeps running.
        while (true) {
            try {
                Thread.sleep(3000);
                lSleepTime = lSleepTime + 3000;
                G9File file = queue.poll();
                if (file != null) {
                	G9File fForRootCahngeFile = null;
                	
                	// When the database returns a matching record, a clone of it flagged
                	// RootChanged replaces the UPLOADEDFILES row and the file is not added to the
                	// upload store.
                	if((fForRootCahngeFile= oDataStorage.CheckIfFileRootChanged(file))!=null)
                	{
                		G9File f = fForRootCahngeFile.clone();
                		f.setFileFlags(Enumeration.FileFlags.RootChanged.ordinal());
                		oDataStorage.vUpdateItem(fForRootCahngeFile, f, DataBaseHandler.TableType.UPLOADEDFILES);
                		continue;
                	}
                    oG9Log.Log("INSTANT :: StartAddedToUploadStore picture : " + file.getPath());
                    vStartAddedToUploadStore(file);
                }

            } catch (Exception ex) {
                if (oG9Log != null)
                    oG9Log.Log("INSTANT ...  Exception on vExceuteEvent E.Message " + ex.getMessage());
            }
        }
    }

    /**
     * Waits for the file to have content, checks again that it exists and is not stored, then adds
     * it to STOREDB, saves its media ID as the last image or video ID, and increments
     * "PendingFile".
     */
    private static void vStartAddedToUploadStore(G9File oFile) {
		boolean bAdded=false;
		
		if (bCheckIfFileEmpty(oFile)) {
            return;
        }

        // Checked again here because the file may have changed or been stored while it waited in
        // the queue.
        if (oFile.exists() && bIsFileNotExistInDataStorge(oFile)) {
            String sFileName = oFile.getName();
            oDataStorage.vAddItem(oFile, DataBaseHandler.TableType.STOREDB, -99);
            Long nMediaID;
            synchronized (mapMedia) {
                nMediaID = mapMedia.get(oFile);
            }
            if (UserExtensionsUtil.isPhoto(mContext, sFileName)) {
                oDataStorage.vWriteLastImageCapturedID(nMediaID);
            }
            if (UserExtensionsUtil.isVideo(mContext, sFileName)) {
                oDataStorage.vWriteLastVideoCapturedID(nMediaID);
            }
            synchronized (MediaObserver.class) {
                // Read-modify-write under the same class lock as the recount in
                // deleteFileFromPendingTable.
                int total = Integer.parseInt(oSharedPreferences.getPreferences("PendingFile", "0"));
                oSharedPreferences.setPreferences("PendingFile", String.valueOf(total + 1));
            }
			bAdded=true;
            oG9Log.Log("INSTANT :: StartAddedToUploadStore picture : " + oFile.getPath() + " Added ");
        }
        // lSleepTime is reset only after an add, once 30 seconds have been counted, and only while
        // BackupService is not running.
        if ((lSleepTime >= 30 * 1000) && bAdded) {
            if (BackupService.isServiceRunning()) {
                if (oG9Log != null)
                    oG9Log.Log("INSTANT ...  ExcuteEvent ....  TimelineService.bScannerIsRunning == true ...  continue  ");
                return;
            }
            lSleepTime = 0;
        }
        synchronized (mapMedia) {
            mapMedia.remove(oFile);
        }
    }

    // Waits up to 10 seconds for the file to get a non-zero length.
    private static boolean bCheckIfFileEmpty(G9File oFile) {

        long tryingSleepTime = 0;
        // Checks the length every 100 ms and reports the file as empty once 100 checks (10000 ms)
        // have passed. An interrupted sleep does not add to the wait time.
        while (oFile.length() == 0) {
            try {
                Thread.sleep(100);
                tryingSleepTime += 100;
                if (tryingSleepTime == 10 * 1000)
                    return true;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        if (tryingSleepTime == 10 * 1000) {
            Log.d("INSTANT", "File  Path :" + oFile.getAbsolutePath() + " length ::: " + oFile.length());
            if (oG9Log != null) oG9Log.Log("INSTANT ... File  Path :" + oFile.getAbsolutePath() + " length ::: " + oFile.length());
            return true;
        }
        return false;
    }

    /**
     * Returns false if the file is missing on disk, or if STOREDB or UPLOADEDFILES has a record
     * with the same base64 name and the same length. A record of 2048 bytes against a file that is
     * now 4096 bytes returns true, so the changed file is backed up again.
     */
    private static boolean bIsFileNotExistInDataStorge(G9File oFile) {
        {
            G9File oFound = oDataStorage.oGetFileInfoFromDB(oFile.getFileNameBase64(), DataBaseHandler.TableType.STOREDB);
            G9File oFound2 = oDataStorage.oGetFileInfoFromDB(oFile.getFileNameBase64(), DataBaseHandler.TableType.UPLOADEDFILES);

            if (!oFile.exists()) {
                return false;
            }
            if (oFound != null && oFound.getFileLength() == oFile.length()) {
                return false;
            }
            if (oFound2 != null && oFound2.getFileLength() == oFile.length()) {
                return false;
            }
            return true;
        }
    }
}
