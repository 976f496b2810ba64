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

public class DataBaseHandler extends SQLiteOpenHelper {

	public static final String TAQ = "DataBaseHandler";
	private static SQLiteDatabase _localPrimaryDBConnection;
	private static SQLiteDatabase _localSecondaryDBConnection;
	private SQLiteDatabase _localDBConnection = null;
	public static boolean isSecondaryDBModified = false;
	public boolean isMigratedDevice = true;
	private String mDBName;
	private Context mContext;
	private G9Log mLog;
	private G9SharedPreferences mSharedPreferences;
	private G9Utility mUtility;
	private RestoreCacheFiles mRestoreCacheFiles;
	private FileCacheUtility mCacheUtility;
	public static Boolean bSuccessInsert = false;

	public static long lMinimumDateForTimeLine = 1262353830000L;
	public static long lMaxDateForTimeLine = 4073796509000L;

	private static final int VER_RELEASE_GCLOUD_4 = 1;
	private static final int VER_RELEASE_GCLOUD_5 = 5;
	private static final int VER_RELEASE_GCLOUD_5_1 = 7;
	private static final int VER_RELEASE_GCLOUD_6 = 8;
	private static final int CUR_DATABASE_VERSION = VER_RELEASE_GCLOUD_6;

	private static final Object oLockObject = new Object();

