package com.obrono.Managers;

import android.app.role.RoleManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.Telephony;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.aos.aosboxpro.R;
import com.obrono.Entity.CustomAsyncTask;
import com.obrono.Entity.FileInfo;
import com.obrono.GService.MigrationServices;
import com.obrono.UI.Dialog.ChangeSmsApp;
import com.obrono.UI.Dialog.MaterialDialog;
import com.obrono.UI.Dialog.RestoreExportedDataDialog;
import com.obrono.Utility.CursorUtil;
import com.obrono.Utility.DataStorage;
import com.obrono.Utility.DeviceInfoUtil;
import com.obrono.Utility.Enumeration;
import com.obrono.Utility.G9Log;
import com.obrono.Utility.G9SharedPreferences;
import com.obrono.Utility.GSUtilities;
import com.obrono.Utility.ListUtil;
import com.obrono.Utility.SharedPrefUtil;
import com.obrono.Utility.VersionUtil;
import com.obrono.gcloudbackup.DownloadActivity;

import java.util.ArrayList;

/**
 * Runs one restore pass after sign-in. It lists the exported folders in the background, then
 * either restores at once or asks the user first. If SMS files are included, this app may first
 * need to become the default SMS app.
 */
public class RevivingManager extends CustomAsyncTask implements MaterialDialog.MaterialDialogCallBack, ChangeSmsApp.ChangeSmsAppCallBack {
    /**
     * Static so it guards across instances. It is set in onPreExecute and cleared whenever a pass
     * ends, so startIfNeed never starts a second pass while one is running.
     */
    private static boolean                   revivingInstanceIsRunning;

    private Context                          mContext;
    private G9SharedPreferences              mSharedPreferences;
    private G9Log                            mLog;
    private MaterialDialog                   mProgressDialog;
    private MaterialDialog                   mDialog;
    private FragmentActivity                 mActivity;
    private boolean                          mIsStartReviveing;
    private boolean                          mIsStartMigration;
    private ArrayList<FileInfo>              mExportedFiles;
    private ArrayList<FileInfo>              mFilesListToRestore;
    private boolean                          mIsForceRestore;
    private boolean                          mIsSMSPerRequested;
    private final DataStorage                mDataStorage;

