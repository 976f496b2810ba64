package com.obrono.UI.Activity;

import com.obrono.TestHost;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.aos.aosboxpro.R;
import com.google.android.material.tabs.TabLayout;
import com.obrono.GService.DownloadService;
import com.obrono.Utility.G9SharedPreferences;
import com.obrono.Utility.PermissionsUtil;
import com.obrono.gcloudbackup.DownloadActivity;
import com.obrono.gcloudbackup.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.HashMap;

/**
 * Each screen opens from the screen or call that starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class DashboardScreensTest {

    private Application mApp;
    private G9SharedPreferences mPrefs;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        mPrefs = G9SharedPreferences.getInstance(mApp);
        // all-files access and no battery prompt, so MainActivity routes at once after its splash
        TestHost.setUp(mApp, true);
    }

    /** A logged-in user whose set-up steps are all done. */
    private DashboardContainerActivity openDashboardFromMain() {
        mPrefs.setPreferences("guid", "user-guid");
        mPrefs.setPreferences("LoginStatus", 0);
        mPrefs.setPreferences("DataSelection", true);
        mPrefs.setPreferences("DataBaseRestored", true);
        mPrefs.setPreferences("MultipleDeviceMigration", true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(DashboardContainerActivity.class.getName(), started.getComponent().getClassName());
        DashboardContainerActivity dashboard = Robolectric.buildActivity(DashboardContainerActivity.class, started).setup().get();
        shadowOf(dashboard.getMainLooper()).idleFor(Duration.ofMillis(200));
        return dashboard;
    }

    @Test
    public void mainOpensDashboardWithStoreTabUnlessLicenceStatusRemovesIt() {
        DashboardContainerActivity dashboard = openDashboardFromMain();
        assertEquals(4, ((TabLayout) dashboard.findViewById(R.id.tabs_dashboard)).getTabCount());

        mPrefs.setPreferences("AOS_STATUS_CODE", 1056);
        dashboard = openDashboardFromMain();
        assertEquals(3, ((ViewPager) dashboard.findViewById(R.id.vp_dashboard)).getAdapter().getCount());
    }

    @Test
    public void homeTabOpensMyCloudAndStatistics() {
        DashboardContainerActivity dashboard = openDashboardFromMain();

        dashboard.findViewById(R.id.btn_restore).performClick();
        Intent myCloud = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(MyCloudActivity.class.getName(), myCloud.getComponent().getClassName());
        assertNotNull(Robolectric.buildActivity(MyCloudActivity.class, myCloud).setup().get().findViewById(R.id.ly_paths_folders));

        dashboard.findViewById(R.id.ly_status).performClick();
        Intent statistics = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(StatisticsActivity.class.getName(), statistics.getComponent().getClassName());
        StatisticsActivity statisticsActivity = Robolectric.buildActivity(StatisticsActivity.class, statistics).setup().get();
        assertEquals(1, ((ViewGroup) statisticsActivity.findViewById(R.id.ly_statistics_chart)).getChildCount());
    }

    @Test
    public void chartMenuChangesTheLeftChartButRefusesTheRightChartsCategory() {
        DashboardContainerActivity dashboard = openDashboardFromMain();
        dashboard.findViewById(R.id.menu_charts).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ViewGroup leftRow = (ViewGroup) ((ViewGroup) dialog.findViewById(R.id.lin_left_chart)).getChildAt(0);

        assertFalse(leftRow.getChildAt(1).performClick()); // videos: the right chart's category
        assertTrue(leftRow.getChildAt(2).performClick());
        dialog.findViewById(com.rey.material.app.Dialog.ACTION_POSITIVE).performClick();
        assertEquals(dashboard.getString(R.string.setting_Music), ((TextView) dashboard.findViewById(R.id.left_chart_name)).getText().toString());
    }

    @Test
    public void downloadActivityStartsDownloadServiceWithTheChosenPlace() {
        shadowOf(mApp).grantPermissions(Manifest.permission.WRITE_CONTACTS);
        DashboardContainerActivity dashboard = openDashboardFromMain();
        HashMap<PermissionsUtil.GPermissions, Boolean> permissions = new HashMap<>();
        permissions.put(PermissionsUtil.GPermissions.STORAGE_PERMISSION, Boolean.TRUE);
        permissions.put(PermissionsUtil.GPermissions.CONTACTS_PERMISSION, Boolean.TRUE);
        permissions.put(PermissionsUtil.GPermissions.SMS_PERMISSION, Boolean.FALSE);
        DownloadActivity.start(dashboard, "device-1", permissions);

        Intent started = shadowOf(dashboard).getNextStartedActivity();
        DownloadActivity download = Robolectric.buildActivity(DownloadActivity.class, started).setup().get();
        download.findViewById(R.id.btn_download_downloads).performClick();

        Intent service = shadowOf(mApp).getNextStartedService();
        assertEquals(DownloadService.class.getName(), service.getComponent().getClassName());
        assertEquals("device-1", service.getStringExtra("DEVICE_ID"));
        assertEquals("DOWNLOADS", service.getStringExtra("WHERE"));
        assertTrue(download.isFinishing());
    }
}
