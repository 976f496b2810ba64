package com.obrono.Utility;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.obrono.Entity.FileInfo;
import com.obrono.Entity.G9File;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Helper over the local backup database; every query goes through _localDBConnection against the
 * uploadstore, uploadedfile and DataExported tables.
 */
public class DataBaseHandler extends SQLiteOpenHelper {
    /**
     * Exclusive lower bound on DateCreated for a day to appear in the timeline built by
     * getDateOperations.
     */
    public static long lMinimumDateForTimeLine = 1262353830000L ;
    /**
     * Exclusive upper bound on DateCreated for the same timeline check.
     */
    public static long lMaxDateForTimeLine = 4073796509000L;
    /**
     * Must be open before any query method runs; getDateOperations has no catch, so a failure
     * there reaches the caller.
     */
    private SQLiteDatabase _localDBConnection = null;
    public enum TableType {
        STOREDB("uploadstore"),
        UPLOADEDFILES("uploadedfile"),
        MYAPP("");

        private String tableName;
        TableType(String tableName) {
            this.tableName = tableName;
        }
        public String getTableName() {
            return tableName;
        }
    }
    private G9Log mLog;

    /**
     * Returns uploadedfile rows flagged PendingDeleted, never null. Columns are read by position
     * (0, 6, 9, 10, 11, 13, 19), so the table's column order must not change. A row that fails to
     * parse is logged and skipped; a failed query returns an empty list.
     */
    public ArrayList<FileInfo> getFilesPendingDeleted() {
        ArrayList<FileInfo> lstFile = new ArrayList<FileInfo>();
        Cursor rsRecord = null;
        String rsValue;
        try {
            mLog.Log("DataBaseHandler::getFilesPendingDeleted:: BEGIN");
            rsRecord = _localDBConnection.query(TableType.UPLOADEDFILES.getTableName(), null,
                    "FileFlags=?",
                    new String[] { String.valueOf(Enumeration.FileFlags.PendingDeleted.ordinal()) }, null,
                    null, null);
            if (rsRecord.moveToFirst()) {

                do {
                    rsValue = "";
                    try {
                        rsValue = rsRecord.getString(0);
                        // Column 0 holds the path in Base64; after decoding, the first character
                        // is dropped. An empty decoded value throws here and only that row is
                        // lost.
                        rsValue = GSUtilities.sDecodeBase64(rsValue).substring(1);
                        FileInfo oFileInfo = new FileInfo();
                        oFileInfo.setFilePath(rsValue);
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
     * Returns one entry per uploadedfile row whose FileFlags is not 0, shaped
     * "DeviceId|column0@LastDateModified". For example, DeviceId 7, column 0 "abc" and
     * LastDateModified 1500 give "7|abc@1500".
     */
    public ArrayList<String> lstGetDeletedFiles() {

        ArrayList<String> deletedFiles = new ArrayList<String>();
        String query = "";
        Cursor oCursor = null;
        String rsValue = "";
        try {
            mLog.Log("DataBaseHandler::lstGetDeletedFiles:: BEGIN");
            query = "SELECT  * FROM uploadedfile"
                    + " where FileFlags != 0";
            oCursor = _localDBConnection.rawQuery(query, null);

            if (oCursor.moveToFirst()) {
                do {
                    rsValue = "";
                    try {
                        // Kept only so the catch below can log which row failed.
                        rsValue = oCursor.getString(2);
                        long lastModified = oCursor.getLong(oCursor.getColumnIndex("LastDateModified"));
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
     * Counts rows backed up strictly after backupDate. The value is a long, so concatenating it
     * cannot change the SQL. Any failure returns 0, which looks the same as no rows.
     */
    public long lGetNewlyBackedUpFilesCount(long backupDate) {

        String query = "";
        mLog.Log("DataBaseHandler::nGetNewlyBackedUpFilesCount:: BEGIN");
        long nCount = 0;
        try {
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
     * Total rows in uploadstore; 0 on failure as well as on an empty table.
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
     * Returns the uploadstore row count, or -1 when SQLite reports the table is missing. Any other
     * failure returns 0.
     */
    public long checkIfTableExists() {
        String query = "";
        mLog.Log("DataBaseHandler::checkIfTableExists:: BEGIN");
        long nCount = 0;
        try {
            query = "SELECT COUNT(*) FROM uploadstore";
            nCount = DatabaseUtils.longForQuery(_localDBConnection, query, null);
        } catch (Exception ex) {
            nCount = ex.getMessage().contains("no such table") ? -1 : 0;
            mLog.Log("DataBaseHandler::checkIfTableExists:: Ex:" + ex.getMessage());
        } finally {
            mLog.Log("DataBaseHandler::checkIfTableExists:: END");
        }
        return nCount;
    }
    /**
     * Lists uploadedfile rows with FileFlags 0, newest LastDateModified first. Imported rows,
     * where sFillImportedFileInfo returns non-null, skip the date filter and are deduplicated
     * against earlier imported rows. All other rows are kept only when dated at or after
     * nBySetDate. Errors are logged and rethrown.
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
            query = "SELECT  * FROM uploadedfile"
                    + " WHERE FileFlags = 0  ORDER BY LastDateModified DESC";
            oCursor = _localDBConnection.rawQuery(query, null);
            int count = oCursor.getCount();
            File ofile;
            long date;
            while (oCursor.moveToNext()) {
                oFileInfo = new FileInfo();
                date = Long.valueOf(oCursor.getString(oCursor.getColumnIndex("LastDateModified")));
                String importedFileInfo = sFillImportedFileInfo(oFileInfo,
                        oCursor.getString(oCursor
                                .getColumnIndex("FileVirtualPath")), date);
                if (importedFileInfo != null) {
                    // lstFilterFileInfo holds only the imported rows and serves just this
                    // duplicate check.
                    if (this.isFileExist(lstFilterFileInfo, oFileInfo)) {
                        continue;
                    }
                    oFileInfo.setFileSize(Long.parseLong(oCursor.getString(oCursor
                            .getColumnIndex("FileLength"))));
                    lstFilterFileInfo.add(oFileInfo);
                } else {
                    // Strictly older rows are dropped; a row dated exactly nBySetDate is kept.
                    if (date < nBySetDate) {
                        continue;
                    }
                    importedFileInfo = GSUtilities.sDecodeBase64(oCursor.getString(oCursor
                            .getColumnIndex("FileNameBase64")));
                    // Same one-character prefix removal as in getFilesPendingDeleted.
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
        int nFileType;
        String sDFilePath;
        if (!bIsMediaFile(SFilePathBase64)) {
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
            sDFilePath = GSUtilities.sDecodeBase64(SFilePathBase64);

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
    private boolean bIsMediaFile(String sFilePath) {
        // Anything not listed in arlNonMediaType counts as media.
        return !G9Constant.arlNonMediaType.contains(sFilePath);
    }
    /**
     * Only a decoded path starting with "/2" gives 1; every other path, including "/1…", gives 0.
     * For example "/2/50/a" gives 1 and "/1/50/a" gives 0.
     */
    private int nGetFileStorageSource(String SFilePathBase64) {
        int nFileStorage = -1;
        String sDFilePath = GSUtilities.sDecodeBase64(SFilePathBase64);

        if (sDFilePath.matches("^/1.+")) {
            nFileStorage = 0;
        } else if (sDFilePath.matches("^/2.+")) {
            nFileStorage = 1;
        } else {
            nFileStorage = 0;
        }
        return nFileStorage;
    }
    //endregion

    public List<G9File> getOtherFiles(long backupdate) {
        List<G9File> lstPhotos = new ArrayList<>();
        Cursor rsRecord = null;
        try {

            Calendar c = Calendar.getInstance();
            //in milliseconds
            c.setTimeInMillis(backupdate);

            Calendar cal = new GregorianCalendar(
                    c.get(Calendar.YEAR),
                    c.get(Calendar.MONTH),
                    c.get(Calendar.DAY_OF_MONTH),
                    0,
                    0,
                    0);

            // Clearing every time field pins nMinTime to the first millisecond of that local day.
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);

            long nMinTime = cal.getTimeInMillis();
            // Adding a calendar day rather than a fixed 24 hours keeps nMaxTime on the next local
            // midnight across daylight-saving changes.
            cal.add(Calendar.DAY_OF_YEAR, 1);
            long nMaxTime = cal.getTimeInMillis();

            String[] selectionArgs = { nMinTime + "", nMaxTime + "" };
            // BETWEEN includes both ends, so a row stamped exactly at the next midnight is
            // included too.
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
     * Builds a two-column cursor (_id, DateCreated) with one timeline date per distinct Day,
     * newest first. Days from uploadedfile within the timeline bounds come first. Days from
     * uploadstore are added only if not already present. For fileType -99, days of deleted
     * DataExported rows with a positive TIME_STAMP are added as well.
     */
    public Cursor getDateOperations(int fileType, boolean isCamera, String deviceId) {
        String query = sConstructSelectStatment("uploadedfile", fileType, isCamera, deviceId);
        Cursor cursor = _localDBConnection.rawQuery(query, null);
        // Each loop reads the current row before advancing, so the cursor must start on the first
        // row; an empty result has count 0 and reads nothing.
        cursor.moveToFirst();

        int count = cursor.getCount();
        String[] columnsNames = new String[]{"_id", "DateCreated"};

        MatrixCursor matrixCursor = new MatrixCursor(columnsNames);
        List<Long> lstLong = new ArrayList<Long>();
        List<String> lstString = new ArrayList<String>();
        int i = 0;
        for (i = 0; i < count; i++) {
            // Both bounds are exclusive; a date equal to either limit is left out.
            if (cursor.getLong(cursor.getColumnIndex("DateCreated")) > DataBaseHandler.lMinimumDateForTimeLine &&
                    cursor.getLong(cursor.getColumnIndex("DateCreated")) < DataBaseHandler.lMaxDateForTimeLine) {
                lstLong.add(cursor.getLong(cursor.getColumnIndex("DateCreated")));
                lstString.add(cursor.getString(cursor.getColumnIndex("Day")));
            }
            cursor.moveToNext();
        }
        GSUtilities.closeRes(cursor);

        query = sConstructSelectStatment("uploadstore", fileType, isCamera, deviceId);

        cursor = _localDBConnection.rawQuery(query, null);
        cursor.moveToFirst();

        count = cursor.getCount();

        for (i = 0; i < count; i++) {
            // Duplicates are detected by the Day text alone, and uploadstore dates are not
            // range-checked.
            if (!lstString.contains(cursor.getString(cursor.getColumnIndex("Day")))) {
                lstLong.add(cursor.getLong(cursor.getColumnIndex("DateCreated")));
                lstString.add(cursor.getString(cursor.getColumnIndex("Day")));
            }
            cursor.moveToNext();
        }
        GSUtilities.closeRes(cursor);

        if (fileType == -99) {
            // TIME_STAMP is cast and divided by 1000 because date() with 'unixepoch' expects
            // seconds.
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

        // Only lstLong is sorted; lstString is used only for deduplication above, so its order no
        // longer matters.
        Collections.sort(lstLong, Collections.reverseOrder());

        for (i = 0; i < lstLong.size(); i++) {
            // _id is the row's position after sorting; for example, dates [1000, 5000] become rows
            // ("0","5000") and ("1","1000").
            matrixCursor.addRow(new String[]{i + "", lstLong.get(i) + ""});
            matrixCursor.moveToNext();
        }
        matrixCursor.moveToFirst();

        // This walk ends with the cursor past its last row, so callers must reposition it before
        // reading.
        for (i = 0; i < matrixCursor.getCount(); i++) {
            long a = matrixCursor.getLong(matrixCursor.getColumnIndex("DateCreated"));
            DateTimeZone tzUTC = DateTimeZone.UTC;
            DateTime dateCreated = new DateTime(a, DateTimeZone.UTC);
            DateTimeFormatter dateFormatter =
                    DateTimeFormat
                            .forPattern("dd-MMM-yyyy hh:mm:ss");
            matrixCursor.moveToNext();
        }
        return matrixCursor;
    }

    /**
     * Builds a per-day query for one device. fileType -99 means all types, -100 means highlighted
     * items only, and any other value is an exact FileType match. Types 0, 1, 2 and 10 are always
     * excluded, and only FileFlags 0 or 5 are kept. tableName is inserted verbatim, so it must be
     * a fixed table name.
     */
    private String sConstructSelectStatmentWithDeviceID(String tableName, int fileType, boolean isCamera, String deviceId) {
        String query = "";
        if (deviceId != null) {
            // The quoted id is used with LIKE, so % and _ inside it act as wildcards. A null id is
            // appended as the text null, and LIKE against NULL matches no rows.
            deviceId = DatabaseUtils.sqlEscapeString(deviceId);
        }
        if (fileType == -99) {
            // With isCamera, types 4 and 7 are kept only when IsCamera is 1.
            if (isCamera)
                query = " SELECT Distinct *," +
                        " date((DateCreated/1000), 'unixepoch', 'utc') as Day" +
                        " from" +
                        " " + tableName +
                        " where FileType not in (2,10,1,0)" +
                        " and FileFlags in (0,5) " +
                        " and (IsCamera = 1 or FileType not in (4,7)) " +
                        " and DeviceId like  " + deviceId +
                        " group by date((DateCreated/1000), 'unixepoch', 'utc')" +
                        " order by date((DateCreated/1000), 'unixepoch', 'utc') DESC";

            else
                query = " SELECT Distinct *," +
                        " date((DateCreated/1000), 'unixepoch', 'utc') as Day" +
                        " from" +
                        " " + tableName +
                        " where FileType not in (2,10,1,0)" +
                        " and FileFlags in (0,5) " +
                        "  and DeviceId like  " + deviceId +
                        " group by date((DateCreated/1000), 'unixepoch', 'utc')" +
                        " order by date((DateCreated/1000), 'unixepoch', 'utc') DESC";

        } else if (fileType == -100) {
            if (isCamera)
                query = " SELECT Distinct *," +
                        " date((DateCreated/1000), 'unixepoch', 'utc') as Day" +
                        " from" +
                        " " + tableName +
                        " where FileType not in (2,10,1,0)" +
                        " and FileFlags in (0,5) " +
                        " and (IsCamera = 1 or FileType not in (4,7))" +
                        " and IsHighlited = 1 " +
                        "  and DeviceId like  " + deviceId +
                        " group by date((DateCreated/1000), 'unixepoch', 'utc')" +
                        " order by date((DateCreated/1000), 'unixepoch', 'utc') DESC";
            else
                query = " SELECT Distinct *," +
                        " date((DateCreated/1000), 'unixepoch', 'utc') as Day" +
                        " from" +
                        " " + tableName +
                        " where FileType not in (2,10,1,0)" +
                        " and FileFlags in (0,5) " +
                        " and IsHighlited = 1 " +
                        " and DeviceId like  " + deviceId +
                        " group by date((DateCreated/1000), 'unixepoch', 'utc')" +
                        " order by date((DateCreated/1000), 'unixepoch', 'utc') DESC";

        } else {
            if (isCamera)
                query = " SELECT Distinct *," +
                        " date((DateCreated/1000), 'unixepoch', 'utc') as Day" +
                        " from" +
                        " " + tableName +
                        " where FileType not in (2,10,1,0)" +
                        " and FileFlags in (0,5)" +
                        " and FileType = " + fileType +
                        " and (IsCamera = 1 or FileType not in (4,7)) " +
                        " and DeviceId like  " + deviceId +
                        " group by date((DateCreated/1000), 'unixepoch', 'utc')" +
                        " order by date((DateCreated/1000), 'unixepoch', 'utc') DESC";
            else
                query = " SELECT Distinct *," +
                        " date((DateCreated/1000), 'unixepoch', 'utc') as Day" +
                        " from" +
                        " " + tableName +
                        " where FileType not in (2,10,1,0)" +
                        " and FileFlags in (0,5)" +
                        " and FileType = " + fileType +
                        " and DeviceId like  " + deviceId +
                        " group by date((DateCreated/1000), 'unixepoch', 'utc')" +
                        " order by date((DateCreated/1000), 'unixepoch', 'utc') DESC";

        }
        return query;
    }

    /**
     * Same day-grouped query as the device variant but over every device. GROUP BY with SELECT *
     * returns one row per UTC day, which is what the Day deduplication in getDateOperations relies
     * on.
     */
    private String sConstructSelectStatmentCurrentDevice(String tableName, int fileType, boolean isCamera) {
        String query = "";
        if (fileType == -99) {
            if (isCamera)
                query = " SELECT Distinct *," +
                        " date((DateCreated/1000), 'unixepoch', 'utc') as Day" +
                        " from" +
                        " " + tableName +
                        " where FileType not in (2,10,1,0)" +
                        " and FileFlags in (0,5) " +
                        " and (IsCamera = 1 or FileType not in (4,7)) " +
                        " group by date((DateCreated/1000), 'unixepoch', 'utc')" +
                        " order by date((DateCreated/1000), 'unixepoch', 'utc') DESC";
            else
                query = " SELECT Distinct *," +
                        " date((DateCreated/1000), 'unixepoch', 'utc') as Day" +
                        " from" +
                        " " + tableName +
                        " where FileType not in (2,10,1,0)" +
                        " and FileFlags in (0,5) " +
                        "  group by date((DateCreated/1000), 'unixepoch', 'utc')" +
                        " order by date((DateCreated/1000), 'unixepoch', 'utc') DESC";
        } else if (fileType == -100) {
            // For Highlight
            if (isCamera)
                query = " SELECT Distinct *," +
                        " date((DateCreated/1000), 'unixepoch', 'utc') as Day" +
                        " from" +
                        " " + tableName +
                        " where FileType not in (2,10,1,0)" +
                        " and FileFlags in (0,5) " +
                        " and (IsCamera = 1 or FileType not in (4,7))" +
                        " and IsHighlited = 1 " +
                        "  group by date((DateCreated/1000), 'unixepoch', 'utc')" +
                        " order by date((DateCreated/1000), 'unixepoch', 'utc') DESC";
            else
                query = " SELECT Distinct *," +
                        " date((DateCreated/1000), 'unixepoch', 'utc') as Day" +
                        " from" +
                        " " + tableName +
                        " where FileType not in (2,10,1,0)" +
                        " and FileFlags in (0,5) " +
                        " and IsHighlited = 1 " +
                        " group by date((DateCreated/1000), 'unixepoch', 'utc')" +
                        " order by date((DateCreated/1000), 'unixepoch', 'utc') DESC";
        } else {
            if (isCamera)
                query = " SELECT Distinct *," +
                        " date((DateCreated/1000), 'unixepoch', 'utc') as Day" +
                        " from" +
                        " " + tableName +
                        " where FileType not in (2,10,1,0)" +
                        " and FileFlags in (0,5)" +
                        " and FileType = " + fileType +
                        " and (IsCamera = 1 or FileType not in (4,7)) " +
                        " group by date((DateCreated/1000), 'unixepoch', 'utc')" +
                        " order by date((DateCreated/1000), 'unixepoch', 'utc') DESC";
            else
                query = " SELECT Distinct *," +
                        " date((DateCreated/1000), 'unixepoch', 'utc') as Day" +
                        " from" +
                        " " + tableName +
                        " where FileType not in (2,10,1,0)" +
                        " and FileFlags in (0,5)" +
                        " and FileType = " + fileType +
                        " group by date((DateCreated/1000), 'unixepoch', 'utc')" +
                        " order by date((DateCreated/1000), 'unixepoch', 'utc') DESC";

        }
        return query;
    }
}
