package com.obrono.UI.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aos.aosboxpro.R;
import com.obrono.TestHost;
import com.obrono.Utility.G9SharedPreferences;
import com.obrono.Utility.SharedPrefUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Apps backup is activated by the root-key app from the store; without it, it stays off.
 */
@RunWith(RobolectricTestRunner.class)
public class BuyRootTest {

    private static final String ROOT_KEY = "com.obrono.gcloudbackuprootkey";
    private Application mApp;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        G9SharedPreferences.getNewInstance(mApp);
        TestHost.setUp(mApp, true);
    }

    @Test
    public void withoutTheRootKeyAppActivationSaysSoAndAppsBackupStaysOff() {
        BuyRootActivity buyRoot = Robolectric.buildActivity(BuyRootActivity.class).setup().get();
        buyRoot.findViewById(R.id.btnActivateNow).performClick();
        ShadowLooper.idleMainLooper();

        assertFalse(SharedPrefUtil.isActivated(mApp));
        assertTrue(shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), mApp.getString(R.string.check_appbackup_body1)));
        buyRoot.findViewById(R.id.btnBuyNow).performClick();
        assertEquals(ROOT_KEY, shadowOf(buyRoot).getNextStartedActivity().getData().getQueryParameter("id"));
    }

    @Test
    public void aRootKeyAppNotInstalledFromTheStoreIsRefused() {
        // Installed (with its icon, as every installed app has) but by no store.
        PackageInfo key = new PackageInfo();
        key.packageName = ROOT_KEY;
        key.applicationInfo = new ApplicationInfo();
        key.applicationInfo.packageName = ROOT_KEY;
        shadowOf(mApp.getPackageManager()).installPackage(key);
        shadowOf(mApp.getPackageManager()).setApplicationIcon(ROOT_KEY, new ColorDrawable(Color.BLUE));

        BuyRootActivity buyRoot = Robolectric.buildActivity(BuyRootActivity.class).setup().get();
        buyRoot.findViewById(R.id.btnActivateNow).performClick();
        ShadowLooper.idleMainLooper();

        assertFalse(SharedPrefUtil.isActivated(mApp));
        assertTrue(shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), mApp.getString(R.string.check_appbackup_body7)));
    }

    private static boolean shows(View view, String sText) {
        if (view instanceof TextView && sText.equals(((TextView) view).getText().toString()))
            return true;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                if (shows(((ViewGroup) view).getChildAt(i), sText))
                    return true;
        return false;
    }
}
