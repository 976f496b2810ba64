package com.obrono.Api;

import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.provider.Settings;

import com.obrono.TestHost;
import com.obrono.Utility.G9SharedPreferences;
import com.obrono.Utility.UserUtil;
import com.obrono.gcloudbackup.DataSelectionActivity;
import com.obrono.gcloudbackup.HandleDeviceActivity;
import com.obrono.gcloudbackup.HomeActivity;
import com.obrono.gcloudbackup.R;
import com.obrono.stubserver.ServiceStandIn;
import com.rey.material.app.Dialog;
import com.rey.material.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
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

    private HomeActivity proceed(boolean bSignUp, String sEmail, String sPassword) {
        return TestHost.proceedOnHome(mApp, bSignUp, sEmail, sPassword, "");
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
        TestHost.newInstall(mApp);

        HomeActivity home = proceed(false, "back@user.example", "secret12");

        Intent next = TestHost.waitForNextActivity(home, 20000);
        assertEquals(HandleDeviceActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(sDeviceID, prefs.getPreferences("deviceID", ""));
        assertEquals(true, prefs.getPreferences("is_same_device", false));
        assertFalse(prefs.getPreferences("guid", "").isEmpty());
        assertTrue(prefs.getPreferences("UserID", 0) > 0);
        assertEquals(0L, prefs.getPreferences("STORE_FLAGS", -1L));
    }

    @Test
    public void signUpWithAnEmailInUseSignsInOrShowsTheUsedEmailError() {
        TestHost.waitForNextActivity(proceed(true, "twice@user.example", "secret12"), 20000);
        TestHost.newInstall(mApp);

        Intent next = TestHost.waitForNextActivity(proceed(true, "twice@user.example", "secret12"), 20000);
        assertEquals(HandleDeviceActivity.class.getName(), next.getComponent().getClassName());

        HomeActivity home = proceed(true, "twice@user.example", "other123");
        assertNotNull(TestHost.waitForDialog(R.string.error_UsedEmailDescription));
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void signInWithAnUnknownUserOrAWrongPasswordShowsItOnTheField() {
        TestHost.waitForNextActivity(proceed(true, "known@user.example", "secret12"), 20000);
        TestHost.newInstall(mApp);

        HomeActivity home = proceed(false, "nobody@user.example", "secret12");
        TestHost.waitForDialog(R.string.error_InvalidEmailDescription).findViewById(Dialog.ACTION_POSITIVE).performClick();
        assertEquals(mApp.getString(R.string.error_InvalidEmailTitle), String.valueOf(((EditText) home.findViewById(R.id.tbEmail)).getError()));

        home = proceed(false, "known@user.example", "wrong123");
        TestHost.waitForDialog(R.string.error_InvalidPasswordMsg).findViewById(Dialog.ACTION_POSITIVE).performClick();
        EditText tbPassword = home.findViewById(R.id.tbPassword);
        assertEquals("", tbPassword.getText().toString());
        assertEquals(mApp.getString(R.string.error_InvalidPasswordTitle), String.valueOf(tbPassword.getError()));
        assertNull(shadowOf(home).getNextStartedActivity());
        assertEquals("", G9SharedPreferences.getInstance(mApp).getPreferences("guid", ""));
    }

    @Test
    public void signUpWithAnUnknownReferralCodeAsksAgainAndTakesAGoodOne() {
        TestHost.waitForNextActivity(proceed(true, "referrer@user.example", "secret12"), 20000);
        G9SharedPreferences prefs = G9SharedPreferences.getInstance(mApp);
        TestHost.newInstall(mApp);
        TestHost.waitForNextActivity(proceed(false, "referrer@user.example", "secret12"), 20000);
        String sReferralCode = prefs.getPreferences("ReferralCode", "");
        TestHost.newInstall(mApp);

        HomeActivity home = TestHost.proceedOnHome(mApp, true, "friend@user.example", "secret12", "NOSUCH");
        Dialog dialog = (Dialog) TestHost.waitForDialog(R.string.InvalidReferralGiftCodeMessage);
        ((EditText) dialog.findViewById(R.id.txtReferralCode)).setText(sReferralCode);
        dialog.findViewById(Dialog.ACTION_POSITIVE).performClick();

        Intent next = TestHost.waitForNextActivity(home, 20000);
        assertEquals(DataSelectionActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void anotherUserSignedUpAfterALogoutSignsWithItsOwnCredentials() {
        TestHost.waitForNextActivity(proceed(true, "first@user.example", "secret12"), 20000);
        UserUtil.getGuid(mApp);
        UserUtil.getPassword(mApp);
        UserUtil.logout(mApp);
        TestHost.newInstall(mApp);

        TestHost.waitForNextActivity(proceed(true, "second@user.example", "other123"), 20000);
        G9SharedPreferences prefs = G9SharedPreferences.getInstance(mApp);
        assertEquals(prefs.getPreferences("guid", ""), UserUtil.getGuid(mApp));
        assertEquals("other123", UserUtil.getPassword(mApp));
    }
}
