/*
 * Runs the database download step and then hands over to the dashboard. onResume starts the
 * storage-permission check. Once the permission is held, either directly or through
 * onRequestPermissionsResult, doWork clears the LoginStatus preference, runs the FCM token helper
 * and starts DownloadDatabaseApi. The API's callbacks switch mLoadDataLayout between progress,
 * error, no-internet and permission views. The flags workStarted and resumeFromPermission stop
 * onResume from starting the work a second time.
 */
package com.obrono.gcloudbackup;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.obrono.Api.DownloadDatabaseApi;
import com.obrono.Entity.BackupStatus;
import com.obrono.GService.UiBroadcastReceiver;
import com.obrono.UI.Activity.CustomAppCompatActivity;
import com.obrono.UI.Activity.DashboardContainerActivity;
import com.obrono.UI.CustomView.LoadDataLayout;
import com.obrono.UI.Util.TabletUtil;
import com.obrono.Utility.AppsUtil;
import com.obrono.Utility.CacheUtil;
import com.obrono.Utility.DataBaseHandler;
import com.obrono.Utility.DeviceInfoUtil;
import com.obrono.Utility.Enumeration;
import com.obrono.Utility.G9SharedPreferences;
import com.obrono.Utility.GSUtilities;
import com.obrono.Utility.PermissionsUtil;
import com.obrono.Utility.SharedPrefUtil;
import com.obrono.Utility.StorageUtil;

public class DatabaseRestoreActivity extends CustomAppCompatActivity implements DownloadDatabaseApi.DownloadDatabaseApiCallBack, LoadDataLayout.LoadDataCallBack {

    private LoadDataLayout mLoadDataLayout;
    /**
     * Set after a permission result has been handled, so the next onResume, the one that follows
     * the permission dialog, skips the check. Every onResume clears it again.
     */
    private boolean resumeFromPermission = false;
    /**
     * Becomes true in doWork. From then on onResume no longer checks permissions.
     */
    private boolean workStarted = false;
    private PermissionsUtil permissionsUtil;

    public DatabaseRestoreActivity() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_restore_database);
        permissionsUtil = new PermissionsUtil(mContext);
        mLoadDataLayout = (LoadDataLayout) findViewById(R.id.ly_load_data);
        mLoadDataLayout.setLoadDataCallBack(this);
        DeviceInfoUtil.forceSetMainDeviceId(mContext);
        // Phones are locked to portrait, while tablets keep the default orientation.
        if (!TabletUtil.isTablet(mContext)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

    }
    private void handlePermissionCheck() {
        PermissionsUtil permissionsUtil = new PermissionsUtil(this);
        // Request code 1 matches the branch in onRequestPermissionsResult. When the permission is
        // missing, the work waits for that callback or for onPermissionRetry.
        boolean hasPermission = permissionsUtil.checkPermission(PermissionsUtil.GPermissions.STORAGE_PERMISSION.getPerName() ,
                1);
        if (hasPermission) {
            doWork();
        }
    }

    private void doWork() {
        workStarted = true;
        init();
        getDataBase();
    }

    private void init() {
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        G9SharedPreferences.getInstance(mContext).removePref("LoginStatus");
        AppsUtil.registerFCMTokenOnG9ServerIfNeeded(this);
    }


    public void getDataBase() {
        Enumeration.Connection connectionType = GSUtilities.IsWiFiConnection(mContext);
        // When there is no connection, the no-internet view is shown and the download is skipped.
        // onTryAgain runs this same check again.
        if (connectionType == Enumeration.Connection.NotConnected) {
            mLoadDataLayout.showNoInternetView();
            return;
        }
        // The download is started with an empty device id. Its start, success and failure
        // callbacks land in oStart, onSuccess and onFailure below.
        DownloadDatabaseApi.newInstance(mContext).setDeviceId("").setCallBack(this).start();
    }

    @Override
    public void onTryAgain() {
        getDataBase();
    }

    @Override
    public void oStart() {
        mLoadDataLayout.showProgress();
    }

    @Override
    public void onSuccess() {
        // Open database connections are closed before the dashboard starts and this activity
        // finishes.
        DataBaseHandler.forceCloseDBConnections();
        Intent intent = new Intent(mContext, DashboardContainerActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onFailure() {
        mLoadDataLayout.showErrorView();
    }

    public static void start(Context packageContext) {
        start(packageContext,false);
    }

    public static void start(Context packageContext,boolean isBackupEnded) {
        // When a backup has ended, the wizard flag is cleared, the backup-stop flag is set and
        // BACKUP_FINISH is broadcast, all before navigating.
        if(isBackupEnded){
            G9SharedPreferences.getInstance(packageContext).setPreferences("ShowFirstTimeWizard", false);
            SharedPrefUtil.setBackupStop(packageContext,true);
            UiBroadcastReceiver.vFillIntentData(packageContext, BackupStatus.BACKUP_FINISH);
        }

        Intent intent = new Intent(packageContext, DatabaseRestoreActivity.class);
        // NEW_TASK together with CLEAR_TASK makes this activity the root of a fresh task. The
        // caller is then cast and finished, so packageContext must be a FragmentActivity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        packageContext.startActivity(intent);
        ((FragmentActivity) packageContext).finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Example: on the first resume both flags are false and the check runs. After a grant, the
        // result handler sets resumeFromPermission and starts the work, and the following resume
        // skips the check and resets the flag.
        if (!resumeFromPermission && !workStarted) {
            handlePermissionCheck();
        }
        resumeFromPermission = false;
    }

    @Override
    public void onPermissionRetry() {
        handlePermissionCheck();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 1) {
            GSUtilities.addPermissionAsChecked(mContext, permissions);
            boolean permissionDenied = false;
            // loopCount is incremented before the test, so the first result sees 2. On API 30 and
            // above, results 0 to 3 are counted and the rest are skipped; below 30, only results 0
            // to 2 are counted.
            int loopCount = 1;
            for (int i : grantResults) {
                loopCount ++;
                // only the first results are taken into account
                if ( (Build.VERSION.SDK_INT >= 30 && loopCount > 5) || (Build.VERSION.SDK_INT < 30 && loopCount > 4)) {
                    continue;
                }
                // On API 33 and above, when the first requested permission is the storage one,
                // every counted result resets permissionDenied to false, so no denial is recorded
                // there.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && permissions[0].equals(PermissionsUtil.GPermissions.STORAGE_PERMISSION.getPerName())){
                    permissionDenied = false;
                }else if (i == PackageManager.PERMISSION_DENIED) {
                    permissionDenied = true;
                }
            }
            // Both caches are reset after every result, before the granted or denied branch is
            // chosen.
            StorageUtil.restAll();
            CacheUtil.restAll();
            if (permissionDenied) {
                mLoadDataLayout.showErrorViewForPermission(permissionsUtil);
                resumeFromPermission = true;
            } else {
                resumeFromPermission = true;
                doWork();
            }
        }
    }

    /**
     * Back presses are ignored, so the user cannot leave during the restore.
     */
    @Override
    public void onBackPressed() {
    }

}
