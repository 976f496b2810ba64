package com.obrono.Utility;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseCorruptException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.SparseArray;

import com.obrono.Entity.FileInfo;
import com.obrono.Entity.G9File;
import com.obrono.timeline.ResponseItem;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

 public class DataBaseHandler extends SQLiteOpenHelper {

    private SQLiteDatabase _localDBConnection = null;
    private String mDBName;
    private G9Utility mUtility;
    private G9Log mLog;

    public enum TableType {
        STOREDB("uploadstore"), UPLOADEDFILES("uploadedfile"), MYAPP("");

        private String tableName;

        TableType(String tableName) {
            this.tableName = tableName;
        }

        public String getTableName() {
            return tableName;
        }

    }

    public HashMap<String, G9File> lstGetAllFiles(TableType tableType) {
        Cursor cursor = null;
        HashMap<String, G9File> lstFile = new HashMap<String, G9File>();
        try {
            mLog.Log("DataBaseHandler::lstGetAllFiles:: BEGIN");
            // Ascending order matters. When two rows produce the same key, the one with the latest
            // lastDatemodified is put last and is the one kept.
            String PathQuery = "SELECT  * FROM " + tableType.getTableName() + " order by lastDatemodified asc";

            cursor = _localDBConnection.rawQuery(PathQuery, null);
            while (cursor.moveToNext()) {
                G9File file = getG9FileFromTable(cursor);
                if (file == null) continue;
                String key = file.getFileNameBase64();
                // When the base name is in arlNonMediaType, the UploadID is appended so rows
                // sharing that name get separate entries. For example, key "abc" with UploadID "7"
                // becomes "abc@7". Any other duplicate name overwrites the earlier entry.
                if (G9Constant.arlNonMediaType.contains(key)) {
                    key += "@" + cursor.getString(cursor.getColumnIndex("UploadID"));
                }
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

    public G9File getUploadedFileInfo(FileInfo fileInfo) {
        Cursor cursor = null;
        G9File file = null;
        try {

            mLog.Log("DataBaseHandler::getUploadedFileInfo:: BEGIN");
             // Both values must match exactly as stored, the path in its base64 form with a
             // leading slash and the date as its decimal string. Only the first matching row is
             // used.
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
     * Returns null if any column fails to parse, and the partly filled object is dropped. Numeric
     * columns are stored as text, so a null or empty value throws here. Boolean.parseBoolean never
     * throws and gives false for anything but "true", ignoring case.
     */
    private G9File getG9FileFromTable(Cursor cursor) {
        G9File file = null;
        try {

            file = new G9File(cursor.getString(cursor.getColumnIndex("FileAbsolutePath")));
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
            file.setBackupDate(Long.valueOf(cursor.getString(cursor.getColumnIndex("FileBackupDate"))));
            file.setFileType(Integer.parseInt(cursor.getString(cursor.getColumnIndex("FileType"))));
            file.setFileFlags(Integer.parseInt(cursor.getString(cursor.getColumnIndex("FileFlags"))));
            file.setDateCreated(Long.valueOf(cursor.getString(cursor.getColumnIndex("DateCreated"))));
            file.setDuration(Long.valueOf(cursor.getString(cursor.getColumnIndex("Duration"))));
            // IsCamera and IsHighlited are read as integers, and only 1 counts as true.
            file.setIsCamera(cursor.getInt(cursor.getColumnIndex("IsCamera")) == 1);
            file.setLocation(cursor.getString(cursor.getColumnIndex("Location")));
            file.setIsHighlited(cursor.getInt(cursor.getColumnIndex("IsHighlited")) == 1);
            file.setDeviceId(cursor.getString(cursor.getColumnIndex("DeviceId")));
        } catch (Exception ex) {
            mLog.Log("DataBaseHandler::lstGetAllFiles:: Exception :" + mUtility.getErrorMessage(this.getClass(), ex));
        }
        return file;

    }

    /**
     * This counts by fetching every row. A corrupt database is ignored without logging and gives
     * 0.
     */
    public int iGetAllFilesCount(TableType tableType) {
        int iCount = 0;
        Cursor cursor = null;
        try {
            mLog.Log("DataBaseHandler::iGetAllFilesCount:: BEGIN");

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

    public HashMap<String, Long> lstGetUploadedFilesNamesBase64(TableType tableType) {
        HashMap<String, Long> hmUploadedFilesNamesBase64 = new HashMap<String, Long>();
        Cursor cursor = null;
        try {
            mLog.Log("DataBaseHandler::lstGetUploadedFilesNamesBase64:: BEGIN");
            String PathQuery = "SELECT  * FROM " + tableType.getTableName();
            cursor = _localDBConnection.rawQuery(PathQuery, null);
            // An empty table skips the loop and returns an empty map.
            if (cursor.moveToFirst()) {
                do {
                    String strFileName = "";
                    // Each row has its own try, so a bad row is logged and skipped without ending
                    // the loop.
                    try {
                        // Columns are read by position here, not by name: 0 is the map key, 2 is
                        // used only for the log line, 6 is the suffix and 9 is parsed as a long.
                        // Reordering the table's columns changes what this reads.
                        strFileName = cursor.getString(2);
                        String key = cursor.getString(0);
                        Long lastDateUploaded = Long.parseLong(cursor.getString(9));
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
     * The caller owns the returned cursor and must close it. It is null when the query fails.
     */
    public Cursor GetUploadedFilesCursor(TableType tableType) {
        Cursor cursor = null;
        try {

            mLog.Log("DataBaseHandler::GetUploadedFilesCursor:: BEGIN");
            String PathQuery = "SELECT  * FROM " + tableType.getTableName();
            cursor = _localDBConnection.rawQuery(PathQuery, null);
            return cursor;
        } catch (SQLiteDatabaseCorruptException e) {
        } catch (Exception e) {
            mLog.Log("DataBaseHandler::lstGetUploadedFilesNamesBase64:: Ex:" + e.getMessage());
        }
        return cursor;
    }

    public SparseArray<ResponseItem> getFilesDetials(List<Integer> fileTypes, DataBaseHandler.TableType tableType) {
        SparseArray<ResponseItem> lstGetFilesDetails = new SparseArray<ResponseItem>();
        String strWhere = " WHERE FileType in (";
        // An empty fileTypes list leaves "in (" unclosed. The query then throws, the exception is
        // logged, and an empty array is returned.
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
                    // SparseArray.put replaces an existing entry, so items that give the same key
                    // keep only the last one read.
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

    public List<String> getItemNotSetDeviceId(List<Integer> fileTypes) {
        List<String> lstFileNames = new ArrayList<String>();
        Cursor cursor = null;
        try {
            // DeviceId = '' does not match rows where DeviceId is NULL.
            String strWhere = " WHERE  DeviceId = '' " + " AND FileType in (";
            for (int i = 0; i < fileTypes.size(); i++) {
                strWhere += fileTypes.get(i).intValue();
                if (i != fileTypes.size() - 1) {
                    strWhere += ",";
                } else {
                    strWhere += ") ";
                }
            }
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

    public boolean updateFilesNotSetDeviceId(List<String> fileNames) {
        mLog.Log("DataBaseHandler::bOnMigration:: BEGIN ");
        try {
            if (!bCheckDataBaseExistance(mDBName))
                openDBConnection();
            _localDBConnection.beginTransaction();
            SQLiteStatement updateStatment = _localDBConnection.compileStatement(" UPDATE uploadedfile SET FileFlags = ?  " +
                    " WHERE FileNameBase64 = ? AND  DeviceId = ? ");
            // A failing row is logged and skipped, and the transaction is still committed for the
            // rest.
            for(String fileName: fileNames) {
                try {
                    updateStatment.clearBindings();
                    // The ordinal is what gets stored, so reordering Enumeration.FileFlags changes
                    // the meaning of flags already saved.
                    updateStatment.bindLong(1, Enumeration.FileFlags.Deleted.ordinal());
                    updateStatment.bindString(2, fileName);
                    // This only matches rows whose DeviceId is the empty string. In SQL, a NULL
                    // DeviceId never equals ''.
                    updateStatment.bindString(3, "");
                    updateStatment.execute();
                } catch (Exception e) {
                    mLog.Log("DataBaseHandler::updateFilesNotSetDeviceId:: Exception when excuting the file ::: "+ " " + fileName + "Ex.Message ::: " + e.getMessage());
                }
            }
            _localDBConnection.setTransactionSuccessful();
            _localDBConnection.endTransaction();
            mLog.Log("DataBaseHandler::updateFilesNotSetDeviceId:: END ");
            return true;
        } catch (Exception ex) {
            // If this is reached, setTransactionSuccessful was never called, so endTransaction
            // rolls back every update in the batch.
            mLog.Log("DataBaseHandler::updateFilesNotSetDeviceId:: Excpetion ::: " + " " + ex.getMessage());
            try {
                _localDBConnection.endTransaction();
            } catch (Exception exception) {
                mLog.Log("DataBaseHandler::updateFilesNotSetDeviceId:: Exception when excuting " + ":   Ex.Message ::: " + exception.getMessage());
            }
            return false;
        }
    }

    public List<G9File> getFiles(long fromDate, long toDate) {
        Cursor cursor = null;
        List<G9File> lstFile = new ArrayList<G9File>();
        // The FileType column holds enum ordinals, so reordering Enumeration.FolderType changes
        // which rows match.
        int VideoIndex = Enumeration.FolderType.Video.ordinal();
        int PhotoIndex = Enumeration.FolderType.Photos.ordinal();
        try {
            String strQuery;
            // A fromDate of 0 means no date filter. Otherwise the range is half-open: fromDate is
            // included and toDate is not. Results are grouped by FileType, with the newest backup
            // first within each group.
            if (fromDate == 0) {
                strQuery = "SELECT  * FROM " + TableType.UPLOADEDFILES.getTableName() + " WHERE FileType in (" + PhotoIndex + ","+ VideoIndex + ")" + " order by FileType , FileBackupDate DESC ";
            } else {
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

    public List<G9File> getFilesinVirtualPath(String path) {
        Cursor cursor = null;
        List<G9File> lstFile = new ArrayList<G9File>();
        try {
            // Paths with and without a leading slash are matched the same way.
            if (!path.startsWith("/")) {
                path = "/" + path;
            }

            // The path is bound as an argument so quotes in folder names cannot break the query
            String strQuery = "SELECT  * FROM " + TableType.UPLOADEDFILES.getTableName() + " WHERE FileVirtualPath LIKE ?";
            // The trailing % makes this a prefix match, so "/Photos" also matches "/Photos/a" and
            // "/Photos2". Any % or _ inside the path also acts as a wildcard.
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

    public boolean bOnMigration(List<G9File> fileToApdateList){
        mLog.Log("DataBaseHandler::bOnMigration:: BEGIN ");
        try {
            if (!bCheckDataBaseExistance(mDBName))
                openDBConnection();
            _localDBConnection.beginTransaction();
            SQLiteStatement updateStatment = _localDBConnection.compileStatement(" UPDATE uploadedfile SET DateCreated = ? , Duration = ? , IsCamera = ? , Location = ? " +
                    " WHERE FileAbsolutePath = ? " );
            // Rows are matched by FileAbsolutePath against getPath(). A file with no matching row
            // updates nothing and raises no error.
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
                    // On Android, bindString throws on null, so a file with no location is logged
                    // and skipped.
                    updateStatment.bindString(4, location);
                    updateStatment.bindString(5, fileName);
                    updateStatment.execute();
                } catch (Exception e) {
                    mLog.Log("DataBaseHandler::bOnMigration:: Exception when excuting the file ::: "+ " " + fileName + "Ex.Message ::: " + e.getMessage());
                }
            }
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

}
