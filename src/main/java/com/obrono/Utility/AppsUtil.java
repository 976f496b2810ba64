package com.obrono.Utility;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Base64;

import com.obrono.GService.BackupSchedulerService;
import com.obrono.Managers.UserManager;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

public class AppsUtil {
    private static final int BACKUP_SCHEDULER_JOB_ID = 1001;

    /**
     * Package names of every installed application.
     */
    public static ArrayList<String> getPackagesAppsInstalled(Context context) {
        ArrayList<String> packageNames = new ArrayList<>();
        for (ApplicationInfo info : context.getPackageManager().getInstalledApplications(0)) {
            packageNames.add(info.packageName);
        }
        return packageNames;
    }

    public static void startJobScheduled(Context context, long delayMs) {
        startJobScheduled(context, delayMs, false);
    }

    /**
     * Schedules BackupSchedulerService to run after delayMs. A pending job is kept unless
     * bReplace is true, in which case it is replaced by the new one.
     */
    public static void startJobScheduled(Context context, long delayMs, boolean bReplace) {
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (scheduler == null) return;
        if (!bReplace) {
            for (JobInfo pending : scheduler.getAllPendingJobs()) {
                if (pending.getId() == BACKUP_SCHEDULER_JOB_ID) return;
            }
        }
        JobInfo jobInfo = new JobInfo.Builder(BACKUP_SCHEDULER_JOB_ID, new ComponentName(context, BackupSchedulerService.class))
                .setMinimumLatency(delayMs)
                .build();
        scheduler.schedule(jobInfo);
    }

    /**
     * Sends the device's push token to the server when it differs from the one the server last
     * accepted (UserManager.UpdateUserGoogleDeviceID stores it then). Runs off the calling thread.
     */
    public static void registerFCMTokenOnG9ServerIfNeeded(final Context context) {
        final String sToken = sGetPushToken();
        if (GSUtilities.isNullOrEmpty(sToken) || sToken.equals(SharedPrefUtil.getFCMToken(context))) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                new UserManager(context).UpdateUserGoogleDeviceID(sToken);
            }
        }).start();
    }

    /**
     * No push service is part of this build, so the device has no push token.
     */
    private static String sGetPushToken() {
        return null;
    }

    /**
     * Decodes Base64 text to UTF-8; null, empty or malformed input gives "".
     */
    public static String sDecodeBase64(String sEncoded) {
        if (sEncoded == null || sEncoded.isEmpty()) return "";
        try {
            return new String(Base64.decode(sEncoded, Base64.DEFAULT), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return "";
        }
    }
}