	public DataBaseHandler(Context c, String sDBName) {
		// CUR_DATABASE_VERSION is the schema version passed to SQLiteOpenHelper, which compares it
		// with the version stored in the file.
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

	public DataBaseHandler(Context c) {
		this(c, "AOSBOX_DB");
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		mLog.Log("DataBaseHandler::onCreate :: ");
		// Tables are created only when bCheckDataBaseExistance reports false for this name.
		boolean bseconderyDBExistance = bCheckDataBaseExistance(mDBName);
		if(bseconderyDBExistance) {
			return;
		}
		createTables(db);
	}

	@Override
	public void onConfigure(SQLiteDatabase db) {
		super.onConfigure(db);
		// Runs on every open, before onCreate, so this connection uses the rollback journal even
		// where the platform enables write-ahead logging by default.
		db.disableWriteAheadLogging();
	}

	private void createTables(SQLiteDatabase db) {
		try {

			LinkedHashMap<String, String> mapColumns = getMapUploadTable();
			// uploadstore and uploadedfile share one column layout, but each table gets its own
			// map.
			createTable(db, "uploadstore", mapColumns);
			mLog.Log("DataBaseHandler::onCreate :: Success creating Upload Store Table");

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
		mapColumns.put("FileBackupDate", "INTEGER");
		mapColumns.put("FileType", "INTEGER");
		mapColumns.put("FileMemorySource", "INTEGER");
		mapColumns.put("FileFlags", "INTEGER");
		mapColumns.put("DateCreated", "INTEGER");
		mapColumns.put("Duration", "INTEGER");
		mapColumns.put("IsCamera", "INTEGER");
		mapColumns.put("Location", "TEXT");
		mapColumns.put("IsHighlited", "INTEGER");
		mapColumns.put("DeviceId", "TEXT");
		return mapColumns;
	}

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

	private LinkedHashMap<String, String> getMapItemsDeletedTable() {
		LinkedHashMap<String, String> mapColumns = new LinkedHashMap<String, String>();
		mapColumns.put("PATH", "TEXT");
		mapColumns.put("FILE_TYPE", "TEXT");
		return mapColumns;
	}

	private void createTable(SQLiteDatabase db, String TableName, LinkedHashMap<String, String> mapCoul) {

		// For example, {PATH: TEXT, FILE_TYPE: TEXT} yields "CREATE TABLE IF NOT EXISTS
		// DeletedItems (  PATH  TEXT  ,  FILE_TYPE  TEXT  ) ". Names are concatenated unquoted, so
		// they must be plain identifiers. An empty map leaves an unterminated statement that
		// execSQL rejects.
		String k_sBEGIN = "CREATE TABLE IF NOT EXISTS " + TableName + " ( ";
		String k_sCommaSeparator = " , ";
		String k_sEnd_Separator = " ) ";

		String k_sSQL_field_format = k_sBEGIN;

		int iCol = 0;
		// append "name type" per column, comma-separated, closing after the last one
		for (Map.Entry<String, String> entry : mapCoul.entrySet()) {
			String k_sDB_field_Name = " " + entry.getKey() + " ";
			String k_sDB_field_data_type = " " + entry.getValue() + " ";
			k_sSQL_field_format += k_sDB_field_Name + k_sDB_field_data_type;
			iCol += 1;
			if (mapCoul.size() == iCol)
				k_sSQL_field_format = k_sSQL_field_format + k_sEnd_Separator;
			else
				k_sSQL_field_format = k_sSQL_field_format + k_sCommaSeparator;
		}
		db.execSQL(k_sSQL_field_format);

	}

	private ContentValues getValuesDataExported(BackupItem item) {
		ContentValues content = new ContentValues();
		content.put("FILE_TYPE", item.getFileType());
		content.put("COUNT", item.getCount());
		content.put("TIME_STAMP", item.getTimestamp());
		content.put("PATH", item.getFilePath());
		// A true isUpload() is stored as "0" and false as "1", so a row with IS_UPLOADED "1" is
		// what getDifferentFiles collects and what vUpdateBackItemPath writes.
		content.put("IS_UPLOADED", (item.isUpload() == true) ? "0" : "1");
		content.put("SAMPLE", item.getSample());
		content.put("FILE_DELETED", (item.isDeleted() == true) ? "0" : "1");
		return content;
	}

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
		// creation_date is never set here, so inserts leave it NULL and updates leave it
		// unchanged, although selectNotification orders by it.
		content.put("action_data", notification.getActionData());

		return content;
	}

	/**
	 * Replaces any row with the same TIME_STAMP and FILE_TYPE. The two steps run outside a
	 * transaction, and the insert is still tried if the delete failed. _localDBConnection starts
	 * null and must be assigned before this or any other query method is used.
	 */
	public void vInsertBackItem(BackupItem items) {
		try {/* delete if exist */
			String sWhereClause = "TIME_STAMP=? AND FILE_TYPE =? ";
			String[] sArrWhereArgs = new String[] { items.getTimestamp(), items.getFileType() };
			_localDBConnection.delete("DataExported", sWhereClause, sArrWhereArgs);
		} catch (Exception e) {
			mLog.Log("DataBaseHandler::insertBackItem :: Exception " + mUtility.getErrorMessage(getClass(), e));
		}

		try {
			ContentValues newValue = getValuesDataExported(items);
			_localDBConnection.insert("DataExported", null, newValue);
		} catch (Exception e) {
			mLog.Log("DataBaseHandler::insertBackItem:: " + e.getMessage());
		}
	}

	public void insertNotification(List<NotificationCenterItems> notificatins) {
		// There is no per-item catch, so a throw stops the loop and the rows already inserted
		// stay.
		for (NotificationCenterItems notification : notificatins) {
			ContentValues newValue = getValuesNotification(notification);
			_localDBConnection.insert("notification", null, new ContentValues(newValue));
		}
	}

	public long insertNotification(NotificationCenterItems notificationItems) {
			ContentValues newValue = getValuesNotification(notificationItems);
			// Returns the new row id, or -1 if SQLiteDatabase.insert fails.
			return _localDBConnection.insert("notification", null, new ContentValues(newValue));
	}

	public List<NotificationCenterItems> selectNotification() {
		List<NotificationCenterItems> notificationList = new ArrayList<>();
		Cursor c = null;
		try {
			String orderBy = "creation_date ASC ";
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

	public void updateNotification(NotificationCenterItems notifications) {
		ContentValues newValue = getValuesNotification(notifications);
		String sWhereClause = "id =?";
		String[] sArrWhereArgs = new String[]{notifications.getId()};
		_localDBConnection.update("notification", newValue, sWhereClause, sArrWhereArgs);
	}

	public int selectUnreadNotificationCount() {
		String sWhereClause = "read_status=? ";
		// "0" is the unread state, as set for new notifications in checkIfNeedUpdateOrInsert.
		String[] sArrWhereArgs = new String[] { "0" };
		 Cursor cursor = _localDBConnection.query("notification", null, sWhereClause,
				sArrWhereArgs, null, null, null);
		int count = cursor.getCount();
		GSUtilities.closeRes(cursor);
		return count;
	}

	public void checkIfNeedUpdateOrInsert(List<NotificationCenterItems> notificationCenterItems) {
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
				// Only ids not yet stored are inserted, forced to unread ("0"). Rows with a known
				// id keep their stored values.
				if (c.getCount() <= 0) {
					//Not in db so its a new unread notification.
					tempNotification.setReadState("0");
					if (insertNotification(tempNotification) > 0) {
						prevNotificationCount++;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Runs after every item, so increments made before an exception are still saved to
				// preferences.
				mSharedPreferences.setPreferences("NotificationCount", prevNotificationCount);
				GSUtilities.closeRes(c);
			}
		}
	}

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
				if (c.getCount() <= 0) {
					// Insert
					vInsertBackItem(item);
				} else// Update
				{
					c.moveToFirst();
					// Merges into the existing row. For example, a stored COUNT of "3" plus an
					// incoming "2" gives "5". A non-numeric COUNT throws, and only this item is
					// skipped. The caller's item is changed in place.
					int icurrentCount = Integer.valueOf(c.getString(c.getColumnIndex("COUNT")));
					int inewCount = icurrentCount + Integer.valueOf(item.getCount());
					item.setCount(String.valueOf(inewCount));
					if (item.getFileType().equals("4")) {
						String sOldSample = c.getString(c.getColumnIndex("SAMPLE"));
						SampleParser sampleParser = new SampleParser();
						item.setSample(sampleParser.getCountCallLogs(sOldSample, item.getSample()));
					}
					vUpdateBackItem(item);
				}
			} catch (Exception e) {
				mLog.Log("DataBaseHandler::insertUpdateItems:: " + mUtility.getErrorMessage(getClass(), e));
			} finally {
				GSUtilities.closeRes(c);
			}
		}
	}

