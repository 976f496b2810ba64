package com.obrono.Utility;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;
import com.obrono.Entity.G9File;
import com.obrono.timeline.BackupItem;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDateTime;

/**
 * Thin wrapper over SQLite for the upload and timeline tables. Every public method catches its own
 * exceptions and logs them. Callers get a default result (null, false, 0 or an empty collection)
 * instead of an error, so a failed query looks the same as no data.
 */
public class DataBaseHandler extends SQLiteOpenHelper {

    /**
     * Every query runs on this field. Only the bulk-insert methods open it themselves, so it must
     * already be open before the other methods are called.
     */
    private SQLiteDatabase _localDBConnection = null;
    private String mDBName;
    /**
     * Instance of class for logging.
     */
    private G9Log mLog;
    /**
     * Instance of class for various operations.
     */
    private G9Utility mUtility;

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
        MYAPP("");


        private String tableName;

        private TableType(String tableName) {
            this.tableName = tableName;
        }

        public String getTableName() {
            return tableName;
        }
    }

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
            // TIME_STAMP is compared with lDate exactly as passed, so the caller must supply the
            // stored value. Unlike setBackItemDeleted, this method does not pass it through
            // getTimestamp.
            String[] args = {dayBackupTimeStampString, timestampType};
            cursor = _localDBConnection.query(TABLE_DATAEXPORTED, null, COLUMN_TIME_STAMP + " = ? AND "+ COLUMN_FILE_TYPE +" = ? ", args, null,
                    null, null, null);

            // The result of moveToFirst is ignored. With no matching row, getString throws, the
            // catch logs it, and null is returned. With several matches only the first is used.
            cursor.moveToFirst();
            String count = cursor.getString(cursor.getColumnIndex(COLUMN_COUNT));
            String path = cursor.getString(cursor.getColumnIndex(COLUMN_PATH));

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

    public HashMap<Integer, String> getSimpleForPathBackUp(long lDate) {
        HashMap<Integer, String> map = new HashMap<Integer, String>();

        String COLUMN_SAMPE = "SAMPLE";
        String COLUMN_FILE_TYPE = "FILE_TYPE";

        DateTimeZone zone = DateTimeZone.UTC;
        // Only hour, minute and second are cleared, so the millisecond part of lDate carries into
        // both ends of the window. For lDate = 90,000,500 (01:00:00.500 UTC on day 2 of the
        // epoch), from = 86,400,500 and to = 172,799,500.
        LocalDateTime tmp = new LocalDateTime(lDate, zone);
        tmp = tmp.withHourOfDay(0)
                .withMinuteOfHour(0)
                .withSecondOfMinute(0);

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

        long dateTimeStampFrom = dtTimeStamp.getMillis();
        long dateTimeStampTo = dtTimeStamp.withHourOfDay(23)
                .withMinuteOfHour(59)
                .withSecondOfMinute(59).getMillis();

        Cursor cursor = null;
        try {
            // BETWEEN includes both ends. Only rows with FILE_DELETED = '1' are returned, so rows
            // that setBackItemDeleted has set to "0" are left out.
            String query = "SELECT  * FROM DataExported where TIME_STAMP between " + dateTimeStampFrom + " and " + dateTimeStampTo + " And FILE_DELETED = '1' ";
            cursor = _localDBConnection.rawQuery(query, null);
            int indexSample = cursor.getColumnIndex(COLUMN_SAMPE);
            int indexFileType = cursor.getColumnIndex(COLUMN_FILE_TYPE);

            if (cursor.moveToFirst()) {
                do {
                    int columnNameID = cursor.getInt(indexFileType);
                    String sample = cursor.getString(indexSample);
                    // Keyed by FILE_TYPE, so several rows of one type leave a single entry. The
                    // last row read wins, and with no ORDER BY that row is not fixed.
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

    public void setFileBackItemUploaded(String abslutepath) {
        try {
            String TABLE_DATAEXPORTED = "DataExported";
            String COLUMN_IS_UPLOADED = "IS_UPLOADED";
            String COLUMN_PATH = "PATH";

            ContentValues values = new ContentValues();
            values.put(COLUMN_IS_UPLOADED, "0");
            // Every row with this PATH is updated. No match is not an error; the count of zero is
            // only logged.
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

    public int nGetCountTableBakeupTimeLine(String timestampType) {
        int nCount = 0;
        Cursor cursor = null;
        try {
            String TABLE_DATAEXPORTED = "DataExported";
            String COLUMN_FILE_TYPE = "FILE_TYPE";
            String[] args = {timestampType};
            cursor = _localDBConnection.query(TABLE_DATAEXPORTED, null, COLUMN_FILE_TYPE + "=?", args, null,
                    null, null, null);
            // Returns 0 both when no row has this type and when the query fails.
            nCount = cursor.getCount();
        } catch (Exception ex) {
            mLog.Log("DataBaseHandler::nGetCountTableBakeupTimeLine:: " + mUtility.getErrorMessage(getClass(), ex));

        } finally {
            GSUtilities.closeRes(cursor);
        }

        return nCount;
    }

    public boolean setBackItemDeleted(String timestampType, long lDate) {
        boolean empty = false;
        try {
            // Rows are matched on the value getTimestamp returns, not on lDate itself.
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
            // True when at least one row was updated. False when none matched or the update threw.
            if (count >= 1) {
                empty = true;
            }
            mLog.Log("DataBaseHandler::setFileBackItemUploaded::" + count);
        } catch (Exception ex) {
            mLog.Log("DataBaseHandler::setFileBackItemUploaded::Exception " + mUtility.getErrorMessage(getClass(), ex));
        }
        return empty;
    }

    public void vInsertItemDeleted(String filePath) {
        // Uses type "1", the same default as the one-argument isFileExistInDeleteTable, so the two
        // short forms work on the same rows.
        vInsertItemDeleted(filePath, "1");
    }

    public boolean vInsertItemDeleted(String filePath, String fileType) {
        boolean empty = false;
        try {
            // The insert is skipped when the path/type pair already exists, so repeated calls keep
            // one row and return false after the first.
            if(!isFileExistInDeleteTable(filePath, fileType)) {
                String TABLE_DELETED_ITEMS = "DeletedItems";
                String COLUMN_PATH = "PATH";
                String COLUMN_FILE_TYPE = "FILE_TYPE";

                ContentValues initialValues = new ContentValues();
                initialValues.put(COLUMN_PATH, filePath);
                initialValues.put(COLUMN_FILE_TYPE, fileType);
                long countResult = 0;
                countResult = _localDBConnection.insert(TABLE_DELETED_ITEMS, null, initialValues);
                // SQLiteDatabase.insert returns the new row id, or -1 on failure, so only a real
                // insert yields true.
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

    public boolean isFileExistInDeleteTable(String absolutPath) {
        return isFileExistInDeleteTable(absolutPath, "1");
    }

    public boolean isFileExistInDeleteTable(String absolutPath, String fileType) {
        Cursor cursor = null;
        boolean empty = false;
        try {
            String TABLE_DELETED_ITEMS = "DeletedItems";
            String COLUMN_PATH = "PATH";
            String COLUMN_FILE_TYPE = "FILE_TYPE";
            String[] args = {absolutPath, fileType};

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

    public G9File isFileUploadedByVirtualPath(String sVirtualPath, String sIgnored, String sLength) {
        Cursor cursor = null;
        G9File g9File = null;
        try {

            String[] selArgs = {sVirtualPath, sLength};

            cursor = _localDBConnection.query("uploadedfile", null,
                    "FileVirtualPath=? and FileLength=?", selArgs,
                    null, null, null);

            // Path and length are both matched as text. When several rows match, only the first is
            // turned into a G9File. Null means no match or an error.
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

    public boolean isFileUploadedByAbsolutePath(String sAbsolutePathHashCode, String sLength) {
        Cursor cursor = null;
        boolean empty = false;
        try {

            String[] selArgs = {sAbsolutePathHashCode, sLength};

            cursor = _localDBConnection.query("uploadedfile", null,
                    "FileAbsolutePath=? and FileLength=?", selArgs,
                    null, null, null);

            // True when at least one row matches. False on no match or an error.
            empty = cursor.moveToFirst();

        } catch (Exception ex) {
            mLog.Log("DataBaseHandler::isFileUploaded:: " + mUtility.getErrorMessage(getClass(), ex));
        } finally {
            GSUtilities.closeRes(cursor);
        }
        return empty;
    }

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
            // A new cursor starts before the first row, so moveToNext alone visits every row.
            // Empty or null paths are dropped.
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

    public List<G9File> getListItemsDeleted() {
        Cursor cursor = null;
        List<G9File> result = new ArrayList<G9File>();

        try {
            // Stored FileFlags are compared with the enum ordinal. Reordering
            // Enumeration.FileFlags changes which rows this method finds.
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
        mLog.Log("DataBaseHandler::bAddBulkFiles:: BEGIN ");
        String TABLE_NAME = enumType.getTableName();
        // Bind index n below fills COLS[n-1]. Adding, removing or moving a column needs the same
        // change in both bulk-insert methods and in every bind call.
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
            String insertQyery = DataBaseHandler.createInsert(TABLE_NAME, COLS);
            if (!bCheckDataBaseExistance(mDBName)) {
                openDBConnection();
                Log.d("DataBaseHadler", "bAddBulkFiles HashMap<String, G9File> mapFiles, TableType enumType ... sucess Get DB object ... ");
            }

            // All rows share one transaction, giving a single commit for the whole collection
            // instead of one per row.
            _localDBConnection.beginTransaction();
            statement = _localDBConnection.compileStatement(insertQyery);

            // Only the map's values are inserted, in HashMap iteration order, which is not fixed.
            for (Iterator<G9File> iterator = mapFiles.values().iterator(); iterator.hasNext(); ) {
                g9File = iterator.next();
                // Each row has its own try block. A row that fails to bind or insert is logged and
                // skipped, and the rows before and after it are still committed with the
                // transaction.
                try {
                    statement.clearBindings();
                    statement.bindString(1, g9File.getFileNameBase64());
                    statement.bindLong(2, g9File.getChunkUploaded());
                    statement.bindString(3, g9File.getAbsolutePath());
                    statement.bindLong(4, g9File.getFileChunk());
                    statement.bindLong(5, g9File.getFileCount());
                    // Nulls are stored as the four-character text "null", not as SQL NULL. Readers
                    // must test for that string. Fields bound without this guard (name, path,
                    // LastDateModified, Location, DeviceId) make bindString throw on null, so that
                    // row is skipped.
                    statement.bindString(6, g9File.getUploadID() == null ? "null" : g9File.getUploadID());
                    statement.bindString(7, g9File.getLastDateModified());
                    // FileVersion and MessagesDates are always written as the text "null",
                    // whatever the G9File holds.
                    statement.bindString(8, "null");
                    statement.bindString(9, g9File.getFileMD5() == null ? "null" : g9File.getFileMD5());
                    statement.bindLong(10, g9File.getFileLength());
                    statement.bindString(11, g9File.getAppName() == null ? "null" : g9File.getAppName());
                    statement.bindString(12, g9File.getPackageName() == null ? "null" : g9File.getPackageName());
                    // IsProcessed and IsFolder are stored as the text "true"/"false", while
                    // IsCamera and IsHighlited below are stored as 1/0. Queries on these columns
                    // must use the matching form.
                    statement.bindString(13, g9File.getIsProcessed() ? "true" : "false");
                    statement.bindString(14, g9File.getIsFolder() ? "true" : "false");
                    statement.bindString(15, "null");
                    statement.bindString(16, g9File.getFileVirtualPath() == null ? "null" : g9File.getFileVirtualPath());
                    statement.bindLong(17, g9File.getFileBackupDate());
                    statement.bindLong(18, g9File.getFileType());
                    // FileMemorySource is computed from the base64 name, not read from a G9File
                    // field.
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
            // The commit is reached only when the whole loop finishes. An exception outside the
            // per-row catch leads to endTransaction without setTransactionSuccessful, which rolls
            // back every row of this call and returns false.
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
     * Adds the collection of files
     */
    public boolean bAddBulkFiles(List<G9File> mapFiles) {
        mLog.Log("DataBaseHandler::bAddBulkFiles:: BEGIN ");
        // This overload always writes to the uploadedfile table.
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
                    // Unlike the map overload, FileType here is derived from the base64 name and
                    // not taken from g9File.getFileType().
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

}
