/*
 * Job that starts automatic backup after login and state checks, moving the work to a new thread
 * so the job stays open. That thread starts the backup service up to five times with growing
 * pauses. It stops early when an upload window is set and now falls outside it. When auto upload
 * or upload-when-charging is off, it only resumes a paused backup. It then finishes the job with a
 * reschedule request and books another run three hours out.
 */
package com.obrono.GService;

import android.app.job.JobParameters;
import android.app.job.JobService;

import com.obrono.Utility.AppsUtil;
import com.obrono.Utility.BackupServiceUtil;
import com.obrono.Utility.BackupSettingUtil;
import com.obrono.Utility.G9Log;
import com.obrono.Utility.G9SharedPreferences;
import com.obrono.Utility.G9Utility;
import com.obrono.Utility.ScheduleTimeUtil;

import java.util.Calendar;

public class BackupSchedulerService extends JobService {
    private G9SharedPreferences oSharedPreferences;
    private G9Utility oUtility;
    private G9Log mG9Log;


    @Override
    public boolean onStartJob(final JobParameters jobParameters) {
        mG9Log = new G9Log();
        mG9Log.prepareLogSession(getClass());
        oSharedPreferences = G9SharedPreferences.getInstance(this);
        oUtility = new G9Utility(this);
        mG9Log.Log("------- Schedule :: BackupSchedulerService :: onStartJob");

        // Returning false ends the job at once: no logged-in user, a nonzero LoginStatus, a
        // running migration or the UserSignedIn flag each skip backup.
        if (!oUtility.isLoggedInUser()) {
            return false;
        } else if ((oSharedPreferences.getPreferences("LoginStatus", 0) != 0)
                || (oUtility.isMigrationRunning()) || (oSharedPreferences.getPreferences("UserSignedIn", false))) {
            return false;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (BackupSettingUtil.isAutoUploadEnabled(BackupSchedulerService.this)
                        && BackupSettingUtil.isUploadWhenChargingEnabled(BackupSchedulerService.this)) {
                    int startMoreYY = 0;
                    do {
                        mG9Log.Log("------- Schedule :: Backup Scheduler Start Backup, " +
                                "retry no = " + startMoreYY);

                        try {
                            // The pause grows with the attempt number, 0, 1, 2, 3 and 4 seconds
                            // over the five passes. An interrupt is only printed, and the pass
                            // goes on.
                            Thread.sleep(1000 * startMoreYY);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        if (BackupSettingUtil.isUploadIntervalEnabled(BackupSchedulerService.this)) {
                            Calendar scheduleTimeFrom = Calendar.getInstance();
                            scheduleTimeFrom.setTimeInMillis(ScheduleTimeUtil
                                    .getScheduleTimeFrom(BackupSchedulerService.this));
                            Calendar scheduleTimeTo = Calendar.getInstance();
                            scheduleTimeTo.setTimeInMillis(ScheduleTimeUtil
                                    .getScheduleTimeTo(BackupSchedulerService.this));
                            Calendar now = Calendar.getInstance();

                            if (scheduleTimeTo.before(scheduleTimeFrom)) {
                                // A window that ends before it starts crosses midnight, e.g. 22:00
                                // to 06:00, so the end moves to the next day.
                                scheduleTimeTo.set(Calendar.DAY_OF_MONTH, scheduleTimeTo.get(Calendar.DAY_OF_MONTH) + 1);
                            }
                            // Before today's start, now can only be inside the window that began yesterday.
                            if (now.before(scheduleTimeFrom)) {
                                scheduleTimeFrom.add(Calendar.DAY_OF_MONTH, -1);
                                scheduleTimeTo.add(Calendar.DAY_OF_MONTH, -1);
                            }

                            // Continuing the example: at 02:00 the window shifts to yesterday
                            // 22:00 through today 06:00, and backup starts. At 07:00 now is past
                            // the end, so the loop breaks.
                            if (now.before(scheduleTimeFrom) || now.after(scheduleTimeTo)) {
                                break;
                            }
                        }
                        BackupServiceUtil.startTimelineService(BackupSchedulerService.this);
                        startMoreYY++;
                    } while (startMoreYY < 5);
                } else {
                    BackupServiceUtil.resumeTimelineServiceIfPaused(BackupSchedulerService.this);
                }
                mG9Log.Log("------- Schedule :: isBackupStarted = false, stop scheduler");
                // needsReschedule true asks JobScheduler to run the job again under its backoff;
                // startJobScheduled then books another run 10800000 ms, three hours, later.
                jobFinished(jobParameters, true);
                AppsUtil.startJobScheduled(BackupSchedulerService.this, 10800000, true);
            }
        }).start();
        // True tells JobScheduler the work goes on in the thread, so the job stays active until
        // jobFinished is called.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        mG9Log.Log("------- Schedule :: BackupSchedulerService :: onStopJob");
        AppsUtil.startJobScheduled(this, 10800000, true); // 3 hours
        // Returning false means the system does not retry after this stop itself; the three-hour
        // job booked on the line above takes its place.
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
