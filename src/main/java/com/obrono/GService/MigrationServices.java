/*
 * Runs a one-off data migration on a background thread inside a started service. When it finishes
 * on the main device, it shows a finish notification, turns instant backup on or off from the
 * photo and video settings, and starts either a first-time backup or the timeline scanner. The
 * static start() launches the service only when both the system's running-services check and the
 * static flag say it is idle. The worker's finally block stops the service and clears the flag.
 * While the service lives it is registered on the Otto bus and passes location events on to the
 * current MigrationManager.
 */
package com.obrono.GService;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.aos.aosboxpro.R;
import com.obrono.Managers.G9NotificationManager;
import com.obrono.Utility.BackupServiceUtil;
import com.obrono.Utility.DataStorage;
import com.obrono.Utility.Enumeration;
import com.obrono.Utility.G9Log;
import com.obrono.Utility.G9SharedPreferences;
import com.obrono.Utility.G9Utility;
import com.obrono.Utility.GSUtilities;
import com.obrono.Utility.InstantBackupManager;
import com.obrono.Utility.SharedPrefUtil;
import com.obrono.timeline.BusProvider;
import com.obrono.timeline.LocationSetEvent;
import com.obrono.timeline.MigrationEvent;
import com.obrono.timeline.MigrationManager;
import com.obrono.timeline.MigrationStartEvent;
import com.squareup.otto.Subscribe;

public class MigrationServices extends Service {
    private static final String TAG = "MigrationServices";

    /**
     * Extra read by the worker thread; when the intent is null, mIsMainDevice keeps its current
     * value, which starts as true.
     */
    public static final String EXTRA_IS_MAIN_DEVICE = "extra_is_main_device";
    private Context mContext = this;
    /**
     * Static so start() and isServiceRunning() can read it without an instance. start() sets it
     * before the service even exists, and onStartCommand sets it again. The worker's finally block
     * and onDestroy clear it.
     */
    private static boolean mIsServiceRunning = false;
    private boolean mIsMainDevice = true;
    private G9Utility mUtility;
    private G9SharedPreferences mSharedPreferences;
    private G9Log mLog;
    /**
     * Kept so stopThread can interrupt the worker; each onStartCommand replaces it with a new
     * thread.
     */
    private Thread mMigrationThread = null;
    private G9NotificationManager mNotificationManager;
    private DataStorage mDataStorage;
    /**
     * A new instance is built on each onStartCommand; vLocationReceived forwards events to
     * whichever instance is current.
     */
    private MigrationManager mMigrationManager;
    private G9NotificationManager notificationManager;

    @Override
    public void onCreate() {
        super.onCreate();
        mUtility = new G9Utility(mContext);
        mSharedPreferences = G9SharedPreferences.getInstance(mContext);
        mNotificationManager = new G9NotificationManager(mContext);
        mDataStorage = new DataStorage(mContext);

        // Lets Otto deliver LocationSetEvent to vLocationReceived for as long as the service
        // lives; onDestroy unregisters the same object.
        BusProvider.getInstance().register(mContext);
        mLog = new G9Log().prepareLogSession(MigrationServices.class);
        log("onCreate :: Done");


        // A service launched with startForegroundService on Android 8.0 and above must call
        // startForeground soon after, so it is done here at creation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
             notificationManager = new G9NotificationManager(this);

            Notification notification = new NotificationCompat.Builder(this, notificationManager.getNotificationsChannle().getId())
                    .setContentTitle(getString(R.string.migration_dialog_title))
                    .setSmallIcon(R.drawable.notification_logo)
                    .setSound(null)
                    .setContentText(getString(R.string.migration_dialog_message)).build();
            startForeground(1,notification);

        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Set before the worker starts, so isServiceRunning reports true for the whole migration.
        mIsServiceRunning = true;

        log("onStartCommand :: Start");
        mMigrationManager = new MigrationManager(mContext);
        // The start event is sent on the calling thread, before the worker thread exists.
        mMigrationManager.sendMigrationStartEvent(new MigrationStartEvent());

        mMigrationThread = new Thread() {
            @Override
            public void run() {
                try {
                    // Under START_STICKY the system may recreate the service with a null intent;
                    // the main-device flag is then left as it was.
                    if (intent != null) {
                        mIsMainDevice = intent.getBooleanExtra(EXTRA_IS_MAIN_DEVICE, true);
                        mMigrationManager.mIsMainDevice = mIsMainDevice;
                    }
                    log("onStartCommand :: mIsMainDevice :: " + mIsMainDevice);
                    // initializeValues runs before start(), and the finish steps run only after
                    // start() returns on this same thread.
                    mMigrationManager.initializeValues();
                    mMigrationManager.start();
                    setFinishMigrationService();
                    startTimelineService();
                } catch (Exception e) {
                    log("onStartCommand :: Exception :: "+mUtility.getErrorMessage(getClass(), e));
                    mMigrationManager.sendMigrationEvent(new MigrationEvent(MigrationEvent.MigrationType.ERROR, 0, 0));
                }finally {
                    stopMigrationService();
                    mMigrationManager.killLockOnService();
                    mIsServiceRunning = false;
                }
            }
        };
        mMigrationThread.start();
        // START_STICKY asks the system to recreate the service after it is killed, which would run
        // onStartCommand and a new migration thread.
        return Service.START_STICKY;
    }