	public void vUpdateBackItemPath(long itemTimestamp, String itemFileType, String itemPath) {

		ContentValues values = new ContentValues();
		values.put("PATH", itemPath);
		// "1" here matches the value getValuesDataExported writes for isUpload() == false, so this
		// row stays in the set getDifferentFiles returns.
		values.put("IS_UPLOADED", "1");

		String sWhereClause = "TIME_STAMP=? AND FILE_TYPE =? ";
		// TIME_STAMP is a TEXT column, so String.valueOf(itemTimestamp) must equal the stored
		// string exactly; a stored "0123" would not match 123.
		String[] sArrWhereArgs = new String[] { String.valueOf(itemTimestamp), itemFileType };
		_localDBConnection.update("DataExported", values, sWhereClause, sArrWhereArgs);
	}

	public void vUpdateBackItem(BackupItem itemUpdate) {
		ContentValues newValue = getValuesDataExported(itemUpdate);
		String sWhereClause = "TIME_STAMP =? AND FILE_TYPE =? ";
		String[] sArrWhereArgs = new String[] {itemUpdate.getTimestamp(), itemUpdate.getFileType() };
		_localDBConnection.update("DataExported", newValue, sWhereClause, sArrWhereArgs);
	}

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
			String sWhereClause = "FILE_TYPE =? ";
			// one placeholder per selected file type
			for (int i = 1; i < arrTempHelper.size(); i++)
				sWhereClause += "OR FILE_TYPE =? ";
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

