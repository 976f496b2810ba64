/*
 * Restores backed-up files and app data to the device, with the restore list built before a
 * separate RestoreFilesService does the downloads. onStartCommand reads the device id, the target
 * location and a RestorationType. When a type other than NONE is given, a CustomAsyncTask first
 * reads files in that time window from the local database and writes them as the restore list;
 * otherwise a stored list is used as it is. A listing thread then reads the stored list, expands
 * folders into files through FileListingManager, saves the result and starts RestoreFilesService
 * with a Messenger wrapping handler. That service reports back through handler messages, which
 * update the progress notification, remember resume positions, and end in a completion or error
 * notification that stops this service. The static tThread and tThread2 fields and
 * RestoreFilesService.forceStop are the shared stop signals that the loops poll.
 */
package com.obrono.GService;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.provider.Telephony;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.aos.aosboxpro.R;
import com.funambol.storage.CustomExceptions;
import com.obrono.Entity.CustomAsyncTask;
import com.obrono.Entity.FileInfo;
import com.obrono.Managers.FileListingManager;
import com.obrono.Managers.G9NotificationManager;
import com.obrono.Utility.BackupServiceUtil;
import com.obrono.Utility.DataStorage;
import com.obrono.Utility.Enumeration;
import com.obrono.Utility.G9Log;
import com.obrono.Utility.G9SharedPreferences;
import com.obrono.Utility.G9Utility;
import com.obrono.Utility.GSUtilities;
import com.obrono.Utility.MatcherUtil;
import com.obrono.Utility.UserUtil;
import com.obrono.gcloudbackup.DownloadActivity;
import com.obrono.gcloudbackup.RestoreAppsFrag;
import com.obrono.gcloudbackup.RestoreFilesService;
import com.stericson.RootTools.RootTools;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Service responsible for restoring application data
 */
public class DownloadService extends Service {

	/**
	 * Set from the "WHERE" extra, true only when it equals "ORIGINAL", and forwarded to
	 * RestoreFilesService under EXTRA_DOWNLOAD_TO_ORGINAL.
	 */
	private boolean isDownloadToOrignal = true;
	public static final String EXTRA_DOWNLOAD_TO_ORGINAL = "extra_download_to_orginal";

	/**
	 * Rows read from the database for the chosen time window; vManageAllMyDataFiles splits them
	 * between alRestoreList and alTempRestoreListApps.
	 */
	private ArrayList<FileInfo> alTempRestoreList;
	/**
	 * Entries that carry a real package name (not null and not "-1"); getVerifiedData uses them to
	 * decide which backed-up apps to keep.
	 */
	private ArrayList<FileInfo> alTempRestoreListApps;
	/**
	 * Flat list of files handed to RestoreFilesService through vWriteRestoreFileList; handler also
	 * reads it to find a file's size from its 1-based file order.
	 */
	private ArrayList<FileInfo> alRestoreList;
	/**
	 * Rebuilt for each folder in vGenerateList and keyed by base64 path, so only the newest copy
	 * of each app file survives.
	 */
	private HashMap<String, FileInfo> hmAppsRestoreList;

	/**
	 * NONE means the restore list was already stored by the caller; any other value selects the
	 * time window and also changes how stop and error paths end.
	 */
	private Enumeration.RestorationType enRestorationtype = Enumeration.RestorationType.NONE;

	private String sDeviceId;

	/**
	 * The listing loops run only while this is non-null, so vStopThread clearing it is what makes
	 * them exit.
	 */
	private static volatile Thread tThread;
	private static volatile CustomAsyncTask tThread2;
	private G9Utility mUtility;
	private DataStorage mDataStorage;
	public G9SharedPreferences mSharedPreferences;

	/**
	 * Failed listing pages for the current folder; vGenerateList gives up on a folder once this
	 * passes 3.
	 */
	private int nAttempt;
	/**
	 * Resume position copied from each handler message and passed back as "StartIndex" when
	 * RestoreFilesService is started.
	 */
	private int nStartIndex;
	private long nProgress;
	private long nSkipProgress;
	private int nSkipTotalProgress;
	/**
	 * Incremented before every start of RestoreFilesService and used as the id of that run's
	 * progress notification.
	 */
	private int mJobID;

	/**
	 * Byte total already reached when the current file started, so progress for that file is
	 * measured from here.
	 */
	private long oldProgress;
	private long maxProgress;

	/**
	 * Created by initProgressNotification and reused by initProgressNotificationValue, so a
	 * PreDownload message must come before RestoreProgress messages.
	 */
	private NotificationCompat.Builder mBuilder;
	private NotificationManager mNotifyManager;
	private Context mContext;

	/**
	 * Handler message: no network connection
	 */
	public static final int NOT_CONNECTED = 1001;
	/**
	 * Handler message: an exception stopped the restore
	 */
	public static final int EXCEPTION_HAPPENED = 1002;
	/**
	 * Handler message: the user is not authorized, log out
	 */
	public static final int USER_NOT_AUTHORIZED = 1000;	
	
	/**
	 * Handler message: this app is not the default SMS app
	 */
	public static final int CHANGE_SMS_APP = 2000;

	private G9Log oG9Log;
	private G9NotificationManager oNotificationManager;

	/* (non-Javadoc)
	 * @see android.app.Service#onBind(android.content.Intent)
	 */
	@Override
	public IBinder onBind(Intent arg0) {
		// Returns null because the service is only started, never bound.
		return null;
	}

