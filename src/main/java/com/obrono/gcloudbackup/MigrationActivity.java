/*
 * Shows a waiting screen while a user migration runs on a background thread, then opens the
 * dashboard or an error screen. Each onResume checks storage permission. Granted starts the worker
 * once through doWork, denied asks again, and blocked turns the message into a red link to the
 * permission settings page. The worker, rMigrate, calls UserManager; on success it stores
 * MultipleDeviceMigration as true and moves to the dashboard. On failure it sets bError and posts
 * rPrepareUI to the main-thread Handler to swap in the error layout, and vTabToRefresh clears the
 * error and starts a fresh worker.
 */
package com.obrono.gcloudbackup;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;

import com.funambol.storage.CustomExceptions;
import com.obrono.Managers.UserManager;
import com.obrono.UI.Activity.DashboardContainerActivity;
import com.obrono.Utility.GSUtilities;
import com.obrono.Utility.PermissionsUtil;

import java.util.Locale;

public class MigrationActivity extends BaseActivity implements ActivityCompat.OnRequestPermissionsResultCallback {

    private UserManager oUserManager;
    private Handler handler;
    private Thread tThread;

    private boolean bError;
    /**
     * Compared against the value from PermissionsUtil.getPermissionStatus; a value other than
     * these three changes nothing on screen.
     */
    private final int GRANTED = 0, DENIED = 1, BLOCKED = 2;
    private TextView txtText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.data_selection_loading);
        permissionsUtil = new PermissionsUtil(mContext);
        if (!bIsTablet)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        txtText = (TextView) findViewById(R.id.txtCalculating);
        txtText.setText(R.string.restore_PendingMigrationMessageTitle);
    }

    @Override
    protected void onResume() {
        super.onResume();
        handlePermissionCheck();
    }

    private void handlePermissionCheck() {
        int nStatus = permissionsUtil.getPermissionStatus(mContext, PermissionsUtil.GPermissions.STORAGE_PERMISSION.getPerName());
        if (nStatus == GRANTED) {
            txtText.setTextColor(Color.GRAY);
            txtText.setOnClickListener(null);
            // Undoes the red, clickable look of the blocked state, for example after the user
            // grants the permission in settings and returns, which fires onResume again.
            txtText.setText(R.string.restore_PendingMigrationMessageTitle);
            doWork();
        } else if (nStatus == DENIED) {
            permissionsUtil.checkPermission(PermissionsUtil.GPermissions.STORAGE_PERMISSION.getPerName());
        } else if (nStatus == BLOCKED) {
            txtText.setText(R.string.permissions_denied);
            txtText.setTextColor(Color.RED);
            txtText.setClickable(true);
            txtText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    permissionsUtil.openPermissionSettingPage();
                }
            });
        }
    }

    private void doWork() {
        // Started once: a later resume leaves a running migration, or its error screen, as it is.
        if (tThread != null)
            return;
        oUserManager = new UserManager(mContext);
        // Created here, on the main thread, so rPrepareUI posted from the worker runs on the UI
        // thread.
        handler = new Handler();
        tThread = new Thread(rMigrate);
        tThread.start();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

    /**
     * Replaces the whole content view: the error layout with a connection-lost message and icon
     * when bError is set, otherwise the loading layout, looking txtText up again because the old
     * view is gone.
     */
    private Runnable rPrepareUI = new Runnable() {

        @Override
        public void run() {
            if (bError) {
                setContentView(R.layout.restore_empty_file_row);
                TextView tvFileName = (TextView) findViewById(R.id.tvFileName);
                tvFileName.setText(getString(R.string.restore_ConnectionLost));
                tvFileName.setSingleLine(false);
                ImageView ivErr = (ImageView) findViewById(R.id.ivErrIcon);
                mUtility.setImageBitmap(ivErr, R.raw.no_connection,
                        145, 160);
            } else {
                setContentView(R.layout.data_selection_loading);
                txtText = (TextView) findViewById(R.id.txtCalculating);
                txtText.setText(R.string.restore_PendingMigrationMessageTitle);
            }
        }
    };

    /**
     * Runs on the worker thread. Error code 0 means success; 1008 leads to a second path that
     * fills device details and copies the device, which succeeds only if the code is then 0; any
     * other code, or a CustomExceptions throw, shows the error screen.
     */
    private Runnable rMigrate = new Runnable() {

        @Override
        public void run() {
            oUserManager.vMigrateUser();
            if (oUserManager.nErrorCode == 0) {
                mSharedPreferences.setPreferences("MultipleDeviceMigration", true);
                oUserManager.vAuthenticateChart();
                vPrepareDashboard();
            } else if (oUserManager.nErrorCode == 1008) {
                try {
                    vPrepareLogin();
                    oUserManager.vCopyDevice();

                    if (oUserManager.nErrorCode == 0) {
                        mSharedPreferences.setPreferences("MultipleDeviceMigration", true);
                        oUserManager.vAuthenticateChart();
                        vPrepareDashboard();
                    } else {
                        bError = true;
                        handler.post(rPrepareUI);
                    }
                } catch (CustomExceptions e) {
                    bError = true;
                    handler.post(rPrepareUI);
                }

            } else {
                bError = true;
                handler.post(rPrepareUI);
            }
        }
    };

    /**
     * Fills UserManager's device description fields before vCopyDevice runs; with no stored
     * BatteryLevel the field becomes the string "-1".
     */
    private void vPrepareLogin() {
        oUserManager.sAndroidVersion = android.os.Build.VERSION.RELEASE;
        oUserManager.sManufacturer = android.os.Build.BRAND;
        oUserManager.sModelNumber = Build.MODEL;
        oUserManager.sIMEI = mUtility.sGetPhoneIMEI(mContext);
        oUserManager.sSerialNumber = mUtility.sGetPhoneSerialNumber();
        oUserManager.sConnectionType = mUtility.sGetConnectionType();
        oUserManager.sDeviceLanguage = Locale.getDefault().getDisplayName();
        oUserManager.sTimeZone = String.valueOf(GSUtilities.nGetTimeZone());
        oUserManager.sBatteryLevel = String.valueOf(mSharedPreferences.getPreferences("BatteryLevel", -1));
    }

    /**
     * Restarts the migration: clears bError, posts rPrepareUI to restore the loading layout, and
     * replaces any existing worker with a new thread running rMigrate; interrupt only signals the
     * old thread and does not wait for it.
     */
    public void vTabToRefresh(View v) {
        bError = false;
        handler.post(rPrepareUI);
        if (tThread != null) {
            tThread.interrupt();
            tThread = null;
        }
        tThread = new Thread(rMigrate);
        tThread.start();
    }

    /**
     * Called from the worker thread; starts the dashboard with CLEAR_TOP and NEW_TASK, then
     * finishes this activity so back does not return to it.
     */
    private void vPrepareDashboard() {
        mUtility.handleDahsboardStatusfinally(mContext);
        Intent iDashBoard = new Intent(this, DashboardContainerActivity.class);
        iDashBoard.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        iDashBoard.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(iDashBoard);
        finish();
    }

    @Override
    public void onBackPressed() {
        try {
            // Dropping the reference lets a later doWork start a new worker; interrupt only
            // signals the running thread.
            if (tThread != null) {
                tThread.interrupt();
                tThread = null;
            }
        } catch (Exception e) {
        }
        super.onBackPressed();
    }

    /**
     * context must be a FragmentActivity; it is cast, used to launch, then finished. NEW_TASK with
     * CLEAR_TASK discards the current task so this activity becomes the root of a fresh one.
     */
    public static void start(Context context) {
        FragmentActivity fa = (FragmentActivity) context;
        Intent intent = new Intent(context, MigrationActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        fa.startActivity(intent);
        fa.finish();
    }
}
