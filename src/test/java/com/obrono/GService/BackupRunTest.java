package com.obrono.GService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;

import com.obrono.Entity.FileInfo;
import com.obrono.Managers.FileListingManager;
import com.obrono.TestHost;
import com.obrono.UI.Activity.DashboardContainerActivity;
import com.obrono.Utility.BackupServiceUtil;
import com.obrono.Utility.BackupSettingUtil;
import com.obrono.Utility.DataStorage;
import com.obrono.Utility.G9SharedPreferences;
import com.obrono.Utility.GSUtilities;
import com.obrono.Utility.ScheduleTimeUtil;
import com.obrono.gcloudbackup.DataSelectionActivity;
import com.obrono.gcloudbackup.R;
import com.obrono.stubserver.ServiceStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * Job 8: the backup run (BackupService -> UploadHandler) as the app starts it, for a signed-up account that saved its
 * data selection.
 */
@RunWith(RobolectricTestRunner.class)
public class BackupRunTest {

    private ServiceStandIn mServer;
    private Application mApp;

    @Before
    public void setUp() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        TestHost.setUp(mApp, true);
        G9SharedPreferences.getNewInstance(mApp);
        mServer = TestHost.startService();
        setNetwork(ConnectivityManager.TYPE_WIFI);
    }

    @After
    public void tearDown() throws Exception {
        mServer.stop();
    }

    @Test
    public void backupButtonUploadsANewPhotoAndWiFisReturnUploadsAWaitingOne() throws Exception {
        File oPhoto = new File(TestHost.sharedStorageCamera(), "p1.jpg");
        Files.write(oPhoto.toPath(), new byte[] { (byte) 0xFF, (byte) 0xD8, 1, 2, 3, 4, (byte) 0xFF, (byte) 0xD9 });
        Intent oSelectionIntent = TestHost.signUp(mApp, "backup@user.example", "secret12");

        // Saving the offered data selection (photos among it) opens the dashboard and runs the first scan. Its file
        // counts are left undone: their pollers' SystemClock.sleep doesn't block here and would flood the main looper.
        ShadowPausedAsyncTask.overrideExecutor(r -> { });
        DataSelectionActivity oSelection = Robolectric.buildActivity(DataSelectionActivity.class, oSelectionIntent).setup().get();
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        oSelection.findViewById(R.id.btn_start_backup).performClick();
        ShadowPausedAsyncTask.overrideExecutor(null);
        runBackup();

        // the backup button on the dashboard uploads what the scan found
        DashboardContainerActivity oDashboard = Robolectric.buildActivity(DashboardContainerActivity.class).setup().get();
        oDashboard.findViewById(R.id.btn_start_backup).performClick();
        runBackup();

        FileListingManager oListing = new FileListingManager(mApp);
        oListing.sFilePath = "1/50/DCIM/Camera";
        ArrayList<FileInfo> alFiles = oListing.arListFiles(false);
        assertEquals(1, alFiles.size());
        assertEquals("p1.jpg", alFiles.get(0).getFileName());
        DataStorage oStorage = new DataStorage(mApp);
        oStorage.openDBConnection();
        assertTrue(oStorage.vReadDataBase().containsKey(GSUtilities.sEncodeBase64("/1/50/dcim/camera/p1.jpg")));

        // Wi-Fi only with auto upload: the alarm's run on mobile data waits for Wi-Fi, and Wi-Fi's return uploads
        // the waiting photo
        Files.write(new File(TestHost.sharedStorageCamera(), "p2.jpg").toPath(), new byte[] { (byte) 0xFF, (byte) 0xD8, 5, (byte) 0xFF, (byte) 0xD9 });
        G9SharedPreferences.getInstance(mApp).setPreferences("enable_auto_upload_1", true);
        setNetwork(ConnectivityManager.TYPE_MOBILE);
        new AlarmReceiver().onReceive(mApp, new Intent(mApp, AlarmReceiver.class));
        runBackup();
        assertEquals(1, oListing.arListFiles(false).size());
        setNetwork(ConnectivityManager.TYPE_WIFI);
        mApp.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
        for (long lEnd = System.currentTimeMillis() + 20000; shadowOf(mApp).peekNextStartedService() == null && System.currentTimeMillis() < lEnd;) {
            TestHost.pause(100);
        }
        runBackup();
        assertEquals(2, oListing.arListFiles(false).size());
    }

    @Test
    public void scheduledAlarmAndConnectivityChangeFollowTheLoginAndTheUploadSettings() throws Exception {
        // a logged-out user: the daily alarm does nothing
        new AlarmReceiver().onReceive(mApp, new Intent(mApp, AlarmReceiver.class));
        assertNull(shadowOf(mApp).getNextStartedService());

        // logged in with auto upload switched on: the alarm starts the backup
        TestHost.signUp(mApp, "alarm@user.example", "secret12");
        G9SharedPreferences.getInstance(mApp).setPreferences("enable_auto_upload_1", true);
        new AlarmReceiver().onReceive(mApp, new Intent(mApp, AlarmReceiver.class));
        assertEquals(BackupService.class.getName(), shadowOf(mApp).getNextStartedService().getComponent().getClassName());
        assertTrue(BackupServiceUtil.isBackupRunning(mApp));

        // Wi-Fi only (the default) and the phone moves to mobile data: the backup stops
        setNetwork(ConnectivityManager.TYPE_MOBILE);
        new ConnectivityReceiver().onReceive(mApp, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertFalse(BackupServiceUtil.isBackupRunning(mApp));
        assertEquals(BackupService.class.getName(), shadowOf(mApp).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void aRestartPlannedOnWiFiIsDroppedWhenMobileDataStopsTheBackup() {
        TestHost.signUp(mApp, "switch@user.example", "secret12");
        G9SharedPreferences.getInstance(mApp).setPreferences("enable_auto_upload_1", true);
        setNetwork(ConnectivityManager.TYPE_MOBILE);
        new ConnectivityReceiver().onReceive(mApp, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));

        // a backup the user starts: Wi-Fi plans its restart in 10 s, then the phone moves to mobile data (two broadcasts)
        BackupServiceUtil.startTimelineService(mApp, true);
        setNetwork(ConnectivityManager.TYPE_WIFI);
        new ConnectivityReceiver().onReceive(mApp, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        setNetwork(ConnectivityManager.TYPE_MOBILE);
        new ConnectivityReceiver().onReceive(mApp, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        new ConnectivityReceiver().onReceive(mApp, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertFalse(BackupServiceUtil.isBackupRunning(mApp));
        TestHost.pause(11000);
        assertFalse(BackupServiceUtil.isBackupRunning(mApp));
    }

    @Test
    public void aSecondStartOfTheRunningBackupServiceIsTakenCalmly() throws Exception {
        TestHost.signUp(mApp, "twice@user.example", "secret12");
        ServiceController<BackupService> oService = Robolectric.buildService(BackupService.class).create().startCommand(0, 1);
        // a second start, as a repeated start request or a sticky restart delivers it
        oService.startCommand(0, 2);
        for (long lEnd = System.currentTimeMillis() + 60000; BackupService.isServiceRunning() && System.currentTimeMillis() < lEnd;) {
            ShadowLooper.idleMainLooper();
            SystemClock.sleep(50);
        }
        oService.destroy();
    }

    @Test
    public void chargingWindowOverMidnightStillAllowsTheBackupAfterMidnight() {
        TimeZone oZone = TimeZone.getDefault();
        try {
            // a zone where it is now 2 o'clock, inside the window from 22:00 to 06:00 that began yesterday
            int nHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
            TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", ((2 - nHour) % 24 + 36) % 24 - 12)));
            G9SharedPreferences oPrefs = G9SharedPreferences.getInstance(mApp);
            oPrefs.setPreferences("enable_auto_upload_1", true);
            oPrefs.setPreferences("is_upload_intervals_enabled", true);
            oPrefs.setPreferences("isCharging", true);
            ScheduleTimeUtil.setScheduleTimeFrom(mApp, atHour(22));
            ScheduleTimeUtil.setScheduleTimeTo(mApp, atHour(6));
            assertTrue(BackupSettingUtil.bAllowBackupOnPluggIn(mApp));
        } finally {
            TimeZone.setDefault(oZone);
        }
    }

    private static Calendar atHour(int nHour) {
        Calendar oTime = Calendar.getInstance();
        oTime.set(Calendar.HOUR_OF_DAY, nHour);
        oTime.set(Calendar.MINUTE, 0);
        return oTime;
    }

    private void setNetwork(int nType) {
        shadowOf(mApp.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, nType, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Runs the backup service the app asked for, until it stops. */
    private void runBackup() {
        Intent oService = shadowOf(mApp).getNextStartedService();
        assertEquals(BackupService.class.getName(), oService.getComponent().getClassName());
        Robolectric.buildService(BackupService.class, oService).create().startCommand(0, 1);
        for (long lEnd = System.currentTimeMillis() + 60000; BackupService.isServiceRunning() && System.currentTimeMillis() < lEnd;) {
            ShadowLooper.idleMainLooper();
            SystemClock.sleep(50);
        }
    }
}
