/*
 * Lists the backup states, each paired with a string resource and a drawable resource that give
 * the text and icon shown for it. Several states share a pair; the first three, for example, all
 * show the same scanning text and upload animation, so these values cannot tell those states
 * apart.
 */
package com.obrono.Entity;

import com.aos.aosboxpro.R;

public enum BackupStatus
{
    BACKUP_STARTED(R.string.status_ScanningFile, R.drawable.upload_gif),
    SCANNER_STARTED(R.string.status_ScanningFile, R.drawable.upload_gif),
    SCANNING(R.string.status_ScanningFile, R.drawable.upload_gif),
    PREPARING_UPLOAD(R.string.status_PreparingFile, R.drawable.upload_gif),
    UPLOADING(R.string.nowUploading, R.drawable.uploading_gif),
    UPLOADING_FILE_COMPLETED(R.string.nowUploading, R.drawable.uploading_gif),
    STOP(R.string.nowStopped, R.drawable.now_schedule_icon),
    WAITING_FOR_WIFI_CONNECTION(R.string.nowNoConnection, R.drawable.now_wifi_icon),
    PLUG_CHARGER(R.string.status_BackupOnlyWhenPluggedIn, R.drawable.now_charge_icon),
    LOW_BATTERY(R.string.nowNoBattery, R.drawable.now_charge_icon),
    STORAGE_FULL(R.string.nowNoStorage, R.drawable.now_storage_full_icon),
    SCHEDULE_DISABLED(R.string.nowAutoBackupOf, R.drawable.now_storage_full_icon),
    NEXT_BACKUP_RUN(R.string.status_NextBackupRun, R.drawable.now_protected_circle_icon),
    FULLY_PROTECTED(R.string.notification_UploadCompleted, R.drawable.now_protected_circle_icon),
    WAITING_FOR_NEXT_SCHEDULE(R.string.nowWaitForNextSchedule, R.drawable.now_schedule_icon),
    ACCOUNT_EXPIRED(R.string.nowAccountExpired, R.drawable.now_storage_full_icon),
    BACKUP_FOLDER_ERROR(R.string.status_SelectBackupFolder, R.drawable.now_storage_full_icon),
    MEDIA_NOT_MOUNTED(R.string.status_SdCardNotMounted, R.drawable.now_storage_full_icon),
    BACKUP_FINISH_COMPLETE(R.string.finalizing, R.drawable.now_protected_circle_icon),
    BACKUP_FINISH(R.string.notification_UploadCompleted, R.drawable.now_protected_circle_icon),
    PERMISSION_DENIED(R.string.permissions_denied, R.drawable.now_storage_full_icon),
    /**
     * These last three use the no-argument constructor, so getResText and getResImg return 0 for
     * them, and 0 is never a valid Android resource id.
     */
    FORCED_SIGN_OUT,
    SCANNER_FINISHED,
    NO_BACKUP_CHANGE

    ;
    private int resText;
    private int resImg;
    BackupStatus(int resText, int resImg) {
        this.resText = resText;
        this.resImg = resImg;
    }
    /**
     * Chains to the two-argument constructor with both resources set to 0.
     */
    BackupStatus() {
        this(0, 0);
    }

    public int getResImg() {
        return resImg;
    }

    public int getResText() {
        return resText;
    }
}
