package com.obrono.gcloudbackup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Intent;
import android.preference.Preference;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.obrono.TestHost;
import com.obrono.Utility.G9SharedPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * What's new, recommended products, terms of service and the About dialog of the settings.
 */
@RunWith(RobolectricTestRunner.class)
public class InfoScreensTest {

    private Application mApp;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        G9SharedPreferences.getNewInstance(mApp);
        TestHost.setUp(mApp, true);
    }

    @Test
    public void whatsNewOffersDoneOnTheLastPageOnly() {
        WhatsNewActivity whatsNew = Robolectric.buildActivity(WhatsNewActivity.class).setup().get();
        View done = whatsNew.findViewById(R.id.tvDoneBtn);
        assertEquals(View.GONE, done.getVisibility());
        ((ViewPager) whatsNew.findViewById(R.id.viewPager)).setCurrentItem(2);
        assertEquals(View.VISIBLE, done.getVisibility());
        done.performClick();
        assertTrue(whatsNew.isFinishing());
    }

    @Test
    public void aRecreatedWhatsNewKeepsDoneOffTheMiddlePage() {
        WhatsNewActivity whatsNew = Robolectric.buildActivity(WhatsNewActivity.class).setup().recreate().get();
        ((ViewPager) whatsNew.findViewById(R.id.viewPager)).setCurrentItem(1);
        assertEquals(View.GONE, whatsNew.findViewById(R.id.tvDoneBtn).getVisibility());
    }

    @Test
    @Config(qualifiers = "ar")
    public void rightToLeftWhatsNewStartsOnTheFirstPageWithoutDone() {
        WhatsNewActivity whatsNew = Robolectric.buildActivity(WhatsNewActivity.class).setup().get();
        assertEquals(2, ((ViewPager) whatsNew.findViewById(R.id.viewPager)).getCurrentItem());
        assertEquals(View.GONE, whatsNew.findViewById(R.id.tvDoneBtn).getVisibility());
    }

    @Test
    public void recommendedProductOpensTheVendorPageAndTermsShowTheirScreen() {
        RecommendedProductActivity products = Robolectric.buildActivity(RecommendedProductActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals(mApp.getString(R.string.recommended_product_page1_txt1), ((TextView) products.findViewById(R.id.txtText1)).getText().toString());
        products.findViewById(R.id.btnBuyNew).performClick();
        Intent page = shadowOf(products).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("www.vendor.example", page.getData().getHost());

        TermOfServiceActivity terms = Robolectric.buildActivity(TermOfServiceActivity.class).setup().get();
        assertFalse(((TextView) terms.findViewById(R.id.about_content)).isSingleLine());
    }

    @Test
    public void aboutInTheSettingsCopiesTheSupportEmail() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        ListView rows = (ListView) settings.findViewById(android.R.id.list);
        ListAdapter adapter = rows.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++)
            if ("ABOUT_KEY".equals(((Preference) adapter.getItem(i)).getKey()))
                rows.performItemClick(null, i, i);

        ListView about = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView);
        about.performItemClick(null, 0, 0);
        ClipboardManager clipboard = mApp.getSystemService(ClipboardManager.class);
        assertEquals("help@backup-service.example", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
