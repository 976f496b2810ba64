/*
 * Runs a one-time migration of backup records on the device and reports progress as bus events
 * posted on the main thread. initializeValues must run before start: it opens the database
 * connection, acquires the wake lock and loads the per-step done flags from shared preferences.
 * start then exports contacts, SMS and call log, and reconciles the local uploaded-files table
 * with the server file list from UserManager. It then combines the four flags into a FINISH or
 * ERROR event and records export times. killLockOnService releases the wake lock when the work
 * ends.
 */
package com.obrono.timeline;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.util.SparseArray;

import com.obrono.Entity.G9File;
import com.obrono.Managers.UserManager;
import com.obrono.Utility.CursorToMessage;
import com.obrono.Utility.DataBaseHandler;
import com.obrono.Utility.DataStorage;
import com.obrono.Utility.DeviceDatabaseUtil;
import com.obrono.Utility.Enumeration;
import com.obrono.Utility.G9Log;
import com.obrono.Utility.G9SharedPreferences;
import com.obrono.Utility.G9Utility;
import com.obrono.Utility.GSUtilities;
import com.obrono.Utility.UserExtensionsUtil;

import java.util.ArrayList;
import java.util.List;

import vcard.io.ContactBackUp;

public class MigrationManager {
	/**
	 * Also used as the wake lock tag and as the prefix of every log line.
	 */
	private final String		TAG							= "MigrationManager";

	private Context				mContext;
	private G9SharedPreferences	mSharedPreferences;
	private G9Utility			mUtility;
	private DataStorage			mDataStorage;
	private G9MediaDetails		mMediaDetails;
	private CursorToMessage		mCursorToMessage;
	private ContactBackUp		mContactBackUp;
	private UserManager			mManager;
	private G9Log				mLog;

	private List<Integer>		mAllFilesTypes;
	private List<Integer>		mListTypeFiles;

	/**
	 * Each flag is loaded in initializeValues, updated by its step in start, and persisted under
	 * its own preference key.
	 */
	private boolean				mIsMigratedMediaFiles;
	private boolean				mIsMigratedSms;
	private boolean				mIsMigratedContacts;
	private boolean				mIsMigratedCallLog;
	private boolean				mIsAllMigrate;
	private boolean				mIsLocationSet;

	private PowerManager.WakeLock			oWakeLock;

	/**
	 * Sleep between connectivity checks in checkInternetConnection.
	 */
	private static final long	TIME_SLEEP_WAITING_INTERNT_CONNECTION	= 10 * 1000;  // 10 sec
	/**
	 * Cap on total waiting for a connection; with the 10 s interval that is at most 60 checks.
	 */
	private static final long	TIME_OUT								= 10 * 60 * 1000; // 10 mins
	private String				mLocation;
	/**
	 * Bound to the main looper, so bus posts run on the main thread whichever thread calls start.
	 */
	private Handler							mHandler					= new Handler(Looper.getMainLooper());

	/**
	 * When false, flags always read as false, preference writes are skipped, and the contacts, SMS
	 * and call log steps are marked done without exporting.
	 */
	public boolean				mIsMainDevice							= true;

	/**
	 * Set to true by checkInternetConnection after TIME_OUT without a connection;
	 * setMigrationMediaFiles then stops early, and nothing in this class sets it back to false.
	 */
	public boolean				mIsTimeoutMigrationMedia				= false;

