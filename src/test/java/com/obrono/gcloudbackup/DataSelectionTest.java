package com.obrono.gcloudbackup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.View;
import android.widget.ExpandableListView;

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
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedSystemClock;

import java.util.concurrent.TimeUnit;

/**
 * The first-run data selection: the categories with their counts, and the choice saved on the account.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DataSelectionTest.ShadowBackgroundSleep.class)
public class DataSelectionTest {

    /**
     * The counting tasks' progress threads wait with SystemClock.sleep, which Robolectric only turns into a clock step:
     * off the main thread it waits for real, as on a phone, so they don't flood the main looper.
     */
    @Implements(value = SystemClock.class, isInAndroidSdk = false)
    public static class ShadowBackgroundSleep extends ShadowPausedSystemClock {
        @Implementation
        protected static void sleep(long nMillis) {
            if (Looper.myLooper() == Looper.getMainLooper())
                ShadowPausedSystemClock.sleep(nMillis);
            else
                TestHost.pause(nMillis);
        }
    }

    private static final int MUSIC = 6;

    private ServiceStandIn mServer;
    private Application mApp;

    @Before
    public void setUp() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        TestHost.setUp(mApp, true);
        Settings.Secure.putString(mApp.getContentResolver(), Settings.Secure.ANDROID_ID, "0d0d0d0d0d0d0d0d");
        mServer = TestHost.startService();
    }

    @After
    public void tearDown() throws Exception {
        mServer.stop();
    }

    /** Signs up and opens the data selection it leads to, once every category is counted. */
    private DataSelectionActivity openCountedSelection(String sEmail) throws InterruptedException {
        Intent next = TestHost.waitForNextActivity(TestHost.proceedOnHome(mApp, true, sEmail, "secret12", ""), 20000);
        DataSelectionActivity activity = Robolectric.buildActivity(DataSelectionActivity.class, next).setup().get();
        // The tab loads its page 100 ms after it is selected; the counting tasks then run on threads and the progress
        // bar goes once every category is counted.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        View progress = activity.findViewById(R.id.pbCalcProgressBar);
        ExpandableListView list = activity.findViewById(R.id.lvDataSelection);
        for (long lEnd = System.currentTimeMillis() + 20000; (list.getExpandableListAdapter() == null || progress.getVisibility() == View.VISIBLE)
                && System.currentTimeMillis() < lEnd; Thread.sleep(20))
            ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, progress.getVisibility());
        return activity;
    }

    @Test
    public void theChosenCategoriesAreSavedOnTheAccountAndComeBackAtSignIn() throws InterruptedException {
        DataSelectionActivity activity = openCountedSelection("select@user.example");
        ExpandableListView list = activity.findViewById(R.id.lvDataSelection);
        assertEquals(11, list.getExpandableListAdapter().getGroupCount());

        View music = list.getExpandableListAdapter().getGroupView(MUSIC, false, null, list);
        list.performItemClick(music, list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(MUSIC)), MUSIC);
        activity.findViewById(R.id.btn_start_backup).performClick();

        assertEquals(DashboardContainerActivity.class.getName(), TestHost.waitForNextActivity(activity, 20000).getComponent().getClassName());
        G9SharedPreferences prefs = G9SharedPreferences.getInstance(mApp);
        assertTrue(prefs.getPreferences("DataSelection", false));
        assertTrue(prefs.getPreferences("backup_Music", false));

        // The saved settings reach the account: a new install gets them back at sign-in.
        Thread.sleep(2000);
        TestHost.newInstall(mApp);
        TestHost.waitForNextActivity(TestHost.proceedOnHome(mApp, false, "select@user.example", "secret12", ""), 20000);
        assertTrue(prefs.getPreferences("backup_Music", false));
        assertFalse(prefs.getPreferences("backup_Movie", true));
    }

    /** Counts the threads that run a counting task's code: its scan or its progress loop. */
    private static int progressThreads() {
        int nCount = 0;
        for (StackTraceElement[] frames : Thread.getAllStackTraces().values())
            for (StackTraceElement frame : frames)
                if (frame.getClassName().startsWith("com.obrono.UI.Fragment.DataSelectionFrag$Calculate")) {
                    nCount++;
                    break;
                }
        return nCount;
    }

    @Test
    public void leavingWhileCountingEndsTheProgressThreads() throws InterruptedException {
        Intent next = TestHost.waitForNextActivity(TestHost.proceedOnHome(mApp, true, "leave@user.example", "secret12", ""), 20000);
        ActivityController<DataSelectionActivity> controller = Robolectric.buildActivity(DataSelectionActivity.class, next).setup();
        // The page sets its list adapter just before it starts the counting tasks; the screen goes once their progress
        // threads run and before the main looper hands any count back.
        ExpandableListView list = controller.get().findViewById(R.id.lvDataSelection);
        for (int n = 0; list.getExpandableListAdapter() == null && n < 1000; n++)
            ShadowLooper.shadowMainLooper().runOneTask();
        for (long lEnd = System.currentTimeMillis() + 5000; progressThreads() < 2 && System.currentTimeMillis() < lEnd; Thread.sleep(20));
        assertTrue(progressThreads() >= 2);
        controller.pause().stop().destroy();
        Thread.sleep(3000);
        assertEquals(0, progressThreads());
    }

    @Test
    public void backOnSignUpSavesTheSelection() throws InterruptedException {
        DataSelectionActivity activity = openCountedSelection("back@user.example");
        activity.onBackPressed();
        G9SharedPreferences prefs = G9SharedPreferences.getInstance(mApp);
        assertTrue(prefs.getPreferences("DataSelection", false));
        assertTrue(prefs.getPreferences("DataBaseRestored", false));
        assertTrue(activity.isFinishing());
    }
}
