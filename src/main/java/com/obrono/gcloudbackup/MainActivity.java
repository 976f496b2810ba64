/*
 * Launch screen that waits a fixed 3 seconds, checks storage and battery-optimization state, and
 * then sends the user to the next screen for their stored progress. On Android 11 and later, the
 * path stops at GCScopePermissionActivity until all-files access is granted. It then asks for a
 * battery-optimization exemption if needed, and once that system dialog returns, onActivityResult
 * takes over. Every continuing path calls setInitFlags before isLoggedIn. isLoggedIn either starts
 * the matching next activity and returns true, or returns false, in which case the cache directory
 * is cleared and HomeActivity starts. Below Android 11 both the storage and battery checks are
 * skipped.
 */
package com.obrono.gcloudbackup;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.Settings;

import com.obrono.Managers.G9NotificationManager;
import com.obrono.UI.Activity.DashboardContainerActivity;
import com.obrono.Utility.CacheUtil;
import com.obrono.Utility.DeviceDatabaseUtil;
import com.obrono.Utility.G9Constant;
import com.obrono.Utility.G9Log;
import com.obrono.Utility.ThemeUtil;
import com.obrono.timeline.IntentUtils;

public class MainActivity extends BaseActivity {
    public static final String TAG = "MainActivity";
    private static final String PURCHASE_LOG_TAG = "PURCHASE_FLOW";
    /**
     * mLog and oG9Log are prepared the same way; oG9Log carries the PURCHASE_FLOW trace lines and
     * mLog only the database-restored line in isLoggedIn.
     */
    private G9Log mLog;
    private G9Log oG9Log;

    /**
     * Request code matched in onActivityResult to resume the flow after the battery-optimization
     * settings dialog.
     */
    private static final int REQUEST_IGNORE_BATTERY_OPTIMIZATIONS = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mLog = new G9Log().initilizeLogFile().prepareLogSession(getClass());

        oG9Log = new G9Log().initilizeLogFile().prepareLogSession(getClass());
        oG9Log.Log(PURCHASE_LOG_TAG, "=== APP STARTUP - MainActivity::onCreate STARTED ===");
        oG9Log.Log(PURCHASE_LOG_TAG, "App launch intent: " + (getIntent() != null ? getIntent().toString() : "NULL"));
        oG9Log.Log(PURCHASE_LOG_TAG, "Bundle state: " + (savedInstanceState != null ? "SAVED_STATE_AVAILABLE" : "FRESH_START"));
        
        oG9Log.Log(PURCHASE_LOG_TAG, "Loading theme...");
        ThemeUtil.loadTheme(mContext);
        oG9Log.Log(PURCHASE_LOG_TAG, "Setting content view...");
        setContentView(R.layout.activity_main);
        oG9Log.Log(PURCHASE_LOG_TAG, "MainActivity layout loaded successfully");
        
        oG9Log.Log(PURCHASE_LOG_TAG, "Starting 3-second delay for app initialization...");
        // A Handler built with no Looper binds to the current thread's looper, here the main
        // thread, so the delayed Runnable runs on the UI thread 3000 ms later.
        new Handler().postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        oG9Log.Log(PURCHASE_LOG_TAG, "3-second delay completed - starting app initialization");

