package com.obrono.Managers;

import android.content.Context;

import com.obrono.Entity.BackupStatus;
import com.obrono.Entity.G9File;
import com.obrono.GService.BackupService;
import com.obrono.Utility.DataBaseHandler;
import com.obrono.Utility.DataStorage;
import com.obrono.Utility.DeviceInfoUtil;
import com.obrono.Utility.Enumeration;
import com.obrono.Utility.G9Constant;
import com.obrono.Utility.G9Log;
import com.obrono.Utility.G9Utility;
import com.obrono.Utility.SharedPrefUtil;
import com.obrono.Utility.StorageUtil;
import com.obrono.interfaces.UploadDataChangedListener;
import com.stericson.RootTools.CommandCapture;
import com.stericson.RootTools.RootTools;

import java.io.File;
import java.util.HashMap;
import java.util.Stack;

/**
 * Scans the data folders of the checked apps and queues new or changed files for upload. The data
 * folders are the private one under /data/data, any same-named folder under the internal storage
 * Android tree, and a fixed shared folder. Per-package state lives in fields, so one instance runs
 * one scan at a time.
 */
public class AppsScannerManager {

    private Context mContext;
    private HashMap<String, String> mCheckedApps;
    private String mPackageName;
    private String mAppName;
    private long mPackageSize;
    private String mPathInternalSdCard;
    private String mPathExternalSdCard;
    private DataStorage mDataStorage;
    /**
     *  delegate object that pass data to there parents
     */
    private UploadDataChangedListener mListener;
    private G9Log mLog;
    private G9Utility mUtility;
    private HashMap<String, String> mMapPackageSDcardFolder;
    private HashMap<String, G9File> mMapPendingFiles;
    private HashMap<String, G9File> mMapUploadedFile;
    private HashMap<String, String> mPackagesSizes;

    /**
     * Must be called before scan(). Each readable file looks itself up in this map, and a null map
     * throws inside the folder's try, so that folder would queue nothing.
     */
    public void setMapUploadedFile(HashMap<String, G9File> mapUploadedFile) {
        this.mMapUploadedFile = mapUploadedFile;
    }

    private String mRootPathForAppData = "/data/data/";
    private String mRootPathForAppDataInternal = "/Android/";

    public AppsScannerManager(Context context, UploadDataChangedListener listener) {
        this.mContext = context;
        this.mListener = listener;
        mLog = new G9Log();
        mUtility = new G9Utility(mContext);
        mDataStorage = new DataStorage(mContext);
        mPathInternalSdCard = StorageUtil.getInternalSdcardPath();
        mPathExternalSdCard = StorageUtil.getExternalSdcardPath();

        mLog.prepareLogSession(this.getClass());
    }

    public AppsScannerManager(Context context) {
        this(context, null);
    }

