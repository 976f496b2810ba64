/*
 * Decides whether a backup may proceed now, based on saved settings, network type, charging state
 * and battery level. A manual start or disabled auto upload skips most checks.
 * bAllowBackupOnPluggIn also enforces an optional daily time window. When charging is not
 * required, it blocks on low battery and sets ResumeBackup so the backup can be restarted later.
 */
package com.obrono.Utility;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import java.util.Calendar;

public class BackupSettingUtil {

    public static boolean bAllowBackupOnWifi(Context context) {
        Enumeration.Connection connectionType = GSUtilities.IsWiFiConnection(context);

        if (connectionType != Enumeration.Connection.NotConnected) {
            // When connected, backup is allowed if auto upload is off, the start was manual,
            // Wi-Fi-only upload is off, or the connection is Wi-Fi; with no connection it always
            // returns false.
            return !isAutoUploadEnabled(context) || BackupServiceUtil.isManualStartBackup(context) || !isUploadWhenOnlyWifiAvailable(context) || connectionType == Enumeration.Connection.WiFi;
        }
        return false;
    }

    public static boolean bAllowBackupOnPluggIn(Context c) {
//skip checking device plugged when user triggers backup manually!
        if (BackupServiceUtil.isManualStartBackup(c) || !isAutoUploadEnabled(c)) return true;

        boolean bCharging = isCharging(c);
        boolean uploadWhenPluggedIn = isUploadWhenChargingEnabled(c);

        if (uploadWhenPluggedIn) {
            if (!bCharging) {
                return false;
            }
            //else charging
            //check if uploading in a specific time interval
            if (isUploadIntervalEnabled(c)) {
                Calendar start = Calendar.getInstance();
                start.setTimeInMillis(ScheduleTimeUtil.getScheduleTimeFrom(c));

                Calendar end = Calendar.getInstance();
                end.setTimeInMillis(ScheduleTimeUtil.getScheduleTimeTo(c));

                Calendar now = Calendar.getInstance();

                // A window whose end is before its start crosses midnight, so the end is moved one
                // day later; for example, a 22:00 start with a 06:00 end becomes 22:00 to 06:00 of
                // the next day.
                if (end.before(start)) {
                    //loop day then,
                    end.set(Calendar.DAY_OF_MONTH, end.get(Calendar.DAY_OF_MONTH) + 1);
                }
                // Before today's start, now can only be inside the window that began yesterday,
                // such as 02:00 in a 22:00 to 06:00 window.
                if (now.before(start)) {
                    start.add(Calendar.DAY_OF_MONTH, -1);
                    end.add(Calendar.DAY_OF_MONTH, -1);
                }

                // Times outside the window return false; the exact start and end times count as
                // inside.
                if (now.before(start) || now.after(end))
                    return false;
            }
        } else {
            int batteryLevel = GSUtilities.getBatteryLevel(c);
            // Example: a battery level of 15 against a minimum of 20, while not charging, blocks
            // the backup.
            boolean bLowBatteryLevel = batteryLevel < GSUtilities.iGetMinimumBatteryLevel(c);
            if (!bCharging && bLowBatteryLevel) {
                // Flags the backup for resume so the resume methods in BackupServiceUtil can
                // restart it later.
                G9SharedPreferences.getInstance(c).setPreferences("ResumeBackup", true);
                return false;
            }
        }

        return true;
    }


    public static boolean bAllowBackupOnPluggInCheck(Context c) {
//skip checking device plugged when user triggers backup manually!
        if (BackupServiceUtil.isManualStartBackup(c) || !isAutoUploadEnabled(c)) return true;

        boolean uploadWhenPluggedIn = isUploadWhenChargingEnabled(c);

        if (uploadWhenPluggedIn)
            return isCharging(c);

        return true;
    }

    public static boolean isCharging(Context c) {
        // Registering a null receiver returns the sticky battery intent without subscribing; a
        // null result is treated as charging.
        Intent intent = c.registerReceiver(null, new IntentFilter(
                Intent.ACTION_BATTERY_CHANGED));
        if (intent == null) return true;
        int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
        if (plugged == BatteryManager.BATTERY_PLUGGED_AC || plugged == BatteryManager.BATTERY_PLUGGED_USB)
            return true;
        // Plug types other than AC or USB, such as wireless, fall back to the saved isCharging
        // flag.
        return G9SharedPreferences.getInstance(c).getPreferences("isCharging", false);
    }

    public static boolean isUploadWhenChargingEnabled(Context c) {

        return G9SharedPreferences.getInstance(c).getPreferences("upload_when_charging", true);
    }

    public static boolean isUploadWhenOnlyWifiAvailable(Context c) {

        return G9SharedPreferences.getInstance(c).getPreferences("UploadUsingWIFI", true);
    }

    public static boolean isUploadIntervalEnabled(Context c) {
        if (!isUploadWhenChargingEnabled(c)) {
            return false;
        }

        return G9SharedPreferences.getInstance(c).getPreferences("is_upload_intervals_enabled", false);
    }

    public static boolean isAutoUploadEnabled(Context c) {

        return G9SharedPreferences.getInstance(c).getPreferences("enable_auto_upload_1", false);
    }

    /**
     * Scheduled upload is the inverse of upload-when-charging, which defaults to true.
     */
    public static boolean isScheduleUploadEnabled(Context c) {
        boolean uploadWhenPluggedIn = isUploadWhenChargingEnabled(c);
        return !uploadWhenPluggedIn;
    }
}
