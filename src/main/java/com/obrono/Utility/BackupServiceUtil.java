/*
 * Starts, stops, pauses and resumes the background BackupService, keeping the service's in-memory
 * running flag in step with persisted preference flags. A backup counts as running only when both
 * the saved flag and the service flag are true. Pausing stops the service and stores a
 * ResumeBackup flag. The resume methods read that flag to restart the service, either at once or
 * after a delay on a new thread.
 */
package com.obrono.Utility;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;

import com.obrono.GService.BackupService;
import com.obrono.Managers.G9NotificationManager;
import com.obrono.gcloudbackup.BaseActivity;

public class BackupServiceUtil {

    /**
     * On first run, schedules the daily backup time, then starts the service as user-started with
     * the scanner enabled.
     */
    public static void runFirstTimeBackup(Context context) {
        ScheduleTimeUtil.setScheduleTimeDaily(context);
        startTimelineService(context, true, true);
    }

    public static boolean startTimelineService(Context context) {
        return startTimelineService(context, false);
    }

    public static boolean startTimelineService(Context context, boolean userStart) {
        return startTimelineService(context, userStart, false);
    }

    public static boolean startTimelineService(Context context, boolean userStart, boolean startScanner) {
        // Returns false without changing anything when a backup is already running, so repeated
        // calls do not start the service twice.
        if (isBackupRunning(context))
            return false;
        BackupService.setServiceRunning(true);
        G9SharedPreferences.getInstance(context).setPreferences("user_start_backup", userStart);
        SharedPrefUtil.setStartTimelineScanner(context, startScanner);
        SharedPrefUtil.setBackupStop(context, false);
        SharedPrefUtil.setBackupRunning(context, true);
        // Running is flagged before the start call, so a concurrent isBackupRunning check already
        // sees a backup in progress.
        G9SharedPreferences.getInstance(context).commit(true);

        Intent intent = new Intent(context.getApplicationContext(), BackupService.class);
        try {
            // From Android O onward, a background start has to go through startForegroundService,
            // which requires the service to call startForeground soon after it starts.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(intent);
            } else {
                context.startService(intent);
            }
        } catch (RuntimeException e) {
            // If the start call throws, both running flags are reset and saved before rethrowing,
            // so isBackupRunning does not report a backup that never started.
            BackupService.setServiceRunning(false);
            SharedPrefUtil.setBackupRunning(context, false);
            G9SharedPreferences.getInstance(context).commit(true);
            throw e;
        }
        return true;
    }

    public static void stopTimelineService(Context context) {
        if (!isBackupRunning(context)) {
            return;
        }
        BackupService.setServiceRunning(false);
        SharedPrefUtil.setScanningFiles(context, false);
        SharedPrefUtil.setBackupRunning(context, false);
        context.stopService(new Intent(context.getApplicationContext(), BackupService.class));
    }

    public static boolean resumeTimelineServiceIfPaused(Context context) {
        try {
            if (isResumingBackup(context) || isBackupRunning(context)) {
                // Restarts only when no service with this class name is found running; otherwise
                // the method returns false.
                if (!GSUtilities.bIsServiceRunning(context, "com.obrono.GService.BackupService")) {
                    G9SharedPreferences.getInstance(context).setPreferences("ResumeBackup", false);
                    startTimelineService(context);
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static void resumeTimelineServiceIfPaused(final Context context, final long startOffset) {
        try {
            if (isResumingBackup(context) || isBackupRunning(context)) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Sleeping on a separate thread keeps the caller unblocked; running is
                        // checked again after the delay because another call may have started the
                        // backup in the meantime.
                        SystemClock.sleep(startOffset);
                        if (!isBackupRunning(context)) {
                            G9SharedPreferences.getInstance(context).setPreferences("ResumeBackup", false);
                            startTimelineService(context);
                        }
                    }
                }).start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean pauseTimeLineServiceIfRunning(Context context) {
        try {
            if (isBackupRunning(context)) {

                stopTimelineService(context);
                // An activity reuses its own notification manager; any other context gets a new
                // one to clear the notification.
                if (context instanceof BaseActivity)
                    ((BaseActivity) context).oNotificationManager.clearNotification();
                else
                    new G9NotificationManager(context).clearNotification();
                SharedPrefUtil.setBackupRunning(context, false);
                // Stores ResumeBackup so that a later resumeTimelineServiceIfPaused call restarts
                // the backup.
                G9SharedPreferences.getInstance(context).setPreferences("ResumeBackup", true);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    public static boolean isBackupRunning(Context c) {
        return SharedPrefUtil.isBackupRunning(c) && BackupService.isServiceRunning();
    }

    public static boolean isResumingBackup(Context context) {
        return G9SharedPreferences.getInstance(context).getPreferences("ResumeBackup", false);
    }

    public static boolean isScannerRunning(Context context) {
        return SharedPrefUtil.isScanningFiles(context);
    }

    public static boolean isForceBackup(Context context) {
        return G9SharedPreferences.getInstance(context).getPreferences("user_start_backup", false);
    }

    /**
     * Reads the same user_start_backup key as isForceBackup, which startTimelineService sets from
     * its userStart argument.
     */
    public static boolean isManualStartBackup(Context context) {
        return G9SharedPreferences.getInstance(context).getPreferences("user_start_backup", false);
    }

    public static void startTimelineScanner(Context context) {
        if (GSUtilities.bIsServiceRunning(context, "com.obrono.GService.BackupService"))
            return;

        runFirstTimeBackup(context);
    }
}
