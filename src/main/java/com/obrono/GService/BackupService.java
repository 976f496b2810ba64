/*
 * Runs a backup as an Android service. Each start marks the backup as running, opens the database
 * connection, and launches at most one upload thread, which builds an UploadHandler and calls
 * startBackUp. It then sends bonus-space updates and pending transactions. The thread and the
 * handler sit in static fields, so static callers can read upload status and the next start can
 * see whether a thread is still alive. An Otto bus subscription forwards location events to the
 * handler, and destruction reports the outcome to the UI, clears the running flags, closes the
 * handler's connection and interrupts the thread.
 */
package com.obrono.GService;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.aos.aosboxpro.R;
import com.funambol.storage.CustomExceptions;
import com.obrono.Entity.BackupStatus;
import com.obrono.Entity.DataUploading;
import com.obrono.Entity.UploadHandler;
import com.obrono.Managers.G9NotificationManager;
import com.obrono.Managers.UserManager;
import com.obrono.UI.Activity.DashboardContainerActivity;
import com.obrono.Utility.AppsUtil;
import com.obrono.Utility.DataStorage;
import com.obrono.Utility.Enumeration;
import com.obrono.Utility.G9Log;
import com.obrono.Utility.G9SharedPreferences;
import com.obrono.Utility.GSUtilities;
import com.obrono.Utility.PendingTransactions;
import com.obrono.Utility.PermissionsUtil;
import com.obrono.Utility.SharedPrefUtil;
import com.obrono.timeline.BusProvider;
import com.obrono.timeline.LocationSetEvent;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class BackupService extends Service {

	/**
	 * Shared by every instance and volatile, so the isAlive check in vManageUpload sees the null
	 * that vStopThread last wrote.
	 */
	private static volatile Thread tThread;

	private G9Log oG9Log = null;
	private G9NotificationManager notificationManager;

	/**
	 * Static so getUploadedFilesStatus can reach it without a service instance; it is assigned on
	 * the upload thread, so it stays null until that thread has begun running.
	 */
	private static UploadHandler oUploadHandler = null;
	private UserManager oUserManager = null;
	private PendingTransactions oPendingTransactions = null;
	private DataStorage mDataStorage;
	/**
	 * Set true in onStartCommand and false in onDestroy, and read by other components through
	 * isServiceRunning.
	 */
	private static volatile boolean sIsScannerRunning = false;

	@Override
	public IBinder onBind(Intent arg0) {
		// A started-only service: returning null refuses any bind request.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mDataStorage = new DataStorage(this);
		oG9Log = new G9Log();
		oG9Log.prepareLogSession(getClass());
		oG9Log.Log("TimeLineService::onCreate");
		oPendingTransactions = new PendingTransactions(this);
		// Registering lets vLocationReceived get posted LocationSetEvent objects; onDestroy
		// unregisters it.
		BusProvider.getInstance().register(this);
		// From Android O on, a started foreground service must call startForeground soon after
		// starting, so the notification with id 1 is posted here. Its intent brings an existing
		// dashboard to the front rather than stacking a new one.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			notificationManager = new G9NotificationManager(this);
			Intent notificationIntent = new Intent(this, DashboardContainerActivity.class);
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
					| Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			PendingIntent pendingIntent = PendingIntent.getActivity(this, 1000,
					notificationIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

			startForeground(1,
					new NotificationCompat.Builder(this, notificationManager.getNotificationsChannle().getId())
							.setContentTitle(getString(R.string.foreground_backup_service_notification_title))
							.setSmallIcon(R.drawable.notification_logo)
							.setSound(null).setVibrate(null)
							.setContentText(getString(R.string.foreground_backup_service_notification_message))
							.setContentIntent(pendingIntent).build());
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		oG9Log.Log("TimelineService:: handleStart ::Start");

		// The flags are set before the upload starts, so receivers that check them during the
		// backup already see it as running.
		BackupService.setServiceRunning(true);
		SharedPrefUtil.setBackupRunning(this, true);

		G9SharedPreferences.getInstance(this).setPreferences("ResumeBackup", false);
		UiBroadcastReceiver.vFillIntentData(this, BackupStatus.BACKUP_STARTED);
		// The connection is opened before vSendPendingTransactions reads the more-space items from
		// this storage.
		mDataStorage.openDBConnection();
		vManageUpload();
		AppsUtil.registerFCMTokenOnG9ServerIfNeeded(this);
		vSendPendingTransactions();
		// START_STICKY asks the system to recreate the service after it is killed and call
		// onStartCommand again, possibly with a null intent.
		return START_STICKY;
	}

	public void vManageUpload() {
		// Repeated start commands leave a live upload thread alone, so only one backup thread runs
		// at a time; a finished or stopped thread is replaced.
		if (tThread != null && tThread.isAlive()) {
			return;
		}
		tThread = new Thread(new Runnable() {
			public void run() {
				oUploadHandler = new UploadHandler(BackupService.this);
				oUploadHandler.startBackUp();
			}
		});
		tThread.start();
	}

	public void vSendPendingTransactions() {
		oUserManager = new UserManager(this);
		final HashMap<Integer, Integer> mapMoreSpace = mDataStorage
				.sReadMoreSpaceItemHash();

		// Each key whose value is 2 gets its own thread calling UpdateBonusSpace; for example,
		// {3=2, 5=1, 7=2} starts two threads, for keys 3 and 7. Failures are only printed, and
		// pending transactions are handled on the calling thread without waiting for these
		// threads.
		if (mapMoreSpace.containsValue(2)) {
			for (final int Key : mapMoreSpace.keySet()) {
				if (mapMoreSpace.get(Key) == 2) {
					Thread tBonusThread = new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								oUserManager.UpdateBonusSpace(Key);
							} catch (CustomExceptions e) {
								e.printStackTrace();
							}
						}
					});
					tBonusThread.start();
				}
			}
		}
		oPendingTransactions.HandlePendingTransactions();
	}

	@Override
	public void onDestroy() {
		oG9Log.Log("BackupService::onDestroy:: start");
		// BACKUP_FINISH is broadcast only when an upload manager exists and its last message is
		// none of the three errors tested, so those outcomes do not also report a plain finish.
		if( oUploadHandler != null && oUploadHandler.oUploadManager != null
                && oUploadHandler.oUploadManager.eMessage != Enumeration.ErrorMessage.AccountExpired
                && oUploadHandler.oUploadManager.eMessage != Enumeration.ErrorMessage.QuotaExceeded
                && oUploadHandler.oUploadManager.eMessage != Enumeration.ErrorMessage.SDNotMount){
			UiBroadcastReceiver.vFillIntentData(this, BackupStatus.BACKUP_FINISH);
		}

		BusProvider.getInstance().unregister(this);
		SharedPrefUtil.setScanningFiles(this, false);
		BackupService.setServiceRunning(false);
		SharedPrefUtil.setBackupRunning(this, false);
		if (oUploadHandler != null) {
			oUploadHandler.killConnection();
		}

		if (oUploadHandler != null && oUploadHandler.oUploadManager != null) {
			oUploadHandler.oUploadManager = null;
			oUploadHandler = null;
		}

		vStopThread();
		String[] mPermissions = GSUtilities.getBackupSelectionPermissions(this);
		PermissionsUtil permissionUtil = new PermissionsUtil(this);
		// After the backup is torn down, any denied backup permission is reported to the UI and
		// raised as a forced notification.
		if (permissionUtil.checkListPermissionIfDenied(mPermissions)) {
			UiBroadcastReceiver.vFillIntentData(this, BackupStatus.PERMISSION_DENIED);
			G9NotificationManager notificationManager = new G9NotificationManager(this);
			notificationManager.vForceShowNotification(Enumeration.NotificationType.PermissionNeeded, getString(R.string.notification_permissions_msg), getString(R.string.permissions_denied), true);
		}
		super.onDestroy();
	}

	public synchronized void vStopThread() {
		if (BackupService.tThread != null) {
			// The static field is cleared before interrupting, so vManageUpload no longer finds a
			// thread to reuse. Interrupt only sets the thread's flag, so the thread stops where
			// its code checks that flag or blocks interruptibly.
			Thread moThread = tThread;
			BackupService.tThread = null;
			moThread.interrupt();
		}
	}

	@Subscribe
	public void vLocationReceived(LocationSetEvent locationSet) {
		// Events that arrive while no upload handler exists are dropped.
		if (oUploadHandler != null) {
			oUploadHandler.vLocationReceived(locationSet);
		}
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	// is service currently running
	public static boolean isServiceRunning() {
		return sIsScannerRunning;
	}

	// sets service state running or not
	public static void setServiceRunning(boolean IsScannerRunning) {
		sIsScannerRunning = IsScannerRunning;
	}

	public static ArrayList<DataUploading> getUploadedFilesStatus() {
		if (oUploadHandler != null) {
			// Copies the handler's uploaded-file values into a new list, so sorting leaves the
			// handler's map untouched; with no handler, an empty list is returned.
			ArrayList list = new ArrayList<DataUploading>(oUploadHandler.getMapUploadedFiles().values());
			Collections.sort(list, new CustomComparator());
			return list;
		} else
			return new ArrayList<DataUploading>();
	}

	/**
	 * Puts NO_BACKUP_CHANGE entries after all others and orders each group by ascending
	 * getSortOrder. For example, A(order 2), B(order 1, NO_BACKUP_CHANGE) and C(order 3) sort as
	 * A, C, B.
	 */
	public static class CustomComparator implements Comparator<DataUploading> {
		@Override
		public int compare(DataUploading lhs, DataUploading rhs) {

			if (lhs.getStatus() == BackupStatus.NO_BACKUP_CHANGE && rhs.getStatus() != BackupStatus.NO_BACKUP_CHANGE)
				return 1;
			else if (lhs.getStatus() != BackupStatus.NO_BACKUP_CHANGE && rhs.getStatus() == BackupStatus.NO_BACKUP_CHANGE)
				return -1;
			else {
				if (lhs.getSortOrder() > rhs.getSortOrder()) {
					return 1;
				}
				if (lhs.getSortOrder() < rhs.getSortOrder()) {
					return -1;
				}
				return 0;
			}

		}
	}
}
