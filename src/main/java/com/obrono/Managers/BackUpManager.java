package com.obrono.Managers;

import android.content.Context;

import com.aos.aosboxpro.R;
import com.obrono.Entity.BackupStatus;
import com.obrono.GService.UiBroadcastReceiver;
import com.obrono.UI.Dialog.MaterialDialog;
import com.obrono.Utility.BackupServiceUtil;
import com.obrono.Utility.BackupSettingUtil;
import com.obrono.Utility.DataStorage;
import com.obrono.Utility.Enumeration;
import com.obrono.Utility.G9Log;
import com.obrono.Utility.G9SharedPreferences;
import com.obrono.Utility.GSUtilities;
import com.obrono.Utility.SharedPrefUtil;
import com.obrono.gcloudbackup.BaseActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Toggles backup from the UI. It stops a running backup, or starts one after the connection and
 * battery checks.
 */
public class BackUpManager {
    private static List<Enumeration.FolderType> sFolderTypeScanner;

    private G9Log mG9Log;
    private BaseActivity mContext;


    public BackUpManager(BaseActivity context) {
        this.mContext = context;

        mG9Log = new G9Log();
        mG9Log.prepareLogSession(this.getClass());
    }

    public void manage() {
        mG9Log.Log("BackUpManager:: manage ::Start");
        if (BackupServiceUtil.isBackupRunning(mContext)) {
            mG9Log.Log("BackUpManager:: manage ::Backup service is running.");
            stopBackup();
        } else if (validateUserSelection()) {
            mG9Log.Log("BackUpManager:: manage ::Backup service isn't running.");
            Enumeration.Connection whichNet = GSUtilities.IsWiFiConnection(mContext);
            // Below 30 percent, the user is asked to confirm unless the device is charging.
            boolean bCheckIfBatteryBelow30 = GSUtilities.getBatteryLevel(mContext) < 30;
            GSUtilities.checkChargingState(mContext);

            // On mobile data the confirmation dialog is shown even with a low battery. The battery
            // check applies only on WiFi or with no connection.
            if (whichNet != Enumeration.Connection.WiFi && whichNet != Enumeration.Connection.NotConnected) {
                goCheckIf3GisRuning();

            } else {
                if(bCheckIfBatteryBelow30 && !BackupSettingUtil.isCharging(mContext)) {
                    showBatteryLevelLowDialog();
                } else {
                    startBackup();
                }
            }
        } else {
            // Reached when no data type is selected. validateUserSelection has already cleared the
            // stop flag.
            UiBroadcastReceiver.vFillIntentData(mContext,
                    BackupStatus.BACKUP_FOLDER_ERROR);
        }
    }

    /**
     * OK starts the backup and Cancel only dismisses, so the choice is not stored and the dialog
     * appears on every start over mobile data.
     */
    private void goCheckIf3GisRuning() {

        final MaterialDialog materialDialog = MaterialDialog.newInstance(mContext)
                .setTitle(R.string.Upload_On_3G_Dialog_Title)
                .setMessage(R.string.Upload_On_3G_Dialog_MSG);

        materialDialog.setPositiveAction(R.string.general_OK)
                .setNegativeAction(R.string.general_Cancel).build().setCallBack(new MaterialDialog.MaterialDialogCallBack() {
            @Override
            public void onPositiveActionClicked() {
                startBackup();
            }

            @Override
            public void onNegativeActionClicked() {
                materialDialog.dismiss();

            }
        }).show();
    }

    /**
     * Same title as the mobile data dialog, with the low battery message.
     */
    private void showBatteryLevelLowDialog() {
        final MaterialDialog materialDialog = MaterialDialog.newInstance(mContext)
                .setTitle(R.string.Upload_On_3G_Dialog_Title)
                .setMessage(R.string.battery_level_less_30);

        materialDialog.setPositiveAction(R.string.general_OK)
                .setNegativeAction(R.string.general_Cancel).build().setCallBack(new MaterialDialog.MaterialDialogCallBack() {
            @Override
            public void onPositiveActionClicked() {
                startBackup();
            }

            @Override
            public void onNegativeActionClicked() {
                materialDialog.dismiss();
            }
        }).show();
    }

    private void startBackup() {
        BackupServiceUtil.startTimelineService(mContext, true);
    }

