/*
 * Keeps a one-table SQLite store of exported backup data: file type, timestamp text and a JSON
 * payload per row. The database file name depends on whether the device is the main device, and
 * the constructor resolves it while also setting static shared state. vOpenDBConnection must run
 * before insert, update, getData or insertUpdateItems, because all of them use the static
 * _localDBConnection. insertUpdateItems adds or replaces rows keyed by timestamp and file type,
 * bAddBulkBackUpItems inserts a batch in one transaction, and getData reads one row within a
 * window of one day.
 */
package com.obrono.timeline;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.obrono.Utility.DataBaseHandler;
import com.obrono.Utility.DeviceInfoUtil;
import com.obrono.Utility.G9Log;
import com.obrono.Utility.G9Utility;

import java.util.List;

public class DBHandlerExportedData extends SQLiteOpenHelper {


    public static final String sDataBaseName = "GCloudDB_ExportedData";
    private static final String sDataExportedTableName = "DataExported";

    private final String ID = "id";
    private final String FILE_TYPE = "file_type";
    private final String TIMESTAMP = "timestamp";
    private final String DATA = "data";

    /**
     * Active connection shared by every instance. It is null until vOpenDBConnection succeeds, and
     * getData and insertUpdateItems have no catch, so before that they throw.
     */
    private static SQLiteDatabase _localDBConnection;

    /**
     * Primary and secondary connections are cached separately, so switching between the plain name
     * and a device-specific name reuses whichever is already open.
     */
    private static SQLiteDatabase _localPrimaryDBConnection;
    private static SQLiteDatabase _localSecondaryDBConnection;
    private G9Log oG9Log;
    /**
     * Static, and replaced by every constructor call through getDbName, so the most recently built
     * instance decides the context, utility and name.
     */
    private static G9Utility mUtility;
    private static Context mContext;

    private static String mDBName;
    private static final int nDBVersion = 1;

    /**
     * getDbName runs before the superclass constructor because its result is the file name passed
     * to it.
     */
    public DBHandlerExportedData(Context context) {
        super(context, getDbName(context), null, nDBVersion);
        oG9Log = new G9Log();
        oG9Log.prepareLogSession(DataBaseHandler.class);
    }

    /**
     * A device that is not the main one gets its own file, prefixed with its id: the id "abc"
     * gives "abc_GCloudDB_ExportedData". The main device uses the plain name.
     */
    private static String getDbName(Context context) {
        mContext = context;
        mUtility = new G9Utility(mContext);
        String currentDeviceId = DeviceInfoUtil.getCurrentDeviceId(context);
        if (!DeviceInfoUtil.isMainDevice(mContext)) {
            mDBName = currentDeviceId + "_" + sDataBaseName;
        } else {
            mDBName = sDataBaseName;
        }
        return mDBName;
    }

    /**
     * Points _localDBConnection at the cached connection for the current mDBName. If opening
     * fails, the exception is only logged and _localDBConnection keeps its previous value.
     */
    public void vOpenDBConnection() {
        try {
            // check the Current DeviceType and create a local DB connection
            if (mDBName.equals(sDataBaseName)) {
                if (_localPrimaryDBConnection == null) {
                    _localPrimaryDBConnection = getWritableDatabase();
                }
                _localDBConnection = _localPrimaryDBConnection;
            } else {
                // Either _localSecondaryDBConnection is null or the DB file it
                // refers to has changed
                if ((_localSecondaryDBConnection == null || !(ParseDBName(_localSecondaryDBConnection
                        .getPath()).equals(mDBName)))) {
                    _localSecondaryDBConnection = getWritableDatabase();

                }
                _localDBConnection = _localSecondaryDBConnection;
            }
        } catch (Exception e) {
            oG9Log.Log("DBHandlerExportedData::openDBConnection:: Ex:" + e.getMessage());
        }

    }

    /**
     * Returns the part after the last '/'. For "/x/y/name" that is "name"; a string with no slash
     * comes back whole, because lastIndexOf gives -1.
     */
    private String ParseDBName(String strPath) {
        return strPath.substring(strPath.lastIndexOf('/') + 1);
    }

