/*
 * Passes backup status from the backup code to a screen. The static vFillIntentData overloads
 * store the status ordinal in preferences and send a broadcast limited to this package that
 * carries a BackupStatus. An instance built with a context and an OnUiBroadcastReceiverUpdated
 * callback registers itself through start(). Its onReceive turns BACKUP_FINISH into a more
 * specific end state, then refreshes the list, header and footer while a backup runs, or calls
 * header, footer and onBackupFinished for other states. The static sIsReceiverRunning flag is
 * shared by all instances: it blocks double registration and gates every callback.
 */
package com.obrono.GService;

import android.app.AlarmManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.util.Log;

import com.obrono.Entity.BackupStatus;
import com.obrono.Entity.DataUploading;
import com.obrono.Managers.G9NotificationManager;
import com.obrono.Utility.BackupServiceUtil;
import com.obrono.Utility.BackupSettingUtil;
import com.obrono.Utility.DataStorage;
import com.obrono.Utility.Enumeration;
import com.obrono.Utility.GSUtilities;
import com.obrono.Utility.ScheduleTimeUtil;
import com.obrono.Utility.SharedPrefUtil;
import com.obrono.Utility.UserUtil;
import com.obrono.gcloudbackup.OnUiBroadcastReceiverUpdated;

import java.util.HashMap;

public class UiBroadcastReceiver extends BroadcastReceiver {
    public static final String EXTRA_STATUS_TYPE = "EXTRA_STATUS_TYPE";
    public static final String EXTRA_CATEGORY_TYPE_SCANNING = "EXTRA_CATEGORY_TYPE_SCANNING";
    public static final String EXTRA_CURRENT_FILE_UPLOADING = "EXTRA_CURRENT_FILE_UPLOADING";
    public static final String EXTRA_CURRENT_FILE_UPLOADING_PERCENTAGE = "EXTRA_CURRENT_FILE_UPLOADING_PERCENTAGE";
    public static final String EXTRA_NUMBER_OF_SCANNED_FILE = "EXTRA_NUMBER_OF_SCANNED_FILE";
    public static final String EXTRA_NUMBER_OF_UPLOADED_FILE = "EXTRA_NUMBER_OF_UPLOADED_FILE";

    public static final String UPDATE_UI_BROADCAST_ACTION = "com.aos.aosboxpro.UpdateUI";
    /**
     * Because the flag is static, at most one start() takes effect across the process until some
     * instance calls stop().
     */
    public static boolean sIsReceiverRunning = false;
    private Context mContext;
    private OnUiBroadcastReceiverUpdated mOnUiBroadcastReceiverUpdated;
    private DataStorage mDataStorage;
    private HashMap<Integer, DataUploading> mList;

    /**
     * This constructor leaves the context, storage and callback null; only the two-argument
     * constructor prepares what start() and onReceive use.
     */
    public UiBroadcastReceiver() {

    }

    public UiBroadcastReceiver(Context context, OnUiBroadcastReceiverUpdated onUiBroadcastReceiverUpdated) {
        this.mContext = context;
        mDataStorage = new DataStorage(mContext);
        mOnUiBroadcastReceiverUpdated = onUiBroadcastReceiverUpdated;
    }

