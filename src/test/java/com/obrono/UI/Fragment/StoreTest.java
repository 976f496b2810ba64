package com.obrono.UI.Fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.aos.aosboxpro.R;
import com.obrono.TestHost;
import com.obrono.UI.Activity.BuyMoreSpaceActivity;
import com.obrono.Utility.G9SharedPreferences;
import com.obrono.gcloudbackup.AddStorageActivity;
import com.obrono.stubserver.ServiceStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/**
 * Store: the offers follow the plan; a purchase reaches the (unpaid) store and nothing becomes paid.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreTest {

    private ServiceStandIn mServer;
    private Application mApp;
    private G9SharedPreferences mPrefs;

    @Before
    public void setUp() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        mPrefs = G9SharedPreferences.getNewInstance(mApp);
        TestHost.setUp(mApp, true);
        mServer = TestHost.startService();
        TestHost.signUp(mApp, "store@user.example", "secret12");
    }

    @After
    public void tearDown() throws Exception {
        mServer.stop();
    }

    private static RecyclerView offers(AddStorageActivity store) {
        ShadowLooper.idleMainLooper();
        RecyclerView list = store.findViewById(R.id.listView);
        list.measure(0, 0);
        list.layout(0, 0, 480, 4000);
        return list;
    }

    private static List<String> titles(RecyclerView list) {
        List<String> alTitles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.tv_title_store);
            if (title == null)
                title = list.getChildAt(i).findViewById(R.id.tv_header_title);
            if (title != null && title.getVisibility() == View.VISIBLE)
                alTitles.add(title.getText().toString());
        }
        return alTitles;
    }

    @Test
    public void unlimitedOfferGoesToTheStoreWhichAnswersUnpaid() {
        AddStorageActivity store = Robolectric.buildActivity(AddStorageActivity.class).setup().get();
        RecyclerView list = offers(store);
        String sUnlimited = store.getString(R.string.unlimited_monthly_store_page_title);
        int nRow = titles(list).indexOf(sUnlimited);
        list.getChildAt(nRow).findViewById(R.id.btn_buy).performClick();

        Intent buy = shadowOf(store).getNextStartedActivity();
        assertEquals(BuyMoreSpaceActivity.class.getName(), buy.getComponent().getClassName());
        BuyMoreSpaceActivity plan = Robolectric.buildActivity(BuyMoreSpaceActivity.class, buy).setup().get();
        assertEquals(View.VISIBLE, plan.findViewById(R.id.llPlanType).getVisibility());
        plan.findViewById(R.id.btnUpgrade).performClick();
        ShadowLooper.idleMainLooper();

        // the store's answer reaches the screen as a failed PurchaseDone; the screen stays, nothing is paid
        List<Intent> broadcasts = shadowOf(mApp).getBroadcastIntents();
        Intent done = broadcasts.get(broadcasts.size() - 1);
        assertEquals("com.aos.aosboxpro.PurchaseDone", done.getAction());
        assertNotEquals(0, done.getIntExtra("ResponseCode", 0));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(plan.isFinishing());
        assertNull(shadowOf(plan).getNextStartedActivity());
        assertTrue(mPrefs.getPreferences("isTrail", false));
        assertTrue(titles(offers(Robolectric.buildActivity(AddStorageActivity.class).setup().get())).contains(sUnlimited));
    }
}
