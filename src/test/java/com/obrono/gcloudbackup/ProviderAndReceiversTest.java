package com.obrono.gcloudbackup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.SystemClock;

import com.obrono.GService.BackupSchedulerService;
import com.obrono.GService.BootCompletedReceiver;
import com.obrono.GService.ReferralReceiver;
import com.obrono.GService.SMSDelivered;
import com.obrono.GService.UpdateReciever;
import com.obrono.TestHost;
import com.obrono.Utility.Enumeration;
import com.obrono.Utility.G9SharedPreferences;
import com.obrono.stubserver.ServiceStandIn;
import com.rey.material.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

/**
 * The content provider the gallery companion reads through, and the package update, install referrer and SMS deliver receivers.
 */
@RunWith(RobolectricTestRunner.class)
public class ProviderAndReceiversTest {

    private Application mApp;
    private G9SharedPreferences mPrefs;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        mPrefs = G9SharedPreferences.getNewInstance(mApp);
        TestHost.setUp(mApp, true);
    }

    @Test
    public void aPreferenceWrittenThroughTheProviderIsReadBackThroughIt() {
        ContentResolver resolver = mApp.getContentResolver();
        Uri prefs = new Uri.Builder().scheme("content").authority(mApp.getString(R.string.AUTHORITY))
                .path(GCloudCOntentProviderContract.SHARED_PREF_PATH).build();
        ContentValues values = new ContentValues();
        values.put("GalleryTheme", "dark");
        resolver.insert(prefs.buildUpon().appendQueryParameter("SharedPrefType", "String").build(), values);
        assertEquals("dark", mPrefs.getPreferences("GalleryTheme", ""));

        mPrefs.setPreferences("UseFindMyAndroid", true);
        Cursor c = resolver.query(prefs, null, null, new String[] { "GalleryTheme", "String" }, null);
        assertEquals("dark", c.getString(1));
        c = resolver.query(prefs, null, null, new String[] { "UseFindMyAndroid", "Boolean" }, null);
        assertEquals("true", c.getString(1));

        // Typed values keep their type, for the app's reads and the provider's; the companion app can reach it.
        values = new ContentValues();
        values.put("GalleryGrid", true);
        resolver.insert(prefs.buildUpon().appendQueryParameter("SharedPrefType", "Boolean").build(), values);
        values = new ContentValues();
        values.put("GalleryColumns", 4);
        resolver.insert(prefs.buildUpon().appendQueryParameter("SharedPrefType", "Int").build(), values);
        values = new ContentValues();
        values.put("GallerySince", 1234567890123L);
        resolver.insert(prefs.buildUpon().appendQueryParameter("SharedPrefType", "Long").build(), values);
        assertTrue(mPrefs.getPreferences("GalleryGrid", false));
        assertEquals(1234567890123L, mPrefs.getPreferences("GallerySince", 0L));
        assertEquals(4, resolver.query(prefs, null, null, new String[] { "GalleryColumns", "Int" }, null).getInt(1));
        assertTrue(mApp.getPackageManager().resolveContentProvider(mApp.getString(R.string.AUTHORITY), 0).exported);
    }

    @Test
    public void theInstallReferrerIsKeptForTheSignUp() {
        new ReferralReceiver().onReceive(mApp, new Intent("com.android.vending.INSTALL_REFERRER")
                .putExtra("referrer", "G9Ref%3DR1ABC%26G9RefSource%3Dwhatsapp%26utm_source%3Dplay"));
        assertEquals("R1ABC", mPrefs.getPreferences("G9Ref", ""));
        assertEquals("whatsapp", mPrefs.getPreferences("G9RefSource", ""));
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertEquals("R1ABC", ((EditText) home.findViewById(R.id.tbReferral)).getText().toString());
    }

    @Test
    public void afterAnUpdatePngCountsAsPhotoAndTheBackupJobIsScheduled() throws Exception {
        JobScheduler scheduler = mApp.getSystemService(JobScheduler.class);
        ServiceStandIn server = TestHost.startService();
        try {
            new UpdateReciever().onReceive(mApp, new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
            long lEnd = System.currentTimeMillis() + 20000;
            while (scheduler.getAllPendingJobs().isEmpty() && System.currentTimeMillis() < lEnd) {
                ShadowLooper.idleMainLooper();
                SystemClock.sleep(50);
            }
        } finally {
            server.stop();
        }
        assertTrue(mPrefs.getPreferences("isPNGAddedToExtensions", false));
        JobInfo job = scheduler.getAllPendingJobs().get(0);
        assertEquals(BackupSchedulerService.class.getName(), job.getService().getClassName());
    }

    @Test
    public void afterABootTheLocationAlarmIsSetForASignedInUser() {
        mPrefs.setPreferences("guid", "boot-guid");
        new BootCompletedReceiver().onReceive(mApp, new Intent(Intent.ACTION_BOOT_COMPLETED));
        int nLocationAlarms = 0;
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(mApp.getSystemService(AlarmManager.class)).getScheduledAlarms())
            if (shadowOf(alarm.operation).getSavedIntent().getIntExtra("AlarmType", -1) == Enumeration.AlarmType.GetLocationAlarm.ordinal())
                nLocationAlarms++;
        assertEquals(1, nLocationAlarms);
    }

    @Test
    public void anSmsDeliveredToTheDefaultSmsAppGoesToTheInbox() {
        LostPhoneTest.SmsStore.alInserted.clear();
        Robolectric.setupContentProvider(LostPhoneTest.SmsStore.class, "sms");
        // A GSM SMS-DELIVER PDU: "How are you?" from +31641600986.
        byte[] pdu = hex("07911326040000F0040B911346610089F60000208062917314080CC8F71D14969741F977FD07");
        new SMSDelivered().onReceive(mApp, new Intent("android.provider.Telephony.SMS_DELIVER")
                .putExtra("pdus", new Object[] { pdu }).putExtra("format", "3gpp"));

        ContentValues row = LostPhoneTest.SmsStore.alInserted.get(0);
        assertEquals("How are you?", row.getAsString("body"));
        assertEquals("+31641600986", row.getAsString("address"));
        assertNotNull(shadowOf(mApp.getSystemService(NotificationManager.class)).getNotification(103));
    }

    private static byte[] hex(String s) {
        byte[] ab = new byte[s.length() / 2];
        for (int i = 0; i < ab.length; i++)
            ab[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        return ab;
    }
}
