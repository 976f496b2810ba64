/*
 * Keeps the app's local state and moves some of it to and from the server. Most data lives in
 * small Java-serialized files in private storage or Kryo-serialized cache files, and the rest goes
 * through a DataBaseHandler that openDBConnection creates. lstGetAllFiles and its two siblings
 * first look for older serialized maps, bulk-insert them into a database table and delete those
 * files before reading the table. When the upload count in shared preferences is positive but the
 * local data is empty, vReadDataBase and its siblings call vGetUploadedStoreLink to list and
 * download the server copy of the database, then read again. Uploads are POST requests to the
 * service page URL carrying account headers, and larger files are split into 5 MiB chunks that
 * share one UploadID.
 */
package com.obrono.Utility;

import android.content.Context;
import android.util.Log;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;
import com.funambol.storage.CustomExceptions;
import com.obrono.Entity.FileInfo;
import com.obrono.Entity.G9File;
import com.obrono.Entity.RestoreNavigation;
import com.obrono.timeline.BackupItem;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import SystemBackup.WifiConfigSerializable;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.SparseArray;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obrono.Entity.DeviceInfo;
import com.obrono.Entity.DynamicOffer;
import com.obrono.Entity.SmartApp;
import com.obrono.Entity.UploadedSmartApp;
import com.obrono.Managers.FileListingManager;
import com.obrono.Managers.ParserManager;
import com.obrono.Managers.RestoreFilesManager;
import com.obrono.timeline.ResponseItem;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InvalidClassException;
import java.io.ObjectStreamClass;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import vcard.io.ContactInviteInfo;

public class DataStorage {
    /**
     * Names of private files, cache files and databases used by this class. Many methods below
     * pass the same text as a literal (for example "myapps", "uploadstore", "restorestore")
     * instead of the constant, so renaming a file means changing the constant and every matching
     * literal.
     */
    public static final String sUploadStore = "uploadstore";
    public static final String sPackagesSizes = "packagessizes";
    public static final String sSmartAppsPackagesSizes = "smartappspackagessizes";
    public static final String sFileTypes = "filetypes";
    public static final String sGiftInfo = "giftinfo";
    public static final String sBonusGiftInfo = "bonusgiftinfo";
    public static final String sMyApps = "myapps";
    public static final String SmartAppsUploaded = "smartappsuploaded";
    public static final String sRestoreList = "restorelist";
    private static final String sRESTORESTORE = "restorestore";
    public static final String sTempUploadedFile = "tempuploadedfile";
    public static final String sCheckedApp = "checkedapps";
    public static final String sMultpleDeviceDeletedCacheFile = "MultpleDeviceDeletedFiles";
    public static final String sGiftTokenList = "gifttokenlist";
    public static final String SmartAppsSelected = "smartappsselected";
    public static final String SpecialOffer = "Promotion";
    private static final String sThumnailTemp = "ImagesThumbtemp";
    private static final String sLastImageCapturedID = "LastCapturedImageID";
    private static final String sLastVideoCapturedID = "LastCapturedVideoID";
    private static final String sCALL_LOG_LAST_ID = "CallLogLastID";
    private static final String sTemp_CALL_LOG_LAST_ID = "TempCallLogLastID";
    private static final String sInstantServiceStartTime = "InstantServiceStartTime";
    private static final String sEMAILS_LIST = "EmailsList";
    private static final String sAPPLICATION_VERSION = "ApplicationVersion";
    private static final String sWIFI_SETTINGS = "WifiSettings";
    private static final String sMD5_CHECK_SUM = "MD5CheckSum";
    private static final String sMESSAGES_DATES = "MessagesDates";
    private static final String sTempMESSAGES_DATES = "TempMessagesDates";
    private static final String sUPLOADEDFILESNAMES2 = "uploadedfilesnames";
    public static final String sCacheFile = "cachefile";
    public static final String sUploadedFile = "uploadedfile";
    public static final String sDataExportedDatabase = "dataexported.db";
    public static final String sFileTypesDatabase = "filetypes.db";
    public static final String sCheckedAppDatabase = "checkedapps.db";
    public static final String sSmartAppsDatabase = "smtartapps.db";
    public static final String sMyAppsDatabase = "myapps.db";
    public static final String sSelectedSmartAppsDatabase = "selectedsmtartapps.db";
    public static final String sSmartAppsXML = "smartapps.xml";
    public static final String sMyAppsXML = "myapps.xml";
    public static final String sCheckedFilesDatabase = "checkedFiles.db";
    public static final String sUploadedDatabase = "upload_version5.db";
    public static final String sUploadedDatabaseVersion4 = "upload.db";
    private static final String sCONTATCSVERSIONS = "contatcsversions";
    private static final String sTempCONTATCSVERSIONS = "tempcontatcsversions";
    private static final String sUSER_DATA_SELECTION = "userDataSelection";
    private static final String sMORE_SPACE_ITEMS = "MoreSpaceItems";
    private static final String sSETTINGS_MD5_CHECK_SUM = "SettingsMD5CheckSum";
    public static final String ContactsInfoFile = "contatcsinfo";
    /**
     * Database wrapper used by every delegate method below. It is null after construction until
     * openDBConnection runs, or until vGetUploadedStoreLink completes a download. Delegates that
     * do not check for null throw NullPointerException if they are called before that.
     */
    public DataBaseHandler oDBHandler = null;
    private Context mContext;
    private G9SharedPreferences oSharedPreferences;
    private G9Log oG9Log;
    /**
     * Keeps the application context rather than the one passed in, so an instance can outlive the
     * activity or service that created it. The log session and the shared-preferences singleton
     * are set up here, but the database handler is left null.
     */
    public DataStorage(Context con) {
        this.mContext = con.getApplicationContext();

        oG9Log = new G9Log();
        oG9Log.prepareLogSession(this.getClass());

        oSharedPreferences = G9SharedPreferences.getInstance(mContext);
    }

    /**
     * Delegates to the open handler. Like the other one-line delegates, it requires
     * openDBConnection to have run first.
     */
    public List<String> sGetTableList() {
        return oDBHandler.sGetTableList();
    }

    /**
     * Loads the per-user restore-navigation cache from the cache directory. Any failure is logged
     * and yields a new empty map, so callers never receive null. Failures include a missing file
     * on first run and a stream written with a different Kryo setup.
     */
    public HashMap<String, RestoreNavigation> vReadCacheFile(String sUsername) {
        // Locks on the interned string constant, so every DataStorage instance in the process
        // shares this lock with vWriteCacheFile. A read and a write of this cache therefore cannot
        // interleave within the process.
        synchronized (sCacheFile) {
            HashMap<String, RestoreNavigation> restore = null;
            Kryo kryo = null;
            Input input = null;
            try {
                Log.d("CloudGalleryRead", "BEGIN vReadCacheFile");

                // The file name is the constant joined with the user name by "@". For example,
                // user "u1" gives cachefile@u1, so each account has its own cache file.
                String sFileName = sCacheFile + "@" + sUsername;
                File oFile = new File(mContext.getCacheDir(), sFileName);
                kryo = new Kryo();
                // Reader and writer must configure Kryo the same way: ASM on, auto reset, and
                // FileInfo registered. Registration gives the class an ID that is written into the
                // stream, so changing one side alone makes existing cache files unreadable, and
                // they then come back as empty maps.
                kryo.setAsmEnabled(true);
                kryo.setAutoReset(true);
                kryo.register(FileInfo.class);
                input = new Input(new FileInputStream(oFile));
                restore = kryo.readObject(input, HashMap.class);
                Log.d("CloudGalleryRead", "end vReadCacheFile");
            } catch (Exception e) {
                Log.d("CloudGalleryRead", " vReadCacheFile ... Exception ::: " + e);
            } finally {
                GSUtilities.closeRes(input);
            }
            if (restore == null) {
                restore = new HashMap<String, RestoreNavigation>();
            }
            return restore;
        }
    }

    /**
     * Overwrites the per-user cache with the given map under the same lock as the reader. Errors
     * are logged and dropped, so callers get no signal when a write fails.
     */
    public void vWriteCacheFile(HashMap<String, RestoreNavigation> restore, String sUsername) {
        synchronized (sCacheFile) {
            Output output = null;
            try {
                Log.d("CloudGalleryWrite", "BEGIN vWriteCacheFile");
                String sFileName = sCacheFile + "@" + sUsername;
                File oFile = new File(mContext.getCacheDir(), sFileName);
                Kryo kryo = new Kryo();
                kryo.setAsmEnabled(true);
                kryo.setAutoReset(true);
                kryo.register(FileInfo.class);
                // FileOutputStream truncates the file when it opens. A write that fails partway
                // therefore leaves a partial file, which the next read rejects and returns as an
                // empty map.
                output = new Output(new FileOutputStream(oFile));
                kryo.writeObject(output, restore);
                Log.d("CloudGalleryWrite", "END vWriteCacheFile");
                Log.d("CloudGalleryWrite", "CacheFileSize = " + oFile.length());
            } catch (Exception e) {
                Log.d("CloudGalleryWrite", " vWriteCacheFile ... Exception ::: " + e.getMessage());
            } finally {
                GSUtilities.closeRes(output);
            }
        }
    }

    /**
     * Pass-throughs to the database handler for timeline backup items. They add no checks of their
     * own, so oDBHandler must already be open.
     */
    public void insertUpdateItems(List<BackupItem> backupItems) {
        oDBHandler.insertUpdateItems(backupItems);
    }

    public void vAddBackupItem(BackupItem backupItem) {
        oDBHandler.vInsertBackItem(backupItem);
    }

    public void vUpdateBackItemPath(long timestamp, String backuppath, String hashBase64) {
        oDBHandler.vUpdateBackItemPath(timestamp, backuppath, hashBase64);
    }

    public boolean bAddBulkBackUpItems(List<BackupItem> backupItems) {
        return oDBHandler.bAddBulkBackUpItems(backupItems);
    }

    public HashMap<Integer,String> vGetSimpleForPathBackUp(long timestamp){
        return oDBHandler.getSimpleForPathBackUp(timestamp);
    }

    public List<String> getDifferentFiles() {
        return oDBHandler.getDifferentFiles();
    }

    public BackupItem sGetCountsBackupItemForCurrentDay(long dateTaken, String duplicateCamPath) {
        return oDBHandler.sGetCountsBackupItemForCurrentDay(dateTaken, duplicateCamPath);
    }

    public void setFileBackItemUploaded(String timestamp) {
        oDBHandler.setFileBackItemUploaded(timestamp);
    }

    public int nGetCountTableBakeupTimeLine(String tableName){
        return oDBHandler.nGetCountTableBakeupTimeLine(tableName);
    }

    /**
     * Clears the cache by writing an empty map rather than deleting the file. The next read then
     * succeeds and returns that empty map without logging an exception.
     */
    public void vCleanCacheFile(String sUsername) {
        HashMap<String, RestoreNavigation> restore = new HashMap<String, RestoreNavigation>();
        vWriteCacheFile(restore, sUsername);
    }

    /**
     * The one-argument form records only the hash, and the two-argument form also stores the
     * deleted path. isFileExistInDeleteTable has matching overloads for the lookup.
     */
    public void vInsertItemDeleted(String hashCode){
        oDBHandler.vInsertItemDeleted( hashCode);
    }
    public void vInsertItemDeleted(String hashCode, String deletedPath){
        oDBHandler.vInsertItemDeleted( hashCode, deletedPath);
    }

    public boolean isFileExistInDeleteTable(String hashCode){
        return oDBHandler.isFileExistInDeleteTable(hashCode);
    }

    public boolean isFileExistInDeleteTable(String hashCode, String deletedPath){
        return oDBHandler.isFileExistInDeleteTable(hashCode, deletedPath);
    }

    /**
     * Reads the deleted-files cache shared by all users, using the same Kryo setup as the writer.
     * Unlike vReadCacheFile, this read takes no lock, and any error yields an empty map.
     */
    @SuppressWarnings("unchecked")
    public HashMap<String, ArrayList<FileInfo>> vReadMulipleDeviceDeleteCacheFile() {
        HashMap<String, ArrayList<FileInfo>> uploadedFile = null;
        Input input = null;
        try {
            Log.d("CloudGalleryRead", "BEGIN vReadMulipleDeviceDeleteCacheFile");
            File oFile = new File(mContext.getCacheDir(), sMultpleDeviceDeletedCacheFile);
            Kryo kryo = new Kryo();
            kryo.setAsmEnabled(true);
            kryo.setAutoReset(true);
            kryo.register(FileInfo.class);
            input = new Input(new FileInputStream(oFile));
            uploadedFile = kryo.readObject(input, HashMap.class);
            Log.d("CloudGalleryRead", "end vReadMulipleDeviceDeleteCacheFile");
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("CloudGalleryRead", " vReadMulipleDeviceDeleteCacheFile ... Exception ::: " + e.getMessage());
        }
        finally {
            GSUtilities.closeRes(input);
        }
        if (uploadedFile == null) {
            uploadedFile = new HashMap<String, ArrayList<FileInfo>>();
        }
        return uploadedFile;
    }

    public void vWriteMulipleDeviceDeleteCacheFile(HashMap<String, ArrayList<FileInfo>> uploadedFile) {
        // Locks on the map passed in, not on a shared constant. It therefore excludes only other
        // code synchronized on that same map instance, not the reader above.
        synchronized (uploadedFile) {
            Output output = null;
            try {
                Log.d("CloudGalleryWrite", "BEGIN vWriteMulipleDeviceDeleteCacheFile");
                File oFile = new File(mContext.getCacheDir(), sMultpleDeviceDeletedCacheFile);
                Kryo kryo = new Kryo();
                kryo.setAsmEnabled(true);
                kryo.setAutoReset(true);
                kryo.register(FileInfo.class);
                output = new Output(new FileOutputStream(oFile));
                kryo.writeObject(output, uploadedFile);
                Log.d("CloudGalleryWrite", "END vWriteMulipleDeviceDeleteCacheFile");
                Log.d("CloudGalleryWrite", "vWriteMulipleDeviceDeleteCacheFile = " + oFile.length());
            } catch (Exception e) {
                Log.d("CloudGalleryWrite", " vWriteMulipleDeviceDeleteCacheFile ... Exception ::: " + e.getMessage());
            } finally {
                GSUtilities.closeRes(output);
            }
        }
    }

    /**
     * Resets the shared deleted-files cache to an empty map through the normal writer.
     */
    public void vCleanMulipleDeviceDeleteCacheFile() {
        HashMap<String, ArrayList<FileInfo>> uploadedFile = new HashMap<String, ArrayList<FileInfo>>();
        vWriteMulipleDeviceDeleteCacheFile(uploadedFile);
    }

    /**
     * Serializes the map into the legacy uploadedfile in private storage. The next lstGetAllFiles
     * for UPLOADEDFILES reads this file, bulk-inserts its entries into the table and deletes it,
     * unless a non-empty tempuploadedfile takes precedence. Readers therefore see these entries
     * through the table.
     */
    public void vWriteUploadedFile(HashMap<String, G9File> uploadedFile) {
        ObjectOutputStream os = null;
        try {
            FileOutputStream fos = mContext.openFileOutput(sUploadedFile, Context.MODE_PRIVATE);
            os = new ObjectOutputStream(fos);
            os.writeObject(uploadedFile);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            GSUtilities.closeRes(os);
        }
    }

    /**
     * The read goes through lstGetAllFiles, which may first migrate legacy serialized files into
     * the UPLOADEDFILES table before returning the table contents.
     */
    public HashMap<String, G9File> vReadUploadedFile(Boolean bNeedInfo) {
        return lstGetAllFiles(DataBaseHandler.TableType.UPLOADEDFILES);
    }

    /**
     * Does nothing before openDBConnection because of the null check. It empties the table, but
     * any legacy uploadedfile stays on disk.
     */
    public void vCleanUploadedFile() {
        if (oDBHandler != null) {
            oDBHandler.vDeleteAllFiles(DataBaseHandler.TableType.UPLOADEDFILES);
        }
    }

    /**
     * Temporary counterpart of uploadedfile. lstTryLoadSerializedHashMapFromBinaryFile prefers
     * this file over uploadedfile when it exists and holds at least one entry.
     */
    public void vWriteTempUploadedFile(HashMap<String, G9File> uploadedFile) {
        ObjectOutputStream os = null;
        try {
            FileOutputStream fos = mContext.openFileOutput(sTempUploadedFile, Context.MODE_PRIVATE);
            os = new ObjectOutputStream(fos);
            os.writeObject(uploadedFile);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            GSUtilities.closeRes(os);
        }
    }

    /**
     * Returns the temporary map, or an empty map on any error, including a missing file. The
     * finally block closes both streams even when the return inside try is taken.
     */
    @SuppressWarnings("unchecked")
    public HashMap<String, G9File> vReadTempUploadedFile() {
        FileInputStream fin = null;
        ObjectInputStream is = null;
        try {
            fin = mContext.openFileInput(sTempUploadedFile);
            is = new ObjectInputStream(fin);
            return (HashMap<String, G9File>) is.readObject();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            GSUtilities.closeRes(fin);
            GSUtilities.closeRes(is);
        }
        return new HashMap<String, G9File>();
    }

    /**
     * Deletes the temporary file directly. File.delete reports failure by returning false, which
     * is ignored here, so a missing file is not an error.
     */
    public void vCleanTempUploadedFile() {
        File oFile = new File(mContext.getFilesDir() + "/" + sTempUploadedFile);
        oFile.delete();
    }

    /**
     * Returns the handler's list of deleted items and requires an open handler.
     */
    public List<G9File> getDeleteFilesList() {
        return oDBHandler.getListItemsDeleted();
    }