    /**
     * Stops only if the system lists the service as running; stopping leads to onDestroy, which
     * interrupts the worker through stopThread.
     */
    public void stopMigrationService() {
        if (GSUtilities.bIsServiceRunning(mContext, "com.obrono.GService.MigrationServices")) {
            Intent tIntent = new Intent(mContext.getApplicationContext(), MigrationServices.class);
            mContext.stopService(tIntent);
            log("stopMigrationService :: Stoped");
        }
    }

    /**
     * Acts only on the main device and only when BackupService isn't already running. A signed-in
     * user gets a first-time backup. Otherwise the upload store is emptied, PendingFile is reset
     * to "0" and the timeline scanner starts.
     */
    private void startTimelineService() {
        if (!GSUtilities.bIsServiceRunning(mContext, "com.obrono.GService.BackupService") && mIsMainDevice) {
            if (mUtility.isSingIn()) {
                BackupServiceUtil.runFirstTimeBackup(mContext);
            } else {
                // The database connection must be open before cleanUploadStore runs.
                mDataStorage.openDBConnection();
                mDataStorage.cleanUploadStore();
                mSharedPreferences.setPreferences("PendingFile", "0");
                BackupServiceUtil.startTimelineScanner(mContext);
            }
            log("startTimelineService :: Start");
        } else {
            log("startTimelineService :: Already running or Not Main Device");
        }
    }

    /**
     * Secondary devices return at once; exceptions from the steps below reach the worker's catch
     * block.
     */
    private void setFinishMigrationService() throws Exception {
        if (!mIsMainDevice) return;
        mNotificationManager.vShowMemoriesNotifications(Enumeration.NotificationType.MigrationFinished, 0);
        SharedPrefUtil.setShowTutorial(mContext, true);
        setInstanceBackupEnable();
    }

    private void setInstanceBackupEnable() throws Exception {
        InstantBackupManager instantBackupManager = new InstantBackupManager(mContext);
        boolean backupPhoto = SharedPrefUtil.isBackupPhoto(mContext);
        boolean backupVideo = SharedPrefUtil.isBackupVideo(mContext);

        // Instant backup stays on if either photo or video backup is set. For example, photo on
        // and video off starts the observer and stores EnableInstantBackup as true; both off
        // closes it and stores false.
        if (!backupPhoto && !backupVideo) {
            instantBackupManager.closePhotoesObserver();
            mSharedPreferences.setPreferences("EnableInstantBackup", false);
            log("setInstanceBackupEnable :: Disable");
        } else {
            instantBackupManager.vInitiatePhotoesObserver(false);
            mSharedPreferences.setPreferences("EnableInstantBackup", true);
            log("setInstanceBackupEnable :: Enable");
        }
    }

    @Subscribe
    public void vLocationReceived(LocationSetEvent event) {
        mMigrationManager.vLocationReceived(event);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        log("onDestroy :: Start");
        BusProvider.getInstance().unregister(this);
        stopThread();
        log("onDestroy :: End");
        mIsServiceRunning = false;
        super.onDestroy();
    }

    /**
     * Reads the static flag, not the system's service list, so it can be true before onCreate has
     * run.
     */
    public static boolean isServiceRunning() {
        return mIsServiceRunning;
    }

    /**
     * Synchronized, and the field is set to null before the interrupt, so a second call finds null
     * and does nothing.
     */
    public synchronized void stopThread() {
        if (mMigrationThread != null) {
            Thread lTemp = mMigrationThread;
            mMigrationThread = null;
            lTemp.interrupt();
        }
    }

    private void log(String inMesage) {
        mLog.Log(TAG + " :: " + inMesage);
    }


    /**
     * Both the system query and the static flag must report not running. On Android 8.0 and above
     * it uses startForegroundService, which onCreate answers with startForeground.
     */
    public static void start(Context context, boolean isMainDevice) {
        if (!isRunning(context) && !isServiceRunning()) {
            Intent tIntent = new Intent(context.getApplicationContext(), MigrationServices.class);
            tIntent.putExtra(EXTRA_IS_MAIN_DEVICE, isMainDevice);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(tIntent);
            } else {
                context.startService(tIntent);
            }
            // Set at once, so a second start() call made before the service is created is ignored.
            mIsServiceRunning = true;
        }
    }

    /**
     * Looks the service up by its fully qualified class name as a string, which must match this
     * class's package and name.
     */
    public static boolean isRunning(Context context) {
        return GSUtilities.bIsServiceRunning(context, "com.obrono.GService.MigrationServices");
    }
}
