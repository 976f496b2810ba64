/*
 * Stores and queries a backup app's local state in SQLite. The tables hold queued uploads,
 * finished uploads, pending thumbnails, exported records with counts and samples, deleted paths
 * and notifications. Most public methods work through `_localDBConnection`, which stays null until
 * `openDBConnection` points it at one of two connections shared by all instances: a primary one
 * for the default database name and a secondary one for any other name. Timeline features cut rows
 * from uploadedfile, uploadstore and DataExported into UTC days and return them as
 * `BackupOperation` objects, day cursors or first and last dates. Bulk writers run a prepared
 * statement inside one transaction; a row that fails is logged and skipped while the rest still
 * commit.
 */
package com.obrono.Utility;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import com.obrono.Entity.NotificationCenterItems;
import com.obrono.timeline.BackupItem;
import com.obrono.timeline.RestoreCacheFiles;
import com.obrono.timeline.SampleParser;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import android.database.DatabaseUtils;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabaseCorruptException;
import android.database.sqlite.SQLiteException;
import android.util.Log;
import android.util.SparseArray;
import com.obrono.Entity.FileInfo;
import com.obrono.Entity.G9File;
import com.obrono.timeline.ResponseItem;
import java.io.File;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;
import org.apache.commons.io.FileUtils;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * `SQLiteOpenHelper` compares `CUR_DATABASE_VERSION` with the version stored in the file. It calls
 * `onCreate` for a brand-new file and `onUpgrade` when the stored version is lower, during the
 * first `getWritableDatabase` call made by `openDBConnection`.
 */
public class DataBaseHandler extends SQLiteOpenHelper {

	public static final String TAQ = "DataBaseHandler";
	/**
	 * Shared by every instance that uses the default database name. It is opened once and then
	 * reused until `forceCloseDBConnections` clears it.
	 */
	private static SQLiteDatabase _localPrimaryDBConnection;
	/**
	 * Shared by every instance that uses any other name. `openDBConnection` replaces it when the
	 * file's last path segment no longer equals `mDBName` or when `isSecondaryDBModified` is set.
	 */
	private static SQLiteDatabase _localSecondaryDBConnection;
	/**
	 * The handle that almost every query method uses. It is null until `openDBConnection` runs on
	 * this instance, so calling a query method first makes it throw `NullPointerException`; most
	 * callers catch and log that and return their default value.
	 */
	private SQLiteDatabase _localDBConnection = null;
	/**
	 * Static flag that forces `openDBConnection` to fetch a fresh secondary connection on its next
	 * call. Both `openDBConnection` and `forceCloseDBConnections` clear it again.
	 */
	public static boolean isSecondaryDBModified = false;
	/**
	 * Starts true. `onUpgrade` sets it to false only when it upgrades a non-default database from
	 * version 1.
	 */
	public boolean isMigratedDevice = true;
	private String mDBName;
	private Context mContext;
	private G9Log mLog;
	private G9SharedPreferences mSharedPreferences;
	private G9Utility mUtility;
	private RestoreCacheFiles mRestoreCacheFiles;
	private FileCacheUtility mCacheUtility;
	/**
	 * Static and shared by all instances. It becomes true after the first successful `vAddFile`
	 * insert, so the "IsSuccessInsert" preference is written at most once per process.
	 */
	public static Boolean bSuccessInsert = false;

	/**
	 * Lower timeline bound in epoch milliseconds. Several timeline queries keep only rows whose
	 * DateCreated is above it, and the comparisons are strict.
	 */
	public static long lMinimumDateForTimeLine = 1262353830000L;
	/**
	 * Upper timeline bound in epoch milliseconds. Timeline queries and `getMillisDateCreated` keep
	 * only DateCreated values below it.
	 */
	public static long lMaxDateForTimeLine = 4073796509000L;

	/**
	 * Schema version markers. Only the value 1 gets special handling in `onUpgrade`; every upgrade
	 * from a lower version reruns table creation and the column additions.
	 */
	private static final int VER_RELEASE_GCLOUD_4 = 1;
	private static final int VER_RELEASE_GCLOUD_5 = 5;
	private static final int VER_RELEASE_GCLOUD_5_1 = 7;
	private static final int VER_RELEASE_GCLOUD_6 = 8;
	/**
	 * Passed to the superclass constructor. Raising it makes every existing database go through
	 * `onUpgrade` on its next open.
	 */
	private static final int CUR_DATABASE_VERSION = VER_RELEASE_GCLOUD_6;

	/**
	 * Static lock so that instances on different threads cannot race while checking and assigning
	 * the two shared static connections.
	 */
	private static final Object oLockObject = new Object();

	/**
	 * Only prepares helpers such as the logger, preferences, utilities and cache utility. No
	 * database is opened here; that happens in `openDBConnection` through `getWritableDatabase`.
	 */
	public DataBaseHandler(Context c, String sDBName) {
		super(c, sDBName, null, CUR_DATABASE_VERSION);
		mDBName = sDBName;
		mContext = c;
		mLog = new G9Log();
		mLog.prepareLogSession(getClass());
		mSharedPreferences = G9SharedPreferences.getInstance(mContext);
		mUtility = new G9Utility(mContext);
		mCacheUtility = FileCacheUtility.getInstance(mContext);
		mRestoreCacheFiles = new RestoreCacheFiles(mContext);
	}

	/**
	 * Uses the default database name, which selects the shared primary connection in
	 * `openDBConnection`.
	 */
	public DataBaseHandler(Context c) {
		this(c, "AOSBOX_DB");
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		mLog.Log("DataBaseHandler::onCreate :: ");
		// Tries to open `mDBName` read-only as a path. If that open succeeds, table creation is
		// skipped entirely and the new database stays without tables until `onUpgrade` or another
		// path creates them.
		boolean bseconderyDBExistance = bCheckDataBaseExistance(mDBName);
		if(bseconderyDBExistance) {
			return;
		}
		// Only runs when the read-only probe above failed. Because every statement is CREATE TABLE
		// IF NOT EXISTS, running it again changes nothing.
		createTables(db);
	}

	@Override
	public void onConfigure(SQLiteDatabase db) {
		super.onConfigure(db);
		// `onConfigure` runs on every open, before `onCreate` and `onUpgrade`. Write-ahead logging
		// is therefore off for all connections this helper opens, and SQLite uses its rollback
		// journal.
		db.disableWriteAheadLogging();
	}

	/**
	 * Creates all six tables in a fixed order from the column maps below. An exception stops the
	 * tables that follow, is logged, and is not rethrown, so the caller (`onCreate` or
	 * `onUpgrade`) carries on.
	 */
	private void createTables(SQLiteDatabase db) {
		try {

			// uploadstore and uploadedfile get the same column map. This lets `TableType` switch
			// between them and lets shared readers such as `getG9FileFromTable` work on either
			// table.
			LinkedHashMap<String, String> mapColumns = getMapUploadTable();
			createTable(db, "uploadstore", mapColumns);
			mLog.Log("DataBaseHandler::onCreate :: Success creating Upload Store Table");

			// Builds a fresh map with the same columns for the uploaded files table.
			LinkedHashMap<String, String> mapUploadColumns = getMapUploadTable();
			createTable(db, "uploadedfile", mapUploadColumns);
			mLog.Log("DataBaseHandler::onCreate :: Success creating Uploaded Files Table");

			LinkedHashMap<String, String> mapPendingColumns = getMapPendingTable();
			createTable(db, "PendingItems", mapPendingColumns);
			mLog.Log("DataBaseHandler::onCreate :: Success creating Pending Thumb Table");

			LinkedHashMap<String, String> mapBackUpColumns = getMapExportedTable();
			createTable(db, "DataExported", mapBackUpColumns);
			mLog.Log("DataBaseHandler::onCreate :: Success creating BackUp Timeline Table");

			LinkedHashMap<String, String> mapTableDeletedItems = getMapItemsDeletedTable();
			createTable(db, "DeletedItems", mapTableDeletedItems);
			mLog.Log("DataBaseHandler::onCreate :: Success creating DeletedItems Table");

			LinkedHashMap<String, String> mapNotificationColumns = getMapNotificationTable();
			createTable(db, "notification", mapNotificationColumns);
			mLog.Log("DataBaseHandler::onCreate :: Success creating Notification Table");
		}
		catch (Exception ex) {
			mLog.Log("DataBaseHandler::onCreate :: Exception :: " + mUtility.getErrorMessage(getClass(), ex));
		}
	}

	/**
	 * Insertion order in this `LinkedHashMap` becomes the physical column order. Positional reads
	 * elsewhere depend on it: 0 FileNameBase64, 2 FileAbsolutePath, 6 LastDateModified, 9
	 * FileLength, 10 AppName, 11 PackageName, 13 IsFolder, 19 FileFlags. Inserting or reordering
	 * entries here shifts those indexes for newly created databases.
	 */
	private LinkedHashMap<String, String> getMapUploadTable() {
		LinkedHashMap<String, String> mapColumns = new LinkedHashMap<String, String>();
		// DataBase Fields Type
		mapColumns.put("FileNameBase64", "TEXT");
		mapColumns.put("ChunkUploaded", "TEXT");
		mapColumns.put("FileAbsolutePath", "TEXT");
		mapColumns.put("FileChunk", "TEXT");
		mapColumns.put("FileCount", "TEXT");
		mapColumns.put("UploadID", "TEXT");
		mapColumns.put("LastDateModified", "TEXT");
		mapColumns.put("FileVersion", "TEXT");
		mapColumns.put("FileMD5", "TEXT");
		mapColumns.put("FileLength", "TEXT");
		mapColumns.put("AppName", "TEXT");
		mapColumns.put("PackageName", "TEXT");
		mapColumns.put("IsProcessed", "TEXT");
		mapColumns.put("IsFolder", "TEXT");
		mapColumns.put("MessagesDates", "TEXT");
		mapColumns.put("FileVirtualPath", "TEXT");
		// Most numeric values in the upload tables are kept as TEXT. Lookups such as
		// `FileLength=?` therefore compare strings, and the sorts in
		// `getPendingFilesPathForStatus` use a cast.
		mapColumns.put("FileBackupDate", "INTEGER");
		mapColumns.put("FileType", "INTEGER");
		mapColumns.put("FileMemorySource", "INTEGER");
		mapColumns.put("FileFlags", "INTEGER");
		// The last six entries, DateCreated through DeviceId, are the same columns and in the same
		// order that `onUpgradeAlterTable` appends to older tables. An upgraded table and a fresh
		// one thus end with matching positions.
		mapColumns.put("DateCreated", "INTEGER");
		mapColumns.put("Duration", "INTEGER");
		mapColumns.put("IsCamera", "INTEGER");
		mapColumns.put("Location", "TEXT");
		mapColumns.put("IsHighlited", "INTEGER");
		mapColumns.put("DeviceId", "TEXT");
		return mapColumns;
	}

	/**
	 * Column layout of the pending items table. `ColumnsPending` must keep the same spellings,
	 * including PENDINDG_TYPE.
	 */
	private LinkedHashMap<String, String> getMapPendingTable() {
		LinkedHashMap<String, String> mapColumns = new LinkedHashMap<String, String>();
		mapColumns.put("FileAbsolutePath", "TEXT");
		mapColumns.put("PATH_THUMB", "TEXT");
		mapColumns.put("PATH_DEST", "TEXT");
		mapColumns.put("MODIFICATION", "TEXT");
		mapColumns.put("FileLength", "TEXT");
		mapColumns.put("PENDINDG_TYPE", "TEXT");
		return mapColumns;
	}

	/**
	 * Every notification column is TEXT, including read_status: "0" marks unread, as inserted by
	 * `checkIfNeedUpdateOrInsert` and counted by `selectUnreadNotificationCount`.
	 */
	private LinkedHashMap<String, String> getMapNotificationTable() {
		LinkedHashMap<String, String> mapColumns = new LinkedHashMap<String, String>();
		mapColumns.put("id", "TEXT");
		mapColumns.put("type", "TEXT");
		mapColumns.put("title", "TEXT");
		mapColumns.put("content", "TEXT");
		mapColumns.put("actions", "TEXT");
		mapColumns.put("read_status", "TEXT");
		mapColumns.put("has_image", "TEXT");
		mapColumns.put("img_url", "TEXT");
		mapColumns.put("action_data", "TEXT");
		mapColumns.put("creation_date", "TEXT");
		return mapColumns;
	}

	/**
	 * Layout for exported records. A row is identified by the pair TIME_STAMP and FILE_TYPE, which
	 * is the key the insert, update and delete methods below match on.
	 */
	private LinkedHashMap<String, String> getMapExportedTable() {

		LinkedHashMap<String, String> mapColumns = new LinkedHashMap<String, String>();
		mapColumns.put("FILE_TYPE", "TEXT");
		mapColumns.put("COUNT", "TEXT");
		mapColumns.put("TIME_STAMP", "TEXT");
		mapColumns.put("PATH", "TEXT");
		mapColumns.put("IS_UPLOADED", "TEXT");
		mapColumns.put("SAMPLE", "TEXT");
		mapColumns.put("FILE_DELETED", "TEXT");
		return mapColumns;
	}

	/**
	 * Each DeletedItems row is a PATH together with a FILE_TYPE string. The one-argument overloads
	 * use "1" as the type, which is also the default `onUpgradeAlterTable` gives older rows.
	 */
	private LinkedHashMap<String, String> getMapItemsDeletedTable() {
		LinkedHashMap<String, String> mapColumns = new LinkedHashMap<String, String>();
		mapColumns.put("PATH", "TEXT");
		mapColumns.put("FILE_TYPE", "TEXT");
		return mapColumns;
	}

	/**
	 * Builds the CREATE statement from the map. For the map {PATH: TEXT, FILE_TYPE: TEXT} and the
	 * table DeletedItems it produces "CREATE TABLE IF NOT EXISTS DeletedItems (  PATH   TEXT  ,
	 * FILE_TYPE   TEXT  ) ". No key or constraint is declared, so duplicate rows are allowed.
	 */
	private void createTable(SQLiteDatabase db, String TableName, LinkedHashMap<String, String> mapCoul) {

		String k_sBEGIN = "CREATE TABLE IF NOT EXISTS " + TableName + " ( ";
		String k_sCommaSeparator = " , ";
		String k_sEnd_Separator = " ) ";

		String k_sSQL_field_format = k_sBEGIN;

		// Counts the columns written so far, so the loop can tell when the last entry has been
		// reached.
		int iCol = 0;
		// append "name type" per column, comma-separated, closing after the last one
		for (Map.Entry<String, String> entry : mapCoul.entrySet()) {
			String k_sDB_field_Name = " " + entry.getKey() + " ";
			String k_sDB_field_data_type = " " + entry.getValue() + " ";
			k_sSQL_field_format += k_sDB_field_Name + k_sDB_field_data_type;
			iCol += 1;
			// The last column gets the closing parenthesis and all others get a comma. An empty
			// map would leave the statement unclosed and `execSQL` would throw.
			if (mapCoul.size() == iCol)
				k_sSQL_field_format = k_sSQL_field_format + k_sEnd_Separator;
			else
				k_sSQL_field_format = k_sSQL_field_format + k_sCommaSeparator;
		}
		db.execSQL(k_sSQL_field_format);

	}

	/**
	 * Both booleans are stored inverted. `isUpload()` true becomes IS_UPLOADED "0" and
	 * `isDeleted()` true becomes FILE_DELETED "0". Timeline queries keep FILE_DELETED = '1' rows
	 * as live, and `getDifferentFiles` selects IS_UPLOADED = "1".
	 */
	private ContentValues getValuesDataExported(BackupItem item) {
		ContentValues content = new ContentValues();
		content.put("FILE_TYPE", item.getFileType());
		content.put("COUNT", item.getCount());
		content.put("TIME_STAMP", item.getTimestamp());
		content.put("PATH", item.getFilePath());
		content.put("IS_UPLOADED", (item.isUpload() == true) ? "0" : "1");
		content.put("SAMPLE", item.getSample());
		content.put("FILE_DELETED", (item.isDeleted() == true) ? "0" : "1");
		return content;
	}

	/**
	 * Maps every notification column except creation_date, so rows inserted or updated through
	 * this class leave creation_date NULL.
	 */
	private ContentValues getValuesNotification(NotificationCenterItems notification) {
		ContentValues content = new ContentValues();
		content.put("id", notification.getId());
		content.put("type", notification.getType());
		content.put("title", notification.getTitle());
		content.put("content", notification.getContent());
		content.put("actions", notification.getAction());
		content.put("read_status", notification.getReadState());
		content.put("has_image", notification.getHasImage());
		content.put("img_url", notification.getImgUrl());
		content.put("action_data", notification.getActionData());

		return content;
	}

	/**
	 * Keeps at most one row per timestamp and type when used alone: any existing row is deleted
	 * and then a fresh one is inserted. The two steps run in separate try blocks outside a
	 * transaction, so a failed insert after a successful delete leaves no row.
	 */
	public void vInsertBackItem(BackupItem items) {
		try {/* delete if exist */
			String sWhereClause = "TIME_STAMP=? AND FILE_TYPE =? ";
			String[] sArrWhereArgs = new String[] { items.getTimestamp(), items.getFileType() };
			_localDBConnection.delete("DataExported", sWhereClause, sArrWhereArgs);
		} catch (Exception e) {
			mLog.Log("DataBaseHandler::insertBackItem :: Exception " + mUtility.getErrorMessage(getClass(), e));
		}

		// Inserts the replacement row built from the item. A failure here is logged only and
		// nothing is returned to the caller.
		try {
			ContentValues newValue = getValuesDataExported(items);
			_localDBConnection.insert("DataExported", null, newValue);
		} catch (Exception e) {
			mLog.Log("DataBaseHandler::insertBackItem:: " + e.getMessage());
		}
	}

	/**
	 * Inserts every notification with no duplicate check and no exception handling. A failure in
	 * the middle propagates, and the rows already inserted stay.
	 */
	public void insertNotification(List<NotificationCenterItems> notificatins) {
		for (NotificationCenterItems notification : notificatins) {
			ContentValues newValue = getValuesNotification(notification);
			_localDBConnection.insert("notification", null, new ContentValues(newValue));
		}
	}

	/**
	 * Returns the new rowid, or -1 if `SQLiteDatabase.insert` fails. `checkIfNeedUpdateOrInsert`
	 * counts a notification only when this is above zero.
	 */
	public long insertNotification(NotificationCenterItems notificationItems) {
			ContentValues newValue = getValuesNotification(notificationItems);
			return _localDBConnection.insert("notification", null, new ContentValues(newValue));
	}

	/**
	 * Reads every notification ordered by creation_date. On an error it returns whatever was
	 * collected before the failure, and the cursor is always closed.
	 */
	public List<NotificationCenterItems> selectNotification() {
		List<NotificationCenterItems> notificationList = new ArrayList<>();
		Cursor c = null;
		try {
			String orderBy = "creation_date ASC ";
			// Passing null columns selects all of them, and the loop then looks each one up by
			// name.
			c = _localDBConnection.query("notification", null, null, null, null, null, orderBy);

			// looping through all rows and adding to list
			if (c.moveToFirst()) {
				do {
					NotificationCenterItems notificationItem = new NotificationCenterItems();
					notificationItem.setId(c.getString(c.getColumnIndex("id")));
					notificationItem.setType(c.getString(c.getColumnIndex("type")));
					notificationItem.setTitle(c.getString(c.getColumnIndex("title")));
					notificationItem.setContent(c.getString(c.getColumnIndex("content")));
					notificationItem.setAction(c.getString(c.getColumnIndex("actions")));
					notificationItem.setReadState(c.getString(c.getColumnIndex("read_status")));
					notificationItem.setHasImage(c.getString(c.getColumnIndex("has_image")));
					notificationItem.setImgUrl(c.getString(c.getColumnIndex("img_url")));
					notificationItem.setActionData(c.getString(c.getColumnIndex("action_data")));
					notificationList.add(notificationItem);
				} while (c.moveToNext());
			}
		} catch (Exception e) {
			mLog.Log("DataBaseHandler::getNotificationItems:: " + mUtility.getErrorMessage(getClass(), e));
			e.printStackTrace();
		} finally {
			GSUtilities.closeRes(c);
		}
		return notificationList;
	}

	/**
	 * Overwrites every mapped column of the rows whose id matches, including read_status, so
	 * callers must pass the full current state of the notification.
	 */
	public void updateNotification(NotificationCenterItems notifications) {
		ContentValues newValue = getValuesNotification(notifications);
		String sWhereClause = "id =?";
		String[] sArrWhereArgs = new String[]{notifications.getId()};
		_localDBConnection.update("notification", newValue, sWhereClause, sArrWhereArgs);
	}

	/**
	 * Counts rows whose read_status is "0" by loading them and reading `getCount`. This runs
	 * outside any try block, so a query failure propagates to the caller.
	 */
	public int selectUnreadNotificationCount() {
		String sWhereClause = "read_status=? ";
		String[] sArrWhereArgs = new String[] { "0" };
		 Cursor cursor = _localDBConnection.query("notification", null, sWhereClause,
				sArrWhereArgs, null, null, null);
		int count = cursor.getCount();
		GSUtilities.closeRes(cursor);
		return count;
	}

