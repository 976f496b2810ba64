/*
 * Starts and stops instant-backup monitoring, which is a background service plus one content
 * observer on the external image and video stores. The MediaObserver is held statically, so every
 * manager instance registers and unregisters the same object. The isMediaObserverDisabled flag
 * gates both start paths. When it is set, initiating tears everything down through
 * closePhotoesObserver instead, and that also resets the stored last image and video IDs.
 */
package com.obrono.Utility;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.Date;

public class InstantBackupManager {
    /**
     * Created by the first constructor call and never replaced, so it stays bound to that first
     * caller's Context.
     */
    private static MediaObserver instUploadMedaiObserver;
    boolean isMediaObserverDisabled;
    private Context mContext;
    private DataStorage oDataStorage;

    public InstantBackupManager(Context mContext) {
        this.mContext = mContext;
        oDataStorage = new DataStorage(this.mContext);
        // Set true on every construction, so initiating on a fresh instance closes monitoring
        // until something in the package clears this package-private flag.
        isMediaObserverDisabled = true;
        if (instUploadMedaiObserver == null)
            instUploadMedaiObserver = new MediaObserver(this.mContext);
    }

    public void vInitiatePhotoesObserver(boolean bStartUndetected) {
        if (isMediaObserverDisabled) {
            closePhotoesObserver();
            return;
        }

        try {
            Log.d("INSTANT", "MediaObserver ...  try to start  InstantBackupService service ");

            // The service is found by its nested class name and is started only when it is not
            // already running, so an existing run's recorded start time is kept.
            if (!GSUtilities.bIsServiceRunning(mContext, "com.obrono.Utility.MediaObserver$InstantBackupService")) {
                // Milliseconds are divided down to whole seconds, so 5999 ms is stored as 5.
                oDataStorage.vWriteInstantServiceStartTime(new Date().getTime() / 1000L);
                Intent oIntent = new Intent(mContext, MediaObserver.InstantBackupService.class);
                oIntent.putExtra(MediaObserver.InstantBackupService.EXTRA_START_UNDETECTED, bStartUndetected);
                mContext.startService(oIntent);
            }
            Log.d("INSTANT", "PhotosObserver ...  Success to start  InstantBackupService service ");
        } catch (Exception ex) {
            Log.d("INSTANT", "PhotosObserver ...  failed  to start  InstantBackupService service  .. ex: " + ex.getMessage());
        }
    }

    public void vStartPhotoesObserver() {
        if (isMediaObserverDisabled)
            return;

        try {
            // Unregistering first stops repeated calls from leaving the observer registered twice,
            // and any failure here is only logged.
            mContext.getContentResolver().unregisterContentObserver(instUploadMedaiObserver);
            Log.d("INSTANT", "unregistered content observer");
        } catch (Exception ex) {
            Log.d("INSTANT", "unregistered content observer Excpetion ... " + ex.getMessage());
        }


        // With false, notifications come only for this exact URI or its ancestors, not for
        // descendant item URIs.
        mContext.getContentResolver().registerContentObserver(android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI, false, instUploadMedaiObserver);
        mContext.getContentResolver().registerContentObserver(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, false, instUploadMedaiObserver);
        Log.d("INSTANT", "registered content observer");
    }

    public void closePhotoesObserver() {
        try {
            // Stored IDs are reset before unregistering, so they are cleared even if a later step
            // throws.
            oDataStorage.vWriteLastImageCapturedID(0L);
            oDataStorage.vWriteLastVideoCapturedID(0L);
            mContext.getContentResolver().unregisterContentObserver(instUploadMedaiObserver);
            Log.d("INSTANT", "unregistered content observer");

            Intent oIntent = new Intent(mContext, MediaObserver.InstantBackupService.class);
            // stopService returns true only if the service was running.
            if (mContext.stopService(oIntent))
                Log.d("INSTANT", "strop InstantBackupService");

        } catch (Exception ex) {
            Log.d("INSTANT", "closePhotoesObserver ... Ex.message " + ex.getMessage());
            ex.printStackTrace();
        }
    }
}