    /**
     * The argument goes to openDatabase as a path. The method returns true only when a read-only
     * open succeeds, and it closes that connection at once. An SQLiteException is logged and gives
     * false.
     */
    public boolean bCheckDataBaseExistance(String db_name) {
        SQLiteDatabase checkDB = null;
        try {
            checkDB = SQLiteDatabase.openDatabase(db_name, null,
                    SQLiteDatabase.OPEN_READONLY);

        } catch (SQLiteException e) {
            e.printStackTrace();
            oG9Log.Log("DataBaseHandler::bCheckDataBaseExistance:: DB NOT EXISTS");

        }

        if (checkDB != null) {
            checkDB.close();
        }
        return checkDB == null ? false : true;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when getWritableDatabase first creates the file.
        db.execSQL(sCreateTableDataExported());
        oG9Log.Log("DBHandlerExportedData::onCreate :: Success creating "
                + sDataExportedTableName + " Table");
    }

    /**
     * No unique constraint covers timestamp and file_type, so one row per pair holds only because
     * insertUpdateItems checks before inserting. All three value columns are TEXT.
     */
    private String sCreateTableDataExported() {
        return String
                .format("CREATE TABLE IF NOT EXISTS %1$s ("
                                + "%2$s Integer PRIMARY KEY AUTOINCREMENT , " + "%3$s TEXT ,"
                                + "%4$s TEXT , " + "%5$s TEXT  )", sDataExportedTableName, ID,
                        FILE_TYPE, TIMESTAMP, DATA);
    }

    /**
     * Empty, which is enough only while nDBVersion stays 1.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }


    /**
     * The id comes from AUTOINCREMENT. SQLiteDatabase.insert signals constraint failures by
     * returning -1 rather than throwing, so the catch mainly covers a null connection.
     */
    public void insert(BackupItem backupItem) {
        try {
            ContentValues values = new ContentValues();
            values.put(FILE_TYPE, backupItem.getFileType());
            values.put(TIMESTAMP, backupItem.getTimestamp());
            values.put(DATA, backupItem.getListJson());
            _localDBConnection.insert(sDataExportedTableName, null, values);
        } catch (Exception e) {
            oG9Log.Log("DBHandlerExportedData::insert:: " + e.getMessage());
        }
    }

    /**
     * Matches every row with the same timestamp and file type and rewrites those two columns with
     * equal values, so in effect only data changes. If no row matches, nothing happens.
     */
    public void update(BackupItem data) {
        try {
            ContentValues values = new ContentValues();
            values.put(FILE_TYPE, data.getFileType());
            values.put(TIMESTAMP, data.getTimestamp());
            values.put(DATA, data.getListJson());
            _localDBConnection.update(sDataExportedTableName, values,
                    TIMESTAMP + "=? AND " +
                            FILE_TYPE + " =? ",
                    new String[]{data.getTimestamp(), data.getFileType()});

        } catch (Exception e) {
            oG9Log.Log("DBHandlerExportedData::update:: " + e.getMessage());
        }
    }


    /**
     * mUtility.getTimestamp gives the window start, and the end is start + 86399999, one
     * millisecond short of 24 hours: a start of 1000 gives an end of 86400999. The bounds are
     * bound as strings against a TEXT column, so the comparison is lexicographic and orders
     * correctly only for timestamps with the same number of digits. Only the first matching row is
     * read. With no match, an empty BackupItem comes back, with id 0 and null strings.
     */
    public BackupItem getData(String sFileType, long mExportTimestamp) {
        long calenderDateAsTimestamp = mUtility.getTimestamp(mExportTimestamp);
        BackupItem data = new BackupItem();
        Cursor mCursor;
        mCursor = _localDBConnection.query(sDataExportedTableName, null, TIMESTAMP + ">= ? AND " + TIMESTAMP + "<= ? AND " +
                FILE_TYPE + " =? ", new String[]{"" + calenderDateAsTimestamp, "" + (calenderDateAsTimestamp + 86399999), sFileType}, null, null, null);
        int nIndex_id = mCursor.getColumnIndex(ID);
        int nIndex_fileType = mCursor.getColumnIndex(FILE_TYPE);
        int nIndex_Timestamp = mCursor.getColumnIndex(TIMESTAMP);
        int nIndex_data = mCursor.getColumnIndex(DATA);
        if (mCursor.moveToFirst()) {
            data.setId(mCursor.getInt(nIndex_id));
            data.setFileType(mCursor.getString(nIndex_fileType));
            data.setTimestamp(mCursor.getString(nIndex_Timestamp));
            data.setListJson(mCursor.getString(nIndex_data));
        }
        mCursor.close();

        return data;
    }