    private void stopBackup() {

        mG9Log.Log("BackUpManager:: stopBackup :: TIMELINE_SERVICE is running = true");

        BackupServiceUtil.stopTimelineService(mContext);

        // Mark backup as stopped
        SharedPrefUtil.setBackupStop(mContext, true);

        // set next run time
        G9SharedPreferences.getInstance(mContext).setPreferences(
                "Status",
                mContext.getString(R.string.status_NextBackupRun)+ GSUtilities.sGetScheduleRunningTime(mContext));

        // clear current file name
        G9SharedPreferences.getInstance(mContext).setPreferences(
                "CurrentFile",
                "");

        // Clear backup notification
        mContext.oNotificationManager.clearNotification();

    }

    /**
     * True when at least one data type is selected. Otherwise the stop flag is cleared.
     */
    private boolean validateUserSelection() {
        if (!getFolderTypeSelected(mContext).isEmpty()) {
            return true;
        }
        SharedPrefUtil.setBackupStop(mContext, false);
        return false;
    }

    public static boolean isFolderTypeSelected(Context context, Enumeration.FolderType folderType) {
        return getFolderTypeSelected(context).contains(folderType);
    }


    /**
     * Cached statically and rebuilt only when null or empty. A non-empty list keeps its old
     * contents after a settings change until setFolderTypeScanner is called.
     */
    public static List<Enumeration.FolderType> getFolderTypeSelected(Context context) {
        if (sFolderTypeScanner == null || sFolderTypeScanner.isEmpty()) {
            setFolderTypeScanner(context);
        }

        return sFolderTypeScanner;
    }

    /**
     * Replaces the shared list. The order of entries follows the checks below.
     */
    public static void setFolderTypeScanner(Context context) {
        sFolderTypeScanner = new ArrayList<>();

        // Check if contacts try to backup
        if (SharedPrefUtil.isBackupContacts(context)) {
            sFolderTypeScanner.add(Enumeration.FolderType.Contacts);
        }
        // Check if calllog try to backup
        if (SharedPrefUtil.isBackupCalls(context)) {
            sFolderTypeScanner.add(Enumeration.FolderType.CallLog);
        }
        // Check if sms try to backup
        if (SharedPrefUtil.isBackupSms(context)) {
            sFolderTypeScanner.add(Enumeration.FolderType.SMS);
        }
        // Check if photos try to backup
        if (SharedPrefUtil.isBackupPhoto(context)) {
            sFolderTypeScanner.add(Enumeration.FolderType.Photos);
        }
        // Check if calendars try to backup
        if (SharedPrefUtil.isBackupCalendars(context)) {
            sFolderTypeScanner.add(Enumeration.FolderType.Calendars);
        }
        // Check if Music try to backup
        if (SharedPrefUtil.isBackupMusic(context)) {
            sFolderTypeScanner.add(Enumeration.FolderType.Music);
        }
        // Check if Videos try to backup
        if (SharedPrefUtil.isBackupVideo(context)) {
            sFolderTypeScanner.add(Enumeration.FolderType.Video);
        }
        // Check if Documents try to backup
        if (SharedPrefUtil.isBackupDocuments(context)) {
            sFolderTypeScanner.add(Enumeration.FolderType.Documents);
        }
        // Check if Bookmark try to backup
        if (SharedPrefUtil.isBackupBookmark(context)) {
            sFolderTypeScanner.add(Enumeration.FolderType.BookMark);
        }
        // Check if Settings try to backup
        if (SharedPrefUtil.isBackupSettings(context)) {
            sFolderTypeScanner.add(Enumeration.FolderType.Settings);
        }
        // Check if SmartApps try to backup
        if (SharedPrefUtil.isBackupSmartApps(context)) {
            sFolderTypeScanner.add(Enumeration.FolderType.SmartApps);
        }
        // Check if Apps try to backup
        if (isBackupApps(context)) {
            sFolderTypeScanner.add(Enumeration.FolderType.Apps);
        }
    }

    /**
     * Apps counts as selected only when activated and at least one checked app still has a
     * /data/data folder. This is the same test the apps scanner uses.
     */
    private static boolean isBackupApps(Context context) {
        // Check whether backup apps is selected by user or not
        if (SharedPrefUtil.isActivated(context)) {
            DataStorage dataStorage = new DataStorage(context);
            // read check apps from file
            HashMap<String, String> mAppsLocation = dataStorage.readCheckedApps();
            Object[] objlist = mAppsLocation.keySet().toArray();
            // checks if selected app still installed
            for (Object anApplistSelected : objlist) {
                File fPackageInfo = new File("/data/data/" + anApplistSelected);
                if (fPackageInfo.exists()) {
                    return true;
                }
            }
        }

        return false;
    }
}
