package com.obrono.Utility;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.obrono.Entity.FileInfo;
import com.obrono.Entity.G9File;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DataBaseHandler extends SQLiteOpenHelper
{
    /**
     * Connections are static, so every handler for the same name shares one SQLiteDatabase. The
     * primary is opened once per process and kept until forceCloseDBConnections.
     */
    private static SQLiteDatabase _localPrimaryDBConnection;
    private static SQLiteDatabase _localSecondaryDBConnection;
    /**
     * Setting this true makes the next openDBConnection for a non-primary name call
     * getWritableDatabase again, even for the same database.
     */
    public static boolean isSecondaryDBModified;
    private SQLiteDatabase _localDBConnection = null;
    private String mDBName;
    private Context mContext;
    private G9Utility mUtility;
    private G9Log mLog;
    private G9SharedPreferences mSharedPreferences;
    private FileCacheUtility mCacheUtility;
    /**
     * Cleared only in onUpgrade from version 1 for a non-primary database.
     */
    public boolean isMigratedDevice = true;
    /**
     * Guards openDBConnection only.
     */
    private static final Object oLockObject = new Object();

    /**
     * Points this handler at the shared connection for mDBName and returns this for chaining. If
     * opening fails, the error is only logged and _localDBConnection keeps its earlier value, null
     * on first use, so later queries fail there.
     */
    public DataBaseHandler openDBConnection()
    {
        synchronized (oLockObject)
        {

            try
            {
                Log.d("DataBaseHadler", "openDBConnection ... START_SCANNER");
                if (mDBName.equals("AOSBOX_DB"))
                {

                    if (_localPrimaryDBConnection == null)
                    {
                        Log.d("DataBaseHadler", "openDBConnection ... _localPrimaryDBConnection == NULL");
                        _localPrimaryDBConnection = getWritableDatabase();
                        Log.d("DataBaseHadler", "openDBConnection ... sucess Get DB object ... ");
                    }
                    _localDBConnection = _localPrimaryDBConnection;
                    Log.d("DataBaseHadler", "openDBConnection ... sucess Get DB object ... " + _localDBConnection.getPath());
                }
                else
                {
                    // reopen the secondary connection when it points to another database or was marked modified
                    if (_localSecondaryDBConnection == null || !ParseDBName(_localSecondaryDBConnection.getPath()).equals(mDBName) || isSecondaryDBModified)
                    {
                        _localSecondaryDBConnection = getWritableDatabase();
                        isSecondaryDBModified = false;
                    }
                    _localDBConnection = _localSecondaryDBConnection;
                }

                Log.d("DataBaseHadler", "openDBConnection ... EXIT TWO CONDITIONS ");

            }
            catch (Exception ex)
            {
                Log.d("DataBaseHadler", "openDBConnection ... Exception : " + ex.getMessage());
                mLog.Log("DataBaseHandler::openDBConnection:: Ex:" + ex.getMessage());
            }
            Log.d("DataBaseHadler", "openDBConnection ... END");
            return this;
        }
    }

    /**
     * Connections are shared between handlers, so this leaves them open. forceCloseDBConnections
     * closes them.
     */
    public void vCloseDBConnection()
    {
    }

    /**
     * Drops both cached connections so the next openDBConnection reopens them. The modified flag
     * is cleared because a fresh secondary is opened anyway.
     */
    public static void forceCloseDBConnections()
    {
        isSecondaryDBModified = false;
        GSUtilities.closeRes(_localPrimaryDBConnection);
        GSUtilities.closeRes(_localSecondaryDBConnection);

        _localPrimaryDBConnection = null;
        _localSecondaryDBConnection = null;
    }

    /**
     * Column names and table name are pasted in unquoted, and values bind by position. Example:
     * ("t", {"a","b"}) gives "INSERT INTO t (a ,b) VALUES(  ? , ?)". An empty array gives no valid
     * statement, so pass at least one column.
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
        // Removes the trailing " ," left after the last column.
        int lenght = sb.length();
        sb.delete(lenght - 2, lenght);

        sb.append(") VALUES( ");
        for (int i = 0; i < colowns.length; i++)
        {
            sb.append(" ? ,");
        }

        lenght = sb.length();
        sb.delete(lenght - 2, lenght);

        sb.append(")");

        return sb.toString();
    }



    /**
     * Lists every table of the current connection. On error it returns the names read so far, and
     * the cursor is always closed.
     */
    public List<String> sGetTableList()
    {
        Cursor c = null;
        List<String> oListTables = new ArrayList<String>();
        try
        {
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
     * The caller owns the returned cursor and must close it. openDBConnection must run first.
     */
    public Cursor runSelectQuery(String sQuery)
    {
        return _localDBConnection.rawQuery(sQuery, null);
    }

    public Cursor runSelectQueryWithParams(String sQuery, String[] params)
    {
        return _localDBConnection.rawQuery(sQuery, params);
    }

    public int runUpdateQuery(String sTableName, ContentValues values, String sWhereClause, String[] whereArgs)
    {
        return _localDBConnection.update(sTableName, values, sWhereClause, whereArgs);
    }

    public int runDeleteQuery(String sTableName, String sWhereClause, String[] whereArgs)
    {
        return _localDBConnection.delete(sTableName, sWhereClause, whereArgs);
    }

    public long runInsertQuery(String sTableName, ContentValues values)
    {
        return _localDBConnection.insert(sTableName, null, values);
    }

    /**
     * Any SQLiteException, such as a missing or unreadable file, yields false. A database that
     * opens is closed at once, and other exceptions propagate.
     */
    public boolean bCheckDataBaseExistance(String sDBPath)
    {
        SQLiteDatabase checkDB = null;
        try
        {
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
        return checkDB != null;
    }

    /**
     * Matches rows in uploadedfile whose FileNameBase64 equals the file's remote path. Returns the
     * rows updated, 0 when none match, or -1 on exception.
     */
    public int nUpdateVideoDuration(FileInfo videoFile, String sDuration)
    {
        try
        {
            ContentValues values = new ContentValues();
            values.put(ColumnsUpload.DURATION, sDuration);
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
     * Tables are created before columns are added, so the ALTERs always have a target. Both steps
     * tolerate existing objects, so rerunning them is harmless.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        createTables(db);
        onUpgradeAlterTable(db);
        // From version 1, a non-primary database only clears isMigratedDevice and returns before
        // the finish log. The primary resets IsAllMigrated and removes the old GCloudBackup
        // folder.
        if (oldVersion == 1)
        {
            if (!mDBName.equals("AOSBOX_DB"))
            {
                isMigratedDevice = false;
                return;
            }
            mSharedPreferences.setPreferences("IsAllMigrated", false);
            File oldBackupFolder = new File(StorageUtil.getInternalSdcardPath(), "GCloudBackup");
            // A failed folder delete is logged and the upgrade still completes.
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
     * Each column is added on its own, and an existing one is skipped, so order does not matter.
     * The DEFAULT fills rows already present.
     */
    private void onUpgradeAlterTable(SQLiteDatabase db)
    {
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
        vAlterAddColumnToTable(db, TableName.DATA_EXPORTED, ColumnsDataExported.FILE_DELETED, " TEXT ", " DEFAULT '1' ");
        vAlterAddColumnToTable(db, TableName.ITEMS_DELETED, ColumnsDeletedItems.FILE_TYPE, " TEXT ", " DEFAULT '1' ");
    }

    private void vAlterAddColumnToTable(SQLiteDatabase db, String sTableName, String sColumnName, String sColumnType, String sDefault)
    {
        try
        {
            // Type and default carry their own spaces, e.g. "alter table uploadstore add column
            // Duration  INTEGER  DEFAULT 0".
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
     * Builds the timeline for one tab from rows whose DateCreated lies between startDate and
     * endtDate, newest first. Photos (4), videos (7) and music (5) are capped at their counts.
     * Other types are uncapped, except 0, 1, 2 and 10, which are dropped. Any exception ends the
     * scan silently, and the items gathered so far are still returned.
     */
    private BackupOperation oGetDataFromTableForTimeLine(long nTabNumber, long startDate, long endtDate, TableType iTableType, int nFileType, boolean bIsCamera, int nPhotosCount, int nMusicCount, int nVideosCount, String sDeviceId)
    {
        BackupOperation oBackupOperation = new BackupOperation(nTabNumber, mContext);
        String Select_Items_Query_TimeLine = getTableTimeLineSelectionStatment(nFileType, bIsCamera, sDeviceId);
        Cursor cursor = null;
        try
        {
            // The number of arguments must match the placeholders in the selection: two for the
            // DateCreated range, plus a third for DeviceId only when a device id is given. The id
            // is bound to a LIKE, so % and _ in it act as wildcards.
            String[] strArrayWhereClasuseParam = GSUtilities.isNullOrEmpty(sDeviceId)
                    ? new String[]{"" + startDate, "" + endtDate}
                    : new String[]{"" + startDate, "" + endtDate, sDeviceId};
            cursor = _localDBConnection.query(iTableType.getTableName(), null, Select_Items_Query_TimeLine, strArrayWhereClasuseParam, null, null, null);
            cursor.moveToFirst();
            int nItemsCount = cursor.getCount();
            String filePathBase64 = "";
            String fileName = "";
            long lastDateModified = 0;
            String absolutePath = "";
            long fileLegth = 0;
            String uploadId = "";
            // The loop runs by row count and advances the cursor by hand, so every continue must
            // call moveToNext first or the same row is read again.
            for (int i = 0; i < nItemsCount; i++)
            {

                long FileType = cursor.getLong(cursor.getColumnIndex(ColumnsUpload.FILE_TYPE));

                filePathBase64 = cursor.getString(cursor.getColumnIndex(ColumnsUpload.FILE_NAME_BASE64));
                lastDateModified = cursor.getLong(cursor.getColumnIndex(ColumnsUpload.LAST_DATE_MODIFIED));
                absolutePath = cursor.getString(cursor.getColumnIndex(ColumnsUpload.ABSOLUTE_PATH));
                fileName = new File(absolutePath).getName();
                fileLegth = cursor.getLong(cursor.getColumnIndex(ColumnsUpload.FILE_LENGTH));
                uploadId = cursor.getString(cursor.getColumnIndex(ColumnsUpload.UPLOAD_ID));

                // Store rows whose file is gone from disk are skipped before the type caps, so
                // they do not use up a photo, video or music slot.
                if (iTableType == TableType.STOREDB && !new File(absolutePath).exists())
                {
                    cursor.moveToNext();
                    continue;
                }
                if (FileType == 4)
                {
                    // The cap is checked before any URL or FileInfo is built. Rows over the cap
                    // are still walked, just not kept.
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
                    // This overrides the duration set above by parsing the column as text. A null
                    // or non-numeric Duration throws here and ends the whole scan.
                    videoFile.SetMediaDuration(Long.valueOf(cursor.getString(cursor.getColumnIndex(ColumnsUpload.DURATION))));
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

    /**
     * A null or empty deviceId drops the DeviceId filter entirely.
     */
    private String getTableTimeLineSelectionStatment(int fileType, boolean bIsCamera, String deviceId)
    {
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
        // Every variant ends with its own ORDER BY, which works only because the query call passes
        // a null orderBy and SQLite appends the selection text after WHERE. Every variant also
        // keeps only rows whose FileFlags is 0 or 5. With bIsCamera, photos and videos (FileType 4
        // and 7) must have IsCamera = 1, while other types pass unfiltered.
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
            // fileType is an int, so only digits are pasted into the SQL.
            return bIsCamera ? "DateCreated BETWEEN ? AND ? and FileFlags in (0,5) and FileType = " + fileType + " and DeviceId like ?"
                    + " and (IsCamera = 1 or FileType not in (4,7)) ORDER BY DateCreated  DESC "
                    : "DateCreated BETWEEN ? AND ? and FileFlags in (0,5) and FileType = " + fileType + " and DeviceId like ?"
                    + " ORDER BY DateCreated  DESC ";
        }
    }

    // fileType -99 selects all types, -100 selects highlighted items
    private String getTableTimeLineSelectionStatmentCurrentDevice(int fileType, boolean bIsCamera)
    {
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
     * Paths look like "/<digit>/<code>/..."; e.g. "/2/70/a.mp4" matches SOURCE_EXTERNAL and VIDEO.
     * Only one digit is allowed after the first slash.
     */
    public interface Regex
    {
        public static final String SOURCE_INTERNAL = "^/1.+";
        public static final String SOURCE_EXTERNAL = "^/2.+";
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

    public interface ColumnsType
    {
        public final static String INT = "INTEGER";
        public final static String TEXT = "TEXT";
    }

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

        public final static String DURATION = "Duration";
        public final static String IS_CAMERA = "IsCamera";
        public final static String LOCATION = "Location";
        public final static String IS_HIGHLITED = "IsHighlited";
        public final static String DEVICE_ID = "DeviceId";

    }

    public interface ColumnsPending
    {
        public final static String FILE_PENDINDG_TYPE = "PENDINDG_TYPE";
        public final static String AbsolutePath = "FileAbsolutePath";
        public final static String FILE_MODIFICATION = "MODIFICATION";
        public final static String FileLength = "FileLength";
        public final static String FILE_PATH_DEST = "PATH_DEST";
        public final static String FILE_PATH_THUMB = "PATH_THUMB";
    }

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

    public interface ColumnsDeletedItems
    {
        public final static String FILE_PATH = "PATH";
        public final static String FILE_TYPE = "FILE_TYPE";
    }

    public interface TableName
    {
        public final static String UPLOAD_STORE = "uploadstore";
        public final static String UPLOADED_FILES = "uploadedfile";
        public final static String NOTIFICATION = "notification";
        public final static String DATA_EXPORTED = "DataExported";
        public final static String ITEMS_DELETED = "DeletedItems";
        public final static String PENDING_ITEMS = "PendingItems";
    }

    /**
     * Table names here must match TableName.UPLOAD_STORE and UPLOADED_FILES.
     */
    public enum TableType
    {
        STOREDB("uploadstore"), UPLOADEDFILES("uploadedfile"), MYAPP("");
        private String tableName;

        private TableType(String s)
        {
            tableName = s;
        }

        public String getTableName()
        {
            return tableName;
        }
    }

}