    public void start() {
        try {
            // A second start() is a no-op, which also prevents registering the same receiver
            // twice.
            if (UiBroadcastReceiver.sIsReceiverRunning)
                return;
            UiBroadcastReceiver.sIsReceiverRunning = true;
            // From API 33 on, the flag marks the receiver as not exported, so other apps cannot
            // deliver to it; older versions have no such flag.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                mContext.registerReceiver(this, new IntentFilter(UPDATE_UI_BROADCAST_ACTION), Context.RECEIVER_NOT_EXPORTED);
            } else {
                mContext.registerReceiver(this, new IntentFilter(UPDATE_UI_BROADCAST_ACTION));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void stop() {
        try {
            if (!UiBroadcastReceiver.sIsReceiverRunning)
                return;
            // The flag is cleared before unregistering, so it stays false even if
            // unregisterReceiver throws.
            UiBroadcastReceiver.sIsReceiverRunning = false;
            mContext.unregisterReceiver(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {

            // A broadcast without extras carries no status, so it is ignored.
            if (intent == null || intent.getExtras() == null)
                return;

            BackupStatus oBackupStatus = (BackupStatus) intent.getSerializableExtra(EXTRA_STATUS_TYPE);
            // A forced sign-out logs the user out and returns before any screen refresh.
            if (oBackupStatus == BackupStatus.FORCED_SIGN_OUT) {
                Integer.parseInt(intent.getStringExtra("Status"));
                UserUtil.logout(mContext);
                return;
            } else if (oBackupStatus == BackupStatus.BACKUP_FINISH) {
                // This counts the files still waiting in the upload store; 0 means everything has
                // been uploaded.
                long uploadBackupFiles = mDataStorage.openDBConnection().getUploadStoreFilesCount();
                if (uploadBackupFiles == 0)
                    oBackupStatus = BackupStatus.FULLY_PROTECTED;
                else if (!BackupSettingUtil.isAutoUploadEnabled(context)) {
                    oBackupStatus = BackupStatus.SCHEDULE_DISABLED;

                } else if (BackupSettingUtil.isScheduleUploadEnabled(context)) {
                    int batteryLvl = GSUtilities.getBatteryLevel(mContext);
                    int minBatteryLvl = GSUtilities.iGetMinimumBatteryLevel(mContext);
                    boolean isLowerThenMin = batteryLvl < minBatteryLvl;
                    boolean isCharging = BackupSettingUtil.isCharging(mContext);

                    // All three conditions are needed for LOW_BATTERY. For example, at 15% battery
                    // with a 20% minimum, not charging and resuming, the result is LOW_BATTERY;
                    // plugging in gives NEXT_BACKUP_RUN.
                    if (!isCharging && isLowerThenMin && BackupServiceUtil.isResumingBackup(context))
                        oBackupStatus = BackupStatus.LOW_BATTERY;
                    else
                        oBackupStatus = BackupStatus.NEXT_BACKUP_RUN;
                } else if (BackupSettingUtil.isUploadIntervalEnabled(mContext)) {
                    long from = ScheduleTimeUtil.getScheduleTimeFrom(mContext);
                    long to = ScheduleTimeUtil.getScheduleTimeTo(mContext);
                    long now = System.currentTimeMillis();
                    // Before today's start, now can only be inside the window that began yesterday.
                    if (now < from) {
                        // For example, with from at today 22:00 and to at tomorrow 06:00, at 03:00
                        // both shift back a day, to yesterday 22:00 and today 06:00, which
                        // contains 03:00, so the result is PLUG_CHARGER.
                        from -= AlarmManager.INTERVAL_DAY;
                        to -= AlarmManager.INTERVAL_DAY;
                    }
                    if (now >= from && now < to)
                        oBackupStatus = BackupStatus.PLUG_CHARGER;
                    else
                        oBackupStatus = BackupStatus.NEXT_BACKUP_RUN;
                } else
                    oBackupStatus = BackupStatus.PLUG_CHARGER;
            }

            // This runs after every status choice above, so when Wi-Fi backup is not allowed it
            // replaces any status, progress states included.
            boolean allowOnWifi = BackupSettingUtil.bAllowBackupOnWifi(mContext);
            if(allowOnWifi == false){
                oBackupStatus = BackupStatus.WAITING_FOR_WIFI_CONNECTION;
            }

            // Progress states refresh the list only while BackupService reports a running backup;
            // every other status goes through the finish handling.
            switch (oBackupStatus) {
                case BACKUP_STARTED:
                case SCANNER_STARTED:
                case SCANNING:
                case SCANNER_FINISHED:
                case PREPARING_UPLOAD:
                case NO_BACKUP_CHANGE:
                case UPLOADING:
                case UPLOADING_FILE_COMPLETED:
                    boolean isBackupRunning = BackupServiceUtil.isBackupRunning(mContext);
                    // The sIsReceiverRunning check stops callbacks arriving after stop().
                    if(isBackupRunning && sIsReceiverRunning){
                        mOnUiBroadcastReceiverUpdated.refreshList(oBackupStatus);
                        mOnUiBroadcastReceiverUpdated.refreshHeader(oBackupStatus);
                        mOnUiBroadcastReceiverUpdated.refreshFooter(oBackupStatus);
                    }
                    break;
                default:
                    handleBackupFinishedCase(oBackupStatus);
                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * This returns early after stop(), so a finished backup shown on a closed screen calls
     * nothing.
     */
    private void handleBackupFinishedCase(BackupStatus backupStatus) {
        if (!sIsReceiverRunning)
            return;
        mOnUiBroadcastReceiverUpdated.refreshHeader(backupStatus);
        mOnUiBroadcastReceiverUpdated.refreshFooter(backupStatus);
        mOnUiBroadcastReceiverUpdated.onBackupFinished();
    }

    /**
     * The shorter overloads fill in null, zero or the given percent and pass everything to the
     * full version.
     */
    public static void vFillIntentData(Context pContext, BackupStatus pBackupStatus) {
        vFillIntentData(pContext, pBackupStatus, null, null, 0, 0, 0);
    }

    public static void vFillIntentData(Context pContext, BackupStatus pBackupStatus, String pCurrentFile) {
        vFillIntentData(pContext, pBackupStatus, pCurrentFile, null, 0, 0, 0);
    }

    public static void vFillIntentData(Context pContext, BackupStatus pBackupStatus, String pCurrentFile, float percent) {
        vFillIntentData(pContext, pBackupStatus, pCurrentFile, null, 0, 0, percent);
    }

    public static void vFillIntentData(Context pContext, BackupStatus pBackupStatus, String pCurrentFile, Enumeration.FolderType folderType, int pNumOfScanned, int pNumOfUploaded, float percent){
        Log.e("Tag UI BRODCAST receiver", " UploadHandler == call send refresh 2811");
        // SCANNING updates are dropped when BackupService is not running; other statuses are still
        // sent.
        if (!BackupService.isServiceRunning() && pBackupStatus == BackupStatus.SCANNING)
            return;

        // When the backup has been stopped, its notification is removed before the status goes
        // out.
        if (SharedPrefUtil.isBackupStop(pContext))
            new G9NotificationManager(pContext).vRemoveNotification();

        // Storing the ordinal ties the saved value to the declaration order of BackupStatus, so
        // reordering that enum changes what stored numbers mean.
        SharedPrefUtil.setBackupStatus(pContext, pBackupStatus.ordinal());
        Intent oIntent = new Intent(UPDATE_UI_BROADCAST_ACTION);
        // setPackage limits delivery to this app, which matches the not-exported registration in
        // start().
        oIntent.setPackage(pContext.getPackageName());
        oIntent.putExtra(EXTRA_STATUS_TYPE, pBackupStatus);

        pContext.sendBroadcast(oIntent);

    }
}
