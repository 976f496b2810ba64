/*
 * Handles the app's alarm broadcasts, and only for a logged-in user; the AlarmType extra picks the
 * path. The location alarm reads one preference and stops. The alive alarm shows the daily
 * notification, reports device use on a background thread, starts the feed service after 48 hours
 * without a request, and restarts backup once the last backup is two or more days old. Every other
 * alarm re-arms the daily schedule (except the timeline scanner alarm), then starts backup under a
 * wake lock if auto upload is on.
 */
package com.obrono.GService;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;

import com.obrono.Managers.G9NotificationManager;
import com.obrono.Managers.UserManager;
import com.obrono.Utility.AppsUtil;
import com.obrono.Utility.BackupServiceUtil;
import com.obrono.Utility.BackupSettingUtil;
import com.obrono.Utility.Enumeration;
import com.obrono.Utility.G9Constant;
import com.obrono.Utility.G9Log;
import com.obrono.Utility.G9SharedPreferences;
import com.obrono.Utility.G9Utility;
import com.obrono.Utility.GSUtilities;
import com.obrono.Utility.ScheduleTimeUtil;

public class AlarmReceiver extends BroadcastReceiver {

	private final String TAG = "AlarmReceiver";
	/**
	 * 48 hours in seconds: 48 × 3600 = 172800.
	 */
	private long m48HoursInUnixTime = 172800L;
	private G9Utility oUtility;
	/**
	 * Windows ticks are 100 ns, so 10,000,000 make one second; SEC_TO_UNIX_EPOCH is the number of
	 * seconds between the Windows tick epoch and the Unix epoch.
	 */
	private long WINDOWS_TICK = 10000000L;
	private long SEC_TO_UNIX_EPOCH = 11644473600L;
	private G9SharedPreferences oSharedPreferences;
	private G9Log oG9Log;

	public static final String EXTRA_ALARM_TYPE = "AlarmType";

	@SuppressLint("InvalidWakeLockTag")
	@Override
	public void onReceive(Context context, Intent intent) {
		oUtility = new G9Utility(context);
		oSharedPreferences = G9SharedPreferences.getInstance(context);
		oG9Log = new G9Log();
		oG9Log.prepareLogSession(this.getClass());

		oG9Log.Log(TAG + " : onReceive");

		if (!oUtility.isLoggedInUser()) {
			oG9Log.Log(TAG + " : User Name : False");
			return;
		}
		boolean isScheduledAlarm = true;
		Bundle oBundle = intent.getExtras();
		if (oBundle != null) {
			// getInt returns 0 when the key is absent.
			int nAlarmType = oBundle.getInt(EXTRA_ALARM_TYPE);
			if (nAlarmType == Enumeration.AlarmType.GetLocationAlarm.ordinal()) {
				oG9Log.Log(TAG + " : onReceive : GetLocationAlarm");
				oSharedPreferences.getPreferences("UseFindMyAndroid", false);
				return;
			} else if (nAlarmType == Enumeration.AlarmType.IsAliveAlarm.ordinal()) {
				oG9Log.Log(TAG + " : onReceive : IsAliveAlarm");
				G9NotificationManager aG9n = new G9NotificationManager(context);
				aG9n.vShowMemoriesNotifications(Enumeration.NotificationType.DailyNotifications, 0);
				SendAliveRequest(context);
				// The stored value is in Windows ticks. The default "0" converts to -11644473600
				// seconds, so a missing value always passes the 48-hour test below.
				Long nLastNotificationCenterRequest = WindowsTickToUnixSeconds(Long.valueOf(
						oSharedPreferences.getPreferences(G9Constant.LastNotificationCenterRequest, "0")));
				if (System.currentTimeMillis() / 1000L - nLastNotificationCenterRequest > m48HoursInUnixTime) {
					startNotificationCenterService(context);
				}

				long oneDayInterval = 86400000L;
				// Defaulting to now makes a missing LastBackup give a difference near zero, so no
				// catch-up backup is forced.
				long lastBackupTime = oSharedPreferences.getPreferences("LastBackup", System.currentTimeMillis());
				long diff = System.currentTimeMillis() - lastBackupTime;
				// Integer division counts whole days: 47 hours gives 1 and skips the catch-up,
				// while 49 hours gives 2.
				long daysPassedAfterBackup = diff / oneDayInterval;
				boolean isMobileDataConnected = false;

				if (daysPassedAfterBackup != 0) {
					if (daysPassedAfterBackup >= 2 && BackupSettingUtil.isAutoUploadEnabled(context)) {
						oG9Log.Log(TAG + " :: Backup didn't run from more than two days");
						isMobileDataConnected = GSUtilities.IsWiFiConnection(context) == Enumeration.Connection.Mobile;
						oG9Log.Log(TAG + " :: is Mobile data connected = " + isMobileDataConnected);
						BackupServiceUtil.startTimelineService(context);
						AppsUtil.startJobScheduled(context, 1000, true);
					}
				}

				return;
			} else if (nAlarmType == Enumeration.AlarmType.TimelineScanner.ordinal()) {
				isScheduledAlarm = false;
			}

		}
		PowerManager oPM = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		// The partial wake lock keeps the CPU on only while the backup service is started in the
		// auto-upload branch.
		PowerManager.WakeLock oWLOCK = oPM.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
		// Scheduled alarms re-arm the daily schedule; a timeline scanner alarm skips this step.
		if (isScheduledAlarm) {
			ScheduleTimeUtil.setScheduleTimeDaily(context);
			ScheduleTimeUtil.setScheduleAlarmsAfterItCancelled(context);
		}
		oG9Log.Log(TAG + " : onReceive : Schedule");
		if (BackupSettingUtil.isAutoUploadEnabled(context)) {
			oG9Log.Log(TAG + " : EnableSchedule: True");
			oWLOCK.acquire();
			BackupServiceUtil.startTimelineService(context, false, false);
			oWLOCK.release();
		} else {
			oUtility.handleDahsboardStatusfinally(context);
			oG9Log.Log(TAG + " : EnableSchedule: False");
		}
	}

	/**
	 * Example: 133000000000000000 ticks / 10000000 = 13300000000, minus 11644473600 gives
	 * 1655526400 Unix seconds.
	 */
	public long WindowsTickToUnixSeconds(long windowsTicks) {
		return windowsTicks / WINDOWS_TICK - SEC_TO_UNIX_EPOCH;
	}

	/**
	 * Runs the device-use update on its own thread, so onReceive, which runs on the main thread,
	 * returns without waiting for it.
	 */
	private void SendAliveRequest(final Context context) {
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				UserManager oUserManager = new UserManager(context);
				oUserManager.UpdateUserDeviceLastUse();
			}
		});
		thread.start();
	}

	/**
	 * Stamps the request time only when none is stored, then starts the feed service. From Android
	 * O on it uses startForegroundService, as that system requires.
	 */
	public void startNotificationCenterService(Context context) {
		if (oSharedPreferences.getPreferences(G9Constant.LastNotificationCenterRequest, "").equals(""))
			oSharedPreferences.setPreferences(G9Constant.LastNotificationCenterRequest,
					String.valueOf(GSUtilities.sGetCurrentTimeStamp()));
		Intent _i = new Intent(context, NotificationFeedService.class);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			context.startForegroundService(_i);
		} else
			context.startService(_i);
	}
}
