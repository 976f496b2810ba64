/*
 * Static accessors that read and write named settings through the G9SharedPreferences instance
 * fetched on each call: backup state flags, per-category backup choices, item counts, stored
 * tokens and messages. Nothing is cached in this class, so each call goes to the store. Each
 * setter and getter pair must use the same key string. Every getter passes a fallback that is
 * returned when the key has never been written.
 */
package com.obrono.Utility;

import android.content.Context;

import com.obrono.Entity.BackupStatus;

public class SharedPrefUtil {

    /**
     * Public key strings let other code read or write the same entries directly. Renaming one
     * means values saved under the old string are no longer read by these methods.
     */
    public static final String MessagesCountKey = "MessagesCount";
    public static final String BrowserCountKey = "BrowserCount";
    public static final String ContactsCountKey = "ContactsCount";
    public static final String CallLogCountKey = "CallLogCount";
    public static final String CalendarsCountKey = "CalendarsCount";
    public static final String USER_STOP = "UserStop";
    public static final String SHOW_TUTORIAL = "show_tutorial";
    public static final String BACKUP_RUNNING = "backup_Running";
    public static final String AOS_Error_Message = "AOS_Error_Message";
    public static final String FCM_TOKEN = "fcmToken";
    public static final String ForcedSignout = "ForcedSignout";
    public static final String SCANNING_FILES = "scanning_files";


    /**
     * Falls back to the LastBackup value, which itself falls back to 0. With LastBackupComplete
     * unset and LastBackup = 500 the result is 500; with neither set it is 0. The fallback is read
     * even when LastBackupComplete exists.
     */
    public static long getLastBackComplete(Context context) {
        G9SharedPreferences mSharedPref = G9SharedPreferences.getInstance(context);
        long DefaultDate = getLastBack(context);
        return mSharedPref.getPreferences("LastBackupComplete", DefaultDate);
    }

    public static long getLastBack(Context context) {
        G9SharedPreferences mSharedPref = G9SharedPreferences.getInstance(context);
        return mSharedPref.getPreferences("LastBackup", 0L);
    }

    /**
     * Capacity is stored as a string and parsed here. An unset key gives "0" and so 0.0, while a
     * stored value that is not a number makes Double.parseDouble throw NumberFormatException.
     */
    public static double getTotalStorage(Context context) {
        G9SharedPreferences mSharedPref = G9SharedPreferences.getInstance(context);
        String totalS = mSharedPref.getPreferences("Capacity", "0");
        return Double.parseDouble(totalS);
    }

    /**
     * Parsed the same way as getTotalStorage, from the UserUsedSpace key. Unset gives 0.0.
     */
    public static double getUsedSpace(Context context) {
        G9SharedPreferences mSharedPref = G9SharedPreferences.getInstance(context);
        String totalS = mSharedPref.getPreferences("UserUsedSpace", "0");
        return Double.parseDouble(totalS);
    }

    //region Backup Status

    public static boolean isBackupStop(Context context) {
        // USER_STOP reads false until setBackupStop has written it.
        return G9SharedPreferences.getInstance(context).getPreferences(USER_STOP, false);
    }

    public static void setBackupStop(Context context, boolean isStop) {
        G9SharedPreferences.getInstance(context).setPreferences(USER_STOP, isStop);
    }

    /**
     * Only records the flag. It keeps the last written value until set again, and nothing in this
     * class resets it.
     */
    public static void setBackupRunning(Context context, boolean isRunning) {
        G9SharedPreferences.getInstance(context).setPreferences(BACKUP_RUNNING, isRunning);
    }

    public static boolean isBackupRunning(Context context) {
        return G9SharedPreferences.getInstance(context).getPreferences(BACKUP_RUNNING, false);
    }

    public static void setScanningFiles(Context context, boolean isBackupRunning) {
        // Stores the passed value under SCANNING_FILES.
        G9SharedPreferences.getInstance(context).setPreferences(SCANNING_FILES, isBackupRunning);
    }