    /**
     * The function that will scan apps
     */
    public void scan() {

        mMapPendingFiles = new HashMap<>();

        // read check apps from file
        mCheckedApps = mDataStorage.readCheckedApps();

        // With no checked apps, or no activation, no status is sent to the listener.
        if (!mCheckedApps.isEmpty()) {
            if (SharedPrefUtil.isActivated(mContext)) {
                // initialize package size
                mPackagesSizes = new HashMap<>();
                // initialize pre sdcard data fixed static
                initializePreSDcardFolder();

                // count how many package scanned
                int mCount = 0;

                for (String mPackageNameKey : mCheckedApps.keySet()) {

                    // check if service still running
                    if (!BackupService.isServiceRunning()) {
                        // SCANNER_FINISHED is still reported below. Pending files are not written,
                        // because the check before the database write fails.
                        break;
                    }

                    // get package name
                    mPackageName = mPackageNameKey;
                    // get app name
                    mAppName = mCheckedApps.get(mPackageNameKey);

                    // check if package installed
                    File fPackageInfo = new File(mRootPathForAppData + mPackageName);


                    // A package counts as installed only if its /data/data folder exists. Missing
                    // ones are skipped and not counted.
                    if (fPackageInfo.exists()) {

                        // Change step in scanner's fragment
                        mListener.OnDataTypeStatusChanged(
                                Enumeration.FolderType.Apps,
                                BackupStatus.SCANNING);

                        // set package size in 0
                        mPackageSize = 0;
                        // scan this selected package
                        int iStorage = 0;
                        // iStorage records where a file was found: 0 is private data, 1 is an
                        // internal storage Android subfolder, and 2 is the shared folder from
                        // mMapPackageSDcardFolder.
                        scanSelectedPackage(mRootPathForAppData + mPackageName, iStorage);

                        File rootFolderInternalContent = new File(
                                mPathInternalSdCard + mRootPathForAppDataInternal);
                        // list() gives null when the folder is missing or unreadable, and this
                        // step is then skipped.
                        String[] listUserFolderName = rootFolderInternalContent.list();

                        if (listUserFolderName != null) {

                            for (String anUserFolderName : listUserFolderName) {

                                File currentDir = new File(rootFolderInternalContent, anUserFolderName);
                                File internalAppPath = new File(currentDir.getAbsolutePath(), mPackageName);

                                if (internalAppPath.exists()) {
                                    iStorage = 1;
                                    scanSelectedPackage(internalAppPath.getAbsolutePath(), iStorage);
                                }
                            }
                        }


                        // check if there is sdcard folder
                        if (mMapPackageSDcardFolder.containsKey(mPackageName)) {
                            File fsdcardAppFolder = new File(mPathInternalSdCard + File.separator +
                                    mMapPackageSDcardFolder.get(mPackageName));
                            // check if app folder exists
                            if (fsdcardAppFolder.exists()) {
                                iStorage = 2;
                                scanSelectedPackage(fsdcardAppFolder.getAbsolutePath(), iStorage);
                            }
                        }

                        // add package name and size to list
                        mPackagesSizes.put(mPackageName, String.valueOf(mPackageSize));
                        // The whole map is rewritten after every package, so sizes gathered so far
                        // are kept even if the loop stops early.
                        mDataStorage.writePackagesSizes(mPackagesSizes);

                        // Notify fragment about user scanning change

                        mCount++;
                        this.mListener.OnScanningCountChanged(Enumeration.FolderType.Apps, mCount);
                    }

                }

                // Change step in scanner's fragment
                this.mListener.OnDataTypeStatusChanged(Enumeration.FolderType.Apps,
                        BackupStatus.SCANNER_FINISHED);

                // Write pending files into the database
                if (BackupService.isServiceRunning()) {
                    if (!(mMapPendingFiles == null || mMapPendingFiles.isEmpty())) {
                        mDataStorage.openDBConnection();
                        mDataStorage.bAddBulkFiles(mMapPendingFiles, DataBaseHandler.TableType.STOREDB);
                        mMapPendingFiles.clear();
                        // Returning here skips NO_BACKUP_CHANGE, which is sent only when nothing
                        // is pending or the service has stopped.
                        return;
                    }
                }
                // Change step in scanner's fragment
                this.mListener.OnDataTypeStatusChanged(Enumeration.FolderType.Apps,
                        BackupStatus.NO_BACKUP_CHANGE);
            }
        }
    }

