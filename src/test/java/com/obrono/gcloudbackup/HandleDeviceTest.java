package com.obrono.gcloudbackup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.provider.Settings;

import com.obrono.TestHost;
import com.obrono.Utility.G9SharedPreferences;
import com.obrono.stubserver.ServiceStandIn;
import com.rey.material.app.Dialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * Signing in on another phone: HandleDeviceActivity adds this phone to the account or puts it in place of the old one.
 */
@RunWith(RobolectricTestRunner.class)
public class HandleDeviceTest {

    private ServiceStandIn mServer;
    private Application mApp;
    private G9SharedPreferences mPrefs;
    private String mOldDeviceID;

    @Before
    public void setUp() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        TestHost.setUp(mApp, true);
        shadowOf(mApp).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        mServer = TestHost.startService();
        mPrefs = G9SharedPreferences.getInstance(mApp);
        Settings.Secure.putString(mApp.getContentResolver(), Settings.Secure.ANDROID_ID, "0a0a0a0a0a0a0a0a");
        TestHost.waitForNextActivity(TestHost.proceedOnHome(mApp, true, "owner@user.example", "secret12", ""), 20000);
        mOldDeviceID = mPrefs.getPreferences("deviceID", "");
        TestHost.newInstall(mApp);
    }

    @After
    public void tearDown() throws Exception {
        mServer.stop();
    }

    /**
     * Signs in on a phone (this ANDROID_ID) the account doesn't know and opens the screen sign-in goes on to.
     */
    private HandleDeviceActivity signInOnAnotherPhone(String sAndroidID) {
        Settings.Secure.putString(mApp.getContentResolver(), Settings.Secure.ANDROID_ID, sAndroidID);
        Intent next = TestHost.waitForNextActivity(TestHost.proceedOnHome(mApp, false, "owner@user.example", "secret12", ""), 20000);
        assertFalse(mPrefs.getPreferences("is_same_device", true));
        return Robolectric.buildActivity(HandleDeviceActivity.class, next).setup().get();
    }

    @Test
    public void closingTheDeviceChoiceReopensItOnTheNextLaunch() {
        signInOnAnotherPhone("0b0b0b0b0b0b0b0b");
        TestHost.waitForDialog(R.string.new_device_question).cancel();

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(HandleDeviceActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Then a third phone: its dialog names the account's latest phone, the second one, and Yes replaces that one.
     */
    @Test
    public void anotherPhoneIsAddedAsANewDeviceAndAThirdReplacesTheOneNamed() {
        HandleDeviceActivity activity = signInOnAnotherPhone("0b0b0b0b0b0b0b0b");
        TestHost.waitForDialog(R.string.new_device_question).findViewById(R.id.vNoMove).performClick();
        TestHost.waitForDialog(R.string.inser_device_confirm_text2).findViewById(Dialog.ACTION_POSITIVE).performClick();

        Intent next = TestHost.waitForNextActivity(activity, 20000);
        assertEquals(DatabaseRestoreActivity.class.getName(), next.getComponent().getClassName());
        assertNotEquals(mOldDeviceID, mPrefs.getPreferences("deviceID", ""));
        assertFalse(mPrefs.getPreferences("deviceID", "").isEmpty());

        String sSecondDeviceID = mPrefs.getPreferences("deviceID", "");
        TestHost.newInstall(mApp);
        activity = signInOnAnotherPhone("0c0c0c0c0c0c0c0c");
        TestHost.waitForDialog(R.string.new_device_question).findViewById(R.id.vYesMove).performClick();
        TestHost.waitForDialog(R.string.new_device_title).findViewById(R.id.ok_confirm_replace).performClick();
        TestHost.waitForNextActivity(activity, 20000);
        assertEquals(sSecondDeviceID, mPrefs.getPreferences("deviceID", ""));
    }

    @Test
    public void anotherPhoneReplacesTheOldDevice() {
        HandleDeviceActivity activity = signInOnAnotherPhone("0b0b0b0b0b0b0b0b");
        TestHost.waitForDialog(R.string.new_device_question).findViewById(R.id.vYesMove).performClick();
        TestHost.waitForDialog(R.string.new_device_title).findViewById(R.id.ok_confirm_replace).performClick();

        Intent next = TestHost.waitForNextActivity(activity, 20000);
        assertEquals(DatabaseRestoreActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(mOldDeviceID, mPrefs.getPreferences("deviceID", ""));
    }
}
