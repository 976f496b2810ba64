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

public class DataStorage {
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
     * Null after construction. It must be assigned before calling any method that delegates to it,
     * or those calls throw NullPointerException. Only vCleanUploadedFile checks for null.
     */
    public DataBaseHandler oDBHandler = null;
    private Context mContext;
    private G9SharedPreferences oSharedPreferences;
    private G9Log oG9Log;
    public DataStorage(Context con) {
        // Keeps the application context, so this object does not hold on to an Activity or Service
        // that created it.
        this.mContext = con.getApplicationContext();

        oG9Log = new G9Log();
        oG9Log.prepareLogSession(this.getClass());

        oSharedPreferences = G9SharedPreferences.getInstance(mContext);
    }

    public List<String> sGetTableList() {
        return oDBHandler.sGetTableList();
    }

    public HashMap<String, RestoreNavigation> vReadCacheFile(String sUsername) {
        // The lock is the shared interned constant, so every instance, and the writer below, take
        // the same monitor. A read therefore never runs while this class is writing the file.
        synchronized (sCacheFile) {
            HashMap<String, RestoreNavigation> restore = null;
            Kryo kryo = null;
            Input input = null;
            try {
                Log.d("CloudGalleryRead", "BEGIN vReadCacheFile");

                // One cache file per user, named like "cachefile@alice" in the cache directory, so
                // switching accounts never reads another user's entries.
                String sFileName = sCacheFile + "@" + sUsername;
                File oFile = new File(mContext.getCacheDir(), sFileName);
                // Reader and writer must build Kryo with identical settings and the same
                // registrations in the same order, because registration IDs follow that order. If
                // one side changes and the other does not, existing cache files fail to read.
                kryo = new Kryo();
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
            // Any failure, whether a missing file, a corrupt stream or a class mismatch, ends here
            // with an empty map. Callers always get a non-null map.
            if (restore == null) {
                restore = new HashMap<String, RestoreNavigation>();
            }
            return restore;
        }
    }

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
     * Writes an empty map instead of deleting the file, so the next read decodes an empty map
     * rather than hitting a missing file.
     */
    public void vCleanCacheFile(String sUsername) {
        HashMap<String, RestoreNavigation> restore = new HashMap<String, RestoreNavigation>();
        vWriteCacheFile(restore, sUsername);
    }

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
        // As with the user cache, a read failure yields an empty map, never null.
        if (uploadedFile == null) {
            uploadedFile = new HashMap<String, ArrayList<FileInfo>>();
        }
        return uploadedFile;
    }