    /**
     * Walks the given folder and its subfolders and collects the readable files of the current package.
     */
    private void scanSelectedPackage(String rootDirectory, int iStorage) {

        Stack<String> stack = new Stack<>();
        final int COMMANDEXECUTIONTIMEOUT = 0;

        String current = rootDirectory;
        // An explicit stack walks the tree depth-first without recursion. The first pass uses
        // rootDirectory, and later passes pop.
        do {
            if (stack.size() > 0)
                current = stack.pop();
            File oFile = new File(current);
            try {

                if (!oFile.canRead()) {
                    // Each ' in the path becomes '\'' so the whole path stays one single-quoted
                    // shell argument, e.g. it's becomes 'it'\''s'. The folder is made readable as
                    // root before it is listed.
                    CommandCapture command = new CommandCapture(COMMANDEXECUTIONTIMEOUT, "chmod 777 '" + oFile.getAbsolutePath().replace("'", "'\\''") + "'");
                    RootTools.getShell(true).add(command).waitForFinish();
                }

                String[] rootList = oFile.list();

                // A folder holding a no-media marker is dropped together with its whole subtree,
                // because its children are never pushed.
                if ((rootList == null) || (rootList.length == 0) || (StorageUtil.isDirContainNoMediaFile(oFile))) {
                    // skip only this folder, the rest of the stack is still scanned
                    continue;
                }
                if (!BackupService.isServiceRunning()) {
                    // Folders still on the stack are abandoned.
                    return;
                }
                for (String childName : rootList) {
                    File child = new File(oFile, childName);

                    // check if service still running
                    if (!BackupService.isServiceRunning()) {
                        break;
                    }

                    // Exception file and folder
                    if (G9Constant.arlExcludedDirectories.contains(child.getName()) || child.getName().startsWith("."))
                        continue;

                    if (child.isDirectory()) {
                        stack.push(child.getAbsolutePath());
                    } else {

                        if (!child.canRead()) {
                            CommandCapture command = new CommandCapture(COMMANDEXECUTIONTIMEOUT, "chmod 777 '" + child.getAbsolutePath().replace("'", "'\\''") + "'");
                            RootTools.getShell(true).add(command).waitForFinish();
                        }

                        // Checked again after chmod. A file that is still unreadable is silently
                        // left out.
                        if (child.canRead()) {
                            G9File oRootFile = new G9File(child, mAppName, mPackageName, false, child.length(), iStorage, true, this.mPathInternalSdCard, this.mPathExternalSdCard);
                            oRootFile.setIsProcessed(true);
                            // set device id
                            oRootFile.setDeviceId(DeviceInfoUtil.getMainDeviceId(mContext));

                            // set folder location
                            oRootFile.setLocation("");

                            // set folder type
                            oRootFile.setFileType(Enumeration.FolderType.Apps.ordinal());

                            // check if file already uploaded

                            if (mMapUploadedFile.containsKey(oRootFile.getFileNameBase64())
                                    && mMapUploadedFile.get(oRootFile.getFileNameBase64()).getFileMD5()
                                    .equals(oRootFile.getFileMD5())) {

                                if (mDataStorage == null) {
                                    mDataStorage = new DataStorage(mContext);
                                }
                                mDataStorage.vDeleteItem(oRootFile, DataBaseHandler.TableType.UPLOADEDFILES);
                                mDataStorage.vAddItem(oRootFile, DataBaseHandler.TableType.UPLOADEDFILES, -99);
                                // increase package size
                                mPackageSize += oRootFile.length();
                            } else {
                                // Keyed by base64 name, so a later file with the same key replaces
                                // the earlier entry.
                                mMapPendingFiles.put(oRootFile.getFileNameBase64(), oRootFile);
                                // increase package size
                                mPackageSize += oRootFile.length();
                            }
                        }
                    }
                }

            } catch (Exception ex) {
                mLog.Log("SDCardManager :: scanSelectedPackage :: error in scaning packages");
                mLog.Log("SDCardManager :: scanSelectedPackage :: " + ex.getMessage());
            }
        } while (!stack.empty());
    }

    private void initializePreSDcardFolder() {
        // Keys are package names. Values are folder names relative to the internal storage root.
        mMapPackageSDcardFolder = new HashMap<>();
        // static data any new package will be added here like whatsapp
        mMapPackageSDcardFolder.put("com.whatsapp", "WhatsApp");
        mMapPackageSDcardFolder.put("com.sygic.aura", "Sygic");
    }

}
