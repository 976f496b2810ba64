/*
 * Makes a selected device the app's current device, and fetches that device's database files in
 * the background when it is not the main device. startSwitch saves the previous device id and
 * stores the new one. It then either reports success at once or starts the task, whose
 * doInBackground lists remote files, restores the database files it needs and records a status.
 * onPostExecute turns that status into the success or failure callback. The no-network path, every
 * failed status and onCancel all go through handleOnCancel, which deletes the current database
 * file and restores the previous device id. setCallBack, setDeviceInfo and setDevicePosition must
 * be called before startSwitch.
 */
package com.obrono.Utility;

import android.content.DialogInterface;

import com.aos.aosboxpro.R;
import com.obrono.Entity.CustomAsyncTask;
import com.obrono.Entity.DeviceInfo;
import com.obrono.Entity.FileInfo;
import com.obrono.Managers.FileListingManager;
import com.obrono.Managers.RestoreFilesManager;
import com.obrono.UI.Dialog.MaterialDialog;
import com.obrono.UI.Util.ToastUtil;
import com.obrono.gcloudbackup.BaseActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public class HandleSwitchDevice extends CustomAsyncTask implements DialogInterface.OnCancelListener {

    /**
     * Outcome of a switch; each failure value carries the string resource for its message, while
     * SUCCESS uses the no-argument constructor, so its id stays 0.
     */
    public enum StatusHandleSwitchDevice{

        /**
         * Starting value set by the constructor; onPostExecute treats it like any other failure.
         */
        NOT_SET (R.string.failed_switch_device_unexpected_error),
        CANCELED(R.string.failed_switch_device_unexpected_error),
        FAILED_GETTING_DATABASE(R.string.failed_switch_device_no_backup),
        DATABASE_NOT_EXISTS(R.string.failed_switch_device_no_backup),
        SUCCESS;

        private int resMessageId;

        StatusHandleSwitchDevice(){}
        StatusHandleSwitchDevice(int resMessageId){
            this.resMessageId = resMessageId;
        }

        /**
         * Returns 0 for SUCCESS, which has no message.
         */
        public int getResMessageId() {
            return resMessageId;
        }
    }
    private HandleSwitchDeviceCallBack mHandleSwitchDeviceCallBack;
    private int mDevicePosition;
    private DeviceInfo mDeviceInfo;
    /**
     * Device id that was current before startSwitch; handleOnCancel restores it, falling back to
     * the main device id when it is null or empty.
     */
    private String mLastSelectedDeviceID;
    /**
     * Starts as the main device id and becomes the target id during a switch; the remote managers
     * are created with it.
     */
    private String mDeviceId;
    private BaseActivity mContext;
    private G9Log mLog;
    private RestoreFilesManager mRestoreFilesManager;
    private FileListingManager mFileListingManager;
    /**
     * Main database file under the app's databases directory; set in doInBackground and deleted by
     * handleOnCancel.
     */
    private File mCurrentDbFile;
    private MaterialDialog mProgress;
    private StatusHandleSwitchDevice mStatusHandleSwitchDevice;
    /**
     * Created in onPreExecute and passed to the restore manager, so onCancel can reach work that
     * is in progress.
     */
    private AtomicBoolean mAsyncIsCanceled;


    public static HandleSwitchDevice newInstance(BaseActivity context){
        return new HandleSwitchDevice(context);
    }

    private HandleSwitchDevice(BaseActivity context){
        mContext = context;
        mLog = new G9Log().prepareLogSession(this.getClass());
        mStatusHandleSwitchDevice = StatusHandleSwitchDevice.NOT_SET;
        // Because this starts as the main device id, the first switch records the main device as
        // the previous one.
        mDeviceId = DeviceInfoUtil.getMainDeviceId(mContext);
    }

    public interface HandleSwitchDeviceCallBack{
        void onSuccessSwitchDevice(DeviceInfo deviceinfo, int position);
        void onFailureSwitchDevice(StatusHandleSwitchDevice statusHandleSwitchDevice);
    }

    public HandleSwitchDevice setCallBack(HandleSwitchDeviceCallBack cb){
        this.mHandleSwitchDeviceCallBack = cb;
        return this;
    }

    public HandleSwitchDevice setDeviceInfo(DeviceInfo deviceInfo){
        this.mDeviceInfo = deviceInfo;
        return this;
    }

    public HandleSwitchDevice setDevicePosition(int devicePosition){
        this.mDevicePosition = devicePosition;
        return this;
    }

    public HandleSwitchDevice startSwitch(){
        String deviceId = mDeviceInfo.getDeviceID();
        mLastSelectedDeviceID = mDeviceId;
        mDeviceId = deviceId;
        DeviceInfoUtil.setCurrentDeviceId(mContext,mDeviceId);

        // Checked after the target id is stored, so it reflects the target; a main target needs no
        // download and succeeds without running the task.
        if(DeviceInfoUtil.isMainDevice(mContext)){
            mHandleSwitchDeviceCallBack.onSuccessSwitchDevice(mDeviceInfo, mDevicePosition);
        }else{
            // Without a network the switch is rolled back and neither callback is called.
            if (!NetworkUtil.isConnected(mContext)){
                ToastUtil.showNoInternet(mContext);
                handleOnCancel();
            } else {
                // Both managers are bound to the target device id before start runs the background
                // work.
                mRestoreFilesManager = new RestoreFilesManager(mContext, mDeviceId);
                mFileListingManager = new FileListingManager(mContext, mDeviceId);
                start();
            }
        }

        return this;
    }

    @Override
    protected void onPreExecute() {
        // A new flag for each run, so a cancel from an earlier run cannot stop this one.
        mAsyncIsCanceled = new AtomicBoolean(false);
        mProgress = MaterialDialog.getProgressDialog(mContext);
        mProgress.show();
    }

    @Override
    protected void doInBackground() {
        String dbName = DeviceDatabaseUtil.getMainDBName(mContext);
        // The path is set before fetching so handleOnCancel can delete the file if the fetch
        // fails.
        mCurrentDbFile = new File(mContext.getApplicationInfo().dataDir + "/databases/" + dbName);
        boolean isDBLinkReady = getDeviceDatabaseLink();

        // A cancel during the fetch overrides any result, even when the link was ready.
        if(mAsyncIsCanceled.get()){
            mStatusHandleSwitchDevice = StatusHandleSwitchDevice.CANCELED;
            return;
        }

        if(isDBLinkReady){

            // Even after a successful fetch, the main database file must exist; otherwise the
            // switch fails as DATABASE_NOT_EXISTS.
            if(mCurrentDbFile == null || !mCurrentDbFile.exists()){
                mStatusHandleSwitchDevice = StatusHandleSwitchDevice.DATABASE_NOT_EXISTS;
                return;
            }
            mStatusHandleSwitchDevice = StatusHandleSwitchDevice.SUCCESS;
            // The database name is made current only after the file is confirmed.
            DeviceDatabaseUtil.setCurrentDb(mContext,dbName);

        }else{
            mStatusHandleSwitchDevice = StatusHandleSwitchDevice.FAILED_GETTING_DATABASE;
        }
    }

    @Override
    protected void onPostExecute() {

        // Checked again because onCancel may fire after doInBackground has finished.
        if(mAsyncIsCanceled.get()){
            mStatusHandleSwitchDevice = StatusHandleSwitchDevice.CANCELED;
        }

        switch (mStatusHandleSwitchDevice){

            // Every non-success state rolls back the device id and deletes the database file
            // before the failure callback.
            case CANCELED:
            case FAILED_GETTING_DATABASE:
            case DATABASE_NOT_EXISTS:
            case NOT_SET:
                handleOnCancel();
                mHandleSwitchDeviceCallBack.onFailureSwitchDevice(mStatusHandleSwitchDevice);
                break;

            case SUCCESS:
                mHandleSwitchDeviceCallBack.onSuccessSwitchDevice(mDeviceInfo, mDevicePosition);
                break;
        }

        mProgress.dismiss();

    }

    /**
     * Deletes the main database file if present, then makes the previous device current again, or
     * the main device when no previous id was recorded.
     */
    private void handleOnCancel(){
        if(mCurrentDbFile != null && mCurrentDbFile.exists()){
            mCurrentDbFile.delete();
        }
        String restoredDeviceId;
        if(GSUtilities.isNullOrEmpty(mLastSelectedDeviceID)){
            restoredDeviceId = DeviceInfoUtil.getMainDeviceId(mContext);
        } else {
            restoredDeviceId = mLastSelectedDeviceID;
        }
        mDeviceId = restoredDeviceId;
        DeviceInfoUtil.setCurrentDeviceId(mContext,restoredDeviceId);
    }

    /**
     * Lists the target device's remote files, picks the database files to restore and restores
     * them; returns false on a null listing, a cancel or any exception, and true otherwise,
     * including when nothing needed restoring.
     */
    private boolean getDeviceDatabaseLink(){
        try{
            // These manager fields are set before arListFiles runs: a single-file restore, and a
            // bulk listing of path "100" without the latest-version option.
            mRestoreFilesManager.bSingleFileRequested = true;
            mFileListingManager.enumListingFileType = Enumeration.ListingFileType.BulkListing;
            mFileListingManager.sFilePath = "100";
            mFileListingManager.bGetLatestVersion = false;

            ArrayList<FileInfo> mAllRoules = mFileListingManager.arListFiles(false);

            if(mAllRoules == null || mAsyncIsCanceled.get() ){ return false; }

            // Exported-data file for this device; see getDeviceExportedDBName for how its name is
            // formed.
            File mExportedDBFile = new File(mContext.getApplicationInfo().dataDir + "/databases/" + getDeviceExportedDBName(mDeviceId));
            ArrayList<FileInfo> mAllRoulesCopy = new ArrayList<>();

            for (FileInfo fileInfo:mAllRoules) {
                String fileName = fileInfo.getFileName();

                boolean isUploadVersion5 = fileName.equals("upload_version5.db");
                boolean isUpload = fileName.equals("upload.db");
                boolean isDataExported = fileName.equals("dataexported.db");

                // upload_version5.db and upload.db are always restored; dataexported.db is
                // restored only when the exported file is not already on disk, so an existing
                // export is kept.
                if(isUploadVersion5 || isUpload || (isDataExported && !mExportedDBFile.exists())){
                    mAllRoulesCopy.add(fileInfo);
                }
            }

            // Nothing to restore counts as success, and doInBackground then relies on the database
            // file already being on disk.
            if(mAllRoulesCopy.isEmpty()){
                return true;
            }

            mRestoreFilesManager.alFileInfo.addAll(mAllRoulesCopy);
            // The cancel flag is passed so the restore can see when onCancel sets it.
            mRestoreFilesManager.vRestoreDBToSDCard(false, mAsyncIsCanceled);

            return true;

        }catch (Exception e){
            mLog.e("getDeviceDatabaseLink",e);
            return false;
        }
    }

    /**
     * Checks the current device, which by now is the target; for example a non-main device "abc"
     * gives "abc_GCloudDB_ExportedData", and the main device gives the plain name.
     */
    private String getDeviceExportedDBName(String sDeviceId){
        return DeviceInfoUtil.isMainDevice(mContext) ? "GCloudDB_ExportedData" : sDeviceId + "_" + "GCloudDB_ExportedData";
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Marks the background work as cancelled, forces CANCELED and rolls back at once;
        // onPostExecute rolls back again when it runs.
        mAsyncIsCanceled.set(true);
        mStatusHandleSwitchDevice = StatusHandleSwitchDevice.CANCELED;
        handleOnCancel();
    }
}