    public void vWriteMulipleDeviceDeleteCacheFile(HashMap<String, ArrayList<FileInfo>> uploadedFile) {
        // Locks the map being written, not a shared object. Code that changes this map while
        // synchronized on it waits until serialization finishes. Writes of different map instances
        // are not ordered against each other.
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

    public void vCleanMulipleDeviceDeleteCacheFile() {
        HashMap<String, ArrayList<FileInfo>> uploadedFile = new HashMap<String, ArrayList<FileInfo>>();
        vWriteMulipleDeviceDeleteCacheFile(uploadedFile);
    }

    public void vWriteUploadedFile(HashMap<String, G9File> uploadedFile) {
        ObjectOutputStream os = null;
        try {
            // MODE_PRIVATE replaces any earlier content of the file in the app's private files
            // directory.
            FileOutputStream fos = mContext.openFileOutput(sUploadedFile, Context.MODE_PRIVATE);
            os = new ObjectOutputStream(fos);
            os.writeObject(uploadedFile);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            GSUtilities.closeRes(os);
        }
    }

    public HashMap<String, G9File> vReadUploadedFile(Boolean bNeedInfo) {
        return lstGetAllFiles(DataBaseHandler.TableType.UPLOADEDFILES);
    }

    public void vCleanUploadedFile() {
        if (oDBHandler != null) {
            oDBHandler.vDeleteAllFiles(DataBaseHandler.TableType.UPLOADEDFILES);
        }
    }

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

    @SuppressWarnings("unchecked")
    public HashMap<String, G9File> vReadTempUploadedFile() {
        FileInputStream fin = null;
        ObjectInputStream is = null;
        try {
            // A missing file, an I/O error or an incompatible serialized class all fall through to
            // the empty map below.
            fin = mContext.openFileInput(sTempUploadedFile);
            is = new ObjectInputStream(fin);
            return (HashMap<String, G9File>) is.readObject();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The file stream is closed before the wrapping object stream; both are closed even
            // when only the file stream was opened.
            GSUtilities.closeRes(fin);
            GSUtilities.closeRes(is);
        }
        return new HashMap<String, G9File>();
    }

    public void vCleanTempUploadedFile() {
        // Same location openFileOutput uses for this name. Deleting a file that does not exist has
        // no effect.
        File oFile = new File(mContext.getFilesDir() + "/" + sTempUploadedFile);
        oFile.delete();
    }

    public List<G9File> getDeleteFilesList() {
        return oDBHandler.getListItemsDeleted();
    }

    public HashMap<String, G9File> vReadDataBase() throws CustomExceptions {
        oG9Log.Log("DataStorage::vReadDataBase::Start");

        HashMap<String, G9File> messages = vReadUploadedFile(true);

        // The uploaded count comes from "TotalUploaded" when it is non-zero, otherwise from
        // "UploadedFile". For example, "0" and "12" give 12, and "7" and "12" give 7. A
        // non-numeric stored value throws NumberFormatException out of this method.
        int nTotalUploaded = (Integer.parseInt(oSharedPreferences.getPreferences("TotalUploaded", "0")) == 0) ? Integer
            .valueOf(oSharedPreferences.getPreferences("UploadedFile", "0")).intValue() : Integer
            .valueOf(oSharedPreferences.getPreferences("TotalUploaded", "0")).intValue();

        // A positive count with an empty local table means the local list was lost, so it is
        // rebuilt from the server listing before returning.
        if (nTotalUploaded > 0 && messages.size() == 0) {
            boolean succ = false;
            // When "server_database_corrupted" is set, no download is tried and the empty map is
            // returned without an exception.
            if (!oSharedPreferences.getPreferences("server_database_corrupted", false)) {
                try // read from server (backup)
                {
                    oG9Log.Log("DataStorage::vReadDataBase::Download Database from server");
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

                // Only reached when a download was attempted. Callers must handle CustomExceptions
                // code 400 as "could not rebuild the list".
                if (!succ) {
                    throw new CustomExceptions(400, "Could not prepare DB from server");
                }
            }
        }

        return messages;
    }

    public HashMap<String, Long> vReadUploadedFilesNames() throws CustomExceptions {
        oG9Log.Log("DataStorage::vReadUploadedFilesNames::Start");
        boolean succ = false;
        // check uploaded files names
        HashMap<String, Long> List = lstGetUploadedFilesNAmesBase64(DataBaseHandler.TableType.UPLOADEDFILES);
        int nTotalUploaded = (Integer.parseInt(oSharedPreferences.getPreferences("TotalUploaded", "0")) == 0) ? Integer
            .valueOf(oSharedPreferences.getPreferences("UploadedFile", "0")).intValue() : Integer
            .valueOf(oSharedPreferences.getPreferences("TotalUploaded", "0")).intValue();
        // Same recovery rule as vReadDataBase, but here "server_database_corrupted" is not
        // consulted, so a download is always tried when the count is positive and the table is
        // empty.
        if (nTotalUploaded > 0 && List.size() == 0) {
            try // read from server (backup)
            {
                oG9Log.Log("DataStorage::vReadUploadedFilesNames::Download Database from server");
                succ = vGetUploadedStoreLink("100", Enumeration.ListingFileType.BulkListing, false);
                if (succ) {
                    // Recorded only after a successful download, so the flag marks that the table
                    // was refilled from the server.
                    oSharedPreferences.setPreferences("DataBaseRestored", true);
                    oG9Log.Log("DataStorage::vReadUploadedFilesNames::Download Database from server :: SUCCESS");
                    List = lstGetUploadedFilesNAmesBase64(DataBaseHandler.TableType.UPLOADEDFILES);
                    oG9Log.Log("DataStorage::vReadUploadedFilesNames::Database Size = " + String.valueOf(List.size()));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Any failed or throwing download ends in CustomExceptions code 400, never in an empty
            // result.
            if (!succ) {
                throw new CustomExceptions(400, "Could not prepare DB from server");
            }

        }
        return List;
    }
}
