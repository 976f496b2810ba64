/*
 * Reacts to broadcasts whose data string is absent or contains this app's package name by doing
 * one-off upgrade work on a new background thread. In fixed order, it makes sure a GUID and device
 * ID exist and starts migration if needed, cancels scheduled alarms, starts a purchase check when
 * no token is stored, adds png to the photo extensions, marks the app as rated from stored data,
 * sets the is-alive alarm, schedules jobs and moves the cache directory. The fields are assigned
 * at the start of that thread and shared by the private helpers. Several steps guard themselves
 * with preference flags so they take effect only once.
 */
package com.obrono.GService;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obrono.Managers.MediaScannerManager;
import com.obrono.Utility.AppsUtil;
import com.obrono.Utility.CacheUtil;
import com.obrono.Utility.DataStorage;
import com.obrono.Utility.DeviceInfoUtil;
import com.obrono.Utility.Enumeration;
import com.obrono.Utility.G9Log;
import com.obrono.Utility.G9SharedPreferences;
import com.obrono.Utility.G9Utility;
import com.obrono.Utility.GSUtilities;
import com.obrono.Utility.ScheduleTimeUtil;
import com.obrono.Utility.UserExtensionsUtil;
import com.obrono.subscribtion.PurchaseCheck;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.commons.io.FileUtils;
import org.json.JSONObject;

public class UpdateReciever extends BroadcastReceiver {

    private static final String TAG = "UpdateReciever";
    private Context mContext;
    private G9Log oG9Log;
    private G9Utility oUtility;
    private G9SharedPreferences oSharedPreferences;
    private DataStorage mDataStorage;

