/*
 * Reacts to connectivity broadcasts for a logged-in user. A backup is stopped when Wi-Fi backup is
 * not allowed or the connection is mobile. On Wi-Fi, a service restart is scheduled ten seconds
 * later if a backup was running or resuming. The timer and the firstConnect flag are static, so
 * state carries across receiver instances and a later broadcast can cancel a restart that an
 * earlier one scheduled. A local NETWORK_BROADCAST goes to in-app listeners for every broadcast
 * that passes the login check.
 */
package com.obrono.GService;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.aos.aosboxpro.R;
import com.obrono.Entity.BackupStatus;
import com.obrono.Utility.BackupServiceUtil;
import com.obrono.Utility.BackupSettingUtil;
import com.obrono.Utility.Enumeration;
import com.obrono.Utility.G9Log;
import com.obrono.Utility.G9SharedPreferences;
import com.obrono.Utility.G9Utility;
import com.obrono.Utility.GSUtilities;
import com.obrono.Utility.SharedPrefUtil;

import java.util.Timer;
import java.util.TimerTask;

public class ConnectivityReceiver extends BroadcastReceiver {

	private Context mContext = null;
	private static Timer timer;
	private G9Utility oUtility = null;
	private G9Log log = null;
	/**
	 * Delay in milliseconds before the restart; 10000 is ten seconds.
	 */
	private static int TIMETORESET = 10000;


	public static String NETWORK_BROADCAST = "NETWORK_BROADCAST";

	@Override
	public void onReceive(Context context, Intent intent) {
		this.mContext = context;
		oUtility = new G9Utility(mContext);
		log = new G9Log();
		log.prepareLogSession(ConnectivityReceiver.class);


		if(!oUtility.isLoggedInUser())
			return;

		LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent(NETWORK_BROADCAST));
		try {
			log.Log("Connectivity Receiver");

			if (!BackupSettingUtil.bAllowBackupOnWifi(context)) {
				vPreformStopGUI();
				return;
			} else if (oUtility.isMigrationRunning()) {
				return;
			} else if (!firstConnect) {
				log.Log("echo Connectivity Receiver");
				firstConnect = true;
				return;
			}
			log.Log("Start Service Connectivity Receiver");
			Enumeration.Connection conType = GSUtilities.IsWiFiConnection(mContext);
			if (conType == Enumeration.Connection.Mobile) {
				// A restart that an earlier Wi-Fi broadcast planned is dropped too.
				if (timer != null) {
					timer.cancel();
				}
				if (BackupServiceUtil.isBackupRunning(context) || BackupServiceUtil.isResumingBackup(context) || BackupService.isServiceRunning()) {
					BackupServiceUtil.stopTimelineService(mContext);
					SharedPrefUtil.setBackupStop(mContext, true);
					// The status is replaced with the next scheduled run time and the current file
					// is cleared, so the dashboard does not show the stopped upload as in
					// progress.
					G9SharedPreferences.getInstance(mContext).setPreferences("Status", mContext.getString(R.string.status_NextBackupRun) + GSUtilities.sGetScheduleRunningTime(mContext));
					G9SharedPreferences.getInstance(mContext).setPreferences("CurrentFile", "");
					oUtility.handleDahsboardStatusfinally(context);
				}

			} else {
				if (BackupServiceUtil.isBackupRunning(context) || BackupServiceUtil.isResumingBackup(context))
				{
					if (timer != null) {
						timer.cancel();
					}
					// A new Timer replaces any pending one, so several quick Wi-Fi broadcasts lead
					// to a single restart, ten seconds after the last of them.
					timer = new Timer();
					timer.schedule(new StartServiceTask(), TIMETORESET);
				}
				else
				{
					oUtility.handleDahsboardStatusfinally(context);
				}
				firstConnect = false;
			}
		}
		catch (Exception ex) {
			log.Log("ConnectivityReceiver : Exception= " +  oUtility.getErrorMessage(getClass(), ex));
		}
	}

	private static boolean firstConnect = true;

	private void vPreformStopGUI() {

		if(timer != null)
		{
			log.Log("Canceling Timer Task");
			timer.cancel();
		}
		log.Log("Stop Service Connectivity Receiver");
		if(!BackupServiceUtil.isScannerRunning(mContext))
		{
			BackupServiceUtil.stopTimelineService(mContext);
			UiBroadcastReceiver.vFillIntentData(mContext, BackupStatus.WAITING_FOR_WIFI_CONNECTION);
		}
		// Resetting the flag means the next broadcast is processed rather than skipped.
		firstConnect = true;
	}

	class StartServiceTask extends TimerTask {
		public void run() {
			vHandleFiringService();
		}
	}

	private void vHandleFiringService() {
		log.Log("vHandleFiringService :: Starting Service from timer");
		// Runs on the timer's own thread. Cancelling ends that thread once this task returns, and
		// clearing the field tells later broadcasts that no restart is pending.
		timer.cancel();
		timer = null;
		BackupServiceUtil.startTimelineService(mContext);
	}
}