	/**
	 * Handle calls from Threads
	 */
	private Handler handler = new Handler() {

		/* (non-Javadoc)
		 * @see android.os.Handler#handleMessage(android.os.Message)
		 */
		@Override
		public void handleMessage(Message msg) {

			com.obrono.Entity.RestoreFileInfo oFileInfo = (com.obrono.Entity.RestoreFileInfo) msg.obj;
			// Every message carrying a RestoreFileInfo refreshes the resume counters, so a later
			// restart of RestoreFilesService continues from the last reported file and byte total.
			if (oFileInfo != null) {
				nStartIndex = oFileInfo.getCurrentDownloadIndex();
				nProgress = oFileInfo.getTotalDownloaded();
				// Adds skipped bytes to downloaded bytes; for example 4,000 downloaded and 1,000
				// skipped gives 5,000, which is sent instead of nProgress when a start comes from
				// an external broadcast.
				nSkipProgress = oFileInfo.getTotalDownloaded() + oFileInfo.getSkipDownloaded();
				nSkipTotalProgress = oFileInfo.getSkipNotificationbarProgress();
			}
			//A message of -1 needs no handling.
			if(msg != null && msg.what == -1)
				return;

			// The fixed codes 1000 to 2000 are tested first; any other value is read as an ordinal
			// of ServiceHandlerMessage, which is also how the 18 sent by GettingFileLists is
			// handled.
			switch(msg.what){
			case USER_NOT_AUTHORIZED:
				UserUtil.logout(mContext);
				break;
			case NOT_CONNECTED:
				showNoConnectionDialog();
				break;
			case CHANGE_SMS_APP:
				break;
			case EXCEPTION_HAPPENED:
				// Returning to the dashboard is skipped for NONE restores, which instead hand the
				// default SMS role back after the service stops.
				if (enRestorationtype != Enumeration.RestorationType.NONE) {
					vReturnToDashboard();
				}
				stopSelf();
				if (enRestorationtype == Enumeration.RestorationType.NONE) {
					GSUtilities.ReturnDefaultSMSApp(mContext);
				}


				break;
			default:
				Enumeration.ServiceHandlerMessage oHandlerMsg = Enumeration.ServiceHandlerMessage.values()[msg.what];
				switch (oHandlerMsg) {
				case PrepareRestore:
					break;
				case PreInitiate:
					// This case and the ones below read from oFileInfo directly, so these message
					// types are expected to carry a RestoreFileInfo.
					vSetTotalSizeAndFilesCount(oFileInfo.getTotalFilesToSizeRestore(),
							oFileInfo.getTotalFilesCountToRestore());
					break;
				case PreDownload:
					vPreDownloadingFile(oFileInfo.getPackageName(),
							oFileInfo.getFileName(),
							oFileInfo.getFileOrder(),
							oFileInfo.getTotalFilesCountToRestore(),
							msg.what);

					// Fixes the baseline for this file: with 10,000 bytes already done, a later
					// total of 12,500 shows 2,500 against this file's size.
					oldProgress = oFileInfo.getTotalDownloaded();

					try {
						// The file order is 1-based and the list is 0-based: file 1 reads entry 0.
						// When the order runs past the list, the last entry's size is used instead.
						maxProgress = alRestoreList.get(oFileInfo.getFileOrder() - 1).getFileSize();
					} catch (Exception e) {
						e.printStackTrace();
						maxProgress = alRestoreList.get(alRestoreList.size()-1).getFileSize();
					}
					break;
				case RestoreProgress:
					vUpdateProressValue(oFileInfo.getTotalDownloaded()-oldProgress,
							maxProgress,
							oFileInfo.getTotalNotificationbarProgress());
					System.out.print("TOTL SIZE = " + alRestoreList.size() + "SIZE");
					break;
				case RestoreFileCompleted:
					showRestoreComplete(oFileInfo,false);
					break;
				case UpdatingThreads:
					vUpdatingThreads(getString(R.string.Updating_Threads),
							oFileInfo.getFileOrder(),
							oFileInfo.getTotalFilesCountToRestore(),
							msg.what);
					break;
				case RestoreContactsProgress:
					vUpdateContactsProgress(getString(R.string.Download_ImportingContacts)+ " " + oFileInfo.sGetRestoredContacts(),
							oFileInfo.getFileOrder(),
							oFileInfo.getTotalFilesCountToRestore(),
							msg.what);
					break;
				case RestoreSMSProgress:
					vUpdateSMSProgress(getString(R.string.Download_ImportingSMS)+ " " + oFileInfo.sGetRestoredContacts(),
							oFileInfo.getFileOrder(),
							oFileInfo.getTotalFilesCountToRestore(),
							msg.what);
					break;
				case RestoreExternalFileCompleted:
					showRestoreComplete(oFileInfo,true);
					break;
				case RestoreContact:
					// Only this case checks the object for null before using it.
					if (oFileInfo!=null) {
						vPreDownloadingFile("-1", getString(R.string.Download_ImportingContacts),
								oFileInfo.getFileOrder(),
								oFileInfo.getTotalFilesCountToRestore(),
								msg.what);
					}
					break;
				case RestoreSMS:
					vPreDownloadingFile("-1", getString(R.string.Download_ImportingSMS),
							oFileInfo.getFileOrder(),
							oFileInfo.getTotalFilesCountToRestore(),
							msg.what);
					break;
				case RestoreCallLog:
					vPreDownloadingFile("-1", getString(R.string.Download_ImportingCallLog),
							oFileInfo.getFileOrder(),
							oFileInfo.getTotalFilesCountToRestore(),
							msg.what);
					break;
					
				case NoAccessGiven:
					// Treated as a user cancel that did not come from the restore service, so
					// vStopRestore does not call stopSelf here.
					vStopRestore(true,false);
					break;
				case RestoreBrowser:
					vPreDownloadingFile("-1", getString(R.string.Download_ImportingBrowser),
							oFileInfo.getFileOrder(),
							oFileInfo.getTotalFilesCountToRestore(),
							msg.what);
					break;
				case RestoreBrowserProgress:
					vUpdateSMSProgress(getString(R.string.Download_ImportingBrowser)+ " " + oFileInfo.sGetRestoredContacts(),
							oFileInfo.getFileOrder(),
							oFileInfo.getTotalFilesCountToRestore(),
							msg.what);
					break;
				case RestoreSettings:
					vPreDownloadingFile("-1", getString(R.string.Download_ImportingSettings),
							oFileInfo.getFileOrder(),
							oFileInfo.getTotalFilesCountToRestore(),
							msg.what);
					break;
				case RestoreSettingsProgress:
					vUpdateSMSProgress(getString(R.string.Download_ImportingSettings)+ " " + oFileInfo.sGetRestoredContacts(),
							oFileInfo.getFileOrder(),
							oFileInfo.getTotalFilesCountToRestore(),
							msg.what);
					break;
				case RestoreCalendars:
					vPreDownloadingFile("-1", getString(R.string.Download_ImportingCALENDARS),
							oFileInfo.getFileOrder(),
							oFileInfo.getTotalFilesCountToRestore(),
							msg.what);
					break;
				case RestoreError:
				// The five error types share one path; showRestoreErrorNotification picks the text
				// for each, and any ordinal not listed above falls back to GeneralError.
				case ConnectionFailed:
				case AccountExpired:
				case NotEnoughSpace:
				case GeneralError:

					showRestoreErrorNotification(oHandlerMsg);
					break;
				default:
					showRestoreErrorNotification(Enumeration.ServiceHandlerMessage.GeneralError);
					break;

				}
				break;
			}
		}
	};

