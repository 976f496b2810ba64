package com.obrono.Api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.provider.Settings;

import com.obrono.TestHost;
import com.obrono.Utility.G9SharedPreferences;
import com.obrono.gcloudbackup.DataSelectionActivity;
import com.obrono.gcloudbackup.HandleDeviceActivity;
import com.obrono.gcloudbackup.HomeActivity;
import com.obrono.gcloudbackup.R;
import com.obrono.stubserver.ServiceStandIn;
import com.rey.material.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SignUpSignInTest {

    private ServiceStandIn mServer;
    private Application mApp;

    @Before
    public void setUp() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        TestHost.setUp(mApp, true);
        Settings.Secure.putString(mApp.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        mServer = TestHost.startService();
    }

    @After
    public void tearDown() throws Exception {
        mServer.stop();
    }

    /**
     * Fills the home screen in its sign-up or sign-in mode and presses proceed.
     */
    private HomeActivity proceed(boolean bSignUp, String sEmail, String sPassword) {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class,
                new Intent(mApp, HomeActivity.class).putExtra(HomeActivity.EXTRA_IS_SIGN_UP, bSignUp)).setup().get();
        ((EditText) home.findViewById(R.id.tbEmail)).setText(sEmail);
        ((EditText) home.findViewById(R.id.tbPassword)).setText(sPassword);
        home.findViewById(R.id.btnProceed).performClick();
        return home;
    }

    @Test
    public void signUpCreatesTheAccountAndGoesToDataSelection() {
        HomeActivity home = proceed(true, "new@user.example", "secret12");

        Intent next = TestHost.waitForNextActivity(home, 20000);
        assertEquals(DataSelectionActivity.class.getName(), next.getComponent().getClassName());
        G9SharedPreferences prefs = G9SharedPreferences.getInstance(mApp);
        assertFalse(prefs.getPreferences("guid", "").isEmpty());
        assertEquals("secret12", prefs.getPreferences("password", ""));
    }

    @Test
    public void signInOnANewInstallFindsThisDeviceAndGoesToDeviceHandling() {
        TestHost.waitForNextActivity(proceed(true, "back@user.example", "secret12"), 20000);
        G9SharedPreferences prefs = G9SharedPreferences.getInstance(mApp);
        String sDeviceID = prefs.getPreferences("deviceID", "");
        prefs.clearAllSharedPreference();

        HomeActivity home = proceed(false, "back@user.example", "secret12");

        Intent next = TestHost.waitForNextActivity(home, 20000);
        assertEquals(HandleDeviceActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(sDeviceID, prefs.getPreferences("deviceID", ""));
        assertEquals(true, prefs.getPreferences("is_same_device", false));
        assertFalse(prefs.getPreferences("guid", "").isEmpty());
        assertTrue(prefs.getPreferences("UserID", 0) > 0);
        assertEquals(0L, prefs.getPreferences("STORE_FLAGS", -1L));
    }
}