	public MigrationManager(Context context) {
		mContext = context;
		mDataStorage = new DataStorage(context);
		mUtility = new G9Utility(context);
		mMediaDetails = G9MediaDetails.getInstance(context);
		mSharedPreferences = G9SharedPreferences.getInstance(context);
		mCursorToMessage = new CursorToMessage(context);
		mContactBackUp = new ContactBackUp(context, "");
		mManager = new UserManager(context);

		mLog = new G9Log();
		mLog.prepareLogSession(MigrationManager.class);

		// keeps the CPU running when the user turns the screen off
		PowerManager powerManager = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
		// Created but not held yet; initializeValues acquires it and killLockOnService releases
		// it.
		oWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);

	}

	public void initializeValues() {

		// Every later mDataStorage call relies on this connection, so this must precede start.
		mDataStorage.openDBConnection(DeviceDatabaseUtil.getCurrentDb(mContext));

		mLocation = "";
		mIsLocationSet = false;

		handleWakeLock(true);

		// migration values
		mIsMigratedMediaFiles = GetBooleanSharedPreference("IsMediaFilesMigrate", false);
		mIsMigratedContacts = GetBooleanSharedPreference("IsContactsMigrate", false);
		mIsMigratedSms = GetBooleanSharedPreference("IsSMSMigrated", false);
		mIsMigratedCallLog = GetBooleanSharedPreference("IsCallLogMigrate", false);

		log("initializeValues ::  mIsMigratedContacts :: " + mIsMigratedContacts);
		log("initializeValues :: mIsMigratedSms :: " + mIsMigratedSms);
		log("initializeValues :: mIsMigratedCallLog :: " + mIsMigratedCallLog);
		log("initializeValues :: mIsMigratedMediaFiles :: " + mIsMigratedMediaFiles);

	}

	/**
	 * Order matters: setFinishMigration reads the flags set by both migration steps, so it must
	 * follow them. Exceptions from storage or the server call propagate to the caller.
	 */
	public void start() throws Exception {
		log("start :: Start");

		// /////////////////////////////////////////////////////////
		// compare between stored and received items
		// /////////////////////////////////////////////////////////
		mAllFilesTypes = mDataStorage.getFileTypesinDB();
		// Media types used to filter both the stored items and the device-id lookup.
		mListTypeFiles = new ArrayList<Integer>();
		mListTypeFiles.add(Enumeration.FolderType.Photos.ordinal());
		mListTypeFiles.add(Enumeration.FolderType.Music.ordinal());
		mListTypeFiles.add(Enumeration.FolderType.Video.ordinal());
		mListTypeFiles.add(Enumeration.FolderType.Documents.ordinal());

		setMigrationDataExported();
		setMigrationMediaFiles();

		deleteFilesNotSetDeviceId();

		setFinishMigration();

		setExportingTimeForData();

	}

	/**
	 * Each of the three blocks exports only when its type is in the database, it is not yet
	 * migrated, and this is the main device; otherwise it counts as done. For example, a database
	 * without CallLog marks call log as migrated without exporting. A failed export leaves its
	 * flag false, so a later run retries.
	 */
	private void setMigrationDataExported() {

		// //////////////////////////////////
		// contacts
		// //////////////////////////////////
		if ((mAllFilesTypes.contains(Enumeration.FolderType.Contacts.ordinal()))
				&& (!mIsMigratedContacts) && (mIsMainDevice)) {
			mIsMigratedContacts = setMigrateContacts();
		} else {
			mIsMigratedContacts = true;
		}
		SetBooleanSharedPreference("IsContactsMigrate", mIsMigratedContacts);

		// //////////////////////////////////
		// sms
		// //////////////////////////////////
		if (((mAllFilesTypes.contains(Enumeration.FolderType.SMS.ordinal())) || (mAllFilesTypes.contains(Enumeration.FolderType.NotSet.ordinal())))
				&& (!mIsMigratedSms) && (mIsMainDevice)) {
			mIsMigratedSms = setMigrateSms();
		} else {
			mIsMigratedSms = true;
		}
		SetBooleanSharedPreference("IsSMSMigrated", mIsMigratedSms);

		// //////////////////////////////////
		// call log
		// //////////////////////////////////
		if ((mAllFilesTypes.contains(Enumeration.FolderType.CallLog.ordinal())) && (!mIsMigratedCallLog)
				&& (mIsMainDevice)) {
			mIsMigratedCallLog = setMigrateCallLog();
		} else {
			mIsMigratedCallLog = true;
		}
		SetBooleanSharedPreference("IsCallLogMigrate", mIsMigratedCallLog);

	}

	private boolean setMigrateContacts() {
		// Posts an indeterminate progress event before the export starts; any exception from the
		// export turns the result into false.
		sendMigrationEvent(new MigrationEvent(MigrationEvent.MigrationType.CONTACTS_INDETERMINATE));
		boolean isMigrated = false;
		try {
			log("setMigrationContacts :: Start");
			mContactBackUp.vExportContact(false, true, null);
			isMigrated = true;
			log("setMigrationContacts :: Done");

		} catch (Exception e) {
			log("setMigrationContacts :: Failed");
			isMigrated = false;
		}
		return isMigrated;
	}

	private boolean setMigrateSms() {
		boolean isMigrated = false;
		try {
			log("setMigrationSms :: Start");

			// When this check is false, nothing is read and the step still counts as migrated.
			if (mUtility.isFristBackUp("2")) {
				// Rows come sorted by the date column; an empty provider converts nothing but
				// still counts as migrated.
				Cursor mCursor = mContext.getContentResolver().query(CursorToMessage.SMS_PROVIDER, null, null, null, "date");
				try {
					if (mCursor.getCount() > 0) {
						mCursorToMessage.cursorToMessages(mCursor, mCursor.getCount(), CursorToMessage.DataType.SMS, null, true, null);
					}
				} finally {
					if (mCursor != null) {
						mCursor.close();
					}
				}
			}

			isMigrated = true;
			log("setMigrationSms :: Done");

		} catch (Exception e) {
			log("setMigrationSms :: Failed");
			isMigrated = false;
		}
		return isMigrated;
	}

	private boolean setMigrateCallLog() {
		boolean isMigrated = false;
		try {
			log("setMigrationCallLog :: Start");

			if (mUtility.isFristBackUp("4")) {
				Cursor mCursor = mContext.getContentResolver().query(CursorToMessage.CALLLOG_PROVIDER, null, null, null, "date");
				try {
					if (mCursor.getCount() > 0) {
						mCursorToMessage.cursorToMessages(mCursor, mCursor.getCount(), CursorToMessage.DataType.CALLLOG, null, true, null);
					}
				} finally {
					if (mCursor != null) {
						mCursor.close();
					}
				}
			}

			isMigrated = true;
			log("setMigrationCallLog :: Done");

		} catch (Exception e) {
			log("setMigrationCallLog :: Failed");
			isMigrated = false;
		}
		return isMigrated;
	}

	/**
	 * Every flag must be true for FINISH; any false one sends ERROR. The result is persisted under
	 * IsAllMigrated.
	 */
	private void setFinishMigration() {
		if (mIsMigratedMediaFiles && mIsMigratedContacts && mIsMigratedSms && mIsMigratedCallLog
				&& mIsMigratedCallLog) {
			mIsAllMigrate = true;
		} else {
			mIsAllMigrate = false;
		}

		if (mIsAllMigrate) {
			log("setFinishMigration :: Done");
			sendMigrationEvent(new MigrationEvent(MigrationEvent.MigrationType.FINISH, 0, 0));
		} else {
			log("setFinishMigration :: Failed");
			sendMigrationEvent(new MigrationEvent(MigrationEvent.MigrationType.ERROR, 0, 0));

		}
		log("setFinishMigration :: mIsAllMigrate :: " + mIsAllMigrate);
		SetBooleanSharedPreference("IsAllMigrated", mIsAllMigrate);
	}

	/**
	 * Polls every 500 ms for up to 60,000 ms, which is 120 polls, until vLocationReceived sets
	 * mIsLocationSet. It then reads the stored coordinates whether or not the wait timed out.
	 */
	private void setNetworkLocation() {
		log("MigrationManager ::NetworkLocation::start Service to get location");

		// wait up to one minute for the location
		int currentTime = 0;
		while ((!mIsLocationSet) && (currentTime < 60 * 1000)) {
			SystemClock.sleep(500);
			currentTime += 500;
		}

		if (currentTime >= 60 * 1000) {
			log("NetworkLocation :: Timeout ");
		}

		mLocation = mSharedPreferences.getPreferences("SmsLocatorCoord", "");
	}

	private void startServiceGetLocation() {
	}

	/**
	 * Returns at once; the event is delivered later on the main thread, so subscribers never run
	 * on the worker thread.
	 */
	public void sendMigrationEvent(final MigrationEvent event) {
		
		mHandler.post(new Runnable() {
			public void run() {
				BusProvider.getInstance().post(event);
			}
		});
	}

	public void sendMigrationStartEvent(final MigrationStartEvent event) {
		
		mHandler.post(new Runnable() {
			public void run() {
				BusProvider.getInstance().post(event);
			}
		});
	}

	/**
	 * Setting the flag ends the wait loop in setNetworkLocation.
	 */
	public void vLocationReceived(LocationSetEvent locationSetEvent) {
		mIsLocationSet = true;
		mLocation = mSharedPreferences.getPreferences("SmsLocatorCoord", "");
		log("MigrationManager ::vLocationReceived::Location:: " + mLocation);

	}

	/**
	 * On a non-main device writes are skipped, so stored values stay as they were.
	 */
	private void SetBooleanSharedPreference(String keyPref, boolean value) {
		if (mIsMainDevice) {
			mSharedPreferences.setPreferences(keyPref, value);

		}
	}

	/**
	 * A non-main device always reads false, whatever is stored.
	 */
	private boolean GetBooleanSharedPreference(String keyPref, boolean defaultValue) {
		if (mIsMainDevice) {
			return mSharedPreferences.getPreferences(keyPref, defaultValue);

		} else {
			return false;
		}
	}

	/**
	 * Stamps an export time for each type found in the database; Photos and any type not listed do
	 * nothing, and NotSet shares the SMS time.
	 */
	private void setExportingTimeForData() {

		for (Integer type : mAllFilesTypes) {

			switch (Enumeration.FolderType.getType(type)) {
				case Photos:
					break;
				case NotSet:
					mUtility.SetExportingSMSTime();
					break;
				case SMS:
					mUtility.SetExportingSMSTime();
					break;
				case CallLog:
					mUtility.SetExportingCallLogsTime();
					break;
				case BookMark:
					mUtility.SetExportingBookmarksTime();

					break;
				case Contacts:
					mUtility.SetExportingContactTime();

					break;
				case Calendars:
					mUtility.SetExportingCalendarTime();

					break;
				case Settings:
					mUtility.SetExportingSettingsTime();

					break;
			}

		}

	}

	/**
	 * Early returns for an already migrated state, a connection timeout or a failed server call
	 * leave the flag unchanged and unpersisted. Otherwise the step counts as migrated if either
	 * the update or the insert succeeds.
	 */
	private void setMigrationMediaFiles() {
		// compare between stored and received items
		log("setMigrationMediaFiles :: start");

		// check first media files if already migrated 
		if (mIsMigratedMediaFiles) {
			log("setMigrationMediaFiles :: Already migrated");
			return;
		}
		
		// Stored items are keyed by GSUtilities.getHashCode, the same key
		// prepareItemsBeforMigration computes for server items.
		SparseArray<ResponseItem> itemsStored = mDataStorage.getFilesDetials(mListTypeFiles,
				DataBaseHandler.TableType.UPLOADEDFILES);
		log("setMigrationMediaFiles :: itemsStored size: " + itemsStored.size());

		// checking if internet connection is available
		checkInternetConnection(TIME_SLEEP_WAITING_INTERNT_CONNECTION);
		if (mIsTimeoutMigrationMedia) {
			return;
		}

		// call the api
		// get All media files from server for migrate
		sendMigrationEvent(new MigrationEvent(MigrationEvent.MigrationType.MEDIA_FILE_INDETERMINATE));
		log("setMigrationMediaFiles :: getAllDevicesPath :: START_SCANNER");

		// Server request for the file list of all devices; null means it failed.
		ArrayList<ResponseItem> itemsReceived = mManager.getAllDevicesPath();
		if (itemsReceived == null) {
			log("setMigrationMediaFiles :: getAllDevicesPath :: FAILED ");
			return;
		}
		log("setMigrationMediaFiles :: itemsReceived size " + itemsReceived.size());

		// prepare files to be inserted into hashmap,
		log("setMigrationMediaFiles :: prepareItemsBeforMigration :: Start");
		List<G9File> itemsFileNotFound = new ArrayList<G9File>();
		// Changes itemsStored in place and fills itemsFileNotFound, so the update and insert below
		// see the merged result.
		prepareItemsBeforMigration(itemsReceived, itemsStored, itemsFileNotFound);
		log("setMigrationMediaFiles :: prepareItemsBeforMigration :: Done");

		// update the data for all files has been updated on other device 
		// for the files migrate and the files not migrate
		log("setMigrationMediaFiles :: doMigrationUpdateFiles :: Start");
		sendMigrationEvent(new MigrationEvent(MigrationEvent.MigrationType.MEDIA_FILE_INDETERMINATE));
		// Stored entries with no server match are passed on unchanged along with the replaced
		// ones.
		boolean isUpdated = mDataStorage.doMigrationUpdateFiles(itemsStored);
		log("setMigrationMediaFiles :: doMigrationUpdateFiles :: END :: isUpdated= " + isUpdated);

		// insert only the files not found in the db
		log("setMigrationMediaFiles :: bAddBulkFiles :: Start");
		// Starts as true so an empty not-found list counts as a successful insert.
		boolean isAdded = true;
		
		if (itemsFileNotFound.size() > 0) {
			isAdded = mDataStorage.bAddBulkFiles(itemsFileNotFound);
		}
		log("setMigrationMediaFiles :: bAddBulkFiles :: END :: isAdded= " + isAdded);

		// check as migrated if the files has been inserted or updated
		if (isAdded || isUpdated) {
			mIsMigratedMediaFiles = true;
		} else {
			mIsMigratedMediaFiles = false;
		}
		SetBooleanSharedPreference("IsMediaFilesMigrate", mIsMigratedMediaFiles);

	}

	/**
	 * Each server item is hashed to find its stored twin. On a match it takes the local path and a
	 * duration from the local file, then replaces the stored entry. With no match it becomes a
	 * G9File to insert. Progress events carry index and total: with 3 items they are (0,3), (1,3)
	 * and (2,3).
	 */
	private void prepareItemsBeforMigration(ArrayList<ResponseItem> itemsReceived,
			SparseArray<ResponseItem> itemsStored, List<G9File> itemsFileNotFound) {
		int i = 0;
		for (ResponseItem item : itemsReceived) {

			int hashCode = GSUtilities.getHashCode(item);
			ResponseItem itemStoredInDB = itemsStored.get(hashCode);
			if (itemsStored.get(hashCode) == null) {
				// in case file not found in db
				// one possible cases
				// 1- files deleted from local storage but still additional in s3
				// 2- Video/music
				// 3- a media file uploaded but still not in db 
				// add the files to insert to media files db 
				itemsFileNotFound.add(getFileNotFoundInDb(item));
			} else {
				// put the files with data received in case that the files is update in other device
				// 2- migration case
				item.absolutePath = itemStoredInDB.absolutePath;
				// The server item has no local path, so the stored one is kept and used for the
				// duration.
				item.duration = getDuration(itemStoredInDB.absolutePath);
				itemsStored.put(hashCode, item);
			}

			sendMigrationEvent(new MigrationEvent(MigrationEvent.MigrationType.MEDIA_FILE, i, itemsReceived.size()));
			i++;
		}
	}
	
	/**
	 * Looks the file up in the uploaded-files table by its base64 name. If found, server values
	 * overwrite its date, device id, length and duration. If not, a new G9File is built with no
	 * path or duration. Long.valueOf throws NumberFormatException on a non-numeric length, which
	 * propagates out of start.
	 */
	private G9File getFileNotFoundInDb(ResponseItem item) {
		G9File file = null;
		// files migrated for the first time
		// search if the file already uploaded 
		file = mDataStorage.oGetFileInfoFromDB(item.fileNameBase64, DataBaseHandler.TableType.UPLOADEDFILES);
		if (file != null) {
			// file has already uploaded
			
			// update only the the received data in file
	        file.setLastDateModified(item.modifiedDate);
			file.setDeviceId(item.deviceId);
			file.setFileLength(Long.valueOf(item.fileLength));
			file.setDuration(Long.valueOf(getDuration(file.getPath())));
		} else {
			// Video/music file
			file = new G9File(GSUtilities.getFileName(GSUtilities.sDecodeBase64(item.fileNameBase64)));
			file.setFileNameBase64(item.fileNameBase64);
			file.setLastDateModified(item.modifiedDate);
			file.setDeviceId(item.deviceId);
			file.setFileLength(Long.valueOf(item.fileLength));
		}
		
		return file;
	}
	
	/**
	 * The parameter is the sleep interval, not elapsed time. Each offline round posts NO_INTERNET,
	 * sleeps and checks again. With 10,000 ms steps against 600,000 ms that is at most 60 rounds,
	 * and a connection at entry returns at once.
	 */
	private void checkInternetConnection(final long currentTime) {
		long time = 0;
		boolean isInternetConnections = GSUtilities.isInternetConnectionsAvialble(mContext);

		while ((!isInternetConnections) && (time < TIME_OUT)) {
			sendMigrationEvent(new MigrationEvent(MigrationEvent.MigrationType.NO_INTERNET));
			SystemClock.sleep(currentTime);
			time += currentTime;
			isInternetConnections = GSUtilities.isInternetConnectionsAvialble(mContext);
		}
		// A timeout is flagged only when the device is still offline once the cap is reached.
		if (!isInternetConnections && time >= TIME_OUT) {
			mIsTimeoutMigrationMedia = true;
			log("checkInternetConnection :: Timeout");
		}
		log("checkInternetConnection :: Done");

	}

	/**
	 * Returns "0" for non-music files. Music goes through the shared G9MediaDetails instance,
	 * whose setFile state is read by getDuration, so these two calls must stay paired.
	 */
	private String getDuration(String path) {
		String duration = "0";
		if (UserExtensionsUtil.isMusic(mContext, GSUtilities.getFileName(path))) {
			mMediaDetails.setFile(path);
			duration = String.valueOf(mMediaDetails.getDuration());
		}
		return duration;
	}

	/**
	 * Collects base64 names of media-type rows without a device id and hands them to
	 * updateFilesNotSetDeviceId.
	 */
	private void deleteFilesNotSetDeviceId() {
		List<String> filesNamesBase64 = mDataStorage.getItemNotSetDeviceId(mListTypeFiles);
		mDataStorage.updateFilesNotSetDeviceId(filesNamesBase64);
	}

	/**
	 * Nulling the field makes later handleWakeLock calls return early, so a later initializeValues
	 * will not acquire it again.
	 */
	public void killLockOnService() {

		handleWakeLock(false);
		oWakeLock = null;
	}

	/**
	 * Copies the field into a local to lock on, then checks it again inside the block because
	 * killLockOnService may null it. The held checks make repeated acquire or release calls do
	 * nothing.
	 */
	private void handleWakeLock(boolean acquire) {
		PowerManager.WakeLock wakeLock = oWakeLock;
		if (wakeLock == null) {
			return;
		}

		synchronized (wakeLock) {
			if (oWakeLock == null) {
				return;
			}

			if (acquire && !oWakeLock.isHeld()) {
				oWakeLock.acquire();

			} else if (!acquire && oWakeLock.isHeld()) {
				oWakeLock.release();
			}
			log("handleWakeLock ::  acquire :: " + acquire);

		}
	}

	private void log(String message) {
		mLog.Log(TAG + " :: " + message);
	}
}
