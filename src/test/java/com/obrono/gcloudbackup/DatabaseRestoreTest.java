package com.obrono.gcloudbackup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import com.obrono.TestHost;
import com.obrono.UI.Activity.DashboardContainerActivity;
import com.obrono.Utility.G9SharedPreferences;
import com.obrono.stubserver.ServiceStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * After sign-in the account's database is fetched (DatabaseRestoreActivity); an install from before multiple devices
 * migrates the account first (MigrationActivity). Both go on to the dashboard.
 */
@RunWith(RobolectricTestRunner.class)
public class DatabaseRestoreTest {

    private ServiceStandIn mServer;
    private Application mApp;
    private G9SharedPreferences mPrefs;

    @Before
    public void setUp() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        TestHost.setUp(mApp, true);
        Settings.Secure.putString(mApp.getContentResolver(), Settings.Secure.ANDROID_ID, "0c0c0c0c0c0c0c0c");
        mServer = TestHost.startService();
        mPrefs = G9SharedPreferences.getInstance(mApp);
        TestHost.waitForNextActivity(TestHost.proceedOnHome(mApp, true, "restore@user.example", "secret12", ""), 20000);
    }

    @After
    public void tearDown() throws Exception {
        mServer.stop();
    }

    /**
     * Signs in on a new install of this phone and follows the screens up to the start of DatabaseRestoreActivity.
     */
    private Intent signInAgain() {
        TestHost.newInstall(mApp);
        Intent next = TestHost.waitForNextActivity(TestHost.proceedOnHome(mApp, false, "restore@user.example", "secret12", ""), 20000);
        HandleDeviceActivity handleDevice = Robolectric.buildActivity(HandleDeviceActivity.class, next).setup().get();
        return shadowOf(handleDevice).getNextStartedActivity();
    }

    @Test
    public void signInRestoresTheDatabaseAndOpensTheDashboard() {
        DatabaseRestoreActivity activity = Robolectric.buildActivity(DatabaseRestoreActivity.class, signInAgain()).setup().get();

        Intent next = TestHost.waitForNextActivity(activity, 20000);
        assertEquals(DashboardContainerActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(mPrefs.getPreferences("DataBaseRestored", false));
        assertFalse(mPrefs.contains("LoginStatus"));
    }

    @Test
    public void aFailedDownloadOffersRetry() throws Exception {
        Intent intent = signInAgain();
        mServer.stop();
        DatabaseRestoreActivity activity = Robolectric.buildActivity(DatabaseRestoreActivity.class, intent).setup().get();
        View errorView = activity.findViewById(R.id.ly_error_view);
        for (long lEnd = System.currentTimeMillis() + 20000; errorView.getVisibility() != View.VISIBLE && System.currentTimeMillis() < lEnd; )
            ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, errorView.getVisibility());
        assertFalse(mPrefs.getPreferences("DataBaseRestored", false));

        mServer.start();
        activity.findViewById(R.id.tv_retry).performClick();
        assertEquals(DashboardContainerActivity.class.getName(), TestHost.waitForNextActivity(activity, 20000).getComponent().getClassName());
    }

    @Test
    public void anInstallFromBeforeMultipleDevicesMigratesTheAccount() {
        mPrefs.removePref("MultipleDeviceMigration");
        MigrationActivity activity = Robolectric.buildActivity(MigrationActivity.class).setup().get();

        Intent next = TestHost.waitForNextActivity(activity, 20000);
        assertEquals(DashboardContainerActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(mPrefs.getPreferences("MultipleDeviceMigration", false));
    }

    @Test
    public void aMigrationScreenResumedAgainMigratesAndOpensTheDashboardOnce() {
        mPrefs.removePref("MultipleDeviceMigration");
        ActivityController<MigrationActivity> controller = Robolectric.buildActivity(MigrationActivity.class).setup();
        controller.pause().resume();

        Intent next = TestHost.waitForNextActivity(controller.get(), 20000);
        assertEquals(DashboardContainerActivity.class.getName(), next.getComponent().getClassName());
        TestHost.pause(2000);
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }
}