                        oG9Log.Log(PURCHASE_LOG_TAG, "Android SDK level: " + Build.VERSION.SDK_INT);
                        // Build.VERSION_CODES.R is API 30; below it there is no all-files access
                        // to check, and this branch also skips the battery check and returns on
                        // both outcomes.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                            oG9Log.Log(PURCHASE_LOG_TAG, "Android 10 or lower - skipping scoped storage checks");
                            setInitFlags();
                            // A true result means isLoggedIn has already started the next
                            // activity, so nothing else is done here.
                            if (isLoggedIn())
                                return;
                            oG9Log.Log(PURCHASE_LOG_TAG, "User not logged in - clearing cache and starting HomeActivity");
                            CacheUtil.deleteCacheDir();
                            HomeActivity.start(mContext);
                            return;
                        } else {
                            oG9Log.Log(PURCHASE_LOG_TAG, "Android 11+ detected - checking external storage permissions");
                            // Without all-files access the activity finishes after opening the
                            // permission screen, so no flags are set on this pass.
                            if(!Environment.isExternalStorageManager()){
                                oG9Log.Log(PURCHASE_LOG_TAG, "External storage permission not granted - redirecting to permission activity");
                                Intent intent = new Intent(MainActivity.this, GCScopePermissionActivity.class);
                                startActivity(intent);
                                finish();
                                return;
                            }
                        }
                        oG9Log.Log(PURCHASE_LOG_TAG, "External storage permission granted - checking battery optimization");
                        Intent intent = new Intent();
                        String packageName = getPackageName();
                        PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
                        // A null PowerManager counts as already exempt, which sends the flow
                        // straight to initialization.
                        boolean needBatteryOptimization = pm != null && !pm.isIgnoringBatteryOptimizations(packageName);
                        oG9Log.Log(PURCHASE_LOG_TAG, "Battery optimization status: " + (needBatteryOptimization ? "ENABLED (needs to be disabled)" : "DISABLED (good)"));
                        if (needBatteryOptimization) {
                            oG9Log.Log(PURCHASE_LOG_TAG, "Requesting battery optimization exemption...");
                            intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                            intent.setData(Uri.parse("package:" + packageName));
                            // Initialization is deferred here; it continues in onActivityResult
                            // once the system dialog returns, whatever the user chose.
                            startActivityForResult(intent, REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                        } else {
                            oG9Log.Log(PURCHASE_LOG_TAG, "Battery optimization already disabled - proceeding with initialization");
                            setInitFlags();
                            if (isLoggedIn())
                                return;
                            oG9Log.Log(PURCHASE_LOG_TAG, "User not logged in - clearing cache and starting HomeActivity");
                            CacheUtil.deleteCacheDir();
                            HomeActivity.start(mContext);
                        }
                    }
                }, 3000);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        oG9Log.Log(PURCHASE_LOG_TAG, "onActivityResult - requestCode: " + requestCode + ", resultCode: " + resultCode);
        // Granted or denied, the outcome is only logged; both cases run the same initialization
        // and routing as the already-exempt path.
        if (requestCode == REQUEST_IGNORE_BATTERY_OPTIMIZATIONS) {
            oG9Log.Log(PURCHASE_LOG_TAG, "Battery optimization request completed - result: " + (resultCode == RESULT_OK ? "GRANTED" : "DENIED/CANCELLED"));
            setInitFlags();
            if (isLoggedIn()) {
                oG9Log.Log(PURCHASE_LOG_TAG, "User logged in after battery optimization - MainActivity flow complete");
                return;
            }
            oG9Log.Log(PURCHASE_LOG_TAG, "User not logged in - clearing cache and starting HomeActivity");
            CacheUtil.deleteCacheDir();
            HomeActivity.start(mContext);
        }
    }
    /**
     * Routes a logged-in user to the first unfinished setup step and returns true once some
     * activity has been started; returns false only when the user is not logged in, leaving the
     * caller to start HomeActivity. Checks run in order: LoginStatus, DataSelection,
     * DataBaseRestored, MultipleDeviceMigration, then the dashboard. For example LoginStatus 0,
     * DataSelection true and DataBaseRestored false start DatabaseRestoreActivity.
     */
    private boolean isLoggedIn() {
        oG9Log.Log(PURCHASE_LOG_TAG, "=== Checking user login status ===");

        // The debug preference and the G9Constant flag are set to true on every call, before and
        // regardless of the login check.
        mSharedPreferences.setPreferences("backup_EnableDebug", true);
        G9Constant.ENABLE_DEBUG_Value = true;
        oG9Log.Log(PURCHASE_LOG_TAG, "Debug mode enabled: true (forced)");

        boolean isLoggedInUser = mContext.mUtility.isLoggedInUser(false);
        oG9Log.Log(PURCHASE_LOG_TAG, "User logged in check: " + isLoggedInUser);
        if (!isLoggedInUser) {
            oG9Log.Log(PURCHASE_LOG_TAG, "User not logged in - returning false");
            return false;
        }

        // Read before the LoginStatus branch so it is logged even when that branch wins.
        boolean bIsDataBaseRestored = mSharedPreferences.getPreferences("DataBaseRestored", false);
        oG9Log.Log(PURCHASE_LOG_TAG, "Database restored status: " + bIsDataBaseRestored);
        mLog.Log(TAG + " : isLoggedIn : " + " DATABASE_RESTORED = " + bIsDataBaseRestored);

        int iLoginStatus = mSharedPreferences.getPreferences("LoginStatus", 0);
        oG9Log.Log(PURCHASE_LOG_TAG, "Login status code: " + iLoginStatus);
        // Any nonzero stored code (the default when unset is 0) goes to HandleDeviceActivity ahead
        // of every other step.
        if (iLoginStatus != 0) {
            oG9Log.Log(PURCHASE_LOG_TAG, "Login status indicates device handling needed - starting HandleDeviceActivity");
            HandleDeviceActivity.start(mContext);
            return true;
        } else {
            boolean bIsDataSelectionDone = mSharedPreferences.getPreferences("DataSelection", false);
            oG9Log.Log(PURCHASE_LOG_TAG, "Data selection completed: " + bIsDataSelectionDone);
            if (!bIsDataSelectionDone) {
                oG9Log.Log(PURCHASE_LOG_TAG, "Data selection not completed - starting data selection");
                IntentUtils.startDataSelection(mContext);
                return true;
            } else if (!bIsDataBaseRestored) {
                oG9Log.Log(PURCHASE_LOG_TAG, "Database not restored - starting DatabaseRestoreActivity");
                DatabaseRestoreActivity.start(mContext);
                return true;
            } else {
                // MigrationActivity stores this flag as true after a successful migration, so a
                // later launch skips that step.
                boolean bMultipleDeviceMigration = mSharedPreferences.getPreferences("MultipleDeviceMigration", false);
                oG9Log.Log(PURCHASE_LOG_TAG, "Multiple device migration completed: " + bMultipleDeviceMigration);
                if (!bMultipleDeviceMigration) {
                    oG9Log.Log(PURCHASE_LOG_TAG, "Multiple device migration not completed - starting MigrationActivity");
                    MigrationActivity.start(mContext);
                    return true;
                } else {
                    // Only the presence of the extra is checked, not its value; the dashboard
                    // always receives true.
                    boolean isSwitchToGalleryTabRequested = this.getIntent().hasExtra("switchToGalleryTab");
                    oG9Log.Log(PURCHASE_LOG_TAG, "Switch to gallery tab requested: " + isSwitchToGalleryTabRequested);
                    if (isSwitchToGalleryTabRequested) {
                        oG9Log.Log(PURCHASE_LOG_TAG, "Starting DashboardContainerActivity with gallery tab focus");
                        Intent inDashBoard = new Intent(mContext, DashboardContainerActivity.class);
                        // CLEAR_TOP removes any activities above an existing
                        // DashboardContainerActivity in the task instead of stacking another copy.
                        inDashBoard.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        inDashBoard.putExtra("switchToGalleryTab", true);
                        startActivity(inDashBoard);
                        return true;
                    } else {
                        oG9Log.Log(PURCHASE_LOG_TAG, "All checks passed - starting main DashboardContainerActivity");
                        DashboardContainerActivity.start(mContext);
                        return true;
                    }
                }
            }
        }
    }

    /**
     * Runs on every continuing launch path before routing: resets the current device database,
     * sets both Find My Android preferences to true, and clears the passcode-granted preference
     * and the static skipPasscodeCheck flag.
     */
    private void setInitFlags() {
        oG9Log.Log(PURCHASE_LOG_TAG, "=== Setting initialization flags ===");
        
        oG9Log.Log(PURCHASE_LOG_TAG, "Resetting device database...");
        DeviceDatabaseUtil.resetCurrentDb(this.mContext);
        
        oG9Log.Log(PURCHASE_LOG_TAG, "Setting Find My Android flags...");
        mSharedPreferences.setPreferences("FindMyAndroidDone", true);
        mSharedPreferences.setPreferences("UseFindMyAndroid", true);
        
        oG9Log.Log(PURCHASE_LOG_TAG, "Setting security flags...");
        mSharedPreferences.setPreferences("PasscodeAccessGranted", false);
        G9NotificationManager.skipPasscodeCheck = false;
        
        oG9Log.Log(PURCHASE_LOG_TAG, "Initialization flags set successfully");
    }
}
