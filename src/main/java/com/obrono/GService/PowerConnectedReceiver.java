/*
 * Handles the power-connected broadcast on versions below Android 7.0. It first records the
 * charging state. Then, for a logged-in user with LoginStatus 0, no migration running and
 * UserSignedIn false, it starts or resumes timeline backup. Which one depends on the auto-upload,
 * upload-when-charging and scheduled-window settings.
 */
package com.obrono.GService;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.obrono.Utility.BackupServiceUtil;
import com.obrono.Utility.BackupSettingUtil;
import com.obrono.Utility.G9SharedPreferences;
import com.obrono.Utility.G9Utility;
import com.obrono.Utility.ScheduleTimeUtil;

import java.util.Calendar;

public class PowerConnectedReceiver extends BroadcastReceiver {
    /**
     * Filled by initObjs and nulled at the end of onReceive; they are meant for use only within
     * one broadcast.
     */
    private G9SharedPreferences oSharedPreferences;
    private G9Utility oUtility;

    @Override
    public void onReceive(Context context, Intent intent) {

        // Ignored on Android 7.0 (API 24) and above
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            return;
        }
        initObjs(context);
        // Written before the login checks, so the charging flag is recorded even when no backup
        // starts.
        oSharedPreferences.setPreferences("isCharging", true);

        if (!oUtility.isLoggedInUser())
            return;

        if(oSharedPreferences.getPreferences("LoginStatus", 0) != 0)
            return;

        if (oUtility.isMigrationRunning())
            return;

        if(oSharedPreferences.getPreferences("UserSignedIn", false)){
           return;
        }

        // When auto-upload is off, or charging isn't required for upload, a paused timeline
        // service is only resumed, not started.
        if (!BackupSettingUtil.isAutoUploadEnabled(context) || !BackupSettingUtil.isUploadWhenChargingEnabled(context)) {
            BackupServiceUtil.resumeTimelineServiceIfPaused(context);

        } else {
            // With no schedule window set, the timeline service starts at once.
            if (!BackupSettingUtil.isUploadIntervalEnabled(context)) {
                BackupServiceUtil.startTimelineService(context);
            } else {
                Calendar calFrom = Calendar.getInstance();
                calFrom.setTimeInMillis(ScheduleTimeUtil.getScheduleTimeFrom(context));

                Calendar calTo = Calendar.getInstance();
                calTo.setTimeInMillis(ScheduleTimeUtil.getScheduleTimeTo(context));

                Calendar calNow = Calendar.getInstance();

                // Handles a window that crosses midnight. For example, From 22:00 and To 06:00 on
                // the same date moves To to 06:00 on the next date.
                if (calTo.before(calFrom)) {
                    calTo.set(Calendar.DATE, calTo.get(Calendar.DATE) + 1);
                }
                // Before today's start, now can only be inside the window that began yesterday.
                if (calNow.before(calFrom)) {
                    // For example, with now at 02:00 and the window 22:00 to 06:00 the next day,
                    // both ends move back a day. The window becomes 22:00 yesterday to 06:00
                    // today, which contains 02:00.
                    calFrom.add(Calendar.DATE, -1);
                    calTo.add(Calendar.DATE, -1);
                }

                // Both ends of the window count as inside.
                if (!calNow.before(calFrom) && !calNow.after(calTo)) {
                    BackupServiceUtil.startTimelineService(context);
                }
            }
        }

        oSharedPreferences = null;
        oUtility = null;
    }

    private void initObjs(Context context) {
        oSharedPreferences = G9SharedPreferences.getInstance(context);
        oUtility = new G9Utility(context.getApplicationContext());

    }
}