    /**
     * Bound to the looper of the thread that creates this object. Runnables posted by
     * startReviving also run there, even when posted from the thread in onActivityResult.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message hmsg) {
            try {
                // Maps the message to the enum by ordinal. A value outside the range throws, and
                // the catch below swallows it.
                Enumeration.ServiceHandlerMessage ServiceMsg = Enumeration.ServiceHandlerMessage.values()[hmsg.what];

                switch (ServiceMsg) {
                    case RestoreFileCompleted:
                    case RestoreError:
                    case GeneralError:
                    // All four terminal results end the pass the same way: clear the sign-in flag,
                    // hand the SMS role back and release the running guard.
                    case ConnectionFailed: {
                        mProgressDialog.dismiss();
                        mSharedPreferences.setPreferences("UserSignedIn", false);
                        GSUtilities.ReturnDefaultSMSApp(mContext);
                        revivingInstanceIsRunning = false;
                    }
                    break;

                    default:
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    public static RevivingManager newInstance(Context context) {
        return new RevivingManager(context);
    }

    public RevivingManager(Context context) {
        mContext = context;
        mActivity = (FragmentActivity) mContext;
        mSharedPreferences = G9SharedPreferences.getInstance(mContext);
        mLog = new G9Log().prepareLogSession(RevivingManager.class);
        mProgressDialog = MaterialDialog.getProgressDialog(mContext).setCancelable(false).setCanceledOnTouchOutside(false);
        // An absent key counts as already migrated, so migration is off by default. Reviving is
        // also off unless "UserSignedIn" is set.
        mIsStartMigration = !mSharedPreferences.getPreferences("IsAllMigrated", true);
        mIsStartReviveing = mSharedPreferences.getPreferences("UserSignedIn", false);
        mDataStorage = new DataStorage(mContext).openDBConnection();
    }

    public RevivingManager startIfNeed() {
        mLog.Log("RevivingManager :: startIfNeed :: mIsStartReviveing = " + mIsStartReviveing + " , mIsStartMigration = " + mIsStartMigration);
        // Reviving wins. Migration starts here only when no revive is due or another pass is
        // already running; after a pass, finishReviving starts it instead.
        if (mIsStartReviveing && !revivingInstanceIsRunning) {
            start();
        } else if (mIsStartMigration) {
            MigrationServices.start(mContext, true);
        }
        return this;
    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        mProgressDialog.show();
        revivingInstanceIsRunning = true;
    }

    @Override
    protected void doInBackground() {
        try {
            // Order matters: the lists must exist before the SMS check and the force decision,
            // since both read mFilesListToRestore. On an empty list both flags stay false.
            setExportedFiles();
            generateFilesLists();
            if (ListUtil.isEmpty(mFilesListToRestore)) {
                return;
            }
            setIsSMSPermissionRequested();
            setIsForceRestore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPostExecute() {
        super.onPostExecute();
        mProgressDialog.dismiss();
        // A null or empty list ends the pass without prompting. This includes the case where
        // doInBackground threw before filling the list.
        if (ListUtil.isEmpty(mFilesListToRestore)) {
            finishReviving();
            return;
        }
        if (mIsForceRestore) {
            prepareDownloadService();
        } else {
            mDialog = RestoreExportedDataDialog.newInstance(mContext);
            mDialog.setCallBack(this).show();
        }
    }

    /**
     * Restore skips the confirmation dialog never when GSUtilities.isAOSFlavor() is true. It
     * always skips it on a different device, or when there are 5 or fewer raw contacts (5 forces,
     * 6 asks).
     */
    private void setIsForceRestore() {
        if (GSUtilities.isAOSFlavor()) {
            mIsForceRestore = false;
            return;
        }
        if (!SharedPrefUtil.isSameDevice(mContext)) {
            mIsForceRestore = true;
            return;
        }
        if (getNumberOfContacts() <= 5) {
            mIsForceRestore = true;
            return;
        }
        mIsForceRestore = false;
    }