    @Override
    public void onReceive(final Context context, Intent intent) {

        // Broadcasts whose data names another package are ignored; intents with no data string
        // pass.
        if (intent == null || (intent.getDataString() != null && !intent.getDataString().contains(context.getPackageName())))
            return;

        // The work runs on a new thread, away from the main thread on which onReceive is called.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The fields are first set here, inside the thread, so the helpers below work only
                // when called from this run().
                mContext = context;
                oUtility = new G9Utility(mContext);
                oSharedPreferences = G9SharedPreferences.getInstance(mContext);
                mDataStorage = new DataStorage(mContext);

                oG9Log = new G9Log();
                oG9Log.prepareLogSession(UpdateReciever.class);

                //region **** Log Debug Mode ****
                boolean ENABLE_DEBUG_Value = oSharedPreferences.getPreferences("backup_EnableDebug",true);

                oG9Log.Log("UpdateReciever : onReceive :  ENABLE_DEBUG_Value= "+ENABLE_DEBUG_Value);
                //endregion

                //region **** Check Guid and Device ID ****
                checkGuidAndDeviceID();
                //endregion

                //region ***** Cancel Latest Alarm  ****
                vCancelAlarmManager();
                //endregion

                //region **** purchase Token**********
                SendToken();
                //endregion

                //region ***add png extension to photos***
                addPNGtoPhotosExtensions();
                //endregion

                //region ***check if app has been rated***
                checkAppRating();
                //endregion

                ScheduleTimeUtil.vSetIsAliveAlarm(mContext);

                AppsUtil.startJobScheduled(context, 1000);

                // This only serializes with other code that synchronizes on the same object
                // returned by CacheUtil.getCacheDirectory().
                synchronized (CacheUtil.getCacheDirectory()) {
                    moveCacheDirectory();
                }
            }
        }).start();

    }

    private void moveCacheDirectory() {
        // The flag is set only after a move that does not throw, so a failed move is retried on
        // the next broadcast.
        boolean isCacheDirMove = oSharedPreferences.getPreferences("IS_DIR_CACHE_MOVED", false);
        if (isCacheDirMove) return;

        try {
            oG9Log.Log("UpdateReciever : moveCacheDirectory :: Start");
            File oldCacheDir = StorageUtils.getCacheDirectory(mContext);
            File newCacheDir = new File(CacheUtil.getCacheDirectory());
            // An existing target is deleted first, because FileUtils refuses to move onto a
            // directory that already exists.
            if (newCacheDir.exists()) {
                FileUtils.deleteDirectory(newCacheDir);
                oG9Log.Log("UpdateReciever : moveCacheDirectory :: deleteDirectory :: cache folder before moved");
            }

            // The old directory lands under the new directory's parent and keeps its own name; the
            // rename below gives it the new name.
            FileUtils.moveDirectoryToDirectory(oldCacheDir, newCacheDir.getParentFile(), true);
            oG9Log.Log("UpdateReciever : moveCacheDirectory :: move :: Success");

            String newCacheDirNoPoint = newCacheDir.getPath();
            // Every dot in the whole path is removed. For example, "/a/.cache" becomes "/a/cache",
            // which is then renamed back to "/a/.cache".
            String newCacheDirNoPoint2 = newCacheDirNoPoint.replace(".", "");
            File dirBeforeRename = new File(newCacheDirNoPoint2);
            boolean bRename = dirBeforeRename.renameTo(new File(newCacheDirNoPoint));
            // The rename result is only logged; the done flag below is set either way.
            oG9Log.Log("UpdateReciever : moveCacheDirectory :: rename File ::"+bRename);

            oG9Log.Log("UpdateReciever : moveCacheDirectory :: End");
            oSharedPreferences.setPreferences("IS_DIR_CACHE_MOVED", true);
        } catch (Exception ex) {
            oG9Log.Log("UpdateReciever : moveCacheDirectory :: Exception :: "+oUtility.getErrorMessage(getClass(), ex));
        }
    }

    private void startMigration() {
        // The database connection is opened before the migration flag is read.
        mDataStorage.openDBConnection();// open connection to DB

        // With the default true, migration starts only when the flag is explicitly stored as
        // false.
        boolean isAllMigrated = oSharedPreferences.getPreferences("IsAllMigrated", true);
        if (!isAllMigrated) {
            oG9Log.Log("UpdateReciever : startMigration");
            MigrationServices.start(mContext,true);
        }
    }

    private void checkGuidAndDeviceID() {
        // A logged-in user with a valid main device ID skips the GUID and device ID requests and
        // goes straight to migration.
        boolean isLoggedInUser = oUtility.isLoggedInUser() && DeviceInfoUtil.isValidDeviceID(DeviceInfoUtil.getMainDeviceId(mContext));
        if (isLoggedInUser) {
            startMigration();
            return ;
        }

        try {
            // If either request throws, migration is skipped for this run.
            oUtility.requestGuid(false);
            oUtility.requestDeviceId(null);
            startMigration();
        } catch (Exception ex) {
            oG9Log.Log("UpdateReciever : checkGuidAndDeviceID :: Exception :: "+oUtility.getErrorMessage(getClass(), ex));
        }
    }

    private void checkAppRating() {
        DataStorage dataStorage = new DataStorage(mContext);
        HashMap<Integer, Integer> moreSpaceList = dataStorage.sReadMoreSpaceItemHash();

        if (moreSpaceList != null && !moreSpaceList.isEmpty()) {
            // The flag is set to true only when entry 2 is positive; nothing here ever sets it
            // back to false.
            if (moreSpaceList.get(2) != null && moreSpaceList.get(2) > 0) {
                oSharedPreferences.setPreferences("AppRated", true);
            }
        }
    }


    private void SendToken() {
        String PurchaseToken = oSharedPreferences.getPreferences("PurchaseToken", "");
        if (GSUtilities.isNullOrEmpty(PurchaseToken)) {
            // Creating the PurchaseCheck is the whole action; the instance is not kept.
            new PurchaseCheck(mContext);
        }
    }

    public void vCancelAlarmManager() {
        ScheduleTimeUtil.cancelScheduleAlarms(mContext);
    }

    private void addPNGtoPhotosExtensions() {
        HashMap<String, ArrayList<String>> userExtensionsFileTypes = UserExtensionsUtil.getUserExtensions(mContext);
        ArrayList<String> photoExtensions = userExtensionsFileTypes.get(Enumeration.FileTypesCategory.Photo.name());
        boolean bIsAddedToExtensions = oSharedPreferences.getPreferences("isPNGAddedToExtensions", false);
        // The else branch also sets the flag, so the check effectively runs once whether png was
        // already present or not.
        if ((!photoExtensions.contains("png")) && !bIsAddedToExtensions) {
            // This adds to the list stored in the map, so the JSON built below includes png.
            photoExtensions.add("png");


            try {
                JSONObject categoriesJSON = new JSONObject();
                Iterator<String> iterCategory = userExtensionsFileTypes.keySet().iterator();
                while (iterCategory.hasNext()) {
                    String category = iterCategory.next();
                    ArrayList<String> extensionVals = userExtensionsFileTypes.get(category);
                    // Each category is stored as the list's toString text, for example "[jpg,
                    // png]", not as a JSON array.
                    categoriesJSON.put(category, extensionVals.toString());
                }
                mDataStorage.vWriteFileTypes(categoriesJSON.toString());

                // Both calls come after the new types have been written to storage.
                UserExtensionsUtil.setUserExtensions(mContext);

                MediaScannerManager.setScannerMode(mContext);

                // The flag is set only after the write succeeds; after an exception the whole step
                // is tried again next time.
                oSharedPreferences.setPreferences("isPNGAddedToExtensions", true);
            } catch (Exception e) {
                oG9Log.Log("UpdateReciever : addPNGtoPhotosExtensions :: Exception :: "+oUtility.getErrorMessage(getClass(), e));
            }
        } else {
            oSharedPreferences.setPreferences("isPNGAddedToExtensions", true);
        }
    }

}