    public static boolean isScanningFiles(Context context) {
        return G9SharedPreferences.getInstance(context).getPreferences(SCANNING_FILES, false);
    }

    public static void setQuotaExceeded(Context context, boolean isExceeded) {
        G9SharedPreferences.getInstance(context).setPreferences("QuotaExceeded", isExceeded);
    }

    public static boolean isQuotaExceeded(Context context) {
        return G9SharedPreferences.getInstance(context).getPreferences("QuotaExceeded", false);
    }

    public static void setStartTimelineScanner(Context context, boolean bool) {
        G9SharedPreferences.getInstance(context).setPreferences("start_timeline_scanner", bool);
    }

    public static boolean isStartTimelineScanner(Context context) {
        return G9SharedPreferences.getInstance(context).getPreferences("start_timeline_scanner", false);
    }

    /**
     * Stores a raw int that getBackupStatus treats as a BackupStatus ordinal. Callers should pass
     * ordinal() values, and reordering that enum changes what stored numbers mean.
     */
    public static void setBackupStatus(Context context, int i) {
        G9SharedPreferences.getInstance(context).setPreferences("BACKUP_STATUS", i);

    }

    public static int getBackupStatus(Context context) {
        // When never set, reports the ordinal of FULLY_PROTECTED.
        return G9SharedPreferences.getInstance(context).getPreferences("BACKUP_STATUS", BackupStatus.FULLY_PROTECTED.ordinal());
    }
    //endregion

    //region Backup/restore preference

    public static void setBackupPhoto(Context context, boolean isBackup) {
        // Every category choice in this region defaults to false, so a category counts as
        // unselected until its setter has stored true.
        G9SharedPreferences.getInstance(context).setPreferences("backup_Photo", isBackup);
    }

    public static boolean isBackupPhoto(Context context) {
        return G9SharedPreferences.getInstance(context).getPreferences("backup_Photo", false);
    }

    public static void setBackupMusic(Context context, boolean isBackup) {
        G9SharedPreferences.getInstance(context).setPreferences("backup_Music", isBackup);
    }

    public static boolean isBackupMusic(Context context) {
        return G9SharedPreferences.getInstance(context).getPreferences("backup_Music", false);
    }

    public static void setBackupVideo(Context context, boolean isBackup) {
        G9SharedPreferences.getInstance(context).setPreferences("backup_Movie", isBackup);
    }

    public static boolean isBackupVideo(Context context) {
        return G9SharedPreferences.getInstance(context).getPreferences("backup_Movie", false);
    }

    public static void setBackupDocuments(Context context, boolean isBackup) {
        G9SharedPreferences.getInstance(context).setPreferences("backup_Documents", isBackup);
    }

    public static boolean isBackupDocuments(Context context) {
        return G9SharedPreferences.getInstance(context).getPreferences("backup_Documents", false);
    }


    public static void setBackupAllPhoto(Context context, boolean isBackup) {
        // Kept under its own key, independent of backup_Photo and backup_CameraPhoto. Setting one
        // does not change the others.
        G9SharedPreferences.getInstance(context).setPreferences("backup_AllPhoto", isBackup);
    }

    public static boolean isBackupAllPhoto(Context context) {
        return G9SharedPreferences.getInstance(context).getPreferences("backup_AllPhoto", false);
    }


    public static void setBackupPhotoCamera(Context context, boolean isBackup) {
        G9SharedPreferences.getInstance(context).setPreferences("backup_CameraPhoto", isBackup);
    }

    public static boolean isBackupPhotoCamera(Context context) {
        return G9SharedPreferences.getInstance(context).getPreferences("backup_CameraPhoto", false);
    }

    public static void setBackupAllVideo(Context context, boolean isBackup) {
        G9SharedPreferences.getInstance(context).setPreferences("backup_AllMovie", isBackup);
    }

    public static boolean isBackupAllVideo(Context context) {
        return G9SharedPreferences.getInstance(context).getPreferences("backup_AllMovie", false);
    }

