package com.obrono.gcloudbackup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.content.Intent;
import android.os.PowerManager;
import android.provider.Settings;

import com.obrono.TestHost;
import com.obrono.Utility.G9SharedPreferences;
import com.rey.material.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * The entry and account screens open from the screen or call that starts them.
 */
@RunWith(RobolectricTestRunner.class)
public class EntryScreensTest {

    private Application app;
    private G9SharedPreferences prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = G9SharedPreferences.getNewInstance(app);
        TestHost.setUp(app, true);
    }

    /**
     * Launches MainActivity, lets its splash delay pass and returns the screen it starts.
     */
    private Intent routeFromMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void loggedOutUserLandsOnHome() {
        assertEquals(HomeActivity.class.getName(), routeFromMain().getComponent().getClassName());
    }

    @Test
    public void signInWithInvalidEmailShowsTheFieldError() {
        Intent intent = new Intent(app, HomeActivity.class).putExtra(HomeActivity.EXTRA_IS_SIGN_UP, false);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        EditText tbEmail = home.findViewById(R.id.tbEmail);
        tbEmail.setText("not-an-email");
        ((EditText) home.findViewById(R.id.tbPassword)).setText("secret1");

        home.findViewById(R.id.btnProceed).performClick();

        assertEquals(app.getString(R.string.signUp_InvalidEmailAddress), String.valueOf(tbEmail.getError()));
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void missingAllFilesAccessAsksForItThenReturnsToMain() {
        TestHost.setUp(app, false);
        Intent intent = routeFromMain();
        assertEquals(GCScopePermissionActivity.class.getName(), intent.getComponent().getClassName());

        ActivityController<GCScopePermissionActivity> controller = Robolectric.buildActivity(GCScopePermissionActivity.class, intent).setup();
        controller.get().findViewById(R.id.btnAllowAccess).performClick();
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, shadowOf(controller.get()).getNextStartedActivity().getAction());

        TestHost.setUp(app, true);
        controller.pause().resume();
        assertEquals(MainActivity.class.getName(), shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void pendingLoginStatusOpensDeviceHandlingWhichGoesOnToDatabaseRestore() {
        prefs.setPreferences("userName", "user@example.com");
        prefs.setPreferences("LoginStatus", 4);
        prefs.setPreferences("is_same_device", true);
        Intent intent = routeFromMain();
        assertEquals(HandleDeviceActivity.class.getName(), intent.getComponent().getClassName());

        HandleDeviceActivity handleDevice = Robolectric.buildActivity(HandleDeviceActivity.class, intent).setup().get();
        assertEquals(DatabaseRestoreActivity.class.getName(), shadowOf(handleDevice).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void firstRunOpensDataSelectionHostingTheTabs() {
        prefs.setPreferences("userName", "user@example.com");
        Intent intent = routeFromMain();
        assertEquals(DataSelectionActivity.class.getName(), intent.getComponent().getClassName());

        DataSelectionActivity dataSelection = Robolectric.buildActivity(DataSelectionActivity.class, intent).setup().get();
        assertTrue(dataSelection.FM.findFragmentById(R.id.frame_layout_id) instanceof DataSelectionTabsFrag);
    }
}
