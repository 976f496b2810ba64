package com.obrono.gcloudbackup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obrono.Managers.UserManager;
import com.obrono.TestHost;
import com.obrono.UI.Activity.EarnMoreSpaceActivity;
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
 * Earn more space, referrals and storage status.
 */
@RunWith(RobolectricTestRunner.class)
public class EarnMoreSpaceTest {

    private ServiceStandIn mServer;
    private Application mApp;
    private G9SharedPreferences mPrefs;

    @Before
    public void setUp() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        mPrefs = G9SharedPreferences.getNewInstance(mApp);
        TestHost.setUp(mApp, true);
        mServer = TestHost.startService();
        TestHost.signUp(mApp, "earn@user.example", "secret12");
    }

    @After
    public void tearDown() throws Exception {
        mServer.stop();
    }

    @Test
    public void inviteRowLeadsToSharingTheReferralCodeOfTheAccount() {
        EarnMoreSpaceActivity earn = Robolectric.buildActivity(EarnMoreSpaceActivity.class).setup().get();
        ListView list = earn.findViewById(R.id.listView);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++)
            if (adapter.getView(i, null, list).getId() == 0)
                list.performItemClick(adapter.getView(i, null, list), i, i);
        Intent referrals = shadowOf(earn).getNextStartedActivity();
        assertEquals(ReferralsActivity.class.getName(), referrals.getComponent().getClassName());

        ReferralsActivity referral = Robolectric.buildActivity(ReferralsActivity.class, referrals).setup().get();
        for (long lEnd = System.currentTimeMillis() + 20000; mPrefs.getPreferences("ReferralCode", "").isEmpty()
                && System.currentTimeMillis() < lEnd; SystemClock.sleep(20))
            ShadowLooper.idleMainLooper();
        ShadowLooper.idleMainLooper();
        referral.findViewById(R.id.btnShare).performClick();
        ShareRefferalActivity share = Robolectric.buildActivity(ShareRefferalActivity.class,
                shadowOf(referral).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper();
        String sCode = ((TextView) share.findViewById(R.id.txtRefferals)).getText().toString();
        assertFalse(sCode.isEmpty());
        assertEquals(mPrefs.getPreferences("ReferralCode", ""), sCode);
    }

    @Test
    public void socialBonusIsGrantedOnceOnTheAccount() throws Exception {
        // back from sharing on Facebook: the screen sends the bonus (type 32768 for the flag 4)
        mPrefs.setPreferences("pendingItem", 4);
        Robolectric.buildActivity(EarnMoreSpaceActivity.class).setup();
        UserManager oUserManager = new UserManager(mApp);
        for (long lEnd = System.currentTimeMillis() + 20000; mPrefs.getPreferences("FlagsCapacity", 0L) == 0
                && System.currentTimeMillis() < lEnd; TestHost.pause(100))
            oUserManager.authenticateUser(true);
        oUserManager.UpdateBonusSpace(32768);
        oUserManager.authenticateUser(true);
        assertEquals(107374182L, mPrefs.getPreferences("FlagsCapacity", 0L));
        assertEquals(String.valueOf((5L << 30) + 107374182L), mPrefs.getPreferences("Capacity", ""));
    }

    @Test
    public void socialBonusSentWhileTheServiceIsDownIsGrantedOnTheNextResume() throws Exception {
        // back from sharing on Facebook while the service is down: the shown capacity is taken back, the bonus stays pending
        String sCapacity = mPrefs.getPreferences("Capacity", "");
        mPrefs.setPreferences("pendingItem", 4);
        mServer.stop();
        ActivityController<EarnMoreSpaceActivity> earn = Robolectric.buildActivity(EarnMoreSpaceActivity.class).setup();
        for (long lEnd = System.currentTimeMillis() + 20000; mPrefs.getPreferences("pendingItem", 0) == 0
                && System.currentTimeMillis() < lEnd; TestHost.pause(100))
            ShadowLooper.idleMainLooper();
        ShadowLooper.idleMainLooper();
        assertEquals(sCapacity, mPrefs.getPreferences("Capacity", ""));

        TestHost.startService(mServer);
        earn.pause().stop().start().resume();
        UserManager oUserManager = new UserManager(mApp);
        for (long lEnd = System.currentTimeMillis() + 20000; mPrefs.getPreferences("FlagsCapacity", 0L) == 0
                && System.currentTimeMillis() < lEnd; TestHost.pause(100))
            oUserManager.authenticateUser(true);
        assertEquals(107374182L, mPrefs.getPreferences("FlagsCapacity", 0L));
    }

    @Test
    public void fullStorageStatusOpensTheStore() {
        StorageStatusActivity status = Robolectric.buildActivity(StorageStatusActivity.class,
                new Intent(mApp, StorageStatusActivity.class).putExtra("isFull", true)).setup().get();
        assertEquals(status.getString(R.string.Storage_Full_txt).toUpperCase(),
                ((TextView) status.findViewById(R.id.txt_storage_status)).getText().toString());
        status.findViewById(R.id.btn_Upgrade).performClick();
        assertEquals(AddStorageActivity.class.getName(), shadowOf(status).getNextStartedActivity().getComponent().getClassName());
        assertTrue(status.isFinishing());
    }
}