    @Override
    public void onPositiveActionClicked() {
        prepareDownloadService();
        try {
            mDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onNegativeActionClicked() {
        finishReviving();
        try {
            mDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Counts raw contacts across all accounts. A null cursor or any failure yields 0, which forces
     * the restore.
     */
    private int getNumberOfContacts() {
        Cursor mDataCursorContact = null;
        try {
            Uri mDataUriContact = ContactsContract.RawContacts.CONTENT_URI;
            mDataCursorContact = mContext.getContentResolver().query(mDataUriContact, null, null, null, null);
            if (mDataCursorContact == null) return 0;
            return mDataCursorContact.getCount();
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        } finally {
            CursorUtil.close(mDataCursorContact);
        }
    }


    /**
     * Leaves the flag false when VersionUtil.upperKitkat() is false or this app is already the
     * default SMS handler. Otherwise it is set when a file name contains the localized SMS label
     * or "jsonmessages", ignoring case.
     */
    private void setIsSMSPermissionRequested() {
        if (!VersionUtil.upperKitkat()) return;
        String defaultApp = Telephony.Sms.getDefaultSmsPackage(mContext);
        if (defaultApp != null && defaultApp.equals(mContext.getPackageName())) {
            mIsSMSPerRequested = false;
        } else {
            mLog.Log("DownloadActivity ::CheckIFDefaulSMS:: Android Version = " + String.valueOf(Build.VERSION_CODES.KITKAT));
            for (FileInfo file : mFilesListToRestore) {
                if (file.getFileName().toLowerCase().contains(mContext.getString(R.string.setting_SMS).toLowerCase()) || file.getFileName()
                                                                                                                             .toLowerCase()
                                                                                                                             .contains("jsonmessages")) {
                    mIsSMSPerRequested = true;
                    mLog.Log("DownloadActivity ::CheckIFDefaulSMS:: Restore has SMS = true");
                    break;
                }
            }
        }
    }

    /**
     * Three fixed folder entries under "1/"; generateFilesLists expands each one because they are
     * marked as folders.
     */
    public void setExportedFiles() {
        mExportedFiles = new ArrayList<>();
        mExportedFiles.add(getExportedFileInfo("SMS", "30"));
        mExportedFiles.add(getExportedFileInfo("contact", "10"));
        mExportedFiles.add(getExportedFileInfo("call log", "20"));
    }

    private FileInfo getExportedFileInfo(String fileName, String folderPath) {
        FileInfo fileInfo = new FileInfo();
        fileInfo.setIsFolder(true);
        fileInfo.setIsLatestVersion(true);
        // For example, folderPath "30" gives "1/30".
        fileInfo.setFilePath("1/" + folderPath);
        fileInfo.setFileName(fileName);
        fileInfo.setDeviceId("");
        return fileInfo;
    }

    /**
     * Expands each folder entry into its listed files and passes non-folder entries through
     * unchanged. Device IDs on listed files are blanked to match the exported entries.
     */
    private void generateFilesLists() {
        FileListingManager fileListingManager = new FileListingManager(mContext);
        mFilesListToRestore = new ArrayList<>();

        for (FileInfo fileInfo : mExportedFiles) {
            if (!fileInfo.isFolder()) {
                mFilesListToRestore.add(fileInfo);
                continue;
            }
            ArrayList<FileInfo> mListFiles = null;
            fileListingManager.enumListingFileType = Enumeration.ListingFileType.BulkListing;
            fileListingManager.mDeviceID = DeviceInfoUtil.getMainDeviceId(mContext);
            fileListingManager.sFilePath = fileInfo.getFilePath();
            fileListingManager.bGetLatestVersion = fileInfo.getIsLatestVersion();
            fileListingManager.ignoreCaseSensitive = false;
            // An empty marker starts from the first page. A null marker from the listing ends the
            // loop for this folder.
            fileListingManager.sNextMarker = "";
            // Counts every attempt that is not Success, NotBackedUp included. After four of them
            // (0 to 3) the folder is given up.
            int nRetryNo = 0;

            // Keeps listing pages until the marker runs out; only non-successful attempts count as retries.
            while (nRetryNo <= 3 && (fileListingManager.sNextMarker != null)) {
                try {
                    mListFiles = fileListingManager.arListFiles(false);
                    for (final FileInfo fileInfo2 : mListFiles) {
                        fileInfo2.setDeviceId("");
                    }
                    switch (fileListingManager.enumListingFileError) {
                        case Success:
                        case NotBackedUp:
                            if (!ListUtil.isEmpty(mListFiles)) {
                                mFilesListToRestore.addAll(mListFiles);
                            }
                            break;
                        case SOAPError:
                        case NotConnected:
                        case XMLParsingError:
                            // wait() needs the monitor held. Nothing notifies, so this is a plain
                            // 2 s pause before the next attempt.
                            synchronized (fileListingManager) {
                                fileListingManager.wait(2000L);
                            }
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (fileListingManager.enumListingFileError != Enumeration.ListingFileError.Success) {
                        ++nRetryNo;
                    }
                }
            }
        }
    }

    /**
     * With SMS files included, the user is first asked to switch the default SMS app. Otherwise
     * restore starts at once.
     */
    private void prepareDownloadService() {
        if (mIsSMSPerRequested) {
            ChangeSmsApp.showInstance((FragmentActivity) mContext, this);
        } else {
            startReviving();
        }
    }

    @Override
    public void onChangeSmsApp() {
        // From Android 10 (Q) the SMS role is requested through RoleManager. Earlier versions
        // first save the current default package in "Default_SMSApp", then send the change-default
        // intent. Both use request code 2000.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            RoleManager roleManager = mContext.getSystemService(RoleManager.class);
            if (roleManager.isRoleAvailable(RoleManager.ROLE_SMS)) {
                if (roleManager.isRoleHeld(RoleManager.ROLE_SMS)) {
                    Log.d("role", "role");
                    // Your app is already the default SMS app.
                } else {
                    Intent roleRequestIntent = roleManager.createRequestRoleIntent(RoleManager.ROLE_SMS);
                    mActivity.startActivityForResult(roleRequestIntent, 2000);
                }
            }
        } else {
            String packageName = Telephony.Sms.getDefaultSmsPackage(mContext);
            mSharedPreferences.setPreferences("Default_SMSApp", packageName);
            Intent intent = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
            intent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, mContext.getPackageName());
            mActivity.startActivityForResult(intent, 2000);
        }
    }

    @Override
    public void onCancelChangeSmsApp() {
        // Declining the switch lets a forced restore continue without the message file. Otherwise
        // the confirmation dialog is shown again.
        if (mIsForceRestore) {
            for (FileInfo file : mFilesListToRestore) {
                if (file.getFileName().toLowerCase().contains("messages") || file.getFileName()
                                                                                 .toLowerCase()
                                                                                 .contains("jsonmessages")) {
                    // The break right after remove avoids ConcurrentModificationException, and
                    // only the first matching file is dropped.
                    mFilesListToRestore.remove(file);
                    mLog.Log(
                            "DownloadActivity ::onCancelChangeSmsApp:: GCloud is not the Default SMS app, Deleting the SMS from Restore");
                    break;
                }
            }
            startReviving();
        } else {
            RestoreExportedDataDialog.newInstance(mContext).setCallBack(this).show();
        }
    }

    /**
     * -1 is Activity.RESULT_OK and 0 is RESULT_CANCELED. A cancel still counts as success when the
     * named package is already the default. Any other code returns without starting a restore.
     */
    public void onActivityResult(int resultCode) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String defaultApp = Telephony.Sms.getDefaultSmsPackage(mContext);
                boolean isGenie9 = (defaultApp != null && defaultApp.equals("com.aos.aosboxpro") && resultCode == 0);
                if (resultCode == -1 || isGenie9) {
                    mLog.Log("DownloadActivity ::onActivityResult:: GCloud is now Default SMS app");
                } else if (resultCode == 0) {
                    for (FileInfo file : mFilesListToRestore) {
                        if (file.getFileName().toLowerCase().contains("messages") || file.getFileName()
                                                                                         .toLowerCase()
                                                                                         .contains("jsonmessages")) {
                            // Removal inside the for-each is followed at once by break, so the
                            // iterator is never advanced after the change.
                            mFilesListToRestore.remove(file);
                            mLog.Log(
                                    "DownloadActivity ::onActivityResult:: GCloud is not the Default SMS app, Deleting the SMS from Restore");
                            break;
                        }
                    }
                } else {
                    return;
                }
                startReviving();
            }
        }).start();
    }

    /**
     * Runs on mHandler's looper after 300 ms. It writes the restore list to the database before
     * launching DownloadActivity, then releases the running guard.
     */
    private void startReviving() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mProgressDialog = MaterialDialog.getProgressDialog(mActivity, R.string.nowReviving).setCancelable(false);
                mDataStorage.vWriteRestoreList(mFilesListToRestore);
                DownloadActivity.start(mContext, DeviceInfoUtil.getMainDeviceId(mContext), true, null);
                revivingInstanceIsRunning = false;
            }
        }, 300);
    }

    /**
     * Ends a pass without restoring. Clearing "UserSignedIn" stops later startIfNeed calls from
     * reviving again; pending migration starts here.
     */
    private void finishReviving() {
        mSharedPreferences.setPreferences("UserSignedIn", false);
        if (mIsStartMigration) {
            MigrationServices.start(mContext, true);
        }
        revivingInstanceIsRunning = false;
    }
}