	/**
	 * Merges server notifications: an id that is not yet stored is inserted as unread and raises
	 * the persisted "NotificationCount"; an id already stored is left untouched. For example, a
	 * stored count of 2 and an incoming list with one new id gives 3.
	 */
	public void checkIfNeedUpdateOrInsert(List<NotificationCenterItems> notificationCenterItems) {
		// Starts from the saved count, so increments accumulate across calls until something else
		// resets the preference.
		int prevNotificationCount = mSharedPreferences.getPreferences("NotificationCount", 0);
		Iterator<NotificationCenterItems> iterator = notificationCenterItems.iterator();
		while (iterator.hasNext()) {
			NotificationCenterItems tempNotification = iterator.next();
			Cursor c = null;
			try {
				String sWhereClause = "id=? ";
				String[] sArrWhereArgs = new String[] { tempNotification.getId(), tempNotification.getReadState() };
				String[] selectionArgs = new String[] { tempNotification.getId() };
				c = _localDBConnection.query("notification", null, sWhereClause, selectionArgs,
						null, null, null);
				// Only the id is used for the lookup. A known id with a different read state in
				// the incoming item causes no update.
				if (c.getCount() <= 0) {
					//Not in db so its a new unread notification.
					tempNotification.setReadState("0");
					// The counter moves only when the insert actually returned a rowid, so a
					// failed insert does not inflate the unread count.
					if (insertNotification(tempNotification) > 0) {
						prevNotificationCount++;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Runs in `finally` for every item, so the count is saved after each one even if a
				// later item throws.
				mSharedPreferences.setPreferences("NotificationCount", prevNotificationCount);
				GSUtilities.closeRes(c);
			}
		}
	}

	/**
	 * Folds new export results into DataExported. A missing (TIME_STAMP, FILE_TYPE) row is
	 * inserted; an existing one gets its COUNT raised by the item's count. A non-numeric count
	 * throws `NumberFormatException`, which is caught and logged, and that item is skipped.
	 */
	public void insertUpdateItems(List<BackupItem> itemlist) {
		Iterator<BackupItem> iterator = itemlist.iterator();
		while (iterator.hasNext()) {
			BackupItem item = iterator.next();
			Cursor c = null;
			try {
				String sWhereClause = "TIME_STAMP=? AND FILE_TYPE =? ";
				String[] sArrWhereArgs = new String[] { item.getTimestamp(), item.getFileType() };
				c = _localDBConnection.query("DataExported", null, sWhereClause, sArrWhereArgs,
						null, null, null);
				// `getCount` of zero means no row has this key yet, so the item is inserted as it
				// is.
				if (c.getCount() <= 0) {
					// Insert
					vInsertBackItem(item);
				} else// Update
				{
					// Only the first matching row is read. `vUpdateBackItem` then rewrites every
					// row that matches the key.
					c.moveToFirst();
					int icurrentCount = Integer.valueOf(c.getString(c.getColumnIndex("COUNT")));
					// Example: a stored COUNT of "5" and an incoming count of "3" set the item's
					// count to "8". The caller's item is changed in place before it is written.
					int inewCount = icurrentCount + Integer.valueOf(item.getCount());
					item.setCount(String.valueOf(inewCount));
					// For FILE_TYPE "4" the SAMPLE text is merged rather than replaced:
					// `SampleParser.getCountCallLogs` combines the stored sample with the new one.
					if (item.getFileType().equals("4")) {
						String sOldSample = c.getString(c.getColumnIndex("SAMPLE"));
						SampleParser sampleParser = new SampleParser();
						item.setSample(sampleParser.getCountCallLogs(sOldSample, item.getSample()));
					}
					// Writes the whole merged item, including PATH and both flags, over the
					// existing row.
					vUpdateBackItem(item);
				}
			} catch (Exception e) {
				mLog.Log("DataBaseHandler::insertUpdateItems:: " + mUtility.getErrorMessage(getClass(), e));
			} finally {
				GSUtilities.closeRes(c);
			}
		}
	}

	/**
	 * Stores PATH and sets IS_UPLOADED to "1". The timestamp is turned into its decimal string and
	 * must match the stored TIME_STAMP text exactly.
	 */
	public void vUpdateBackItemPath(long itemTimestamp, String itemFileType, String itemPath) {

		ContentValues values = new ContentValues();
		values.put("PATH", itemPath);
		values.put("IS_UPLOADED", "1");

		String sWhereClause = "TIME_STAMP=? AND FILE_TYPE =? ";
		String[] sArrWhereArgs = new String[] { String.valueOf(itemTimestamp), itemFileType };
		_localDBConnection.update("DataExported", values, sWhereClause, sArrWhereArgs);
	}

	/**
	 * Replaces all seven DataExported columns, inverted flags included, on the rows that match the
	 * item's timestamp and type.
	 */
	public void vUpdateBackItem(BackupItem itemUpdate) {
		ContentValues newValue = getValuesDataExported(itemUpdate);
		String sWhereClause = "TIME_STAMP =? AND FILE_TYPE =? ";
		String[] sArrWhereArgs = new String[] {itemUpdate.getTimestamp(), itemUpdate.getFileType() };
		_localDBConnection.update("DataExported", newValue, sWhereClause, sArrWhereArgs);
	}

	/**
	 * Deletes the exported rows of the chosen kinds. Contacts map to type "3", call logs to "2"
	 * and SMS to "4". Returns the number of rows deleted, or 0 if an exception was caught.
	 */
	public int vDeleteBackItem(boolean isContact, boolean isCallLog, boolean isSMS) {
		int nAffectedResult = 0;
		ArrayList<String> arrTempHelper = new ArrayList<String>();

		if (isContact)
			arrTempHelper.add("3");
		if (isCallLog)
			arrTempHelper.add("2");
		if (isSMS)
			arrTempHelper.add("4");
		try {
			// One placeholder per selected type. Choosing call logs and SMS gives "FILE_TYPE =? OR
			// FILE_TYPE =? " with the arguments ["2", "4"].
			String sWhereClause = "FILE_TYPE =? ";
			// one placeholder per selected file type
			for (int i = 1; i < arrTempHelper.size(); i++)
				sWhereClause += "OR FILE_TYPE =? ";
			// The argument array is in the same order the types were added above, matching the
			// placeholders one for one.
			String[] sArrWhereArgs = arrTempHelper.toArray(new String[arrTempHelper.size()]);
			nAffectedResult = _localDBConnection.delete("DataExported", sWhereClause,
					sArrWhereArgs);
			if (nAffectedResult < 0)
				mLog.Log("DataBaseHandler::nUpdateFile:: Failed to Update Row ... nResult :  " + nAffectedResult);
			else
				mLog.Log("DataBaseHandler::nUpdateFile:: Update Row Succedde ... nResult : " + nAffectedResult);
		} catch (Exception e) {
			mLog.Log("DataBaseHandler::vDeleteFile:: Ex:" + e.getMessage());
		}
		return nAffectedResult;
	}

	/**
	 * Inserts many exported rows inside a single transaction. Returns true when the batch
	 * committed, even if some items were skipped, and false when the setup or the commit threw and
	 * the transaction was rolled back.
	 */
	public boolean bAddBulkBackUpItems(List<BackupItem> alFiles) {
		mLog.Log("DataBaseHandler::bAddBulkBackUpItems:: BEGIN ");

		try {
			String[] columnsName = new String[] { "FILE_TYPE", "COUNT", "TIME_STAMP",
					"PATH", "IS_UPLOADED", "SAMPLE", "FILE_DELETED" };

			String INSERT = createInsert("DataExported", columnsName);
			// Opens the shared connection first when the read-only probe of `mDBName` fails.
			// Otherwise it relies on an earlier `openDBConnection` call.
			if (bCheckDataBaseExistance(mDBName) == false)
				openDBConnection();
			// One transaction around all the inserts, so SQLite does not commit separately for
			// each row.
			_localDBConnection.beginTransaction();

			// The statement is compiled once and then reused for every item.
			SQLiteStatement stmt = _localDBConnection.compileStatement(INSERT);
			List<String> lColumns = Arrays.asList(columnsName);

			for (BackupItem item : alFiles) {

				try {
					stmt.clearBindings();
					// Each index is looked up from `columnsName`, so the order of the binds
					// follows that array: FILE_TYPE is 1 and FILE_DELETED is 7. `bindString`
					// throws `IllegalArgumentException` on a null value, which skips that item.
					stmt.bindString(lColumns.indexOf("FILE_TYPE") + 1, item.getFileType());
					stmt.bindString(lColumns.indexOf("COUNT") + 1, item.getCount());
					stmt.bindString(lColumns.indexOf("TIME_STAMP") + 1, item.getTimestamp());
					stmt.bindString(lColumns.indexOf("PATH") + 1, item.getFilePath());
					stmt.bindString(lColumns.indexOf("IS_UPLOADED") + 1, (item.isUpload() == true) ? "0" : "1");
					stmt.bindString(lColumns.indexOf("SAMPLE") + 1, item.getSample());
					stmt.bindString(lColumns.indexOf("FILE_DELETED") + 1, (item.isDeleted()) ? "0" : "1");
					// Runs the insert for the current item's bindings.
					stmt.executeInsert();
				} catch (Exception e) {
					mLog.Log("DataBaseHandler::bAddBulkBackUpItems:: Exception when excuting the file :::  " + item.getFilePath() + "Ex.Message ::: " + e.getMessage());
					// A failing item is logged and the loop moves on. The transaction is still
					// marked successful below, so the other items commit.
					continue;
				}

			}
			// Closes the compiled statement before committing.
			stmt.close();
			_localDBConnection.setTransactionSuccessful();
			_localDBConnection.endTransaction();
			mLog.Log("DataBaseHandler::bAddBulkBackUpItems:: END ");
			return true;
		} catch (Exception e) {
			mLog.Log("DataBaseHandler::bAddBulkBackUpItems:: Excpetion :::  " + e.getMessage());

			// `endTransaction` without `setTransactionSuccessful` rolls back everything inserted
			// in this call.
			try {
				_localDBConnection.endTransaction();
			} catch (Exception ex) {
				mLog.Log("DataBaseHandler::bAddBulkBackUpItems:: Exception when excuting :   Ex.Message ::: "
						+ ex.getMessage());
			}
			return false;
		}
	}

	/**
	 * Lowers the stored COUNT of one exported row by one. When the result is still nonzero it
	 * writes the new count; when it reaches zero it marks the row deleted instead. Returns true
	 * when a row was changed.
	 */
	public boolean updateCountBackItem(BackupItem item, String count) {
		boolean result = false;
		Cursor c = null;
		try {
			String sWhereClause = "TIME_STAMP=? AND FILE_TYPE =? ";
			String[] sArrWhereArgs = new String[] { item.getTimestamp(), item.getFileType() };
			c = _localDBConnection.query("DataExported", null, sWhereClause,
					sArrWhereArgs, null, null, null);

				c.moveToFirst();
				// Reads the first matching row's COUNT. The whole method body sits in a try block,
				// and any exception makes it return false.
				int iOldCount = Integer.valueOf(c.getString(c.getColumnIndex("COUNT")));
				int inewCount = iOldCount - 1;
				// Example: a stored "3" becomes "2" and is written back, while a stored "1"
				// becomes 0 and takes the `setBackItemDeleted` branch.
				if (inewCount != 0) {
					ContentValues values = new ContentValues();
					values.put("COUNT", String.valueOf(inewCount));
					if (item.getFileType().equals("4")) {
						String sOldSample = c.getString(c.getColumnIndex("SAMPLE"));
						SampleParser sampleParser = new SampleParser();
						String sNewSample = sampleParser.decreamentCountCallLogs(sOldSample, count);
						values.put("SAMPLE", sNewSample);
					}
					int cnt = _localDBConnection.update("DataExported", values, sWhereClause, sArrWhereArgs);
					if (cnt > 0) {
						result = true;
					}
				}else
				{
					// Hides the row from timeline queries by setting FILE_DELETED to "0".
					// `setBackItemDeleted` first passes the timestamp through
					// `mUtility.getTimestamp`, so the match depends on that conversion.
					result = setBackItemDeleted(item.getFileType(), Long.valueOf(item.getTimestamp()));
				}
			return result;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			GSUtilities.closeRes(c);
		}
		return result;
	}

	/**
	 * Returns the PATH of every exported row whose IS_UPLOADED is "1": rows stored from items
	 * whose `isUpload()` was false, or rows updated by `vUpdateBackItemPath`. Null and empty paths
	 * are dropped.
	 */
	public List<String> getDifferentFiles() {
		List<String> filePaths = new ArrayList<>();
		Cursor c = null;
		try {
			String whereClause = "IS_UPLOADED = ? ";
			String[] whereArgs = new String[] { "1" };
			c = _localDBConnection.query("DataExported", null,
					whereClause, whereArgs, null, null, null, null);
			// `moveToNext` from the position before the first row visits every row, and does
			// nothing for an empty cursor.
			while(c.moveToNext()) {
				String param = c.getString(c.getColumnIndex("PATH"));
				if (!GSUtilities.isNullOrEmpty(param)) {
					filePaths.add(param);
				}
			}
		} catch (Exception e) {
			mLog.Log("DataBaseHandler::getDifferentFiles:: " + mUtility.getErrorMessage(getClass(), e));
		} finally {
			GSUtilities.closeRes(c);
		}
		return filePaths;
	}


    /**
     * The table to perform operations with.
     */
    public enum TableType {
        /**
         * Table "uploadstore".
         */
        STOREDB("uploadstore"),
        /**
         * Table "uploadedfile".
         */
        UPLOADEDFILES("uploadedfile"),
        /**
         * MYAPP carries an empty table name, so SQL built from its `getTableName` names no table.
         */
        MYAPP("");


        private String tableName;

        private TableType(String tableName) {
            this.tableName = tableName;
        }

        public String getTableName() {
            return tableName;
        }
    }

    /**
     * Looks up the exported row whose TIME_STAMP text equals `lDate` exactly and whose type
     * matches. Returns a `BackupItem` carrying only its count, timestamp and path. When no row
     * exists, reading the empty cursor throws, the error is logged, and null is returned.
     */
    public BackupItem sGetCountsBackupItemForCurrentDay(long lDate, String timestampType) {
        long _lDate = lDate;
        String dayBackupTimeStampString = String.valueOf(_lDate);

        BackupItem item = null;

        String TABLE_DATAEXPORTED = "DataExported";
        String COLUMN_COUNT = "COUNT";
        String COLUMN_TIME_STAMP = "TIME_STAMP";
        String COLUMN_PATH = "PATH";
        String COLUMN_FILE_TYPE = "FILE_TYPE";

        Cursor cursor = null;
        try {
            String[] args = {dayBackupTimeStampString, timestampType};
            // Both values are bound as strings, so they are compared as text with the TEXT
            // columns.
            cursor = _localDBConnection.query(TABLE_DATAEXPORTED, null, COLUMN_TIME_STAMP + " = ? AND "+ COLUMN_FILE_TYPE +" = ? ", args, null,
                    null, null, null);

            // Takes only the first matching row. Any further rows with the same key are ignored.
            cursor.moveToFirst();
            String count = cursor.getString(cursor.getColumnIndex(COLUMN_COUNT));
            String path = cursor.getString(cursor.getColumnIndex(COLUMN_PATH));

            // The file type and sample are left as empty strings and the upload flag is false.
            // Only count, timestamp and path come from the row.
            item = new BackupItem("",
                    count,
                    dayBackupTimeStampString,
                    path, false, "");

        } catch (Exception ex) {
            mLog.Log("DataBaseHandler::sGetCountsBackupItemForCurrentDay:: " + mUtility.getErrorMessage(getClass(), ex));

        } finally {
            GSUtilities.closeRes(cursor);
        }

        return item;
    }

    /**
     * Collects the SAMPLE of each live exported row that falls on the UTC day of `lDate`, keyed by
     * FILE_TYPE as an integer. When two rows of the same type fall on that day, the one read later
     * replaces the earlier one.
     */
    public HashMap<Integer, String> getSimpleForPathBackUp(long lDate) {
        HashMap<Integer, String> map = new HashMap<Integer, String>();

        String COLUMN_SAMPE = "SAMPLE";
        String COLUMN_FILE_TYPE = "FILE_TYPE";

        DateTimeZone zone = DateTimeZone.UTC;
        // The time of day is cut to the UTC midnight before it. Milliseconds are not reset:
        // 1000000000123 gives the start 999993600123.
        LocalDateTime tmp = new LocalDateTime(lDate, zone);
        tmp = tmp.withHourOfDay(0)
                .withMinuteOfHour(0)
                .withSecondOfMinute(0);

        // Default start instant, replaced in both branches below.
        DateTime dtTimeStamp = new DateTime(lDate, DateTimeZone.UTC);
        try {
            DateTime dt = tmp.toDateTime(zone);
        } catch (IllegalArgumentException e) {
            // the local time does not exist in the chosen zone
        }

        if(zone.isLocalDateTimeGap(tmp)) {
            // 00:01 of the previous day, moved forward by 25 hours and 2 seconds
            long lMillis = new DateTime(tmp.year().get()
                    , tmp.monthOfYear().get()
                    , tmp.getDayOfMonth() - 1
                    , 0
                    , 1)
                    .getMillis() + 90002000L;
            dtTimeStamp = new DateTime(lMillis, DateTimeZone.UTC);
        } else {
            dtTimeStamp = tmp.toDateTime(zone);
        }

        // Example: `lDate` 1000000000000 lies 6400 s after a UTC midnight, so the range runs from
        // 999993600000 to 1000079999000.
        long dateTimeStampFrom = dtTimeStamp.getMillis();
        // The end is 23:59:59 of the same day, and BETWEEN includes both ends.
        long dateTimeStampTo = dtTimeStamp.withHourOfDay(23)
                .withMinuteOfHour(59)
                .withSecondOfMinute(59).getMillis();

        Cursor cursor = null;
        try {
            // The bounds are numbers in Java, so pasting them into the SQL text is safe.
            // TIME_STAMP is a TEXT column, so SQLite compares its values with these bounds as
            // text.
            String query = "SELECT  * FROM DataExported where TIME_STAMP between " + dateTimeStampFrom + " and " + dateTimeStampTo + " And FILE_DELETED = '1' ";
            cursor = _localDBConnection.rawQuery(query, null);
            int indexSample = cursor.getColumnIndex(COLUMN_SAMPE);
            int indexFileType = cursor.getColumnIndex(COLUMN_FILE_TYPE);

            if (cursor.moveToFirst()) {
                do {
                    int columnNameID = cursor.getInt(indexFileType);
                    String sample = cursor.getString(indexSample);
                    // `getInt` turns the FILE_TYPE text into the integer key used by the map.
                    map.put(columnNameID, sample);

                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            mLog.Log("DataBaseHandler::getSimpleForPathBackUp:: " + mUtility.getErrorMessage(getClass(), ex));
        } finally {
            GSUtilities.closeRes(cursor);
        }
        return map;

    }

    /**
     * Sets IS_UPLOADED to "0", which marks the item as uploaded, on every exported row whose PATH
     * equals the given path exactly. Only the number of changed rows is logged.
     */
    public void setFileBackItemUploaded(String abslutepath) {
        try {
            String TABLE_DATAEXPORTED = "DataExported";
            String COLUMN_IS_UPLOADED = "IS_UPLOADED";
            String COLUMN_PATH = "PATH";

            ContentValues values = new ContentValues();
            values.put(COLUMN_IS_UPLOADED, "0");
            String selection = COLUMN_PATH + "=? ";
            String[] selectionArgs = {abslutepath};
            int count = _localDBConnection.update(
                    TABLE_DATAEXPORTED,
                    values,
                    selection,
                    selectionArgs);
            mLog.Log("DataBaseHandler::setFileBackItemUploaded::" + count);
        } catch (Exception ex) {
            mLog.Log("DataBaseHandler::setFileBackItemUploaded::Exception " + mUtility.getErrorMessage(getClass(), ex));
        }
    }

    /**
     * Counts all exported rows of one FILE_TYPE, deleted ones included, by loading them. Returns 0
     * on error.
     */
    public int nGetCountTableBakeupTimeLine(String timestampType) {
        int nCount = 0;
        Cursor cursor = null;
        try {
            String TABLE_DATAEXPORTED = "DataExported";
            String COLUMN_FILE_TYPE = "FILE_TYPE";
            String[] args = {timestampType};
            cursor = _localDBConnection.query(TABLE_DATAEXPORTED, null, COLUMN_FILE_TYPE + "=?", args, null,
                    null, null, null);
            nCount = cursor.getCount();
        } catch (Exception ex) {
            mLog.Log("DataBaseHandler::nGetCountTableBakeupTimeLine:: " + mUtility.getErrorMessage(getClass(), ex));

        } finally {
            GSUtilities.closeRes(cursor);
        }

        return nCount;
    }

    /**
     * Marks the exported row for this type and day as deleted by setting FILE_DELETED to "0",
     * which every timeline query then excludes. Returns true when at least one row changed.
     */
    public boolean setBackItemDeleted(String timestampType, long lDate) {
        boolean empty = false;
        try {
            // The incoming millis are converted by `mUtility.getTimestamp` before matching, so the
            // lookup uses that converted value, not `lDate` itself.
            long _lDate = mUtility.getTimestamp(lDate);

            String TABLE_DATAEXPORTED = "DataExported";
            String COLUMN_FILE_DELETED = "FILE_DELETED";
            String COLUMN_FILE_TYPE = "FILE_TYPE";
            String COLUMN_TIME_STAMP = "TIME_STAMP";

            ContentValues values = new ContentValues();
            values.put(COLUMN_FILE_DELETED, "0");
            String selection = COLUMN_TIME_STAMP + " = ? AND " + COLUMN_FILE_TYPE + " = ? ";
            String[] selectionArgs = {String.valueOf(_lDate), timestampType};
            int count = _localDBConnection.update(
                    TABLE_DATAEXPORTED,
                    values,
                    selection,
                    selectionArgs);
            // `update` returns the number of rows it changed. One or more means the row existed
            // and is now hidden.
            if (count >= 1) {
                empty = true;
            }
            mLog.Log("DataBaseHandler::setFileBackItemUploaded::" + count);
        } catch (Exception ex) {
            mLog.Log("DataBaseHandler::setFileBackItemUploaded::Exception " + mUtility.getErrorMessage(getClass(), ex));
        }
        return empty;
    }

    /**
     * Records a deleted path with the default type "1".
     */
    public void vInsertItemDeleted(String filePath) {
        vInsertItemDeleted(filePath, "1");
    }

    /**
     * Inserts the (path, type) pair only if it is not there yet. Returns true only when a new row
     * was actually inserted; an existing pair or a failure gives false.
     */
    public boolean vInsertItemDeleted(String filePath, String fileType) {
        boolean empty = false;
        try {
            // The check and the insert are separate statements with no transaction around them.
            if(!isFileExistInDeleteTable(filePath, fileType)) {
                String TABLE_DELETED_ITEMS = "DeletedItems";
                String COLUMN_PATH = "PATH";
                String COLUMN_FILE_TYPE = "FILE_TYPE";

                ContentValues initialValues = new ContentValues();
                initialValues.put(COLUMN_PATH, filePath);
                initialValues.put(COLUMN_FILE_TYPE, fileType);
                long countResult = 0;
                // `insert` returns -1 on failure, so only a positive rowid counts as success.
                countResult = _localDBConnection.insert(TABLE_DELETED_ITEMS, null, initialValues);
                if (countResult > 0) {
                    empty = true;
                }
                mLog.Log("DataBaseHandler::vInsertItemDeleted:: " + countResult);
            }
        } catch (Exception ex) {
            mLog.Log("DataBaseHandler::vInsertItemDeleted:: Exception :: " + mUtility.getErrorMessage(getClass(), ex));
        } finally {
            GSUtilities.closeRes(null);
        }

        return empty;
    }

    /**
     * Checks for a path under the default type "1", matching the one-argument
     * `vInsertItemDeleted`.
     */
    public boolean isFileExistInDeleteTable(String absolutPath) {
        return isFileExistInDeleteTable(absolutPath, "1");
    }

    /**
     * True when at least one DeletedItems row has exactly this path and type. Errors are logged
     * and give false.
     */
    public boolean isFileExistInDeleteTable(String absolutPath, String fileType) {
        Cursor cursor = null;
        boolean empty = false;
        try {
            String TABLE_DELETED_ITEMS = "DeletedItems";
            String COLUMN_PATH = "PATH";
            String COLUMN_FILE_TYPE = "FILE_TYPE";
            String[] args = {absolutPath, fileType};

            // The path is compared with =, so case and any trailing slash must match exactly.
            cursor = _localDBConnection.query(TABLE_DELETED_ITEMS, null, COLUMN_PATH + "=? and " + COLUMN_FILE_TYPE + " =? ", args, null,
                    null, null, null);
            int cnt = cursor.getCount();
            if (cnt > 0) {
                empty = true;
            }
        } catch (Exception ex) {
            mLog.Log("DataBaseHandler::isFileExistInDeleteTable:: " + mUtility.getErrorMessage(getClass(), ex));
        } finally {
            GSUtilities.closeRes(cursor);
        }
        return empty;
    }

    /**
     * Finds an uploaded file by its virtual path and its length, given as text. The second
     * argument is not read. Returns the first match or null.
     */
    public G9File getUploadedFileByVirtualPath(String sVirtualPath, String sIgnored, String sLength) {
        Cursor cursor = null;
        G9File g9File = null;
        try {

            String[] selArgs = {sVirtualPath, sLength};

            // FileLength is TEXT, so `sLength` must be written the same way as the stored value
            // ("1024", not "1024.0") to match.
            cursor = _localDBConnection.query("uploadedfile", null,
                    "FileVirtualPath=? and FileLength=?", selArgs,
                    null, null, null);

            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                g9File = getG9FileFromTable(cursor);
            }

        } catch (Exception ex) {
            mLog.Log("DataBaseHandler::isFileUploaded:: " + mUtility.getErrorMessage(getClass(), ex));
        } finally {
            GSUtilities.closeRes(cursor);
        }
        return g9File;
    }

    /**
     * True when any uploadedfile row has FileAbsolutePath equal to the first argument and
     * FileLength equal to `sLength`. Errors give false.
     */
    public boolean isFileUploadedByAbsolutePath(String sAbsolutePathHashCode, String sLength) {
        Cursor cursor = null;
        boolean empty = false;
        try {

            String[] selArgs = {sAbsolutePathHashCode, sLength};

            cursor = _localDBConnection.query("uploadedfile", null,
                    "FileAbsolutePath=? and FileLength=?", selArgs,
                    null, null, null);

            // `moveToFirst` returns false for an empty result, so its value is used directly as
            // the answer.
            empty = cursor.moveToFirst();

        } catch (Exception ex) {
            mLog.Log("DataBaseHandler::isFileUploaded:: " + mUtility.getErrorMessage(getClass(), ex));
        } finally {
            GSUtilities.closeRes(cursor);
        }
        return empty;
    }

    /**
     * Lists the non-empty paths recorded in DeletedItems for one type. Returns an empty list on
     * error.
     */
    public List<String> getListItemsDeleted(String fileType) {
        Cursor cursor = null;
        List<String> result = new ArrayList<String>();

        try {
            String TABLE_DELETED_ITEMS = "DeletedItems";
            String COLUMN_PATH = "PATH";
            String COLUMN_FILE_TYPE = "FILE_TYPE";
            String[] args = {fileType};

            cursor = _localDBConnection.query(TABLE_DELETED_ITEMS, null, COLUMN_FILE_TYPE + " =? ", args, null,
                    null, null, null);
            while (cursor.moveToNext()) {
                String itemPath = cursor.getString(cursor.getColumnIndex(COLUMN_PATH));
                if (!GSUtilities.isNullOrEmpty(itemPath)) {
                    result.add(itemPath);
                }
            }
        } catch (Exception ex) {
            mLog.Log("DataBaseHandler::isFileExistInDeleteTable:: " + mUtility.getErrorMessage(getClass(), ex));
        } finally {
            GSUtilities.closeRes(cursor);
        }
        return result;
    }

    /**
     * Returns the uploaded-file rows whose FileFlags equals the ordinal of `FileFlags.Deleted`.
     */
    public List<G9File> getListItemsDeleted() {
        Cursor cursor = null;
        List<G9File> result = new ArrayList<G9File>();

        try {
            // The enum's ordinal is what is stored, so reordering `Enumeration.FileFlags` would
            // change the meaning of rows already on disk.
            String[] args = {String.valueOf(Enumeration.FileFlags.Deleted.ordinal())};

            cursor = _localDBConnection.query("uploadedfile", null, "FileFlags = ? ", args, null,
                    null, null, null);
            while (cursor.moveToNext()) {
                G9File g9File = getG9FileFromTable(cursor);
                result.add(g9File);
            }
        } catch (Exception ex) {
            mLog.Log("DataBaseHandler::isFileExistInDeleteTable:: " + mUtility.getErrorMessage(getClass(), ex));
        } finally {
            GSUtilities.closeRes(cursor);
        }
        return result;
    }

    /**
     * Adds the collection of files
     */
    public boolean bAddBulkFiles(HashMap<String, G9File> mapFiles, TableType enumType) {
        // Inserts every map value into the table chosen by `enumType`, in one transaction. Each of
        // the 26 bind positions follows the order of `COLS`. A file whose insert fails is logged
        // and skipped, and the rest still commit. Returns true on commit and false when the setup
        // or the commit failed.
        mLog.Log("DataBaseHandler::bAddBulkFiles:: BEGIN ");
        String TABLE_NAME = enumType.getTableName();
        String[] COLS = new String[]{
                "FileNameBase64",
                "ChunkUploaded",
                "FileAbsolutePath",
                "FileChunk",
                "FileCount",
                "UploadID",
                "LastDateModified",
                "FileVersion",
                "FileMD5",
                "FileLength",
                "AppName",
                "PackageName",
                "IsProcessed",
                "IsFolder",
                "MessagesDates",
                "FileVirtualPath",
                "FileBackupDate",
                "FileType",
                "FileMemorySource",
                "FileFlags",
                "DateCreated",
                "Duration",
                "IsCamera",
                "Location",
                "IsHighlited",
                "DeviceId"
        };
        SQLiteStatement statement = null;
        G9File g9File = null;
        try {
            // Builds the column list and one placeholder per column in `COLS`. The positional
            // binds below must stay in that same order.
            String insertQyery = DataBaseHandler.createInsert(TABLE_NAME, COLS);
            // Opens the shared connection when the read-only probe of `mDBName` fails.
            if (!bCheckDataBaseExistance(mDBName)) {
                openDBConnection();
                Log.d("DataBaseHadler", "bAddBulkFiles HashMap<String, G9File> mapFiles, TableType enumType ... sucess Get DB object ... ");
            }

            // The transaction covers every row, so a crash partway through leaves none of this
            // batch stored.
            _localDBConnection.beginTransaction();
            statement = _localDBConnection.compileStatement(insertQyery);

            // Iterates the map's values in map order. Keys are not stored.
            for (Iterator<G9File> iterator = mapFiles.values().iterator(); iterator.hasNext(); ) {
                g9File = iterator.next();
                try {
                    statement.clearBindings();
                    // FileNameBase64 is bound without a null check. `bindString` throws on null,
                    // so such a file is skipped.
                    statement.bindString(1, g9File.getFileNameBase64());
                    statement.bindLong(2, g9File.getChunkUploaded());
                    statement.bindString(3, g9File.getAbsolutePath());
                    statement.bindLong(4, g9File.getFileChunk());
                    statement.bindLong(5, g9File.getFileCount());
                    // Nullable text fields are stored as the literal text "null", not SQL NULL.
                    // Readers that parse text then see the string "null".
                    statement.bindString(6, g9File.getUploadID() == null ? "null" : g9File.getUploadID());
                    statement.bindString(7, g9File.getLastDateModified());
                    // FileVersion and, at 15, MessagesDates are always written as the text "null".
                    statement.bindString(8, "null");
                    statement.bindString(9, g9File.getFileMD5() == null ? "null" : g9File.getFileMD5());
                    statement.bindLong(10, g9File.getFileLength());
                    statement.bindString(11, g9File.getAppName() == null ? "null" : g9File.getAppName());
                    statement.bindString(12, g9File.getPackageName() == null ? "null" : g9File.getPackageName());
                    // Booleans go in as "true" or "false", which `getG9FileFromTable` reads back
                    // with `Boolean.parseBoolean`.
                    statement.bindString(13, g9File.getIsProcessed() ? "true" : "false");
                    statement.bindString(14, g9File.getIsFolder() ? "true" : "false");
                    statement.bindString(15, "null");
                    statement.bindString(16, g9File.getFileVirtualPath() == null ? "null" : g9File.getFileVirtualPath());
                    statement.bindLong(17, g9File.getFileBackupDate());
                    statement.bindLong(18, g9File.getFileType());
                    // The memory source is derived from the encoded name: a decoded path starting
                    // "/2" gives 1, and anything else gives 0.
                    statement.bindLong(19, nGetFileStorageSource(g9File.getFileNameBase64()));
                    statement.bindLong(20, g9File.getFileFlags());
                    statement.bindLong(21, g9File.getDateCreated());
                    statement.bindLong(22, g9File.getDuration());
                    statement.bindLong(23, g9File.isCamera() ? 1 : 0);
                    statement.bindString(24, g9File.getLocation());
                    statement.bindLong(25, g9File.getIsHighlited() ? 1 : 0);
                    statement.bindString(26, g9File.getDeviceId());
                    statement.executeInsert();

                } catch (Exception e1) {
                    mLog.Log("DataBaseHandler::bAddBulkFiles:: Exception when excuting the file :::  "
                            + g9File.getAbsolutePath() + "Ex.Message ::: " + e1.getMessage());
                }

            }
            // Reached only after every file was attempted. The commit keeps all rows that were
            // inserted.
            statement.close();
            _localDBConnection.setTransactionSuccessful();
            _localDBConnection.endTransaction();
        } catch (Exception e) {
            mLog.Log("DataBaseHandler::bAddBulkFiles:: Excpetion :::  " + e.getMessage());
            try {
                // Rolls back the partial batch after an error outside the per-file handling.
                _localDBConnection.endTransaction();
            } catch (Exception e1) {
                mLog.Log("DataBaseHandler::bAddBulkFiles:: Exception when excuting :   Ex.Message ::: " + e1.getMessage());
                return false;
            }
            return false;
        }
        mLog.Log("DataBaseHandler::bAddBulkFiles:: END ");
        return true;
    }

    /**
     * Adds the collection of files
     */
    public boolean bAddBulkFiles(List<G9File> mapFiles) {
        // Same batch insert as the map overload, but always into uploadedfile. It also derives
        // FileType from the encoded name instead of taking the file's own value.
        mLog.Log("DataBaseHandler::bAddBulkFiles:: BEGIN ");
        // The target table is fixed to uploaded files whatever the caller holds.
        String TABLE_NAME = TableType.UPLOADEDFILES.getTableName();
        String[] COLS = new String[]{
                "FileNameBase64",
                "ChunkUploaded",
                "FileAbsolutePath",
                "FileChunk",
                "FileCount",
                "UploadID",
                "LastDateModified",
                "FileVersion",
                "FileMD5",
                "FileLength",
                "AppName",
                "PackageName",
                "IsProcessed",
                "IsFolder",
                "MessagesDates",
                "FileVirtualPath",
                "FileBackupDate",
                "FileType",
                "FileMemorySource",
                "FileFlags",
                "DateCreated",
                "Duration",
                "IsCamera",
                "Location",
                "IsHighlited",
                "DeviceId"
        };
        SQLiteStatement statement = null;
        G9File g9File = null;
        try {
            // Produces the same 26-column insert as the map overload.
            String insertQyery = DataBaseHandler.createInsert(TABLE_NAME, COLS);
            if (!bCheckDataBaseExistance(mDBName)) {
                openDBConnection();
                Log.d("DataBaseHadler", "bAddBulkFiles (List<G9File> mapFiles) ... sucess Get DB object ... ");
            }
            _localDBConnection.beginTransaction();
            statement = _localDBConnection.compileStatement(insertQyery);

            for (Iterator<G9File> iterator = mapFiles.iterator(); iterator.hasNext(); ) {
                g9File = iterator.next();
                try {
                    statement.clearBindings();
                    statement.bindString(1, g9File.getFileNameBase64());
                    statement.bindLong(2, g9File.getChunkUploaded());
                    statement.bindString(3, g9File.getAbsolutePath());
                    statement.bindLong(4, g9File.getFileChunk());
                    statement.bindLong(5, g9File.getFileCount());
                    statement.bindString(6, g9File.getUploadID() == null ? "null" : g9File.getUploadID());
                    statement.bindString(7, g9File.getLastDateModified());
                    statement.bindString(8, "null");
                    statement.bindString(9, g9File.getFileMD5() == null ? "null" : g9File.getFileMD5());
                    statement.bindLong(10, g9File.getFileLength());
                    statement.bindString(11, g9File.getAppName() == null ? "null" : g9File.getAppName());
                    statement.bindString(12, g9File.getPackageName() == null ? "null" : g9File.getPackageName());
                    statement.bindString(13, g9File.getIsProcessed() ? "true" : "false");
                    statement.bindString(14, g9File.getIsFolder() ? "true" : "false");
                    statement.bindString(15, "null");
                    statement.bindString(16, g9File.getFileVirtualPath() == null ? "null" : g9File.getFileVirtualPath());
                    statement.bindLong(17, g9File.getFileBackupDate());
                    // The type comes from `nGetFileType`: for example, a decoded name
                    // "/1/70/clip.mp4" is stored as the Video ordinal.
                    statement.bindLong(18, nGetFileType(g9File.getFileNameBase64()));
                    statement.bindLong(19, nGetFileStorageSource(g9File.getFileNameBase64()));
                    statement.bindLong(20, g9File.getFileFlags());
                    statement.bindLong(21, g9File.getDateCreated());
                    statement.bindLong(22, g9File.getDuration());
                    statement.bindLong(23, g9File.isCamera() ? 1 : 0);
                    statement.bindString(24, g9File.getLocation());
                    statement.bindLong(25, g9File.getIsHighlited() ? 1 : 0);
                    statement.bindString(26, g9File.getDeviceId());
                    statement.executeInsert();

                } catch (Exception e1) {
                    mLog.Log("DataBaseHandler::bAddBulkFiles:: Exception when excuting the file :::  "
                            + g9File.getAbsolutePath() + "Ex.Message ::: " + e1.getMessage());
                }

            }
            statement.close();
            _localDBConnection.setTransactionSuccessful();
            _localDBConnection.endTransaction();
        } catch (Exception e) {
            mLog.Log("DataBaseHandler::bAddBulkFiles:: Excpetion :::  " + e.getMessage());
            try {
                _localDBConnection.endTransaction();
            } catch (Exception e1) {
                mLog.Log("DataBaseHandler::bAddBulkFiles:: Exception when excuting :   Ex.Message ::: " + e1.getMessage());
                return false;
            }
            return false;
        }
        mLog.Log("DataBaseHandler::bAddBulkFiles:: END ");
        return true;
    }

    /**
     * Loads every row of the table into a map keyed by FileNameBase64. Non-media names get "@"
     * plus UploadID appended, so separate uploads of the same record stay apart. Errors return
     * what was loaded before the failure.
     */
    public HashMap<String, G9File> lstGetAllFiles(TableType tableType) {
        Cursor cursor = null;
        HashMap<String, G9File> lstFile = new HashMap<String, G9File>();
        try {
            mLog.Log("DataBaseHandler::lstGetAllFiles:: BEGIN");
            // Sorted by LastDateModified ascending as text. When two rows share a key, the later
            // one overwrites the earlier, so the map keeps the highest value: "100" then "200"
            // keeps "200". Text order puts "1000" before "999".
            String PathQuery = "SELECT  * FROM " + tableType.getTableName() + " order by lastDatemodified asc";

            cursor = _localDBConnection.rawQuery(PathQuery, null);
            while (cursor.moveToNext()) {
                G9File file = getG9FileFromTable(cursor);
                // `getG9FileFromTable` returns null only if building the object itself failed.
                // Such rows are skipped.
                if (file == null) continue;
                String key = file.getFileNameBase64();
                // The names in `G9Constant.arlNonMediaType` are shared by many rows, so they need
                // the UploadID to stay unique in the map.
                if (G9Constant.arlNonMediaType.contains(key)) {
                    key += "@" + cursor.getString(cursor.getColumnIndex("UploadID"));
                }
                // A later row with the same key replaces the earlier entry.
                lstFile.put(key, file);
            }
        } catch (Exception ex) {
            mLog.Log("DataBaseHandler::lstGetAllFiles:: Exception :" + mUtility.getErrorMessage(this.getClass(), ex));
        } finally {
            mLog.Log("DataBaseHandler::lstGetAllFiles:: END");
            GSUtilities.closeRes(cursor);
        }
        return lstFile;
    }

    /**
     * Looks up one uploaded file by its encoded path (the variant with a leading slash) and its
     * exact LastDateModified string. Returns the first match or null.
     */
    public G9File getUploadedFileInfo(FileInfo fileInfo) {
        Cursor cursor = null;
        G9File file = null;
        try {

            mLog.Log("DataBaseHandler::getUploadedFileInfo:: BEGIN");
             // The modification date is bound as its decimal string and compared as text with the
             // TEXT column.
             cursor = _localDBConnection.query("uploadedfile", null, "FileNameBase64=? and LastDateModified=? ", new String[]{fileInfo.getFilePathBase64WithFirstSlash(), String.valueOf(fileInfo.getLastDateModified())}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                file = getG9FileFromTable(cursor);
            }

        } catch (Exception ex) {
            mLog.Log("DataBaseHandler::getUploadedFileInfo:: Exception :" + mUtility.getErrorMessage(this.getClass(), ex));
        } finally {
            mLog.Log("DataBaseHandler::getUploadedFileInfo:: END");
            GSUtilities.closeRes(cursor);
        }
        return file;
    }


    /**
     * Builds a `G9File` from the current cursor row by column name. If parsing fails partway, the
     * exception is logged and the partly filled object is still returned, so callers get null only
     * when the constructor itself fails.
     */
    private G9File getG9FileFromTable(Cursor cursor) {
        G9File file = null;
        try {

            // The absolute path goes to the constructor. A null path here fails before any field
            // is set.
            file = new G9File(cursor.getString(cursor.getColumnIndex("FileAbsolutePath")));
            // Numeric TEXT columns are parsed from strings. A NULL or the text "null" throws
            // `NumberFormatException` and leaves the later fields unset.
            file.setChunkUploaded(Integer.parseInt(cursor.getString(cursor.getColumnIndex("ChunkUploaded"))));
            file.setFileNameBase64(cursor.getString(cursor.getColumnIndex("FileNameBase64")));
            file.setFileVirtualPath(cursor.getString(cursor.getColumnIndex("FileVirtualPath")));
            file.setFileChunk(Integer.parseInt(cursor.getString(cursor.getColumnIndex("FileChunk"))));
            file.setFileCount(Integer.parseInt(cursor.getString(cursor.getColumnIndex("FileCount"))));
            file.setUploadID(cursor.getString(cursor.getColumnIndex("UploadID")));
            file.setLastDateModified(cursor.getString(cursor.getColumnIndex("LastDateModified")));
            file.setFileMD5(cursor.getString(cursor.getColumnIndex("FileMD5")));
            file.setFileLength(Long.parseLong(cursor.getString(cursor.getColumnIndex("FileLength"))));
            file.setAppName(cursor.getString(cursor.getColumnIndex("AppName")));
            file.setPackageName(cursor.getString(cursor.getColumnIndex("PackageName")));
            file.setIsProcessed(Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("IsProcessed"))));
            file.setIsFolder(Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("IsFolder"))));
            // FileBackupDate is declared INTEGER but is read as a string and parsed. Both
            // `bindLong` and the string in `getContentValuesUploadTable` produce digits that
            // parse.
            file.setBackupDate(Long.valueOf(cursor.getString(cursor.getColumnIndex("FileBackupDate"))));
            file.setFileType(Integer.parseInt(cursor.getString(cursor.getColumnIndex("FileType"))));
            file.setFileFlags(Integer.parseInt(cursor.getString(cursor.getColumnIndex("FileFlags"))));
            file.setDateCreated(Long.valueOf(cursor.getString(cursor.getColumnIndex("DateCreated"))));
            file.setDuration(Long.valueOf(cursor.getString(cursor.getColumnIndex("Duration"))));
            // IsCamera is stored as 1 or 0, and anything other than 1 reads as false.
            file.setIsCamera(cursor.getInt(cursor.getColumnIndex("IsCamera")) == 1);
            file.setLocation(cursor.getString(cursor.getColumnIndex("Location")));
            file.setIsHighlited(cursor.getInt(cursor.getColumnIndex("IsHighlited")) == 1);
            file.setDeviceId(cursor.getString(cursor.getColumnIndex("DeviceId")));
        } catch (Exception ex) {
            mLog.Log("DataBaseHandler::lstGetAllFiles:: Exception :" + mUtility.getErrorMessage(this.getClass(), ex));
        }
        // Either the complete object, a partial one after a parse error, or null.
        return file;

    }

    /**
     * Counts all rows of the table by loading them and calling `getCount`. A corrupt database
     * gives 0 without a log entry; other errors are logged and also give 0.
     */
    public int iGetAllFilesCount(TableType tableType) {
        int iCount = 0;
        Cursor cursor = null;
        try {
            mLog.Log("DataBaseHandler::iGetAllFilesCount:: BEGIN");

            // Selects whole rows just to count them.
            String PathQuery = "SELECT  * FROM " + tableType.getTableName();
            cursor = _localDBConnection.rawQuery(PathQuery, null);
            if (cursor != null) {
                iCount = cursor.getCount();
            }
        } catch (SQLiteDatabaseCorruptException e) {
        } catch (Exception e) {
            mLog.Log("DataBaseHandler::iGetAllFilesCount:: Ex:" + e.getMessage());
        } finally {
            mLog.Log("DataBaseHandler::iGetAllFilesCount:: END");
            GSUtilities.closeRes(cursor);
        }
        return iCount;
    }

    /**
     * Maps each row's encoded name to the number held in column 9, FileLength in the created
     * layout. It uses column positions, not names, so it depends on the order in
     * `getMapUploadTable`. A row that fails is logged and skipped.
     */
    public HashMap<String, Long> lstGetUploadedFilesNamesBase64(TableType tableType) {
        HashMap<String, Long> hmUploadedFilesNamesBase64 = new HashMap<String, Long>();
        Cursor cursor = null;
        try {
            mLog.Log("DataBaseHandler::lstGetUploadedFilesNamesBase64:: BEGIN");
            String PathQuery = "SELECT  * FROM " + tableType.getTableName();
            cursor = _localDBConnection.rawQuery(PathQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    String strFileName = "";
                    try {
                        // Column 2 (FileAbsolutePath) is read only for the log message when the
                        // row fails.
                        strFileName = cursor.getString(2);
                        String key = cursor.getString(0);
                        // Column 9 must contain digits. "null" or an empty value throws and skips
                        // the row.
                        Long lastDateUploaded = Long.parseLong(cursor.getString(9));
                        // Non-media names get "@" plus column 6, which is LastDateModified.
                        // `lstGetAllFiles` uses UploadID for the same suffix, so the two maps'
                        // keys differ.
                        if (G9Constant.arlNonMediaType.contains(key)) {
                            key += "@" + cursor.getString(6);
                        }
                        hmUploadedFilesNamesBase64.put(key, lastDateUploaded);
                    } catch (Exception e) {
                        mLog.Log("DataBaseHandler::lstGetUploadedFilesNamesBase64:: Ex:" + e.getMessage());
                        mLog.Log("DataBaseHandler::lstGetUploadedFilesNamesBase64:: FileName::" + strFileName);
                    }
                } while (cursor.moveToNext());
            }
        } catch (SQLiteDatabaseCorruptException e) {
        } catch (Exception e) {
            mLog.Log("DataBaseHandler::lstGetUploadedFilesNamesBase64:: Ex:" + e.getMessage());
        } finally {
            mLog.Log("DataBaseHandler::lstGetUploadedFilesNamesBase64:: END");
            GSUtilities.closeRes(cursor);
        }
        return hmUploadedFilesNamesBase64;
    }

    /**
     * Returns an open cursor over every row of the table. The caller owns it and must close it. On
     * an error the result is null.
     */
    public Cursor GetUploadedFilesCursor(TableType tableType) {
        Cursor cursor = null;
        try {

            mLog.Log("DataBaseHandler::GetUploadedFilesCursor:: BEGIN");
            String PathQuery = "SELECT  * FROM " + tableType.getTableName();
            cursor = _localDBConnection.rawQuery(PathQuery, null);
            // The cursor is returned unread and positioned before the first row.
            return cursor;
        } catch (SQLiteDatabaseCorruptException e) {
        } catch (Exception e) {
            mLog.Log("DataBaseHandler::lstGetUploadedFilesNamesBase64:: Ex:" + e.getMessage());
        }
        return cursor;
    }

    /**
     * Loads path, encoded name, modification date and length of every row whose FileType is in the
     * list. Entries are keyed by `GSUtilities.getHashCode`, so two items with the same hash keep
     * only the later one.
     */
    public SparseArray<ResponseItem> getFilesDetials(List<Integer> fileTypes, DataBaseHandler.TableType tableType) {
        SparseArray<ResponseItem> lstGetFilesDetails = new SparseArray<ResponseItem>();
        // Example: the list [4, 7] builds " WHERE FileType in (4,7) ". An empty list leaves "in ("
        // unclosed; the query then fails and an empty result is returned.
        String strWhere = " WHERE FileType in (";
        for (int i = 0; i < fileTypes.size(); i++) {
            strWhere += fileTypes.get(i).intValue();
            if (i != fileTypes.size() - 1) {
                strWhere += ",";
            } else {
                strWhere += ") ";
            }
        }
        Cursor cursor = null;
        try {
            String strQuery = "SELECT  * FROM " + tableType.getTableName() + strWhere;
            cursor = _localDBConnection.rawQuery(strQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    ResponseItem responseItem = new ResponseItem();

                            responseItem.absolutePath =cursor.getString(cursor.getColumnIndex("FileAbsolutePath"));
                    responseItem.fileNameBase64 = cursor.getString(cursor.getColumnIndex("FileNameBase64"));
                     responseItem.modifiedDate = cursor.getString(cursor.getColumnIndex("LastDateModified"));
                     responseItem.fileLength = cursor.getString(cursor.getColumnIndex("FileLength"));
                    // The key is derived from the item, not from the row id, so duplicates
                    // collapse into one entry.
                    lstGetFilesDetails.put(GSUtilities.getHashCode(responseItem), responseItem);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            mLog.Log("getFilesDetials :: ExceptionMessage:" + mUtility.getErrorMessage(this.getClass(), e));
        } finally {
            mLog.Log("getFilesDetials :: ExceptionMessage:: END");
            GSUtilities.closeRes(cursor);
        }
        return lstGetFilesDetails;
    }

    /**
     * Returns the encoded names of uploaded rows of the given types whose DeviceId is the empty
     * string. Rows whose DeviceId is NULL are not matched, because '' is not equal to NULL.
     */
    public List<String> getItemNotSetDeviceId(List<Integer> fileTypes) {
        List<String> lstFileNames = new ArrayList<String>();
        Cursor cursor = null;
        try {
            // Upgraded tables add DeviceId with DEFAULT '', which is how older rows come to match
            // this filter.
            String strWhere = " WHERE  DeviceId = '' " + " AND FileType in (";
            for (int i = 0; i < fileTypes.size(); i++) {
                strWhere += fileTypes.get(i).intValue();
                if (i != fileTypes.size() - 1) {
                    strWhere += ",";
                } else {
                    strWhere += ") ";
                }
            }
            // Always queries uploaded files, whatever table other callers use.
            String strQuery = "SELECT  * FROM " + DataBaseHandler.TableType.UPLOADEDFILES.getTableName() + strWhere;
            cursor = _localDBConnection.rawQuery(strQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    lstFileNames.add(cursor.getString(cursor.getColumnIndex("FileNameBase64")));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            mLog.Log("getItemNotSetDeviceId :: ExceptionMessage:" + e.getMessage());
        } finally {
            mLog.Log("getItemNotSetDeviceId :: ExceptionMessage:: END");
            GSUtilities.closeRes(cursor);
        }
        return lstFileNames;
    }

    /**
     * Sets FileFlags to the Deleted ordinal on the uploadedfile rows with each given name and an
     * empty DeviceId. This runs in one transaction, and names that fail are logged and skipped.
     */
    public boolean updateFilesNotSetDeviceId(List<String> fileNames) {
        mLog.Log("DataBaseHandler::bOnMigration:: BEGIN ");
        try {
            if (!bCheckDataBaseExistance(mDBName))
                openDBConnection();
            _localDBConnection.beginTransaction();
            // DeviceId is matched against the bound empty string, the same condition
            // `getItemNotSetDeviceId` uses to find these names.
            SQLiteStatement updateStatment = _localDBConnection.compileStatement(" UPDATE uploadedfile SET FileFlags = ?  " +
                    " WHERE FileNameBase64 = ? AND  DeviceId = ? ");
            for(String fileName: fileNames) {
                try {
                    updateStatment.clearBindings();
                    // Stores the ordinal of Deleted, which `getListItemsDeleted()` later selects
                    // with the same ordinal.
                    updateStatment.bindLong(1, Enumeration.FileFlags.Deleted.ordinal());
                    updateStatment.bindString(2, fileName);
                    updateStatment.bindString(3, "");
                    updateStatment.execute();
                } catch (Exception e) {
                    mLog.Log("DataBaseHandler::updateFilesNotSetDeviceId:: Exception when excuting the file ::: "+ " " + fileName + "Ex.Message ::: " + e.getMessage());
                }
            }
            updateStatment.close();
            _localDBConnection.setTransactionSuccessful();
            _localDBConnection.endTransaction();
            mLog.Log("DataBaseHandler::updateFilesNotSetDeviceId:: END ");
            return true;
        } catch (Exception ex) {
            mLog.Log("DataBaseHandler::updateFilesNotSetDeviceId:: Excpetion ::: " + " " + ex.getMessage());
            try {
                _localDBConnection.endTransaction();
            } catch (Exception exception) {
                mLog.Log("DataBaseHandler::updateFilesNotSetDeviceId:: Exception when excuting " + ":   Ex.Message ::: " + exception.getMessage());
            }
            return false;
        }
    }

    /**
     * Returns photo and video rows. With `fromDate` 0 it returns all of them; otherwise only those
     * with FileBackupDate in [fromDate, toDate). Results are ordered by FileType, then newest
     * backup first. Rows that cannot be built are dropped.
     */
    public List<G9File> getFiles(long fromDate, long toDate) {
        Cursor cursor = null;
        List<G9File> lstFile = new ArrayList<G9File>();
        int VideoIndex = Enumeration.FolderType.Video.ordinal();
        int PhotoIndex = Enumeration.FolderType.Photos.ordinal();
        try {
            String strQuery;
            // Zero is the "no range" sentinel, and `toDate` is ignored in that case.
            if (fromDate == 0) {
                strQuery = "SELECT  * FROM " + TableType.UPLOADEDFILES.getTableName() + " WHERE FileType in (" + PhotoIndex + ","+ VideoIndex + ")" + " order by FileType , FileBackupDate DESC ";
            } else {
                // The lower bound is inclusive and the upper bound exclusive, so consecutive
                // ranges do not count a file twice.
                strQuery = "SELECT  * FROM " + TableType.UPLOADEDFILES.getTableName() + " WHERE FileType in (" + PhotoIndex + ","+ VideoIndex + ")" + " And FileBackupDate >= "+ " " + fromDate + " AND FileBackupDate < " + toDate  + " order by FileType , FileBackupDate DESC " ;
            }
            cursor = _localDBConnection.rawQuery(strQuery, null);

            while (cursor.moveToNext()) {
                G9File file = getG9FileFromTable(cursor);
                if (file != null) {
                    lstFile.add(file);
                }
            }
        } catch (Exception ex) {
            mLog.Log("DataBaseHandler::lstGetAllFiles:: Ex:" + ex.getMessage());
        } finally {
            mLog.Log("DataBaseHandler::lstGetAllFiles:: END");
            GSUtilities.closeRes(cursor);
        }
        return lstFile;

    }

    /**
     * Returns the uploaded files whose virtual path begins with the given prefix. A missing
     * leading slash is added first, so "a/b" searches "/a/b%".
     */
    public List<G9File> getFilesinVirtualPath(String path) {
        Cursor cursor = null;
        List<G9File> lstFile = new ArrayList<G9File>();
        try {
            // Stored virtual paths start with "/", and without that slash the prefix would not
            // match them.
            if (!path.startsWith("/")) {
                path = "/" + path;
            }

            // The path is bound as an argument so quotes in folder names cannot break the query
            String strQuery = "SELECT  * FROM " + TableType.UPLOADEDFILES.getTableName() + " WHERE FileVirtualPath LIKE ?";
            // LIKE treats "%" and "_" inside the path as wildcards and compares ASCII letters
            // without regard to case.
            cursor = _localDBConnection.rawQuery(strQuery, new String[]{path + "%"});

            while (cursor.moveToNext()) {
                G9File file = getG9FileFromTable(cursor);
                if (file != null) {
                    lstFile.add(file);
                }
            }
        } catch (Exception ex) {
            mLog.Log("DataBaseHandler::lstGetAllFiles:: Ex:" + ex.getMessage());
        } finally {
            mLog.Log("DataBaseHandler::lstGetAllFiles:: END");
            GSUtilities.closeRes(cursor);
        }
        return lstFile;

    }

    /**
     * Writes DateCreated, Duration, IsCamera and Location onto the uploaded rows whose
     * FileAbsolutePath equals each file's `getPath()`. Everything runs in one transaction, and
     * files that fail are logged and skipped.
     */
    public boolean bOnMigration(List<G9File> fileToApdateList){
        mLog.Log("DataBaseHandler::bOnMigration:: BEGIN ");
        try {
            if (!bCheckDataBaseExistance(mDBName))
                openDBConnection();
            _localDBConnection.beginTransaction();
            // The row is matched by absolute path, not by encoded name.
            SQLiteStatement updateStatment = _localDBConnection.compileStatement(" UPDATE uploadedfile SET DateCreated = ? , Duration = ? , IsCamera = ? , Location = ? " +
                    " WHERE FileAbsolutePath = ? " );
            for(G9File file: fileToApdateList) {
                String fileName = file.getPath();
                long dateCreated = file.getDateCreated();
                long duration = file.getDuration();
                boolean isCamera = file.isCamera();
                String location = file.getLocation();
                try {

                    updateStatment.clearBindings();
                    updateStatment.bindLong(1, dateCreated);
                    updateStatment.bindLong(2, duration);
                    updateStatment.bindLong(3, isCamera ? 1 : 0);
                    // A null location makes `bindString` throw, and that file is skipped.
                    updateStatment.bindString(4, location);
                    updateStatment.bindString(5, fileName);
                    updateStatment.execute();
                } catch (Exception e) {
                    mLog.Log("DataBaseHandler::bOnMigration:: Exception when excuting the file ::: "+ " " + fileName + "Ex.Message ::: " + e.getMessage());
                }
            }
            updateStatment.close();
            _localDBConnection.setTransactionSuccessful();
            _localDBConnection.endTransaction();
            mLog.Log("DataBaseHandler::bOnMigration:: END ");
            return true;

        } catch (Exception ex) {
            mLog.Log("DataBaseHandler::bOnMigration:: Excpetion ::: " + " " + ex.getMessage());
            try {
                _localDBConnection.endTransaction();
            } catch (Exception exception) {
                mLog.Log("DataBaseHandler::bOnMigration:: Exception when excuting " + ":   Ex.Message ::: " + exception.getMessage());
            }
            return false;
        }
    }


    /**
     * Fills DateCreated, IsCamera, Duration and DeviceId for uploaded rows from server response
     * items. It matches on encoded name, LastDateModified and FileLength together. Returns true
     * after commit and false if the setup or the commit failed.
     */
    public boolean doMigrationUpdateFiles(SparseArray<ResponseItem> modifiedFiles) {
        boolean bRet = false;
        String folderID ;
        String fileID ;
        String durationID ;
        String dateCreatedID ;
        String fileNameBase64SD;
        fileID = "FileNameBase64";
        folderID = "IsCamera";
        dateCreatedID = "DateCreated";
        durationID = "Duration";
        mLog.Log("DataBaseHandler::bOnMigration:: BEGIN " );
        try {
            if (!bCheckDataBaseExistance(mDBName)) {
                openDBConnection();
            }
            _localDBConnection.beginTransaction();

            // The variable names differ from the columns they hold: `folderID` is IsCamera and
            // `fileID` is FileNameBase64.
            String fileNameQuery = " UPDATE " + TableType.UPLOADEDFILES.getTableName() + " SET " ;
            fileNameQuery += dateCreatedID +" = ? , " ;
            fileNameQuery +=  folderID +  " = ? "+ " , ";
            fileNameQuery +=  durationID +  " = ? " + " , ";
            fileNameQuery +=  "DeviceId" +  " = ? ";
            fileNameQuery +=  " " +" WHERE " ;
            fileNameQuery +=  fileID+ " = ? ";
            fileNameQuery += " AND ";
            fileNameQuery += "LastDateModified" +  "= ? ";
            fileNameQuery += " AND ";
            fileNameQuery += "FileLength" +  "= ? ";


            // Bind positions follow the text built above: 1 DateCreated, 2 IsCamera, 3 Duration, 4
            // DeviceId, then 5 to 7 for the WHERE values.
            SQLiteStatement statement = _localDBConnection.compileStatement(fileNameQuery);

            for (int i = 0; i < modifiedFiles.size(); i++) {
                // Walks the sparse array in key order through `keyAt`.
                ResponseItem item =  modifiedFiles.get(modifiedFiles.keyAt(i));
                // The camera flag is decided from the decoded name by `StorageUtil`, not taken
                // from the response.
                fileNameBase64SD = GSUtilities.sDecodeBase64(item.fileNameBase64);
                boolean isCamera = StorageUtil.isCameraFile(fileNameBase64SD);
                try {
                    statement.clearBindings();
                    // The modification date is stored as DateCreated. A null or non-numeric
                    // `modifiedDate`, `duration` or `fileLength` throws and skips the item.
                    statement.bindLong(1, Long.valueOf(item.modifiedDate));
                    statement.bindLong(2, isCamera ?  1L : 0L);
                    statement.bindLong(3, Long.valueOf(item.duration));
                    statement.bindString(4, item.deviceId);
                    statement.bindString(5, item.fileNameBase64);
                    statement.bindString(6, item.modifiedDate);
                    // FileLength is TEXT, so the bound integer is compared with the stored text
                    // under SQLite's affinity rules.
                    statement.bindLong(7, Long.valueOf(item.fileLength));

                    statement.execute();
                }catch (Exception e) {
                    mLog.Log("DataBaseHandler::doMigrationUpdateFiles:: Exception when excuting the file :::  " + fileNameBase64SD + "Ex.Message ::: " + e.getMessage());
                }
            }
            statement.close();
            _localDBConnection.setTransactionSuccessful();
            _localDBConnection.endTransaction();
            mLog.Log("DataBaseHandler::bOnMigration:: END ");
            return true;
        }catch (Exception ex) {
            mLog.Log("DataBaseHandler::doMigrationUpdateFiles:: Excpetion :::  " + ex.getMessage());
            try{
                _localDBConnection.endTransaction();
            }catch (Exception txe){
                mLog.Log("DataBaseHandler::doMigrationUpdateFiles:: Exception when excuting :   Ex.Message ::: " + txe.getMessage());
            }
        }
        // `bRet` is never set, so reaching this line means false.
        return bRet;
    }

    /**
     * Sets DateCreated and IsCamera for every uploaded row with the response item's encoded name,
     * whatever its modification date or length. Runs in one transaction. Returns true on commit,
     * false otherwise.
     */
    public boolean doMigrationAddedFiles(SparseArray<ResponseItem> modifiedFiles) {
        boolean bRet = false;

        String folderID;
        String fileID;
        String dateCreatedID;

        String fileNameBase64SD;

        fileID = "FileNameBase64";
        folderID = "IsCamera";
        dateCreatedID = "DateCreated";

        mLog.Log("DataBaseHandler::bOnMigration:: BEGIN " );

        try {

            if ( ! bCheckDataBaseExistance(mDBName))
                openDBConnection();

            _localDBConnection.beginTransaction();

            // The WHERE clause is on the name only, so all stored versions of that name get the
            // same values.
            String fileNameQuery = " UPDATE " + TableType.UPLOADEDFILES.getTableName() + " SET ";

            fileNameQuery += dateCreatedID +" = ? , " ;
            fileNameQuery +=  folderID + " = ? ";
            fileNameQuery +=  " WHERE " + fileID + " = ? ";

            SQLiteStatement statement = _localDBConnection.compileStatement(fileNameQuery);

            for (int i = 0; i < modifiedFiles.size(); i++) {

                // Reads by position with `valueAt`, which visits the same items as iterating the
                // keys.
                ResponseItem item = modifiedFiles.valueAt(i);
                fileNameBase64SD = GSUtilities.sDecodeBase64(item.fileNameBase64);

                boolean isCamera = StorageUtil.isCameraFile(fileNameBase64SD);

                try {
                    statement.clearBindings();

                    statement.bindLong(1, Long.valueOf(item.modifiedDate));
                    statement.bindLong(2, isCamera ?  1L : 0L);
                    statement.bindString(3, item.fileNameBase64);

                    statement.execute();
                } catch (Exception exFileName) {
                    mLog.Log("DataBaseHandler::doMigrationUpdateFiles:: Exception when excuting the file :::  " +fileNameBase64SD + "Ex.Message ::: " + exFileName.getMessage() );
                }
            }
            statement.close();

            _localDBConnection.setTransactionSuccessful();
            _localDBConnection.endTransaction();

            mLog.Log("DataBaseHandler::bOnMigration:: END ");

            return true;

        } catch (Exception ex) {

            mLog.Log("DataBaseHandler::doMigrationUpdateFiles:: Excpetion :::  " + ex.getMessage() );

            try {
                _localDBConnection.endTransaction();

            } catch (Exception txe) {
                mLog.Log("DataBaseHandler::doMigrationUpdateFiles:: Exception when excuting :   Ex.Message ::: " + txe.getMessage() );
            }
        }

        return bRet;
    }

    /**
     * Writes each entry's location onto uploadstore rows whose FileAbsolutePath equals the key.
     * Uploaded files are not touched. Returns true on commit, false on failure.
     */
    public  boolean setLocationForFiles(HashMap<String, String> locationForFiles){

        boolean bRet = false;

        mLog.Log("DataBaseHandler::setLocationForFiles:: BEGIN " );

        try {


            // Unlike the other bulk methods, this one does not open the connection itself, so
            // `openDBConnection` must already have run.
            _localDBConnection.beginTransaction();

            // Only queued items are updated. `bOnMigration` covers uploaded rows.
            SQLiteStatement  statement = _localDBConnection.compileStatement(" UPDATE uploadstore SET Location = ?  WHERE FileAbsolutePath = ? ");

            for(Map.Entry<String, String> e : locationForFiles.entrySet()) {

                String absolutePath = e.getKey();
                String location = e.getValue();
                try {
                    statement.clearBindings();

                    statement.bindString(1, location);
                    statement.bindString(2, absolutePath);

                    statement.execute();
                } catch (Exception  exFileName) {
                    mLog.Log("DataBaseHandler::setLocationForFiles:: Exception when excuting the file :::  " + absolutePath + "Ex.Message ::: " + exFileName.getMessage() );
                }

            }
            statement.close();

            _localDBConnection.setTransactionSuccessful();
            _localDBConnection.endTransaction();

            mLog.Log("DataBaseHandler::bAddBulkFiles:: END ");

            return true;

        } catch (Exception ex) {

            mLog.Log("DataBaseHandler::setLocationForFiles:: Excpetion :::  " + ex.getMessage() );

            try {
                _localDBConnection.endTransaction();

            } catch (Exception txe) {
                mLog.Log("DataBaseHandler::setLocationForFiles:: Exception when excuting :   Ex.Message ::: " + txe.getMessage() );
            }
        }

        return bRet;
    }

    /**
     * Empties the whole table. An error is only logged.
     */
    public void vDeleteAllFiles(TableType type){
        try {
            _localDBConnection.delete(type.getTableName(), null, null);
        } catch (Exception ex) {
            mLog.Log("DataBaseHandler::vDeleteAllFiles:: Ex:"+ ex.getMessage());
        }
    }

    /**
     * delete file from DB.
     * @param file
     * @param type
     */
    public int vDeleteFile( G9File file , TableType type ) {
        // Deletes every row whose encoded name equals the file's, so all stored versions go.
        // Returns the number of rows deleted, or 0 on error.
        int nResult = 0;

        try {
            // Delete the row
            nResult = _localDBConnection.delete(type.getTableName(), "FileNameBase64 = ?",
                    new String[]{ file.getFileNameBase64()});

            // Checking if the delete was successful
            if (nResult < 0) {
                mLog.Log("DataBaseHandler::nUpdateFile:: Failed to Update Row ... nResult :  " + nResult);
            } else {
                mLog.Log("DataBaseHandler::nUpdateFile:: Update Row Succedde ... nResult : " + nResult);
            }

        } catch (Exception ex) {

            mLog.Log("DataBaseHandler::vDeleteFile:: Ex:"+ ex.getMessage());

        }

		return nResult;
    }

    /**
     * Same delete as the `G9File` overload, keyed by `oFile.getFilePathBase64()`, the variant
     * without the added first slash.
     */
    public void vDeleteFile ( FileInfo oFile , TableType type) {
        try {
			// `delete` never returns a negative count, so the failure branch below logs only in
			// theory.
			int nResult = _localDBConnection.delete(type.getTableName(),
					"FileNameBase64 = ?", new String[] { oFile.getFilePathBase64() });

			if (nResult < 0) {
				mLog.Log("DataBaseHandler::nUpdateFile:: Failed to Update Row ... nResult :  " + nResult);
			} else {
				mLog.Log("DataBaseHandler::nUpdateFile:: Update Row Succedde ... nResult : " + nResult);
			}

        } catch (Exception ex) {

            mLog.Log("DataBaseHandler::vDeleteFile:: Ex:"+ ex.getMessage());

        }
    }

    /**
     * Inserts one file row into the chosen table. `nIsHighlighted` overrides the highlight value
     * unless it is -99. A successful insert sets the process-wide success flag.
     */
    public void vAddFile(G9File oFile, TableType type, int nIsHighlighted) {
        mLog.Log("DataBaseHandler::vAddFile:: try Adding File to DB");
        try {
            //Get ContentValues to Insert for Upload TabeDB
            ContentValues oValues = getContentValuesUploadTable(oFile);

            // -99 means the highlight value was not given
            if (nIsHighlighted != -99)
                oValues.put("IsHighlited", nIsHighlighted);

            //Insert in UploadTable
            long nRet;
            // `insert` returns -1 on failure. Any positive rowid counts as success.
            nRet = _localDBConnection.insert(type.getTableName(), null, oValues);

            // The preference is written only on the first success in the process, because
            // `bSuccessInsert` is static and stays true.
            if (nRet > 0) {
                if (!bSuccessInsert)
                    mSharedPreferences.setPreferences("IsSuccessInsert", true); // shared preference to know if a File was Successfully Inserted
                bSuccessInsert =true;
                mLog.Log("DataBaseHandler::vAddFile:: Success Adding File to DB");
            } else {
                mLog.Log("DataBaseHandler::vAddFile:: Error Adding File to DB");
            }

        } catch (Exception e) {

            mLog.Log("DataBaseHandler::vAddFile:: Ex:"+ e.getMessage());
        }
    }

    /**
     * Replaces every mapped column of the rows whose encoded name matches `fileOld`, using the
     * values from `fileNew`. Returns the number of rows changed, or -1 on an exception.
     */
    public int nUpdateFile(G9File fileOld, G9File fileNew, TableType type) {

        try {

            ContentValues oValues = getContentValuesUploadTable(fileNew);

            // Matching on the old name lets the row be renamed, since the new values include
            // FileNameBase64.
            int rowLine = _localDBConnection.update(type.getTableName(), oValues, "FileNameBase64 = ?",
                    new String[]{fileOld.getFileNameBase64()});

            // Checking if the update was successful
            if (rowLine < 0) {
                mLog.Log("DataBaseHandler::nUpdateFile:: Failed to Update Row ... nResult :  " + rowLine);
            } else {
                mLog.Log("DataBaseHandler::nUpdateFile:: Update Row Success ... nResult : " + rowLine);
            }

            return rowLine;

        } catch (Exception ex) {

            mLog.Log("DataBaseHandler::nUpdateFile:: Ex:"+ ex.getMessage());

        }

        return -1;
    }

    /**
     * Maps a `G9File` to every upload column except FileVersion and MessagesDates. Those stay NULL
     * on insert and unchanged on update.
     */
    private ContentValues getContentValuesUploadTable(G9File oFile) {
        ContentValues oValues = new ContentValues();
        oValues.put("ChunkUploaded", oFile.getChunkUploaded());
        oValues.put("FileNameBase64", oFile.getFileNameBase64());
        oValues.put("FileVirtualPath", oFile.getFileVirtualPath());
        oValues.put("FileChunk", oFile.getFileChunk());
        oValues.put("FileCount", oFile.getFileCount());
        oValues.put("UploadID", oFile.getUploadID());
        oValues.put("LastDateModified", oFile.getLastDateModified());
        oValues.put("FileMD5",oFile.getFileMD5());
        oValues.put("FileLength", oFile.getFileLength());
        oValues.put("AppName", oFile.getAppName());
        oValues.put("PackageName", oFile.getPackageName());
        // Booleans are stored as "true" or "false", matching the bulk inserts and
        // `Boolean.parseBoolean` on read.
        oValues.put("IsProcessed", String.valueOf(oFile.getIsProcessed()));
        oValues.put("IsFolder", String.valueOf(oFile.getIsFolder()));
        oValues.put("FileAbsolutePath", oFile.getAbsolutePath());
        oValues.put("FileBackupDate", String.valueOf(oFile.getFileBackupDate()));
        // FileType and FileMemorySource are derived from the encoded name, not copied from the
        // file object.
        oValues.put("FileType", nGetFileType(oFile.getFileNameBase64()));
        oValues.put("FileFlags", oFile.getFileFlags());
        // Decoded names starting "/2" give 1, and anything else gives 0.
        oValues.put("FileMemorySource", nGetFileStorageSource(oFile.getFileNameBase64()));
        oValues.put("DateCreated", oFile.getDateCreated());
        oValues.put("Duration", oFile.getDuration());
        oValues.put("IsCamera", oFile.isCamera() ? 1 : 0);
        oValues.put("Location", oFile.getLocation());
        oValues.put("DeviceId", oFile.getDeviceId());
        oValues.put("IsHighlited", oFile.getIsHighlited() ? 1 : 0);
        return  oValues;
    }

    /**
     * @param file
     * @return the number of the affected rows
     * @description: Updating the deleted row
     */
    public int nUpdateDeletedFile(String deviceId, FileInfo file, Enumeration.FileFlags fileFlags,TableType type, boolean isEncoded) {

        // Sets FileFlags to the given flag's ordinal. Returns the number of rows changed, or -1 on
        // an exception.
        int nResult = -1;

        try {
            ContentValues oValues = new ContentValues();
            oValues.put("FileFlags", fileFlags.ordinal());

            // Update the row
            if (!isEncoded) {
                // Unencoded mode matches the three columns together: encoded name with a leading
                // slash, modification date as text, and device id.
                nResult = _localDBConnection.update(type.getTableName(), oValues, "FileNameBase64=?" + " and "
                                + "LastDateModified" + "=? and " + "DeviceId" + "=?",
                        new String[]{file.getFilePathBase64WithFirstSlash(), String.valueOf(file.getLastDateModified()), deviceId});
            } else {
                // Encoded mode matches on FileAbsolutePath only, so every row for that path gets
                // the flag, on any device.
                nResult = _localDBConnection.update(type.getTableName(), oValues, "FileAbsolutePath=?",
                        new String[]{file.getFilePath()});
            }

            // Checking if the update was successful
            if (nResult < 0) {
                mLog.Log("DataBaseHandler::nUpdateDeletedFile:: Failed to Update Row ... nResult :  " + nResult);
            } else {
                mLog.Log("DataBaseHandler::nUpdateDeletedFile:: Update Row Succedde ... nResult : " + nResult);
            }

        } catch (Exception ex) {

            mLog.Log("DataBaseHandler::nUpdateDeletedFile:: Ex:"+ ex.getMessage());

        }

        return nResult;
    }

    /**
     * Same flag update for exported-file rows. Here the caller's `getFilePath()` is used as the
     * FileNameBase64 value, together with the modification date and the device id.
     */
    public int nUpdateDeletedItemForExportedFiles(String deviceId, FileInfo file, Enumeration.FileFlags fileFlags, TableType type){
        int nResult = -1;

        try {
            ContentValues oValues = new ContentValues();
            oValues.put("FileFlags", fileFlags.ordinal());

                // The value is used as given, with no encoding and no slash added, so callers must
                // pass the stored name form.
                nResult = _localDBConnection.update(type.getTableName(), oValues, "FileNameBase64=?" + " and "
                                + "LastDateModified" + "=? and " + "DeviceId" + "=?",
                        new String[]{ file.getFilePath(), String.valueOf(file.getLastDateModified()), deviceId});

            // Checking if the update was successful
            if (nResult < 0) {
                mLog.Log("DataBaseHandler::nUpdateDeletedItemForExportedFiles:: Failed to Update Row ... nResult :  " + nResult);
            } else {
                mLog.Log("DataBaseHandler::nUpdateDeletedItemForExportedFiles:: Update Row Succedde ... nResult : " + nResult);
            }

        } catch (Exception ex) {

            mLog.Log("DataBaseHandler::nUpdateDeletedItemForExportedFiles:: Ex:"+ ex.getMessage());

        }

        return nResult;
    }


    /**
     * Reset all isProcessed to False
     */

    public void vResetAllProcessedToFalse (){

        // Sets IsProcessed to the integer 0 on every uploaded row.
        try {
            // Readers call `Boolean.parseBoolean` on the text, and "0" parses as false just like
            // "false".
            String strResetQuary = "Update " + TableType.UPLOADEDFILES.getTableName() + " Set IsProcessed = 0";
            _localDBConnection.execSQL(strResetQuary);
        } catch (Exception ex) {
            mLog.Log("DataBaseHandler::vResetAllProcessedToFalse:: Ex:" + ex.getMessage());
        }

    }

    /**
     * Knowing if there's photos included in the uploadedFile DataBase
     * @return
     */
    public Enumeration.PhotosSources enumGetPhotosSources(){

        // Counts FileType 4 rows with FileFlags 0 on each memory source: 0 for paths starting "/1"
        // or unknown ones, 1 for paths starting "/2". The two counts then choose the result. For
        // example, 3 and 0 give Internal and 0 and 2 give External. A query error gives DBError.
        long nInternalPhotoCount = 0;
        long nExternalPhotoCount = 0;
        long nFileMemoryExternal = 1;
        long nFileMemoryInternal = 0;

        try {

            // The source values in the query mirror those written by `nGetFileStorageSource`.
            String strInternalQuery = "SELECT COUNT(" + "FileMemorySource" + ")" + " FROM "
                    + TableType.UPLOADEDFILES.getTableName() + " WHERE " + "FileMemorySource" + " = " + nFileMemoryInternal  + " AND " + "FileType" + " = " + 4 +
                    " " + " AND " + "FileFlags" + " = " + 0;

            nInternalPhotoCount = DatabaseUtils.longForQuery(_localDBConnection, strInternalQuery, null);

            String strExternalQuery = "SELECT COUNT(" + "FileMemorySource" + ")" + " FROM "
                    + TableType.UPLOADEDFILES.getTableName() + " WHERE " + "FileMemorySource" + " = " + nFileMemoryExternal  + " AND " + "FileType" + " = " + 4 +
                    " " + " AND " + "FileFlags" + " = " + 0;

            nExternalPhotoCount = DatabaseUtils.longForQuery(_localDBConnection, strExternalQuery, null);

            mLog.Log("DataBaseHandler::enumGetPhotosSources:: InternalPhotoCount: "+  nInternalPhotoCount);
            mLog.Log("DataBaseHandler::enumGetPhotosSources:: ExternalPhotoCount: "+  nExternalPhotoCount);

            // Both zero means no photos; both positive means both sources.
            if (nInternalPhotoCount == 0 && nExternalPhotoCount == 0)
                return Enumeration.PhotosSources.NoPhotos;
            else if (nInternalPhotoCount > 0 && nExternalPhotoCount > 0)
                return Enumeration.PhotosSources.Internal_External;
            else if (nInternalPhotoCount == 0 && nExternalPhotoCount > 0)
                return Enumeration.PhotosSources.External;
            else if (nInternalPhotoCount > 0 && nExternalPhotoCount == 0)
                return Enumeration.PhotosSources.Internal;
            else
                return Enumeration.PhotosSources.NoPhotos;

        } catch (Exception ex) {

            mLog.Log("DataBaseHandler::enumGetPhotosSources:: Ex:"+ ex.getMessage());

            return Enumeration.PhotosSources.DBError;
        }


    }

    /**
     * *
     * Gets the file info to match a condition
     *
     * @return the file info matching the condition, null if the file doesn't exist in the upload table
     */
    public G9File oGetFileInfoFromDB( String fileBase64, TableType type) {
        // Returns the row with the largest LastDateModified for the encoded name, compared as
        // text, or null when there is none or on error.
        Cursor cursor = null;
        try {

            mLog.Log("DataBaseHandler::oGetFileInfoFromDB:: BEGIN");
            // LIMIT 1 after a descending sort keeps only the newest version. SQLite matches column
            // names without regard to case.
            String countQuery = "SELECT * FROM " + type.getTableName() + " where " + "FileNameBase64" + " = ? order by " + "lastDatemodified" + " desc limit 1";

            mLog.Log("DataBaseHandler::oGetFileInfoFromDB:: query:" + countQuery);

            cursor = _localDBConnection.rawQuery(countQuery, new String[]{ fileBase64 });
            mLog.Log("DataBaseHandler::oGetFileInfoFromDB:: Got to the cursor:success");
            if ( cursor.moveToFirst() ) {
                mLog.Log("DataBaseHandler::oGetFileInfoFromDB:: moveToFirst:success");
                return getG9FileFromTable(cursor);
            } else {
                mLog.Log("DataBaseHandler::oGetFileInfoFromDB:: moveToFirst:failed");
            }
        } catch (Exception ex) {

            mLog.Log("DataBaseHandler::oGetFileInfoFromDB:: Ex:"+ mUtility.getErrorMessage(getClass(), ex));
        } finally {
            mLog.Log("DataBaseHandler::oGetFileInfoFromDB:: END");
            GSUtilities.closeRes(cursor);
        }

        return null;
    }

    /**
     * Returns the newest version of the file by LastDateModified, compared as text, or null.
     */
    public G9File oGetFileInfoFromDBLastVersion( String sFileBase64, TableType type) {
        Cursor oCursor = null;
        try {
            G9File fileInDb = null;
            mLog.Log("DataBaseHandler::oGetFileInfoFromDBLastVersion:: BEGIN");
            // With no LIMIT, all versions are fetched but only the first row is read.
            String countQuery = "SELECT " + " * FROM " + type.getTableName() + " where " + "FileNameBase64" + " = ? ORDER BY " + "LastDateModified" + " DESC";

            oCursor = _localDBConnection.rawQuery(countQuery, new String[]{ sFileBase64 });
            if (oCursor != null && oCursor.moveToFirst()) {
                fileInDb = getG9FileFromTable(oCursor);
            }

            return fileInDb;

        } catch (Exception ex) {

            mLog.Log("DataBaseHandler::oGetFileInfoFromDBLastVersion:: Ex:"+ ex.getMessage());
        } finally {
            mLog.Log("DataBaseHandler::oGetFileInfoFromDBLastVersion:: END");
            GSUtilities.closeRes(oCursor);
        }

        return null;
    }

    /**
     * Get a list with a file info of files which were backed up newer than specified date (backupDate)
     * @param backupDate
     * @return
     */
    public ArrayList<G9File> lstGetNewlyBackedUpFiles(long backupDate) {
        // Collects uploaded files backed up after `backupDate`, keeping only rows with FileFlags
        // 0. Rows that cannot be built are skipped.
        ArrayList<G9File> oArLstFileInfo = new  ArrayList<G9File>();
        G9File file;
        Cursor oCursor = null;

        try {

            mLog.Log("DataBaseHandler::lstGetNewlyBackedUpFiles:: BEGIN");
            // The bound is strict, so a file backed up exactly at `backupDate` is excluded. SQLite
            // accepts == as equality.
            String countQuery = "SELECT " + " * FROM " + TableType.UPLOADEDFILES.getTableName() + " where " + "FileBackupDate" + " >" + backupDate
                    + " AND " + "FileFlags" + " == " + 0;


            oCursor = _localDBConnection.rawQuery(countQuery, null);

            while (oCursor.moveToNext()) {
                file =  getG9FileFromTable(oCursor);

                if (file != null)
                    oArLstFileInfo.add(file);

            }

        } catch (Exception ex) {

            mLog.Log("DataBaseHandler::lstGetNewlyBackedUpFiles:: Ex:"+ ex.getMessage());
        } finally {
            mLog.Log("DataBaseHandler::lstGetNewlyBackedUpFiles:: END");
            GSUtilities.closeRes(oCursor);
        }

        return oArLstFileInfo;
    }


    /**
     * Builds a `FileInfo` for every uploaded row flagged `PendingDeleted`. The path comes from the
     * decoded name without its first character, and the other fields are read by column position.
     * A row that fails is logged and skipped.
     */
    public ArrayList<FileInfo> getFilesPendingDeleted() {
        ArrayList<FileInfo> lstFile = new ArrayList<FileInfo>();
        Cursor rsRecord = null;
        String rsValue;
        try {
            mLog.Log("DataBaseHandler::getFilesPendingDeleted:: BEGIN");
            // The flag's ordinal is bound as text and compared with the stored value.
            rsRecord = _localDBConnection.query(TableType.UPLOADEDFILES.getTableName(), null,
                    "FileFlags=?",
                    new String[] { String.valueOf(Enumeration.FileFlags.PendingDeleted.ordinal()) }, null,
                    null, null);
            if (rsRecord.moveToFirst()) {

                do {
                    rsValue = "";
                    try {
                        // Column 0 is FileNameBase64 in the created layout.
                        rsValue = rsRecord.getString(0);
                        // Drops the first character of the decoded name, which is the leading "/":
                        // "/1/50/a.jpg" becomes "1/50/a.jpg".
                        rsValue = GSUtilities.sDecodeBase64(rsValue).substring(1);
                        FileInfo oFileInfo = new FileInfo();
                        oFileInfo.setFilePath(rsValue);
                        // Positions follow `getMapUploadTable`: 6 LastDateModified, 9 FileLength,
                        // 11 PackageName, 13 IsFolder, 19 FileFlags, 10 AppName.
                        oFileInfo.setLastDateModified(Long.valueOf(
                                rsRecord.getString(6)));
                        oFileInfo.setFileSize(Long.parseLong(
                                rsRecord.getString(9)));
                        oFileInfo.setPackageName(rsRecord.getString(11));
                        oFileInfo.setIsFolder(
                                Boolean.parseBoolean(rsRecord.getString(13)));
                        oFileInfo.setFileFlags(
                                Integer.parseInt(rsRecord.getString(19)));
                        oFileInfo.setAppName(rsRecord.getString(10));
                        // DeviceId is read by name, so it works whether the column was created
                        // with the table or appended by an upgrade.
                        oFileInfo.setDeviceId(rsRecord.getString(rsRecord.getColumnIndex("DeviceId")));
                        lstFile.add(oFileInfo);
                    } catch (Exception ex2) {
                        mLog.Log("DataBaseHandler::getFilesPendingDeleted:: Ex:" + ex2.getMessage());
                        mLog.Log("DataBaseHandler::FileName::" + rsValue);
                    }
                } while (rsRecord.moveToNext());
            }
        } catch (Exception ex) {
            mLog.Log("DataBaseHandler::getFilesPendingDeleted:: Ex:" + ex.getMessage());
        } finally {
            mLog.Log("DataBaseHandler::getFilesPendingDeleted:: END");
            GSUtilities.closeRes(rsRecord);
        }
        return lstFile;
    }

    /**
     * Returns one "DeviceId|FileNameBase64@LastDateModified" string for each uploaded row whose
     * FileFlags is not 0. A row that fails is logged and skipped.
     */
    public ArrayList<String> lstGetDeletedFiles() {

        ArrayList<String> deletedFiles = new ArrayList<String>();
        String query = "";
        Cursor oCursor = null;
        String rsValue = "";
        try {
            mLog.Log("DataBaseHandler::lstGetDeletedFiles:: BEGIN");
            // Every nonzero flag counts, pending deletions included.
            query = "SELECT  * FROM uploadedfile"
                    + " where FileFlags != 0";
            oCursor = _localDBConnection.rawQuery(query, null);

            if (oCursor.moveToFirst()) {
                do {
                    rsValue = "";
                    try {
                        rsValue = oCursor.getString(2);
                        long lastModified = oCursor.getLong(oCursor.getColumnIndex("LastDateModified"));
                        // DeviceId is read with `getLong`, which converts the text to a number. A
                        // non-numeric id becomes 0, so the device id "abc", the name "NAME" and
                        // the date 1700 give "0|NAME@1700".
                        deletedFiles.add(oCursor.getLong(oCursor.getColumnIndex("DeviceId")) +
                                "|" + oCursor.getString(0) + "@" + lastModified);

                    } catch (Exception ex2) {
                        mLog.Log("DataBaseHandler::lstGetDeletedFiles:: Ex:" + ex2.getMessage());
                        mLog.Log("DataBaseHandler::FileName::" + rsValue);
                    }
                } while (oCursor.moveToNext());
            }
        } catch (StackOverflowError sof) {
            mLog.Log("DataBaseHandler::lstGetDeletedFiles:: Ex:" + sof.getMessage());
        } catch (Exception ex) {
            mLog.Log("DataBaseHandler::lstGetDeletedFiles:: Ex:" + ex.getMessage());
        } finally {
            mLog.Log("DataBaseHandler::lstGetDeletedFiles:: END");
            GSUtilities.closeRes(oCursor);
        }
        return deletedFiles;
    }

    /**
     * Counts uploaded rows with FileBackupDate after `backupDate`, whatever their flags. Returns 0
     * on error.
     */
    public long lGetNewlyBackedUpFilesCount(long backupDate) {

        String query = "";
        mLog.Log("DataBaseHandler::nGetNewlyBackedUpFilesCount:: BEGIN");
        long nCount = 0;
        try {
            // The bound is strict, like `lstGetNewlyBackedUpFiles`, which also filters on
            // FileFlags = 0, so the two results can differ.
            query = "SELECT COUNT(*) FROM uploadedfile" +
                    " WHERE FileBackupDate > " + backupDate;

            nCount = DatabaseUtils.longForQuery(_localDBConnection, query, null);
        } catch (Exception ex) {
            mLog.Log("DataBaseHandler::nGetNewlyBackedUpFilesCount:: Ex:" + ex.getMessage());
            nCount = 0;
        } finally {
            mLog.Log("DataBaseHandler::nGetNewlyBackedUpFilesCount:: END");
        }
        return nCount;
    }

    /**
     * Counts all queued rows. Returns 0 on any error.
     */
    public long lGetUploadStoreFilesCount() {
        String query = "";
        mLog.Log("DataBaseHandler::nGetNewlyBackedUpFilesCount:: BEGIN");
        long nCount = 0;
        try {
            query = "SELECT COUNT(*) FROM uploadstore";
            nCount = DatabaseUtils.longForQuery(_localDBConnection, query, null);
        } catch (Exception ex) {
            mLog.Log("DataBaseHandler::nGetNewlyBackedUpFilesCount:: Ex:" + ex.getMessage());
            nCount = 0;
        } finally {
            mLog.Log("DataBaseHandler::nGetNewlyBackedUpFilesCount:: END");
        }
        return nCount;
    }

    /**
     * Probes uploadstore. Returns its row count, 0 on a general error, and -1 when the error
     * message contains "no such table". Callers can therefore tell a missing table from an empty
     * one.
     */
    public long checkIfTableExists() {
        String query = "";
        mLog.Log("DataBaseHandler::checkIfTableExists:: BEGIN");
        long nCount = 0;
        try {
            query = "SELECT COUNT(*) FROM uploadstore";
            nCount = DatabaseUtils.longForQuery(_localDBConnection, query, null);
        } catch (Exception ex) {
            // Depends on SQLite's error text to tell a missing table apart from other errors.
            nCount = ex.getMessage().contains("no such table") ? -1 : 0;
            mLog.Log("DataBaseHandler::checkIfTableExists:: Ex:" + ex.getMessage());
        } finally {
            mLog.Log("DataBaseHandler::checkIfTableExists:: END");
        }
        return nCount;
    }

    /**
     * Lists live uploaded rows, newest LastDateModified first as text. Rows of an exported kind
     * (contacts, messages and so on) become synthetic entries, one per kind; other rows are listed
     * only if modified at or after `nBySetDate`. Errors are logged and rethrown.
     */
    public ArrayList<FileInfo> oGetListOfFileInfoBasedOnDateFromDB(
            long nBySetDate) throws Exception {
        ArrayList<FileInfo> lstFileInfo = new ArrayList<FileInfo>();
        ArrayList<FileInfo> lstFilterFileInfo = new ArrayList<FileInfo>();

        Cursor oCursor = null;
        String query = "";
        try {
            mLog.Log("DataBaseHandler::oGetListOfFileInfoFromDB:: BEGIN");
            FileInfo oFileInfo;
            // FileFlags 0 rows only, in descending text order.
            query = "SELECT  * FROM uploadedfile"
                    + " WHERE FileFlags = 0  ORDER BY LastDateModified DESC";
            oCursor = _localDBConnection.rawQuery(query, null);
            int count = oCursor.getCount();
            File ofile;
            long date;
            while (oCursor.moveToNext()) {
                oFileInfo = new FileInfo();
                // The date must be numeric text, or `Long.valueOf` throws and the whole call
                // fails.
                date = Long.valueOf(oCursor.getString(oCursor.getColumnIndex("LastDateModified")));
                // Non-null when the virtual path's extension is an exported kind. The helper then
                // fills `oFileInfo` with the synthetic path and its name.
                String importedFileInfo = sFillImportedFileInfo(oFileInfo,
                        oCursor.getString(oCursor
                                .getColumnIndex("FileVirtualPath")), date);
                // Exported kinds skip the date filter that ordinary files get below.
                if (importedFileInfo != null) {
                    // Only the first entry per file name is kept. Because rows come newest first,
                    // each kind keeps its newest record.
                    if (this.isFileExist(lstFilterFileInfo, oFileInfo)) {
                        continue;
                    }
                    oFileInfo.setFileSize(Long.parseLong(oCursor.getString(oCursor
                            .getColumnIndex("FileLength"))));
                    lstFilterFileInfo.add(oFileInfo);
                } else {
                    // Ordinary files older than the cut-off are dropped. The boundary value itself
                    // is kept.
                    if (date < nBySetDate) {
                        continue;
                    }
                    // Ordinary files take their path from the decoded encoded name.
                    importedFileInfo = GSUtilities.sDecodeBase64(oCursor.getString(oCursor
                            .getColumnIndex("FileNameBase64")));
                    // Drops the leading "/" from the decoded name before building the `File`.
                    importedFileInfo = importedFileInfo.substring(1);
                    ofile = new File(importedFileInfo);
                    oFileInfo.setFileName(ofile.getName());
                    oFileInfo.setFilePath(ofile.getPath());
                    oFileInfo.setLastDateModified(date);
                    oFileInfo.setFileSize(Long.parseLong(oCursor.getString
                            (oCursor.getColumnIndex
                                    ("FileLength"))));
                    oFileInfo.setIsFolder(false);
                    oFileInfo.setAppName(oCursor.getString(oCursor.getColumnIndex
                            ("AppName")));
                    oFileInfo.setPackageName(oCursor.getString(oCursor.getColumnIndex
                            ("PackageName")));
                    oFileInfo.setDeviceId(oCursor.getString(oCursor.getColumnIndex("DeviceId")));
                }
                lstFileInfo.add(oFileInfo);
            }
        } catch (Exception ex) {
            mLog.Log("DataBaseHandler::oGetListOfFileInfoFromDB:: Ex:" + ex.toString());
            throw ex;
        } finally {
            mLog.Log("DataBaseHandler::oGetListOfFileInfoFromDB:: END");
            GSUtilities.closeRes(oCursor);
        }
        return lstFileInfo;
    }

    //region "Start Private All functions are available here"
    private int nGetFileType(String SFilePathBase64) {
        // Classifies an encoded file name into a `FolderType` ordinal. Non-media names are
        // compared as plain words; media names are decoded, and the second path segment chooses
        // the type. Anything unmatched gives `NotSet`.
        int nFileType;
        String sDFilePath;
        // Non-media names (those in `G9Constant.arlNonMediaType`) are not decoded before the
        // comparison.
        if (!bIsMediaFile(SFilePathBase64)) {
            // The comparison ignores case, so "Contacts" also gives the `Contacts` ordinal.
            if (SFilePathBase64.equalsIgnoreCase("contacts")) {
                nFileType = Enumeration.FolderType.Contacts.ordinal();
            } else if (SFilePathBase64.equalsIgnoreCase("jsoncalllog")) {
                nFileType = Enumeration.FolderType.CallLog.ordinal();
            } else if (SFilePathBase64.equalsIgnoreCase("calendars")) {
                nFileType = Enumeration.FolderType.Calendars.ordinal();
            } else if (SFilePathBase64.equalsIgnoreCase("settings")) {
                nFileType = Enumeration.FolderType.Settings.ordinal();
            } else if (SFilePathBase64.equalsIgnoreCase("bookmarks")) {
                nFileType = Enumeration.FolderType.BookMark.ordinal();
            } else if (SFilePathBase64.equalsIgnoreCase("jsonmessages")) {
                nFileType = Enumeration.FolderType.SMS.ordinal();
            } else {
                nFileType = Enumeration.FolderType.NotSet.ordinal();
            }
        }
        else {
            // Media names are decoded to a path such as "/1/50/a.jpg".
            sDFilePath = GSUtilities.sDecodeBase64(SFilePathBase64);

            // The first segment is any single digit and the second chooses the type: "/1/50/a.jpg"
            // is Photos, "/2/70/v.mp4" is Video, "/1/99/x" is `NotSet`.
            if (sDFilePath.matches("^/\\d/50/.+")) {
                nFileType = Enumeration.FolderType.Photos.ordinal();
            } else if (sDFilePath.matches("^/\\d/60/.+")) {
                nFileType = Enumeration.FolderType.Music.ordinal();
            } else if (sDFilePath.matches("^/\\d/70/.+")) {
                nFileType = Enumeration.FolderType.Video.ordinal();
            } else if (sDFilePath.matches("^/\\d/40/.+")) {
                nFileType = Enumeration.FolderType.Documents.ordinal();
            } else if (sDFilePath.matches("^/\\d/10/.+")) {
                nFileType = Enumeration.FolderType.Contacts.ordinal();
            } else if (sDFilePath.matches("^/\\d/20/.+")) {
                nFileType = Enumeration.FolderType.CallLog.ordinal();
            } else if (sDFilePath.matches("^/\\d/30/.+")) {
                nFileType = Enumeration.FolderType.SMS.ordinal();
            } else if (sDFilePath.matches("^/\\d/80/.+")) {
                nFileType = Enumeration.FolderType.Calendars.ordinal();
            } else if (sDFilePath.matches("^/\\d/35/.+")) {
                nFileType = Enumeration.FolderType.BookMark.ordinal();
            } else if (sDFilePath.matches("^/\\d/37/.+")) {
                nFileType = Enumeration.FolderType.Settings.ordinal();
            } else {
                nFileType = Enumeration.FolderType.NotSet.ordinal();
            }
        }
        return nFileType;
    }

    /**
     * True for any name not listed in `G9Constant.arlNonMediaType`.
     */
    private boolean bIsMediaFile(String sFilePath) {
        return !G9Constant.arlNonMediaType.contains(sFilePath);
    }

    /**
     * Returns 1 when the decoded path starts "/2" and 0 otherwise. Example: "/2/50/x.jpg" gives 1,
     * while "/1/50/x.jpg" and "/9/..." both give 0. The initial -1 is always overwritten.
     */
    private int nGetFileStorageSource(String SFilePathBase64) {
        int nFileStorage = -1;
        String sDFilePath = GSUtilities.sDecodeBase64(SFilePathBase64);

        // The pattern needs at least one character after the digit, so a bare "/1" falls to the
        // final branch, which also gives 0.
        if (sDFilePath.matches("^/1.+")) {
            nFileStorage = 0;
        } else if (sDFilePath.matches("^/2.+")) {
            nFileStorage = 1;
        } else {
            // Unknown prefixes count as source 0.
            nFileStorage = 0;
        }
        return nFileStorage;
    }

    //endregion

    public List<G9File> getOtherFiles(long backupdate) {
        // Returns FileType 5 uploaded rows whose FileBackupDate falls on the device-local calendar
        // day of `backupdate`. Rows that cannot be built are skipped.
        List<G9File> lstPhotos = new ArrayList<>();
        Cursor rsRecord = null;
        try {

            // Uses the default time zone. The UTC-based day methods elsewhere in this class can
            // cut a day at a different instant.
            Calendar c = Calendar.getInstance();
            //in milliseconds
            c.setTimeInMillis(backupdate);

            // Rebuilds the date at local midnight from the year, month and day of `backupdate`.
            Calendar cal = new GregorianCalendar(
                    c.get(Calendar.YEAR),
                    c.get(Calendar.MONTH),
                    c.get(Calendar.DAY_OF_MONTH),
                    0,
                    0,
                    0);

            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);

            // Start of the local day in millis.
            long nMinTime = cal.getTimeInMillis();
            // Adding one day moves to the next local midnight, which also handles 23- or 25-hour
            // days.
            cal.add(Calendar.DAY_OF_YEAR, 1);
            long nMaxTime = cal.getTimeInMillis();

            String[] selectionArgs = { nMinTime + "", nMaxTime + "" };
            // BETWEEN includes both ends, so a file backed up exactly at the next midnight belongs
            // to both days.
            rsRecord = _localDBConnection.query("uploadedfile", null,
                    "FileBackupDate BETWEEN ? AND ? AND FileType = 5 ", selectionArgs, null, null, null);
            while (rsRecord.moveToNext()) {
                G9File file = getG9FileFromTable(rsRecord);
                if (file != null)
                    lstPhotos.add(file);
            }
        } catch (Exception ex) {
            mLog.Log("DataBaseHandler::lstGetAllFiles:: Ex:" + ex.getMessage());
        } finally {
            mLog.Log("DataBaseHandler::lstGetAllFiles:: END");
            GSUtilities.closeRes(rsRecord);
        }
        return lstPhotos;
    }

    /**
     * Returns a `MatrixCursor` (_id, DateCreated) with one row per distinct UTC day that has
     * items, newest first. Days come from uploaded files within the timeline bounds, then queued
     * files, then, for -99, live exported records; a day already seen is not added twice.
     * `deviceId` chooses the device filter.
     */
    public Cursor getDateOperations(int fileType, boolean isCamera, String deviceId) {
        // Each query groups rows by the UTC day string in "Day", so one row comes back per day.
        String query = sConstructSelectStatment("uploadedfile", fileType, isCamera, deviceId);
        Cursor cursor = _localDBConnection.rawQuery(query, null);
        // Positions on the first row so the counted loop can read it. An empty result leaves the
        // loop with nothing to read.
        cursor.moveToFirst();

        int count = cursor.getCount();
        String[] columnsNames = new String[]{"_id", "DateCreated"};

        MatrixCursor matrixCursor = new MatrixCursor(columnsNames);
        List<Long> lstLong = new ArrayList<Long>();
        List<String> lstString = new ArrayList<String>();
        int i = 0;
        // Walks exactly `getCount` rows and advances at the end of each pass.
        for (i = 0; i < count; i++) {
            // Only uploaded rows are checked against the timeline bounds, and both bounds are
            // strict.
            if (cursor.getLong(cursor.getColumnIndex("DateCreated")) > DataBaseHandler.lMinimumDateForTimeLine &&
                    cursor.getLong(cursor.getColumnIndex("DateCreated")) < DataBaseHandler.lMaxDateForTimeLine) {
                lstLong.add(cursor.getLong(cursor.getColumnIndex("DateCreated")));
                lstString.add(cursor.getString(cursor.getColumnIndex("Day")));
            }
            cursor.moveToNext();
        }
        GSUtilities.closeRes(cursor);

        // Queued files add only days not yet seen in `lstString`. Their dates are not checked
        // against the bounds.
        query = sConstructSelectStatment("uploadstore", fileType, isCamera, deviceId);

        cursor = _localDBConnection.rawQuery(query, null);
        cursor.moveToFirst();

        count = cursor.getCount();

        for (i = 0; i < count; i++) {
            // Compared by day string, not by millis, so two different times on one UTC day count
            // once.
            if (!lstString.contains(cursor.getString(cursor.getColumnIndex("Day")))) {
                lstLong.add(cursor.getLong(cursor.getColumnIndex("DateCreated")));
                lstString.add(cursor.getString(cursor.getColumnIndex("Day")));
            }
            cursor.moveToNext();
        }
        GSUtilities.closeRes(cursor);

        // -99 means all types. Only in that case do exported contacts, messages and call logs add
        // their days.
        if (fileType == -99) {
            // TIME_STAMP is cast to an integer and divided by 1000 to get seconds, then formatted
            // as a UTC date. Only rows with FILE_DELETED '1' count.
            query = " SELECT * ," +
                    " date((CAST(TIME_STAMP AS INTEGER) /1000), 'unixepoch') as Day " +
                    " from" +
                    " DataExported" +
                    " Where FILE_DELETED = '1' " +
                    " group by date((CAST(TIME_STAMP AS INTEGER) /1000), 'unixepoch')" +
                    " order by date((CAST(TIME_STAMP AS INTEGER) /1000), 'unixepoch') DESC";
            cursor = _localDBConnection.rawQuery(query, null);
            cursor.moveToFirst();
            count = cursor.getCount();
            for (i = 0; i < count; i++) {
                String day = cursor.getString(cursor.getColumnIndex("Day"));
                if (!lstString.contains(day)) {
                    long date = cursor.getLong(cursor.getColumnIndex("TIME_STAMP"));
                    if (date > 0) {
                        lstLong.add(date);
                        lstString.add(day);
                    }
                }
                cursor.moveToNext();
            }
            GSUtilities.closeRes(cursor);
        }

        // The millis are sorted newest first. The day strings are not sorted, but they are not
        // used after this point.
        Collections.sort(lstLong, Collections.reverseOrder());

        // Example: days with dates 300 and 200 from uploads and 100 from exports give the rows (0,
        // 300), (1, 200), (2, 100).
        for (i = 0; i < lstLong.size(); i++) {
            matrixCursor.addRow(new String[]{i + "", lstLong.get(i) + ""});
            matrixCursor.moveToNext();
        }
        matrixCursor.moveToFirst();

        for (i = 0; i < matrixCursor.getCount(); i++) {
            long a = matrixCursor.getLong(matrixCursor.getColumnIndex("DateCreated"));
            DateTimeZone tzUTC = DateTimeZone.UTC;
            DateTime dateCreated = new DateTime(a, DateTimeZone.UTC);
            DateTimeFormatter dateFormatter =
                    DateTimeFormat
                            .forPattern("dd-MMM-yyyy hh:mm:ss");
            matrixCursor.moveToNext();
        }
        // The cursor is returned as built here; its position is not reset after the loop above.
        return matrixCursor;
    }

    /**
     * Builds the per-day grouped SELECT restricted to one device. fileType -99 means all types,
     * -100 highlighted only, and any other value that exact FileType. `isCamera` limits types 4
     * and 7 to camera items.
     */
    private String sConstructSelectStatmentWithDeviceID(String tableName, int fileType, boolean isCamera, String deviceId) {
        String query = "";
        // `sqlEscapeString` wraps the id in single quotes and doubles any quote inside it. It is
        // then compared with LIKE, so "%" and "_" in the id act as wildcards.
        if (deviceId != null) {
            deviceId = DatabaseUtils.sqlEscapeString(deviceId);
        }
        // All variants drop FileType 2, 10, 1 and 0 and keep FileFlags 0 or 5.
        if (fileType == -99) {
            if (isCamera)
                query = " SELECT Distinct *," +
                        " date((DateCreated/1000), 'unixepoch') as Day" +
                        " from" +
                        " " + tableName +
                        " where FileType not in (2,10,1,0)" +
                        " and FileFlags in (0,5) " +
                        " and (IsCamera = 1 or FileType not in (4,7)) " +
                        " and DeviceId like  " + deviceId +
                        " group by date((DateCreated/1000), 'unixepoch')" +
                        " order by date((DateCreated/1000), 'unixepoch') DESC";

            else
                query = " SELECT Distinct *," +
                        " date((DateCreated/1000), 'unixepoch') as Day" +
                        " from" +
                        " " + tableName +
                        " where FileType not in (2,10,1,0)" +
                        " and FileFlags in (0,5) " +
                        "  and DeviceId like  " + deviceId +
                        " group by date((DateCreated/1000), 'unixepoch')" +
                        " order by date((DateCreated/1000), 'unixepoch') DESC";

        } else if (fileType == -100) {
            if (isCamera)
                query = " SELECT Distinct *," +
                        " date((DateCreated/1000), 'unixepoch') as Day" +
                        " from" +
                        " " + tableName +
                        " where FileType not in (2,10,1,0)" +
                        " and FileFlags in (0,5) " +
                        " and (IsCamera = 1 or FileType not in (4,7))" +
                        " and IsHighlited = 1 " +
                        "  and DeviceId like  " + deviceId +
                        " group by date((DateCreated/1000), 'unixepoch')" +
                        " order by date((DateCreated/1000), 'unixepoch') DESC";
            else
                query = " SELECT Distinct *," +
                        " date((DateCreated/1000), 'unixepoch') as Day" +
                        " from" +
                        " " + tableName +
                        " where FileType not in (2,10,1,0)" +
                        " and FileFlags in (0,5) " +
                        " and IsHighlited = 1 " +
                        " and DeviceId like  " + deviceId +
                        " group by date((DateCreated/1000), 'unixepoch')" +
                        " order by date((DateCreated/1000), 'unixepoch') DESC";

        } else {
            if (isCamera)
                query = " SELECT Distinct *," +
                        " date((DateCreated/1000), 'unixepoch') as Day" +
                        " from" +
                        " " + tableName +
                        " where FileType not in (2,10,1,0)" +
                        " and FileFlags in (0,5)" +
                        " and FileType = " + fileType +
                        " and (IsCamera = 1 or FileType not in (4,7)) " +
                        " and DeviceId like  " + deviceId +
                        " group by date((DateCreated/1000), 'unixepoch')" +
                        " order by date((DateCreated/1000), 'unixepoch') DESC";
            else
                query = " SELECT Distinct *," +
                        " date((DateCreated/1000), 'unixepoch') as Day" +
                        " from" +
                        " " + tableName +
                        " where FileType not in (2,10,1,0)" +
                        " and FileFlags in (0,5)" +
                        " and FileType = " + fileType +
                        " and DeviceId like  " + deviceId +
                        " group by date((DateCreated/1000), 'unixepoch')" +
                        " order by date((DateCreated/1000), 'unixepoch') DESC";

        }
        // In a GROUP BY query, SQLite fills the other columns of each day from one of that day's
        // rows, so the DateCreated returned is not necessarily the earliest or the latest of the
        // day.
        return query;
    }

    /**
     * Same grouped-by-day SELECT as the device variant, with no DeviceId filter, so items from
     * every device are included.
     */
    private String sConstructSelectStatmentCurrentDevice(String tableName, int fileType, boolean isCamera) {
        String query = "";
        // -99 means all types. The camera variant keeps types other than 4 and 7, plus camera
        // photos and videos.
        if (fileType == -99) {
            if (isCamera)
                query = " SELECT Distinct *," +
                        " date((DateCreated/1000), 'unixepoch') as Day" +
                        " from" +
                        " " + tableName +
                        " where FileType not in (2,10,1,0)" +
                        " and FileFlags in (0,5) " +
                        " and (IsCamera = 1 or FileType not in (4,7)) " +
                        " group by date((DateCreated/1000), 'unixepoch')" +
                        " order by date((DateCreated/1000), 'unixepoch') DESC";
            else
                query = " SELECT Distinct *," +
                        " date((DateCreated/1000), 'unixepoch') as Day" +
                        " from" +
                        " " + tableName +
                        " where FileType not in (2,10,1,0)" +
                        " and FileFlags in (0,5) " +
                        "  group by date((DateCreated/1000), 'unixepoch')" +
                        " order by date((DateCreated/1000), 'unixepoch') DESC";
        } else if (fileType == -100) {
            // For Highlight
            if (isCamera)
                query = " SELECT Distinct *," +
                        " date((DateCreated/1000), 'unixepoch') as Day" +
                        " from" +
                        " " + tableName +
                        " where FileType not in (2,10,1,0)" +
                        " and FileFlags in (0,5) " +
                        " and (IsCamera = 1 or FileType not in (4,7))" +
                        " and IsHighlited = 1 " +
                        "  group by date((DateCreated/1000), 'unixepoch')" +
                        " order by date((DateCreated/1000), 'unixepoch') DESC";
            else
                query = " SELECT Distinct *," +
                        " date((DateCreated/1000), 'unixepoch') as Day" +
                        " from" +
                        " " + tableName +
                        " where FileType not in (2,10,1,0)" +
                        " and FileFlags in (0,5) " +
                        " and IsHighlited = 1 " +
                        " group by date((DateCreated/1000), 'unixepoch')" +
                        " order by date((DateCreated/1000), 'unixepoch') DESC";
        } else {
            if (isCamera)
                query = " SELECT Distinct *," +
                        " date((DateCreated/1000), 'unixepoch') as Day" +
                        " from" +
                        " " + tableName +
                        " where FileType not in (2,10,1,0)" +
                        " and FileFlags in (0,5)" +
                        " and FileType = " + fileType +
                        " and (IsCamera = 1 or FileType not in (4,7)) " +
                        " group by date((DateCreated/1000), 'unixepoch')" +
                        " order by date((DateCreated/1000), 'unixepoch') DESC";
            else
                query = " SELECT Distinct *," +
                        " date((DateCreated/1000), 'unixepoch') as Day" +
                        " from" +
                        " " + tableName +
                        " where FileType not in (2,10,1,0)" +
                        " and FileFlags in (0,5)" +
                        " and FileType = " + fileType +
                        " group by date((DateCreated/1000), 'unixepoch')" +
                        " order by date((DateCreated/1000), 'unixepoch') DESC";

        }
        return query;
    }

   /**
    * Prepare select statement, for the current device or for the given device
    * id
    */
   private String sConstructSelectStatment(String sHashKey, int iFileType, boolean bCameraPhotos, String deviceId) {
	// Chooses the statement builder: a null or empty `deviceId` means no device filter.
	String whereClausePart;
	// `isNullOrEmpty` treats "" the same as null, so an empty id is never passed to LIKE.
	if (GSUtilities.isNullOrEmpty(deviceId))
	    whereClausePart = sConstructSelectStatmentCurrentDevice(sHashKey, iFileType, bCameraPhotos);
	else 
	    whereClausePart = sConstructSelectStatmentWithDeviceID(sHashKey, iFileType, bCameraPhotos, deviceId);
	return whereClausePart;
   }


   /**
    * Fills imported files info
    * 
    * @return the built file path, or null if the file extension is not handled
    */
   private String sFillImportedFileInfo(FileInfo oFileInfo, String sFilePath, long lDateModified) {
	// Decides by the lowercased extension of the virtual path whether the row is an exported
	// record, then rewrites the path with that kind's numeric segment. Returns the new path, or
	// null with `oFileInfo` left untouched.
	String sExtension;
	File oFile = new File(sFilePath);
	// Lowercasing makes ".CallLog" match as well.
	sExtension = GSUtilities.sGetFileExtension(oFile.getName().toLowerCase(Locale.US));

	if (sExtension.equals("contacts")) { // contacts
	    // Example: "/x/data.contacts" becomes "1/10/x/data.contacts". The segment numbers are the
	    // same ones `nGetFileType` reads, but no leading "/" is added.
	    sFilePath = String.format("1/%1$s%2$s", "10", sFilePath);
	    oFileInfo.setFileName("contacts");
	} else if (sExtension.equals("messages") || sExtension.equals("jsonmessages")) { // messages
	    sFilePath = String.format("1/%1$s%2$s", "30", sFilePath);
	    oFileInfo.setFileName("jsonmessages");
	} else if (sExtension.equals("calendars")) { // calendar
	    sFilePath = String.format("1/%1$s%2$s", "80", sFilePath);
	    oFileInfo.setFileName("calendars");
	} else if (sExtension.equals("calllog") || sExtension.equals("jsoncalllog")) { // calllog
	    sFilePath = String.format("1/%1$s%2$s", "20", sFilePath);
	    oFileInfo.setFileName("jsoncalllog");
	} else if (sExtension.equals("bookmarks")) { // bookmarks
	    sFilePath = String.format("1/%1$s%2$s", "35", sFilePath);
	    oFileInfo.setFileName("bookmarks");
	} else if (sExtension.equals("settings") || sExtension.equals("wallpaper")) {
	    sFilePath = String.format("1/%1$s%2$s", "37", sFilePath);
	    oFileInfo.setFileName("settings");
	} else {
	    // Returning null sends the caller down its ordinary-file branch.
	    return null; // not handled
	}

	// Synthetic entries start with size 0. The caller later overwrites it with the row's
	// FileLength.
	oFileInfo.setFileSize(0L);
	oFileInfo.setLastDateModified(lDateModified);
	oFileInfo.setFilePath(sFilePath);
	// The encoded form is computed from the rewritten path, so it differs from the row's own
	// FileNameBase64.
	oFileInfo.setFilePathBase64(GSUtilities.sEncodeBase64(sFilePath));

	return sFilePath;
   }
   
   /**
    * Linear search comparing file names with `equals`. In `oGetListOfFileInfoBasedOnDateFromDB`
    * this limits each exported kind to one entry.
    */
   private boolean isFileExist(ArrayList<FileInfo> list, FileInfo oFileInfo1) {
	boolean isExist = false;
	for (FileInfo fileInfo : list) {
	    if (fileInfo.getFileName().equals(oFileInfo1.getFileName())) {
		isExist = true;
		break;
	    }
	}
	return isExist;
   }

   /**
    * Retrieves transfer operation details of the day of the given time stamp
    * from database
    */
   public BackupOperation getOperationItems(long lTimeStamp, int iFileTypeIn, boolean bOnlyCamerImages, String deviceId) {
	
	// Gathers everything shown for one UTC day: uploaded and queued media, plus exported record
	// counts when all types are requested. Photo and video lists are sorted by
	// `FileInfo.DATE_ORDER`, and the counts are the list sizes.
	BackupOperation oBackupOperationOut = new BackupOperation(lTimeStamp, mContext);

	long lFrom = 0;
	long lTo = 0;
	
	DateTimeZone timeZone = DateTimeZone.UTC;
	// The timestamp is read as a UTC wall-clock time.
	LocalDateTime ld = new LocalDateTime(lTimeStamp, timeZone);
	// Cuts to UTC midnight while keeping the millisecond field, the same day computation as
	// `getSimpleForPathBackUp`.
	LocalDateTime lastValid = ld.withHourOfDay(0).withMinuteOfHour(0).withSecondOfMinute(0);
	new DateTime(lTimeStamp, DateTimeZone.UTC);
	try {
	    lastValid.toDateTime(timeZone);
	} catch (IllegalArgumentException e) {
	}

	DateTime d;
	// The `else` branch sets the start to that midnight.
	if (timeZone.isLocalDateTimeGap(lastValid)) {
	    // When midnight is a gap in the zone, the start is rebuilt from 00:01 of the previous day
	    // plus 90002000 ms.
	    long lAdjusted = new DateTime(lastValid.getYear(), lastValid.getMonthOfYear(), lastValid.getDayOfMonth() - 1, 0, 1).getMillis() + 90002000L;
	    d = new DateTime(lAdjusted, DateTimeZone.UTC);
	} else
	    d = lastValid.toDateTime(timeZone);

	DateTimeFormat.forPattern("dd-MMM-yyyy hh:mm:ss");
	// The day runs from `lFrom` to 23:59:59 of the same day, inclusive, matching BETWEEN in the
	// queries.
	lFrom = d.getMillis();
	lTo = d.withHourOfDay(23).withMinuteOfHour(59).withSecondOfMinute(59).getMillis();
	
	// getting upload process files 
	BackupOperation oWorkingRegistry = oGetDataFromTable(lTimeStamp, lFrom, lTo, TableType.UPLOADEDFILES, iFileTypeIn, bOnlyCamerImages, deviceId);
	// Uploaded files are added first and queued files after them.
	oBackupOperationOut.photos.addAll(oWorkingRegistry.photos);
	oBackupOperationOut.videos.addAll(oWorkingRegistry.videos);
	oBackupOperationOut.music.addAll(oWorkingRegistry.music);
	oBackupOperationOut.otherFiles.addAll(oWorkingRegistry.otherFiles);

	//getting upload queue  
	oWorkingRegistry = oGetDataFromTable(lTimeStamp, lFrom, lTo, TableType.STOREDB, iFileTypeIn, bOnlyCamerImages, deviceId);
	oBackupOperationOut.photos.addAll(oWorkingRegistry.photos);
	oBackupOperationOut.videos.addAll(oWorkingRegistry.videos);
	oBackupOperationOut.music.addAll(oWorkingRegistry.music);
	oBackupOperationOut.otherFiles.addAll(oWorkingRegistry.otherFiles);
	
	// The counts come from the merged lists, so they include both tables.
	oBackupOperationOut.photosCount = oBackupOperationOut.photos.size();
	oBackupOperationOut.videosCount = oBackupOperationOut.videos.size();
	oBackupOperationOut.musicCount = oBackupOperationOut.music.size();
	oBackupOperationOut.otherFilesCount = oBackupOperationOut.otherFiles.size();
	
	// Only photos and videos are re-sorted. Music and other files keep query order, uploaded rows
	// before queued ones.
	Collections.sort(oBackupOperationOut.photos, FileInfo.DATE_ORDER);
	Collections.sort(oBackupOperationOut.videos, FileInfo.DATE_ORDER);
	
	// Exported records are added only for a real timestamp and the all-types filter -99.
	if (lTimeStamp > 0 && iFileTypeIn == -99) {
	    Cursor cursorDeletedExport = null;
	    String sQueryDeletedExport = "";
	    // Bound as strings, so the TEXT timestamps are compared as text.
	    String[] selectionArgsExport = new String[] { lFrom + "", lTo + "" };
	    // Only live rows count: FILE_DELETED '1' is how `getValuesDataExported` stores a false
	    // `isDeleted()`.
	    sQueryDeletedExport = "TIME_STAMP BETWEEN ? AND ? And FILE_DELETED = '1' ";
	    cursorDeletedExport = _localDBConnection.query("DataExported", null, sQueryDeletedExport, selectionArgsExport, null, null, null);
	    cursorDeletedExport.moveToFirst();
	    int iCountExport = cursorDeletedExport.getCount();
	    // Each row overwrites its type's count, so the last row of a type wins. Message and
	    // call-log paths are appended, while contacts keep a single path.
	    for (int iCount = 0; iCount < iCountExport; iCount++) {
		int iFileType = cursorDeletedExport.getInt(cursorDeletedExport.getColumnIndex("FILE_TYPE"));
		// COUNT is TEXT, and `getInt` converts it.
		int iTotalCount = cursorDeletedExport.getInt(cursorDeletedExport.getColumnIndex("COUNT"));
		String sFilePath = cursorDeletedExport.getString(cursorDeletedExport.getColumnIndex("PATH"));
		if (iFileType == 3) { // contacts
		    oBackupOperationOut.contactsCount = iTotalCount;
		    oBackupOperationOut.contactsFilePath = sFilePath;
		} else if (iFileType == 2) { // messages
		    oBackupOperationOut.messagesCount = iTotalCount;
		    oBackupOperationOut.messagesFilePath.add(sFilePath);
		} else if (iFileType == 4) { // call logs
		    oBackupOperationOut.callLogsCount = iTotalCount;
		    oBackupOperationOut.callLogsFilePath.add(sFilePath);
		}
		cursorDeletedExport.moveToNext();
	    }
	    GSUtilities.closeRes(cursorDeletedExport);
	}
	return oBackupOperationOut;
   }

   /**
    * Queries one table for the day range and the filter, then sorts rows by FileType into photos
    * (4), videos (7), music (5) and other files. Types 0, 1, 2 and 10 are skipped. Any exception
    * ends the scan silently, keeping what was gathered.
    */
   private BackupOperation oGetDataFromTable(long lTimeStamp, long lFrom, long lTo, TableType oTableType, int iFileTypeIn, boolean bOnlyCamerImages, String deviceId) {
	BackupOperation oWorkingRegistry = new BackupOperation(lTimeStamp, mContext);
	Cursor cursorQueue = null;
	String sQuery = "";

	// -99 means every type and -100 highlighted only. With the camera flag, types 4 and 7 are
	// limited to camera items while other types pass.
	if (iFileTypeIn == -99)
	    if (bOnlyCamerImages)
		sQuery = "DateCreated BETWEEN ? AND ? and FileFlags in (0,5) and (IsCamera = 1 or FileType not in (4,7))";
	    else
		sQuery = "DateCreated BETWEEN ? AND ? and FileFlags in (0,5)";
	else if (iFileTypeIn == -100)
	    if (bOnlyCamerImages)
		sQuery = "DateCreated BETWEEN ? AND ? and FileFlags in (0,5) and (IsCamera = 1 or FileType not in (4,7)) and IsHighlited = 1";
	    else
		sQuery = "DateCreated BETWEEN ? AND ? and FileFlags in (0,5) and IsHighlited = 1";
	else if (bOnlyCamerImages)
	    sQuery = "DateCreated BETWEEN ? AND ? and FileFlags in (0,5) and FileType = " + iFileTypeIn + " and (IsCamera = 1 or FileType not in (4,7))";
	else
	    sQuery = "DateCreated BETWEEN ? AND ? and FileFlags in (0,5) and FileType = " + iFileTypeIn;

	// The device id is bound with LIKE, so it matches exactly unless it contains "%" or "_".
	boolean bHasDeviceId = !GSUtilities.isNullOrEmpty(deviceId);
	if (bHasDeviceId)
	    sQuery += " and DeviceId like ?";
	
	try {
	    // The argument count must match the placeholders: two for the date range, three when the
	    // device clause was appended.
	    String[] selectionArgs = bHasDeviceId ? new String[] { lFrom + "", lTo + "", deviceId } : new String[] { lFrom + "", lTo + "" };
	    // Null columns select every column, which the branches read by name.
	    cursorQueue = _localDBConnection.query(oTableType.getTableName(), null, sQuery, selectionArgs, null, null, null);
	    cursorQueue.moveToFirst();
	    int iCount = cursorQueue.getCount();
	    // Counted loop over `getCount` rows. Every path through the body, including the skip,
	    // advances the cursor once.
	    for (int iCounter = 0; iCounter < iCount; iCounter++) {
		// FileType is read as a number to choose the branch below.
		long fileType = cursorQueue.getLong(cursorQueue.getColumnIndex("FileType"));
		String sFilePathBase64 = cursorQueue.getString(cursorQueue.getColumnIndex("FileNameBase64"));
		long lLastModifiedDate = cursorQueue.getLong(cursorQueue.getColumnIndex("LastDateModified"));
		String sFilePath = cursorQueue.getString(cursorQueue.getColumnIndex("FileAbsolutePath"));
	    
		// The `File` gives the display name and, for queued rows, the existence check.
		File oFile = new File(sFilePath);
		
		// queued files missing on the device are skipped
		if (oTableType.equals(TableType.STOREDB) && !oFile.exists()) {
		    cursorQueue.moveToNext();
		    continue;
		}
		
		String sFileName = oFile.getName();
		long lFileLength = cursorQueue.getLong(cursorQueue.getColumnIndex("FileLength"));
		String sUploadId = cursorQueue.getString(cursorQueue.getColumnIndex("UploadID"));

		// Photos get both a small ("s") and a large ("l") thumbnail URL, built from the encoded
		// name, the modification date and the length.
		if (fileType == 4) { // photos
		    String sThumbUrl = GSUtilities.sGenerateThumbUrl(mContext, sFilePathBase64, lLastModifiedDate + "", lFileLength, "s");
		    FileInfo oItemFileInfo = new FileInfo(sFileName, sFilePath, sThumbUrl, lFileLength, lLastModifiedDate, sUploadId);
		    oItemFileInfo.setThumbLargeURL(GSUtilities.sGenerateThumbUrl(mContext, sFilePathBase64, lLastModifiedDate + "", lFileLength, "l"));	
		    oItemFileInfo.SetRemotePath(cursorQueue.getString(cursorQueue.getColumnIndex("FileNameBase64")));
		    // The table decides the displayed state: queued rows are `NotUploaded` and uploaded
		    // rows are `Uploaded`, whatever the stored FileFlags.
		    if (oTableType.equals(TableType.STOREDB))
			oItemFileInfo.setFileFlags(Enumeration.FileFlags.NotUploaded.ordinal());
		    else
			oItemFileInfo.setFileFlags(Enumeration.FileFlags.Uploaded.ordinal());
		    
		    boolean isHigh = cursorQueue.getInt(cursorQueue.getColumnIndex("IsHighlited")) == 1 ? true : false;
		    oItemFileInfo.setIsHighlited(isHigh);
		    oItemFileInfo.setDeviceId(cursorQueue.getString(cursorQueue.getColumnIndex("DeviceId")));
		    
		    oWorkingRegistry.photos.add(oItemFileInfo);
		} else if (fileType == 7) { // videos
		    FileInfo oItemFileInfo = new FileInfo(sFileName, sFilePath, null, lFileLength, lLastModifiedDate, sUploadId);
		    oItemFileInfo.SetRemotePath(cursorQueue.getString(cursorQueue.getColumnIndex("FileNameBase64")));
		    oItemFileInfo.SetMediaDuration(cursorQueue.getLong(cursorQueue.getColumnIndex("Duration")));
		    if (oTableType.equals(TableType.STOREDB))
			oItemFileInfo.setFileFlags(Enumeration.FileFlags.NotUploaded.ordinal());
		    else
			oItemFileInfo.setFileFlags(Enumeration.FileFlags.Uploaded.ordinal());
		    
		    boolean isHigh = cursorQueue.getInt(cursorQueue.getColumnIndex("IsHighlited")) == 1 ? true : false;
		    oItemFileInfo.setIsHighlited(isHigh);
		    oItemFileInfo.setDeviceId(cursorQueue.getString(cursorQueue.getColumnIndex("DeviceId")));

		    // Videos also get a transcode path and frames from the file cache utility, keyed by
		    // the local path.
		    oItemFileInfo.setVideoTranscodePath(mCacheUtility.getUriVideoTranscode(sFilePath).getPath());
		    oItemFileInfo.setVideoFrames(mCacheUtility.getFramesVideos(oItemFileInfo));
		    
		    oWorkingRegistry.videos.add(oItemFileInfo);
		} else if (fileType == 5) { // music
		    FileInfo oItemFileInfo = new FileInfo(sFileName, sFilePath, null, lFileLength, lLastModifiedDate, sUploadId);
		    oItemFileInfo.setPhysicalFilePath(cursorQueue.getString(cursorQueue.getColumnIndex("FileAbsolutePath")));
		    oItemFileInfo.SetMediaDuration(cursorQueue.getLong(cursorQueue.getColumnIndex("Duration")));
		    
		    oItemFileInfo.SetRemotePath(cursorQueue.getString(cursorQueue.getColumnIndex("FileNameBase64")));
		    if (oTableType.equals(TableType.STOREDB))
			oItemFileInfo.setFileFlags(Enumeration.FileFlags.NotUploaded.ordinal());
		    else
			oItemFileInfo.setFileFlags(Enumeration.FileFlags.Uploaded.ordinal());

		    boolean isHigh = cursorQueue.getInt(cursorQueue.getColumnIndex("IsHighlited")) == 1 ? true : false;
		    oItemFileInfo.setIsHighlited(isHigh);
		    oItemFileInfo.setDeviceId(cursorQueue.getString(cursorQueue.getColumnIndex("DeviceId")));

		    oWorkingRegistry.music.add(oItemFileInfo);
		} else if (fileType != 0 && fileType != 1 && fileType != 2 && fileType != 10) {
		    // `getG9FileFromTable` can return a partly filled object after a parse error. A null
		    // result would make the next line throw and end the scan.
		    G9File oItemFileInfo = getG9FileFromTable(cursorQueue);
		    if (oTableType.equals(TableType.STOREDB))
			oItemFileInfo.setFileFlags(Enumeration.FileFlags.NotUploaded.ordinal());
		    else
			oItemFileInfo.setFileFlags(Enumeration.FileFlags.Uploaded.ordinal());
		    oWorkingRegistry.otherFiles.add(oItemFileInfo);
		}
		cursorQueue.moveToNext();
	    }
	} catch (Exception oEx) {
	} finally {
	    GSUtilities.closeRes(cursorQueue);
	}

	return oWorkingRegistry;
   }

   /**
    * Retrieves the minimum date created of the uploaded and the queued files
    * 
    * @return - Calendar which represents the minimum time, preferring a non
    *         zero value
    */
   public Calendar getFirstOperationDateCloudGallery(int fileType) {
	// Earliest DateCreated across uploaded and queued files for the filter. A 0 from one table
	// means no data there, and the other table's value is used. Example: 0 and 500 give 500, 300
	// and 500 give 300. Both 0 gives a Calendar at epoch 0.
	Calendar calToReturn = null;
	long lMin = getMillisDateCreated("min", "uploadedfile", fileType);
	long lMinUploadStore = getMillisDateCreated("min", "uploadstore", fileType);
	calToReturn = Calendar.getInstance();

	// Zero is checked first, so an empty table never wins the minimum.
	if (lMin == 0)
	    calToReturn.setTimeInMillis(lMinUploadStore);
	else if (lMinUploadStore == 0)
	    calToReturn.setTimeInMillis(lMin);
	else if (lMin <= lMinUploadStore)
	    calToReturn.setTimeInMillis(lMin);
	else
	    calToReturn.setTimeInMillis(lMinUploadStore);

	return calToReturn;
   }

   /**
    * Retrieves the max date created of the uploaded and the queued files
    * 
    * @return - Calendar which represents the max time
    */
   public Calendar getLastOperationDateCloudGallery(int fileType) {
	// Latest DateCreated across uploaded and queued files, skipping a table that returned 0.
	// Example: 900 and 0 give 900, 700 and 900 give 900. Both empty gives epoch 0.
	Calendar calToReturn = Calendar.getInstance();
	long lMax = getMillisDateCreated("max", "uploadedfile", fileType);
	long lMaxUploadStore = getMillisDateCreated("max", "uploadstore", fileType);

	// Zero means no data, so the other table's value is used.
	if (lMax == 0)
	    calToReturn.setTimeInMillis(lMaxUploadStore);
	else if (lMaxUploadStore == 0)
	    calToReturn.setTimeInMillis(lMax);
	else if (lMax >= lMaxUploadStore)
	    calToReturn.setTimeInMillis(lMax);
	else
	    calToReturn.setTimeInMillis(lMaxUploadStore);

	return calToReturn;
   }

   /**
    * Gets date created given table name and aggregate function (min or max)
    * for photos and videos
    */
   public long getMillisDateCreated(String sType, String sTable) {
	// -99 limits the query to FileType 4 and 7.
	return getMillisDateCreated(sType, sTable, -99);
   }

   /**
    * Gets date created given table name, aggregate function (min or max) and
    * file type
    * 
    * @return the date in milliseconds, or 0 if none found
    */
   public long getMillisDateCreated(String sType, String sTable, int fileType) {
	// Runs `sType(DateCreated)` on one table for rows with a positive DateCreated below the upper
	// timeline bound and FileFlags 0 or 5. `sType` and `sTable` are pasted into the SQL, so they
	// must be an aggregate name such as "min" or "max" and a table name. Returns 0 when nothing
	// matches or on error.
	Cursor cursor = null;
	long lreturnValue = 0;
	try {
	    // There is no lower timeline bound here, unlike `getFirstOperationDate`.
	    String sQuery = "SELECT " + sType + " (DateCreated) FROM " + sTable + " where DateCreated > 0 and ";
	    // -99: photos and videos. -100: highlighted. -101: camera photos and videos. Any other
	    // value: that exact type.
	    if (fileType == -99) {
		sQuery += " FileFlags in (0,5) and FileType in(4,7) ";
	    } else if (fileType == -100) {
		sQuery += " FileFlags in (0,5) and IsHighlited = 1 ";
	    } else if (fileType == -101) {
		sQuery += " FileFlags in (0,5) and IsCamera = 1 and FileType in(4,7) ";
	    } else {
		sQuery += " FileFlags in (0,5) and FileType = " + fileType + " ";
	    }
	    // The upper bound is strict.
	    sQuery += " and DateCreated <" + lMaxDateForTimeLine;
	    cursor = _localDBConnection.rawQuery(sQuery, null);
	    cursor.moveToFirst();
	    // An aggregate over no rows yields NULL, which `getLong` reads as 0.
	    long lTempDate = cursor.getLong(0);
	    // The result is never negative because of the DateCreated > 0 filter, so this keeps every
	    // value returned.
	    if (lTempDate >= 0)
		lreturnValue = lTempDate;
	} catch (Exception e) {
	} finally {
	    GSUtilities.closeRes(cursor);
	}
	return lreturnValue;
   }

   /**
    * Retrieves the min date created from the cloud storage and the queue
    * 
    * @param fileType
    *            - the file type, -99 for all types or -100 for highlighted
    *            files
    * @return - Calendar which represents the min time from the cloud storage
    *         and the queue, or null on error
    */
   public Calendar getFirstOperationDate(int fileType) {
	// Earliest activity across uploaded files, queued files and, for -99, live exported records.
	// Zeros are ignored. Returns a Calendar at epoch 0 when nothing qualifies, and null if a query
	// throws.
	Calendar calReturnDate = null;
	Cursor cursorQueue = null, cursorProcess = null, cursorExported = null;

	try {
	    ArrayList<Long> alDates = new ArrayList<Long>();
	    String sQuery = "";
	    // Uploaded rows must lie strictly inside both timeline bounds and have FileFlags 0 or 5.
	    if (fileType == -99) {
		sQuery = "SELECT min(DateCreated) FROM uploadedfile where DateCreated > 0 and FileFlags in (0,5) and DateCreated >" + lMinimumDateForTimeLine
			+ " and DateCreated <" + lMaxDateForTimeLine;
	    } else if (fileType == -100) {
		sQuery = "SELECT min(DateCreated) FROM uploadedfile where DateCreated > 0 and FileFlags in (0,5) and IsHighlited = 1  and DateCreated >"
			+ lMinimumDateForTimeLine + " and DateCreated <" + lMaxDateForTimeLine;
	    } else {
		sQuery = "SELECT min(DateCreated) FROM uploadedfile where DateCreated > 0 and FileFlags in (0,5) and  FileType = " + fileType + " and DateCreated >"
			+ lMinimumDateForTimeLine + " and DateCreated <" + lMaxDateForTimeLine;
	    }
	    cursorProcess = _localDBConnection.rawQuery(sQuery, null);

	    cursorProcess.moveToFirst();
	    // An empty table gives NULL, read as 0 and not added.
	    long lTempDate = cursorProcess.getLong(0);
	    if (lTempDate > 0)
		alDates.add(lTempDate);

	    // The queued-table queries have no FileFlags condition.
	    if (fileType == -99) {
		sQuery = "SELECT min(DateCreated) FROM uploadstore where DateCreated > 0 and DateCreated >" + lMinimumDateForTimeLine + " and DateCreated <" + lMaxDateForTimeLine;
	    } else if (fileType == -100) {
		sQuery = "SELECT min(DateCreated) FROM uploadstore where DateCreated > 0 and IsHighlited = 1 and DateCreated >" + lMinimumDateForTimeLine + " and DateCreated <"
			+ lMaxDateForTimeLine;
	    } else {
		sQuery = "SELECT min(DateCreated) FROM uploadstore where DateCreated > 0 and FileType = " + fileType + " and DateCreated >" + lMinimumDateForTimeLine
			+ " and DateCreated <" + lMaxDateForTimeLine;
	    }

	    cursorQueue = _localDBConnection.rawQuery(sQuery, null);

	    cursorQueue.moveToFirst();
	    lTempDate = cursorQueue.getLong(0);
	    if (lTempDate > 0)
		alDates.add(lTempDate);

	    // Exported records take part only for the all-types filter.
	    if (fileType == -99) {
		// Casting to INTEGER makes min() compare numbers instead of text. These rows get no
		// timeline bounds.
		sQuery = "SELECT min(  CAST(TIME_STAMP AS INTEGER)  ) FROM DataExported where  TIME_STAMP  > 0  And FILE_DELETED = '1' ";

		cursorExported = _localDBConnection.rawQuery(sQuery, null);

		cursorExported.moveToFirst();
		lTempDate = cursorExported.getLong(0);
		if (lTempDate > 0)
		    alDates.add(lTempDate);
	    }

	    // Stays 0 when no source had data, which gives a Calendar at the epoch.
	    long lMinDate = 0;
	    if (alDates.size() > 0) {
		Collections.sort(alDates);
		lMinDate = alDates.get(0);
	    }
	    // Created only after every query succeeded, so an exception leaves the result null.
	    calReturnDate = Calendar.getInstance();
	    calReturnDate.setTimeInMillis(lMinDate);
	} catch (Exception ex) {
	    mLog.Log("DataBaseHandler::isFileExistInDeleteTable:: " + mUtility.getErrorMessage(getClass(), ex));
	} finally {
	    GSUtilities.closeRes(cursorQueue);
	    GSUtilities.closeRes(cursorProcess);
	    GSUtilities.closeRes(cursorExported);
	}
	return calReturnDate;
   }

	/**
	 * Latest activity across uploaded files, queued files and, for -99, live exported records.
	 * Returns epoch 0 when nothing qualifies and null if a query throws.
	 */
	public Calendar getLastOperationDate(int nSyncType) {

		Calendar lastOperationDate = null;
		Cursor uploadedfileCur = null, dataExportCursor = null, cursor = null;
		try {
			ArrayList<Long> dateList = new ArrayList<Long>();
			String uploadedFileSQL = "";
			// Upper bound in SQL. The lower bound is checked in Java below.
			if (nSyncType == -99)
				uploadedFileSQL = "SELECT max(DateCreated) FROM uploadedfile where DateCreated > 0 and FileFlags in (0,5) and DateCreated <"
						+ lMaxDateForTimeLine;
			else if (nSyncType == -100)
				uploadedFileSQL = "SELECT max(DateCreated) FROM uploadedfile where DateCreated > 0 and FileFlags in (0,5) and IsHighlited = 1 and DateCreated <"
						+ lMaxDateForTimeLine;
			else
				uploadedFileSQL = "SELECT max(DateCreated) FROM uploadedfile where DateCreated > 0 and FileFlags in (0,5) and FileType = "
						+ nSyncType + " and DateCreated <"
						+ lMaxDateForTimeLine;
			uploadedfileCur = _localDBConnection
					.rawQuery(uploadedFileSQL, null);
			uploadedfileCur.moveToFirst();
			long uploadedLong = uploadedfileCur.getLong(0);
			// Values at or below the lower bound are ignored.
			if (uploadedLong > 0 && uploadedLong > lMinimumDateForTimeLine)
				dateList.add(uploadedLong);
			String uploadstoreSQL = "";
			// For -99 and -100, queued rows are not filtered by FileFlags; a specific type is.
			if (nSyncType == -99)
				uploadstoreSQL = "SELECT max(DateCreated) FROM uploadstore where DateCreated > 0 and DateCreated <"
						+ lMaxDateForTimeLine;
			else if (nSyncType == -100)
				uploadstoreSQL = "SELECT max(DateCreated) FROM uploadstore where DateCreated > 0 and IsHighlited = 1 and DateCreated <"
						+ lMaxDateForTimeLine;
			else
				uploadstoreSQL = "SELECT max(DateCreated) FROM uploadstore where DateCreated > 0 and FileFlags in (0,5) and FileType = "
						+ nSyncType + " and DateCreated <"
						+ lMaxDateForTimeLine;
			cursor = _localDBConnection.rawQuery(uploadstoreSQL, null);
			cursor.moveToFirst();
			long uploadStoreLong = cursor.getLong(0);
			// Same lower-bound check for queued files.
			if (uploadStoreLong > 0
					&& uploadStoreLong > lMinimumDateForTimeLine)
				dateList.add(uploadStoreLong);

			// Exported records count only for the all-types filter, with the cast giving a numeric
			// max.
			if (nSyncType == -99) {
				dataExportCursor = _localDBConnection
						.rawQuery(
								"SELECT max(  CAST(TIME_STAMP AS INTEGER)  ) FROM DataExported where  TIME_STAMP  > 0 And FILE_DELETED = '1' ",
								null);
				dataExportCursor.moveToFirst();
				long dataExportLong = dataExportCursor.getLong(0);
				if (dataExportLong > 0)
					dateList.add(dataExportLong);
			}

			// Sorted descending, so the first element is the latest date.
			Collections.sort(dateList, Collections.reverseOrder());
			long operationDateLong = 0;
			if (dateList.size() > 0)
				operationDateLong = dateList.get(0);

			lastOperationDate = Calendar.getInstance();
			lastOperationDate.setTimeInMillis(operationDateLong);
			return lastOperationDate;
		} catch (Exception ex) {
			mLog.Log("DataBaseHandler::isFileExistInDeleteTable:: "
					+ mUtility.getErrorMessage(this.getClass(), ex));
			// Only reachable with the Calendar unset, so the error path returns null.
			if (lastOperationDate != null)
				return lastOperationDate;
			else
				return null;
		} finally {
			GSUtilities.closeRes(uploadedfileCur);
			GSUtilities.closeRes(dataExportCursor);
			GSUtilities.closeRes(cursor);
		}

	}

	/**
	 * Returns queued absolute paths of one type, smallest FileLength first. `iUploadLimit` -99
	 * means no limit; otherwise at most that many, so type 4 with limit 2 gives the two smallest
	 * photos. Errors leave the list empty or partial.
	 */
	public List<String> getPendingFilesPathForStatus(int iFileType,
			int iUploadLimit) {
		List<String> lstFilePathForUpload = new ArrayList<String>();
		Cursor cursor = null;
		String SQL = "";

		try {
			// FileLength is cast to an integer for the sort, because as text "900" would sort
			// after "1000".
			if (iUploadLimit == -99)
				SQL = "SELECT  FileAbsolutePath FROM uploadstore WHERE FileType  =  "
						+ iFileType + " order by cast (FileLength as integer )  asc ";
			else
				SQL = "SELECT  FileAbsolutePath FROM uploadstore WHERE FileType  =  "
						+ iFileType + " order by cast (FileLength as integer )  asc  limit(" + iUploadLimit + ")";

			// Both variables are Java ints, so pasting them into the SQL text is safe.
			cursor = _localDBConnection.rawQuery(SQL, null);

			if (cursor.moveToFirst()) {
				do {
					String fileName = "";
					try {
						int columnIndexFilePath = cursor.getColumnIndex("FileAbsolutePath");
						fileName = cursor.getString(columnIndexFilePath);
						lstFilePathForUpload.add(fileName);
					} catch (Exception e) {
						mLog.Log("DataBaseHandler::getPendingFilesPathForStatus:: Ex:"
								+ e.getMessage());
						mLog.Log("DataBaseHandler::FileName::" + fileName);
					}
				} while (cursor.moveToNext());
			}
		} catch (SQLiteDatabaseCorruptException e) {

		} catch (Exception e) {
			mLog.Log("DataBaseHandler::getPendingFilesPathForStatus:: Ex:"
					+ e.getMessage());
		} finally {
			mLog.Log("DataBaseHandler::getPendingFilesPathForStatus:: END");
			GSUtilities.closeRes(cursor);
		}

		return lstFilePathForUpload;
	}

	/**
	 * Lists the FileType values present in uploaded files. `count(FileAbsolutePath)` skips NULL
	 * paths, so a type whose rows all lack a path is left out.
	 */
	public List<Integer> getFileTypesinDB() {

		List<Integer> lstFileType = new ArrayList<Integer>();
		Cursor cursor = null;
		int fileType;

		try {
			// One result row per distinct FileType.
			cursor = _localDBConnection
					.rawQuery(
							"select count(FileAbsolutePath) as Counter , Filetype from uploadedfile  group by FileType",
							null);

			int iCounter = cursor.getColumnIndex("Counter");
			int iFileType = cursor.getColumnIndex("FileType");

			if (cursor.moveToFirst()) {
				do {

					fileType = cursor.getInt(iFileType);

					int CounterValue = cursor.getInt(iCounter);
					if (CounterValue > 0)
						lstFileType.add(fileType);

				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			mLog.Log("DataBaseHandler::getFileTypesinDB:: " + e.getMessage());
		} finally {
			mLog.Log("DataBaseHandler::getFileTypesinDB:: END");
			GSUtilities.closeRes(cursor);
		}

		return lstFileType;
	}

	/**
	 * Maps each queued FileType to its number of rows with a non-NULL path. Returns an empty map
	 * on error.
	 */
	public HashMap<Integer, Integer> getPendingFilesCount() {
		Cursor cursor = null;
		HashMap<Integer, Integer> tmpFileTypes = new HashMap<Integer, Integer>();
		try {
			// GROUP BY returns one row per type, so each key is put once.
			cursor = _localDBConnection
					.rawQuery(
							"select count(FileAbsolutePath) as Counter , Filetype from uploadstore  group by FileType",
							null);

			int iCounter = cursor.getColumnIndex("Counter");
			int iFileType = cursor.getColumnIndex("FileType");

			if (cursor.moveToFirst()) {
				do {
					Integer fileType = cursor.getInt(iFileType);
					Integer counter = cursor.getInt(iCounter);
					// Boxed values as keys; a repeated key would replace the earlier one.
					tmpFileTypes.put(fileType, counter);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			mLog.Log("DataBaseHandler::getgetPendingFilesCount:: "
					+ e.getMessage());
		} finally {
			mLog.Log("DataBaseHandler::getPendingFilesPathForStatus:: END");
			GSUtilities.closeRes(cursor);
		}

		return tmpFileTypes;
	}

	/**
	 * Same per-type count as `getPendingFilesCount`, taken over uploaded files.
	 */
	public HashMap<Integer, Integer> getUploadedFilesCount() {
		HashMap<Integer, Integer> lstFileType = new HashMap<Integer, Integer>();
		Cursor cursor = null;
		try {
			cursor = _localDBConnection
					.rawQuery(
							"select count(FileAbsolutePath) as Counter , Filetype from uploadedfile  group by FileType",
							null);

			int iCounter = cursor.getColumnIndex("Counter");
			int iFileType = cursor.getColumnIndex("FileType");

			if (cursor.moveToFirst()) {
				do {
					Integer fileType = cursor.getInt(iFileType);
					Integer iCounterVlue = cursor.getInt(iCounter);
					lstFileType.put(fileType, iCounterVlue);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			mLog.Log("DataBaseHandler::getUploadedFilesCount:: "
					+ e.getMessage());
		} finally {
			mLog.Log("DataBaseHandler::getUploadedFilesCount:: END");
			GSUtilities.closeRes(cursor);
		}

		return lstFileType;
	}

	/**
	 * Returns the text after the last "/", the file name of a database path: "/a/b/db2" gives
	 * "db2". A string with no "/" is returned whole.
	 */
	private String ParseDBName(String _url) {
		return _url.substring(_url.lastIndexOf('/') + 1);
	}

	/**
	 * Sets IsHighlited on the row for a file. The table is uploadstore when the file's flag is
	 * `NotUploaded` and uploadedfile otherwise. The row is found by re-encoding the decoded path
	 * cut before its second-to-last "*".
	 */
	public void vUpdateHighlitedFile(FileInfo fileInfo, int iHighlited) {

		try {
			// The base64 path is expected to decode to text with at least two "*" separators after
			// the path.
			String decodeFileName = GSUtilities.sDecodeBase64(fileInfo
					.getFilePathBase64());
			// Example: "a/b.jpg*123*456" is cut to "a/b.jpg". With fewer than two "*" the index is
			// -1, `substring` throws, and the error is only logged.
			String sFileName = decodeFileName.substring(
					0,
					decodeFileName
							.lastIndexOf("*",
									decodeFileName.lastIndexOf("*") - 1));
			// Stored names carry a leading slash, so one is added before encoding.
			String filePathCUR = "/" + sFileName;

			// Chooses the table from the flag set by the timeline readers: `NotUploaded` means
			// queued.
			boolean isUploadstore = true;
			if (fileInfo.getFileFlags() == Enumeration.FileFlags.NotUploaded
					.ordinal()) {
				isUploadstore = true;
			} else {
				isUploadstore = false;
			}

			ContentValues contentvalues = new ContentValues();
			contentvalues.put("IsHighlited", iHighlited);
			// Encoded with `sEncBase64` to rebuild the stored FileNameBase64 for the match.
			_localDBConnection.update((isUploadstore) ? "uploadstore"
					: "uploadedfile", contentvalues, "FileNameBase64=?",
					new String[] { GSUtilities.sEncBase64(filePathCUR) });

		} catch (Exception e) {

			mLog.Log("DataBaseHandler::nUpdateDeletedFile:: Ex:"
					+ e.getMessage());
		}
	}

	/**
	 * Returns a file's highlight flag, looking in uploadstore first and then in uploadedfile,
	 * using the same name rebuilt from the "*"-separated path as `vUpdateHighlitedFile`. Folders,
	 * missing rows and errors all give false.
	 */
	public boolean vIsFileHighlited(FileInfo fileInfo) {
		try {
			// Folders are never highlighted and are not looked up.
			if (!fileInfo.isFolder()) {
				String decodeFileName = GSUtilities.sDecodeBase64(fileInfo
						.getFilePathBase64());
				// Same cut before the second-to-last "*" as `vUpdateHighlitedFile`, so both
				// methods address the same row.
				String sFileName = decodeFileName.substring(
						0,
						decodeFileName.lastIndexOf("*", decodeFileName
								.lastIndexOf("*") - 1));
				String filePathCUR = "/" + sFileName;
				// A queued row wins: if it exists, its value is returned without checking uploaded
				// files.
				Cursor cursor = _localDBConnection.query("uploadstore",
						new String[] { "IsHighlited" }, "FileNameBase64=?",
						new String[] { GSUtilities.sEncBase64(filePathCUR) },
						null, null, null);
				if (cursor != null && cursor.moveToFirst()) {
					boolean result = cursor.getInt(cursor
							.getColumnIndex("IsHighlited")) == 1;
					cursor.close();
					return result;
				}
				GSUtilities.closeRes(cursor);
				// Checked only when no queued row exists for the name.
				cursor = _localDBConnection.query("uploadedfile",
						new String[] { "IsHighlited" }, "FileNameBase64=?",
						new String[] { GSUtilities.sEncBase64(filePathCUR) },
						null, null, null);
				if (cursor != null && cursor.moveToFirst()) {
					boolean result = cursor.getInt(cursor
							.getColumnIndex("IsHighlited")) == 1;
					cursor.close();
					return result;
				}
				GSUtilities.closeRes(cursor);
			}
		} catch (Exception e) {

			mLog.Log("DataBaseHandler::nUpdateDeletedFile:: vIsFileHighlited Ex:"
					+ e.getMessage());
		}
		return false;
	}

	public BackupOperation getOperationItemsForTimeLine(long operationId,
			long lFrom, long lTo, int filter, boolean bSearchPhotoSync,
			int sortMode, int startIndex, int count, String searchTxt) {
		// Gathers a timeline page for a caller-supplied range. Arguments are passed by position to
		// `oGetDataFromTableForTimeLine`: `sortMode`, `startIndex` and `count` become its photo,
		// music and video caps, and `searchTxt` becomes its device id. Exported record counts are
		// added for filter -99.
		BackupOperation operationItems = new BackupOperation(operationId,
				mContext);

		// get data from uploadedFiles
		BackupOperation tmp = oGetDataFromTableForTimeLine(operationId, lFrom,
				lTo, DataBaseHandler.TableType.UPLOADEDFILES, filter,
				bSearchPhotoSync, sortMode, startIndex, count, searchTxt);
		// Caps apply per table, so uploaded plus queued items can reach twice each cap. For
		// example, `sortMode` 10 allows up to 20 photos in total.
		operationItems.photos.addAll(tmp.photos);
		operationItems.videos.addAll(tmp.videos);
		operationItems.music.addAll(tmp.music);
		operationItems.otherFiles.addAll(tmp.otherFiles);

		// get data from storeFiles
		tmp = oGetDataFromTableForTimeLine(operationId, lFrom, lTo,
				DataBaseHandler.TableType.STOREDB, filter, bSearchPhotoSync,
				sortMode, startIndex, count, searchTxt);
		operationItems.photos.addAll(tmp.photos);
		operationItems.videos.addAll(tmp.videos);
		operationItems.music.addAll(tmp.music);
		operationItems.otherFiles.addAll(tmp.otherFiles);

		// Recounter

		operationItems.photosCount = operationItems.photos.size();
		operationItems.videosCount = operationItems.videos.size();
		operationItems.musicCount = operationItems.music.size();
		operationItems.otherFilesCount = operationItems.otherFiles.size();

		// Only photos and videos are re-sorted after the merge.
		Collections.sort(operationItems.photos, FileInfo.DATE_ORDER);
		Collections.sort(operationItems.videos, FileInfo.DATE_ORDER);

		// get exported contacts, messages and call logs from database
		if (operationId > 0 && filter == -99) {

			// The range and the live flag are all bound as strings and compared as text.
			Cursor cursor = _localDBConnection
					.query("DataExported",
							null,
							"TIME_STAMP BETWEEN ? AND ? And FILE_DELETED=?",
							new String[] { "" + lFrom, "" + lTo, "1" }, null,
							null, null);
			cursor.moveToFirst();
			int iFileType, iCount, iPath;
			String sFilePath;
			// Per type the last row wins for the count. Message and call-log paths accumulate,
			// while contacts keep the last path.
			for (int i = 0; i < cursor.getCount(); i++) {
				iFileType = cursor.getInt(cursor.getColumnIndex("FILE_TYPE"));
				iCount = cursor.getInt(cursor.getColumnIndex("COUNT"));
				iPath = cursor.getColumnIndex("PATH");
				sFilePath = cursor.getString(iPath);

				if (iFileType == 3) {
					operationItems.contactsCount = iCount;
					operationItems.contactsFilePath = sFilePath;
				} else if (iFileType == 2) {
					operationItems.messagesCount = iCount;
					operationItems.messagesFilePath.add(sFilePath);
				} else if (iFileType == 4) {
					operationItems.callLogsCount = iCount;
					operationItems.callLogsFilePath.add(sFilePath);
				}

				cursor.moveToNext();
			}
			GSUtilities.closeRes(cursor);

		}

		return operationItems;
	}

	/**
	 * Counts items per FileType in a DateCreated range, over uploaded files and then queued files,
	 * with their counts added together. Example: uploaded {4: 3} and queued {4: 2, 7: 1} give {4:
	 * 5, 7: 1}. Errors in one table leave the other table's counts.
	 */
	public HashMap<Integer, Integer> getFilesTypesCountsForTimeLine(long lFrom,
			long lTo, int filter, boolean bSearchPhotoSync) {
		HashMap<Integer, Integer> tmpFileTypes = new HashMap<Integer, Integer>();
		Cursor cursor = null;
		try {
			String sSQL = "";
			// Filters follow the timeline convention: -99 all types, -100 highlighted, anything
			// else one type. The camera flag limits types 4 and 7.
			if (filter == -99) {
				if (bSearchPhotoSync) {
					sSQL = "select count(FileAbsolutePath) as Counter , Filetype from uploadedfile where "
							+ "Datecreated between "
							+ lFrom
							+ " "
							+ "and "
							+ lTo
							+ " "
							+ "and FileFlags in (0,5) and (IsCamera = 1 or FileType not in (4,7))"
							+ " group by FileType";
				} else {
					sSQL = "select count(FileAbsolutePath) as Counter , Filetype from uploadedfile where "
							+ "Datecreated between "
							+ lFrom
							+ " "
							+ "and "
							+ lTo
							+ " "
							+ "and FileFlags in (0,5)" + " group by FileType";
				}
			} else if (filter == -100) {
				if (bSearchPhotoSync) {
					sSQL = "select count(FileAbsolutePath) as Counter , Filetype from uploadedfile where "
							+ "Datecreated between "
							+ lFrom
							+ " "
							+ "and "
							+ lTo
							+ " "
							+ "and FileFlags in (0,5) and (IsCamera = 1 or FileType not in (4,7))"
							+ " and IsHighlited = 1" + " group by FileType";
				} else {
					sSQL = "select count(FileAbsolutePath) as Counter , Filetype from uploadedfile where "
							+ "Datecreated between "
							+ lFrom
							+ " "
							+ "and "
							+ lTo
							+ " "
							+ "and FileFlags in (0,5) and IsHighlited = 1"
							+ " group by FileType";
				}

			} else {
				if (bSearchPhotoSync) {
					sSQL = "select count(FileAbsolutePath) as Counter , Filetype from uploadedfile where "
							+ "Datecreated between "
							+ lFrom
							+ " "
							+ "and "
							+ lTo
							+ " "
							+ "and FileFlags in (0,5) and FileType = "
							+ filter
							+ " and (IsCamera = 1 or FileType not in (4,7))"
							+ " group by FileType";
				} else {
					sSQL = "select count(FileAbsolutePath) as Counter , Filetype from uploadedfile where "
							+ "Datecreated between "
							+ lFrom
							+ " "
							+ "and "
							+ lTo
							+ " "
							+ "and FileFlags in (0,5) and FileType = "
							+ filter + " group by FileType";
				}
			}

			// The range values are Java longs pasted into the SQL, so the comparison is numeric.
			cursor = _localDBConnection.rawQuery(sSQL, null);

			int iCounter = cursor.getColumnIndex("Counter");
			int iFileType = cursor.getColumnIndex("FileType");

			// Walks the rows with `moveToNext` and `isAfterLast`, reading each group once.
			if (cursor.moveToFirst()) {
				do {
					int fileType = cursor.getInt(iFileType);
					int counterValue = cursor.getInt(iCounter);
					tmpFileTypes.put(fileType, counterValue);
					cursor.moveToNext();
				} while (!cursor.isAfterLast());
			}
		} catch (Exception e) {
			mLog.Log("DataBaseHandler::getgetPendingFilesCount:: "
					+ e.getMessage());
		} finally {
			mLog.Log("DataBaseHandler::getPendingFilesPathForStatus:: END");
			GSUtilities.closeRes(cursor);
		}
		// Reset so the second block's `finally` never closes the first cursor twice.
		cursor = null;
		// The queued table uses the same filters, including FileFlags.
		try {
			String sSQL = "";
			if (filter == -99) {
				if (bSearchPhotoSync) {
					sSQL = "select count(FileAbsolutePath) as Counter , Filetype from uploadstore where "
							+ "Datecreated between "
							+ lFrom
							+ " "
							+ "and "
							+ lTo
							+ " "
							+ "and FileFlags in (0,5) "
							+ " and (IsCamera = 1 or FileType not in (4,7))"
							+ " group by FileType";
				} else {
					sSQL = "select count(FileAbsolutePath) as Counter , Filetype from uploadstore where "
							+ "Datecreated between "
							+ lFrom
							+ " "
							+ "and "
							+ lTo
							+ " "
							+ "and FileFlags in (0,5)" + " group by FileType";
				}

			} else if (filter == -100) {
				if (bSearchPhotoSync) {
					sSQL = "select count(FileAbsolutePath) as Counter , Filetype from uploadstore where "
							+ "Datecreated between "
							+ lFrom
							+ " "
							+ "and "
							+ lTo
							+ " "
							+ "and FileFlags in (0,5) and (IsCamera = 1 or FileType not in (4,7))"
							+ " and IsHighlited = 1" + " group by FileType";
				} else {
					sSQL = "select count(FileAbsolutePath) as Counter , Filetype from uploadstore where "
							+ "Datecreated between "
							+ lFrom
							+ " "
							+ "and "
							+ lTo
							+ " "
							+ "and FileFlags in (0,5) and IsHighlited = 1"
							+ " group by FileType";
				}
			} else {
				if (bSearchPhotoSync) {
					sSQL = "select count(FileAbsolutePath) as Counter , Filetype from uploadstore where "
							+ "Datecreated between "
							+ lFrom
							+ " "
							+ "and "
							+ lTo
							+ " "
							+ "and FileFlags in (0,5) and FileType = "
							+ filter
							+ " and (IsCamera = 1 or FileType not in (4,7))"
							+ " group by FileType";
				} else {
					sSQL = "select count(FileAbsolutePath) as Counter , Filetype from uploadstore where "
							+ "Datecreated between "
							+ lFrom
							+ " "
							+ "and "
							+ lTo
							+ " "
							+ "and FileFlags in (0,5) and FileType = "
							+ filter + " group by FileType";
				}
			}
			// The queued counts are added to any count already gathered for the type.
			cursor = _localDBConnection.rawQuery(sSQL, null);
			int iCounter = cursor.getColumnIndex("Counter");
			int iFileType = cursor.getColumnIndex("FileType");
			if (cursor.moveToFirst()) {
				do {
					int fileType = cursor.getInt(iFileType);
					int counterValue = cursor.getInt(iCounter);
					// Existing keys are summed and new keys are inserted, so types present only in
					// the queue still appear.
					if (tmpFileTypes.containsKey(fileType)) {
						int oldCount = tmpFileTypes.get(fileType);
						int newCount = oldCount + counterValue;
						tmpFileTypes.remove(fileType);
						tmpFileTypes.put(fileType, newCount);
					} else {
						tmpFileTypes.put(fileType, counterValue);
					}
					cursor.moveToNext();
				} while (!cursor.isAfterLast());
			}

		} catch (Exception e) {
			mLog.Log("DataBaseHandler::getgetPendingFilesCount:: "
					+ e.getMessage());
		} finally {
			mLog.Log("DataBaseHandler::getPendingFilesPathForStatus:: END");
			GSUtilities.closeRes(cursor);
		}

		return tmpFileTypes;
	}

    public DataBaseHandler openDBConnection()
    {
        // Points this instance at one of the two shared static connections and returns this for
        // chaining. The static lock keeps concurrent callers from each opening their own.
        // Exceptions are logged and leave `_localDBConnection` unchanged.
        synchronized (oLockObject)
        {

            try
            {
                Log.d("DataBaseHadler", "openDBConnection ... START_SCANNER");
                // The default name always uses the primary connection; every other name uses the
                // secondary slot.
                if (mDBName.equals("AOSBOX_DB"))
                {

                    // The primary connection is opened only once per process and then reused by
                    // every instance.
                    if (_localPrimaryDBConnection == null)
                    {
                        Log.d("DataBaseHadler", "openDBConnection ... _localPrimaryDBConnection == NULL");
                        // `getWritableDatabase` may run `onConfigure`, `onCreate` or `onUpgrade`
                        // on the first open.
                        _localPrimaryDBConnection = getWritableDatabase();
                        Log.d("DataBaseHadler", "openDBConnection ... sucess Get DB object ... ");
                    }
                    // The instance field now points at the shared primary connection.
                    _localDBConnection = _localPrimaryDBConnection;
                    Log.d("DataBaseHadler", "openDBConnection ... sucess Get DB object ... " + _localDBConnection.getPath());
                }
                else
                {
                    // reopen the secondary connection when it points to another database or was marked modified
                    if (_localSecondaryDBConnection == null || !ParseDBName(_localSecondaryDBConnection.getPath()).equals(mDBName) || isSecondaryDBModified)
                    {
                        // The secondary connection is rebuilt when it belongs to another database
                        // name or the modified flag was raised.
                        _localSecondaryDBConnection = getWritableDatabase();
                        isSecondaryDBModified = false;
                    }
                    // This instance now uses the shared secondary connection.
                    _localDBConnection = _localSecondaryDBConnection;
                }

                Log.d("DataBaseHadler", "openDBConnection ... EXIT TWO CONDITIONS ");

            }
            catch (Exception ex)
            {
                // On failure the instance keeps whatever connection it had before, possibly null.
                Log.d("DataBaseHadler", "openDBConnection ... Exception : " + ex.getMessage());
                mLog.Log("DataBaseHandler::openDBConnection:: Ex:" + ex.getMessage());
            }
            Log.d("DataBaseHadler", "openDBConnection ... END");
            // Returned even after a failure, so callers cannot tell success from the return value.
            return this;
        }
    }

    public void vCloseDBConnection()
    {
    }

    /**
     * Closes and forgets both shared connections and clears the modified flag. Instances keep
     * their own reference to the closed object until they call `openDBConnection` again.
     */
    public static void forceCloseDBConnections()
    {
        isSecondaryDBModified = false;
        GSUtilities.closeRes(_localPrimaryDBConnection);
        GSUtilities.closeRes(_localSecondaryDBConnection);

        // Nulling the statics makes the next `openDBConnection` open fresh connections.
        _localPrimaryDBConnection = null;
        _localSecondaryDBConnection = null;
    }

    /**
     * Builds a parameterised INSERT with one "?" per column. For columns ["A", "B"] and table t it
     * gives "INSERT INTO t (A ,B) VALUES(  ? , ?)". The column array must be non-empty, because
     * the trimming assumes at least one entry.
     */
    public static String createInsert(String tablename, String[] colowns)
    {
        StringBuilder sb = new StringBuilder();
        sb.append("INSERT INTO ");
        sb.append(tablename);
        sb.append(" (");
        for (String item : colowns)
        {
            sb.append(item);
            sb.append(" ,");
        }
        // Removes the last " ," left after the final column name.
        int lenght = sb.length();
        // Deletes the two trailing characters from the column list.
        sb.delete(lenght - 2, lenght);

        sb.append(") VALUES( ");
        for (int i = 0; i < colowns.length; i++)
        {
            sb.append(" ? ,");
        }

        // Removes the trailing "," and the space before it after the last placeholder.
        lenght = sb.length();
        sb.delete(lenght - 2, lenght);

        sb.append(")");

        return sb.toString();
    }



    /**
     * Lists the names of all tables in the connected database, including any created outside this
     * class. Returns an empty or partial list on error.
     */
    public List<String> sGetTableList()
    {
        Cursor c = null;
        List<String> oListTables = new ArrayList<String>();
        try
        {
            // Reads `sqlite_master` entries whose type is "table".
            c = _localDBConnection.rawQuery("SELECT name FROM sqlite_master WHERE type='table'", null);
            while (c.moveToNext())
            {
                oListTables.add(c.getString(0));
            }
        }
        catch (Exception e)
        {
            mLog.Log("DataBaseHandler::sGetTableList:: " + mUtility.getErrorMessage(getClass(), e));
        }
        finally
        {
            GSUtilities.closeRes(c);
        }
        return oListTables;

    }

    /**
     * Runs caller-supplied SQL as-is. The caller must close the returned cursor, and the
     * connection must already be open.
     */
    public Cursor runSelectQuery(String sQuery)
    {
        return _localDBConnection.rawQuery(sQuery, null);
    }

    /**
     * Same as `runSelectQuery`, with "?" placeholders bound from `params`.
     */
    public Cursor runSelectQueryWithParams(String sQuery, String[] params)
    {
        return _localDBConnection.rawQuery(sQuery, params);
    }

    /**
     * Thin wrapper over `SQLiteDatabase.update`. It returns the number of rows changed and lets
     * exceptions propagate.
     */
    public int runUpdateQuery(String sTableName, ContentValues values, String sWhereClause, String[] whereArgs)
    {
        return _localDBConnection.update(sTableName, values, sWhereClause, whereArgs);
    }

    /**
     * Thin wrapper over `delete`. A null where clause removes every row.
     */
    public int runDeleteQuery(String sTableName, String sWhereClause, String[] whereArgs)
    {
        return _localDBConnection.delete(sTableName, sWhereClause, whereArgs);
    }

    /**
     * Thin wrapper over `insert`. It returns the new rowid, or -1 on failure.
     */
    public long runInsertQuery(String sTableName, ContentValues values)
    {
        return _localDBConnection.insert(sTableName, null, values);
    }

    /**
     * Returns true when the given string opens as a database read-only, and closes it again at
     * once. `onCreate` and the bulk writers use this probe to decide whether to create tables or
     * call `openDBConnection`.
     */
    public boolean bCheckDataBaseExistance(String sDBPath)
    {
        SQLiteDatabase checkDB = null;
        try
        {
            // Opening without creating fails with `SQLiteException` when no database exists at
            // that path.
            checkDB = SQLiteDatabase.openDatabase(sDBPath, null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        }
        catch (SQLiteException e)
        {
            mLog.Log("DataBaseHandler::bCheckDataBaseExistance:: DB NOT EXISTS");
        }
        if (checkDB != null)
        {
            checkDB.close();
        }
        // True only if the open above succeeded.
        return checkDB != null;
    }

    /**
     * Stores a video's duration on the uploaded rows whose FileNameBase64 equals the file's remote
     * path. Returns the number of rows changed, or -1 on an exception.
     */
    public int nUpdateVideoDuration(FileInfo videoFile, String sDuration)
    {
        try
        {
            ContentValues values = new ContentValues();
            // The duration is stored exactly as the given string.
            values.put(ColumnsUpload.DURATION, sDuration);
            // The remote path is set by the timeline readers from FileNameBase64, so it addresses
            // the same row.
            int nResult = _localDBConnection.update(TableType.UPLOADEDFILES.getTableName(), values, ColumnsUpload.FILE_NAME_BASE64 + "=? ", new String[]{videoFile.getRemotePath()});
            if (nResult < 0)
            {
                mLog.Log("DataBaseHandler::nUpdateVideoDuration:: Failed to Update Row ... nResult :  " + nResult);
            }
            else
            {
                mLog.Log("DataBaseHandler::nUpdateVideoDuration:: Update Row Succedde ... nResult : " + nResult);
            }
            return nResult;
        }
        catch (Exception ex)
        {
            mLog.Log("DataBaseHandler::nUpdateVideoDuration:: Ex:" + ex.getMessage());
            return -1;
        }
    }

    /**
     * Brings any older schema up to date: it creates missing tables and appends the newer columns,
     * then runs version-1 handling. Every step tolerates repeats, so a partial upgrade can safely
     * run again.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        // CREATE TABLE IF NOT EXISTS only adds tables that are missing, whatever the previous
        // version.
        createTables(db);
        // Each column is added separately. A column that already exists is logged and skipped.
        onUpgradeAlterTable(db);
        // Only databases at version 1 get the migration steps below.
        if (oldVersion == 1)
        {
            // A non-default database only records `isMigratedDevice` as false and skips the
            // remaining steps.
            if (!mDBName.equals("AOSBOX_DB"))
            {
                isMigratedDevice = false;
                return;
            }
            // Clears "IsAllMigrated" so that migration work can run later.
            mSharedPreferences.setPreferences("IsAllMigrated", false);
            // Deletes the old backup folder on internal storage. A failure is logged and the
            // upgrade continues.
            File oldBackupFolder = new File(StorageUtil.getInternalSdcardPath(), "GCloudBackup");
            try
            {
                FileUtils.deleteDirectory(oldBackupFolder);
            }
            catch (Exception e)
            {
                mLog.Log("DataBaseHandler::onUpgrade::Exception:: " + mUtility.getErrorMessage(getClass(), e));
            }
        }
        mLog.Log("DataBaseHandler::onUpgrade::Finish");
    }

    /**
     * Appends the newer columns to older tables, with defaults for existing rows. Existing
     * exported rows get FILE_DELETED '1', so they stay visible in the timeline. DeletedItems rows
     * get FILE_TYPE '1', matching the one-argument overloads.
     */
    private void onUpgradeAlterTable(SQLiteDatabase db)
    {
        // The order of the additions keeps an upgraded upload table's trailing columns in the same
        // positions as a fresh one.
        vAlterAddColumnToTable(db, TableName.UPLOAD_STORE, ColumnsUpload.DATE_CREATED, " INTEGER ", " DEFAULT 0");
        vAlterAddColumnToTable(db, TableName.UPLOAD_STORE, ColumnsUpload.DURATION, " INTEGER ", " DEFAULT 0");
        vAlterAddColumnToTable(db, TableName.UPLOAD_STORE, ColumnsUpload.IS_CAMERA, " INTEGER ", " DEFAULT 0");
        vAlterAddColumnToTable(db, TableName.UPLOAD_STORE, ColumnsUpload.LOCATION, " TEXT ", " DEFAULT '' ");
        vAlterAddColumnToTable(db, TableName.UPLOAD_STORE, ColumnsUpload.IS_HIGHLITED, " INTEGER ", " DEFAULT 0");
        vAlterAddColumnToTable(db, TableName.UPLOAD_STORE, ColumnsUpload.DEVICE_ID, " TEXT ", " DEFAULT '' ");
        vAlterAddColumnToTable(db, TableName.UPLOADED_FILES, ColumnsUpload.DATE_CREATED, " INTEGER ", " DEFAULT 0");
        vAlterAddColumnToTable(db, TableName.UPLOADED_FILES, ColumnsUpload.DURATION, " INTEGER ", " DEFAULT 0");
        vAlterAddColumnToTable(db, TableName.UPLOADED_FILES, ColumnsUpload.IS_CAMERA, " INTEGER ", " DEFAULT 0");
        vAlterAddColumnToTable(db, TableName.UPLOADED_FILES, ColumnsUpload.LOCATION, " TEXT ", " DEFAULT '' ");
        vAlterAddColumnToTable(db, TableName.UPLOADED_FILES, ColumnsUpload.IS_HIGHLITED, " INTEGER ", " DEFAULT 0");
        vAlterAddColumnToTable(db, TableName.UPLOADED_FILES, ColumnsUpload.DEVICE_ID, " TEXT ", " DEFAULT '' ");
        // Existing export rows become live (the stored "1" for `isDeleted()` false).
        vAlterAddColumnToTable(db, TableName.DATA_EXPORTED, ColumnsDataExported.FILE_DELETED, " TEXT ", " DEFAULT '1' ");
        // Old deleted paths join type "1", the default type queried by
        // `isFileExistInDeleteTable(String)`.
        vAlterAddColumnToTable(db, TableName.ITEMS_DELETED, ColumnsDeletedItems.FILE_TYPE, " TEXT ", " DEFAULT '1' ");
    }

    /**
     * Runs one ALTER TABLE ADD COLUMN. Any failure is taken to mean the column already exists and
     * is only logged.
     */
    private void vAlterAddColumnToTable(SQLiteDatabase db, String sTableName, String sColumnName, String sColumnType, String sDefault)
    {
        try
        {
            // Example: "alter table uploadstore add column DateCreated  INTEGER  DEFAULT 0".
            db.execSQL("alter table " + sTableName + " add column " + sColumnName + " " + sColumnType + sDefault);
            mLog.Log("DataBaseHandler ::Alter:: TableName: " + sTableName + " Add Column: " + sColumnName);
        }
        catch (Exception e)
        {
            // the column already exists
            System.out.print("");
            mLog.Log("DataBaseHandler ::Alter:: TableName: " + sTableName + " Column: " + sColumnName + " Existed");
        }
    }

    /**
     * Reads one table for the timeline, newest DateCreated first. Each of photos, videos and music
     * is capped by its count argument, and other types are collected uncapped. Queued rows whose
     * local file is missing are skipped. Any exception ends the scan silently, keeping the items
     * gathered so far.
     */
    private BackupOperation oGetDataFromTableForTimeLine(long nTabNumber, long startDate, long endtDate, TableType iTableType, int nFileType, boolean bIsCamera, int nPhotosCount, int nMusicCount, int nVideosCount, String sDeviceId)
    {
        BackupOperation oBackupOperation = new BackupOperation(nTabNumber, mContext);
        // The selection string includes its own ORDER BY. That works because `query` is given no
        // separate orderBy and pastes the selection right after WHERE.
        String Select_Items_Query_TimeLine = getTableTimeLineSelectionStatment(nFileType, bIsCamera, sDeviceId);
        Cursor cursor = null;
        try
        {
            // Two date arguments, plus the device id when one was given, matching the placeholders
            // in the selection.
            String[] strArrayWhereClasuseParam = GSUtilities.isNullOrEmpty(sDeviceId)
                    ? new String[]{"" + startDate, "" + endtDate}
                    : new String[]{"" + startDate, "" + endtDate, sDeviceId};
            // Bound as strings, so the INTEGER DateCreated column converts them before comparing.
            cursor = _localDBConnection.query(iTableType.getTableName(), null, Select_Items_Query_TimeLine, strArrayWhereClasuseParam, null, null, null);
            cursor.moveToFirst();
            int nItemsCount = cursor.getCount();
            String filePathBase64 = "";
            String fileName = "";
            long lastDateModified = 0;
            String absolutePath = "";
            long fileLegth = 0;
            String uploadId = "";
            for (int i = 0; i < nItemsCount; i++)
            {

                // FileType chooses the branch below: 4 photos, 7 videos, 5 music, others except 0,
                // 1, 2 and 10.
                long FileType = cursor.getLong(cursor.getColumnIndex(ColumnsUpload.FILE_TYPE));

                filePathBase64 = cursor.getString(cursor.getColumnIndex(ColumnsUpload.FILE_NAME_BASE64));
                lastDateModified = cursor.getLong(cursor.getColumnIndex(ColumnsUpload.LAST_DATE_MODIFIED));
                absolutePath = cursor.getString(cursor.getColumnIndex(ColumnsUpload.ABSOLUTE_PATH));
                fileName = new File(absolutePath).getName();
                fileLegth = cursor.getLong(cursor.getColumnIndex(ColumnsUpload.FILE_LENGTH));
                uploadId = cursor.getString(cursor.getColumnIndex(ColumnsUpload.UPLOAD_ID));

                // The existence check comes before the caps, so missing queued files do not use up
                // a slot.
                if (iTableType == TableType.STOREDB && !new File(absolutePath).exists())
                {
                    cursor.moveToNext();
                    continue;
                }
                // Photos are capped at `nPhotosCount`. Because rows arrive newest first, the cap
                // keeps the newest ones.
                if (FileType == 4)
                {
                    // Once the cap is reached, further rows of this type are skipped but the scan
                    // continues for other types.
                    if (oBackupOperation.photos.size() >= nPhotosCount)
                    {
                        cursor.moveToNext();
                        continue;
                    }
                    String thumbnailUrl = GSUtilities.sGenerateThumbUrl(mContext, filePathBase64, lastDateModified + "", fileLegth, "s");
                    FileInfo photoFile = new FileInfo(fileName, absolutePath, thumbnailUrl, fileLegth, lastDateModified, uploadId);
                    photoFile.setThumbLargeURL(GSUtilities.sGenerateThumbUrl(mContext, filePathBase64, lastDateModified + "", fileLegth, "l"));
                    photoFile.SetRemotePath(cursor.getString(cursor.getColumnIndex(ColumnsUpload.FILE_NAME_BASE64)));
                    if (iTableType == TableType.STOREDB)
                        photoFile.setFileFlags(Enumeration.FileFlags.NotUploaded.ordinal());//NotUploaded
                    else
                        photoFile.setFileFlags(Enumeration.FileFlags.Uploaded.ordinal());//Uploaded

                    photoFile.setIsHighlited(cursor.getInt(cursor
                            .getColumnIndex(ColumnsUpload.IS_HIGHLITED)) == 1);
                    photoFile.setDeviceId(cursor.getString(cursor
                            .getColumnIndex(ColumnsUpload.DEVICE_ID)));
                    oBackupOperation.photos.add(photoFile);
                }
                else if (FileType == 7)
                {
                    if (oBackupOperation.videos.size() >= nVideosCount)
                    {
                        cursor.moveToNext();
                        continue;
                    }
                    FileInfo videoFile = new FileInfo(fileName, absolutePath, null, fileLegth, lastDateModified, uploadId);
                    videoFile.SetRemotePath(cursor.getString(cursor.getColumnIndex(ColumnsUpload.FILE_NAME_BASE64)));
                    videoFile.SetMediaDuration(cursor.getLong(cursor.getColumnIndex(ColumnsUpload.DURATION)));
                    if (iTableType == TableType.STOREDB)
                        videoFile.setFileFlags(Enumeration.FileFlags.NotUploaded.ordinal());//NotUploaded
                    else
                        videoFile.setFileFlags(Enumeration.FileFlags.Uploaded.ordinal());//Uploaded

                    videoFile.setIsHighlited(cursor.getInt(cursor
                            .getColumnIndex(ColumnsUpload.IS_HIGHLITED)) == 1);
                    videoFile.setDeviceId(cursor.getString(cursor
                            .getColumnIndex(ColumnsUpload.DEVICE_ID)));
                    // Overwrites the duration set just above with the same column parsed from
                    // text. A non-numeric duration throws and ends the scan.
                    videoFile.SetMediaDuration(Long.valueOf(cursor.getString(cursor.getColumnIndex(ColumnsUpload.DURATION))));
                    // Videos also get their transcode path and frames from the cache utility.
                    videoFile.setVideoTranscodePath(mCacheUtility.getUriVideoTranscode(absolutePath).getPath());

                    videoFile.setVideoFrames(mCacheUtility.getFramesVideos(videoFile));
                    oBackupOperation.videos.add(videoFile);
                }
                else if (FileType == 5)
                {
                    if (oBackupOperation.music.size() >= nMusicCount)
                    {
                        cursor.moveToNext();
                        continue;
                    }
                    FileInfo musicFile = new FileInfo(fileName, absolutePath, null, fileLegth, lastDateModified, uploadId);
                    musicFile.setPhysicalFilePath(cursor.getString(cursor.getColumnIndex(ColumnsUpload.ABSOLUTE_PATH)));
                    musicFile.SetMediaDuration(cursor.getLong(cursor.getColumnIndex(ColumnsUpload.DURATION)));
                    musicFile.SetRemotePath(cursor.getString(cursor.getColumnIndex(ColumnsUpload.FILE_NAME_BASE64)));
                    if (iTableType == TableType.STOREDB)
                        musicFile.setFileFlags(Enumeration.FileFlags.NotUploaded.ordinal());//NotUploaded
                    else
                        musicFile.setFileFlags(Enumeration.FileFlags.Uploaded.ordinal());//Uploaded

                    musicFile.setIsHighlited(cursor.getInt(cursor
                            .getColumnIndex(ColumnsUpload.IS_HIGHLITED)) == 1);
                    musicFile.setDeviceId(cursor.getString(cursor
                            .getColumnIndex(ColumnsUpload.DEVICE_ID)));
                    oBackupOperation.music.add(musicFile);
                }
                else if (FileType != 1 && FileType != 0 && FileType != 2 && FileType != 10)
                {
                    // Other types become full `G9File` objects. Empty-name and folder-like types
                    // 0, 1, 2 and 10 are excluded.
                    G9File file = getG9FileFromTable(cursor);
                    if (iTableType == TableType.STOREDB)
                        file.setFileFlags(Enumeration.FileFlags.NotUploaded.ordinal());//NotUploaded
                    else
                        file.setFileFlags(Enumeration.FileFlags.Uploaded.ordinal());//Uploaded

                    oBackupOperation.otherFiles.add(file);
                }
                cursor.moveToNext();
            }
        }
        catch (Exception e)
        {
        }
        finally
        {
            GSUtilities.closeRes(cursor);
        }
        return oBackupOperation;
    }

    private String getTableTimeLineSelectionStatment(int fileType, boolean bIsCamera, String deviceId)
    {
        // An empty id means no device filter, the same rule `sConstructSelectStatment` uses.
        if (GSUtilities.isNullOrEmpty(deviceId))
        {
            return getTableTimeLineSelectionStatmentCurrentDevice(fileType, bIsCamera);
        }
        else
        {
            return getTableTimeLineSelectionStatmentWithDeviceID(fileType, bIsCamera, deviceId);
        }

    }

    // fileType -99 selects all types, -100 selects highlighted items
    private String getTableTimeLineSelectionStatmentWithDeviceID(int fileType, boolean bIsCamera, String deviceId)
    {
        // The device id is bound to a LIKE placeholder as the third selection argument.
        if (fileType == -99)
        {
            return bIsCamera ? "DateCreated BETWEEN ? AND ? and FileFlags in (0,5) and (IsCamera = 1 or FileType not in (4,7)) and DeviceId like ?"
                    + " ORDER BY DateCreated  DESC " : "DateCreated BETWEEN ? AND ? and FileFlags in (0,5) and DeviceId like ?"
                    + " ORDER BY DateCreated  DESC ";
        }
        else if (fileType == -100)
        {
            return bIsCamera ? "DateCreated BETWEEN ? AND ? and FileFlags in (0,5) and  (IsCamera = 1 or FileType not in (4,7)) and IsHighlited = 1 and DeviceId like ?"
                    + " ORDER BY DateCreated  DESC "
                    : "DateCreated BETWEEN ? AND ? and FileFlags in (0,5) and IsHighlited = 1 and DeviceId like ?"
                    + " ORDER BY DateCreated  DESC ";
        }
        else
        {
            return bIsCamera ? "DateCreated BETWEEN ? AND ? and FileFlags in (0,5) and FileType = " + fileType + " and DeviceId like ?"
                    + " and (IsCamera = 1 or FileType not in (4,7)) ORDER BY DateCreated  DESC "
                    : "DateCreated BETWEEN ? AND ? and FileFlags in (0,5) and FileType = " + fileType + " and DeviceId like ?"
                    + " ORDER BY DateCreated  DESC ";
        }
    }

    // fileType -99 selects all types, -100 selects highlighted items
    private String getTableTimeLineSelectionStatmentCurrentDevice(int fileType, boolean bIsCamera)
    {
        // Variants without a device clause take exactly two selection arguments: start and end.
        if (fileType == -99)
        {
            return bIsCamera ? "DateCreated BETWEEN ? AND ? and FileFlags in (0,5) and (IsCamera = 1 or FileType not in (4,7)) ORDER BY DateCreated  DESC " : "DateCreated BETWEEN ? AND ? and FileFlags in (0,5) ORDER BY DateCreated  DESC ";
        }
        else if (fileType == -100)
        {
            return bIsCamera ? "DateCreated BETWEEN ? AND ? and FileFlags in (0,5) and  (IsCamera = 1 or FileType not in (4,7)) and IsHighlited = 1 ORDER BY DateCreated  DESC " : "DateCreated BETWEEN ? AND ? and FileFlags in (0,5) and IsHighlited = 1 ORDER BY DateCreated  DESC ";
        }
        else
        {
            return bIsCamera ? "DateCreated BETWEEN ? AND ? and FileFlags in (0,5) and FileType = " + fileType + " and (IsCamera = 1 or FileType not in (4,7)) ORDER BY DateCreated  DESC " : "DateCreated BETWEEN ? AND ? and FileFlags in (0,5) and FileType = " + fileType + " ORDER BY DateCreated  DESC ";
        }
    }


    /**
     * These patterns are the same literals that `nGetFileType` and `nGetFileStorageSource` write
     * out themselves, so changing one set leaves the other unchanged.
     */
    public interface Regex
    {
        /**
         * A path starting "/1" is the internal source and one starting "/2" the external source,
         * matching memory sources 0 and 1.
         */
        public static final String SOURCE_INTERNAL = "^/1.+";
        public static final String SOURCE_EXTERNAL = "^/2.+";
        /**
         * The second path segment selects the media kind: 50 photo, 70 video, 60 music.
         */
        public static final String PHOTO = "^/\\d/50/.+";
        public static final String VIDEO = "^/\\d/70/.+";
        public static final String MUSIC = "^/\\d/60/.+";
        public static final String CONTANCT = "^/\\d/10/.+";
        public static final String CALLLOG = "^/\\d/20/.+";
        public static final String SMS = "^/\\d/30/.+";
        public static final String SETINGS = "^/\\d/37/.+";
        public static final String BOOKMARKS = "^/\\d/35/.+";
        public static final String DOCUMENT = "^/\\d/40/.+";
        public static final String CALENDER = "^/\\d/80/.+";
    }

    /**
     * SQL type names used in the column maps.
     */
    public interface ColumnsType
    {
        public final static String INT = "INTEGER";
        public final static String TEXT = "TEXT";
    }

    /**
     * Each constant must equal the column name created in `getMapUploadTable`, because queries and
     * upgrades use these names.
     */
    public interface ColumnsUpload
    {
        public final static String FILE_NAME_BASE64 = "FileNameBase64";
        public final static String FILE_VIRTUAL_PATH = "FileVirtualPath";
        public final static String DATE_CREATED = "DateCreated";
        public final static String ABSOLUTE_PATH = "FileAbsolutePath";
        public final static String FILE_COUNT = "FileCount";
        public final static String FILE_BACKUP_DATE = "FileBackupDate";
        public final static String FILE_LENGTH = "FileLength";
        public final static String LAST_DATE_MODIFIED = "LastDateModified";
        public final static String FILE_VERSION = "FileVersion";
        public final static String FILE_CHUNK = "FileChunk";
        public final static String CHUNK_UPLOADED = "ChunkUploaded";
        public final static String FILE_TYPE = "FileType";
        public final static String APP_NAME = "AppName";
        public final static String IS_PROCESSED = "IsProcessed";
        public final static String IS_FOLDER = "IsFolder";
        public final static String PACKAGE_NAME = "PackageName";
        public final static String MESSAGES_DATES = "MessagesDates";
        public final static String FILE_FLAGS = "FileFlags";
        public final static String FILE_MEMORY_SOURCE = "FileMemorySource";
        public final static String FILE_MD5 = "FileMD5";
        public final static String UPLOAD_ID = "UploadID";

        /**
         * The last five constants name the columns appended by `onUpgradeAlterTable`.
         */
        public final static String DURATION = "Duration";
        public final static String IS_CAMERA = "IsCamera";
        public final static String LOCATION = "Location";
        public final static String IS_HIGHLITED = "IsHighlited";
        public final static String DEVICE_ID = "DeviceId";

    }

    /**
     * Names must stay spelled as created, including PENDINDG_TYPE.
     */
    public interface ColumnsPending
    {
        /**
         * Matches the key used in `getMapPendingTable`.
         */
        public final static String FILE_PENDINDG_TYPE = "PENDINDG_TYPE";
        public final static String AbsolutePath = "FileAbsolutePath";
        public final static String FILE_MODIFICATION = "MODIFICATION";
        public final static String FileLength = "FileLength";
        public final static String FILE_PATH_DEST = "PATH_DEST";
        public final static String FILE_PATH_THUMB = "PATH_THUMB";
    }

    /**
     * Column names of DataExported as used by the export queries.
     */
    public interface ColumnsDataExported
    {
        public final static String FILE_PATH = "PATH";
        public final static String FILE_SAMPLE = "SAMPLE";
        public final static String FILE_TIMESTAMP = "TIME_STAMP";
        public final static String FILE_COUNT = "COUNT";
        public final static String FILE_TYPE = "FILE_TYPE";
        public final static String FILE_FLAG = "FILE_FLAG";
        public final static String FILE_UPLOADED = "IS_UPLOADED";
        public final static String FILE_DELETED = "FILE_DELETED";
    }

    /**
     * Notification column names. READ_STATE maps to read_status, where "0" marks unread.
     */
    public interface ColumnsNOTIF
    {
        public final static String ID = "id";
        public final static String HAS_IMAGE = "has_image";
        public final static String IMG_URL = "img_url";
        public final static String CREATION_DATE = "creation_date";
        public final static String TYPE = "type";
        public final static String TITLE = "title";
        public final static String CONTENT = "content";
        public final static String ACTION_DATA = "action_data";
        public final static String ACTIONS = "actions";
        public final static String READ_STATE = "read_status";
    }

    /**
     * The two columns of DeletedItems.
     */
    public interface ColumnsDeletedItems
    {
        public final static String FILE_PATH = "PATH";
        public final static String FILE_TYPE = "FILE_TYPE";
    }

    /**
     * Table names as created in `createTables`. UPLOAD_STORE and UPLOADED_FILES match the names in
     * `TableType`.
     */
    public interface TableName
    {
        public final static String UPLOAD_STORE = "uploadstore";
        public final static String UPLOADED_FILES = "uploadedfile";
        public final static String NOTIFICATION = "notification";
        public final static String DATA_EXPORTED = "DataExported";
        public final static String ITEMS_DELETED = "DeletedItems";
        public final static String PENDING_ITEMS = "PendingItems";
    }
}