	public boolean bAddBulkBackUpItems(List<BackupItem> alFiles) {
		mLog.Log("DataBaseHandler::bAddBulkBackUpItems:: BEGIN ");

		try {
			String[] columnsName = new String[] { "FILE_TYPE", "COUNT", "TIME_STAMP",
					"PATH", "IS_UPLOADED", "SAMPLE", "FILE_DELETED" };

			String INSERT = createInsert("DataExported", columnsName);
			// The connection is opened here only when bCheckDataBaseExistance reports false for
			// this name.
			if (bCheckDataBaseExistance(mDBName) == false)
				openDBConnection();
			_localDBConnection.beginTransaction();

			SQLiteStatement stmt = _localDBConnection.compileStatement(INSERT);
			List<String> lColumns = Arrays.asList(columnsName);

			for (BackupItem item : alFiles) {

				try {
					stmt.clearBindings();
					// Bind positions are 1-based, hence indexOf + 1. This relies on createInsert
					// listing the placeholders in columnsName order. bindString rejects null, so
					// an item with any null field is logged and skipped.
					stmt.bindString(lColumns.indexOf("FILE_TYPE") + 1, item.getFileType());
					stmt.bindString(lColumns.indexOf("COUNT") + 1, item.getCount());
					stmt.bindString(lColumns.indexOf("TIME_STAMP") + 1, item.getTimestamp());
					stmt.bindString(lColumns.indexOf("PATH") + 1, item.getFilePath());
					stmt.bindString(lColumns.indexOf("IS_UPLOADED") + 1, (item.isUpload() == true) ? "0" : "1");
					stmt.bindString(lColumns.indexOf("SAMPLE") + 1, item.getSample());
					stmt.bindString(lColumns.indexOf("FILE_DELETED") + 1, (item.isDeleted()) ? "0" : "1");
					stmt.executeInsert();
				} catch (Exception e) {
					mLog.Log("DataBaseHandler::bAddBulkBackUpItems:: Exception when excuting the file :::  " + item.getFilePath() + "Ex.Message ::: " + e.getMessage());
					continue;
				}

			}
			// Items that threw were skipped above, so the commit keeps every row that did insert
			// and true is returned even if some were skipped. An exception outside the loop
			// reaches endTransaction without this call, which rolls back the whole batch.
			_localDBConnection.setTransactionSuccessful();
			_localDBConnection.endTransaction();
			mLog.Log("DataBaseHandler::bAddBulkBackUpItems:: END ");
			return true;
		} catch (Exception e) {
			mLog.Log("DataBaseHandler::bAddBulkBackUpItems:: Excpetion :::  " + e.getMessage());

			try {
				_localDBConnection.endTransaction();
			} catch (Exception ex) {
				mLog.Log("DataBaseHandler::bAddBulkBackUpItems:: Exception when excuting :   Ex.Message ::: "
						+ ex.getMessage());
			}
			return false;
		}
	}

	public boolean updateCountBackItem(BackupItem item, String count) {
		boolean result = false;
		Cursor c = null;
		try {
			String sWhereClause = "TIME_STAMP=? AND FILE_TYPE =? ";
			String[] sArrWhereArgs = new String[] { item.getTimestamp(), item.getFileType() };
			c = _localDBConnection.query("DataExported", null, sWhereClause,
					sArrWhereArgs, null, null, null);

				// Assumes a matching row exists. With none, moveToFirst returns false, the read
				// below throws, and the method returns false.
				c.moveToFirst();
				int iOldCount = Integer.valueOf(c.getString(c.getColumnIndex("COUNT")));
				// Always decrements by one. For example, a stored COUNT of "1" becomes 0, so the
				// row is marked deleted instead of being updated to "0". The count argument only
				// adjusts the SAMPLE of type "4".
				int inewCount = iOldCount - 1;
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
					// Long.valueOf requires a numeric TIME_STAMP, and a non-numeric one ends in
					// the catch with false.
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

	public List<String> getDifferentFiles() {
		List<String> filePaths = new ArrayList<>();
		Cursor c = null;
		try {
			String whereClause = "IS_UPLOADED = ? ";
			String[] whereArgs = new String[] { "1" };
			c = _localDBConnection.query("DataExported", null,
					whereClause, whereArgs, null, null, null, null);
			while(c.moveToNext()) {
				String param = c.getString(c.getColumnIndex("PATH"));
				// Null and empty paths are left out, so the list can be shorter than the matching
				// row count.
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
}
