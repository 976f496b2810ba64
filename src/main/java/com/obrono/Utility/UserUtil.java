/*
 * Keeps the signed-in user's credentials in static fields backed by shared preferences, builds the
 * signed UserInfo objects that identify user and device, and handles logout. getGuid and
 * getPassword hold non-empty values in memory until logout clears the fields. From an Activity,
 * logout wipes app data and returns to the home screen. From any other context it clears the login
 * keys and sends a force-logout broadcast.
 */
package com.obrono.Utility;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.obrono.Managers.G9NotificationManager;
import com.obrono.gcloudbackup.BaseActivity;
import com.obrono.gcloudbackup.HomeActivity;
import com.lantemex.UserInfo;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

/**
 * The class {@code UserUtil} is a class that gives access to user
 * properties
 *
 */
public class UserUtil {

    private static String sPassword;
    private static String sEmail;
    private static String sGUID;
    private static String sAccountEmail;

    /**
     * The preference is read on every call, and the result is also stored in sEmail.
     */
    public static String getEmail(Context context) {
        return sEmail = G9SharedPreferences.getInstance(context).getPreferences("userName", "");
    }

    /**
     * Once non-empty, the value stays in memory until logout resets it. Clearing the
     * preferences alone does not reset it, and an empty value is re-read on every call.
     */
    public static String getPassword(Context context) {
        if (GSUtilities.isNullOrEmpty(sPassword)) {
            sPassword = G9SharedPreferences.getInstance(context).getPreferences("password", "");
        }
        return sPassword;
    }

    public static String getGuid(Context context){
        if(GSUtilities.isNullOrEmpty(sGUID)){
            sGUID = G9SharedPreferences.getInstance(context).getPreferences("guid", "");
        }
        return sGUID;
    }

    public static UserInfo getUserInfoCurrentDevice(Context context) {
        String currentDeviceId = DeviceInfoUtil.getCurrentDeviceId(context);
        return getUserInfo(context, currentDeviceId);
    }

    /**
     * Each call takes a fresh timestamp and signs the GUID, password and that timestamp, so two
     * calls give different signatures. A null GUID is sent as an empty string.
     */
    public static UserInfo getUserInfo(Context context, String deviceGUID) {

        String strTimeStamp = String.valueOf(GSUtilities.sGetCurrentTimeStamp());

        String userGUID = getGuid(context) == null ? "" : getGuid(context);

        String signature =  GSUtilities.sGetUserPassword(userGUID, getPassword(context), strTimeStamp);

        return new UserInfo(userGUID, signature, deviceGUID, strTimeStamp);
    }

    public static UserInfo getUserInfo(Context context) {
        String mainDeviceId = DeviceInfoUtil.getMainDeviceId(context);
        return getUserInfo(context, mainDeviceId);
    }

    /**
     * A found address is cached for the process. When no account qualifies or the query throws,
     * the result is null and accounts are queried again next time. The first account whose type
     * equals com.google, ignoring case, and whose name passes the email check is taken.
     */
    public static String getAccountEmail(Context context) {
        if (sAccountEmail != null) return sAccountEmail;
        try {
            AccountManager accountManager = AccountManager.get(context);
            Account account[] = accountManager.getAccounts();
            for (Account anAccount : account) {
                if (anAccount.type.equalsIgnoreCase("com.google")) {
                    if (GSUtilities.bIsValidEmail(anAccount.name)) {
                        sAccountEmail = anAccount.name;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sAccountEmail;
    }

    public static void logout(final Context context) {
        // A non-Activity context takes the lighter path: login keys are cleared and a broadcast is
        // sent, with no file deletion or screen change.
        if(!(context instanceof Activity)){
            sendLogoutBroadcast(context);
            return;
        }

        // Cleanup runs on the calling thread; only then is the home screen started on the UI
        // thread.
        cleanUpEverything(context);
        ((Activity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                HomeActivity.start(context,false);
                if(context instanceof BaseActivity)
                    ((BaseActivity)context).finishDashBoard();
            }
        });
    }

    private static void sendLogoutBroadcast(Context context) {
        G9SharedPreferences pref = G9SharedPreferences.getInstance(context);
        pref.removePref("guid");
        sGUID = null;
        sPassword = null;
        pref.removePref("userName");
        pref.removePref("phone_number");
        // The removals and the force-sign-out flag are committed before the broadcast is sent.
        SharedPrefUtil.setForceSignOut(context,true);
        pref.commit(true);

        ScheduleTimeUtil.cancelAllAlarms(context);

        Intent logout = new Intent("com.aos.aosboxpro.force_logout_broadcast_action");
        context.sendBroadcast(logout);
    }

    /**
     * Background work and alarms are stopped first. Database connections are closed before the
     * databases directory is deleted. Each directory is deleted in its own try block, so one
     * failure does not stop the rest.
     */
    public static void cleanUpEverything(Context context) {
        BackupServiceUtil.stopTimelineService(context);
        InstantBackupManager instantBackupManager = new InstantBackupManager(context.getApplicationContext());
        instantBackupManager.closePhotoesObserver();
        ScheduleTimeUtil.cancelAllAlarms(context);
        G9NotificationManager.skipPasscodeCheck = false;
        G9SharedPreferences.getInstance(context).clearAllSharedPreference();
        sPassword = null;
        sGUID = null;
        DataBaseHandler.forceCloseDBConnections();

        File filesDir = context.getFilesDir();
        File cacheDir = context.getCacheDir();
        File databases = new File("/data/data/com.aos.aosboxpro/databases");
        File preferences = new File("/data/data/com.aos.aosboxpro/shared_prefs");
        // The parent of the image loader's cache directory is deleted, not only that directory.
        File imageLoader = StorageUtils.getIndividualCacheDirectory(context, "").getParentFile();
        File fileAndFolder = new File(StorageUtil.getGCloudFolder());

        File[] allContent = {filesDir, cacheDir, databases, preferences, imageLoader, fileAndFolder};

        for (File file : allContent) {
            try {
                org.apache.commons.io.FileUtils.deleteDirectory(file);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        DeviceInfoUtil.resetALL();
    }
}
