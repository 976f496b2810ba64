package com.obrono.gcloudbackup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.obrono.TestHost;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

/**
 * Settings (SettingsActivity / SettingsFrag rows), passcode, account, file types, cache size and clean-up.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private ServiceStandIn mServer;
    private Application mApp;
    private G9SharedPreferences mPrefs;

    @Before
    public void setUp() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        mPrefs = G9SharedPreferences.getInstance(mApp);
        TestHost.setUp(mApp, true);
        mServer = TestHost.startService();
        TestHost.signUp(mApp, "set@user.example", "secret12");
    }

    @After
    public void tearDown() throws Exception {
        mServer.stop();
    }

    /** Taps the row of a list (a settings or account list) whose text starts with the title. */
    private static void tapRow(Activity oActivity, int nListId, String sTitle) {
        ListView list = oActivity.findViewById(nListId);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            String sText = item instanceof Integer ? oActivity.getString((Integer) item) : String.valueOf(item);
            if (sText.startsWith(sTitle)) {
                list.performItemClick(adapter.getView(i, null, list), i, i);
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("no row " + sTitle);
    }

    private static void typeCode(PassCodeInputActivity oInput, String sCode) {
        for (char c : sCode.toCharArray()) {
            try {
                PassCodeInputActivity.class.getMethod("Num" + c + "Clicked", android.view.View.class).invoke(oInput, (Object) null);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
    }

    @Test
    public void passcodeSetInSettingsThenGuardsTheNextScreen() {
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        SettingsActivity settings = controller.get();
        tapRow(settings, android.R.id.list, "Passcode");
        ((CheckBox) settings.findViewById(R.id.chkEnablePasscode)).setChecked(true);
        settings.findViewById(R.id.btnDone).performClick();

        ShadowActivity.IntentForResult ask = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(1000, ask.requestCode);
        controller.pause().stop();
        PassCodeInputActivity input = Robolectric.buildActivity(PassCodeInputActivity.class, ask.intent).setup().get();
        typeCode(input, "1234");
        typeCode(input, "1234");
        assertTrue(input.isFinishing());
        shadowOf(settings).receiveResult(ask.intent, Activity.RESULT_OK, shadowOf(input).getResultIntent());
        controller.restart().resume();
        settings.findViewById(R.id.btnDone).performClick();
        assertTrue(mPrefs.getPreferences("UsePasscode", false));
        assertEquals("1234", mPrefs.getPreferences("Passcode", ""));

        // the next screen asks for it; a wrong code keeps the gate shut, the right one opens it
        SettingsActivity next = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ShadowActivity.IntentForResult gate = shadowOf(next).getNextStartedActivityForResult();
        assertEquals(PassCodeInputActivity.class.getName(), gate.intent.getComponent().getClassName());
        assertFalse(mPrefs.getPreferences("PasscodeAccessGranted", true));
        PassCodeInputActivity grant = Robolectric.buildActivity(PassCodeInputActivity.class, gate.intent).setup().get();
        typeCode(grant, "4321");
        assertFalse(grant.isFinishing());
        typeCode(grant, "1234");
        assertTrue(grant.isFinishing());
        assertTrue(mPrefs.getPreferences("PasscodeAccessGranted", false));
    }
}
