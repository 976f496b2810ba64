package com.obrono.gcloudbackup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.telephony.SmsManager;
import android.widget.EditText;

import com.obrono.GService.SmsLocatorRequestsService;
import com.obrono.GService.SmsReceiver;
import com.obrono.TestHost;
import com.obrono.Utility.G9SharedPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Lost phone: the SMS locator settings, an SMS with the ring message, the service that reads it, the ringing screen.
 */
@RunWith(RobolectricTestRunner.class)
public class LostPhoneTest {

    /** The phone's SMS store: the inbox rows the test puts there, and the deletes. */
    public static class SmsStore extends ContentProvider {
        static final List<Object[]> alInbox = new ArrayList<>();
        static final List<Uri> alDeleted = new ArrayList<>();
        static final List<ContentValues> alInserted = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor c = new MatrixCursor(projection);
            for (Object[] row : alInbox)
                c.addRow(row);
            return c;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            alDeleted.add(uri);
            return 1;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            alInserted.add(values);
            return null;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    private Application mApp;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        G9SharedPreferences.getNewInstance(mApp);
        TestHost.setUp(mApp, true);
        SmsStore.alInbox.clear();
        SmsStore.alDeleted.clear();
        SmsStore.alInserted.clear();
        Robolectric.setupContentProvider(SmsStore.class, "sms");
        // The phone's default ringtone and alarm sound.
        for (int nType : new int[] { RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_ALARM })
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(mApp, RingtoneManager.getDefaultUri(nType)),
                    new ShadowMediaPlayer.MediaInfo(30000, 0));
    }

    @Test
    public void theRingMessageMakesThePhoneRingUntilStopped() {
        // The launch turns Find My Android on; the locator settings turn the SMS locator on with its messages.
        Robolectric.buildActivity(MainActivity.class).setup();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        SmsLocatorActivity settings = Robolectric.buildActivity(SmsLocatorActivity.class).setup().get();
        settings.findViewById(R.id.rbUseSmsLocatorSignup).performClick();
        ((EditText) settings.findViewById(R.id.etSmsLocateMsg)).setText("where are you");
        ((EditText) settings.findViewById(R.id.etSmsRingMsg)).setText("ring now");
        settings.findViewById(R.id.btnDone).performClick();
        assertTrue(settings.isFinishing());

        SmsStore.alInbox.add(new Object[] { "7", "Please RING NOW", "+15550100" });
        new SmsReceiver().onReceive(mApp, new Intent("android.provider.Telephony.SMS_RECEIVED"));
        Intent service = shadowOf(mApp).getNextStartedService();
        assertEquals(SmsLocatorRequestsService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildIntentService(SmsLocatorRequestsService.class, service).create().handleIntent();
        assertEquals(Uri.parse("content://sms/7"), SmsStore.alDeleted.get(0));

        Intent ring = shadowOf(mApp).getNextStartedActivity();
        assertEquals(LostPhoneActivity.class.getName(), ring.getComponent().getClassName());
        AudioManager audio = mApp.getSystemService(AudioManager.class);
        audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        ActivityController<LostPhoneActivity> lostPhone = Robolectric.buildActivity(LostPhoneActivity.class, ring).setup();
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_RING), audio.getStreamVolume(AudioManager.STREAM_RING));

        lostPhone.get().findViewById(R.id.btnStopRing).performClick();
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        assertTrue(lostPhone.get().isFinishing());
    }

    @Test
    public void theLocateMessageIsAnsweredWithThePhonesLocation() {
        G9SharedPreferences prefs = G9SharedPreferences.getInstance(mApp);
        prefs.setPreferences("UseFindMyAndroid", true);
        prefs.setPreferences("UseSmsLocator", true);
        prefs.setPreferences("SmsLocateMsg", "where are you");
        prefs.setPreferences("SmsRingMsg", "ring now");
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(48.8584);
        here.setLongitude(2.2945);
        shadowOf(mApp.getSystemService(LocationManager.class)).simulateLocation(here);

        SmsStore.alInbox.add(new Object[] { "8", "Phone, where are you?", "+15550111" });
        new SmsReceiver().onReceive(mApp, new Intent("android.provider.Telephony.SMS_RECEIVED"));
        Robolectric.buildIntentService(SmsLocatorRequestsService.class, shadowOf(mApp).getNextStartedService()).create().handleIntent();
        ShadowSmsManager.TextSmsParams reply = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("+15550111", reply.getDestinationAddress());
        assertEquals(mApp.getString(R.string.SmsLocationMsgBody, "http://maps.google.com/maps?q=48.8584,2.2945"), reply.getText());
    }

    @Test
    public void withTheLocatorOffAnSmsStartsNothing() {
        Robolectric.buildActivity(MainActivity.class).setup();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        // The locator, once on, is switched off on its settings screen.
        G9SharedPreferences.getInstance(mApp).setPreferences("UseSmsLocator", true);
        SmsLocatorActivity settings = Robolectric.buildActivity(SmsLocatorActivity.class).setup().get();
        settings.findViewById(R.id.rbNoSmsLocatorSignup).performClick();
        settings.findViewById(R.id.btnDone).performClick();
        new SmsReceiver().onReceive(mApp, new Intent("android.provider.Telephony.SMS_RECEIVED"));
        assertNull(shadowOf(mApp).getNextStartedService());
    }
}
