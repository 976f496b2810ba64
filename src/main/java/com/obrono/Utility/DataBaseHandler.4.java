package com.obrono.Utility;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.SparseArray;

import com.obrono.Entity.FileInfo;
import com.obrono.Entity.G9File;
import com.obrono.timeline.ResponseItem;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Every method uses the single connection in _localDBConnection and catches its own exceptions, so
 * failures only reach callers as false, -1, 0 or null, and through the log.
 */
public class DataBaseHandler extends SQLiteOpenHelper {
    private G9SharedPreferences mSharedPreferences;
    private G9Log mLog;
    private G9Utility mUtility;
    public enum TableType {
        STOREDB("uploadstore"),
        UPLOADEDFILES("uploadedfile"),
        MYAPP("");

        private String tableName;

        TableType(String tableName) {
            this.tableName = tableName;
        }

        public String getTableName() {
            return this.tableName;
        }
    }
    // SQLiteDatabase to hold the open connection to the DB
    private SQLiteDatabase _localDBConnection = null;
    private String  mDBName;
    /**
     * Static, so it is shared by every instance in the process. Once any insert succeeds, later
     * inserts skip the preference write.
     */
    public static Boolean bSuccessInsert=false;

    /**
     * Copies the server's DateCreated, IsCamera, Duration and DeviceId onto matching rows in one
     * transaction. Returns true even when some items failed, because per-item errors are only
     * logged.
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

            // The row must match name, modification date and length, so only that exact version of
            // the file is updated and other versions keep their values.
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


            SQLiteStatement statement = _localDBConnection.compileStatement(fileNameQuery);

            for (int i = 0; i < modifiedFiles.size(); i++) {
                ResponseItem item =  modifiedFiles.get(modifiedFiles.keyAt(i));
                fileNameBase64SD = GSUtilities.sDecodeBase64(item.fileNameBase64);
                boolean isCamera = StorageUtil.isCameraFile(fileNameBase64SD);
                // Each item is isolated. A non-numeric modifiedDate, duration or fileLength makes
                // Long.valueOf throw, and a null string makes bindString throw. Either way only
                // that item is skipped.
                try {
                    statement.clearBindings();
                    // The same modifiedDate string feeds two slots: parsed to a number for
                    // DateCreated here, and bound as text at slot 6 for the WHERE match. For
                    // example "1500" binds 1500 and '1500'.
                    statement.bindLong(1, Long.valueOf(item.modifiedDate));
                    statement.bindLong(2, isCamera ?  1L : 0L);
                    statement.bindLong(3, Long.valueOf(item.duration));
                    statement.bindString(4, item.deviceId);
                    statement.bindString(5, item.fileNameBase64);
                    statement.bindString(6, item.modifiedDate);
                    statement.bindLong(7, Long.valueOf(item.fileLength));

                    statement.execute();
                }catch (Exception e) {
                    mLog.Log("DataBaseHandler::doMigrationUpdateFiles:: Exception when excuting the file :::  " + fileNameBase64SD + "Ex.Message ::: " + e.getMessage());
                }
            }
            // Reached even if every item failed, so the transaction commits whatever rows did
            // update. An empty array commits an empty transaction.
            _localDBConnection.setTransactionSuccessful();
            _localDBConnection.endTransaction();
            mLog.Log("DataBaseHandler::bOnMigration:: END ");
            return true;
        }catch (Exception ex) {
            mLog.Log("DataBaseHandler::doMigrationUpdateFiles:: Excpetion :::  " + ex.getMessage());
            // endTransaction without setTransactionSuccessful rolls back every update made so far.
            // It is wrapped because it throws again if the transaction never began.
            try{
                _localDBConnection.endTransaction();
            }catch (Exception txe){
                mLog.Log("DataBaseHandler::doMigrationUpdateFiles:: Exception when excuting :   Ex.Message ::: " + txe.getMessage());
            }
        }
        return bRet;
    }

    /**
     * Unlike doMigrationUpdateFiles, this matches on FileNameBase64 alone, so every stored version
     * of a name gets the same DateCreated and IsCamera.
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

            String fileNameQuery = " UPDATE " + TableType.UPLOADEDFILES.getTableName() + " SET ";

            fileNameQuery += dateCreatedID +" = ? , " ;
            fileNameQuery +=  folderID + " = ? ";
            fileNameQuery +=  " WHERE " + fileID + " = ? ";

            SQLiteStatement statement = _localDBConnection.compileStatement(fileNameQuery);

            for (int i = 0; i < modifiedFiles.size(); i++) {

                // valueAt(i) gives the same element as get(keyAt(i)).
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
     * Expects the connection to be open already. With no connection, the outer catch logs the
     * failure and false is returned. An empty map commits nothing and returns true.
     */
    public  boolean setLocationForFiles(HashMap<String, String> locationForFiles){

        boolean bRet = false;

        mLog.Log("DataBaseHandler::setLocationForFiles:: BEGIN " );

        try {


            _localDBConnection.beginTransaction();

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
    public void vDeleteAllFiles(TableType type){
        try {
            // A null where clause deletes every row of the table.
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
        // Returns 0 both when no row matched and when the delete threw, so callers cannot tell the
        // two apart.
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
     * Matches the FileNameBase64 column against getFilePathBase64(). The row count is only logged.
     */
    public void vDeleteFile ( FileInfo oFile , TableType type) {
        try {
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
            nRet = _localDBConnection.insert(type.getTableName(), null, oValues);

            // insert returns the new row id on success and -1 on failure.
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
     * Finds the row by the old name and overwrites every column with the new file's values, so a
     * rename is a single update. Returns the number of rows changed, or -1 on exception.
     */
    public int nUpdateFile(G9File fileOld, G9File fileNew, TableType type) {

        try {

            ContentValues oValues = getContentValuesUploadTable(fileNew);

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
     * Builds the full row for both insert and update. FileType and FileMemorySource are derived
     * from the base64 name rather than read from the file object. IsCamera and IsHighlited are
     * stored as 1 or 0, while IsProcessed, IsFolder and FileBackupDate go in through
     * String.valueOf.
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
        oValues.put("IsProcessed", String.valueOf(oFile.getIsProcessed()));
        oValues.put("IsFolder", String.valueOf(oFile.getIsFolder()));
        oValues.put("FileAbsolutePath", oFile.getAbsolutePath());
        oValues.put("FileBackupDate", String.valueOf(oFile.getFileBackupDate()));
        oValues.put("FileType", nGetFileType(oFile.getFileNameBase64()));
        oValues.put("FileFlags", oFile.getFileFlags());
        oValues.put("FileMemorySource", nGetFileStorageSource(oFile.getFileNameBase64()));
        oValues.put("DateCreated", oFile.getDateCreated());
        oValues.put("Duration", oFile.getDuration());
        oValues.put("IsCamera", oFile.isCamera() ? 1 : 0);
        oValues.put("Location", oFile.getLocation());
        oValues.put("DeviceId", oFile.getDeviceId());
        // vAddFile may overwrite this afterwards with an explicit highlight value.
        oValues.put("IsHighlited", oFile.getIsHighlited() ? 1 : 0);
        return  oValues;
    }

    /**
     * @param file
     * @return the number of the affected rows
     * @description: Updating the deleted row
     */
    public int nUpdateDeletedFile(String deviceId, FileInfo file, Enumeration.FileFlags fileFlags,TableType type, boolean isEncoded) {

        int nResult = -1;

        try {
            ContentValues oValues = new ContentValues();
            // Stores the enum ordinal, so reordering FileFlags changes the meaning of stored rows.
            // Queries below treat ordinal 0 as the flag to include.
            oValues.put("FileFlags", fileFlags.ordinal());

            // Update the row
            if (!isEncoded) {
                nResult = _localDBConnection.update(type.getTableName(), oValues, "FileNameBase64=?" + " and "
                                + "LastDateModified" + "=? and " + "DeviceId" + "=?",
                        new String[]{file.getFilePathBase64WithFirstSlash(), String.valueOf(file.getLastDateModified()), deviceId});
            } else {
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
     * Uses the same three-column match as the non-encoded branch of nUpdateDeletedFile, but the
     * name value comes from getFilePath().
     */
    public int nUpdateDeletedItemForExportedFiles(String deviceId, FileInfo file, Enumeration.FileFlags fileFlags, TableType type){
        int nResult = -1;

        try {
            ContentValues oValues = new ContentValues();
            oValues.put("FileFlags", fileFlags.ordinal());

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

        try {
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

        long nInternalPhotoCount = 0;
        long nExternalPhotoCount = 0;
        long nFileMemoryExternal = 1;
        long nFileMemoryInternal = 0;

        try {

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

            // Counts are never negative, so the first four branches cover every case and the final
            // else cannot be reached.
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
        Cursor cursor = null;
        try {

            mLog.Log("DataBaseHandler::oGetFileInfoFromDB:: BEGIN");
            // SQLite column names are case-insensitive, so lastDatemodified sorts by
            // LastDateModified.
            String countQuery = "SELECT * FROM " + type.getTableName() + " where " + "FileNameBase64" + " = ? order by " + "lastDatemodified" + " desc limit 1";

            mLog.Log("DataBaseHandler::oGetFileInfoFromDB:: query:" + countQuery);

            cursor = _localDBConnection.rawQuery(countQuery, new String[]{ fileBase64 });
            mLog.Log("DataBaseHandler::oGetFileInfoFromDB:: Got to the cursor:success");
            if ( cursor.moveToFirst() ) {
                mLog.Log("DataBaseHandler::oGetFileInfoFromDB:: moveToFirst:success");
                // The return value is built before the finally block closes the cursor, so the row
                // is read while it is still open.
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
     * Gives the same row as oGetFileInfoFromDB, but without LIMIT, so the query may fetch every
     * version and use only the first.
     */
    public G9File oGetFileInfoFromDBLastVersion( String sFileBase64, TableType type) {
        Cursor oCursor = null;
        try {
            G9File fileInDb = null;
            mLog.Log("DataBaseHandler::oGetFileInfoFromDBLastVersion:: BEGIN");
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
        ArrayList<G9File> oArLstFileInfo = new  ArrayList<G9File>();
        G9File file;
        Cursor oCursor = null;

        try {

            mLog.Log("DataBaseHandler::lstGetNewlyBackedUpFiles:: BEGIN");
            // backupDate is a long concatenated into the SQL, and the comparison is strict. A file
            // backed up at exactly backupDate is excluded.
            String countQuery = "SELECT " + " * FROM " + TableType.UPLOADEDFILES.getTableName() + " where " + "FileBackupDate" + " >" + backupDate
                    + " AND " + "FileFlags" + " == " + 0;


            oCursor = _localDBConnection.rawQuery(countQuery, null);

            while (oCursor.moveToNext()) {
                file =  getG9FileFromTable(oCursor);

                // Rows that the table mapper returns as null are dropped from the list.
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

}