    /**
     * Compiles one insert for file_type, timestamp and data, bound as 1 to 3 in colSeq order, and
     * runs it for every item inside a single transaction. It does not check for duplicates. A
     * failing item, such as one whose null listJson makes bindString throw, is logged and skipped,
     * and the rest are still committed.
     */
    public boolean bAddBulkBackUpItems(List<BackupItem> backUpItemList) {

        oG9Log.Log("DataBaseHandler::bAddBulkBackUpItems:: BEGIN ");

        try {
            int ncolCount = 3;

            String[] colSeq = new String[ncolCount];

            colSeq[0] = FILE_TYPE;
            colSeq[1] = TIMESTAMP;
            colSeq[2] = DATA;

            String sQuery = DataBaseHandler.createInsert(sDataExportedTableName,
                    colSeq);
            // If the existence check on the plain name fails, the shared connection is replaced
            // with this helper's writable database.
            if (!bCheckDataBaseExistance(sDataBaseName)) {
                _localDBConnection = getWritableDatabase();
            }
            _localDBConnection.beginTransaction();
            SQLiteStatement stmt = _localDBConnection.compileStatement(sQuery);

            for (BackupItem item : backUpItemList) {


                try {

                    stmt.clearBindings();

                    stmt.bindString(1, item.getFileType());
                    stmt.bindString(2, item.getTimestamp());
                    stmt.bindString(3, item.getListJson());

                    stmt.executeInsert();

                } catch (Exception e) {
                    oG9Log.Log(
                            "DBHandlerExportedData::bAddBulkBackUpItems:: Exception when excuting the file :::  " + item.getFilePath() +
                                    "Ex.Message ::: "
                                    + e.getMessage());
                }

            }
            stmt.close();
            // The transaction commits only if this is reached. A failure before it ends the
            // transaction without the success mark, so the whole batch rolls back and false is
            // returned.
            _localDBConnection.setTransactionSuccessful();
            _localDBConnection.endTransaction();
            oG9Log.Log("DBHandlerExportedData::bAddBulkBackUpItems:: END ");
            return true;

        } catch (Exception e) {
            oG9Log.Log("DBHandlerExportedData::bAddBulkBackUpItems:: Excpetion :::  "
                    + e.getMessage());
            // endTransaction can throw itself, for example when beginTransaction never ran, so it
            // gets its own catch.
            try {
                _localDBConnection.endTransaction();
            } catch (Exception ex) {
                oG9Log.Log("DBHandlerExportedData::bAddBulkBackUpItems:: Exception when excuting :   Ex.Message ::: "
                        + ex.getMessage());
            }
            return false;
        }
    }


    /**
     * For each item, counts rows with the same timestamp and file type, then updates or inserts.
     * Each item is a separate statement outside any transaction, so a list that holds one key
     * twice inserts once and then updates. Query exceptions propagate.
     */
    public void insertUpdateItems(List<BackupItem> items) {
        for (BackupItem backupItem : items) {
            Cursor cursor = _localDBConnection.query(sDataExportedTableName, null, TIMESTAMP + "=? AND " + FILE_TYPE + " =? ", new String[]{backupItem.getTimestamp(), backupItem.getFileType()}, null, null, null);
            int count = cursor.getCount();
            cursor.close();
            if (count > 0)
                update(backupItem);
            else
                insert(backupItem);
        }
    }


}
