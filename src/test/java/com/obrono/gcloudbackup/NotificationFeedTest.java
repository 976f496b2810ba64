package com.obrono.gcloudbackup;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.obrono.GService.AlarmReceiver;
import com.obrono.GService.NotificationFeedService;
import com.obrono.TestHost;
import com.obrono.UI.Fragment.NotificationFeedFragment;
import com.obrono.Utility.DataBaseHandler;
import com.obrono.Utility.Enumeration;
import com.obrono.Utility.G9Constant;
import com.obrono.Utility.G9SharedPreferences;
import com.obrono.stubserver.ServiceStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class NotificationFeedTest {

    private ServiceStandIn mServer;
    private Application mApp;

    @Before
    public void setUp() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        G9SharedPreferences.getNewInstance(mApp);
        // The app keeps its database open in static fields: this test and the next start from an empty one.
        DataBaseHandler.forceCloseDBConnections();
        TestHost.setUp(mApp, true);
        mServer = TestHost.startService();
        TestHost.signUp(mApp, "feed@user.example", "secret12");
    }

    @After
    public void tearDown() throws Exception {
        mServer.stop();
        DataBaseHandler.forceCloseDBConnections();
    }

    @Test
    public void aNotificationOfTheServiceReachesTheFeedAndOpensInFull() {
        NotificationFeedActivity feed = Robolectric.buildActivity(NotificationFeedActivity.class).setup().get();
        assertEquals(View.VISIBLE, feed.findViewById(R.id.tv_no_notifications).getVisibility());
        Intent service = shadowOf(mApp).getNextStartedService();
        assertEquals(NotificationFeedService.class.getName(), service.getComponent().getClassName());
        // The first fetch asks for what comes from now on; the service posts one later, the next fetch brings it.
        Robolectric.buildIntentService(NotificationFeedService.class, service).create().handleIntent();
        mServer.getData().postNotification(mServer.getData().account("feed@user.example"), "Storage upgrade", "More room for your photos", "1", "");
        Robolectric.buildIntentService(NotificationFeedService.class, service).create().handleIntent();

        // The open feed shows what the fetch brought.
        ShadowLooper.idleMainLooper();
        RecyclerView list = (RecyclerView) feed.findViewById(R.id.rv_notifications);
        assertEquals(1, list.getAdapter().getItemCount());
        View row = list.getChildAt(0);
        assertEquals("Storage upgrade", ((TextView) row.findViewById(R.id.postTitle)).getText().toString());
        row.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("More room for your photos", ((TextView) feed.findViewById(R.id.tv_notification_description)).getText().toString());
    }

    @Test
    public void aRotatedFeedShowsOneFeedNotTwo() {
        NotificationFeedActivity feed = Robolectric.buildActivity(NotificationFeedActivity.class).setup().recreate().get();
        int nFeeds = 0;
        for (Fragment fragment : feed.getSupportFragmentManager().getFragments())
            if (fragment instanceof NotificationFeedFragment) nFeeds++;
        assertEquals(1, nFeeds);
    }

    @Test
    public void theDailyAlarmFetchesTheFeedOfAUserWhoNeverOpenedIt() {
        Intent alarm = new Intent(mApp, AlarmReceiver.class).putExtra(AlarmReceiver.EXTRA_ALARM_TYPE, Enumeration.AlarmType.IsAliveAlarm.ordinal());
        new AlarmReceiver().onReceive(mApp, alarm);
        Intent service = shadowOf(mApp).getNextStartedService();
        assertEquals(NotificationFeedService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildIntentService(NotificationFeedService.class, service).create().handleIntent();

        // Two days on, three notifications have come since that fetch: the alarm brings them into the feed.
        for (String sTitle : new String[] { "One", "Two", "Three" })
            mServer.getData().postNotification(mServer.getData().account("feed@user.example"), sTitle, "News", "1", "");
        G9SharedPreferences prefs = G9SharedPreferences.getInstance(mApp);
        long lLast = Long.parseLong(prefs.getPreferences(G9Constant.LastNotificationCenterRequest, ""));
        prefs.setPreferences(G9Constant.LastNotificationCenterRequest, String.valueOf(lLast - 49 * 3600 * 10000000L));
        new AlarmReceiver().onReceive(mApp, alarm);
        Robolectric.buildIntentService(NotificationFeedService.class, shadowOf(mApp).getNextStartedService()).create().handleIntent();
        assertEquals(3, new DataBaseHandler(mApp).openDBConnection().selectNotification().size());
    }
}
