/*
 * Deletes a chosen set of backed-up files for one device while a progress dialog is shown, then
 * reports the outcome. newInstance sets the device ID, the selection and an optional listener.
 * doInBackground copies these into a DeleteFilesManager, which performs the deletion and holds the
 * result in enumDeleteFiles. onPostExecute shows that result in a DeleteInfoDialog, passes it to
 * the listener and re-authenticates the user on a separate thread. The manager is only created in
 * doInBackground, so onPostExecute reads it only after its cancel check.
 */
package com.obrono.AsyncTasks;

import androidx.fragment.app.FragmentActivity;

import com.aos.aosboxpro.R;
import com.funambol.storage.CustomExceptions;
import com.obrono.Entity.CustomAsyncTask;
import com.obrono.Entity.FileInfo;
import com.obrono.Managers.DeleteFilesManager;
import com.obrono.Managers.UserManager;
import com.obrono.UI.Dialog.DeleteInfoDialog;
import com.obrono.UI.Dialog.MaterialDialog;
import com.obrono.Utility.BackupServiceUtil;
import com.obrono.Utility.DataStorage;
import com.obrono.Utility.Enumeration;
import com.obrono.Utility.FileCacheUtility;
import com.obrono.Utility.G9Log;

import java.util.ArrayList;

public class PreparingDeleteFilesAsyncTask extends CustomAsyncTask {

    private final String TAG = "PreparingDeleteFilesAsyncTask";

    private FragmentActivity mActivity;

    private String mDeviceID;
    private ArrayList<FileInfo> mFilesSelected;
    private MaterialDialog mProgressDialog;

    private OnDeleteCompletedListener onDeleteCompletedListener;

    private UserManager oUserManager;
    private DeleteFilesManager oDeleteFilesManager;

    private G9Log mG9Log;
    private DataStorage mDataStorage;
    private FileCacheUtility mFileCacheUtility;

    public static PreparingDeleteFilesAsyncTask newInstance(FragmentActivity mActivity, String mDeviceID, ArrayList<FileInfo> mFilesSelected, OnDeleteCompletedListener onDeleteCompletedListener) {
        return new PreparingDeleteFilesAsyncTask(mActivity)
                .setDeviceID(mDeviceID)
                .setFilesSelected(mFilesSelected)
                .setOnCompleteListener(onDeleteCompletedListener);
    }

    public PreparingDeleteFilesAsyncTask(FragmentActivity mActivity) {
        this.mActivity = mActivity;

        // These helpers are built here in the constructor, so the log session is ready before
        // doInBackground first writes to mG9Log.
        mDataStorage = new DataStorage(mActivity);
        mG9Log = new G9Log();
        mG9Log.prepareLogSession(PreparingDeleteFilesAsyncTask.this.getClass());
        mFileCacheUtility = FileCacheUtility.getInstance(mActivity);
        oUserManager = new UserManager(mActivity);
    }

    private PreparingDeleteFilesAsyncTask setDeviceID(String mDeviceID) {
        this.mDeviceID = mDeviceID;
        return this;
    }

    private PreparingDeleteFilesAsyncTask setFilesSelected(ArrayList<FileInfo> mFilesSelected) {
        this.mFilesSelected = mFilesSelected;
        return this;
    }

    private PreparingDeleteFilesAsyncTask setOnCompleteListener(OnDeleteCompletedListener onDeleteCompletedListener) {
        this.onDeleteCompletedListener = onDeleteCompletedListener;
        return this;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        mProgressDialog = MaterialDialog.getProgressDialog(mActivity, R.string.restore_DeletingFileMessage);
        mProgressDialog.show();
    }

    @Override
    protected void doInBackground() {
        try {
            // Returning here leaves oDeleteFilesManager null. onPostExecute depends on its own
            // isCanceled check so that it never reads the manager in that case.
            if (isCanceled()) return;
            mG9Log.Log(TAG + " : DeleteThread : doInBackground : DeleteListCount = " + mFilesSelected.size());
            oDeleteFilesManager = new DeleteFilesManager(mActivity);
            oDeleteFilesManager.sDeviceID = mDeviceID;
            // The manager receives the whole selection, and separately the package names of
            // entries tied to an app.
            oDeleteFilesManager.alFileInfo.addAll(mFilesSelected);
            for (FileInfo fileInfo : mFilesSelected) {
                String packageName = fileInfo.getPackageName();
                // Null and "-1" package names are skipped. For example, an entry whose package is
                // "com.example.app" adds that name to pendingAppsforDelete, while an entry with
                // "-1" adds nothing.
                if (null != packageName && !packageName.equals("-1")) {
                    try {
                        oDeleteFilesManager.pendingAppsforDelete.add(packageName);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            oDeleteFilesManager.vDeleteFiles();
            mG9Log.Log(TAG + " : DeleteThread : doInBackground : DeleteListResult = " + oDeleteFilesManager.enumDeleteFiles.name());
        } catch (CustomExceptions e) {
            if (oDeleteFilesManager.enumDeleteFiles != Enumeration.DeleteFilesError.NotConnected) {
                oDeleteFilesManager.enumDeleteFiles = Enumeration.DeleteFilesError.Failed;
            }
        }
    }

    @Override
    protected void onPostExecute() {
        super.onPostExecute();
        // The dialog is dismissed before the cancel check, so the progress dialog also closes for
        // a canceled task.
        mProgressDialog.dismiss();
        if (isCanceled()) return;
        BackupServiceUtil.resumeTimelineServiceIfPaused(mActivity);
        DeleteInfoDialog.newInstance(mActivity)
                .setDeleteFilesError(oDeleteFilesManager.enumDeleteFiles.ordinal())
                .build().show();
        if (onDeleteCompletedListener != null)
            onDeleteCompletedListener.OnDeleteComplete(oDeleteFilesManager.enumDeleteFiles);
        // authenticateUser runs on its own thread, so onPostExecute returns without waiting for
        // it. A CustomExceptions failure there is only printed.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    oUserManager.authenticateUser(true);
                } catch (CustomExceptions customExceptions) {
                    customExceptions.printStackTrace();
                }
            }
        }).start();
    }
}