    /**
     * Returns the uploaded-files map and restores it from the server when local data looks lost. A
     * positive upload count with an empty map counts as a lost database. Unless an earlier restore
     * set the server_database_corrupted flag, the database is downloaded and read again. If the
     * download fails, CustomExceptions with code 400 is thrown. While the flag is set, the empty
     * map is returned without a download.
     */
    public HashMap<String, G9File> vReadDataBase() throws CustomExceptions {
        oG9Log.Log("DataStorage::vReadDataBase::Start");

        HashMap<String, G9File> messages = vReadUploadedFile(true);

        // The upload count is TotalUploaded when that parses to a non-zero value, otherwise
        // UploadedFile. For example, TotalUploaded "0" and UploadedFile "12" give 12, while
        // TotalUploaded "5" gives 5 whatever UploadedFile holds. A non-numeric stored value throws
        // NumberFormatException out of this method.
        int nTotalUploaded = (Integer.parseInt(oSharedPreferences.getPreferences("TotalUploaded", "0")) == 0) ? Integer
            .valueOf(oSharedPreferences.getPreferences("UploadedFile", "0")).intValue() : Integer
            .valueOf(oSharedPreferences.getPreferences("TotalUploaded", "0")).intValue();

        if (nTotalUploaded > 0 && messages.size() == 0) {
            boolean succ = false;
            // vGetUploadedStoreLink sets this flag when checkIfTableExists returns -1 on the
            // downloaded database. While it is set, this method makes no further download
            // attempts.
            if (!oSharedPreferences.getPreferences("server_database_corrupted", false)) {
                try // read from server (backup)
                {
                    oG9Log.Log("DataStorage::vReadDataBase::Download Database from server");
                    // Lists folder id "100" in bulk and restores the database file. The call also
                    // returns true when the listing is empty; the reread then still finds an empty
                    // map, and that empty map is returned without an exception.
                    succ = vGetUploadedStoreLink("100", Enumeration.ListingFileType.BulkListing, false);

                    if (succ) {
                        oSharedPreferences.setPreferences("DataBaseRestored", true);
                        oG9Log.Log("DataStorage::vReadDataBase::Download Database from server :: SUCCESS");
                        messages = vReadUploadedFile(false);
                        oG9Log.Log("DataStorage::vReadDataBase::Database Size = " + String.valueOf(messages.size()));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // A false result and an exception both end in this exception, so callers cannot
                // tell a network failure from a listing error.
                if (!succ) {
                    throw new CustomExceptions(400, "Could not prepare DB from server");
                }
            }
        }

        return messages;
    }

    /**
     * Uses the same restore-when-empty logic as vReadDataBase, but for the handler's Base64 name
     * map. There is no server_database_corrupted check, so it tries a download every time the
     * count is positive and the map is empty.
     */
    public HashMap<String, Long> vReadUploadedFilesNames() throws CustomExceptions {
        oG9Log.Log("DataStorage::vReadUploadedFilesNames::Start");
        boolean succ = false;
        // check uploaded files names
        HashMap<String, Long> List = lstGetUploadedFilesNAmesBase64(DataBaseHandler.TableType.UPLOADEDFILES);
        int nTotalUploaded = (Integer.parseInt(oSharedPreferences.getPreferences("TotalUploaded", "0")) == 0) ? Integer
            .valueOf(oSharedPreferences.getPreferences("UploadedFile", "0")).intValue() : Integer
            .valueOf(oSharedPreferences.getPreferences("TotalUploaded", "0")).intValue();
        if (nTotalUploaded > 0 && List.size() == 0) {
            try // read from server (backup)
            {
                oG9Log.Log("DataStorage::vReadUploadedFilesNames::Download Database from server");
                succ = vGetUploadedStoreLink("100", Enumeration.ListingFileType.BulkListing, false);
                if (succ) {
                    oSharedPreferences.setPreferences("DataBaseRestored", true);
                    oG9Log.Log("DataStorage::vReadUploadedFilesNames::Download Database from server :: SUCCESS");
                    List = lstGetUploadedFilesNAmesBase64(DataBaseHandler.TableType.UPLOADEDFILES);
                    oG9Log.Log("DataStorage::vReadUploadedFilesNames::Database Size = " + String.valueOf(List.size()));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!succ) {
                throw new CustomExceptions(400, "Could not prepare DB from server");
            }

        }
        return List;
    }



    /**
     * Cursor form of the same restore logic. The first cursor comes straight from the handler
     * rather than from GetUploadedFilesCursor in this class, so legacy files are not migrated
     * here. A null cursor skips the restore check, and the caller owns and must close the returned
     * cursor.
     */
    public Cursor vGetDataBaseCursor() throws CustomExceptions {
        oG9Log.Log("DataStorage::vReadDataBase::Start");
        Cursor oCursor = oDBHandler.GetUploadedFilesCursor(DataBaseHandler.TableType.UPLOADEDFILES);

        int tmpint = Integer.parseInt(oSharedPreferences.getPreferences("TotalUploaded", "0"));
        int iUploadedTotal = tmpint == 0 ? Integer.valueOf(
                oSharedPreferences.getPreferences("UploadedFile", "0"))
                : Integer.valueOf(oSharedPreferences.getPreferences("TotalUploaded", "0"));

        // A restore needs a positive count and a non-null cursor with zero rows. For example, a
        // count of 12 with an empty cursor triggers the download.
        if (iUploadedTotal > 0 && oCursor != null && oCursor.getCount() == 0) {
            boolean canRestoreDB = false;
            try {
                oG9Log.Log("DataStorage::vReadDataBase::Download Database from server");

                canRestoreDB = vGetUploadedStoreLink("100", Enumeration.ListingFileType.BulkListing, false);


                if (canRestoreDB) {
                    oSharedPreferences.setPreferences("DataBaseRestored", true);
                    oG9Log.Log("DataStorage::vReadDataBase::Download Database from server :: SUCCESS");
                    // The empty cursor is closed before the new query so that only the fresh
                    // cursor is returned to the caller.
                    oCursor.close();
                    oCursor = oDBHandler.GetUploadedFilesCursor(DataBaseHandler.TableType.UPLOADEDFILES);
                    oG9Log.Log("DataStorage::vReadDataBase::Database Size = " + String.valueOf(oCursor.getCount()));
                }
            } catch (Exception excp) {
                excp.printStackTrace();
            }
            if (!canRestoreDB) {
                throw new CustomExceptions(400, "Could not prepare DB from server");
            }
        }
        return oCursor;
    }


    /**
     * Serializes the map to the legacy uploadstore file. readUploadStore does not read this file
     * directly. When no legacy map sits at the database path, lstGetAllFiles(STOREDB) migrates the
     * file into the STOREDB table on the next read and deletes it once the insert succeeds.
     */
    public void vWriteUploadStore(HashMap<String, G9File> lstFiles) {

        FileOutputStream fileOut = null;
        ObjectOutputStream objOut = null;

        oG9Log.Log("BEGIN ---  Remove from Upload Store ");
        try {
            fileOut = mContext.openFileOutput("uploadstore", Context.MODE_PRIVATE);
            objOut = new ObjectOutputStream(fileOut);
            objOut.writeObject(lstFiles);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            GSUtilities.closeRes(objOut);
            GSUtilities.closeRes(fileOut);
            oG9Log.Log("END ---  Remove from Upload Store ");
        }
    }

    /**
     * Reads the STOREDB table through lstGetAllFiles, which first migrates a legacy uploadstore
     * file if one is present.
     */
    public HashMap<String, G9File> readUploadStore() {

        return lstGetAllFiles(DataBaseHandler.TableType.STOREDB);
    }

    /**
     * Counts rows in the STOREDB table without the migration step, so entries still sitting in a
     * legacy uploadstore file are not counted.
     */
    public int vReadUploadStoreCount() {
        return oDBHandler.iGetAllFilesCount(DataBaseHandler.TableType.STOREDB);
    }

    public void cleanUploadStore() {
        if (oDBHandler != null)
            oDBHandler.vDeleteAllFiles(DataBaseHandler.TableType.STOREDB);
    }

    /**
     * Removes the myapps and checkedapps files from private storage. The external copy read by
     * readMyAppsFromExternal is not touched.
     */
    public void vCleanCheckedApps() {
        new File(mContext.getFilesDir() + "/myapps").delete();
        new File(mContext.getFilesDir() + "/checkedapps").delete();
    }

    //Upload contacts info file
    public void vUploadContactsInfo() {
        // The preference key includes a trailing space, and the same key is cleared at the end of
        // this method, so both uses must change together. Past this guard, the contatcsinfo file
        // is sent as /100/contatcsinfo in one POST.
        if (!oSharedPreferences.getPreferences("is_contacts_backup_today ", false)) {
            return; //If we didn't do contacts backup today
        }

        HttpURLConnection hcon = null;
        DataOutputStream dos = null;
        FileInputStream fisXML = null;

        try {
            // If the file cannot be opened, fisXML stays null. The first available() call below
            // then throws, the catch logs it, and the flag is still cleared at the end.
            fisXML = mContext.openFileInput("contatcsinfo");
        } catch (Exception e) {
            System.out.print("vWriteContatcsHashMap");
        }
        try {
            String servicePageUrl = GSUtilities.getServicePageUrl(mContext);
            hcon = (HttpURLConnection) new URL(servicePageUrl).openConnection();
            hcon.setDoInput(true);
            hcon.setDoOutput(true);
            hcon.setUseCaches(false);
            G9Utility oUtility = new G9Utility(mContext);
            String sGuid = oUtility.requestGuid();
            String sDeviceID = DeviceInfoUtil.getMainDeviceId(mContext);
            String sPassword = oSharedPreferences.getPreferences("password", "");
            String sTimeStamp = String.valueOf(GSUtilities.sGetCurrentTimeStamp());

            hcon.setRequestMethod("POST");
            hcon.setRequestProperty("Action", "0");
            hcon.setRequestProperty("Connection", "Keep-Alive");
            hcon.setRequestProperty("Content-Type", "multipart/form-data");
            // available() on this local stream is taken as the file size, and the same value is
            // used for both Content-Length and FileSize.
            hcon.setRequestProperty("Content-Length", "" + fisXML.available());
            hcon.setRequestProperty("Guid", sGuid);
            hcon.setRequestProperty("Password", GSUtilities.sGetUserPassword(sGuid, sPassword, sTimeStamp));
            hcon.setRequestProperty("DeviceID", sDeviceID);
            hcon.setRequestProperty("TimeStamp", sTimeStamp);
            // The server path is Base64-encoded into the FileName header, as it is for every
            // upload in this class.
            hcon.setRequestProperty("FileName", GSUtilities.sEncodeBase64("/100/contatcsinfo"));
            hcon.setRequestProperty("FileSize", "" + fisXML.available());
            hcon.setRequestProperty("isLast", "True");
            hcon.setRequestProperty("isSystemFile", "True");
            hcon.setRequestProperty("isAppFile", "False");
            hcon.setRequestProperty("ChunkOffset", "0");
            // ChunkSize advertises 5 MiB (5242880 bytes), even though the file goes in one request
            // with ChunkOffset 0 and isLast True.
            hcon.setRequestProperty("ChunkSize", String.valueOf(5 * 1024 * 1024));
            hcon.setRequestProperty("ModificationDate", String.valueOf(1339919617000L));
            hcon.setRequestProperty("Count", "0");
            hcon.setRequestProperty("UploadID", "");

            dos = new DataOutputStream(hcon.getOutputStream());

            // The first read fills a buffer sized to the whole file. Each later pass takes at most
            // 1000 bytes of what remains, and the loop ends when a read returns 0 or -1.
            int bufferSize = fisXML.available();
            byte[] originalBuffer = new byte[bufferSize];
            byte[] buf = originalBuffer;
            // read file and write it into form...
            int len = fisXML.read(buf, 0, bufferSize);
            while (len > 0) {
                dos.write(buf, 0, bufferSize);
                bufferSize = Math.min(fisXML.available(), 1000);
                buf = new byte[bufferSize];
                len = fisXML.read(buf, 0, bufferSize);
            }
            String errorCode = hcon.getHeaderField("errorCode");
            "0".equals(errorCode);
            GSUtilities.isNullOrEmpty(errorCode);

            fisXML.close();

            dos.flush();
            dos.close();

        } catch (Exception ex) {
            oG9Log.Log("ThumbsGeneratorThread :: vUploadImage :: " + ex.getMessage());
        } finally {
            GSUtilities.closeRes(fisXML);
            GSUtilities.closeRes(dos);
            if (hcon != null) hcon.disconnect();
        }
        // Runs on every path past the guard, including after a failed upload. A failed upload is
        // therefore not repeated until the flag is set again.
        oSharedPreferences.setPreferences("is_contacts_backup_today ", false);
    }

    /**
     * Builds an XML list of uploaded smart apps and uploads it under /100/ plus the given name,
     * leaving out entries whose getIsCorrupted is true. The output is <Apps>, then one <Item
     * PackageName="p" AppName="n" Size="s" /> line per kept app, then </Apps>. An empty map yields
     * just the two Apps tags.
     */
    public void vUploadSmartAppsXMLToCloud(String sGuid) {
        HashMap<String, UploadedSmartApp> uploadedOLapps = null;
        uploadedOLapps = this.mapReadSmartAppsUploadedList();
        uploadedOLapps.keySet().toArray();
        String sPackageName = "";
        String sAppName = "";
        String sAppsXML = "<Apps>";
        Set<String> packageNames = uploadedOLapps.keySet();
        for (String oTemp : packageNames) {
            if (uploadedOLapps.get(oTemp).getIsCorrupted()) continue;
            sPackageName = oTemp;
            // App names are HTML-escaped so that quotes, ampersands and angle brackets cannot
            // break the attribute; for example, A&B becomes A&amp;B. If escaping throws, the raw
            // name is used. Package names and sizes are inserted without escaping.
            try{
                sAppName = TextUtils.htmlEncode(uploadedOLapps.get(oTemp).getName());
            }catch(Exception ex) {
                sAppName = uploadedOLapps.get(oTemp).getName();
            }
            String sAppInfoXML = "\n<Item PackageName=\"" + sPackageName + "\" " +"AppName=\"" + sAppName + "\" "+"Size=\"" + uploadedOLapps.get(oTemp).getPackageSize() + "\" />";
            sAppsXML += sAppInfoXML;
        }
        sAppsXML += "\n</Apps>";

        UploadAppsXML(sAppsXML, sGuid);
    }

    //List all apps and upload it
    public void vUploadMyAppsXMLToCloud(String sGuid)
    {
        // Builds the same XML as vUploadSmartAppsXMLToCloud, but from the myapps map. Each value
        // list holds the name at index 0, the size at index 1 and a flag at index 2. Entries whose
        // flag equals "true", ignoring case, are skipped. A value list shorter than three elements
        // throws IndexOutOfBoundsException out of this method.
        HashMap<String, ArrayList<String>> myApps = null;
        myApps = this.readMyApps();
        Object[] oArray = myApps.keySet().toArray();
        String sPackageName = "";
        String sAppName = "";
        String sAppsXML = "<Apps>";
        for (Object ob : oArray)
        {
            if (myApps.get(ob).get(2).equalsIgnoreCase("true")) continue;
            sPackageName = ob.toString();
            try{
                sAppName = TextUtils.htmlEncode(myApps.get(ob).get(0));
            }catch(Exception ex) {
                sAppName = myApps.get(ob).get(0);
            }
            String sAppInfoXML = "\n<Item PackageName=\"" + sPackageName + "\" AppName=\"" + sAppName + "\" Size=\"" + myApps.get(ob).get(1) + "\" />";
            sAppsXML += sAppInfoXML;
        }

        sAppsXML += "\n</Apps>";
        UploadAppsXML(sAppsXML, sGuid);
    }

    //Upload the given xml to the Cloud as /100/<guid>
    private void UploadAppsXML(String xml, String guid)
    {
        // Sends the whole XML as one request body. The Guid header comes from requestGuid,
        // independent of the guid parameter, which only names the remote file. Every exception is
        // swallowed and the method returns nothing, so callers cannot detect a failed upload.
        try {
            HttpURLConnection hcon = (HttpURLConnection)new URL(GSUtilities.getServicePageUrl(mContext)).openConnection();
            hcon.setDoInput(true);
            hcon.setDoOutput(true);
            hcon.setUseCaches(false);
            G9Utility oUtility = new G9Utility(mContext);
            String sGuid = oUtility.requestGuid();
            String password = oSharedPreferences.getPreferences("password", "");
            String deviceID = DeviceInfoUtil.getMainDeviceId(mContext);
            String sTimeStamp = String.valueOf(GSUtilities.sGetCurrentTimeStamp());
            hcon.setRequestMethod("POST");
            hcon.setRequestProperty("Action", "0");
            hcon.setRequestProperty("Connection", "Keep-Alive");
            hcon.setRequestProperty("Content-Type", "multipart/form-data");

            // Lengths are byte counts of xml.getBytes() in the platform default charset. These can
            // exceed the character count when names contain non-ASCII text, and the body written
            // below uses the same bytes.
            hcon.setRequestProperty("Content-Length", String.valueOf(xml.getBytes().length));
            hcon.setRequestProperty("Guid", sGuid);
            hcon.setRequestProperty("Password", GSUtilities.sGetUserPassword(sGuid, password, sTimeStamp));
            hcon.setRequestProperty("TimeStamp", sTimeStamp);
            hcon.setRequestProperty("DeviceID", deviceID);

            // The remote path is /100/ plus the guid argument, Base64-encoded for the FileName
            // header.
            hcon.setRequestProperty("FileName", GSUtilities.sEncodeBase64("/100/" + guid));
            hcon.setRequestProperty("FileSize", String.valueOf(xml.getBytes().length));
            hcon.setRequestProperty("isLast", "True");
            hcon.setRequestProperty("isSystemFile", "True");
            hcon.setRequestProperty("isAppFile", "False");
            hcon.setRequestProperty("ChunkOffset", "0");
            hcon.setRequestProperty("ChunkSize", String.valueOf(5 * 1024 * 1024));
            hcon.setRequestProperty("ModificationDate", String.valueOf("1000000"));
            hcon.setRequestProperty("Count", "0");
            hcon.setRequestProperty("UploadID", "");

            DataOutputStream out = new DataOutputStream(hcon.getOutputStream());
            out.write(xml.getBytes());
            // Reading a response header makes HttpURLConnection send the buffered body and read
            // the reply, so this call is what completes the request.
            GSUtilities.isNullOrEmpty(hcon.getHeaderField("errorCode"));
            out.flush();
            GSUtilities.closeRes(out);
            if (hcon!=null) hcon.disconnect();
        } catch (Exception ignored) {
        }
    }

    /**
     * Uploads a local file to /100/ plus szFileName in chunks and reports whether the last chunk
     * attempted was accepted. A missing file returns false at once, without logging.
     */
    public boolean vUploadStoreToCloud(String szFileName, String Guid) {
        boolean isUploadOK = false;

        try {
            File file = null;
            // Chooses the local file to send. The exact name GCloudDB_ExportedData maps to that
            // database file. uploadedfile or upload_version5.db, in any case, map to the AOSBOX_DB
            // path from sGetDBPath. Any other name is looked up in the private files directory.
            // The remote name is always the szFileName argument.
            if (szFileName.equals("GCloudDB_ExportedData"))
            {
                String dbPath = mContext.getApplicationContext().getDatabasePath("GCloudDB_ExportedData").getAbsolutePath();
                file = new File(dbPath);
            }
            else if (szFileName.equalsIgnoreCase("uploadedfile") ||
                    szFileName.equalsIgnoreCase("upload_version5.db")) {
                String dbPath = sGetDBPath();
                file = new File(dbPath);
            } else {
                file = mContext.getFileStreamPath(szFileName);
            }

            if (!file.exists()) {
                return false;
            }

            long iFileSize = file.length();
            long iServerChunkSize = 5 * 1024 * 1024;

            // getNumberOfIteration decides how many chunks the size needs. The loop below treats a
            // result of 0 as one chunk holding the whole file.
            int noOfIteration = G9File.getNumberOfIteration(iFileSize);

            // Starts empty. uploadFile stores the server's UploadID header after each answered
            // chunk, so later chunks of the same file carry that ID.
            AtomicReference<String> uploadID = new AtomicReference<String>("");
            long iChunkSize = 0;
            boolean lastChunk = false;

            // Runs until the last chunk is sent or a chunk fails
            for (int iteration = 0; ; iteration++) {
                // Sets the chunk size for each iteration. If getNumberOfIteration gives 3 for a 12
                // MiB file, iterations 0 and 1 send 5 MiB each, and iteration 2 sends 12 - 2*5 = 2
                // MiB with isLast True. With 1, the first pass is already the last and sends the
                // whole file.
                if (iteration == (noOfIteration - 1)) {
                    iChunkSize = iFileSize - (iServerChunkSize * iteration);
                    lastChunk = true;
                } else if (noOfIteration != 0) {
                    iChunkSize = iServerChunkSize;
                    lastChunk = false;
                } else {
                    iChunkSize = iFileSize;
                    lastChunk = true;
                }

                isUploadOK = uploadFile(file, szFileName, iFileSize, iteration, iChunkSize, lastChunk, uploadID);
                // Stops on the first rejected chunk or after the last one, with no retries. The
                // iteration index doubles as the chunk number, which uploadFile turns into a byte
                // offset.
                if (!isUploadOK || lastChunk) break;
            }
        } catch (Exception ex) {
        }
        // Logged once per file with the final result, which is the outcome of the last chunk
        // attempted.
        oG9Log.Log("DataStorage : vUploadStoreToCloud : FileName=" + szFileName + " : Success=" + isUploadOK);

        return isUploadOK;
    }

    /**
     * The default form adds the /100/ prefix to the remote path.
     */
    private boolean uploadFile(File file, String remoteFilePath, long fileSize, long chunkOffset, long chunkSize,
                               boolean lastChunk, AtomicReference<String> uploadID) {
        return uploadFile(file, remoteFilePath, fileSize, chunkOffset, chunkSize, lastChunk, uploadID, true);
    }

    /**
     * Sends one chunk of the file in a POST with a fixed-length body. It returns true only when
     * the response carries an errorCode header equal to "0". chunkOffset is a chunk index, not a
     * byte count. Any exception is logged and yields false.
     */
    private boolean uploadFile(File file, String remoteFilePath, long fileSize, long chunkOffset, long chunkSize,
                               boolean lastChunk, AtomicReference<String> uploadID, boolean isFileName) {
        final long MAX_BUFFER_SIZE = 32 * 1024;
        FileInputStream fis = null;
        DataOutputStream dos = null;
        boolean result = false;
        HttpURLConnection hcon = null;
        // Byte offset of this chunk; for example, index 2 gives 2 * 5242880 = 10485760. The 5 MiB
        // factor must match iServerChunkSize in the callers, or chunks would overlap or leave
        // gaps.
        long offset = chunkOffset * 5 * 1024 * 1024;

        try {

            // getConnection adds the account headers. FileSize here is the whole file, while
            // ChunkSize is this chunk only.
            hcon = getConnection();
            hcon.setRequestProperty("FileSize", String.valueOf(fileSize));
            if(isFileName)
                hcon.setRequestProperty("FileName", GSUtilities.sEncodeBase64("/100/" + remoteFilePath));
            else
                hcon.setRequestProperty("FileName", GSUtilities.sEncodeBase64(remoteFilePath));
            hcon.setRequestProperty("isLast", lastChunk ? "True" : "False");
            hcon.setRequestProperty("ChunkOffset", String.valueOf(offset));
            hcon.setRequestProperty("ChunkSize", String.valueOf(chunkSize));
            hcon.setRequestProperty("UploadID", uploadID.get());

            // Fixed-length streaming sends the body without buffering it, so exactly chunkSize
            // bytes must be written. The read loop below is bounded to that count, and the cast
            // limits a chunk to Integer.MAX_VALUE bytes.
            hcon.setFixedLengthStreamingMode((int) chunkSize);
            hcon.connect();

            dos = new DataOutputStream(hcon.getOutputStream());
            fis = new FileInputStream(file);

            long bytesRead;
            long bytesReadAll = 0;
            // The buffer is at most 32 KiB and never larger than the chunk.
            long bufferSize = Math.min(chunkSize, MAX_BUFFER_SIZE);
            byte[] buffer = new byte[(int) bufferSize];
            // Moves the stream to the first byte of this chunk before reading.
            fis.skip(offset);

            // read file and write it into form...
            while ((bytesRead = fis.read(buffer)) > 0) {
                dos.write(buffer, 0, (int) bytesRead);
                dos.flush();
                bytesReadAll += bytesRead;
                // Each pass shrinks the next buffer to what is left of the chunk, so reading stops
                // at the chunk boundary. For a 5242880-byte chunk, 160 reads of 32768 bytes leave
                // 0. The next buffer then has length 0, read returns 0, and the loop exits. For
                // the last chunk, end of file ends the loop instead.
                bufferSize = Math.min((chunkSize - bytesReadAll), MAX_BUFFER_SIZE);
                buffer = new byte[(int) bufferSize];
            }

            // Forces the response to be read before the errorCode and UploadID headers are
            // inspected.
            hcon.getResponseCode();
            String errorCode = hcon.getHeaderField("errorCode");
            oG9Log.Log("DataStorage : uploadFile : FileName=" + remoteFilePath + " : ErrorCode= " + errorCode);

            // A missing or empty errorCode counts as failure. UploadID is updated only when
            // errorCode is present, so a failed chunk without that header leaves the previous ID
            // in place.
            if (!GSUtilities.isNullOrEmpty(errorCode)) {
                result = errorCode.equals("0");

                uploadID.set(hcon.getHeaderField("UploadID"));
            }
        } catch (Exception excp) {
            G9Utility oUtility = new G9Utility(mContext.getApplicationContext());
            oG9Log.Log("DataStorage : uploadFile : Exception= " + oUtility.getErrorMessage(getClass(), excp));
        } finally {
            GSUtilities.closeRes(fis);
            GSUtilities.closeRes(dos);
            if (hcon!=null) hcon.disconnect();
        }

        return result;
    }

    /**
     * Builds a POST connection with the account headers that every chunk needs. These are Guid
     * from requestGuid, the main device id, a current timestamp, and a Password value derived from
     * the guid, the stored password and that timestamp. The caller adds the per-chunk headers
     * before connecting.
     */
    private HttpURLConnection getConnection() throws Exception {
        G9Utility oUtility = new G9Utility(mContext.getApplicationContext());
        String guid = oUtility.requestGuid();
        String deviceName = DeviceInfoUtil.getMainDeviceId(mContext);
        String password = oSharedPreferences.getPreferences("password", "");
        String timeStamp = String.valueOf(GSUtilities.sGetCurrentTimeStamp());

        String servicePageUrl = GSUtilities.getServicePageUrl(mContext);

        HttpURLConnection hcon = (HttpURLConnection) new URL(servicePageUrl).openConnection();
        hcon.setDoInput(true);
        hcon.setDoOutput(true);
        hcon.setUseCaches(false);
        hcon.setRequestMethod("POST");

        hcon.setRequestProperty("Action", "0");
        hcon.setRequestProperty("Connection", "Keep-Alive");
        hcon.setRequestProperty("Content-Type", "multipart/form-data");

        hcon.setRequestProperty("Guid", guid);
        hcon.setRequestProperty("DeviceID", deviceName);
        hcon.setRequestProperty("TimeStamp", timeStamp);
        hcon.setRequestProperty("Password", GSUtilities.sGetUserPassword(guid, password, timeStamp));
        hcon.setRequestProperty("ModificationDate", "1000000");
        hcon.setRequestProperty("isSystemFile", "True");
        hcon.setRequestProperty("isAppFile", "False");

        return hcon;
    }

    /**
     * Uploads a differential export file in chunks, the same way vUploadStoreToCloud does. The
     * remote folder is chosen from the file-name suffix, and the path is sent without the /100/
     * prefix. Failures are logged rather than rethrown.
     */
    public void vUploadDifferenceFiles(String szFilePath) throws Exception {

        try {
            File file = new File(szFilePath);
            long fileLength = 0;
            String filename = "";
            // The suffix is everything after the first dot: backup.contacts gives contacts and
            // folder /11/, x.jsonmessages gives /31/, and x.jsoncalllog gives /21/. A name without
            // a dot is compared whole. Any other suffix, such as b.contacts from a.b.contacts,
            // gives //.
            filename = file.getName().substring((file.getName().indexOf(".") + 1),
                    file.getName().length());
            if (filename.equals("contacts"))
                filename = "/11/";
            else if (filename.equals("jsonmessages"))
                filename = "/31/";
            else if (filename.equals("jsoncalllog"))
                filename = "/21/";
            else
                filename = "//";
            // The remote path keeps the full file name; for example, /11/backup.contacts.
            String remoteFilePath = filename + file.getName();
            fileLength = file.length();
            // File.length above returns 0 for a missing file, and the method then returns here
            // without sending anything.
            if (!file.exists()) {
                return;
            }
            oG9Log.Log("DataStorage : vUploadDifferenceFiles :: File Path :: " + szFilePath);

            long iFileSize = file.length();
            long iServerChunkSize = 5 * 1024 * 1024;

            int noOfIteration = G9File.getNumberOfIteration(iFileSize);

            AtomicReference<String> uploadID = new AtomicReference<String>("");
            long iChunkSize = 0;
            boolean bLastChunk = false;

            // Runs until the last chunk is sent or a chunk fails
            for (int iteration = 0; ; iteration++) {
                if (iteration == (noOfIteration - 1)) {
                    iChunkSize = iFileSize - (iServerChunkSize * iteration);
                    bLastChunk = true;
                } else if (noOfIteration != 0) {
                    iChunkSize = iServerChunkSize;
                    bLastChunk = false;
                } else {
                    iChunkSize = iFileSize;
                    bLastChunk = true;
                }

                // false keeps remoteFilePath as given instead of adding /100/. fileLength is the
                // total size sent in the FileSize header of every chunk.
                boolean Uploaded = uploadFile(file, remoteFilePath, fileLength,
                        iteration, iChunkSize, bLastChunk, uploadID, false);
                if (!Uploaded || bLastChunk) break;
            }

        } catch (Exception excp) {
            oG9Log.Log("DataStorage : vUploadDifferenceFiles :: Exception :: " + excp.getMessage());
        }
    }

    

    //region Upload App Icon
    
    //region vUploadAppIcons
    //-----------------------
    //	Purpose	: upload an app icon to the cloud
    public boolean vUploadAppIcons(ByteArrayInputStream oFileInputStream, String sFileName, int length, boolean isSmartApp) {
        // Uploads an icon held in memory as one request. Regular icons go to /4/ plus the name,
        // and smart-app icons go to /5/ plus the name, with isSmartAppFile set to match. isAppFile
        // and CaseSensitive are True for both. Returns true only when the errorCode header equals
        // "0"; every other outcome, including an exception, returns false.
        HttpURLConnection oPageURLConnection = null;
        DataOutputStream dos = null;
        try {
            URL oPageURL = new URL(GSUtilities.getServicePageUrl(mContext));
            oPageURLConnection = (HttpURLConnection) oPageURL.openConnection();
            byte[] bByteStream;
            oPageURLConnection.setDoInput(true);
            oPageURLConnection.setDoOutput(true);
            oPageURLConnection.setUseCaches(false);
            G9Utility oG9Util = new G9Utility(mContext);
            String sGuid = oG9Util.requestGuid();
            String sPassword = oSharedPreferences.getPreferences("password", "");
            String sDeviceID = DeviceInfoUtil.getMainDeviceId(mContext);
            String sTime = String.valueOf(GSUtilities.sGetCurrentTimeStamp());
            String sNewFileName = GSUtilities.sEncodeBase64("/" + 4 + "/" + sFileName);
            //additional code for SmartApp
            if (isSmartApp) {
                sNewFileName = GSUtilities.sEncodeBase64("/" + 5 + "/" + sFileName);
            }
            oPageURLConnection.setRequestMethod("POST");
            oPageURLConnection.setRequestProperty("Action",
                    "0");
            oPageURLConnection.setRequestProperty("Connection",
                    "Keep-Alive");
            oPageURLConnection.setRequestProperty("Content-Type",
                    "multipart/form-data");

            //Length of the file, not of the request
            oPageURLConnection.setRequestProperty("Content-Length",
                    String.valueOf(length));
            oPageURLConnection.setRequestProperty("Guid", sGuid);
            oPageURLConnection.setRequestProperty(
                    "Password",
                    GSUtilities.sGetUserPassword(sGuid, sPassword, sTime)
            );
            oPageURLConnection.setRequestProperty("TimeStamp", sTime);
            oPageURLConnection.setRequestProperty("DeviceID", sDeviceID);
            oPageURLConnection.setRequestProperty("FileName", sNewFileName);
            oPageURLConnection.setRequestProperty("FileSize", String.valueOf(length));
            oPageURLConnection.setRequestProperty("isLast", "True");
            oPageURLConnection.setRequestProperty("isSystemFile", "True");
            oPageURLConnection.setRequestProperty("isAppFile", "True");

            //additional code for SmartApp
            if (isSmartApp)
                oPageURLConnection.setRequestProperty("isSmartAppFile", "true");
            else
                oPageURLConnection.setRequestProperty("isSmartAppFile", "false");

            oPageURLConnection.setRequestProperty("ChunkOffset","0");
            oPageURLConnection.setRequestProperty("ChunkSize", "5242880");
            oPageURLConnection.setRequestProperty("ModificationDate", "1339919617000");
            oPageURLConnection.setRequestProperty("Count", "0");
            oPageURLConnection.setRequestProperty("UploadID", "");

            oPageURLConnection.setRequestProperty("CaseSensitive", "True");

            dos = new DataOutputStream(oPageURLConnection.getOutputStream());
            // length must equal the stream's byte count, because the first read asks for all of it
            // and the first write sends length bytes. Once a ByteArrayInputStream is fully read,
            // available() is 0, so the next read returns 0 and the loop ends.
            int bufferSize = length;
            bByteStream = new byte[bufferSize];

            int bytesRead = oFileInputStream.read(bByteStream, 0, bufferSize);

            while (bytesRead > 0) {
                dos.write(bByteStream, 0, bufferSize);
                bufferSize = Math.min(oFileInputStream.available(), 1000);
                bytesRead = oFileInputStream.read(bByteStream, 0, bufferSize);
            }

            // Reading the header sends the buffered body and reads the reply. The caller's input
            // stream is closed here only when an errorCode header is present. Closing dos again in
            // finally has no further effect.
            String sErrorCode = oPageURLConnection.getHeaderField("errorCode");
            if (!GSUtilities.isNullOrEmpty(sErrorCode)) {
                dos.flush();
                GSUtilities.closeRes(oFileInputStream);
                GSUtilities.closeRes(dos);
                oG9Log.Log("DataStorage::vUploadAppIcons::" + "errorCode" + " = " + sErrorCode);

                if (sErrorCode.equals("0"))
                    return true;
            } else {
                oG9Log.Log("DataStorage::vUploadAppIcons::" + "errorCode" + " = " + sErrorCode);
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
            oG9Log.Log("DataStorage::vUploadAppIcons::MalformedURLException ... " + e.toString());
        } catch (IOException e) {
            oG9Log.Log("DataStorage::vUploadAppIcons::IOException ... " + e.toString());
        } catch (Exception e) {
            oG9Log.Log("DataStorage::vUploadAppIcons::Exception ... " + e.toString());
        } finally {
            GSUtilities.closeRes(dos);
            if (oPageURLConnection != null) oPageURLConnection.disconnect();
        }

        return false;
    }

    //endregion
    
    //endregion

    //region Get Uploaded Store
    //region vGetUploadedStoreLink
    //-----------------------
    //	 Purpose	: get link for uploaded store
    public boolean vGetUploadedStoreLink(String fileId, Enumeration.ListingFileType enumListingFileType, boolean bCheckIfFileExists) throws Exception {
        // Downloads the latest server copy of the uploaded-files database for the given folder id
        // and reopens the local handler. Listing errors other than Success or NotBackedUp return
        // false, and an empty listing returns true without downloading anything. CustomExceptions
        // are logged and give false, while other exceptions propagate to the caller.
        ArrayList<FileInfo> alStoreFileInfo = new ArrayList<FileInfo>();

        try {
            RestoreFilesManager oObjRestoreFilesManager = new RestoreFilesManager(mContext);
            oObjRestoreFilesManager.bSingleFileRequested = true;
            FileListingManager oObjFileListingManager = new FileListingManager(mContext);
            oObjFileListingManager.enumListingFileType = enumListingFileType;
            oObjFileListingManager.sFilePath = fileId;
            oObjFileListingManager.bGetLatestVersion = bCheckIfFileExists;

            alStoreFileInfo = oObjFileListingManager.arListFiles(false);

            if (oObjFileListingManager.enumListingFileError != Enumeration.ListingFileError.Success && oObjFileListingManager.enumListingFileError != Enumeration.ListingFileError.NotBackedUp)
                return false;
            // An empty listing counts as nothing to restore and is reported as success.
            if (alStoreFileInfo.isEmpty()) return true;
            oObjRestoreFilesManager.alFileInfo.addAll(alStoreFileInfo);

            oObjRestoreFilesManager.vRestoreDBToSDCard();


            // The null check may create a handler, but openDBConnection then assigns another new
            // handler and opens it. oDBHandler is therefore a fresh, opened handler after this,
            // even if one existed before.
            if (oDBHandler == null) {
                oDBHandler = new DataBaseHandler(mContext);
            }
            openDBConnection();

            // A result of -1 marks the server copy as corrupted in preferences, but the method
            // still returns true. vReadDataBase skips future downloads while the flag stays set.
            long colum_count = oDBHandler.checkIfTableExists();
            if (colum_count == -1)
                oSharedPreferences.setPreferences("server_database_corrupted", true);


            return true;
        } catch (CustomExceptions Ex) {
            // Logs the top stack frame and the exception, then falls through to return false.
            StackTraceElement[] oStackError = Ex.getStackTrace();
            oG9Log.Log("DataStorage::vGetUploadedStoreLink:: Exception error:"+oStackError[0].toString());
            oG9Log.Log("DataStorage::vGetUploadedStoreLink:: Exception error:"+Ex);

        }
        return false;
    }

    /**
     * Lists the given folder for another user and returns expiring download links for the listed
     * files instead of downloading them. On CustomExceptions it logs and returns an empty list;
     * other exceptions propagate.
     */
    public ArrayList<FileInfo> vGetUrlFile(String userID, String token,String fileId, Enumeration.ListingFileType enumListingFileType, boolean bCheckIfFileExists) throws Exception {
        ArrayList<FileInfo> oFile = new ArrayList<FileInfo>();

        try {
            RestoreFilesManager oObjRestoreFilesManager = new RestoreFilesManager(mContext, userID);
            oObjRestoreFilesManager.bSingleFileRequested = true;
            FileListingManager oObjFileListingManager = new FileListingManager(mContext, userID);
            oObjFileListingManager.enumListingFileType = enumListingFileType;
            oObjFileListingManager.sFilePath = fileId;
            oObjFileListingManager.bGetLatestVersion = bCheckIfFileExists;

            ArrayList<FileInfo> alStoreFileInfo = oObjFileListingManager.arListFiles(false);

            oObjRestoreFilesManager.alFileInfo = alStoreFileInfo;

            oFile = oObjRestoreFilesManager.alGetExpiryDownloadLinks(alStoreFileInfo);

        } catch (CustomExceptions Ex) {
            StackTraceElement[] oStackError = Ex.getStackTrace();
            oG9Log.Log("DataStorage::vGetUrlFile:: Exception error:"+oStackError[0].toString());
            oG9Log.Log("DataStorage::vGetUrlFile:: Exception error:"+Ex);

        }
        return oFile;
    }

    /**
     * Per-user variant that restores the file without reopening the local database. Unlike the
     * single-user form, an empty listing returns false here.
     */
    public boolean vGetUploadedStoreLink(String userID,String token,String fileId, Enumeration.ListingFileType enumListingFileType, boolean bCheckIfFileExists) throws Exception {
        ArrayList<FileInfo> alStoreFileInfo = new ArrayList<FileInfo>();

        try {
            RestoreFilesManager oObjRestoreFilesManager = new RestoreFilesManager(mContext, userID);
            oObjRestoreFilesManager.bSingleFileRequested = true;
            FileListingManager oObjFileListingManager = new FileListingManager(mContext, userID);
            oObjFileListingManager.enumListingFileType = enumListingFileType;
            oObjFileListingManager.sFilePath = fileId;
            oObjFileListingManager.bGetLatestVersion = bCheckIfFileExists;

            alStoreFileInfo = oObjFileListingManager.arListFiles(false);

            if (oObjFileListingManager.enumListingFileError != Enumeration.ListingFileError.Success && oObjFileListingManager.enumListingFileError != Enumeration.ListingFileError.NotBackedUp)
                return false;
            if (alStoreFileInfo.isEmpty()) return false;
            oObjRestoreFilesManager.alFileInfo.addAll(alStoreFileInfo);

            oObjRestoreFilesManager.vRestoreDBToSDCard();
            return true;
        } catch (CustomExceptions Ex) {
            StackTraceElement[] oStackError = Ex.getStackTrace();
            oG9Log.Log("DataStorage::vGetUploadedStoreLink:: Exception error:"+oStackError[0].toString());
            oG9Log.Log("DataStorage::vGetUploadedStoreLink:: Exception error:"+Ex);

        }
        return false;
    }

    //endregion

    //region method to get smart app information file
    public boolean vGetAppsDatabaseLink(String userID, String fileName){
        // Looks up one named file in the given user's folder 100 and downloads it into the app's
        // external files directory. A null listing returns false. No matching name returns true
        // without downloading. A match is downloaded before returning true, and any exception is
        // logged and gives false.
        ArrayList<FileInfo> alStoreFileInfo = new ArrayList<FileInfo>();

        try {
            RestoreFilesManager oObjRestoreFilesManager = new RestoreFilesManager(mContext, userID);
            oObjRestoreFilesManager.bSingleFileRequested = true;
            FileListingManager oObjFileListingManager = new FileListingManager(mContext, userID);
            oObjFileListingManager.enumListingFileType = Enumeration.ListingFileType.BulkListing;
            oObjFileListingManager.sFilePath = "100";
            oObjFileListingManager.bGetLatestVersion = false;

            alStoreFileInfo = oObjFileListingManager.arListFiles(false);

            // Keeps the first entry whose getFileName equals fileName exactly, as a one-element
            // list. alStoreFileInfo stays null when nothing matches, which the check below treats
            // as nothing to restore.
            if (alStoreFileInfo != null) {
                ArrayList<FileInfo> tempListStoreFileInfo = alStoreFileInfo;
                alStoreFileInfo = null;

                for (FileInfo pif : tempListStoreFileInfo) {
                    if (pif.getFileName().equals(fileName)) {
                        alStoreFileInfo = new ArrayList<FileInfo>();
                        alStoreFileInfo.add(pif);
                        break;
                    }
                }
            }else{
                return false;
            }

            if(alStoreFileInfo == null){
                return true;
            }

            oObjRestoreFilesManager.alFileInfo.addAll(alStoreFileInfo);

            // getExternalFilesDir(null) can return null when external storage is unavailable. The
            // resulting NullPointerException is caught below, and the method returns false.
            String filePath = mContext.getExternalFilesDir(null).getPath();
            oObjRestoreFilesManager.vRestoreDBToSDCard(filePath);
            return true;
        } catch (Exception Ex) {
            StackTraceElement[] oStackError = Ex.getStackTrace();
            oG9Log.Log("DataStorage::vGetUploadedStoreLink:: Exception error:"+oStackError[0].toString());
            oG9Log.Log("DataStorage::vGetUploadedStoreLink:: Exception error:"+Ex);

        }
        return false;

    }

    //endregion

    //region vDownloadUploadedStore
    //-----------------------
    //	 Purpose	: downloads the uploaded store link passed into input
    public void vDownloadUploadedStore(String sStoreLink
            , String sDATFilePathToBeDumped
            , boolean bMarkSignedIn
            , AtomicBoolean bmCancelled
            , long iExactFileSize) throws Exception {
        // Streams the URL into the target file, overwriting it, and stops quietly when cancelled.
        // The HTTP status is logged but not compared; an error status surfaces as the IOException
        // that getInputStream throws. Exceptions propagate after the finally block has cleaned up.
        File fuploadedStoreDatabase = new File(sDATFilePathToBeDumped);
        // mkdirs is needed because FileOutputStream does not create missing directories. Its
        // boolean result is ignored.
        fuploadedStoreDatabase.getParentFile().mkdirs();
        byte[] bFileData = new byte[32768];
        HttpURLConnection oHttpConnection = null;
        InputStream oDownloadStream = null;
        FileOutputStream oFOS = null;
        try {
            URL oDownloadURL = new URL(sStoreLink);
            oHttpConnection = (HttpURLConnection) oDownloadURL.openConnection();
            oHttpConnection.setRequestProperty("Connection", "Keep-Alive");
            int iResponseCode;
            oHttpConnection.connect();
            iResponseCode = oHttpConnection.getResponseCode();
            oG9Log.Log("DataStorage : vDownloadUploadedStore"
                    + " : " + " Response Error = " + iResponseCode + ", "
                    + "Response Msg = " + oHttpConnection.getResponseMessage() + "");

            // Cancellation is checked once after the response arrives and again before each write.
            if(bmCancelled.get()) return;

            oFOS = new FileOutputStream(fuploadedStoreDatabase, false);

            oDownloadStream = oHttpConnection.getInputStream();

            int iBytesRead;

            // Reads into the same 32 KiB array on every pass and writes only the bytes returned.
            while ((iBytesRead = oDownloadStream.read(bFileData)) > 0) {
                if(bmCancelled.get()) return;
                oFOS.write(bFileData, 0, iBytesRead);
            }

            oFOS.flush();

            // Set only after the whole body has been written and flushed, so a cancelled or failed
            // download does not mark the user signed in.
            if(bMarkSignedIn) oSharedPreferences.setPreferences("UserSignedIn", true);

        } finally {

            if (oHttpConnection !=null)
                oHttpConnection.disconnect();
            GSUtilities.closeRes(oDownloadStream);
            GSUtilities.closeRes(oFOS);
            // A cancelled download deletes the partial file.
            if(bmCancelled.get() && fuploadedStoreDatabase.exists()){
                fuploadedStoreDatabase.delete();
            }
            // An iExactFileSize of -1 disables the size check. Any other value deletes the file
            // unless its length matches; for example, expecting 4096 bytes but receiving 4000
            // removes it. Callers can therefore check that the file exists to detect success.
            if(iExactFileSize != -1 && iExactFileSize != fuploadedStoreDatabase.length()){
                fuploadedStoreDatabase.delete();
            }
        }
    }

    //endregion

    public void writeDynamicOfferToCache(DynamicOffer offer){

        // Serializes the offer into the DynamicOffer file, and errors are only printed.
        ObjectOutputStream out = null;

        try {
            FileOutputStream fout = mContext.openFileOutput("DynamicOffer", Context.MODE_PRIVATE);
            out = new ObjectOutputStream(fout);
            out.writeObject(offer);

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            GSUtilities.closeRes(out);
        }

    }

    /**
     * Returns a new default DynamicOffer rather than null when the file is missing or unreadable.
     */
    public DynamicOffer readDynamicOfferFromCache(){

        ObjectInputStream in = null;
        DynamicOffer dynamicOffer = new DynamicOffer();

        try {
            FileInputStream fin = mContext.openFileInput("DynamicOffer");
            in = new ObjectInputStream(fin);
            dynamicOffer = (DynamicOffer) in.readObject();
        } catch (Exception e) {
        } finally {
            GSUtilities.closeRes(in);
        }

        return dynamicOffer;

    }


    //region Temp listing file
    public void vWriteRestoreList(ArrayList<FileInfo> contents) {

        // Stores the whole list. vCleanRestoreList writes an empty list rather than deleting the
        // file.
        ObjectOutputStream out = null;

        try {
            FileOutputStream fout = mContext.openFileOutput("restorelist", Context.MODE_PRIVATE);
            out = new ObjectOutputStream(fout);
            out.writeObject(contents);

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            GSUtilities.closeRes(out);
        }

    }

    /**
     * Returns an empty list on any failure. The cast does not check the element type, so a file
     * holding other elements fails later, where an element is used.
     */
    public ArrayList<FileInfo> vReadRestoreList() {
        ObjectInputStream in = null;
        ArrayList<FileInfo> restorelist = new ArrayList<FileInfo>();

        try {
            FileInputStream fin = mContext.openFileInput("restorelist");
            in = new ObjectInputStream(fin);
            restorelist = (ArrayList<FileInfo>) in.readObject();

        } catch (Exception e) {

        } finally {
            GSUtilities.closeRes(in);
        }

        return restorelist;
    }

    public void vCleanRestoreList() {
        ArrayList<FileInfo> data = new ArrayList<FileInfo>();
        vWriteRestoreList(data);
    }

    //endregion

    //region contatcsversions files
    public void vWriteContatcsVersions(String sVersions) {
        // Stores the committed contacts versions string. A separate temporary copy lives in
        // tempcontatcsversions with the same format. Both readers return an empty string when
        // their file is missing.
        ObjectOutputStream out = null;

        try {
            FileOutputStream fout = mContext.openFileOutput("contatcsversions", Context.MODE_PRIVATE);
            out = new ObjectOutputStream(fout);
            out.writeObject(sVersions);

        } catch (IOException e) {
            StackTraceElement[] oStackError = e.getStackTrace();
            oG9Log.Log("DataStorage::vWriteContatcsVersions:: Exception error:"+oStackError[0].toString());
            oG9Log.Log("DataStorage::vWriteContatcsVersions:: Exception error:"+e);

        } finally {
            GSUtilities.closeRes(out);
        }

    }

    public String sReadContatcsVersions() {
        ObjectInputStream in = null;
        String sVersions = new String();

        try {
            FileInputStream fin = mContext.openFileInput("contatcsversions");
            in = new ObjectInputStream(fin);
            sVersions = (String) in.readObject();


        } catch (Exception e) {
            StackTraceElement[] oStackError = e.getStackTrace();
            oG9Log.Log("DataStorage::sReadContatcsVersions:: Exception error:"+oStackError[0].toString());
            oG9Log.Log("DataStorage::sReadContatcsVersions:: Exception error:"+e);

        } finally {
            GSUtilities.closeRes(in);
        }

        return sVersions;
    }

    //endregion

    //region temp contatcsversions files
    public void vWriteTempContatcsVersions(String sVersions) {

        ObjectOutputStream out = null;

        try {
            FileOutputStream fout = mContext.openFileOutput("tempcontatcsversions", Context.MODE_PRIVATE);
            out = new ObjectOutputStream(fout);
            out.writeObject(sVersions);

        } catch (IOException e) {
            StackTraceElement[] oStackError = e.getStackTrace();
            oG9Log.Log("DataStorage::vWriteTempContatcsVersions:: Exception error:"+oStackError[0].toString());
            oG9Log.Log("DataStorage::vWriteTempContatcsVersions:: Exception error:"+e);

        } finally {
            GSUtilities.closeRes(out);
        }

    }

    public String sReadTempContatcsVersions() {
        ObjectInputStream in = null;
        String sVersions = new String();

        try {
            FileInputStream fin = mContext.openFileInput("tempcontatcsversions");
            in = new ObjectInputStream(fin);
            sVersions = (String) in.readObject();


        } catch (Exception e) {
            StackTraceElement[] oStackError = e.getStackTrace();
            oG9Log.Log("DataStorage::sReadTempContatcsVersions:: Exception error:"+oStackError[0].toString());
            oG9Log.Log("DataStorage::sReadTempContatcsVersions:: Exception error:"+e);

        } finally {
            GSUtilities.closeRes(in);
        }

        return sVersions;
    }

    //endregion


    public void vWriteLastImageCapturedID(long nLastImageID) {

        // Stores the id as a boxed Long through writeObject. nReadLastImageCapturedID casts the
        // object it reads back to Long, so both sides must keep using the same type.
        FileOutputStream fos;
        ObjectOutputStream out = null;
        try {
            fos = mContext.openFileOutput("LastCapturedImageID", Context.MODE_PRIVATE);
            out = new ObjectOutputStream(fos);
            out.writeObject(nLastImageID);
        } catch (IOException e) {
            StackTraceElement[] aStackTraceElement = e.getStackTrace();
            oG9Log.Log("DataStorage::vWriteLastImageCapturedID:: Exception error:" + aStackTraceElement[0].toString());
            oG9Log.Log("DataStorage::vWriteLastImageCapturedID:: Exception error:" + e);
        } finally {
            GSUtilities.closeRes(out);
        }
    }

    /**
     * Uses the same format and rules as the image id, in its own file.
     */
    public void vWriteLastVideoCapturedID(long nLastVideoID) {

        FileOutputStream fos;
        ObjectOutputStream out = null;
        try {
            fos = mContext.openFileOutput("LastCapturedVideoID", Context.MODE_PRIVATE);
            out = new ObjectOutputStream(fos);
            out.writeObject(nLastVideoID);
        } catch (IOException e) {
            StackTraceElement[] aStackTraceElement = e.getStackTrace();
            oG9Log.Log("DataStorage::vWriteLastImageCapturedID:: Exception error:" + aStackTraceElement[0].toString());
            oG9Log.Log("DataStorage::vWriteLastImageCapturedID:: Exception error:" + e);
        } finally {
            GSUtilities.closeRes(out);
        }
    }

    /**
     * Instant service start time, stored and read the same way as the captured-media ids.
     */
    public void vWriteInstantServiceStartTime(long nStartTime) {

        FileOutputStream fos;
        ObjectOutputStream out = null;
        try {
            fos = mContext.openFileOutput("InstantServiceStartTime", Context.MODE_PRIVATE);
            out = new ObjectOutputStream(fos);
            out.writeObject(nStartTime);
        } catch (IOException e) {
            StackTraceElement[] aStackTraceElement = e.getStackTrace();
            oG9Log.Log("DataStorage::vWriteInstantServiceStartTime:: Exception error:" + aStackTraceElement[0].toString());
            oG9Log.Log("DataStorage::vWriteInstantServiceStartTime:: Exception error:" + e);
        } finally {
            GSUtilities.closeRes(out);
        }
    }

    /**
     * Returns 0 when the file is missing or unreadable, which callers cannot tell apart from a
     * stored 0.
     */
    public long nReadLastImageCapturedID() {

        FileInputStream fis;
        ObjectInputStream in = null;
        long nReturn = 0;
        try {
            fis = mContext.openFileInput("LastCapturedImageID");
            in = new ObjectInputStream(fis);
            nReturn = (Long) in.readObject();
        } catch (Exception e) {

            StackTraceElement[] aStackTraceElement = e.getStackTrace();
            oG9Log.Log("DataStorage::nReadLastImageCapturedID:: Exception error:" + aStackTraceElement[0].toString());
            oG9Log.Log("DataStorage::nReadLastImageCapturedID:: Exception error:" + e);
        } finally {
            GSUtilities.closeRes(in);
        }
        return nReturn;
    }

    public long nReadLastVideoCapturedID() {

        FileInputStream fis;
        ObjectInputStream in = null;
        long nReturn = 0;
        try {
            fis = mContext.openFileInput("LastCapturedVideoID");
            in = new ObjectInputStream(fis);
            nReturn = (Long) in.readObject();
        } catch (Exception e) {

            StackTraceElement[] aStackTraceElement = e.getStackTrace();
            oG9Log.Log("DataStorage::nReadLastImageCapturedID:: Exception error:" + aStackTraceElement[0].toString());
            oG9Log.Log("DataStorage::nReadLastImageCapturedID:: Exception error:" + e);
        } finally {
            GSUtilities.closeRes(in);
        }
        return nReturn;
    }

    public long nReadInstantServiceStartTime() {

        FileInputStream fis;
        ObjectInputStream in = null;
        long nReturn = 0;
        try {
            fis = mContext.openFileInput("InstantServiceStartTime");
            in = new ObjectInputStream(fis);
            nReturn = (Long) in.readObject();
        } catch (Exception e) {

            StackTraceElement[] aStackTraceElement = e.getStackTrace();
            oG9Log.Log("DataStorage::nReadInstantServiceStartTime:: Exception error:" + aStackTraceElement[0].toString());
            oG9Log.Log("DataStorage::nReadInstantServiceStartTime:: Exception error:" + e);
        } finally {
            GSUtilities.closeRes(in);
        }
        return nReturn;
    }

    public void vWriteMD5FileChecksum(String sCheckSum) {

        FileOutputStream fos;
        ObjectOutputStream out = null;
        try {
            // Mode 0 is Context.MODE_PRIVATE, the same mode that other writers here name
            // explicitly.
            fos = mContext.openFileOutput("MD5CheckSum", 0);
            out = new ObjectOutputStream(fos);
            out.writeObject(sCheckSum);
        } catch (IOException e) {
            StackTraceElement[] aStackTraceElement = e.getStackTrace();
            oG9Log.Log("DataStorage::vWriteMD5FileChecksum:: Exception error:" + aStackTraceElement[0].toString());
            oG9Log.Log("DataStorage::vWriteMD5FileChecksum:: Exception error:" + e);
        } finally {
            GSUtilities.closeRes(out);
        }
    }

    /**
     * Returns an empty string when no checksum has been stored or the read fails.
     */
    public String sReadMD5FileChecksum() {
        String sReturn = new String();

        FileInputStream fis;
        ObjectInputStream in = null;
        try {
            fis = mContext.openFileInput("MD5CheckSum");
            in = new ObjectInputStream(fis);
            sReturn = (String) in.readObject();
        } catch (Exception e) {

            StackTraceElement[] aStackTraceElement = e.getStackTrace();
            oG9Log.Log("DataStorage::sReadMD5FileChecksum:: Exception error:" + aStackTraceElement[0].toString());
            oG9Log.Log("DataStorage::sReadMD5FileChecksum:: Exception error:" + e);
        } finally {
            GSUtilities.closeRes(in);
        }

        return sReturn;
    }

    /**
     * The call-log id, messages dates and their temp variants below all follow one pattern. Each
     * keeps a single serialized String per file, overwritten on every write. Each reads back an
     * empty string when its file is missing or unreadable, with failures logged through G9Log.
     */
    public void vWriteCallLogLastID(String sLastID) {

        FileOutputStream fos;
        ObjectOutputStream out = null;
        try {
            fos = mContext.openFileOutput("CallLogLastID", 0);
            out = new ObjectOutputStream(fos);
            out.writeObject(sLastID);
        } catch (IOException e) {
            StackTraceElement[] aStackTraceElement = e.getStackTrace();
            oG9Log.Log("DataStorage::vWriteCallLogLastID:: Exception error:" + aStackTraceElement[0].toString());
            oG9Log.Log("DataStorage::vWriteCallLogLastID:: Exception error:" + e);
        } finally {
            GSUtilities.closeRes(out);
        }
    }

    public String sReadCallLogLastID() {
        String sReturn = new String();

        FileInputStream fis;
        ObjectInputStream in = null;
        try {
            fis = mContext.openFileInput("CallLogLastID");
            in = new ObjectInputStream(fis);
            sReturn = (String) in.readObject();
        } catch (Exception e) {

            StackTraceElement[] aStackTraceElement = e.getStackTrace();
            oG9Log.Log("DataStorage::sReadCallLogLastID:: Exception error:" + aStackTraceElement[0].toString());
            oG9Log.Log("DataStorage::sReadCallLogLastID:: Exception error:" + e);
        } finally {
            GSUtilities.closeRes(in);
        }

        return sReturn;
    }

    public void vWriteTempCallLogLastID(String sLastID) {

        FileOutputStream fos;
        ObjectOutputStream out = null;
        try {
            fos = mContext.openFileOutput("TempCallLogLastID", 0);
            out = new ObjectOutputStream(fos);
            out.writeObject(sLastID);
        } catch (IOException e) {
            StackTraceElement[] aStackTraceElement = e.getStackTrace();
            oG9Log.Log("DataStorage::vWriteTempCallLogLastID:: Exception error:" + aStackTraceElement[0].toString());
            oG9Log.Log("DataStorage::vWriteTempCallLogLastID:: Exception error:" + e);
        } finally {
            GSUtilities.closeRes(out);
        }

    }

    public String sReadTempCallLogLastID() {
        String sReturn = new String();

        FileInputStream fis;
        ObjectInputStream in = null;
        try {
            fis = mContext.openFileInput("TempCallLogLastID");
            in = new ObjectInputStream(fis);
            sReturn = (String) in.readObject();
        } catch (Exception e) {

            StackTraceElement[] aStackTraceElement = e.getStackTrace();
            oG9Log.Log("DataStorage::sReadTempCallLogLastID:: Exception error:" + aStackTraceElement[0].toString());
            oG9Log.Log("DataStorage::sReadTempCallLogLastID:: Exception error:" + e);
        } finally {
            GSUtilities.closeRes(in);
        }
        return sReturn;
    }

    public void vWriteMessagesDates(String sDates) {

        FileOutputStream fos;
        ObjectOutputStream out = null;
        try {
            fos = mContext.openFileOutput("MessagesDates", 0);
            out = new ObjectOutputStream(fos);
            out.writeObject(sDates);
        } catch (IOException e) {
            StackTraceElement[] aStackTraceElement = e.getStackTrace();
            oG9Log.Log("DataStorage::vWriteMessagesDates:: Exception error:" + aStackTraceElement[0].toString());
            oG9Log.Log("DataStorage::vWriteMessagesDates:: Exception error:" + e);
        } finally {
            GSUtilities.closeRes(out);
        }
    }

    public String sReadMessagesDates() {
        String sReturn = new String();

        FileInputStream fis;
        ObjectInputStream in = null;
        try {
            fis = mContext.openFileInput("MessagesDates");
            in = new ObjectInputStream(fis);
            sReturn = (String) in.readObject();
        } catch (Exception e) {

            StackTraceElement[] aStackTraceElement = e.getStackTrace();
            oG9Log.Log("DataStorage::sReadMessagesDates:: Exception error:" + aStackTraceElement[0].toString());
            oG9Log.Log("DataStorage::sReadMessagesDates:: Exception error:" + e);
        } finally {
            GSUtilities.closeRes(in);
        }

        return sReturn;
    }

    public void vWriteTempMessagesDates(String sLastID) {

        FileOutputStream fos;
        ObjectOutputStream out = null;
        try {
            fos = mContext.openFileOutput("TempMessagesDates", 0);
            out = new ObjectOutputStream(fos);
            out.writeObject(sLastID);
        } catch (IOException e) {
            StackTraceElement[] aStackTraceElement = e.getStackTrace();
            oG9Log.Log("DataStorage::vWriteTempMessagesDates:: Exception error:" + aStackTraceElement[0].toString());
            oG9Log.Log("DataStorage::vWriteTempMessagesDates:: Exception error:" + e);
        } finally {
            GSUtilities.closeRes(out);
        }

    }

    public String sReadTempMessagesDates() {
        String sReturn = new String();

        FileInputStream fis;
        ObjectInputStream in = null;
        try {
            fis = mContext.openFileInput("TempMessagesDates");
            in = new ObjectInputStream(fis);
            sReturn = (String) in.readObject();
        } catch (Exception e) {

            StackTraceElement[] aStackTraceElement = e.getStackTrace();
            oG9Log.Log("DataStorage::sReadTempMessagesDates:: Exception error:" + aStackTraceElement[0].toString());
            oG9Log.Log("DataStorage::sReadTempMessagesDates:: Exception error:" + e);
        } finally {
            GSUtilities.closeRes(in);
        }
        return sReturn;
    }

    /**
     * Write failures are dropped without logging. vReadUserDataSelection returns "" both for a
     * missing file and for a stored empty selection, and "" is also what vCleanUserDataSelection
     * writes.
     */
    public void vWriteUserDataSelection(String sUserDataSelection) {
        FileOutputStream fos;
        ObjectOutputStream out = null;
        try {
            fos = mContext.openFileOutput("userDataSelection", 0);
            out = new ObjectOutputStream(fos);
            out.writeObject(sUserDataSelection);
        } catch (IOException e) {
            // write failures are silently ignored
        } finally {
            GSUtilities.closeRes(out);
        }
    }

    public String vReadUserDataSelection() {
        String sReturn = new String();

        FileInputStream fis;
        ObjectInputStream in = null;
        try {
            fis = mContext.openFileInput("userDataSelection");
            in = new ObjectInputStream(fis);
            sReturn = (String) in.readObject();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } finally {
            GSUtilities.closeRes(in);
        }

        return sReturn;
    }

    public void vCleanUserDataSelection() {
        vWriteUserDataSelection("");
    }


	/**
	 * Stores the restore map. A failed read gives an empty map, and vCleanRestoreStore writes an
	 * empty map rather than deleting the file.
	 */
	public void vWriteRestoreStore(HashMap<String, FileInfo> hmRestoreStore) {
		ObjectOutputStream oStream = null;
		try {
			FileOutputStream fileOutputStream = mContext.openFileOutput(
					"restorestore", Context.MODE_PRIVATE);
			oStream = new ObjectOutputStream(fileOutputStream);
			oStream.writeObject(hmRestoreStore);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			GSUtilities.closeRes(oStream);
		}
	}

	/**
	 * Uses an unchecked cast of the stored map and returns an empty map on any failure.
	 */
	@SuppressWarnings("unchecked")
	public HashMap<String, FileInfo> hmReadvRestoreStore() {
		ObjectInputStream iStream = null;
		HashMap<String, FileInfo> hmRetVal = null;
		try {
			FileInputStream fileInputStream = mContext
					.openFileInput("restorestore");
			iStream = new ObjectInputStream(fileInputStream);
			hmRetVal = (HashMap<String, FileInfo>) iStream.readObject();
		} catch (Exception e) {
			e.printStackTrace();

			hmRetVal = new HashMap<String, FileInfo>();
		} finally {
			GSUtilities.closeRes(iStream);
		}

		return hmRetVal;
	}

	public void vCleanRestoreStore() {
		HashMap<String, FileInfo> hsEmp = new HashMap<String, FileInfo>();
		vWriteRestoreStore(hsEmp);
	}

	/**
	 * Stores the application version string. sReadApplicationVersion returns an empty string when
	 * nothing was written or the read fails.
	 */
	public void vWriteApplicationVersion(String sVersion) {
		ObjectOutputStream oStream = null;

		try {
			FileOutputStream fileOutputStream = mContext.openFileOutput(
					"ApplicationVersion", Context.MODE_PRIVATE);
			oStream = new ObjectOutputStream(fileOutputStream);
			oStream.writeObject(sVersion);
		} catch (Exception e) {
			StackTraceElement[] arStack = e.getStackTrace();

			oG9Log.Log("DataStorage::vWriteApplicationVersion:: Exception error:" + arStack[0].toString());
			oG9Log.Log("DataStorage::vWriteApplicationVersion:: Exception error:" + e);
		} finally {
			GSUtilities.closeRes(oStream);
		}
	}

	public String sReadApplicationVersion() {
		ObjectInputStream iStream = null;
		String sRetVal = null;

		try {
			FileInputStream oFileInputStream = mContext.openFileInput("ApplicationVersion");

			iStream = new ObjectInputStream(oFileInputStream);
			sRetVal = (String) iStream.readObject();
		} catch (Exception e) {
			StackTraceElement[] arStack = e.getStackTrace();

			oG9Log.Log("DataStorage::sReadApplicationVersion:: Exception error:" + arStack[0].toString());
			oG9Log.Log("DataStorage::sReadApplicationVersion:: Exception error:" + e);

			sRetVal = new String();

		} finally {
			GSUtilities.closeRes(iStream);
		}

		return sRetVal;
	}

	/**
	 * Returns the saved Wi-Fi configurations, or an empty list on any failure.
	 */
	@SuppressWarnings("unchecked")
	public ArrayList<WifiConfigSerializable> sReadWifiSettings() {
		ObjectInputStream iStream = null;
		ArrayList<WifiConfigSerializable> sRetVal = null;

		try {
			FileInputStream oFileInputStream = mContext.openFileInput("WifiSettings");

			iStream = new ObjectInputStream(oFileInputStream);

			sRetVal = (ArrayList<WifiConfigSerializable>) iStream.readObject();

		} catch (Exception e) {
			StackTraceElement[] arStack = e.getStackTrace();

			oG9Log.Log("DataStorage::sReadWifiSettings:: Exception error:" + arStack[0].toString());
			oG9Log.Log("DataStorage::sReadWifiSettings:: Exception error:" + e);
			sRetVal = new ArrayList<WifiConfigSerializable>();

		} finally {
			GSUtilities.closeRes(iStream);
		}

		return sRetVal;
	}

	/**
	 * Overwrites the saved configurations, and errors are logged.
	 */
	public void vWriteWifiSettings(ArrayList<WifiConfigSerializable> configs) {
		ObjectOutputStream oStream = null;
		try {
			FileOutputStream fileOutputStream = mContext.openFileOutput("WifiSettings", Context.MODE_PRIVATE);
			oStream = new ObjectOutputStream(fileOutputStream);
			oStream.writeObject(configs);
		} catch (IOException e) {
			StackTraceElement[] arStack = e.getStackTrace();

			oG9Log.Log("DataStorage::vWriteContatcsVersions:: Exception error:" + arStack[0].toString());
			oG9Log.Log("DataStorage::vWriteContatcsVersions:: Exception error:" + e);
		} finally {
			GSUtilities.closeRes(oStream);
		}

	}

	/**
	 * The settings checksum lives in its own file, separate from MD5CheckSum, so the two values
	 * change independently.
	 */
	public void vWriteSettingsMD5FileChecksum(String CheckSum) {
		ObjectOutputStream oStream = null;

		try {
			FileOutputStream fileOutputStream = mContext.openFileOutput("SettingsMD5CheckSum", Context.MODE_PRIVATE);

			oStream = new ObjectOutputStream(fileOutputStream);
			oStream.writeObject(CheckSum);

		} catch (IOException e) {
			StackTraceElement[] arStack = e.getStackTrace();

			oG9Log.Log("DataStorage::vWriteMD5FileChecksum:: Exception error:" + arStack[0].toString());
			oG9Log.Log("DataStorage::vWriteMD5FileChecksum:: Exception error:" + e);

		} finally {
			GSUtilities.closeRes(oStream);
		}

	}

	public String sReadSettingsMD5FileChecksum() {
		ObjectInputStream iStream = null;
		String sRetVal = null;
		try {
			FileInputStream oFileInputStream = mContext.openFileInput("SettingsMD5CheckSum");

			iStream = new ObjectInputStream(oFileInputStream);
			sRetVal = (String) iStream.readObject();

		} catch (Exception e) {
			StackTraceElement[] arStack = e.getStackTrace();

			oG9Log.Log("DataStorage::sReadMD5FileChecksum:: Exception error:" + arStack[0].toString());
			oG9Log.Log("DataStorage::sReadMD5FileChecksum:: Exception error:" + e);
			sRetVal = new String();

		} finally {
			GSUtilities.closeRes(iStream);
		}

		return sRetVal;
	}

	// more space items hash methods
	public void vWriteMoreSpaceItemHash(HashMap<Integer, Integer> hsIds) {
		// Writes the item-count map whose key set is described at sReadMoreSpaceItemHash.
		ObjectOutputStream oStream = null;
		try {
			FileOutputStream fileOutputStream = mContext.openFileOutput("MoreSpaceItems", Context.MODE_PRIVATE);

			oStream = new ObjectOutputStream(fileOutputStream);
			oStream.writeObject(hsIds);

		} catch (IOException e) {
			StackTraceElement[] arStack = e.getStackTrace();

			oG9Log.Log("DataStorage::vWriteMoreSpaceItemHash:: Exception error:" + arStack[0].toString());
			oG9Log.Log("DataStorage::vWriteMoreSpaceItemHash:: Exception error:" + e);

		} finally {
			GSUtilities.closeRes(oStream);
		}
	}

	/**
	 * Returns the stored map with a zero entry added for each of a fixed set of 25 integer keys.
	 * The keys are 0, the powers of two from 1 to 16384, and those from 2097152 to 1073741824
	 * except 67108864. If the file is missing or unreadable, the map is built from scratch with
	 * all 25 keys at zero, so every key in the set is present in the result.
	 */
	@SuppressWarnings("unchecked")
	public HashMap<Integer, Integer> sReadMoreSpaceItemHash() {
		ObjectInputStream iStream = null;
		HashMap<Integer, Integer> hmRetVal = null;
		try {
			FileInputStream fileInputStream = mContext.openFileInput("MoreSpaceItems");
			iStream = new ObjectInputStream(fileInputStream);
			hmRetVal = (HashMap<Integer, Integer>) iStream.readObject();
			// Keys already stored keep their values, and extra keys are kept too. Filled-in
			// entries change only the returned map; the file is updated only when a caller writes
			// the map back.
			if (hmRetVal != null) {
				// add a zero entry for every item id missing from the stored map
				if (hmRetVal.get(1) == null) {
					hmRetVal.put(1, 0);
				}
				if (hmRetVal.get(2) == null) {
					hmRetVal.put(2, 0);
				}
				if (hmRetVal.get(0) == null) {
					hmRetVal.put(0, 0);
				}
				if (hmRetVal.get(4) == null) {
					hmRetVal.put(4, 0);
				}
				if (hmRetVal.get(16) == null) {
					hmRetVal.put(16, 0);
				}
				if (hmRetVal.get(8) == null) {
					hmRetVal.put(8, 0);
				}
				if (hmRetVal.get(32) == null) {
					hmRetVal.put(32, 0);
				}
				if (hmRetVal.get(64) == null) {
					hmRetVal.put(64, 0);
				}
				if (hmRetVal.get(128) == null) {
					hmRetVal.put(128, 0);
				}
				if (hmRetVal.get(256) == null) {
					hmRetVal.put(256, 0);
				}
				if (hmRetVal.get(512) == null) {
					hmRetVal.put(512, 0);
				}
				if (hmRetVal.get(1024) == null) {
					hmRetVal.put(1024, 0);
				}
				if (hmRetVal.get(2048) == null) {
					hmRetVal.put(2048, 0);
				}
				if (hmRetVal.get(4096) == null) {
					hmRetVal.put(4096, 0);
				}
				if (hmRetVal.get(8192) == null) {
					hmRetVal.put(8192, 0);
				}
				if (hmRetVal.get(16384) == null) {
					hmRetVal.put(16384, 0);
				}
				if (hmRetVal.get(2097152) == null) {
					hmRetVal.put(2097152, 0);
				}
				if (hmRetVal.get(4194304) == null) {
					hmRetVal.put(4194304, 0);
				}
				if (hmRetVal.get(8388608) == null) {
					hmRetVal.put(8388608, 0);
				}
				if (hmRetVal.get(16777216) == null) {
					hmRetVal.put(16777216, 0);
				}
				if (hmRetVal.get(33554432) == null) {
					hmRetVal.put(33554432, 0);
				}
				if (hmRetVal.get(134217728) == null) {
					hmRetVal.put(134217728, 0);
				}
				if (hmRetVal.get(268435456) == null) {
					hmRetVal.put(268435456, 0);
				}
				if (hmRetVal.get(536870912) == null) {
					hmRetVal.put(536870912, 0);
				}
				if (hmRetVal.get(1073741824) == null) {
					hmRetVal.put(1073741824, 0);
				}

			}

		} catch (Exception e) {
			StackTraceElement[] arStack = e.getStackTrace();

			oG9Log.Log("DataStorage::sReadMoreSpaceItemHash:: Exception : " + arStack[0].toString());
			oG9Log.Log("DataStorage::sReadMoreSpaceItemHash:: Exception : " + e);
		} finally {
			GSUtilities.closeRes(iStream);
		}

		if (hmRetVal == null) {
			hmRetVal = new HashMap<Integer, Integer>();
			hmRetVal.put(1, 0);
			hmRetVal.put(2, 0);
			hmRetVal.put(0, 0);
			hmRetVal.put(4, 0);
			hmRetVal.put(16, 0);
			hmRetVal.put(8, 0);

			hmRetVal.put(32, 0);
			hmRetVal.put(64, 0);
			hmRetVal.put(512, 0);
			hmRetVal.put(1024, 0);
			hmRetVal.put(128, 0);
			hmRetVal.put(256, 0);
			hmRetVal.put(2048, 0);

			hmRetVal.put(4096, 0);
			hmRetVal.put(8192, 0);
			hmRetVal.put(16384, 0);
			hmRetVal.put(2097152, 0);
			hmRetVal.put(4194304, 0);
			hmRetVal.put(8388608, 0);
			hmRetVal.put(16777216, 0);
			hmRetVal.put(33554432, 0);
			hmRetVal.put(134217728, 0);
			hmRetVal.put(268435456, 0);
			hmRetVal.put(536870912, 0);
			hmRetVal.put(1073741824, 0);

		}
		return hmRetVal;
	}

	// PendingRequests Hash methods
	public void vWritePendingRequestsHash(HashMap<String, Object> hsDict) {

		// Keeps pending requests as a map of serializable values. Every value must be
		// Serializable, or the write fails and is logged.
		ObjectOutputStream oStream = null;

		try {
			FileOutputStream fileOutputStream = mContext.openFileOutput("PendingRequests", Context.MODE_PRIVATE);

			oStream = new ObjectOutputStream(fileOutputStream);
			oStream.writeObject(hsDict);
		} catch (Exception e) {
			StackTraceElement[] arStack = e.getStackTrace();

			oG9Log.Log("DataStorage::vWritePendingRequestsHash:: Exception error:" + arStack[0].toString());
			oG9Log.Log("DataStorage::vWritePendingRequestsHash:: Exception error:" + e);
		} finally {
			GSUtilities.closeRes(oStream);
		}
	}

	/**
	 * Returns an empty map when the file is absent or holds something other than a HashMap.
	 */
	@SuppressWarnings("unchecked")
	public HashMap<String, Object> sReadPendingRequestsHash() {
		ObjectInputStream iStreams = null;
		HashMap<String, Object> hsIds = null;

		try {
			FileInputStream fileInputStream = mContext.openFileInput("PendingRequests");
			iStreams = new ObjectInputStream(fileInputStream);
			hsIds = (HashMap<String, Object>) iStreams.readObject();
		} catch (Exception e) {
			StackTraceElement[] arStack = e.getStackTrace();

			oG9Log.Log("DataStorage::sReadPendingRequestsHash:: Exception error:" + arStack[0].toString());
			oG9Log.Log("DataStorage::sReadPendingRequestsHash:: Exception error:" + e);

			hsIds = new HashMap<String, Object>();
		} finally {
			GSUtilities.closeRes(iStreams);
		}

		return hsIds;
	}

	// File Names methods
	public void vWriteUploadedFilesNames(ArrayList<G9File> alFileNames) {
		// Writes the legacy uploadedfilesnames list. The count and list methods below query newly
		// backed-up files from the database instead of this file.
		oG9Log.Log("DataStorage::vWriteUploadedFilesNames:: BEGIN");

		ObjectOutputStream oStream = null;
		try {
			FileOutputStream fileOutputStream = mContext.openFileOutput("uploadedfilesnames", Context.MODE_PRIVATE);

			oStream = new ObjectOutputStream(fileOutputStream);
			oStream.writeObject(alFileNames);
		} catch (Exception e) {
			// write failures are ignored
		} finally {
			GSUtilities.closeRes(oStream);
		}
		oG9Log.Log("DataStorage::vWriteUploadedFilesNames:: END");
	}

	/**
	 * Clears the static success flag on DataBaseHandler, but only when this instance has a
	 * handler. The IsSuccessInsert preference checked below is a separate value and is not changed
	 * here.
	 */
	public void vResetSuessInsert() {
		if (oDBHandler != null)
			DataBaseHandler.bSuccessInsert = false;
	}

	/**
	 * Returns the handler's newly backed-up files for lSizeOfBuffer, but only when a handler
	 * exists and the IsSuccessInsert preference is true. Otherwise it returns an empty list.
	 */
	public ArrayList<G9File> vReadUploadedFilesNames(long lSizeOfBuffer) {
		ArrayList<G9File> retVal = null;
		if (oDBHandler != null) {
			if (oSharedPreferences.getPreferences("IsSuccessInsert", false)) {
				retVal = oDBHandler.lstGetNewlyBackedUpFiles(lSizeOfBuffer);
			}
			else
				retVal = new ArrayList<G9File>();
		} else {
			retVal = new ArrayList<G9File>();
		}
		return retVal;
	}

	/**
	 * Count form with the same two conditions, returning 0 when either one fails.
	 */
	public long lReadUploadedFilesCount(long lSizeOfBuffer) {
		long retVal = 0;
		if (oDBHandler != null) {
			if (oSharedPreferences.getPreferences("IsSuccessInsert", false)) {
				retVal = oDBHandler.lGetNewlyBackedUpFilesCount(lSizeOfBuffer);
			}
		}
		return retVal;
	}

	/**
	 * Writes an empty list to uploadedfilesnames rather than deleting the file.
	 */
	public void vCleanUploadedFilesNames() {
		ArrayList<G9File> alEmp = new ArrayList<G9File>();
		vWriteUploadedFilesNames(alEmp);
	}


    /**
     * Write failures are dropped silently, and a failed read returns an empty list.
     */
    public void vWriteEmailsList(ArrayList<ContactInviteInfo> emailsList) {
        FileOutputStream fos = null;
        ObjectOutputStream oos = null;

        try {
            fos = mContext.openFileOutput("EmailsList", Context.MODE_PRIVATE);
            oos = new ObjectOutputStream(fos);

            oos.writeObject(emailsList);
        } catch (IOException e) {
        } finally {
            GSUtilities.closeRes(oos);
        }
    }

    public ArrayList<ContactInviteInfo> vReadEmailsListFile() {

        ArrayList<ContactInviteInfo> oEmailsListPulled = new ArrayList<ContactInviteInfo>();
        FileInputStream fis = null;
        ObjectInputStream ois = null;

        try {
            fis = mContext.openFileInput("EmailsList");
            ois = new ObjectInputStream(fis);
            oEmailsListPulled = (ArrayList<ContactInviteInfo>) ois.readObject();
        } catch (Exception e) {
        } finally {
            GSUtilities.closeRes(ois);
        }
        return oEmailsListPulled;
    }

    /**
     * Resets the stored map to the same 25 keys at zero that sReadMoreSpaceItemHash guarantees,
     * partly written in hex: 0x200000 is 2097152 and 0x40000000 is 1073741824. Adding a key
     * requires changing both methods.
     */
    public void CleanMoreSpaceItems() {
        HashMap<Integer, Integer> oMoreSpaceHashMap = new HashMap<Integer, Integer>();
        oMoreSpaceHashMap.put(1, 0);
        oMoreSpaceHashMap.put(2, 0);
        oMoreSpaceHashMap.put(4, 0);
        oMoreSpaceHashMap.put(8, 0);
        oMoreSpaceHashMap.put(0, 0);

        oMoreSpaceHashMap.put(16, 0);
        oMoreSpaceHashMap.put(32, 0);
        oMoreSpaceHashMap.put(0x200000, 0);
        oMoreSpaceHashMap.put(0x400000, 0);
        oMoreSpaceHashMap.put(0x40, 0);
        oMoreSpaceHashMap.put(0x200, 0);
        oMoreSpaceHashMap.put(0x400, 0);
        oMoreSpaceHashMap.put(0x80, 0);
        oMoreSpaceHashMap.put(0x100, 0);
        oMoreSpaceHashMap.put(0x800, 0);
        oMoreSpaceHashMap.put(0x1000, 0);
        oMoreSpaceHashMap.put(0x2000, 0);
        oMoreSpaceHashMap.put(0x4000, 0);
        oMoreSpaceHashMap.put(0x800000, 0);
        oMoreSpaceHashMap.put(0x1000000, 0);
        oMoreSpaceHashMap.put(0x2000000, 0);
        oMoreSpaceHashMap.put(0x8000000, 0);
        oMoreSpaceHashMap.put(0x10000000, 0);
        oMoreSpaceHashMap.put(0x20000000, 0);
        oMoreSpaceHashMap.put(0x40000000, 0);

        vWriteMoreSpaceItemHash(oMoreSpaceHashMap);
    }

    /**
     * Reads the stored apps, from internal or external storage, and filters them.
     *
     * @return the filtered apps
     */
    public HashMap<String, ArrayList<String>> readUnCorruptedApps(boolean fromInternal) {

        // Reads the internal myapps file or the external copy, then removes the flagged entries.
        HashMap<String, ArrayList<String>> installedApps;
        if (fromInternal)
            installedApps = readMyApps();
        else
            installedApps = readMyAppsFromExternal();

        return removeUnCorruptedApps(installedApps);
    }

    /**
     * Removes every entry whose third value is "true".
     *
     * @param installedApps hashMap of the apps to check.
     * @return the same map without the removed entries
     */
    public HashMap<String, ArrayList<String>> removeUnCorruptedApps(HashMap<String, ArrayList<String>> installedApps) {
        // Iterates over a copy of the keys, so entries can be removed during the loop without
        // ConcurrentModificationException. Removal needs an exact, case-sensitive "true" at index
        // 2, while vUploadMyAppsXMLToCloud ignores case, so "TRUE" is kept here but skipped there.
        // The input map is changed in place and returned.
        for (String keySet : installedApps.keySet().toArray(new String[installedApps.size()])) {
            if(installedApps.get(keySet).get(2).equals("true"))
                installedApps.remove(keySet);
        }
        return installedApps;
    }

    /**
     * Reads the internal myapps map, and any failure, including a missing file, gives an empty
     * map.
     */
    public HashMap<String, ArrayList<String>> readMyApps() {
        // The literal "myapps" is interned, so this lock is shared by every instance and also by
        // readMyAppsFromExternal and writeMyApps.
        synchronized ("myapps") {
            FileInputStream fis = null;
            ObjectInputStream ois = null;
            try {
                fis = mContext.openFileInput("myapps");
                ois = new ObjectInputStream(fis);
                return (HashMap<String, ArrayList<String>>) ois.readObject();
            } catch (Exception e) {

            } finally {
                GSUtilities.closeRes(ois);
            }
            return new HashMap<String, ArrayList<String>>();

        }
    }

    public HashMap<String, ArrayList<String>> readMyAppsFromExternal() {
        synchronized ("myapps") {
            FileInputStream fis = null;
            ObjectInputStream ois = null;
            try {
                // The external copy sits in the app-specific external files directory. When
                // getExternalFilesDir returns null, the path becomes "null/myapps", which fails to
                // open and yields an empty map.
                fis = new FileInputStream(mContext.getExternalFilesDir(null) + "/myapps");
                // Opened through openAppsMapStream, so the deserializer accepts only the classes
                // that an apps map is made of.
                ois = openAppsMapStream(fis);
                return (HashMap<String, ArrayList<String>>) ois.readObject();
            } catch (Exception e) {

            } finally {
                GSUtilities.closeRes(ois);
            }
            return new HashMap<String, ArrayList<String>>();
        }
    }

    /**
     * Returns an ObjectInputStream that resolves only HashMap, LinkedHashMap, ArrayList and String
     * by name. Any other class named in the stream throws InvalidClassException before the default
     * resolution runs, and readMyAppsFromExternal turns that into an empty map. Supporting another
     * value type means adding its class name here.
     */
    private static ObjectInputStream openAppsMapStream(InputStream in) throws IOException {
        return new ObjectInputStream(in) {
            @Override
            protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                String name = desc.getName();
                if (!name.equals(HashMap.class.getName())
                        && !name.equals(java.util.LinkedHashMap.class.getName())
                        && !name.equals(ArrayList.class.getName())
                        && !name.equals(String.class.getName())) {
                    throw new InvalidClassException(name, "Unexpected type in apps list");
                }
                return super.resolveClass(desc);
            }
        };
    }

    /**
     * Overwrites the internal myapps file under the shared "myapps" lock, and errors are
     * swallowed.
     */
    public void writeMyApps(HashMap<String, ArrayList<String>> myapps) {
        synchronized ("myapps") {
            FileOutputStream fos = null;
            ObjectOutputStream oos = null;
            try {
                fos = mContext.openFileOutput("myapps", Context.MODE_PRIVATE);
                oos = new ObjectOutputStream(fos);
                oos.writeObject(myapps);
            } catch (Exception e) {

            } finally {
                GSUtilities.closeRes(oos);
            }
        }
    }

    /**
     * Read Packages sizes
     *
     * @return HashMap<String,String> hmPackages
     */
    public HashMap<String, String> readPackagesSizes() {
        // Returns the package-size map keyed by string, or an empty map when the file is absent.
        FileInputStream fis = null;
        ObjectInputStream ois = null;
        try {
            fis = mContext.openFileInput("packagessizes");
            ois = new ObjectInputStream(fis);
            return (HashMap<String, String>) ois.readObject();
        } catch (Exception e) {

        } finally {
            GSUtilities.closeRes(ois);
        }
        return new HashMap<String, String>();
    }

    /**
     * Write Packages sizes
     *
     * @param packages packages sizes
     */
    public void writePackagesSizes(HashMap<String, String> packages) {
        FileOutputStream fos = null;
        ObjectOutputStream oos = null;
        try {
            fos = mContext.openFileOutput("packagessizes", Context.MODE_PRIVATE);
            oos = new ObjectOutputStream(fos);
            oos.writeObject(packages);
        } catch (Exception e) {

        } finally {
            GSUtilities.closeRes(oos);
        }
    }

    /**
     * Read Checked Applications
     *
     * @return HashMap<String,String> check packages
     */
    public HashMap<String, String> readCheckedApps() {
        // The reader returns an empty map on any failure, and the writer drops errors.
        FileInputStream fis = null;
        ObjectInputStream ois = null;
        try {
            fis = mContext.openFileInput("checkedapps");
            ois = new ObjectInputStream(fis);
            return (HashMap<String, String>) ois.readObject();
        } catch (Exception e) {

        } finally {
            GSUtilities.closeRes(ois);
        }
        return new HashMap<String, String>();
    }

    /**
     * Write Checked Applications
     */
    public void writeCheckedApps(HashMap<String, String> checkedapps) {
        FileOutputStream fos = null;
        ObjectOutputStream oos = null;
        try {
            fos = mContext.openFileOutput("checkedapps", Context.MODE_PRIVATE);
            oos = new ObjectOutputStream(fos);
            oos.writeObject(checkedapps);
        } catch (Exception e) {

        } finally {
            GSUtilities.closeRes(oos);
        }
    }

    /**
     * Maps each gift purchase token to a Boolean and returns an empty map when the file is absent.
     */
    public HashMap<String, Boolean> ReadGiftPurchaseTokenList() {
        FileInputStream fis = null;
        ObjectInputStream ois = null;
        try {
            fis = mContext.openFileInput("gifttokenlist");
            ois = new ObjectInputStream(fis);
            return (HashMap<String, Boolean>) ois.readObject();
        } catch (Exception e) {

        } finally {
            GSUtilities.closeRes(ois);
        }
        return new HashMap<String, Boolean>();
    }

    public void WriteGiftPurchaseTokenList(HashMap<String, Boolean> hmTokens) {
        FileOutputStream fos = null;
        ObjectOutputStream oos = null;
        try {
            fos = mContext.openFileOutput("gifttokenlist", Context.MODE_PRIVATE);
            oos = new ObjectOutputStream(fos);
            oos.writeObject(hmTokens);
        } catch (Exception e) {

        } finally {
            GSUtilities.closeRes(oos);
        }
    }

    /**
     * Unlike most readers here, a missing or unreadable file gives null, so callers must check for
     * null. After ClearGiftPurchaseInfo deletes the file, this returns null again.
     */
    public GiftPurchaseInfo ReadGiftPurchaseInfo() {
        FileInputStream fis = null;
        ObjectInputStream ois = null;
        try {
            fis = mContext.openFileInput("giftinfo");
            ois = new ObjectInputStream(fis);
            return (GiftPurchaseInfo) ois.readObject();
        } catch (Exception e) {

        } finally {
            GSUtilities.closeRes(ois);
        }
        return null;
    }

    public void WriteGiftPurchaseInfo(GiftPurchaseInfo oGiftInfo) {
        FileOutputStream fos = null;
        ObjectOutputStream oos = null;
        try {
            fos = mContext.openFileOutput("giftinfo", Context.MODE_PRIVATE);
            oos = new ObjectOutputStream(fos);
            oos.writeObject(oGiftInfo);
        } catch (Exception e) {

        } finally {
            GSUtilities.closeRes(oos);
        }
    }

    /**
     * Deleting a file that does not exist just returns false, so nothing happens when no info was
     * stored.
     */
    public void ClearGiftPurchaseInfo() {
        try {
            File file = new File(mContext.getFilesDir() + "/giftinfo");
            file.delete();
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("giftinfo", "Cannot perform delete.");
        }
    }

    /**
     * Returns null when the file is absent or unreadable. The explicit close is followed by
     * closeRes in finally, and closing an already closed stream has no further effect.
     */
    public BonusGiftInfo ReadBonusGiftInfo() {
        FileInputStream fis = null;
        ObjectInputStream ois = null;
        try {
            fis = mContext.openFileInput("bonusgiftinfo");
            ois = new ObjectInputStream(fis);
            BonusGiftInfo objL2L9ImportInfo = (BonusGiftInfo) ois.readObject();
            ois.close();
            return objL2L9ImportInfo;
        } catch (Exception e) {

        } finally {
            GSUtilities.closeRes(ois);
        }
        return null;
    }

    public void WriteBonusGiftInfo(BonusGiftInfo objL2L9ImportInfo) {
        FileOutputStream fos = null;
        ObjectOutputStream oos = null;
        try {
            fos = mContext.openFileOutput("bonusgiftinfo", Context.MODE_PRIVATE);
            oos = new ObjectOutputStream(fos);
            oos.writeObject(objL2L9ImportInfo);
            oos.close();
            Log.i("bonusgiftinfo", "writed success");
        } catch (Exception e) {

        } finally {
            GSUtilities.closeRes(oos);
        }
    }

    /**
     * Deletes the bonus gift file; nothing happens when it is absent.
     */
    public void ClearBonusGiftInfo() {
        try {
            File file = new File(mContext.getFilesDir() + "/bonusgiftinfo");
            file.delete();
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("bonusgiftinfo", "Cannot perform delete.");
        }
    }

    /**
     * RestoreFileList is a different file from the restorelist written by vWriteRestoreList,
     * although both hold lists of FileInfo.
     */
    public void vWriteRestoreFileList(ArrayList<FileInfo> RestoreFileList) {
        FileOutputStream fos = null;
        ObjectOutputStream oos = null;

        try {
            fos = mContext.openFileOutput("RestoreFileList", Context.MODE_PRIVATE);
            oos = new ObjectOutputStream(fos);

            oos.writeObject(RestoreFileList);
        } catch (IOException e) {
        } finally {
            GSUtilities.closeRes(oos);
        }
    }

    /**
     * Returns an empty list on any failure.
     */
    public ArrayList<FileInfo> arReadRestoreFileList() {
        FileInputStream fis = null;
        ObjectInputStream ois = null;
        try {
            fis = mContext.openFileInput("RestoreFileList");
            ois = new ObjectInputStream(fis);
            return (ArrayList<FileInfo>) ois.readObject();
        } catch (Exception e) {

        } finally {
            GSUtilities.closeRes(ois);
        }
        return new ArrayList<FileInfo>();
    }

    public void vCleanRestoreFileList() {
        vWriteRestoreFileList(new ArrayList<FileInfo>());
    }

    /**
     * DeviceInfoList and AllDevicesInfoList are separate files with the same element type. Their
     * readers lock on DataStorage.class; their writers do not.
     */
    public void vWriteDeviceInfoList(ArrayList<DeviceInfo> uploadRestoreInfo) {
        FileOutputStream fos = null;
        ObjectOutputStream oos = null;

        try {
            fos = mContext.openFileOutput("DeviceInfoList", Context.MODE_PRIVATE);
            oos = new ObjectOutputStream(fos);

            oos.writeObject(uploadRestoreInfo);
        } catch (IOException e) {
        } finally {
            GSUtilities.closeRes(oos);
        }
    }

    /**
     * Locks on DataStorage.class, shared with the other class-locked readers in this file. Returns
     * an empty list on failure.
     */
    public ArrayList<DeviceInfo> arReadDeviceInfoList() {
        synchronized (DataStorage.class) {
            FileInputStream fis = null;
            ObjectInputStream ois = null;
            try {
                fis = mContext.openFileInput("DeviceInfoList");
                ois = new ObjectInputStream(fis);
                return (ArrayList<DeviceInfo>) ois.readObject();
            } catch (Exception e) {
            } finally {
                GSUtilities.closeRes(ois);
            }
            return new ArrayList<DeviceInfo>();
        }
    }

    public void vWriteAllDevicesInfoList(ArrayList<DeviceInfo> uploadRestoreInfo) {
        FileOutputStream fos = null;
        ObjectOutputStream oos = null;

        try {
            fos = mContext.openFileOutput("AllDevicesInfoList", Context.MODE_PRIVATE);
            oos = new ObjectOutputStream(fos);

            oos.writeObject(uploadRestoreInfo);
        } catch (IOException e) {
        } finally {
            GSUtilities.closeRes(oos);
        }
    }

    public ArrayList<DeviceInfo> arReadAllDevicesInfoList() {
        synchronized (DataStorage.class) {
            FileInputStream fis = null;
            ObjectInputStream ois = null;
            try {
                fis = mContext.openFileInput("AllDevicesInfoList");
                ois = new ObjectInputStream(fis);
                return (ArrayList<DeviceInfo>) ois.readObject();
            } catch (Exception e) {
            } finally {
                GSUtilities.closeRes(ois);
            }
            return new ArrayList<DeviceInfo>();
        }
    }

    /**
     * Reads the whole file, joins its lines without separators, and parses the text with Gson as a
     * JSON list of untyped values, where numbers become Double and objects become maps. An
     * IOException is printed and the empty list is returned. Malformed JSON throws Gson's
     * unchecked exception to the caller.
     */
    public List<?> readListFromDesk(File file) {
        List<?> foo = new ArrayList<Object>();
        StringBuilder  sales = new StringBuilder();
        String line;
        BufferedReader reader = null;
        Gson gson = new Gson();
        Type listType = new TypeToken<List<?>>(){}.getType();
        try {
            reader = new BufferedReader(new FileReader(file));
            while ((line = reader.readLine()) != null) {
                sales.append(line);
            }
            foo = gson.fromJson(sales.toString(), listType);
        } catch (IOException e) {
            System.out.print(e.getMessage());
        } finally {
            GSUtilities.closeRes(reader);
        }
        return foo;
    }

    /**
     * The file name comes from the SpecialOffer string constant, "Promotion", which shares its
     * name with the SpecialOffer type; Java tells them apart by context. ReadSpecialOffer returns
     * null when the file is missing.
     */
    public void vWriteSpecialOffer(SpecialOffer oSpecialOffer) {
        FileOutputStream fos = null;
        ObjectOutputStream oos = null;
        try {
            fos = mContext.openFileOutput(SpecialOffer, Context.MODE_PRIVATE);
            oos = new ObjectOutputStream(fos);
            oos.writeObject(oSpecialOffer);
        } catch (IOException e) {
        } finally {
            GSUtilities.closeRes(oos);
        }
    }

    public SpecialOffer ReadSpecialOffer() {
        FileInputStream fis = null;
        ObjectInputStream ois = null;
        try {
            fis = mContext.openFileInput(SpecialOffer);
            ois = new ObjectInputStream(fis);
            return (SpecialOffer) ois.readObject();
        } catch (Exception e) {
        } finally {
            GSUtilities.closeRes(ois);
        }
        return null;
    }

    /**
     * The reader locks on DataStorage.class and returns an empty map on failure.
     */
    public void vWriteCategoriesSizesHash(HashMap<String, String> oCategoriesSizes) {
        FileOutputStream fos = null;
        ObjectOutputStream oos = null;

        try {
            fos = mContext.openFileOutput("CategoriesSizes", Context.MODE_PRIVATE);
            oos = new ObjectOutputStream(fos);

            oos.writeObject(oCategoriesSizes);
        } catch (IOException e) {
        } finally {
            GSUtilities.closeRes(oos);
        }
    }

    public HashMap<String, String> ReadCategoriesSizesHash() {
        synchronized (DataStorage.class) {
            FileInputStream fis = null;
            ObjectInputStream ois = null;
            try {
                fis = mContext.openFileInput("CategoriesSizes");
                ois = new ObjectInputStream(fis);
                return (HashMap<String, String>) ois.readObject();
            } catch (Exception e) {
            } finally {
                GSUtilities.closeRes(ois);
            }

            return new HashMap<String, String>();
        }
    }

    /**
     * Stores the social user info in a file named Info. ReadSocialUserInfo returns null when that
     * file is missing or unreadable.
     */
    public void vWriteSocialUserInfo(SocialUserInfo oSocialUserInfo) {
        FileOutputStream fos = null;
        ObjectOutputStream oos = null;
        try {
            fos = mContext.openFileOutput("Info", Context.MODE_PRIVATE);
            oos = new ObjectOutputStream(fos);
            oos.writeObject(oSocialUserInfo);
        } catch (IOException e) {
        } finally {
            GSUtilities.closeRes(oos);
        }
    }

    public SocialUserInfo ReadSocialUserInfo() {
        synchronized (DataStorage.class) {
            FileInputStream fis = null;
            ObjectInputStream ois = null;
            try {
                fis = mContext.openFileInput("Info");
                ois = new ObjectInputStream(fis);
                return (SocialUserInfo) ois.readObject();
            } catch (Exception e) {
            } finally {
                GSUtilities.closeRes(ois);
            }
            return null;
        }
    }

    /**
     * Reads the filetypes text file in chunks, decoding each chunk with the platform default
     * charset, and returns "" when the file is missing. Shares the interned "filetypes" lock with
     * vWriteFileTypes.
     */
    public String sReadFileTypes() {
        synchronized ("filetypes") {
            FileInputStream fis = null;
            String sResult = "";
            StringBuilder oReadtypes = new StringBuilder();
            try {
                fis = mContext.openFileInput("filetypes");
                // The buffer size is set once from available(), capped at 8192, and reused until
                // read returns -1. An empty file gives a zero-length buffer, read returns 0, and
                // the result is "".
                byte[] oBuffer = new byte[Math.min(fis.available(), 8192)]; // Adapt buffer size here
                int nRead;
                while ((nRead = fis.read(oBuffer)) > 0) {
                    String sDataRead = new String(oBuffer, 0, nRead);
                    oReadtypes.append(sDataRead);
                }
                sResult = oReadtypes.toString();
            } catch (Exception e) {
            } finally {
                GSUtilities.closeRes(fis);
            }
            return sResult;
        }
    }

    /**
     * Writes the string as platform-default bytes with no length prefix, matching the raw read
     * above. Errors are swallowed.
     */
    public void vWriteFileTypes(String TypesList) {
        synchronized ("filetypes") {
            OutputStream fos = null;
            try {
                fos = mContext.openFileOutput("filetypes", Context.MODE_PRIVATE);
                fos.write(TypesList.getBytes());
            } catch (Exception e) {
            } finally {
                GSUtilities.closeRes(fos);
            }
        }
    }

    /**
     * Writes an empty list rather than deleting DeviceInfoList.
     */
    public void vCleanDeviceInfoList() {
        vWriteDeviceInfoList(new ArrayList<DeviceInfo>());
    }

    /**
     * Each call assigns a new, opened handler to oDBHandler and returns this for chaining. Most
     * delegates in this class depend on it having run.
     */
    public DataStorage openDBConnection() {
        oDBHandler = new DataBaseHandler(mContext);
        oDBHandler.openDBConnection();
        return this;
    }

    /**
     * Works the same way, but the handler is built for the given table name and nothing is
     * returned.
     */
    public void openDBConnection(String tableName) {
        oDBHandler = new DataBaseHandler(mContext, tableName);
        oDBHandler.openDBConnection();
    }

    /**
     * Checks for null, so it can run before any connection was opened.
     */
    public void vCloseDBConnection() {
        if (oDBHandler != null)
            oDBHandler.vCloseDBConnection();
    }

    /**
     * The database delegates from here on forward their arguments unchanged and do not check
     * oDBHandler for null.
     */
    public void vAddItem(G9File file, DataBaseHandler.TableType oTableType, int nSyncMode) {
        oDBHandler.vAddFile(file, oTableType, nSyncMode);
    }

    public int nUpdateDeletedItem(String sSessionId, FileInfo oFileInfo, Enumeration.FileFlags oFlags,
                                  DataBaseHandler.TableType oTableType, boolean isUpload) {
        return oDBHandler.nUpdateDeletedFile(sSessionId, oFileInfo, oFlags, oTableType, isUpload);
    }

    public int nUpdateDeletedItemForExportedFiles(String sSessionId, FileInfo oFileInfo,
                                                  Enumeration.FileFlags oFlags, DataBaseHandler.TableType oTableType) {
        return oDBHandler.nUpdateDeletedItemForExportedFiles(sSessionId, oFileInfo, oFlags,
                oTableType);
    }

    public ArrayList<String> alGetDeletedFiles() {
        return oDBHandler.lstGetDeletedFiles();
    }


    /**
     * The two overloads delete from the chosen table by G9File or by FileInfo.
     */
    public void vDeleteItem(G9File file, DataBaseHandler.TableType oTableType) {
        oDBHandler.vDeleteFile(file, oTableType);
    }

    public void vDeleteItem(FileInfo fileInfo, DataBaseHandler.TableType oTableType) {
        oDBHandler.vDeleteFile(fileInfo, oTableType);

    }

    /**
     * Deletes from the given table every file that the handler lists under the virtual path, one
     * delete call per file.
     */
    public void vDeleteSmartApp(String sVirtualPath, DataBaseHandler.TableType oTableType) {
        for (G9File file : oDBHandler.getFilesinVirtualPath(sVirtualPath)) {
            oDBHandler.vDeleteFile(file, oTableType);
        }
    }


	public void vUpdateItem(G9File oOldItem, G9File oNewItem,DataBaseHandler.TableType oUseTableType) {
		oDBHandler.nUpdateFile(oOldItem,oNewItem,oUseTableType);
	}

	public void vResetAllProcessdToFalse() {
		oDBHandler.vResetAllProcessedToFalse();
	}


	public G9File oGetFileInfoFromDB(String oAbsoluateFilePath,DataBaseHandler.TableType enumUseTableType) {
		return oDBHandler.oGetFileInfoFromDB(oAbsoluateFilePath,enumUseTableType);
	}


	public G9File oGetFileInfoFromDBLastVersion(String oAbsoluateFilePath,DataBaseHandler.TableType enumUseTableType) {
		return oDBHandler.oGetFileInfoFromDBLastVersion(oAbsoluateFilePath,enumUseTableType);
	}

	public List<G9File> getFiles(long fromTimeStamp, long currentTimeStamp) {
		return oDBHandler.getFiles(fromTimeStamp, currentTimeStamp);
	}

	/**
	 * getting the HAshMap of GFiles from DB; migrates old serialized files into the DB first if any exist
	 */

	public HashMap<String, G9File> lstGetAllFiles(DataBaseHandler.TableType oUseTableType)
	{
		// The legacy file name depends on the table: uploadstore for STOREDB and uploadedfile for
		// every other table. isUploadstore_file is true for every table except STOREDB and steers
		// the binary loader below.
		String sOldDBFileName = oUseTableType != DataBaseHandler.TableType.STOREDB ? "uploadedfile" : "uploadstore";
		Boolean isUploadstore_file = oUseTableType != DataBaseHandler.TableType.STOREDB;


		HashMap<String, G9File>		lstFiles		= null;
		// The order of these two calls matters. The first loader may rename a serialized map found
		// at the database path to uploadedfile, and for tables other than STOREDB the second
		// loader then reads that same file. Either loader returns null when it finds nothing
		// usable.
		HashMap<String, G9File> lstSerializedMap = lstTryLoadSerializedHashMapFromDBFile();
		HashMap<String, G9File> lstBinaryFileMap = lstTryLoadSerializedHashMapFromBinaryFile(sOldDBFileName, isUploadstore_file);
		Boolean bMapSerializedAccessable = lstBinaryFileMap != null || lstSerializedMap != null;

		// The common case, with no legacy data: read the table directly.
		if (!bMapSerializedAccessable) {
			return oDBHandler.lstGetAllFiles(oUseTableType);
		}
		// For STOREDB, a legacy map at the database path is not migrated, and an empty map is
		// returned.
		if (oUseTableType == DataBaseHandler.TableType.STOREDB && lstSerializedMap != null) {
			return new HashMap<String, G9File>();
		}
		oG9Log.Log("DataStorage ... lstGetAllFiles ... cannot read DB file ... Do migrate BEGIN ");
		// The binary-file map wins over the database-path map when both exist.
		lstFiles = lstBinaryFileMap;
		if (lstFiles == null) {
			if (lstSerializedMap != null) {
				lstFiles = lstSerializedMap;
			} else {
				lstFiles = new HashMap<String, G9File>();
			}
		}
		// Migrates by bulk-inserting the legacy entries, deleting the legacy files, then returning
		// the table contents. For example, take UPLOADEDFILES with a real database at the path and
		// a 3-entry uploadedfile. The first loader returns null, the second returns 3 entries,
		// which are inserted, both legacy files are deleted, and the table is read. If the insert
		// fails, nothing is deleted and the in-memory map is returned, so the next call tries
		// again.
		if (oDBHandler.bAddBulkFiles(lstFiles, oUseTableType)) {
			// This branch is STOREDB with no database-path map, so uploadstore is deleted. The
			// else branch covers the other tables; STOREDB never reaches it with a database-path
			// map because of the early return above.
			if (!isUploadstore_file && lstSerializedMap == null) {
				if (new File(mContext.getFilesDir() + "/" + sOldDBFileName).delete()) {
					oG9Log.Log("DataStorage ... lstGetAllFiles... Do migrate END ... Done deleting Old DB File ");
				} else {
					oG9Log.Log("DataStorage ... lstGetAllFiles... Do migrate END ... cannot delete Old DB file");
				}
			} else {
				// For these tables both choices name uploadedfile: either the original legacy file
				// or the one renamed from the database path. tempuploadedfile is removed too, so
				// the loader does not pick up its entries again on a later call.
				String sFileToDelete = lstSerializedMap == null ? sOldDBFileName : "uploadedfile";
				boolean bDeleted = new File(mContext.getFilesDir() + "/" + sFileToDelete).delete();
				if (bDeleted) {
					oG9Log.Log("DataStorage ... lstGetAllFiles... Do migrate END ... Done deleting Old DB File  ::: ".concat(sFileToDelete));
				} else {
					oG9Log.Log("DataStorage ... lstGetAllFiles... Do migrate END ... cannot delete Old DB file ::: ".concat(sFileToDelete));
				}
				boolean bTempDeleted = new File(mContext.getFilesDir() + "/tempuploadedfile").delete();
				if (bTempDeleted) {
					oG9Log.Log("DataStorage ... lstGetAllFiles... Do migrate END ... Done deleting Old DB File  ::: tempuploadedfile");
				} else {
					oG9Log.Log("DataStorage ... lstGetAllFiles... Do migrate END ... cannot delete Old DB file ::: tempuploadedfile");
				}
			}
			return oDBHandler.lstGetAllFiles(oUseTableType);
		}
		return lstFiles;
	}


	/**
	 * getting the HAshMap of GFiles from DB; migrates old serialized files into the DB first if any exist
	 */

	public HashMap<String, Long> lstGetUploadedFilesNAmesBase64(DataBaseHandler.TableType oUseTableType)
	{
		// Uses the same detection and migration as lstGetAllFiles, but returns the handler's
		// Base64 name map. A failed insert returns an empty map instead of the legacy entries.
		String sOldDBFileName = oUseTableType != DataBaseHandler.TableType.STOREDB ? "uploadedfile" : "uploadstore";
		Boolean isUploadstore_file = oUseTableType != DataBaseHandler.TableType.STOREDB;

		HashMap<String, G9File> lstSerializedMap = lstTryLoadSerializedHashMapFromDBFile();
		HashMap<String, G9File> lstBinaryFileMap = lstTryLoadSerializedHashMapFromBinaryFile(sOldDBFileName, isUploadstore_file);
		Boolean bMapSerializedAccessable = lstBinaryFileMap != null || lstSerializedMap != null;

		if (!bMapSerializedAccessable) {
			return oDBHandler.lstGetUploadedFilesNamesBase64(oUseTableType);
		}
		if (oUseTableType == DataBaseHandler.TableType.STOREDB && lstSerializedMap != null) {
			return new HashMap<String, Long>();
		}
		oG9Log.Log("DataStorage ... lstGetUploadedFilesNAmesBase64 ... cannot read DB file ... Do migrate BEGIN ");
		HashMap<String, G9File> lstFiles = lstBinaryFileMap;
		if (lstFiles == null) {
			if (lstSerializedMap != null) {
				lstFiles = lstSerializedMap;
			} else {
				lstFiles = new HashMap<String, G9File>();
			}
		}
		if (oDBHandler.bAddBulkFiles(lstFiles, oUseTableType)) {
			if (!isUploadstore_file && lstSerializedMap == null) {
				if (new File(mContext.getFilesDir() + "/" + sOldDBFileName).delete()) {
					oG9Log.Log("DataStorage ... lstGetUploadedFilesNAmesBase64... Do migrate END ... Done deleting Old DB File ");
				} else {
					oG9Log.Log("DataStorage ... lstGetUploadedFilesNAmesBase64... Do migrate END ... cannot delete Old DB file");
				}
			} else {
				String sFileToDelete = lstSerializedMap == null ? sOldDBFileName : "uploadedfile";
				boolean bDeleted = new File(mContext.getFilesDir() + "/" + sFileToDelete).delete();
				if (bDeleted) {
					oG9Log.Log("DataStorage ... lstGetUploadedFilesNAmesBase64... Do migrate END ... Done deleting Old DB File  ::: ".concat(sFileToDelete));
				} else {
					oG9Log.Log("DataStorage ... lstGetUploadedFilesNAmesBase64... Do migrate END ... cannot delete Old DB file ::: ".concat(sFileToDelete));
				}
				boolean bTempDeleted = new File(mContext.getFilesDir() + "/tempuploadedfile").delete();
				if (bTempDeleted) {
					oG9Log.Log("DataStorage ... lstGetUploadedFilesNAmesBase64... Do migrate END ... Done deleting Old DB File  ::: tempuploadedfile");
				} else {
					oG9Log.Log("DataStorage ... lstGetUploadedFilesNAmesBase64... Do migrate END ... cannot delete Old DB file ::: tempuploadedfile");
				}
			}
			return oDBHandler.lstGetUploadedFilesNamesBase64(oUseTableType);
		}
		return new HashMap<String, Long>();
	}

    /**
     * Runs the same migration but returns a cursor. STOREDB with a database-path map, and a failed
     * insert, both return null, so callers must check for null and close any cursor they get.
     */
    public Cursor GetUploadedFilesCursor(DataBaseHandler.TableType oUseTableType) {
		String sOldDBFileName = oUseTableType != DataBaseHandler.TableType.STOREDB ? "uploadedfile" : "uploadstore";
		Boolean isUploadstore_file = oUseTableType != DataBaseHandler.TableType.STOREDB;

		HashMap<String, G9File> lstSerializedMap = lstTryLoadSerializedHashMapFromDBFile();
		HashMap<String, G9File> lstBinaryFileMap = lstTryLoadSerializedHashMapFromBinaryFile(sOldDBFileName, isUploadstore_file);
		Boolean bMapSerializedAccessable = lstBinaryFileMap != null || lstSerializedMap != null;

		if (!bMapSerializedAccessable) {
			return oDBHandler.GetUploadedFilesCursor(oUseTableType);
		}
		if (oUseTableType == DataBaseHandler.TableType.STOREDB && lstSerializedMap != null) {
			return null;
		}
		oG9Log.Log("DataStorage ... lstGetUploadedFilesNAmesBase64 ... cannot read DB file ... Do migrate BEGIN ");
		HashMap<String, G9File> lstFiles = lstBinaryFileMap;
		if (lstFiles == null) {
			if (lstSerializedMap != null) {
				lstFiles = lstSerializedMap;
			} else {
				lstFiles = new HashMap<String, G9File>();
			}
		}
		if (oDBHandler.bAddBulkFiles(lstFiles, oUseTableType)) {
			if (!isUploadstore_file && lstSerializedMap == null) {
				if (new File(mContext.getFilesDir() + "/" + sOldDBFileName).delete()) {
					oG9Log.Log("DataStorage ... lstGetUploadedFilesNAmesBase64... Do migrate END ... Done deleting Old DB File ");
				} else {
					oG9Log.Log("DataStorage ... lstGetUploadedFilesNAmesBase64... Do migrate END ... cannot delete Old DB file");
				}
			} else {
				String sFileToDelete = lstSerializedMap == null ? sOldDBFileName : "uploadedfile";
				boolean bDeleted = new File(mContext.getFilesDir() + "/" + sFileToDelete).delete();
				if (bDeleted) {
					oG9Log.Log("DataStorage ... lstGetUploadedFilesNAmesBase64... Do migrate END ... Done deleting Old DB File  ::: ".concat(sFileToDelete));
				} else {
					oG9Log.Log("DataStorage ... lstGetUploadedFilesNAmesBase64... Do migrate END ... cannot delete Old DB file ::: ".concat(sFileToDelete));
				}
				boolean bTempDeleted = new File(mContext.getFilesDir() + "/tempuploadedfile").delete();
				if (bTempDeleted) {
					oG9Log.Log("DataStorage ... lstGetUploadedFilesNAmesBase64... Do migrate END ... Done deleting Old DB File  ::: tempuploadedfile");
				} else {
					oG9Log.Log("DataStorage ... lstGetUploadedFilesNAmesBase64... Do migrate END ... cannot delete Old DB file ::: tempuploadedfile");
				}
			}
			return oDBHandler.GetUploadedFilesCursor(oUseTableType);
		}
		return null;
	}

	/**
	 * Tries to read the file at the AOSBOX_DB path as a Java-serialized map. A real SQLite file
	 * there fails the stream header check and gives null, and so does a missing file.
	 */
	public HashMap<String, G9File> lstTryLoadSerializedHashMapFromDBFile() {
		FileInputStream				fileIS			= null;
		ObjectInputStream			objectIS		= null;

		HashMap<String, G9File>		lstSerialze		= new HashMap<String, G9File>();
		try {
			File oFile = new File(sGetDBPath());
			fileIS = new FileInputStream(oFile);
			objectIS = new ObjectInputStream(fileIS);
			// After a successful read, the file is renamed to uploadedfile in the private files
			// directory, where the binary loader then finds it.
			lstSerialze =(HashMap<String, G9File>) objectIS.readObject();
			//** READ BUT NOT ENOUGH WE NEED TO CHANGE THE NAME

			oFile.renameTo(new File(mContext.getFilesDir() + "/uploadedfile"));
		} catch (Exception ex) {
			return null;
		} finally {
			GSUtilities.closeRes(fileIS);
			GSUtilities.closeRes(objectIS);
		}
		return lstSerialze;
	}

	/**
	 * Loads a legacy serialized map. For STOREDB (isUploadstore_file false) it reads sDefaultName
	 * directly. Otherwise a non-empty tempuploadedfile wins, and an empty temp file or none falls
	 * back to sDefaultName. Any failure, including a missing file, returns null, which callers
	 * read as no legacy data.
	 */
	public HashMap<String, G9File> lstTryLoadSerializedHashMapFromBinaryFile(String sDefaultName, Boolean isUploadstore_file) {

		ObjectInputStream 	objectIS	= null;
        HashMap<String, G9File>	lstSerialze =  new HashMap<String, G9File>();
		try {


			Boolean exists = (new File(mContext.getFilesDir() + "/tempuploadedfile")).exists();
			if (!isUploadstore_file) {
				FileInputStream 	oFis	= mContext.openFileInput(sDefaultName);
				objectIS = new ObjectInputStream(oFis);
				lstSerialze =(HashMap<String, G9File>) objectIS.readObject() ;
				return lstSerialze;
			} else if (exists) {
                FileInputStream 	oFis	= mContext.openFileInput("tempuploadedfile");
				objectIS = new ObjectInputStream(oFis);
				lstSerialze =(HashMap<String, G9File>) objectIS.readObject();
				GSUtilities.closeRes(objectIS);
				// The first stream is closed before objectIS is reopened on the default file, and
				// finally closes whichever stream is current.
				if (lstSerialze.size() > 0) {
					return lstSerialze;
				}else {
                    FileInputStream 	oFis2	= mContext.openFileInput(sDefaultName);
					objectIS = new ObjectInputStream(oFis2);
					lstSerialze =(HashMap<String, G9File>) objectIS.readObject();
					return lstSerialze;
				}
			} else {
                FileInputStream 	oFis2	= mContext.openFileInput(sDefaultName);
				objectIS = new ObjectInputStream(oFis2);
				lstSerialze =(HashMap<String, G9File>) objectIS.readObject() ;
				return lstSerialze;
			}

		} catch (Exception ex) {
			return null;
		} finally {
			GSUtilities.closeRes(objectIS);
		}

	}

	/**
	 * Empties the chosen table without checking for a handler, unlike vCleanUploadedFile and
	 * cleanUploadStore, which skip the call when none is open.
	 */
	public void vDeleteAllFiles(DataBaseHandler.TableType oUseTableType)
	{
		oDBHandler.vDeleteAllFiles(oUseTableType);
	}



	public G9File getUploadedFileInfo(FileInfo item) {
		return oDBHandler.getUploadedFileInfo(item);
	}

	/**
	 * Reports a missing handler as DBError instead of throwing.
	 */
	public Enumeration.PhotosSources enumGetPhotosSources() {
		if (oDBHandler!= null) {
			return oDBHandler.enumGetPhotosSources();
		} else {
			return Enumeration.PhotosSources.DBError;
		}
	}






	/**
	 * The map form inserts into a chosen table, while the list form leaves the table choice to the
	 * handler.
	 */
	public boolean bAddBulkFiles(HashMap<String, G9File> alistFiles, DataBaseHandler.TableType oUseTableType) {
		return oDBHandler.bAddBulkFiles(alistFiles, oUseTableType);
	}

	public boolean bAddBulkFiles(List<G9File> alistFiles) {
		return oDBHandler.bAddBulkFiles(alistFiles);
	}

	public boolean bOnMigration(List<G9File> alistFiles) {
		return oDBHandler.bOnMigration(alistFiles);
	}

	public boolean setLocationForFiles(HashMap<String,String> map) {
		return oDBHandler.setLocationForFiles(map);
	}

	public boolean doMigrationUpdateFiles(SparseArray<ResponseItem> response) {
		return oDBHandler.doMigrationUpdateFiles(response);
	}

		
	
	public ArrayList<FileInfo> oGetListOfFileInfoBasedOnDateFromDB(long lDate) throws Exception {
		return oDBHandler.oGetListOfFileInfoBasedOnDateFromDB(lDate);
	}

	/**
	 * Returning the path of the database
	 */
	public String sGetDBPath() {
		return sGetDBPath(null);
	}



	/**
	 * Null selects the shared AOSBOX_DB file, and a user name is added as a prefix; for example,
	 * user1 gives user1_AOSBOX_DB. Both files are in the app's databases directory.
	 */
	public String sGetDBPath(String sUserName){
		if (sUserName == null) {
			return mContext.getApplicationContext().getDatabasePath("AOSBOX_DB").getAbsolutePath();

		} else {
			return mContext.getApplicationContext().getDatabasePath(sUserName + "_AOSBOX_DB").getAbsolutePath();
		}
	}
	
	public String sGetDBDataExportedPath() {
		return sGetDBDataExportedPath(null);
	}




	/**
	 * Follows the same naming rule for the exported-data database: GCloudDB_ExportedData or
	 * user1_GCloudDB_ExportedData.
	 */
	public String sGetDBDataExportedPath(String sUserName){
		if (sUserName == null) {
			return mContext.getApplicationContext().getDatabasePath("GCloudDB_ExportedData").getAbsolutePath();
		} else {

			return mContext.getApplicationContext().getDatabasePath(sUserName + "_GCloudDB_ExportedData").getAbsolutePath();

		}
	}

	public SparseArray<ResponseItem> getFilesDetials(List<Integer> fileIds, DataBaseHandler.TableType igFileTypes) {
		return oDBHandler.getFilesDetials(fileIds, igFileTypes);
	}

	public List<String> getItemNotSetDeviceId(List<Integer> fileIds) {
		return oDBHandler.getItemNotSetDeviceId(fileIds);
	}

	public boolean updateFilesNotSetDeviceId(List<String> pathlist) {
		return oDBHandler.updateFilesNotSetDeviceId(pathlist);
	}

	public List<String> getPendingFilesPathForStatus(int status, int minPriority) {
		return oDBHandler.getPendingFilesPathForStatus(status, minPriority);
	}

	public HashMap<Integer, Integer> getPendingFilesCount() {
		return oDBHandler.getPendingFilesCount();
	}

	public List<Integer> getFileTypesinDB() {
		return oDBHandler.getFileTypesinDB();
	}

	public int vDeleteBackItem(boolean blnDocument, boolean blnMusic, boolean blnContact) {
		return oDBHandler.vDeleteBackItem(blnDocument, blnMusic, blnContact);
	}

	public long getUploadStoreFilesCount() {
		return oDBHandler.lGetUploadStoreFilesCount();
	}

	/**
	 * A match needs all three values: the virtual path, the last-modified date, and the length
	 * converted to a decimal string.
	 */
	public G9File CheckIfFileRootChanged(G9File fileinfo) {
		return oDBHandler.getUploadedFileByVirtualPath(fileinfo.getFileVirtualPath(), fileinfo.getLastDateModified(), String.valueOf(fileinfo.getFileLength()));
	}

	public boolean isFileUploadedByAbsolutePath(String absolutePath, String lastModifiedDate) {
		return oDBHandler.isFileUploadedByAbsolutePath(absolutePath, lastModifiedDate);
	}

	/**
	 * Reads the bundled smart_apps.xml asset, joins its lines without separators, and passes the
	 * text to ParserManager, returning the parser's ordered map. If the asset cannot be read, the
	 * error is printed and whatever text was read, possibly none, is still parsed.
	 */
	public LinkedHashMap<String,SmartApp> getSmartApps() {
		StringBuilder smartApps =new StringBuilder();
		BufferedReader reader = null;
		try {
		    InputStream is =mContext.getAssets().open("smart_apps.xml");
			reader = new BufferedReader(new InputStreamReader(is));
			String line;
			while ((line = reader.readLine()) != null) {
				smartApps.append(line);
			}
		} catch (IOException error) {
			error.printStackTrace();
		} finally {
			GSUtilities.closeRes(reader);
		}

		ParserManager oParser = new ParserManager(mContext);
		oParser.vParceSmartApps(smartApps.toString());
		return oParser.alSmartApps;
	}

	/**
	 * Write errors are printed. The matching reader locks on DataStorage.class and returns an
	 * empty map on failure.
	 */
	public void vWriteSmartAppsSelectedList(HashMap<String,SmartApp> selectedSmartApps){
		ObjectOutputStream oStream = null;
		try {
			oStream = new ObjectOutputStream(mContext.openFileOutput("smartappsselected", Context.MODE_PRIVATE));
			oStream.writeObject(selectedSmartApps);
		} catch (IOException e) {
			e.printStackTrace();
 		}finally {
			GSUtilities.closeRes(oStream);
		}
	}

	public HashMap<String,SmartApp> mapReadSmartAppsSelectedList(){
		synchronized(DataStorage.class) {
			ObjectInputStream Gis = null;
			try {
				FileInputStream fis = mContext.openFileInput("smartappsselected");
				Gis = new ObjectInputStream(fis);
				HashMap<String,SmartApp> lstFiles = (HashMap<String,SmartApp>) Gis.readObject();
				return lstFiles;
			} catch (Exception e) {
				return new HashMap<String, SmartApp>();
			} finally {
				GSUtilities.closeRes(Gis);
			}
		}
	}

	/**
	 * vUploadSmartAppsXMLToCloud reads this map back to build its XML. Write errors are swallowed.
	 */
	public void vWriteSmartAppsUploadedList(HashMap<String,UploadedSmartApp> uploadedSmartApps){
		ObjectOutputStream oStream = null;
		try {
			oStream = new ObjectOutputStream(mContext.openFileOutput("smartappsuploaded", Context.MODE_PRIVATE));
			oStream.writeObject(uploadedSmartApps);
		} 
		catch (IOException e) 
		{
		} 
		finally {
			GSUtilities.closeRes(oStream);
		}
	}

	public HashMap<String,UploadedSmartApp> mapReadSmartAppsUploadedList(){
		synchronized(DataStorage.class) {
			ObjectInputStream Gis = null;
			try {
				FileInputStream fis = mContext.openFileInput("smartappsuploaded");
				Gis = new ObjectInputStream(fis);
				HashMap<String,UploadedSmartApp> lstFiles = (HashMap<String,UploadedSmartApp>) Gis.readObject();
				return lstFiles;
			} catch (Exception e) {
				return new HashMap<String, UploadedSmartApp>();
			} finally {
				GSUtilities.closeRes(Gis);
			}
		}
	}

	/**
	 * Returns an empty map on failure; unlike the smart-app list readers, this one takes no lock.
	 */
	public HashMap<String,String> readSmartAppsPackagesSizes(){
		HashMap<String, String> lstFiles = null;
		ObjectInputStream Gis = null;
		try {
			FileInputStream fis = mContext.openFileInput("smartappspackagessizes");
			Gis = new ObjectInputStream(fis);
			lstFiles = (HashMap<String, String>) Gis.readObject();
		} catch (Exception e) {
			lstFiles = new HashMap<String, String>();
		} finally {
			GSUtilities.closeRes(Gis);
		}
		return lstFiles ;
	}

	public void writeSmartAppsPackagesSizes(HashMap<String, String> apppkgsize){
		ObjectOutputStream oStream = null;
		try
		{
			oStream = new ObjectOutputStream(mContext.openFileOutput("smartappspackagessizes", Context.MODE_PRIVATE));
			oStream.writeObject(apppkgsize);
		} catch (Exception e) 
		{
		} finally {
			GSUtilities.closeRes(oStream);
		}
	}

// ******************* Private File Name ****************************
	public interface PrivateFileName{
		String LOCATION_LIST = "location_list";
	}
}