    public static void setBackupVideoCamera(Context context, boolean isBackup) {
        G9SharedPreferences.getInstance(context).setPreferences("backup_CameraMovie", isBackup);
    }

    public static boolean isBackupVideoCamera(Context context) {
        return G9SharedPreferences.getInstance(context).getPreferences("backup_CameraMovie", false);
    }

    public static void setBackupContacts(Context context, boolean isBackup) {
        // Key strings do not always match method names: contacts use backup_AddressBook, videos
        // backup_Movie and calls backup_CallLog. Search stored data by key.
        G9SharedPreferences.getInstance(context).setPreferences("backup_AddressBook", isBackup);
    }

    public static boolean isBackupContacts(Context context) {
        return G9SharedPreferences.getInstance(context).getPreferences("backup_AddressBook", false);
    }

    public static void setBackupSms(Context context, boolean isBackup) {
        G9SharedPreferences.getInstance(context).setPreferences("backup_SMS", isBackup);
    }

    public static boolean isBackupSms(Context context) {
        return G9SharedPreferences.getInstance(context).getPreferences("backup_SMS", false);
    }

    public static void setBackupCalls(Context context, boolean isBackup) {
        G9SharedPreferences.getInstance(context).setPreferences("backup_CallLog", isBackup);
    }

    public static boolean isBackupCalls(Context context) {
        return G9SharedPreferences.getInstance(context).getPreferences("backup_CallLog", false);
    }

    public static void setBackupCalendars(Context context, boolean isBackup) {
        G9SharedPreferences.getInstance(context).setPreferences("backup_Calendars", isBackup);
    }

    public static boolean isBackupCalendars(Context context) {
        return G9SharedPreferences.getInstance(context).getPreferences("backup_Calendars", false);
    }

    public static void setBackupSettings(Context context, boolean isBackup) {
        G9SharedPreferences.getInstance(context).setPreferences("backup_Settings", isBackup);
    }

    public static boolean isBackupSettings(Context context) {
        return G9SharedPreferences.getInstance(context).getPreferences("backup_Settings", false);
    }

    public static void setBackupBookmark(Context context, boolean isBackup) {
        G9SharedPreferences.getInstance(context).setPreferences("backup_Bookmark", isBackup);
    }

    public static boolean isBackupBookmark(Context context) {
        // On the AOS flavor this returns false whatever was stored, and the short-circuit skips
        // reading the preference. The stored value itself is kept as written.
        return !GSUtilities.isAOSFlavor() && G9SharedPreferences.getInstance(context).getPreferences("backup_Bookmark", false);
    }
    //endregion

    public static boolean isReadContactPermissionGranted(Context context) {
        // The permission getters only read these keys; this class has no setters for them. Each
        // reads false until true has been stored.
        return G9SharedPreferences.getInstance(context).getPreferences("isReadContactsPermissionGranted", false);
    }

    public static boolean isReadSMSPermissionGranted(Context context) {
        return G9SharedPreferences.getInstance(context).getPreferences("isReadSMSPermissionGranted", false);
    }

    public static boolean isReadCallLogPermissionGranted(Context context) {
        return G9SharedPreferences.getInstance(context).getPreferences("isReadCallLogPermissionGranted", false);
    }

    public static void setBackupSmartApps(Context context, boolean isBackup) {
        G9SharedPreferences.getInstance(context).setPreferences("backup_SmartApps", isBackup);
    }

    public static boolean isBackupSmartApps(Context context) {
        return G9SharedPreferences.getInstance(context).getPreferences("backup_SmartApps", false);
    }

    public static void setLastValidLocation(Context context, String location) {
        G9SharedPreferences.getInstance(context).setPreferences("LastValidLocation", location);
    }

    public static String getLastValidLocation(Context context) {
        // Returns an empty string when no location has been saved.
        return G9SharedPreferences.getInstance(context).getPreferences("LastValidLocation", "");
    }