	/**
	  synch stop of the thread
	  */
	public synchronized void vStopThread(){

		// Synchronized so two stop calls cannot both grab and join the same thread reference.
		Thread tTempt = null ;
		if (tThread != null) {
			tTempt = tThread;
			// Cleared before join so the listing loop, which polls tThread, sees null and leaves
			// before join waits on it.
			tThread = null;
			try {
				tTempt.join();
			} catch (InterruptedException e) { }
		}

		if (tThread2 != null) {
			// The task is cancelled first so its isCanceled checks end the background work before
			// join waits for it.
			tThread2.cancel();
			Thread tTemptT2 = tThread2;
			tThread2 = null;
			//Wait for the thread to stop

			try {
				tTemptT2.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	private void initProgressNotification(int id, String Title) throws Exception {

		mNotifyManager = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		String sMsgStatus = mContext.getResources().getString(
				R.string.notification_DownloadInProgress);
		// Each start of RestoreFilesService gets a new id, so the previous run's notification (id
		// - 1) is removed before a new one is shown.
		if (id > 1) {
			mNotifyManager.cancel(id - 1);
		}
		mBuilder = new NotificationCompat.Builder(mContext, "GENIESOFT_NOTIFICATION_CHANNEL");
		mBuilder.setContentTitle(Title)
		.setTicker(
				mContext.getResources().getString(
						R.string.Notification_Download))
						.setContentText(sMsgStatus)
						.setSmallIcon(android.R.drawable.stat_sys_download)
						.setAutoCancel(true);

		mBuilder.addAction(R.drawable.ic_action_accept,
				mContext.getString(R.string.general_Cancel), null);

		// Starts as an indeterminate bar; initProgressNotificationValue switches it to a
		// determinate one once byte counts arrive.
		mBuilder.setProgress(100, 0, true);
		mBuilder.setContentText("");
		mNotifyManager.notify(id, mBuilder.build());
	}

	/**
	 * update the download prog value in notification bar
	 * 
	 * @param Newdownload
	 *            is the new downloaded value to set for prog in notification
	 *            bar
	 * @param fileSize
	 *            file size to download
	 * @throws Exception
	 */
	private void initProgressNotificationValue(long Newdownload, long fileSize)
			throws Exception {
		// setProgress takes ints, so the long byte counts are cast to int for the maximum and the
		// current value.
		mBuilder.setProgress((int) Math.floor((double) fileSize),
				(int) Math.ceil((double) Newdownload), false);
		mBuilder.setContentText(getString(R.string.Notification_Download));
		mNotifyManager.notify(mJobID, mBuilder.build());
	}
	
	/* (non-Javadoc)
	 * @see android.app.Service#onCreate()
	 */
	@Override
	public void onCreate() {

		super.onCreate();

		this.mContext = this;
		this.mDataStorage = new DataStorage(mContext);
		this.mUtility = new G9Utility(mContext);
		mSharedPreferences = G9SharedPreferences
				.getInstance(mContext);
		oNotificationManager = new G9NotificationManager(
				mContext.getApplicationContext());
		// Clears the static stop flag so a stop from an earlier restore does not halt this one at
		// once.
		RestoreFilesService.forceStop = false;
		nAttempt = 0;
		nStartIndex = 0;
		nProgress = 0;
		// Pauses the timeline backup so it does not run during the restore; the completion, error
		// and stop paths resume it.
		vStopTimeBoxService();

		oG9Log = new G9Log();
		oG9Log.prepareLogSession(DownloadActivity.class);

		// On API 26 and later the service runs in the foreground with notification 101 on the
		// channel from G9NotificationManager.
		if (android.os.Build.VERSION.SDK_INT >= 26) {
			startForeground(101,
					new NotificationCompat.Builder(this,
							oNotificationManager.getNotificationsChannle()
							.getId())
					.setContentTitle(getString(R.string.notification_TitleRestore))
					.setSmallIcon(R.drawable.notification_logo)
					.setSound(null)
					.setVibrate(null)
					.build());
		}
	}

	/* (non-Javadoc)
	 * @see android.app.Service#onStartCommand(android.content.Intent, int, int)
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		try {
			// A null intent, as on a sticky restart, or a missing "WHERE" extra throws here, and
			// the catch below stops the service.
			sDeviceId = intent.getStringExtra("DEVICE_ID");
			isDownloadToOrignal = intent.getStringExtra("WHERE").equals("ORIGINAL");
			enRestorationtype = (Enumeration.RestorationType) intent
					.getSerializableExtra("RestorationType");

			// Without a device id nothing can be listed, so the service stops and shows the
			// general restore error.
			if (mUtility.isNullOrEmpty(sDeviceId)) {
				vReturnToDashboard();
				stopSelf();
				Toast.makeText(mContext, mContext.getString(R.string.restore_GeneralErrorTitle), Toast.LENGTH_SHORT).show();
				return START_NOT_STICKY;
			} else {
				// A time-based restore builds the stored list first and then chains to
				// vManageGetFileLists; otherwise the stored list is read as it is.
				if (enRestorationtype != null
						&& enRestorationtype != Enumeration.RestorationType.NONE) {
					vManageGetAllFileLists();
				} else {
					enRestorationtype = Enumeration.RestorationType.NONE;
					vManageGetFileLists();
				}
			}
		} catch (Exception e) {
			stopSelf();
		}
		// START_STICKY is returned on every path except a missing device id, including after the
		// catch has called stopSelf.
		return START_STICKY;
	}

	/* (non-Javadoc)
	 * @see android.app.Service#onDestroy()
	 */
	@Override
	public void onDestroy() {

		super.onDestroy();
	}

	/**
	 * Manages list of all user apps
	 */
	private void vManageAllAppsFiles() {

		// Keeps only apps that appear among the backed-up app entries, are installed and are not
		// flagged as corrupted, appends one folder entry per app to the data files already in
		// alRestoreList, and stores the combined list again.
		HashMap<String, ArrayList<String>> myData = mDataStorage.readMyApps();
		myData = getUnCorruptedApps(getVerifiedData(myData));
		for (String pkgName : myData.keySet()) {
			FileInfo myFileInfo = prepareAppFileInfo(pkgName);
			alRestoreList.add(myFileInfo);
		}
		if (alRestoreList != null && alRestoreList.size() != 0) {
			mDataStorage.vWriteRestoreList(alRestoreList);
		}
	}
	
	
	private HashMap<String,ArrayList<String>> getVerifiedData(HashMap<String,ArrayList<String>> dataMap) {
		
		// Builds a new map rather than editing dataMap, taking each package once even when several
		// backed-up entries share it.
		final HashMap<String,ArrayList<String>> filteredData = new HashMap<String,ArrayList<String>>();
		for(final FileInfo fi : alTempRestoreListApps) {
			String packageName = fi.getPackageName();
			if ( filteredData.get(packageName) == null && dataMap.get(packageName) != null) {
				filteredData.put(packageName, dataMap.get(packageName));
			}
		}
		
		return filteredData;
	}

	/**
	 * Removes corrupted apps
	 * @param myData 
	 */
	private HashMap<String, ArrayList<String>> getUnCorruptedApps (HashMap<String, ArrayList<String>> myData) {

		// Iterates over a copy of the keys so entries can be removed from the map inside the loop
		// without a ConcurrentModificationException.
		Object[] obKeys = myData.keySet().toArray();
		final PackageManager pm = getPackageManager();
		for (Object obKey : obKeys) {
			try {
				// Throws when the package is not installed, and the catch then removes it; a value
				// list with fewer than three items is also removed through the catch.
				pm.getApplicationIcon(obKey.toString());
				// Apps flagged as corrupted are dropped
				if (myData.get(obKey).get(2).equals("true")){
					myData.remove(obKey);
				}
			} catch (Exception e) {
				myData.remove(obKey);
			}

		}
		return myData;
	}

	/**
	 * Set to the restore list item data regarding apps
	 * 
	 * @param sApp  Path of the apps 
	 */
	private FileInfo prepareAppFileInfo(String sApp) {

		// Builds a folder entry, so vGenerateList will list the app's files instead of restoring
		// the entry itself; for "com.example.app" the path is "3/com.example.app".
		FileInfo myFileInfo = new FileInfo();
		myFileInfo.setAppName(GSUtilities.getAppNameFromPkgName(getPackageManager(), sApp));
		myFileInfo.setPackageName(sApp);
		myFileInfo.setFileName(sApp);
		myFileInfo.setIsFolder(true);
		myFileInfo.setFilePath("3/" + sApp);
		myFileInfo.setFilePathBase64(GSUtilities.sEncodeBase64("3/" + sApp));
		return myFileInfo;
	}

	/**
	 * Get list of files that should be restored 
	 */
	private void vManageGetFileLists() {

		// Runs on its own thread because listing calls go over the network; vGenerateList stops
		// working when this field is cleared.
		tThread = new Thread(new Runnable() {

			@Override
			public void run() {
				final ArrayList<FileInfo> alFiles = mDataStorage.vReadRestoreList();
				Boolean bHasSMS = false;
				oG9Log.Log("DownloadActivity ::CheckIFDefaulSMS:: Android Version = " + String.valueOf(Build.VERSION_CODES.KITKAT));
				//Check if the restored file catagory includes SMS.
				for (FileInfo oFileInfo : alFiles ) {
					// An entry counts as SMS when its name contains the localized SMS setting text
					// or "jsonmessages", case-insensitively.
					if (oFileInfo.getFileName().toLowerCase().contains(getString(R.string.setting_SMS).toLowerCase()) 
							||oFileInfo.getFileName().toLowerCase().contains("jsonmessages") 
							) 
					{
						bHasSMS = true;
						oG9Log.Log("DownloadActivity ::CheckIFDefaulSMS:: Restore has SMS = true");
						break;
					}
				}
				//if it includes sms it will check if G9 is default smsapp ,if not it will prompt
				if (bHasSMS) {
					// Restoring SMS needs this app to be the default SMS app; if it is not,
					// CHANGE_SMS_APP is sent and this run ends, as handler takes no action on that
					// code.
					String defaultSmsApp = Telephony.Sms.getDefaultSmsPackage(mContext);
					if (defaultSmsApp == null || !defaultSmsApp.equals(getPackageName())) {
						handler.sendEmptyMessage(CHANGE_SMS_APP);
						return;
					}
				}
				//If passed all tests get file list
				GettingFileLists(alFiles);
			}
		});
		tThread.start();
	}

	/**
	 * @param alFiles
	 */
	private void GettingFileLists(final ArrayList<FileInfo> alFiles) {

		// On success starts RestoreFilesService as a new process; failure sends ordinal 18 to
		// handler, and an unreadable or empty list sends EXCEPTION_HAPPENED.
		boolean bIsCompleted = false;
		try {

			oG9Log.Log("DownloadActivity ::vManageGetFileLists:: Start Generating List");
			bIsCompleted = vGenerateList(alFiles);
			oG9Log.Log("DownloadActivity ::vManageGetFileLists:: bIsCompleted :: " + String.valueOf(bIsCompleted));
			oG9Log.Log("DownloadActivity ::vManageGetFileLists:: Finish Generating List");

			if (bIsCompleted) {				
				vStartDownloadLinkService(true,false);
			} else {
				handler.sendEmptyMessage(18);
			}

		} catch (CustomExceptions e1) {
			e1.printStackTrace();
			handler.sendEmptyMessage(EXCEPTION_HAPPENED);
		}

	}

	/**
	 * Generate the list needed to restore
	 * 
	 * @param alRestoreList List of files that should be restore
	 * @return  is generating list done successfully or not
	 * @throws CustomExceptions
	 */
	private boolean vGenerateList(ArrayList<FileInfo> alRestoreList) throws CustomExceptions {

		// The parameter shares its name with the field; this.alRestoreList is rebuilt from it,
		// adding plain files as they are and expanding folders by paged listing.
		boolean bIsCompleted = true;
		FileListingManager oListingManager = new FileListingManager(mContext);

		if (alRestoreList == null || alRestoreList.size() == 0) {
			throw new CustomExceptions("Faild to read RestoreList", "DownloadActivity::vGenerateList");
		}

		// When the thread has already been stopped, the list is not rebuilt and true is returned.
		if (tThread != null) {

			this.alRestoreList = new ArrayList<FileInfo>();

			for (FileInfo myFileInfo : alRestoreList) {

				if (!myFileInfo.isFolder()) {
					this.alRestoreList.add(myFileInfo);
					nAttempt = 0;
				} else {

					oListingManager.enumListingFileType = Enumeration.ListingFileType.BulkListing;
					oListingManager.mDeviceID = this.sDeviceId;
					oListingManager.sFilePath = myFileInfo.getFilePath();
					oG9Log.Log(oListingManager.sFilePath);
					oListingManager.bGetLatestVersion = myFileInfo.getIsLatestVersion();

					boolean isSmartFile = false;			
					// An entry with a real package name is an app file unless its path matches a
					// smart-app path; app files are listed case-insensitively.
					if (myFileInfo.getPackageName() != null && !myFileInfo.getPackageName().equals("-1")) {
						isSmartFile =  MatcherUtil.isSmartAppPath(myFileInfo.getFilePath());
					}

					boolean isAppFile = false;		
					if (myFileInfo.getPackageName() != null 
							&& !myFileInfo.getPackageName().equals("-1")
							&& !isSmartFile ) {

						isAppFile = true;
					}

					if (isAppFile) {
						oListingManager.ignoreCaseSensitive = true;
					} else {
						oListingManager.ignoreCaseSensitive = false;
					}

					// An empty marker asks for the first page; the loop keeps paging until the
					// listing manager leaves the marker null.
					oListingManager.sNextMarker = "";
					nAttempt = 0;

					hmAppsRestoreList = new HashMap<String, FileInfo>();

					// The attempt count starts at 0, so up to four failed pages are tolerated per
					// folder before the loop stops.
					while (nAttempt <= 3 && oListingManager.sNextMarker != null && tThread != null
							&& !RestoreFilesService.forceStop) {

						try {

							// A -1 message carries no object and is ignored after the counter
							// update, so it only passes through handler.
							handler.sendEmptyMessage(-1);
							ArrayList<FileInfo> list = oListingManager.arListFiles(false);

							if (oListingManager.enumListingFileError == Enumeration.ListingFileError.Success && list !=null) {

								oG9Log.Log("DownloadActivity::vGenerateList::FilesList count = " + list.size());
								if(isAppFile){
									oG9Log.Log("DownloadActivity::vGenerateList::Filter AppFiles  LatestVersion");
									for (FileInfo oFileInfo : list) {
										// Keeps the newest copy per path: entries with modified
										// times 100 and 200 for the same path leave only the 200
										// one.
										FileInfo hmOldFileInfo = hmAppsRestoreList.get(oFileInfo.getFilePathBase64());
										if (hmOldFileInfo == null
												|| oFileInfo.getLastDateModified() > hmOldFileInfo.getLastDateModified()) {
											hmAppsRestoreList.put(oFileInfo.getFilePathBase64(), oFileInfo);
											if (hmOldFileInfo != null) {
												oG9Log.Log("DownloadActivity::vGenerateList:: Duplicated AppFile = " + hmOldFileInfo.getFileName()
														+ " :: MD=" + hmOldFileInfo.getLastDateModified());
											}
										} else {
											oG9Log.Log("DownloadActivity::vGenerateList:: Duplicated AppFile = " + hmOldFileInfo.getFileName()
													+ " :: MD=" + hmOldFileInfo.getLastDateModified());
										}
									}
								} else {
									this.alRestoreList.addAll(list);
								}

							} else {
								oG9Log.Log("DownloadActivity::vGenerateList::FilesList = null");
							}

							if (oListingManager.enumListingFileError == Enumeration.ListingFileError.NotAuthorized
									|| oListingManager.enumListingFileError == Enumeration.ListingFileError.NotLatestDevice) {

								// The logout is posted, but the failure still counts as an
								// attempt, so the loop ends after four such pages.
								handler.sendEmptyMessage(USER_NOT_AUTHORIZED);

							} else if (oListingManager.enumListingFileError == Enumeration.ListingFileError.NotConnected
									|| oListingManager.enumListingFileError == Enumeration.ListingFileError.SOAPError
									|| oListingManager.enumListingFileError == Enumeration.ListingFileError.XMLParsingError ) {

								handler.sendEmptyMessage(-1);//Update the progress bar
								// Holds the listing manager's monitor because wait requires it,
								// giving a two-second pause before the next try.
								synchronized (oListingManager) {
									oListingManager.wait(2 * 1000);
								}
							} 

						} catch (InterruptedException e) {
							// An interrupted wait aborts the whole list build, which
							// GettingFileLists turns into EXCEPTION_HAPPENED.
							throw new CustomExceptions("Interrupted Exception",
									"DownloadActivity::vGenerateList");
						} catch (Exception e) {

							// Only a lost connection leaves the loop at once; other exceptions are
							// retried until the attempt limit.
							if (oListingManager.enumListingFileError == Enumeration.ListingFileError.NotConnected) {
								//Send a message to show NetworkEror message to the user
								handler.sendEmptyMessage(NOT_CONNECTED);
								break;
							}
						} finally{
							// Runs even on the break above, so a connection failure also adds to
							// the attempt count.
							if (oListingManager.enumListingFileError != Enumeration.ListingFileError.Success) {
								nAttempt++;
							}
						}
					}

					// After four failures the remaining entries are skipped and the build is
					// reported incomplete.
					if (nAttempt > 3 && oListingManager.enumListingFileError != Enumeration.ListingFileError.Success) {
						bIsCompleted = false;
						break;
					}

					if (!hmAppsRestoreList.isEmpty() ) {
						// App files are added only after every page of their folder has been
						// de-duplicated.
						this.alRestoreList.addAll(hmAppsRestoreList.values());
						hmAppsRestoreList = null;
					}
				}
			}
		}
		return bIsCompleted;
	}

	/**
	 * Start download using DownloadLinksService
	 * 
	 * @param bIsNewprocess Check if is it new process
	 */
	private void vStartDownloadLinkService(boolean bIsNewprocess,boolean bIsFromExternalBroadCast) {

		oG9Log.Log("DownloadActivity :: vStartDownloadLinkService:: Start");

		// Starts nothing once the thread is stopped, forceStop is set or there is nothing to
		// restore.
		if(tThread != null && !RestoreFilesService.forceStop && (alRestoreList != null && alRestoreList.size() > 0)) {

			oG9Log.Log("DownloadActivity :: vStartDownloadLinkService:: Done Checking");

			boolean bIsRetry = true;
			if (bIsNewprocess) {

				// A new process stores the full file list and starts with IsRetry false; a retry
				// reuses the list already stored.
				mDataStorage.vWriteRestoreFileList(this.alRestoreList);	
				oG9Log.Log("DownloadActivity :: vStartDownloadLinkService:: WriteRestoreFileList");
				bIsRetry = false;
			}			

			oG9Log.Log("DownloadActivity :: vStartDownloadLinkService:: Start Restore Service");
			Intent oIntService = new Intent(this, RestoreFilesService.class);
			oIntService.putExtra("NotifId", ++mJobID);
			// The Messenger lets RestoreFilesService post its progress and result messages to
			// handler across components.
			oIntService.putExtra("com.aos.aosboxpro.EXTRA_MESSENGER", new Messenger(handler));
			oIntService.putExtra("StartIndex", nStartIndex);
			oIntService.putExtra(EXTRA_DOWNLOAD_TO_ORGINAL, isDownloadToOrignal);

			// The call in GettingFileLists passes false, so nProgress is sent there; nSkipProgress
			// is chosen only for a start from an external broadcast.
			if(bIsFromExternalBroadCast){
				oIntService.putExtra("TotalDownloaded", nSkipProgress);
			} else {
				oIntService.putExtra("TotalDownloaded", nProgress);
			}

			oIntService.putExtra("DeviceID", sDeviceId);
			oIntService.putExtra("IsRetry", bIsRetry);

			// Stops any running instance first so the new intent with a fresh NotifId starts a new
			// run.
			stopService(oIntService);

			// On Android O and later a service started from the background must be started as a
			// foreground service.
			if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				startForegroundService(oIntService);
			} else {
				startService(oIntService);
			}
		}

		oG9Log.Log("DownloadActivity :: vStartDownloadLinkService:: End");
	}

	/**
	 * Show a message that there is no connection
	 */
	private void showNoConnectionDialog() {
		Toast.makeText(mContext, getString(R.string.error_NetworkErorrDescription), Toast.LENGTH_SHORT).show();
	}

	/* (non-Javadoc)
	 * @see android.app.Service#onConfigurationChanged(android.content.res.Configuration)
	 */
	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Ignore orientation change because it doesn't matter
		return;
	}

	/**
	 * Stop timebox service to prevent any interruption with restore
	 */
	private void vStopTimeBoxService() {
		BackupServiceUtil.pauseTimeLineServiceIfRunning(mContext);
	}

	/**
	 * Called when starting to download new file
	 * 
	 * @param sTitle Title of the restored file
	 * @param nCurrentIndex Current index for the progress
	 * @param nMaxIndex Max index number for the progress
	 */
	public void vPreDownloadingFile(String sPackageName, String sTitle,
			int nCurrentIndex, int nMaxIndex,int tMessageType) {

		// The title is normalized before the NoAccessGiven check so every shown title goes through
		// the same repair.
		sTitle = GSUtilities.sRepareFileNameIfNeeded(sTitle, DownloadService.this);

		if (tMessageType == Enumeration.ServiceHandlerMessage.NoAccessGiven.ordinal()) {
			return;
		}
		// Shows the "current out of total" summary, then opens the per-file progress notification
		// under the current job id.
		oNotificationManager
		.vShowNotification(
				Enumeration.NotificationType.Restore,
				String.valueOf(nCurrentIndex)
				+ getString(R.string.Download_OutOfWord)
				+ String.valueOf(nMaxIndex),
				mContext.getString(R.string.notification_TitleRestore),
				false);
		try {

			initProgressNotification(mJobID, sTitle);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Update the download prog value in notification bar
	 * 
	 * @param oldProgress Update the new downloaded value to set for prog in notification bar
	 * @param nTotalFileSize File size to download
	 * @param nTotalOveralNumber Update the new downloaded value to set for prog in notification bar
	 */
	public void vUpdateProressValue(long oldProgress ,long nTotalFileSize, int nTotalOveralNumber) {

		try {
			long newProgress =0;
			// Caps the shown value at the file size; 2,500 bytes reported for a 2,000-byte file
			// shows as 2,000.
			if(oldProgress > nTotalFileSize)
				newProgress = nTotalFileSize ;
			else	
				newProgress =  oldProgress ;

			initProgressNotificationValue(newProgress, nTotalFileSize);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Called after updating total number of contacts
	 * 
	 * @param tTitle Title of the restored file
	 * @param nCurrentIndex Current index for the progress
	 * @param nMaxIndex Max index number for the progress
	 * @param tMessageType File type to download
	 */
	public void vUpdateContactsProgress(String tTitle, int nCurrentIndex,
			int nMaxIndex, int tMessageType) {
	}

	/**
	 * Called after updating total number of SMS
	 * 
	 * @param tTitle Title of the restored file
	 * @param nCurrentIndex Current index for the progress
	 * @param nMaxIndex Max index number for the progress
	 * @param tMessageType File type to download
	 */
	public void vUpdateSMSProgress(String tTitle, int nCurrentIndex,
			int nMaxIndex, int tMessageType) {
	}

	/**
	 * @param ItemsCount files count to restore
	 * @param TotalSize total size of selected items to restore
	 */
	public void vSetTotalSizeAndFilesCount(long TotalSize, int ItemsCount) {
	}

	/**
	 * Starts a background thread reserved for media scanning; it currently does nothing.
	 */
	private void invokeMediaScanner() {
		new Thread(new Runnable() {
			public void run() {
			}
		}).start();
	}

	/**
	 * Update the message for the threads
	 * 
	 * @param tTitle Title of the restored file
	 * @param nCurrentIndex Current index for the progress
	 * @param nMaxIndex Max index number for the progress
	 * @param tMessageType File type to download
	 */
	public void vUpdatingThreads(String tTitle, int nCurrentIndex,int nMaxIndex, int tMessageType) {
	}

	/**
	 * Called when stoping the restore process 
	 * 
	 * @param bCancel Check if it is cancel or not
	 * @param bFromService Check if it is from restore service or not
	 */
	public void vStopRestore(boolean bCancel, boolean bFromService) {

		// Clears the app selection, stops the restore service and sets forceStop before joining
		// threads, so the listing loop sees the flag and exits.
		RestoreAppsFrag.hmCheckedApps = new HashMap<>();
		stopService(new Intent(mContext, RestoreFilesService.class));
		RestoreFilesService.forceStop = true;
		BackupServiceUtil.resumeTimelineServiceIfPaused(mContext);
		vStopThread();
		// Both stored lists are removed so a later start does not pick up a cancelled restore.
		mDataStorage.vCleanRestoreList();
		mDataStorage.vCleanRestoreStore();
		// A cancelled NONE restore does not go to the dashboard; it returns the default SMS role
		// instead, below.
		if (bCancel != true || enRestorationtype != Enumeration.RestorationType.NONE) {
			vReturnToDashboard();
		}
		if (bFromService) {
			stopSelf();
		}

		if (bCancel && enRestorationtype == Enumeration.RestorationType.NONE) {
			GSUtilities.ReturnDefaultSMSApp(mContext);
		}
	}

	private void showWhatsAppInstallNotification() {
		boolean bNeedToShowNotifcation = false;
		// Any restored file with a smart-app path is enough to show the install prompt once.
		for (FileInfo oFileInfo : alRestoreList) {			
			if (MatcherUtil.isSmartAppPath(oFileInfo.getFilePath())) {
				bNeedToShowNotifcation = true;
				break;
			}
		}
		//Smart apps exists need to show notification
		if (bNeedToShowNotifcation) {
			oNotificationManager.vShowNotification(
					Enumeration.NotificationType.InstallWhatsApp,
					mContext.getString(R.string.notification_WhatsAppInstall_Msg),
					mContext.getString(R.string.notification_WhatsAppInstall_Title),
					true);
		}
	}
	/**
	 * After restore completes, shows the completion notification and toast, then stops the service
	 */
	private void showRestoreComplete(com.obrono.Entity.RestoreFileInfo oFileInfo,boolean bIsFromExternalFile) {

		try{
			// Wrapped because mNotifyManager stays null if no per-file notification was ever
			// created.
			mNotifyManager.cancelAll();
		}catch(Exception ex){
			ex.printStackTrace();
		}
		BackupServiceUtil.resumeTimelineServiceIfPaused(mContext,
				5 * 1000L);

		// The ResumeBackup flag is cleared only when the completion does not come from an external
		// file.
		if (!bIsFromExternalFile) {
			mSharedPreferences.setPreferences(
					"ResumeBackup", false);
		}

		// A completion with no file info skips the notifications and toast and just stops the
		// service.
		if (oFileInfo == null) {
			vReturnToDashboard();
			stopSelf();
			invokeMediaScanner();
			return;
		}

		mSharedPreferences.getPreferences("Setting_restored", false);
		showWhatsAppInstallNotification();

		oNotificationManager.vShowNotification(
				Enumeration.NotificationType.RestoreCompleted,
				"",
				mContext.getString(R.string.notification_RestoreCompleted),
				true);
		try {
			Toast.makeText(mContext, getString(R.string.Download_RestoreCompleted), Toast.LENGTH_SHORT).show();
			stopSelf();
		} catch (Exception ex) {
		}

		mSharedPreferences.setPreferences("Setting_restored", false);

		invokeMediaScanner();
	}

	/**
	 * Manages and show message for error which accures with restore
	 * 
	 * @param handlerMessage Message of the base class from the base class
	 */
	private void showRestoreErrorNotification(Enumeration.ServiceHandlerMessage handlerMessage) {

		// The per-file notifications are removed before the error is shown; mNotifyManager may
		// still be null here.
		try{
			mNotifyManager.cancelAll();
		}catch(Exception ex){
			ex.printStackTrace();
		}

		BackupServiceUtil.resumeTimelineServiceIfPaused(mContext,
				5 * 1000L);
		String errorTitle = "";
		String errorMessage = "";

		// RestoreError has no case of its own and gets the same general title and try-again text
		// as GeneralError.
		switch(handlerMessage){

		case NotEnoughSpace:
			errorTitle = getString(R.string.restore_NotEnoughSpaceTitle);
			errorMessage = getString(R.string.restore_NotEnoughSpaceMessage);
			break;
		case AccountExpired:
			errorTitle = getString(R.string.delete_AccountExpiredTitle);
			errorMessage = getString(R.string.status_AccountExpiredMessage);
			break;
		case ConnectionFailed:
			errorTitle = getString(R.string.error_NetworkErorrTitle);
			errorMessage = getString(R.string.error_NetworkErorrDescription);
			break;
		case GeneralError:
			errorTitle = getString(R.string.restore_GeneralErrorTitle);
			errorMessage = getString(R.string.error_TryAgain);
			break;
		default:
			errorTitle = getString(R.string.restore_GeneralErrorTitle);
			errorMessage = getString(R.string.error_TryAgain);
			break;		
		}

		oNotificationManager.vShowNotification(
				Enumeration.NotificationType.CloudRestore,
				errorMessage,
				errorTitle,
				true);
		try {
			stopSelf();
		} catch (Exception ex) {}
	}

	/**
	 * Called when restoring older data to get file list
	 */
	private void vManageGetAllFileLists() {

		// Only one time-based build runs at a time; a previous task is cancelled before the new
		// one is created.
		if (tThread2 != null) {
			tThread2.cancel();
		}

		tThread2 = new CustomAsyncTask() {

			private long lPreferedTime;
			private boolean bIsCompleted;
			private boolean isActivated;

			@Override
			protected void onPreExecute() {

				oG9Log.Log("DownloadActivity ::vManageGetAllFileLists:: Start Generating List");
				alRestoreList = new ArrayList<FileInfo>();
				isActivated = mUtility.bIsActivated();
				// The time window comes from the chosen restoration type and is used for the
				// database query.
				lPreferedTime = Enumeration.RestorationType.getTime(enRestorationtype);
			}

			/* (non-Javadoc)
			 * @see com.obrono.Entity.CustomAsyncTask#doInBackground()
			 */
			@Override
			protected void doInBackground() {
				try {
					handler.sendEmptyMessage(-1);
					mDataStorage.openDBConnection();
					alTempRestoreList = mDataStorage.oGetListOfFileInfoBasedOnDateFromDB(lPreferedTime);
					oG9Log.Log("DownloadActivity::vManageGetAllFileLists::FilesList count = " + alTempRestoreList.size());
					// Set before the cancel check, so a cancel after the query still ends the task
					// without chaining onward, because onPostExecute also checks isCanceled.
					bIsCompleted = true;
					if ((isCanceled())) {
						return;
					}
					vManageAllMyDataFiles();

					//If it is proxima activated user and permmited Su
					if (isActivated && !(isCanceled())) {
						// App data is added only for activated users and when root access is
						// granted.
						if (RootTools.isAccessGiven())
							vManageAllAppsFiles();
					}
				} catch (Exception e) {
					oG9Log.Log("DownloadActivity ::vManageGetAllFileLists:: Exception = " + mUtility.getErrorMessage(this.getClass(), e));
					handler.sendEmptyMessage(EXCEPTION_HAPPENED);
					// Cancelling keeps onPostExecute from continuing to the listing step after the
					// failure.
					cancel();
				} finally {
					oG9Log.Log("DownloadActivity ::vManageGetAllFileLists:: bIsCompleted :: " + String.valueOf(bIsCompleted));
					oG9Log.Log("DownloadActivity ::vManageGetAllFileLists:: Finish Generating List");
				}
			}

			/* (non-Javadoc)
			 * @see com.obrono.Entity.CustomAsyncTask#onPostExecute()
			 */
			@Override
			protected void onPostExecute() {
				// Chains to the listing thread, which reads the restore list just written by this
				// task.
				if ((!isCanceled()) && bIsCompleted) {
					vManageGetFileLists();
				}
			}
		};
		tThread2.start();
	}

	/**
	 * Manages list of all user files
	 */
	private void vManageAllMyDataFiles() {

		alTempRestoreListApps = new ArrayList<FileInfo>();
		// True when no phone IMEI is available; in that case entries whose size field is -20 or
		// -30 are left out.
		boolean isDeviceId = GSUtilities.isNullOrEmpty(mUtility.sGetPhoneIMEI(mContext));

		for (FileInfo	 myFileInfo : this.alTempRestoreList) {

			if(isDeviceId && (myFileInfo.getFileSize() == -20 || myFileInfo.getFileSize() == -30 ))
				continue;

			// Entries without a real package name are restored as plain data; the rest wait for
			// the app step.
			if (myFileInfo.getPackageName() == null ||  myFileInfo.getPackageName().equals("-1")) {
				this.alRestoreList.add(myFileInfo);
			} else {
				alTempRestoreListApps.add(myFileInfo);
			}
		}

		// Stores the list only when it has entries, so vManageGetFileLists reads this run's data.
		if (this.alRestoreList != null && this.alRestoreList.size() != 0) {
			mDataStorage.vWriteRestoreList(this.alRestoreList);
		}		
	}

	/**
	 * Intentionally empty: no screen is opened after the restoration flow.
	 */
	private void vReturnToDashboard() {
	}


}