    public static void setContactsCount(Context context, int count) {
        // Counts default to 0 when unset. The getter returns whatever int was last stored, with no
        // range check.
        G9SharedPreferences.getInstance(context).setPreferences(ContactsCountKey, count);
    }

    public static int getContactsCount(Context context) {
        return G9SharedPreferences.getInstance(context).getPreferences(ContactsCountKey, 0);
    }

    public static void setMessagesCount(Context context, int count) {
        G9SharedPreferences.getInstance(context).setPreferences(MessagesCountKey, count);
    }

    public static int getMessagesCount(Context context) {
        return G9SharedPreferences.getInstance(context).getPreferences(MessagesCountKey, 0);
    }

    public static void setCallLogsCount(Context context, int count) {
        G9SharedPreferences.getInstance(context).setPreferences(CallLogCountKey, count);
    }

    public static int getCallLogsCount(Context context) {
        return G9SharedPreferences.getInstance(context).getPreferences(CallLogCountKey, 0);
    }

    public static void setBrowserCount(Context context, int count) {
        G9SharedPreferences.getInstance(context).setPreferences(BrowserCountKey, count);
    }

    public static int getBrowserCount(Context context) {
        // Unlike the other counts, this falls back to 1000 rather than 0 when never set.
        return G9SharedPreferences.getInstance(context).getPreferences(BrowserCountKey, 1000);
    }

    public static void setCalendarsCount(Context context, int count) {
        G9SharedPreferences.getInstance(context).setPreferences(CalendarsCountKey, count);
    }

    public static int getCalendarsCount(Context context) {
        return G9SharedPreferences.getInstance(context).getPreferences(CalendarsCountKey, 0);
    }

    public static boolean isActivated(Context context) {
        G9SharedPreferences mSharedPref = G9SharedPreferences.getInstance(context);
        // STORE_FLAGS is a bitmask. Activation holds when every bit of STORE_APPS_BAKUP is set in
        // it, or when the isAppsBackupAcivated flag is true. Example: with STORE_FLAGS unset (0)
        // and a non-zero mask, the AND gives 0 and the mask test fails, so the result equals the
        // stored flag.
        long services = mSharedPref.getPreferences("STORE_FLAGS", 0L);
        if ((services & G9Constant.STORE_APPS_BAKUP.longValue()) != G9Constant.STORE_APPS_BAKUP.longValue()
                && !mSharedPref.getPreferences("isAppsBackupAcivated", false))
            return false;
        return true;
    }

    public static boolean isSameDevice(Context context) {
        // Read-only here; false when unset.
        return G9SharedPreferences.getInstance(context).getPreferences("is_same_device", false);
    }

    public static void setForceSignOut(Context context, boolean isForced) {
        // The forced sign-out flag stays at its last written value until written again.
        G9SharedPreferences.getInstance(context).setPreferences(ForcedSignout, isForced);
    }

    public static boolean isForceSignOut(Context context) {
        return G9SharedPreferences.getInstance(context).getPreferences(ForcedSignout, false);
    }

    public static void setShowTutorial(Context context, boolean showTutorial) {
        G9SharedPreferences.getInstance(context).setPreferences(SHOW_TUTORIAL, showTutorial);
    }

    public static boolean isShowTutorial(Context context) {
        return G9SharedPreferences.getInstance(context).getPreferences(SHOW_TUTORIAL, false);
    }

    public static void setFCMToken(Context context, String token) {
        // Kept as a plain string; getFCMToken returns an empty string when none has been stored.
        G9SharedPreferences.getInstance(context).setPreferences(FCM_TOKEN, token);
    }

    public static String getFCMToken(Context context) {
        return G9SharedPreferences.getInstance(context).getPreferences(FCM_TOKEN, "");
    }

    public static void setAOSLicenseError(Context context, String str) {
        // An empty string is read back when no message was saved.
        G9SharedPreferences.getInstance(context).setPreferences(AOS_Error_Message, str);
    }

    public static String getAOSLicenseError(Context context) {
        return G9SharedPreferences.getInstance(context).getPreferences(AOS_Error_Message, "");
    }
}
